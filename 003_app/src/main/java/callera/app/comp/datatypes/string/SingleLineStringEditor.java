/*
 * Edits a string in a single-line text field. The constructor turns the properties from the nested
 * Builder into an optional check rule. A document listener runs that rule after every change:
 * valid text is passed on through the inherited updated() hook, and invalid text is coloured red
 * and held back.
 */
package callera.app.comp.datatypes.string;

import java.awt.Color;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextField;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.propsheet.PropertiesSheetBuilder;
import callera.app.comp.util.DocumentAdapter;
import callera.core.api.datatypes.DataType;
import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.datatypes.StringType;
import callera.core.datatypes.Types;

public class SingleLineStringEditor extends DataEditor<String>
{
    public static final String id = "SingleLine";
    public static final PropertiesSheetBuilder.FieldBuilder.BuilderProvider<Builder> BUILDER = new PropertiesSheetBuilder.FieldBuilder.BuilderProvider<>(Types._String, Builder.class);

    private final JTextField editor = new JTextField();
    private Predicate<String> verifier;

    public SingleLineStringEditor(DataTypeProperties props, EditorSheet sheet)
    {
        // An explicit predicate takes priority over a regex. If neither is set, verifier stays
        // null and all input is accepted.
        if (props.get(StringType.VERIFIER) instanceof Predicate<String> verifier)
        {
            this.verifier = verifier;
        }
        else if (props.get(StringType.REGEX) instanceof String regex)
        {
            // The whole field must match, so with regex "[a-z]+" the text "abc" is valid and
            // "abc1" is not. A malformed pattern throws while the editor is being built.
            this.verifier = Pattern.compile(regex).asMatchPredicate();
        }

        editor.getDocument().addDocumentListener(new DocumentAdapter(false)
        {
            // The field's original colour is saved so that valid text can be drawn in it again
            // after being shown red.
            Color fg = editor.getForeground();

            @Override
            protected void update()
            {
                boolean valid = verifier == null || verifier.test(editor.getText());

                // Only valid text triggers updated(), but getValue returns whatever is currently
                // typed.
                if (valid)
                    updated();

                editor.setForeground(valid ? fg : Color.RED);
            }
        });
    }

    @Override
    public void set(String value)
    {
        // Null is stored as empty text, and because setText fires document events, it is checked
        // against the verifier like a user edit.
        if (value == null)
            value = "";

        editor.setText(value);
    }

    @Override
    public String getValue() { return editor.getText(); }

    @Override
    public JComponent[] getComponents() { return new JComponent[] { editor }; }

    public static class Builder extends DataEditorBuilder implements StringEditorBuilder<Builder>
    {
        @Override
        protected void setDefaults()
        {
            // Records this editor's id as the editor choice in the built properties.
            props.put(DataType.EDITOR, id);
        }
    }
}

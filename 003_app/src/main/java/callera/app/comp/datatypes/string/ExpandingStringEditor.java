/*
 * Edits a string in a word-wrapping, multi-line text area, which can sit inside a scroll pane with
 * a fixed preferred size. The constructor reads the check rule and the optional size from the
 * properties filled in by the nested Builder. A document listener checks the text after each
 * change. Valid text is reported through the inherited updated() hook, and invalid text is only
 * shown in red.
 */
package callera.app.comp.datatypes.string;

import java.awt.Color;
import java.awt.Dimension;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.UI;
import callera.app.comp.propsheet.PropertiesSheetBuilder;
import callera.app.comp.util.DocumentAdapter;
import callera.core.api.datatypes.DataType;
import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.api.datatypes.properties.PropertyKey;
import callera.core.datatypes.StringType;
import callera.core.datatypes.Types;

public class ExpandingStringEditor extends DataEditor<String>
{
    public static final String id = "Expanding";
    public static final PropertiesSheetBuilder.FieldBuilder.BuilderProvider<Builder> BUILDER = new PropertiesSheetBuilder.FieldBuilder.BuilderProvider<>(Types._String, Builder.class);

    /**
     * The key is private, so only Builder.scrollerSize stores it and only this constructor reads
     * it.
     */
    private static final PropertyKey<Dimension> SCROLLER_SIZE = new PropertyKey<>("scrollerSize");

    private final JTextArea editor = new JTextArea();
    private final JComponent comp;
    private Predicate<String> verifier;

    public ExpandingStringEditor(DataTypeProperties props, EditorSheet sheet)
    {
        editor.setLineWrap(true);
        editor.setWrapStyleWord(true);

        // A stored predicate wins over a regex. With neither, verifier stays null and every text
        // counts as valid.
        if (props.get(StringType.VERIFIER) instanceof Predicate<String> verifier)
        {
            this.verifier = verifier;
        }
        else if (props.get(StringType.REGEX) instanceof String regex)
        {
            // asMatchPredicate needs the whole text to match, so with regex "\d+" the text "123"
            // passes and "12a" fails. An invalid pattern throws here, during construction.
            this.verifier = Pattern.compile(regex).asMatchPredicate();
        }

        editor.getDocument().addDocumentListener(new DocumentAdapter(false)
        {
            // Captured once, when the listener is built, so text that turns valid again gets back
            // the area's starting colour.
            Color fg = editor.getForeground();

            @Override
            protected void update()
            {
                boolean valid = verifier == null || verifier.test(editor.getText());

                // Invalid text is never passed on through updated(), yet getValue still returns it
                // unchanged.
                if (valid)
                    updated();

                editor.setForeground(valid ? fg : Color.RED);
            }
        });

        // Without a scroller size, the bare text area is the editor's only component and grows
        // with its content.
        if (props.containsKey(SCROLLER_SIZE))
        {
            comp = UI.createScrollPane(editor);
            comp.setPreferredSize(props.get(SCROLLER_SIZE));
        }
        else
        {
            comp = editor;
        }
    }

    @Override
    public void set(String value)
    {
        if (value == null)
            value = "";

        // setText fires document events, so a programmatic set is verified and can call updated()
        // like a user edit.
        editor.setText(value);
    }

    @Override
    public String getValue() { return editor.getText(); }

    @Override
    public JComponent[] getComponents() { return new JComponent[] { comp }; }

    public static class Builder extends DataEditorBuilder implements StringEditorBuilder<Builder>
    {
        @Override
        protected void setDefaults()
        {
            props.put(DataType.EDITOR, id);
        }

        /**
         * Stores the size under the key that the constructor checks, and returns this for
         * chaining.
         */
        public Builder scrollerSize(Dimension dimension)
        {
            putProp(SCROLLER_SIZE, dimension);
            return this;
        }
    }
}

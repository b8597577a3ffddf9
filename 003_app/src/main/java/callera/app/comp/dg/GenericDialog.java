/*
 * Opens a dialog with one required text field per name and collects the typed text into a
 * name-to-text map. Key events on each field copy its current text into the map. OK only hides the
 * dialog, while cancel replaces the map with null, so a caller reading getValues afterwards can
 * tell the two apart.
 */
package callera.app.comp.dg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.loc.LanguagePack;

public class GenericDialog extends CalleraDialog implements FieldVerifier
{
    private static final LanguagePack lang = LanguagePack.get();

    private final String[] fields;
    private final String[] descriptions;
    /**
     * Holds an entry only for fields that received a key event, so untouched fields are missing
     * rather than empty.
     */
    private HashMap<String, String> values = new HashMap<>();

    public GenericDialog(String title, String[] fields, String[] descriptions)
    {
        // The height grows by 60 per field, so three fields give 50 + 3 * 60 = 230.
        super(MainWindow.get(), title, 400, 50 + fields.length * 60, false);
        this.fields = fields;
        // descriptions is read by the same index as fields, so it needs at least as many non-null
        // entries.
        this.descriptions = descriptions;
        setBackground(Theme.EDITOR_BG_COLOR);
        add(createContentPanel(), BorderLayout.CENTER);
        hideCloseButton();
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel()
    {
        DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR3);

        int index = 0;

        for (String fieldName : fields)
        {
            AutoVerifyField field = new AutoVerifyField(16, this, "");
            field.disableErrorIcon();
            panel.addTextField(fieldName, field);
            field.getTextField().addKeyListener(new KeyListener()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    // keyPressed and keyTyped arrive before the document changes, so keyReleased
                    // is the one that records the final text. The earlier two store the text from
                    // before the key.
                    values.put(fieldName, field.getText());
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                    values.put(fieldName, field.getText());
                }

                @Override
                public void keyTyped(KeyEvent e)
                {
                    values.put(fieldName, field.getText());
                }
            });

            // An empty description adds nothing, so a field with no description simply has none
            // below it.
            if (!descriptions[index].isEmpty())
                panel.addDescriptionNoSpace(descriptions[index]);

            index++;
        }

        panel.finishBlock();

        return panel;
    }

    @Override
    public JPanel createButtonPanel()
    {
        JButton
            okButton = new GroupButton(0),
            cancelButton = new GroupButton(0);

        okButton.setAction(new AbstractAction(lang.get("globals.ok"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Hiding without touching the map keeps the typed values for getValues.
                setVisible(false);
            }
        });

        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });

        return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton, cancelButton }, 1);
    }

    @Override
    public void cancel()
    {
        // The null map signals cancellation to getValues callers, so they must check for null.
        values = null;
        setVisible(false);
    }

    public HashMap<String, String> getValues()
    {
        return values;
    }

    @Override
    public boolean verifyText(JTextField field, String text)
    {
        // A field is valid only when it is non-empty. A call without a field always passes.
        if (field != null)
            return !field.getText().isEmpty();

        return true;
    }
}

/*
 * Shows a non-blocking message box with an icon, a bold headline, a smaller explanation, an OK
 * button and an optional extra action button. The static show methods log the message at debug,
 * warn or error level and then build the dialog. The constructor does all the work: it adds the
 * panels, sizes the window to fit and makes it visible. OK only hides the dialog.
 */
package callera.app.comp.dg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.loc.LanguagePack;

public final class MessageDialog extends CalleraDialog
{
    private static final LanguagePack lang = LanguagePack.get();
    private static final Logger log = Logger.getLogger(MessageDialog.class);

    /**
     * Both text blocks are wrapped to this pixel width so a long message makes the dialog taller,
     * not wider.
     */
    private static final int MAX_TEXT_WIDTH = 400;

    private final String msg;
    private final String smallMsg;
    private final AbstractAction extraAction;

    public static void showGenericDialog(String msg, String smallMsg)
    {
        // With an empty title, the log line leaves out the "title: " prefix.
        showGenericDialog("", msg, smallMsg, null);
    }

    public static void showGenericDialog(String title, String msg, String smallMsg)
    {
        showGenericDialog(title, msg, smallMsg, null);
    }

    public static void showGenericDialog(String title, String msg, String smallMsg, AbstractAction extraAction)
    {
        // The log line reads "title: msg - smallMsg", or just "msg - smallMsg" when the title is
        // empty.
        log.debug((title.isEmpty() ? "" : title + ": ") + msg + " - " + smallMsg);
        new MessageDialog(title, msg, smallMsg, extraAction);
    }

    public static void showWarningDialog(String msg, String smallMsg)
    {
        log.warn(msg + " - " + smallMsg);
        // Warnings always get the localized warning title and never an extra button.
        new MessageDialog(lang.get("globals.warning"), msg, smallMsg);
    }

    public static void showErrorDialog(String msg, String smallMsg)
    {
        // Error dialogs without their own title use the localized error title.
        showErrorDialog(lang.get("globals.error"), msg, smallMsg, null);
    }

    public static void showErrorDialog(String msg, String smallMsg, AbstractAction extraAction)
    {
        showErrorDialog(lang.get("globals.error"), msg, smallMsg, extraAction);
    }

    public static void showErrorDialog(String title, String msg, String smallMsg, AbstractAction extraAction)
    {
        log.error((title.isEmpty() ? "" : title + ": ") + msg + " - " + smallMsg);
        new MessageDialog(title, msg, smallMsg, extraAction);
    }

    private MessageDialog(String title, String msg, String smallMsg)
    {
        this(title, msg, smallMsg, null);
    }

    private MessageDialog(String title, String msg, String smallMsg, AbstractAction extraAction)
    {
        super(MainWindow.get(), title, false, false);
        this.msg = msg;
        this.smallMsg = smallMsg;
        this.extraAction = extraAction;
        // The button panel is built first and stored in the inherited buttonPanel field.
        // createButtonPanel reads extraAction, so the fields must already be assigned.
        add(buttonPanel = createButtonPanel(), BorderLayout.SOUTH);
        add(createContentPanel(), BorderLayout.CENTER);
        hideCloseButton();
        // pack sizes the window around the wrapped text and buttons before it is shown.
        pack();
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.LIGHT_BG_COLOR);

        JLabel label = UI.createLabel("");

        // With an empty headline, only the small message is shown, without the bold block and
        // blank lines.
        if (!msg.isEmpty())
            label.setText(new HTML(new HTML(msg).biggerFont().bold() + "<br><br>" + smallMsg).maxWidth(MAX_TEXT_WIDTH).wrap());
        else
            label.setText(new HTML(smallMsg).maxWidth(MAX_TEXT_WIDTH).wrap());

        label.setIcon(IconLoader.loadIcon("res/global/icon48.png"));
        // The 25-pixel gap and the 20-pixel empty border keep the icon and text clear of each
        // other and of the dialog edges.
        label.setIconTextGap(25);
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        panel.add(label, BorderLayout.CENTER);

        return panel;
    }

    @Override
    public JPanel createButtonPanel()
    {
        JButton okButton = new GroupButton(0);
        okButton.setAction(new AbstractAction(lang.get("globals.ok"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // OK goes through cancel, so closing by either path only hides the dialog.
                cancel();
            }
        });

        if (extraAction != null)
        {
            GroupButton extraButton = new GroupButton(0);
            extraButton.setAction(extraAction);
            // The extra action's button comes before OK in the bar, and clicking it runs only that
            // action, without closing the dialog.
            return ButtonBarFactory.createButtonBar(this, new JButton[] { extraButton, okButton }, 1);
        }
        else
        {
            return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton }, 1);
        }
    }

    @Override
    public void cancel()
    {
        // The dialog is only hidden, not disposed.
        setVisible(false);
    }
}

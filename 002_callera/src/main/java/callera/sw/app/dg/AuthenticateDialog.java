/*
 * Builds a sign-in form, shows it from its constructor and keeps the answer in result, which the
 * caller reads through getResult, getUsername and getPassword. The constructor adds the content
 * panel itself. It then uses signInButton, which only createButtonPanel assigns, so that method
 * must already have run by then.
 */
package callera.sw.app.dg;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.CoreConfig;
import callera.core.loc.LanguagePack;

/**
 * Asks for the account name and password to sign in with. The result is 0 after Sign In and 1
 * after Cancel; the name starts as the stored one unless that is the signed-out placeholder "a".
 */
public final class AuthenticateDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 380;
	private static final int HEIGHT = 200;

	private JTextField usernameField;
	private JPasswordField passwordField;
	private JButton signInButton;

	/**
	 * Starts at 1, so any way of leaving the dialog other than a successful Sign In reads as
	 * Cancel.
	 */
	private int result = 1;

	public AuthenticateDialog(JFrame owner)
	{
		super(owner, lang.get("dg.auth.title"), WIDTH, HEIGHT, false);
		add(createContentPanel(), BorderLayout.CENTER);
		// With Sign In as the default button, Enter in either field runs the same name check as
		// clicking it.
		getRootPane().setDefaultButton(signInButton);
		setVisible(true);
	}

	public int getResult()
	{
		return result;
	}

	public String getUsername()
	{
		// Surrounding spaces are dropped, so "  bob " comes back as "bob"; the password is
		// returned untrimmed.
		return usernameField.getText().trim();
	}

	public String getPassword()
	{
		return new String(passwordField.getPassword());
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		String stored = CoreConfig.USERNAME.get();
		// A missing stored name, or the placeholder, gives an empty field 20 columns wide.
		usernameField = new JTextField(stored == null || stored.equals("a") ? "" : stored, 20);
		passwordField = new JPasswordField(20);

		panel.addHeader(lang.get("dg.auth.header"));
		panel.addTextField(lang.get("dg.auth.username"), usernameField);
		panel.addTextField(lang.get("dg.auth.password"), passwordField);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		signInButton = ButtonBarFactory.createButton(lang.get("dg.auth.signin"), () ->
		{
			// A name that is empty after trimming keeps the dialog open and returns focus to the
			// name field. An empty password is accepted.
			if(getUsername().isEmpty())
			{
				usernameField.requestFocusInWindow();
				return;
			}
			result = 0;
			setVisible(false);
			dispose();
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { signInButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		// Sets 1 again, so a cancel always reports Cancel whatever happened before it.
		result = 1;
		setVisible(false);
		dispose();
	}
}

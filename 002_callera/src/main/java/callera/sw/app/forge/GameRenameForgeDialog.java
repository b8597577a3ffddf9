/*
 * Builds the dialog and shows it from the constructor, so the caller reads canceled() or
 * getResult() once it returns. Every edit of the field goes through verifyText, which enables OK
 * and sets the error row together. OK stores the text only after verifying it again, and cancel
 * clears the result.
 */
package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.lnf.Theme;
import callera.core.api.VerificationHelper;
import callera.core.api.fs.Locations;
import callera.core.loc.LanguagePack;

/**
 * Asks for another name for a game downloaded from the online store whose name a game of the
 * workspace already has. OK takes only a valid game name that no game of the workspace has.
 */
public final class GameRenameForgeDialog extends CalleraDialog implements FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 400;
	private static final int HEIGHT = 160;

	/**
	 * The clashing name, shown in the header and put into the field to start with.
	 */
	private final String gameName;
	private AutoVerifyField nameField;
	private JLabel errorRow;
	private JButton okButton;
	/**
	 * Stays null until OK accepts a name; canceled() reads exactly this.
	 */
	private String result;

	public GameRenameForgeDialog(JFrame owner, String gameName)
	{
		super(owner, lang.get("forge.rename.title"), WIDTH, HEIGHT, false);
		this.gameName = gameName;
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}

	public boolean canceled()
	{
		return result == null;
	}

	/**
	 * The name entered; null when the dialog was canceled.
	 */
	public String getResult()
	{
		return result;
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// The error row is made before the field so that verifying the field has a label to write
		// to.
		errorRow = panel.createErrorLabel();
		nameField = new AutoVerifyField(this, lang.get("actor.warning.name.invalid"));
		nameField.disableErrorIcon();
		nameField.setText(gameName);

		panel.addHeader(lang.get("forge.rename.header", gameName));
		panel.addTextField(lang.get("actor.name"), nameField, errorRow, 150);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());

		// Checks the prefilled name once, so the label and OK match it before any typing;
		// verifyText uses okButton, so the button panel must already exist.
		nameField.verify();
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			// Checks again at the click, so a folder made since the last keystroke still blocks
			// the name.
			if (nameField.verify())
			{
				result = nameField.getText();
				setVisible(false);
				dispose();
			}
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		result = null;
		setVisible(false);
		dispose();
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// An invalid name short-circuits free to false and shows the invalid-name warning. A valid
		// name whose game folder exists also gives false but shows "forge.rename.taken".
		boolean valid = VerificationHelper.isValidGameName(text);
		boolean free = valid && !new File(Locations.getGameLocation(text)).exists();
		okButton.setEnabled(free);
		// An empty message with the OK label type clears the error shown.
		GuiVerificationHelper.refreshErrorLabel(errorRow, free ? "" : lang.get(valid ? "forge.rename.taken" : "actor.warning.name.invalid"),
			free ? GuiVerificationHelper.LabelType.OK : GuiVerificationHelper.LabelType.ERROR);
		return free;
	}
}

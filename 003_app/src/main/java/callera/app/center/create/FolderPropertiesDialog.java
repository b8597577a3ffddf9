/*
 * Shows a dialog with one text field holding a folder's name, checked as it is typed. OK renames
 * the folder to the trimmed text when the name passes the check, and otherwise the dialog stays
 * open. Cancel leaves the folder as it was, and the result code tells the caller which way the
 * dialog ended.
 */
package callera.app.center.create;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.lnf.Theme;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;

/**
 * Edits a folder's name. Shown at once; getResult then is 0 after OK and 1 after
 * cancel. Only OK changes the folder.
 */
@SuppressWarnings("serial")
public class FolderPropertiesDialog extends CalleraDialog implements FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();

	private final Folder folder;
	private JButton okButton;
	private AutoVerifyField nameField;
	/**
	 * Starts at 1, the cancel code, so a dialog closed by any path other than OK's handler reports
	 * cancel.
	 */
	private int result = 1;

	public FolderPropertiesDialog(JFrame owner, Folder folder, boolean isNew)
	{
		super(owner, lang.get(isNew ? "folder.new.title" : "folder.props.title"), 400, 140, false);
		this.folder = folder;

		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}

	public int getResult()
	{
		return result;
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

		nameField = new AutoVerifyField(16, this, lang.get("folder.name.invalid"));
		panel.addTextField(lang.get("globals.name"), nameField);
		panel.finishBlock();
		panel.addVerticalGlue();

		// The field starts with the current name, and verify runs at once so that the OK button's
		// state matches that text before any typing.
		nameField.setText(folder.getName());
		nameField.verify();

		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			// The name is checked again on press, so a blank name never reaches the folder.
			if (nameField.verify())
			{
				// Trimming stores "  Maps " as "Maps"; verifyText rejects only text that is all
				// whitespace, so the trimmed name is never empty.
				folder.setName(nameField.getText().trim());
				result = 0;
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
		result = 1;
		setVisible(false);
		dispose();
	}

	/**
	 * A folder needs a name that is not blank.
	 */
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		boolean valid = !text.isBlank();
		// Each check also toggles OK, which keeps it disabled while the field is blank, for
		// example after the user deletes the whole name.
		okButton.setEnabled(valid);
		return valid;
	}
}

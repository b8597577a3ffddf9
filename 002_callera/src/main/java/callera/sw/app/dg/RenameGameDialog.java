/*
 * Prompts for a game name, checks it as the user types, and hands back the result through show.
 * The field reports each change to verifyText, which enables or disables OK and updates the error
 * row; OK checks again before storing the text. name starts as the passed name and becomes the
 * typed text on OK or null on cancel.
 */
package callera.sw.app.dg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.lnf.Theme;
import callera.core.api.VerificationHelper;
import callera.core.loc.LanguagePack;

public final class RenameGameDialog extends CalleraDialog implements FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 400;
	private static final int HEIGHT = 140;

	private AutoVerifyField nameField;

	private JLabel errorRow;

	private final String oldName;

	private String name;

	private JButton okButton;

	/**
	 * Shows the dialog prompting the user for a game name and returns the
	 * entered name, or <code>null</code> if the dialog was canceled.
	 */
	public static String show(JFrame owner, String name)
	{
		// Reads the name right after the constructor's setVisible call returns: the accepted text
		// after OK, null after cancel, or the initial name if neither ran.
		return new RenameGameDialog(owner, name).getResult();
	}

	private RenameGameDialog(JFrame owner, String name)
	{
		super(owner, lang.get("menu.file.saveas"), WIDTH, HEIGHT, false);

		this.oldName = name;
		// Set before building the content, because createContentPanel copies name into the field.
		this.name = name;

		add(createContentPanel(), BorderLayout.CENTER);

		setVisible(true);
	}
	
	/**
	 * Returns the entered game name, or <code>null</code> if the dialog was
	 * canceled.
	 */
	public String getResult()
	{
		return name;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(1, 190));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));

		JPanel propPanel = new JPanel();
		propPanel.setLayout(new BorderLayout());
		propPanel.setBackground(Theme.EDITOR_BG_COLOR);
		propPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		DialogPanel propRightPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		propRightPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

		propPanel.add(propRightPanel, BorderLayout.CENTER);

		errorRow = propRightPanel.createErrorLabel();

		// Passes this dialog as the verifier, so the field's checks call verifyText below.
		nameField = new AutoVerifyField(this, lang.get("actor.warning.name.invalid"));
		nameField.disableErrorIcon();
		nameField.setText(name);

		propRightPanel.addTextField(lang.get("actor.name"), nameField, errorRow, 150);
		propRightPanel.finishBlock();
		propRightPanel.addFinalRow(new JLabel());

		panel.add(propPanel, BorderLayout.CENTER);

		// Runs the check once on the initial name so OK and the error row match it before any
		// typing; this reaches okButton, so createButtonPanel must have run first.
		verify();
		
		return panel;
	}

	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Rechecks on click; an invalid name keeps the dialog open and leaves name
				// unchanged.
				if (verify())
				{
					name = nameField.getTextField().getText();
					RenameGameDialog.this.setVisible(false);
					RenameGameDialog.this.dispose();
				}
			}
		});

		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton, cancelButton }, 0);
	}
	
	public void cancel()
	{
		// Null tells the caller of show that nothing was entered.
		name = null;
		setVisible(false);
		dispose();
	}

	private boolean verify()
	{
		if (!nameField.verify())
			return false;

		return true;
	}

	public boolean verifyText(JTextField field, String text)
	{
		// Validity is decided only by isValidGameName; on success an empty label of type OK clears
		// any earlier error message.
		boolean result = VerificationHelper.isValidGameName(text);
		okButton.setEnabled(result);
		if (result)
			GuiVerificationHelper.refreshErrorLabel(errorRow, "", GuiVerificationHelper.LabelType.OK);
		else
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name.invalid"), GuiVerificationHelper.LabelType.ERROR);
		return result;
	}
}

/*
 * Collects a name and a description in two verifying text fields and, on Create, turns them into
 * an actor group that getResult hands back once the dialog is hidden. The constructor builds the
 * fields and then runs one check on the empty name, so the error row and the Create button agree
 * before the dialog shows. verifyText judges only the name field; the description accepts any
 * text. verifyText writes to okButton, so the button panel must exist by the time
 * nameField.verify() runs in the constructor.
 */
package callera.sw.app.editors.game.cgroups;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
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
import callera.app.lnf.Theme;
import callera.core.api.VerificationHelper;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.game.Game;

/**
 * Asks for the name and description of a new actor group. The name must be new to the game and
 * made of letters, digits, spaces, dashes and underscores. Shown at once; getResult gives the
 * group (with the next free ID, not yet added to the game) or null when cancelled.
 */
@SuppressWarnings("serial")
public class CollisionGroupDialog extends CalleraDialog implements FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();

	private final Game game;
	private AutoVerifyField nameField;
	private AutoVerifyField descriptionField;
	private JLabel errorRow;
	private JButton okButton;
	/**
	 * Stays null until Create succeeds; cancel sets it back to null.
	 */
	private ActorGroup result;

	public CollisionGroupDialog(JFrame owner, Game game)
	{
		super(owner, lang.get("groups.new.title"), 420, 200, false);
		this.game = game;
		add(createContentPanel(), BorderLayout.CENTER);
		// The name starts empty, so this first check fills the error row with the blank-name
		// message and disables Create.
		nameField.verify();
		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		errorRow = panel.createErrorLabel();
		nameField = new AutoVerifyField(16, this, "");
		nameField.disableErrorIcon();
		panel.addTextField(lang.get("groups.new.name"), nameField, errorRow, 200);
		descriptionField = new AutoVerifyField(16, this, "");
		descriptionField.disableErrorIcon();
		panel.addTextField(lang.get("groups.new.desc"), descriptionField);
		panel.finishBlock();
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.create"), () ->
		{
			// The name is checked again on click; a failing name leaves the dialog open with no
			// result.
			if(!nameField.verify())
				return;
			// The new ID is one above the highest ID in use, so gaps are not reused: IDs {0, 1, 5}
			// give 6, and a game with no groups gives -1 + 1 = 0.
			int id = game.getActorGroups().keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
			result = new ActorGroup(id, nameField.getText().trim(), descriptionField.getText().trim());
			setVisible(false);
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 1);
	}

	@Override
	public void cancel()
	{
		result = null;
		setVisible(false);
	}

	public ActorGroup getResult()
	{
		return result;
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// Returns true before nameField is assigned, as while the fields are being built with this
		// verifier, and for the description field.
		if(nameField == null || field != nameField.getTextField())
			return true;

		// Spaces around the name are ignored here, as they are when the group is built.
		String name = text.trim();
		String error = null;
		if(name.isEmpty())
			error = lang.get("groups.new.blank");
		else if(!VerificationHelper.isAlphanumericUnderscoreDashSpace(name))
			error = lang.get("groups.new.invalid");
		else if(game.containsGroup(null, name))
			error = lang.get("groups.new.taken");

		// A valid name clears the row, and the same result enables or disables Create.
		errorRow.setText(error == null ? "" : error);
		okButton.setEnabled(error == null);
		return error == null;
	}
}

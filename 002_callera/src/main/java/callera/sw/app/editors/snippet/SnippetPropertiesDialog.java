/*
 * Builds a form whose name and description fields start from the snippet's current values,
 * re-checks the name on every edit, and closes on OK only when that check passes. The description
 * is written into the snippet at that point. result starts at 2 and only a passing OK sets it to
 * 0, so any other way of closing reports the dialog as not accepted.
 */
package callera.sw.app.editors.snippet;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.util.DocumentAdapter;
import callera.app.lnf.Theme;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;

/**
 * Edits the name and description of a behavior. The constructor shows the dialog; afterwards
 * getResult() is 0 when the user accepted it, and getNameField() gives the name chosen, which the
 * caller applies. The description is applied on acceptance.
 */
public class SnippetPropertiesDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private final Snippet model;
	private JTextField nameField;
	private JTextField descriptionField;
	private JLabel errorRow;
	private JButton okButton;
	/**
	 * 2 means not accepted, 0 accepted; only a passing OK changes it from 2.
	 */
	private int result = 2;
	
	public SnippetPropertiesDialog(JFrame owner, Snippet model)
	{
		// The content panel is built after model is set because its fields read the snippet;
		// verify() relies on okButton, which only createButtonPanel assigns, so that must have run
		// by then.
		super(owner, lang.get("sb.props.title"), 450, 200, false);
		this.model = model;
		add(createContentPanel(), BorderLayout.CENTER);
		// Checks the prefilled name once, so the error line and the OK button match it before the
		// dialog first shows.
		verify();
		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}
	
	public String getNameField()
	{
		// Trimmed, so "  Jump " is checked and returned as "Jump", and a name of only spaces
		// becomes empty and fails verify().
		return nameField.getText().trim();
	}
	
	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		nameField = new JTextField(model.getName());
		descriptionField = new JTextField(model.getDescription());
		errorRow = panel.createPlainLabel("");
		panel.addTextField(lang.get("sb.props.name"), nameField);
		panel.addTextField(lang.get("sb.props.desc"), descriptionField);
		panel.addGenericRow(errorRow);
		panel.finishBlock();
		// Only the name is watched, since the description is never checked; each edit re-runs
		// verify() and toggles OK.
		nameField.getDocument().addDocumentListener(new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				verify();
			}
		});
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			if(verify())
			{
				// Only the description is applied here; the caller applies the name it reads from
				// getNameField().
				model.setDescription(descriptionField.getText());
				result = 0;
				setVisible(false);
			}
		});
		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);
		return ButtonBarFactory.createButtonBar(this, new JButton[] {okButton, cancelButton}, 0);
	}
	
	/**
	 * The name must not be blank nor another behavior's.
	 */
	private boolean verify()
	{
		String name = getNameField();
		String error = null;
		if(name.isEmpty())
		{
			error = lang.get("actor.warning.blank");
		}
		else if(model.getGame().getResourceWithName(Snippet.class, name) instanceof Snippet other && other != model)
		{
			// Only a different snippet with this name blocks it; the snippet's own unchanged name
			// passes because of the identity check against model.
			error = lang.get("actor.warning.name");
		}
		// An empty label when valid, so a fixed name clears the earlier message.
		errorRow.setText(error == null ? "" : error);
		okButton.setEnabled(error == null);
		return error == null;
	}
	
	@Override
	public void cancel()
	{
		result = 2;
		setVisible(false);
	}
}

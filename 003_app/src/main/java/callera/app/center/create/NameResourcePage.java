package callera.app.center.create;

import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.lnf.Theme;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;

/**
 * The create page of a resource that starts from its name alone.
 */
public class NameResourcePage implements CreateNewResourcePage, FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();

	private final AbstractButton okButton;
	private final Function<String, Resource> creator;
	private AutoVerifyField nameField;

	/**
	 * @param creator makes the resource of the (trimmed) name and adds it to the project
	 */
	public NameResourcePage(AbstractButton okButton, Function<String, Resource> creator)
	{
		this.okButton = okButton;
		this.creator = creator;
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		nameField = new AutoVerifyField(16, this, lang.get("library.create.name.invalid"));
		panel.addTextField(lang.get("globals.name"), nameField);
		panel.finishBlock();
		panel.addVerticalGlue();
		nameField.verify();
		return panel;
	}

	@Override
	public Resource create()
	{
		return nameField.verify() ? creator.apply(nameField.getText().trim()) : null;
	}

	/**
	 * A resource needs a name that is not blank.
	 */
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		boolean valid = !text.isBlank();
		if(okButton != null)
		{
			okButton.setEnabled(valid);
		}
		return valid;
	}
}

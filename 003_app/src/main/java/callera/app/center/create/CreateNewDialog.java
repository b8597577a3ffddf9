/*
 * Shows a dialog whose content comes from the create page registered for a resource type. The OK
 * button asks the page to create the resource and closes the dialog only when one is made. Cancel
 * closes it with no result.
 */
package callera.app.center.create;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.app.api.resources.CreateNewProviders;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;

/**
 * Creates a resource of one type through the page its provider gives. Shown at once; getResult
 * then holds the new resource, or null when cancelled.
 */
@SuppressWarnings("serial")
public class CreateNewDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private final CreateNewResourcePage page;
	private JButton okButton;
	private Resource result;

	public CreateNewDialog(JFrame owner, IProject project, ResourceType type)
	{
		super(owner, lang.get("library.menu.create"), 480, 400, false);

		// A type with no registered provider fails before anything is shown.
		CreateNewProviders.CreateNewProvider provider = CreateNewProviders.createNewProviders.get(type);
		if (provider == null)
		{
			throw new IllegalArgumentException("No way to create a resource of type " + type);
		}
		page = provider.createPage(project, okButton);

		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}

	public Resource getResult()
	{
		return result;
	}

	@Override
	public JComponent createContentPanel()
	{
		return page.createContentPanel();
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			// A null from page.create means the input allowed no resource, so the dialog stays
			// open for the user to correct it.
			result = page.create();
			if (result != null)
			{
				setVisible(false);
				dispose();
			}
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		// Passing the dialog makes OK, the first button, its default, so Enter runs the same
		// create step.
		return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		// Cancel always leaves getResult null.
		result = null;
		setVisible(false);
		dispose();
	}
}

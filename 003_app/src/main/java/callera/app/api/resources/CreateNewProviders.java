package callera.app.api.resources;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import javax.swing.AbstractButton;

import callera.app.actions.SAction;
import callera.app.center.create.CreateNewDialog;
import callera.app.center.create.CreateNewResourcePage;
import callera.app.center.create.NameResourcePage;
import callera.app.doc.IWorkspace;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.ProjectManager;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;

/**
 * How each resource type is created, registered by the code that knows the type. Packs are
 * registered here.
 */
public final class CreateNewProviders
{
	private CreateNewProviders() {}

	public static final Map<ResourceType, CreateNewProvider> createNewProviders = new HashMap<>();

	static
	{
		register(CoreResourceTypes.pack, "library.menu.createpack", (project, okButton) -> new NameResourcePage(okButton, name ->
		{
			Pack pack = new Pack(project, name, "", project.getNextResourceID(CoreResourceTypes.pack), new ResourceBucket.BucketMap<>(), -1);
			project.addResource(pack);
			return pack;
		}));
	}

	/**
	 * How one type is created: the menu action that creates one in the open project, and the page
	 * of the dialog that asks what the new resource needs.
	 */
	public static final class CreateNewProvider
	{
		private final String labelKey;
		private final SAction action;
		private final BiFunction<IProject, AbstractButton, CreateNewResourcePage> pages;

		public CreateNewProvider(ResourceType type, String labelKey, BiFunction<IProject, AbstractButton, CreateNewResourcePage> pages)
		{
			this.labelKey = labelKey;
			this.pages = pages;
			this.action = new SAction(labelKey).withListener(e ->
			{
				if(!ProjectManager.noProjectOpened())
				{
					create(ProjectManager.getActiveProject(), type);
				}
			});
		}

		public String getLabelKey()
		{
			return labelKey;
		}

		public SAction getAction()
		{
			return action;
		}

		/**
		 * @param okButton the dialog's OK button, which the page enables while its input is valid
		 */
		public CreateNewResourcePage createPage(IProject project, AbstractButton okButton)
		{
			return pages.apply(project, okButton);
		}
	}

	public static void register(ResourceType type, String labelKey, BiFunction<IProject, AbstractButton, CreateNewResourcePage> pages)
	{
		createNewProviders.put(type, new CreateNewProvider(type, labelKey, pages));
	}

	/**
	 * Asks for a new resource of the type in the Create New dialog; one made is opened in the
	 * workspace when it has an editor.
	 *
	 * @return the new resource, or null when cancelled
	 */
	public static Resource create(IProject project, ResourceType type)
	{
		Resource result;
		ModalManager.preShowDialog();
		try
		{
			result = new CreateNewDialog(MainWindow.get(), project, type).getResult();
		}
		finally
		{
			ModalManager.postShowDialog();
		}

		if(result instanceof EditableResource editable)
		{
			SWC.get(IWorkspace.class).openResource(editable, true);
		}
		return result;
	}
}

package callera.sw.app.center;

import java.awt.image.BufferedImage;
import java.util.Comparator;

import org.w3c.dom.Element;

import callera.app.center.AbstractPage;
import callera.app.comp.GenQuickListFilterField;
import callera.app.comp.dg.MessageDialog;
import callera.app.lists.AbstractList;
import callera.app.lists.AbstractListModel;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.resource.ResourceImporter;

/**
 * The game center's page of one resource type: its folders, then the resources of the folder
 * shown (or of none), by name.
 */
public class ResourcePage extends AbstractPage<Resource>
{
	static final Comparator<Resource> BY_NAME = Comparator.comparing(Resource::getName, String.CASE_INSENSITIVE_ORDER);

	private final String pageName;

	public ResourcePage(IProject project, ResourceType type, String pageName)
	{
		super(project, type, false);
		this.pageName = pageName;
		init(null, false, false, true, false);
	}

	/**
	 * Whether the page lists the resource of its type.
	 */
	protected boolean accepts(Resource r)
	{
		return true;
	}

	@Override
	public String getPageName()
	{
		return pageName;
	}

	@Override
	protected AbstractList<Resource> createList(GenQuickListFilterField<Resource> searchField)
	{
		return new AbstractList<>(this, new ResourceItemRenderer(), this, searchField.getGenDisplayListModel(),
			ResourceItemRenderer.CELL_WIDTH, ResourceItemRenderer.CELL_HEIGHT);
	}

	@Override
	protected AbstractListModel<Resource> getModel()
	{
		return new AbstractListModel<>()
		{
			@Override
			public void refresh()
			{
				removeAllElements();
				Folder folder = getCurrentFolder();
				if(folder == null)
				{
					getFolders().stream().sorted().forEach(this::addElement);
				}
				project.getResources(type).stream()
					.filter(r -> !(r instanceof Folder) && accepts(r) && r.getParentFolder() == folder)
					.sorted(BY_NAME)
					.forEach(this::addElement);
			}
		};
	}

	/**
	 * A picture carrying a resource (as an exported resource does) is imported into the game.
	 */
	@Override
	public void dropImage(BufferedImage image, Element location, boolean replaceExisting)
	{
		ResourceImporter.importResource(project, image, location, true);
	}

	/**
	 * A plain picture carries no resource, so nothing can be made of it here.
	 */
	@Override
	public void dropPlainImage(BufferedImage image, String location, boolean replaceExisting)
	{
		MessageDialog.showErrorDialog(lang.get("library.drop.plain"), location);
	}
}

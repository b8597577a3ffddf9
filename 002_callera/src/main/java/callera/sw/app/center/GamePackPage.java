/*
 * Lists one pack's contents in the game center. On each refresh the model empties itself, walks
 * the pack's buckets in the order the pack gives them, and looks up each stored ID among the
 * project's resources. It then adds the resources it finds, sorted by name within each bucket.
 * Cells use the same renderer and cell size as ResourcePage, and dropped pictures are handled as
 * they are there.
 */
package callera.sw.app.center;

import java.awt.image.BufferedImage;

import org.w3c.dom.Element;

import callera.app.center.PackPage;
import callera.app.comp.GenQuickListFilterField;
import callera.app.comp.dg.MessageDialog;
import callera.app.lists.AbstractList;
import callera.app.lists.AbstractListModel;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.sw.core.lib.resource.ResourceImporter;

/**
 * The game center's page of one pack: the resources it holds, of every type, by name.
 */
final class GamePackPage extends PackPage<Resource>
{
	GamePackPage(IProject project, Pack pack)
	{
		super(project, CoreResourceTypes.pack, pack);
	}

	@Override
	public String getPageName()
	{
		return getPack().getName();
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
				Pack pack = getPack();
				// With no pack the list stays empty, because its elements were already removed
				// above.
				if(pack == null)
				{
					return;
				}
				for(ResourceBucket bucket : pack.getBuckets())
				{
					// IDs with no matching resource in the project are skipped. Sorting happens
					// per bucket, so the page shows one group per bucket in bucket order, each
					// group sorted case-insensitively, rather than one alphabetical list.
					pack.getList(bucket).stream()
						.map(id -> project.getResources().get(bucket, id))
						.filter(r -> r != null)
						.sorted(ResourcePage.BY_NAME)
						.forEach(this::addElement);
				}
			}
		};
	}

	@Override
	public void dropImage(BufferedImage image, Element location, boolean replaceExisting)
	{
		// The page's pack is not passed on, so the picture is imported into the project just as it
		// would be on a resource page.
		ResourceImporter.importResource(project, image, location, true);
	}

	@Override
	public void dropPlainImage(BufferedImage image, String location, boolean replaceExisting)
	{
		// A plain picture is refused with an error that shows the dropped file's location.
		MessageDialog.showErrorDialog(lang.get("library.drop.plain"), location);
	}
}

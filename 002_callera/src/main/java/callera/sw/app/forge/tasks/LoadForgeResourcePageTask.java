package callera.sw.app.forge.tasks;

import javax.swing.SwingUtilities;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.loc.LanguagePack;
import callera.sw.app.forge.ForgeCenter;
import callera.sw.app.forge.OnlineResource;
import callera.sw.app.forge.SingleResourceLoader;
import callera.sw.app.forge.SingleResourcePage;

/**
 * Fetches a resource of the online store and shows its page in the center; the task fails when
 * the store does not give it.
 */
public class LoadForgeResourcePageTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final ForgeCenter center;
	private final int resourceID;

	public LoadForgeResourcePageTask(ForgeCenter center, int resourceID)
	{
		super("Loading Forge resource page");
		this.center = center;
		this.resourceID = resourceID;
	}

	@Override
	public void runTask(Task task)
	{
		task.setTaskState(lang.get("share.loading"));
		OnlineResource r = new SingleResourceLoader(resourceID).fetch();
		if (r == null)
		{
			throw task.failWithError(lang.get("forge.error1"), lang.get("forge.error.resource"));
		}
		SingleResourcePage page = new SingleResourcePage(r);
		SwingUtilities.invokeLater(() -> center.switchToPage(page));
	}
}

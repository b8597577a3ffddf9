package callera.sw.app.forge.tasks;

import javax.swing.SwingUtilities;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.sw.app.forge.ForgeCenter;
import callera.sw.app.forge.LandingPage;

/**
 * Builds the landing page of a type of the online store (null for the home page) and shows it in
 * the center.
 */
public class LoadLandingPageTask extends TaskDefinition
{
	private final ForgeCenter center;
	private final String type;

	public LoadLandingPageTask(ForgeCenter center, String type)
	{
		super("Loading Forge landing page");
		this.center = center;
		this.type = type;
	}

	@Override
	public void runTask(Task task)
	{
		LandingPage page = new LandingPage(center, type);
		SwingUtilities.invokeLater(() -> center.switchToPage(page));
	}
}

/*
 * Posts the resource's ID to the store's delete address. On success it updates the list on the
 * event thread, where Swing models have to be changed.
 */
package callera.sw.app.forge.tasks;

import java.io.IOException;

import javax.swing.SwingUtilities;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.loc.LanguagePack;
import callera.core.util.net.UploadHelper;
import callera.sw.app.forge.OnlinePage;
import callera.sw.app.forge.OnlinePageListModel;
import callera.sw.app.forge.OnlineResource;
import callera.sw.core.util.ForgeAddresses;

/**
 * Deletes a resource of the signed-in user from the online store (/forge/editresource/delete/);
 * once the store answers "200", it leaves the page's list.
 */
public class ForgeDeleteTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final OnlineResource resource;
	private final OnlinePageListModel model;
	private final OnlinePage page;

	public ForgeDeleteTask(OnlineResource resource, OnlinePageListModel model, OnlinePage page)
	{
		super("Deleting Forge resource");
		this.resource = resource;
		this.model = model;
		this.page = page;
	}

	@Override
	public void runTask(Task task)
	{
		String answer;
		try
		{
			UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/editresource/delete/"));
			u.addField("resourceID", String.valueOf(resource.getID()));
			u.sendNow();
			answer = u.getResponse().trim();
		}
		catch (IOException e)
		{
			throw task.failWithError(lang.get("forge.delete.error"), lang.get("forge.error1"), e);
		}
		// A reply other than "200" fails the task and leaves the list as it was.
		if (!answer.equals("200"))
		{
			throw task.failWithError(lang.get("forge.delete.error"), answer);
		}
		SwingUtilities.invokeLater(() ->
		{
			// OnlineResource does not override equals, so this removes the entry only when this
			// very object is in the model; afterwards the page's nothingSelected is called.
			model.removeElement(resource);
			page.nothingSelected();
		});
	}
}

/*
 * Sends the resource's ID and the wanted featured state, as "true" or "false", to the store and
 * turns any failure into a task error. It does not change the OnlineResource object itself, whose
 * featured flag keeps its old value.
 */
package callera.sw.app.forge.tasks;

import java.io.IOException;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.loc.LanguagePack;
import callera.core.util.net.UploadHelper;
import callera.sw.app.forge.OnlineResource;
import callera.sw.core.util.ForgeAddresses;

/**
 * Features a resource on the online store's official listing, or takes it off (for
 * administrators), through /forge/editresource/featured/ (field "featured"); the store answers
 * "200" when done.
 */
public class ForgeFeaturedTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final OnlineResource resource;
	private final boolean featured;

	public ForgeFeaturedTask(OnlineResource resource, boolean featured)
	{
		super("Changing Forge resource featured");
		this.resource = resource;
		this.featured = featured;
	}

	@Override
	public void runTask(Task task)
	{
		String answer;
		try
		{
			UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/editresource/featured/"));
			u.addField("resourceID", String.valueOf(resource.getID()));
			u.addField("featured", String.valueOf(featured));
			u.sendNow();
			answer = u.getResponse().trim();
		}
		catch (IOException e)
		{
			// An IOException from building, sending or reading the request lands here, and the
			// exception goes along as the cause.
			throw task.failWithError(lang.get("forge.featured.error"), lang.get("forge.error1"), e);
		}
		if (!answer.equals("200"))
		{
			// The store's own answer text becomes the error message.
			throw task.failWithError(lang.get("forge.featured.error"), answer);
		}
	}
}

/*
 * Sends the resource's ID and the wanted privacy, as "true" or "false", to the store and turns a
 * failure into a task error. The OnlineResource object's private flag is not changed here.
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
 * Makes a resource of the signed-in user private (seen by its author alone) or public again,
 * through /forge/editresource/privacy/ (field "private"); the store answers "200" when done.
 */
public class ForgePrivacyTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final OnlineResource resource;
	private final boolean makePrivate;

	public ForgePrivacyTask(OnlineResource resource, boolean makePrivate)
	{
		super("Changing Forge resource privacy");
		this.resource = resource;
		this.makePrivate = makePrivate;
	}

	@Override
	public void runTask(Task task)
	{
		String answer;
		try
		{
			UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/editresource/privacy/"));
			u.addField("resourceID", String.valueOf(resource.getID()));
			u.addField("private", String.valueOf(makePrivate));
			u.sendNow();
			// The answer is trimmed, so a trailing newline after "200" still counts as success.
			answer = u.getResponse().trim();
		}
		catch (IOException e)
		{
			throw task.failWithError(lang.get("forge.privacy.error"), lang.get("forge.error1"), e);
		}
		if (!answer.equals("200"))
		{
			// Any other answer becomes the error message as the store gave it.
			throw task.failWithError(lang.get("forge.privacy.error"), answer);
		}
	}
}

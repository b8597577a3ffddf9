package callera.sw.core.tasks;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.util.net.UploadHelper;
import callera.sw.core.util.ForgeAddresses;

/**
 * Signs the stored account (CoreConfig USERNAME and PASSWORD) in with the store's sign-in
 * service, /forge/signin/, and stores its answer where Session reads it: SIGNED_IN, USERGROUP and
 * the plan, FLASH_CACHE (desktop publishing), IOS_CACHE (mobile publishing) and PLANS_CACHE (the
 * paid plan has run out). The answer is an element such as
 * {@code <account registered="true" group="4" desktop="false" mobile="false" expired="false"/>}.
 * <p>
 * Without a name, or with the signed-out name "a", the account counts as not registered and the
 * service is not asked. The results stay null when the service could not be reached or read; the
 * account then counts as unpaid.
 */
public class AuthenticateTask extends TaskDefinition
{
	private static final Logger log = Logger.getLogger(AuthenticateTask.class);

	public static final class AuthenticateResults
	{
		public final boolean isRegistered;

		AuthenticateResults(boolean isRegistered)
		{
			this.isRegistered = isRegistered;
		}
	}

	private volatile AuthenticateResults results;

	public AuthenticateTask()
	{
		super("Signing In");
	}

	public AuthenticateResults getResults()
	{
		return results;
	}

	@Override
	public void runTask(Task task)
	{
		CoreConfig.SIGNED_IN.set(false);
		String name = CoreConfig.USERNAME.get();

		Element answer = null;
		if(!name.isBlank() && !name.equals("a"))
		{
			try
			{
				UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/signin/"));
				u.sendNow();
				answer = FileHelper.readXMLFromString(u.getResponse()).getDocumentElement();
			}
			catch(IOException e)
			{
				log.warn("Could not sign in: " + e);
				CoreConfig.FLASH_CACHE.set(false);
				CoreConfig.IOS_CACHE.set(false);
				return;
			}
		}

		boolean registered = answer != null && XmlHelper.readBool(answer, "registered");
		CoreConfig.SIGNED_IN.set(registered);
		if(registered)
		{
			CoreConfig.USERGROUP.set(XmlHelper.readInt(answer, "group"));
		}
		CoreConfig.FLASH_CACHE.set(registered && XmlHelper.readBool(answer, "desktop"));
		CoreConfig.IOS_CACHE.set(registered && XmlHelper.readBool(answer, "mobile"));
		CoreConfig.PLANS_CACHE.set(registered && XmlHelper.readBool(answer, "expired"));
		Config.instance().save();

		results = new AuthenticateResults(registered);
	}
}

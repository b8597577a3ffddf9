package callera.sw.app.forge;

import java.io.IOException;

import org.apache.log4j.Logger;

import callera.core.io.FileHelper;
import callera.core.util.net.UploadHelper;
import callera.sw.core.util.ForgeAddresses;

/**
 * Fetches one resource of the online store, as /forge/resource/ID/ answers it.
 */
public class SingleResourceLoader
{
	private static final Logger log = Logger.getLogger(SingleResourceLoader.class);

	private final int resourceID;

	public SingleResourceLoader(int resourceID)
	{
		this.resourceID = resourceID;
	}

	/**
	 * @return the resource, or null when the store could not be asked or does not have it
	 */
	public OnlineResource fetch()
	{
		try
		{
			UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/resource/" + resourceID + "/"));
			u.sendNow();
			return new OnlineResource(FileHelper.readXMLFromString(u.getResponse()).getDocumentElement());
		}
		catch (IOException e)
		{
			log.warn("Could not fetch Forge resource " + resourceID + ": " + e.getMessage());
			return null;
		}
	}
}

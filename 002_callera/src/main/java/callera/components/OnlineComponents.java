package callera.components;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import callera.core.Config;
import callera.core.api.tasks.Task;
import callera.core.util.net.DownloadHelper;

/**
 * Fetches components from the components server, whose address is the setting "components.server".
 */
public final class OnlineComponents
{
	private OnlineComponents()
	{
	}

	public static final String SERVER_SETTING = "components.server";

	private static final String DEFAULT_SERVER = "https://www.toolsite.example/components/";

	/**
	 * The address of the server, ending in '/'.
	 */
	public static String getServerAddress()
	{
		String address = Config.instance().getMap().fetchString(SERVER_SETTING, DEFAULT_SERVER);
		return address.endsWith("/") ? address : address + "/";
	}

	/**
	 * Downloads the components into the downloads folder, then copies each to its place in the
	 * install folder. Downloads are kept, and reused by later calls, only when preserveDownloads
	 * is set; otherwise they are deleted once installed.
	 */
	public static void retrieveOnlineComponents(Task task, List<Component> components, Path downloadPath, boolean preserveDownloads, Path installFolder)
	{
		List<DownloadHelper.FileToDownload> toDownload = new ArrayList<>();

		for(Component c : components)
		{
			File downloaded = downloadPath.resolve(c.getInstallPath()).toFile();

			if(preserveDownloads && downloaded.exists())
			{
				continue;
			}

			task.io.createDirectories(downloaded.getParentFile().toPath());
			Component.SourceInfo info = c.getSource().getSourceInfo();
			toDownload.add(new DownloadHelper.FileToDownload(info.url, info.descriptiveFilename, downloaded.getAbsolutePath()));
		}

		if(!toDownload.isEmpty())
		{
			task.io.downloadFiles("Downloading components", toDownload);
		}

		for(Component c : components)
		{
			task.returnIfCanceled();

			File downloaded = downloadPath.resolve(c.getInstallPath()).toFile();
			task.io.copyFile(downloaded, installFolder.resolve(c.getInstallPath()).toFile());

			if(!preserveDownloads)
			{
				task.io.delete(downloaded);
			}
		}
	}
}

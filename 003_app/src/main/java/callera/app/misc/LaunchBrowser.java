package callera.app.misc;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

public final class LaunchBrowser
{
	private static final Logger log = Logger.getLogger(LaunchBrowser.class);

	private LaunchBrowser() {}

	/**
	 * Opens the address in the system's browser: through the desktop where it can browse, else
	 * through xdg-open.
	 */
	public static void openExternalURL(String url)
	{
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(URI.create(url));
			}
			else
			{
				new ProcessBuilder("xdg-open", url).start();
			}
		}
		catch (IOException | IllegalArgumentException e)
		{
			log.error("Could not open " + url + ": " + e.getMessage(), e);
		}
	}
}

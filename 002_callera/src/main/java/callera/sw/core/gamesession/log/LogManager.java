package callera.sw.core.gamesession.log;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.platform.Platform;

/**
 * The user's settings for the logs of running games, per platform, from the file
 * game-logs.xml in the prefs folder: a root holding {@code <config platform="android">}
 * elements, each maybe marked {@code debug="true"} or {@code "false"} to hold for debug or other
 * builds only. What a config holds is read by the platform's log relay.
 */
public final class LogManager
{
	private static final Logger log = Logger.getLogger(LogManager.class);

	private static final LocationProvider.LocationKey GAME_LOG_CONFIG = LocationProvider.file("${callera.ws.prefs}/game-logs.xml");

	private static final LogManager instance = new LogManager();

	private LogManager()
	{
	}

	public static LogManager get()
	{
		return instance;
	}

	/**
	 * The file is read on each call, so changes hold for the next run.
	 *
	 * @return the first config for the platform and kind of build, or null
	 */
	public Element getLogConfig(Platform platform, boolean debug)
	{
		File file = LocationProvider.DefaultLocations.getFile(GAME_LOG_CONFIG);
		if (!file.isFile())
			return null;
		try
		{
			for (Element config : XmlHelper.children(FileHelper.readXMLFromFile(file).getDocumentElement(), "config"))
			{
				if (platform.getId().equals(config.getAttribute("platform"))
					&& (!config.hasAttribute("debug") || XmlHelper.readBool(config, "debug", debug) == debug))
				{
					return config;
				}
			}
		}
		catch (IOException e)
		{
			log.error("Could not read " + file + ": " + e.getMessage(), e);
		}
		return null;
	}
}

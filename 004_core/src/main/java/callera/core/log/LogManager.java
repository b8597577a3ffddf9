package callera.core.log;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;

/**
 * Sets up logging from a log4j XML file. The file may name this launch's log file as
 * ${callera.logfile}.
 */
public final class LogManager
{
	private LogManager()
	{
	}

	/**
	 * @param configPath the XML file; a relative path lies in the install folder
	 * @param debug whether log4j tells how it reads the file
	 * @param level the lowest level logged
	 */
	public static void initialize(String configPath, boolean debug, Level level)
	{
		LogLog.setInternalDebugging(debug);
		File config = new File(configPath);
		if (!config.isAbsolute())
			config = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, configPath);
		System.setProperty("callera.logfile", Locations.getLogfile());
		if (config.isFile())
		{
			DOMConfigurator.configure(config.getAbsolutePath());
		}
		else
		{
			BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m%n")));
			Logger.getLogger(LogManager.class).warn("No logging configuration at " + config);
		}
		Logger.getRootLogger().setLevel(level);
	}
}

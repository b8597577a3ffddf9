package callera.core.io;

import java.io.File;

import org.apache.log4j.Logger;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

public final class PlistHelper
{
	private PlistHelper()
	{
	}

	private static final Logger log = Logger.getLogger(PlistHelper.class);

	/**
	 * Reads a property list in any of its formats; null when the file cannot be read as one.
	 */
	public static NSObject fromFile(File file)
	{
		try
		{
			return PropertyListParser.parse(file);
		}
		catch(Exception e)
		{
			log.warn("Could not read the property list " + file + ": " + e.getMessage());
			return null;
		}
	}
}

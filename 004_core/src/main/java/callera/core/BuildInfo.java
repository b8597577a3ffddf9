/*
 * Works out the build metadata once, in a static initializer that runs when the class is first
 * loaded, and exposes it as public constants. If the install folder holds both a .git entry and
 * version.txt, the branch and build number come from running git, the date is the current time,
 * and the version text is read from version.txt. Otherwise every value is read from the key/value
 * file build.txt, using "Unknown" for any missing key. Builds that are not public get a "-beta"
 * suffix on the version and a "-b" plus build-number suffix on the format version. Both strings
 * are then parsed into Version objects, with 0.0.0 as the fallback.
 */
package callera.core;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.io.Loader;
import callera.core.util.ParsingHelper;
import callera.core.util.ProcessHelper;

/** 
 * This class holds information about the build.  
 */
public final class BuildInfo 
{
	private static final Logger log = Logger.getLogger(BuildInfo.class);
	
	/** 
	 * The Callera version.
	 */
	public static final Version version;
	
	/** 
	 * Callera version specifically for .callera file format.
	 */
	public static final Version formatVersion;
	
	/** 
	 * Indicates whether the build is a public Callera release (not in beta).
	 */
	public static final boolean publicRelease;

	public static final String buildBranch;

	public static final int buildNumber;
	
	public static final String buildDate;
	
	static 
	{		
		/* With a git folder and version.txt in the install folder, the build
		 * information is taken from git. Otherwise it is read from build.txt.
		 */
		String versionString;
		String buildString;
		String dateString;
		String branchString;
		boolean isPublic;

		if (LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, ".git").exists() &&
			LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "version.txt").exists())
		{
			// Added to the git commit count. It stays 0 when buildoffset.txt is absent or
			// unreadable, or when its text does not parse as an integer.
			int buildOffset = 0;
			File buildOffsetFile = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "buildoffset.txt");
			
			if (buildOffsetFile.exists())
			{
				try 
				{
					buildOffset = ParsingHelper.parseInt(FileHelper.readFileToString(buildOffsetFile), 0);
				} 
				catch (IOException e) 
				{
					log.error(e.getMessage(), e);
				}
			}

			String exe = ProcessHelper.findExeOnPath("git", System.getenv());
			if (exe != null)
			{
				branchString = ProcessHelper.commandLine(exe, "branch", "--show-current").quiet().onError(ProcessHelper.PRINT_ERRORS).output().trim();
				// The build number is the offset plus the count of commits reachable from HEAD.
				// For example, an offset of 1000 and a count of 250 give "1250". Non-numeric git
				// output parses as 0, leaving only the offset.
				int offset = buildOffset + ParsingHelper.parseInt(ProcessHelper.commandLine(exe, "rev-list", "--count", "HEAD").quiet().onError(ProcessHelper.PRINT_ERRORS).output().trim(), 0);
				buildString = "" + offset;
				// In the git case this is the moment the class loads, not a build time. The month
				// and day are zero-padded, but the hours, minutes and seconds are not.
				dateString = new SimpleDateFormat("yy-MM-dd_H-m-s").format(new Date());
				// Only branches under "releases/" count as public. When git is not found, the
				// build is never public.
				isPublic = branchString.startsWith("releases/");
			}
			else
			{
				log.error("Git not found on path.");

				branchString = "Unknown";
				buildString = "Unknown";
				dateString = "Unknown";
				isPublic = false;
			}

			try 
			{
				versionString = FileHelper.readFileToString(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "version.txt"));
			} 
			catch (IOException e) 
			{
				log.error(e.getMessage(), e);

				versionString = "Unknown";
			}
		}
		else
		{
        	Map<String, String> buildProperties = new HashMap<>();
        	Loader.readLocalDictionary(
        			LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER, "build.txt"),
        			buildProperties);
        	// A missing public.release key yields "Unknown", which is not "true", so the build is
        	// treated as not public.
        	isPublic = buildProperties.getOrDefault("public.release", "Unknown").equals("true");
        	branchString = buildProperties.getOrDefault("branch", "Unknown");
        	buildString = buildProperties.getOrDefault("build", "Unknown");
        	dateString = buildProperties.getOrDefault("date", "Unknown");
        	versionString = buildProperties.getOrDefault("version", "Unknown");
		}

		String formatVersionString = versionString;
		// An "Unknown" build string parses to 0, so such a build gets the format suffix "-b0".
		int number = ParsingHelper.parseInt(buildString, 0);

		// If we are on an official release, the version is suffix free
		// otherwise, assume it's some beta - and mark it as so.
		if (!isPublic)
		{
			// For example, version text "2.1.0" at build 57 on a non-release branch becomes
			// "2.1.0-beta", and the format version becomes "2.1.0-b57".
			versionString = versionString + "-beta";
			formatVersionString = formatVersionString + "-b" + number;
		}

		publicRelease = isPublic;

		buildBranch = branchString;
		buildNumber = ParsingHelper.parseInt(buildString, 0);
		buildDate = dateString;

		version = ParsingHelper.parseVersion(versionString, new Version(0, 0, 0));
		formatVersion = ParsingHelper.parseVersion(formatVersionString, new Version(0, 0, 0));
	}
}

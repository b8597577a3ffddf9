package callera.sw.core.platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callera.app.comp.Prompt;
import callera.app.comp.dg.MessageDialog;
import callera.app.main.App;
import callera.core.api.Choice;
import callera.core.util.Environment;
import callera.core.util.Util;
import callera.sw.core.Session;

/**
 * The Java Development Kit the toolchain uses (Session.getJavaHome): Android's builds and keytool
 * need one of certain versions.
 */
public final class JDK
{
	private JDK()
	{
	}

	private static final Pattern VERSION = Pattern.compile("^JAVA_VERSION=\"(?:1\\.)?(\\d+)", Pattern.MULTILINE);

	/**
	 * The major version of the Java in the folder, from its "release" file ("1.8.0_292" is 8);
	 * -1 when the folder holds no JDK, which has javac.
	 */
	static int getJDKVersion(String javaHome)
	{
		if(!new File(javaHome, "bin" + File.separator + Util.asExe("javac")).exists())
		{
			return -1;
		}

		try
		{
			Matcher m = VERSION.matcher(Files.readString(new File(javaHome, "release").toPath()));
			return m.find() ? Integer.parseInt(m.group(1)) : -1;
		}
		catch(IOException e)
		{
			return -1;
		}
	}

	private static boolean inRange(int version, int min, int max)
	{
		return version >= min && (max < 0 || version <= max);
	}

	private static String range(int min, int max)
	{
		return max < 0 ? min + " or newer" : min == max ? String.valueOf(min) : min + " to " + max;
	}

	/**
	 * Whether the JDK's major version lies from min to max (max -1: no upper limit); if not, the
	 * user is told so.
	 */
	public static boolean checkJavaJDK(int min, int max)
	{
		String home = Session.instance().getJavaHome();

		if(inRange(getJDKVersion(home), min, max))
		{
			return true;
		}

		MessageDialog.showErrorDialog("Java JDK " + range(min, max) + " required",
			"No such JDK was found at " + home + ". Set the Java path in the preferences.");
		return false;
	}

	/**
	 * As checkJavaJDK, but offers to open the page to download a JDK from.
	 */
	public static boolean checkVersionAndPromptForUpgrade(int min, int max)
	{
		String home = Session.instance().getJavaHome();

		if(inRange(getJDKVersion(home), min, max))
		{
			return true;
		}

		if(Prompt.showYesCancelPrompt("Java JDK " + range(min, max) + " required",
			"No such JDK was found at " + home + ".<br/><br/>Download a JDK now? Then set its path in the preferences.") == Choice.YES)
		{
			App.showWebpage("https://adoptium.net/");
		}

		return false;
	}

	public static void addJavaHomeToEnvironment(Map<String, String> env)
	{
		addJavaToEnvironment(Session.instance().getJavaHome(), env);
	}

	/**
	 * Makes the Java in the folder the one the environment's programs use.
	 */
	public static void addJavaToEnvironment(String javaHome, Map<String, String> env)
	{
		env.put("JAVA_HOME", javaHome);
		Environment.prependPaths(env, javaHome + File.separator + "bin");
	}
}

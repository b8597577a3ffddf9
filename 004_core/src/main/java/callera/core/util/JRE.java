package callera.core.util;

import java.io.File;

public final class JRE
{
	private JRE()
	{
	}

	/**
	 * The program that started this JVM: the launcher of the running process when the system
	 * tells it, else the java executable of java.home.
	 */
	public static String getLauncherExe()
	{
		return ProcessHandle.current().info().command().orElseGet(() ->
			new File(System.getProperty("java.home"), "bin" + File.separator + (System.getProperty("os.name").startsWith("Windows") ? "java.exe" : "java")).getAbsolutePath());
	}
}

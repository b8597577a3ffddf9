/*
 * Verifies on Linux that the prefs folder is the same whether XDG_CONFIG_HOME is unset or set to
 * HOME/.config. Folder locations are fixed once Locations loads, so each case starts a child JVM
 * that runs this class's main. HOME and user.home point at a temp folder in the child, and the
 * test compares the path the child prints.
 */
package callera.core.api.fs;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

class LocationsTest
{
	/**
	 * Run in a fresh JVM, since the folders are fixed when Locations loads: prints the prefs folder.
	 */
	public static void main(String[] args)
	{
		System.out.print(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS));
	}

	/**
	 * The child inherits the parent's environment, so XDG_CONFIG_HOME is removed first and set
	 * again only when a value is given. Stderr is discarded, and a nonzero exit fails the test
	 * before the output is used.
	 */
	private static String prefsFolder(Path home, String xdgConfigHome) throws IOException, InterruptedException
	{
		var pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-DCALLERA_NEW_LOCATIONS=true", "-Duser.home=" + home,
				"-cp", System.getProperty("java.class.path"), LocationsTest.class.getName());
		pb.environment().put("HOME", home.toString());
		pb.environment().remove("XDG_CONFIG_HOME");
		if (xdgConfigHome != null)
			pb.environment().put("XDG_CONFIG_HOME", xdgConfigHome);
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertThat(p.waitFor()).isZero();
		return out;
	}

	@Test
	@EnabledOnOs(OS.LINUX)
	void linuxPrefsFolderIsTheSameWithOrWithoutXdgConfigHomeAtItsDefault(@TempDir Path home) throws Exception
	{
		String expected = home + "/.config/callera/prefs";
		assertThat(List.of(prefsFolder(home, null), prefsFolder(home, home + "/.config"))).containsOnly(expected);
	}
}

package callera.sw.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentUtilTest
{
	/**
	 * Run in a fresh JVM started in the install folder, which is fixed when Locations loads:
	 * gathers the links into the folder given, twice, as two clicks of the menu item would.
	 */
	public static void main(String[] args) throws Exception
	{
		ComponentUtil.gatherComponentLinks(Path.of(args[0]));
		ComponentUtil.gatherComponentLinks(Path.of(args[0]));
	}

	@Test
	void linksEachInstalledComponentThatTheInstallShips(@TempDir Path tmp) throws Exception
	{
		Path install = tmp.resolve("install");
		Files.createDirectories(install.resolve("components/tools"));
		Files.createDirectories(install.resolve("components/runtimes"));
		Files.writeString(install.resolve("components/tools/webify.zip"), "");
		Files.writeString(install.resolve("components/runtimes/nodejs.zip"), "");
		Path webify = Files.createDirectories(install.resolve("tools/webify"));
		Path links = tmp.resolve("links");

		var pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + tmp.resolve("home"),
				"-cp", System.getProperty("java.class.path"), ComponentUtilTest.class.getName(), links.toString());
		pb.environment().put("HOME", tmp.resolve("home").toString());
		pb.environment().remove("XDG_DATA_HOME");
		pb.directory(install.toFile());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		assertThat(p.waitFor()).as(out).isZero();

		assertThat(Files.readSymbolicLink(links.resolve("tools/webify"))).isEqualTo(webify.toRealPath());
		// Not installed here nor in the global app cache: no link.
		assertThat(links.resolve("runtimes/nodejs")).doesNotExist();
	}
}

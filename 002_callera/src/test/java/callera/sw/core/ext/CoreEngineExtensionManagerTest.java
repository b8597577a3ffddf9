/*
 * Checks, in a separate JVM, which engine extensions come with the install. The test starts this
 * class's main with the install folder as the working directory and reads what it prints. main
 * prints each loaded extension as ID, category and always-enabled flag, and exits with status 1 if
 * loading fails. The test requires exit status 0 and the line "com.callera GAME true".
 */
package callera.sw.core.ext;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import callera.core.SWC;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.ext.engine.EngineExtension;

class CoreEngineExtensionManagerTest
{
	/**
	 * Run in a fresh JVM started in the install folder, which is fixed when Locations loads: prints
	 * each engine extension that comes with the install as "ID type alwaysEnabled".
	 */
	public static void main(String[] args)
	{
		SWC.set(TaskManager.class, new TaskManager());
		CoreEngineExtensionManager manager = new CoreEngineExtensionManager();
		if(TaskManager.await("Load", manager::load) != TaskResult.SUCCESS)
		{
			System.exit(1);
		}
		for(EngineExtension e : manager.getExtensions().values())
		{
			System.out.println(e.getID() + " " + e.getInfo().getCategory() + " " + e.isAlwaysEnabled());
		}
		System.exit(0);
	}

	@Test
	void theInstallHoldsTheEngineThatEveryGameLoads() throws Exception
	{
		var pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + System.getProperty("user.home"),
				"-cp", System.getProperty("java.class.path"), CoreEngineExtensionManagerTest.class.getName());
		// The child runs in ../install, taken from the test's working directory and normalized.
		pb.directory(Path.of("..", "install").toAbsolutePath().normalize().toFile());
		// Error output is discarded, so only the printed extension lines reach out.
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		Process p = pb.start();
		// All output is read before waitFor, so the child cannot stall on a full output pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertThat(p.waitFor()).isZero();
		assertThat(out.lines()).contains("com.callera GAME true");
	}
}

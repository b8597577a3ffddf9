/*
 * Checks where compiler errors from a Lime build end up. The test writes a tiny project whose only
 * behavior source has one brace too many, and runs the haxelib script under stubs/toolchain with
 * "run openfl build". Its output goes through a StackScanner: LimeToolsScanner reads every line,
 * and lines for "haxe" go to a sub-scanner that records them. The build should exit with 1, and
 * exactly one message should reach the haxe list.
 */
package callera.sw.core.platform.openfl;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.tasks.TaskStateHandle;
import callera.core.io.scan.DefaultSubScanner;
import callera.core.io.scan.SimpleScanner;
import callera.core.io.scan.StackScanner;
import callera.core.util.ProcessHelper;

class LimeBuildOutputTest
{
	/**
	 * A build as OpenFLGameBuilder runs it, through the toolchain stand-in: the compiler's message
	 * about a behavior's source goes to the scanner registered for "haxe", and the build fails.
	 */
	@Test
	void compileErrorsOfABuildGoToTheHaxeScanner(@TempDir Path project) throws Exception
	{
		Files.writeString(project.resolve("project.xml"), "<project><app file=\"Game\" main=\"Main\" path=\"Export/test\" /><source path=\"Source\" /></project>");
		Files.createDirectories(project.resolve("Source/scripts"));
		// The eighth line, "}}", holds the extra brace that the expected message points at.
		Files.writeString(project.resolve("Source/scripts/Design_1_1_Walk.hx"), "package scripts;\n\nclass Design_1_1_Walk\n{\n\tpublic function init()\n\t{\n\t}\n}}\n");

		List<String> haxeLines = new ArrayList<>();
		var haxe = new DefaultSubScanner()
		{
			@Override
			public StackScanner.ParseResult handleLine(Logger log, String output, TaskStateHandle task)
			{
				haxeLines.add(output);
				return null;
			}
		};
		// The supplier returns the same instance on every call, so every line routed to "haxe"
		// lands in one list.
		var scanner = new StackScanner(new LimeToolsScanner(), Map.of("haxe", () -> haxe));

		// The path is made absolute against the test's own folder, because the process runs in the
		// temporary project folder.
		var result = ProcessHelper.commandLine(Path.of("../stubs/toolchain/haxe/haxelib").toAbsolutePath().toString(),
				"run", "openfl", "build", "project.xml", "linux", "-verbose")
			.workingDir(project)
			.processOutput(new SimpleScanner(scanner))
			.runAndWait();

		assertThat(result.exitCode).isEqualTo(1);
		// containsExactly also proves that no other build output was routed to the haxe
		// sub-scanner.
		assertThat(haxeLines).containsExactly("Source/scripts/Design_1_1_Walk.hx:8: characters 2-3 : Unexpected }");
	}
}

package callera.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

@DisabledOnOs(OS.WINDOWS)
class ProcessHelperTest
{
	/**
	 * As the keystore of the mobile settings runs keytool: named first, the JDK's folder put on
	 * the search path after.
	 */
	@Test
	void exeOnPathLooksOnThePathTheProgramRunsWith(@TempDir Path dir) throws Exception
	{
		Path tool = dir.resolve("calleratesttool");
		Files.writeString(tool, "#!/bin/sh\necho found\n");
		tool.toFile().setExecutable(true);

		String output = ProcessHelper.exeOnPath("calleratesttool")
			.environment(Map.of("PATH", dir + File.pathSeparator + System.getenv("PATH")))
			.output();

		assertThat(output.trim()).isEqualTo("found");
	}
}

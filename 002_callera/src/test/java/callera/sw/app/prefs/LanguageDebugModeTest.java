package callera.sw.app.prefs;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import callera.core.loc.LanguagePack;
import callera.test.Harness;

class LanguageDebugModeTest
{
	/**
	 * The language mode the Language page stores takes effect at the next start: each text shows
	 * its key.
	 */
	@Test
	void theDebugModeShowsTheKeysAfterARestart() throws Exception
	{
		Path prefs = Harness.home().resolve("stencylworks/prefs");
		Files.createDirectories(prefs);
		Files.writeString(prefs.resolve("boot.txt"), "lang.debug=true\n");

		Harness.prepare();

		assertThat(LanguagePack.get().get("globals.ok")).isEqualTo("globals.ok");
	}
}

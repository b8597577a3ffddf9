/*
 * Checks that typed configuration values survive a save and a reload. The test stores a string, an
 * int and a boolean through Config, saves them, then overwrites them in memory. It then reads the
 * boot prefs file with Loader and feeds each saved pair back through loadKeyValue, so the typed
 * getters must return the first values again. It also expects the boot file to sit under HOME and
 * the games folder to exist.
 */
package callera.core;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.Loader;

class ConfigTest
{
	@Test
	void keysAreSavedUnderHomeAndReadBackTyped()
	{
		Config.initialize(true);
		Config config = Config.instance();
		config.put(CoreConfig.USERNAME, "ada");
		config.put(CoreConfig.CONNECTION_TIMEOUT, 1234);
		config.put(CoreConfig.DEBUG, true);
		config.save();

		File boot = LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_BOOT);
		assertThat(boot.toPath()).startsWith(Path.of(System.getenv("HOME"))).exists();
		assertThat(LocationProvider.DefaultLocations.getFile(Locations.WS_GAMES)).isDirectory();

		// Changing every value before reloading proves that the later asserts read from the file,
		// not from memory.
		config.put(CoreConfig.USERNAME, "bob");
		config.put(CoreConfig.CONNECTION_TIMEOUT, 1);
		config.put(CoreConfig.DEBUG, false);
		Map<String, String> saved = new HashMap<>();
		Loader.readLocalDictionary(boot.getPath(), saved);
		saved.forEach(config::loadKeyValue);

		assertThat(config.get(CoreConfig.USERNAME)).isEqualTo("ada");
		assertThat(config.get(CoreConfig.CONNECTION_TIMEOUT)).isEqualTo(1234);
		assertThat(config.fetchBool(CoreConfig.DEBUG)).isTrue();
		assertThat(CoreConfig.GLOBAL_LOCALE.get()).isEqualTo("en");
	}
}

package callera.sw.core.platform.ios;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.test.Harness;

class IOSDeviceManagerTest
{
	/**
	 * The iOS devices are looked for through the libimobiledevice bindings: with the
	 * component "tools/libimobiledevice-native" being Debian's libraries and no device, none is listed.
	 */
	@Test
	void noDeviceIsListedThroughDebiansLibimobiledevice() throws Exception
	{
		Harness.prepare();
		Path debian;
		try(Stream<Path> dirs = Files.list(Path.of("/usr/lib")))
		{
			debian = dirs.filter(d -> Files.exists(d.resolve("libimobiledevice-1.0.so.6"))).findFirst().orElseThrow();
		}
		Path cache = Harness.home().resolve("appcache");
		Files.createSymbolicLink(Files.createDirectories(cache.resolve("tools")).resolve("libimobiledevice-native"), debian);
		LocationProvider.define(Locations.CALLERA_GLOBALAPPCACHE.key(), cache.toString());

		assertThat(new IOSDeviceManager().getConnectedDevices()).isEmpty();
		assertThat(Libimobiledevice.isLoaded()).isTrue();
	}
}

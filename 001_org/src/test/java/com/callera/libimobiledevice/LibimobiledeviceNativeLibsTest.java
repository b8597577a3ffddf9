/*
 * Loads libimobiledevice's native libraries from whichever /usr/lib subfolder holds
 * libimobiledevice-1.0.so.6, then uses the typed bindings twice. With no device attached, listing
 * devices must succeed or report no device, and must leave the list empty. A native plist
 * dictionary built by hand must convert to an equal Java NSDictionary.
 */
package com.callera.libimobiledevice;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

class LibimobiledeviceNativeLibsTest {

    @Test
    void loadsDebianLibrariesListsNoDeviceAndConvertsAPlist() throws Exception {
        Path folder;
        // Debian's multiarch folder, e.g. /usr/lib/x86_64-linux-gnu
        try (var dirs = Files.list(Path.of("/usr/lib"))) {
            // orElseThrow fails the test when no folder under /usr/lib holds the library.
            folder = dirs.filter(d -> Files.exists(d.resolve("libimobiledevice-1.0.so.6"))).findFirst().orElseThrow();
        }
        LibimobiledeviceNativeLibs.load(folder, LibimobiledeviceNativeLibs.OS.LINUX);

        // no device here: usbmuxd answers with none, or is not running at all
        List<String> devices = new ArrayList<>();
        int result = libimobiledevice_typed.idevice_get_device_list(devices);
        assertThat(result).isIn(libimobiledevice_typed.IDEVICE_E_SUCCESS, libimobiledevice_typed.IDEVICE_E_NO_DEVICE);
        assertThat(devices).isEmpty();

        var dict = libimobiledevice_typed.plist_new_dict();
        libimobiledevice_typed.plist_dict_set_item(dict, libimobiledevice_typed.cstring("Request"),
                libimobiledevice_typed.plist_new_string(libimobiledevice_typed.cstring("PidList")));
        NSObject plist = PlistUtil.toJavaPlist(dict);
        // The dictionary is freed only after toJavaPlist has read the native plist.
        libimobiledevice_typed.plist_free(dict);

        assertThat(plist).isInstanceOf(NSDictionary.class);
        assertThat(((NSDictionary) plist).get("Request").toJavaObject()).isEqualTo("PidList");
    }
}

package com.callera.libimobiledevice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Loads the native libraries the bindings call from one folder, so that their symbols are found
 * through the loader lookup of org.libimobiledevice.libimobiledevice_h.
 */
public class LibimobiledeviceNativeLibs {
    public enum OS {
        MACOS, LINUX, WINDOWS
    }

    /**
     * In dependency order, so each library finds the ones it needs already loaded. Only plist and
     * imobiledevice are required; usbmuxd and glue are loaded when the folder has them.
     */
    private static final String[] LIBRARIES = { "plist-2.0", "usbmuxd-2.0", "imobiledevice-glue-1.0", "imobiledevice-1.0" };
    private static final String[] REQUIRED = { "plist-2.0", "imobiledevice-1.0" };

    LibimobiledeviceNativeLibs() {
    }

    public static void load(Path folder, OS os) throws IOException {
        for (String name : LIBRARIES) {
            Path file = find(folder, name, os);
            if (file != null) {
                System.load(file.toAbsolutePath().toString());
            } else if (Stream.of(REQUIRED).anyMatch(name::equals)) {
                throw new FileNotFoundException("No lib" + name + " for " + os + " in " + folder);
            }
        }
    }

    /**
     * Names as each OS gives them, with or without a version: libplist-2.0.so.3 (Linux),
     * libplist-2.0.3.dylib (macOS), libplist-2.0.dll (Windows). The shortest match wins.
     */
    private static Path find(Path folder, String name, OS os) throws IOException {
        String lib = Pattern.quote("lib" + name);
        Pattern pattern = Pattern.compile(switch (os) {
            case LINUX -> lib + "\\.so(\\.\\d+)*";
            case MACOS -> lib + "(\\.\\d+)*\\.dylib";
            case WINDOWS -> lib + "(-\\d+)?\\.dll";
        });
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(f -> pattern.matcher(f.getFileName().toString()).matches())
                    .min(Comparator.comparing((Path f) -> f.getFileName().toString().length()).thenComparing(Comparator.naturalOrder()))
                    .orElse(null);
        }
    }
}

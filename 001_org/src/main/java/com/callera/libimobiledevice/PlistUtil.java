package com.callera.libimobiledevice;

import java.io.IOException;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;

import org.libimobiledevice.libimobiledevice_h;

/**
 * Converts native plists to dd-plist objects.
 */
public class PlistUtil {
    PlistUtil() {
    }

    /**
     * Reads a copy of the native plist through its binary form. The native plist stays owned by
     * the caller.
     */
    public static NSObject toJavaPlist(libimobiledevice_typed.plist_t plist) throws IOException {
        var bin = new libimobiledevice_typed.BytesOut(-1);
        var length = new libimobiledevice_typed.IntOut();
        int result = libimobiledevice_typed.plist_to_bin(plist, bin, length);
        if (result != 0)
            throw new LibimobiledeviceException(result, "Couldn't convert plist to binary");
        try {
            return BinaryPropertyListParser.parse(bin.getValue());
        } catch (PropertyListFormatException ex) {
            throw new IOException("Couldn't read binary plist", ex);
        } finally {
            freeNative(bin.buffer);
        }
    }

    /**
     * libplist 2.3 and later free their buffers with plist_mem_free. Older versions lack it and
     * allocate with the C library's malloc, so their buffers go to the C library's free.
     */
    private static void freeNative(MemorySegment ptr) {
        if (SymbolLookup.loaderLookup().find("plist_mem_free").isPresent()) {
            libimobiledevice_typed.plist_mem_free(ptr);
            return;
        }
        var linker = Linker.nativeLinker();
        var free = linker.downcallHandle(linker.defaultLookup().findOrThrow("free"),
                FunctionDescriptor.ofVoid(libimobiledevice_h.C_POINTER));
        try {
            free.invokeExact(ptr);
        } catch (Throwable ex) {
            throw new IllegalStateException("free failed", ex);
        }
    }
}

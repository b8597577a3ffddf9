package org.libimobiledevice;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.ValueLayout;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Layouts of the C types and the downcall tracing shared by the bindings in libimobiledevice_h.
 */
public class libimobiledevice_h$shared {

    libimobiledevice_h$shared() {
    }

    public static final ValueLayout.OfByte C_CHAR = ValueLayout.JAVA_BYTE;
    public static final ValueLayout.OfShort C_SHORT = ValueLayout.JAVA_SHORT;
    public static final ValueLayout.OfInt C_INT = ValueLayout.JAVA_INT;
    public static final ValueLayout.OfLong C_LONG = ValueLayout.JAVA_LONG;
    public static final ValueLayout.OfDouble C_DOUBLE = ValueLayout.JAVA_DOUBLE;
    /**
     * A pointer whose target is an unbounded byte sequence, so a pointer read from memory or
     * returned by a native call can be read through (a C string, an array of pointers).
     */
    public static final AddressLayout C_POINTER = ValueLayout.ADDRESS
            .withTargetLayout(MemoryLayout.sequenceLayout(Long.MAX_VALUE, ValueLayout.JAVA_BYTE));

    /**
     * Set by the system property jextract.trace.downcalls=true: every wrapper then prints its
     * function name and arguments before the native call.
     */
    static final boolean TRACE_DOWNCALLS = Boolean.getBoolean("jextract.trace.downcalls");

    static void traceDowncall(String name, Object... args) {
        String traceArgs = Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
        System.out.printf("%s(%s)%n", name, traceArgs);
    }
}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are searched first in libraries loaded through this class's loader (for example with
     * System.loadLibrary), then in the platform's default libraries. A library must be loaded
     * before the first call to a function below, or its lookup fails.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());
    /**
     * These values mirror the native library's result codes and must stay identical to them,
     * because native calls return these raw numbers. Zero is the only success value and every
     * failure is negative.
     */
    private static final int IDEVICE_E_SUCCESS = 0;
    private static final int IDEVICE_E_INVALID_ARG = -1;
    private static final int IDEVICE_E_UNKNOWN_ERROR = -2;
    private static final int IDEVICE_E_NO_DEVICE = -3;
    private static final int IDEVICE_E_NOT_ENOUGH_DATA = -4;
    private static final int IDEVICE_E_CONNREFUSED = -5;
    private static final int IDEVICE_E_SSL_ERROR = -6;
    private static final int IDEVICE_E_TIMEOUT = -7;

    /**
     * Each native function keeps its descriptor, address and handle in its own nested class. The
     * symbol is then resolved only when that function is first used. If a symbol is absent,
     * findOrThrow fails inside the class initializer, which surfaces as
     * ExceptionInInitializerError on that call alone, and later calls to the same function fail
     * with NoClassDefFoundError.
     */
    private static class plist_real_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_DOUBLE
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_real_val_compare");
        /**
         * The handle is linked with no options, so every pointer argument must be a native
         * segment. A heap segment, such as one wrapping a Java array, is rejected with
         * IllegalArgumentException before the call is made.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * This returns the raw handle. Calling it directly skips tracing, and invokeExact type
     * matching still applies.
     */
    public static MethodHandle plist_real_val_compare$handle() {
        return plist_real_val_compare.HANDLE;
    }

    /**
     * The symbol's address, as a zero-length segment. It can be handed to native code as a
     * function pointer, but it cannot be read from Java.
     */
    public static MemorySegment plist_real_val_compare$address() {
        return plist_real_val_compare.ADDR;
    }

    public static int plist_real_val_compare(MemorySegment realnode, double cmpval) {
        var mh$ = plist_real_val_compare.HANDLE;
        try {
            // Tracing is inherited from the shared superclass. It runs before the native call, so
            // a call that crashes the process still shows up in the trace.
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_real_val_compare", realnode, cmpval);
            }
            // invokeExact needs the call-site type to match the handle exactly: (MemorySegment,
            // double) returning int. Dropping the (int) cast, or passing a float or Object, throws
            // WrongMethodTypeException at run time instead of converting.
            return (int)mh$.invokeExact(realnode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_date_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_INT
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_date_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_date_val_compare$descriptor() {
        return plist_date_val_compare.DESC;
    }

    public static MethodHandle plist_date_val_compare$handle() {
        return plist_date_val_compare.HANDLE;
    }

    public static MemorySegment plist_date_val_compare$address() {
        return plist_date_val_compare.ADDR;
    }

    /**
     * The time is split into two separate C ints, cmpsec and cmpusec, in that order. Swapping them
     * still matches the handle type, so the mistake would not be caught.
     */
    public static int plist_date_val_compare(MemorySegment datenode, int cmpsec, int cmpusec) {
        var mh$ = plist_date_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_date_val_compare", datenode, cmpsec, cmpusec);
            }
            return (int)mh$.invokeExact(datenode, cmpsec, cmpusec);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_string_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_string_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_string_val_compare$descriptor() {
        return plist_string_val_compare.DESC;
    }

    public static MethodHandle plist_string_val_compare$handle() {
        return plist_string_val_compare.HANDLE;
    }

    public static MemorySegment plist_string_val_compare$address() {
        return plist_string_val_compare.ADDR;
    }

    /**
     * cmpval is passed as a bare address, so its contents and length are whatever the native side
     * reads at that address. Build it in native memory, for example through an Arena, and keep
     * that arena open until this call returns.
     */
    public static int plist_string_val_compare(MemorySegment strnode, MemorySegment cmpval) {
        var mh$ = plist_string_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_string_val_compare", strnode, cmpval);
            }
            return (int)mh$.invokeExact(strnode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_string_val_compare_with_size {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_string_val_compare_with_size");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_string_val_compare_with_size$descriptor() {
        return plist_string_val_compare_with_size.DESC;
    }

    public static MethodHandle plist_string_val_compare_with_size$handle() {
        return plist_string_val_compare_with_size.HANDLE;
    }

    public static MemorySegment plist_string_val_compare_with_size$address() {
        return plist_string_val_compare_with_size.ADDR;
    }

    /**
     * n is carried as a Java long to match the C_LONG slot in the descriptor, and it is passed
     * through unchecked. A negative or oversized n reaches native code unchanged.
     */
    public static int plist_string_val_compare_with_size(MemorySegment strnode, MemorySegment cmpval, long n) {
        var mh$ = plist_string_val_compare_with_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_string_val_compare_with_size", strnode, cmpval, n);
            }
            return (int)mh$.invokeExact(strnode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_string_val_contains {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_string_val_contains");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_string_val_contains$descriptor() {
        return plist_string_val_contains.DESC;
    }

    public static MethodHandle plist_string_val_contains$handle() {
        return plist_string_val_contains.HANDLE;
    }

    public static MemorySegment plist_string_val_contains$address() {
        return plist_string_val_contains.ADDR;
    }

    public static int plist_string_val_contains(MemorySegment strnode, MemorySegment substr) {
        var mh$ = plist_string_val_contains.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_string_val_contains", strnode, substr);
            }
            return (int)mh$.invokeExact(strnode, substr);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_key_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_key_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_key_val_compare$descriptor() {
        return plist_key_val_compare.DESC;
    }

    public static MethodHandle plist_key_val_compare$handle() {
        return plist_key_val_compare.HANDLE;
    }

    public static MemorySegment plist_key_val_compare$address() {
        return plist_key_val_compare.ADDR;
    }

    public static int plist_key_val_compare(MemorySegment keynode, MemorySegment cmpval) {
        var mh$ = plist_key_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_key_val_compare", keynode, cmpval);
            }
            return (int)mh$.invokeExact(keynode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_key_val_compare_with_size {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_key_val_compare_with_size");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_key_val_compare_with_size$descriptor() {
        return plist_key_val_compare_with_size.DESC;
    }

    public static MethodHandle plist_key_val_compare_with_size$handle() {
        return plist_key_val_compare_with_size.HANDLE;
    }

    public static MemorySegment plist_key_val_compare_with_size$address() {
        return plist_key_val_compare_with_size.ADDR;
    }

    public static int plist_key_val_compare_with_size(MemorySegment keynode, MemorySegment cmpval, long n) {
        var mh$ = plist_key_val_compare_with_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_key_val_compare_with_size", keynode, cmpval, n);
            }
            return (int)mh$.invokeExact(keynode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_key_val_contains {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_key_val_contains");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_key_val_contains$descriptor() {
        return plist_key_val_contains.DESC;
    }

    public static MethodHandle plist_key_val_contains$handle() {
        return plist_key_val_contains.HANDLE;
    }

    public static MemorySegment plist_key_val_contains$address() {
        return plist_key_val_contains.ADDR;
    }

    public static int plist_key_val_contains(MemorySegment keynode, MemorySegment substr) {
        var mh$ = plist_key_val_contains.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_key_val_contains", keynode, substr);
            }
            return (int)mh$.invokeExact(keynode, substr);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_data_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_data_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_data_val_compare$descriptor() {
        return plist_data_val_compare.DESC;
    }

    public static MethodHandle plist_data_val_compare$handle() {
        return plist_data_val_compare.HANDLE;
    }

    public static MemorySegment plist_data_val_compare$address() {
        return plist_data_val_compare.ADDR;
    }

    /**
     * The native side receives only the address of cmpval and the count n. Nothing here checks
     * that n fits inside cmpval's bounds.
     */
    public static int plist_data_val_compare(MemorySegment datanode, MemorySegment cmpval, long n) {
        var mh$ = plist_data_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_data_val_compare", datanode, cmpval, n);
            }
            return (int)mh$.invokeExact(datanode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_data_val_compare_with_size {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_data_val_compare_with_size");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_data_val_compare_with_size$descriptor() {
        return plist_data_val_compare_with_size.DESC;
    }

    public static MethodHandle plist_data_val_compare_with_size$handle() {
        return plist_data_val_compare_with_size.HANDLE;
    }

    public static MemorySegment plist_data_val_compare_with_size$address() {
        return plist_data_val_compare_with_size.ADDR;
    }

    public static int plist_data_val_compare_with_size(MemorySegment datanode, MemorySegment cmpval, long n) {
        var mh$ = plist_data_val_compare_with_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_data_val_compare_with_size", datanode, cmpval, n);
            }
            return (int)mh$.invokeExact(datanode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_data_val_contains {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_data_val_contains");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_data_val_contains$descriptor() {
        return plist_data_val_contains.DESC;
    }

    public static MethodHandle plist_data_val_contains$handle() {
        return plist_data_val_contains.HANDLE;
    }

    public static MemorySegment plist_data_val_contains$address() {
        return plist_data_val_contains.ADDR;
    }

    public static int plist_data_val_contains(MemorySegment datanode, MemorySegment cmpval, long n) {
        var mh$ = plist_data_val_contains.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_data_val_contains", datanode, cmpval, n);
            }
            return (int)mh$.invokeExact(datanode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * A descriptor with no return value: the handle's type is (MemorySegment)void, so its result
     * must not be cast or assigned.
     */
    private static class plist_sort {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_sort");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_sort$descriptor() {
        return plist_sort.DESC;
    }

    public static MethodHandle plist_sort$handle() {
        return plist_sort.HANDLE;
    }

    public static MemorySegment plist_sort$address() {
        return plist_sort.ADDR;
    }

    public static void plist_sort(MemorySegment plist) {
        var mh$ = plist_sort.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_sort", plist);
            }
            mh$.invokeExact(plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_mem_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_mem_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_mem_free$descriptor() {
        return plist_mem_free.DESC;
    }

    public static MethodHandle plist_mem_free$handle() {
        return plist_mem_free.HANDLE;
    }

    public static MemorySegment plist_mem_free$address() {
        return plist_mem_free.ADDR;
    }

    public static void plist_mem_free(MemorySegment ptr) {
        var mh$ = plist_mem_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_mem_free", ptr);
            }
            // Only the address is passed. Freeing the native memory does not invalidate any Java
            // segment that still covers it, so such segments must not be read or written
            // afterwards.
            mh$.invokeExact(ptr);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_debug {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_INT
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_debug");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_debug$descriptor() {
        return plist_set_debug.DESC;
    }

    public static MethodHandle plist_set_debug$handle() {
        return plist_set_debug.HANDLE;
    }

    public static MemorySegment plist_set_debug$address() {
        return plist_set_debug.ADDR;
    }

    /**
     * debug is passed as a C int exactly as given. This file gives no meaning to particular
     * values.
     */
    public static void plist_set_debug(int debug) {
        var mh$ = plist_set_debug.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_debug", debug);
            }
            mh$.invokeExact(debug);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * The constants are private, and accessor methods expose them. That lets callers read them
     * through the same method-style API as the native functions.
     */
    public static int IDEVICE_E_SUCCESS() {
        return IDEVICE_E_SUCCESS;
    }
    public static int IDEVICE_E_INVALID_ARG() {
        return IDEVICE_E_INVALID_ARG;
    }
    public static int IDEVICE_E_UNKNOWN_ERROR() {
        return IDEVICE_E_UNKNOWN_ERROR;
    }
    public static int IDEVICE_E_NO_DEVICE() {
        return IDEVICE_E_NO_DEVICE;
    }
    public static int IDEVICE_E_NOT_ENOUGH_DATA() {
        return IDEVICE_E_NOT_ENOUGH_DATA;
    }
    public static int IDEVICE_E_CONNREFUSED() {
        return IDEVICE_E_CONNREFUSED;
    }
    public static int IDEVICE_E_SSL_ERROR() {
        return IDEVICE_E_SSL_ERROR;
    }
    public static int IDEVICE_E_TIMEOUT() {
        return IDEVICE_E_TIMEOUT;
    }
    /**
     * Handle types are plain pointer layouts, so the Java side cannot tell an idevice_t from an
     * idevice_connection_t or any other address. Passing the wrong kind of handle is never caught
     * here.
     */
    public static final AddressLayout idevice_t = mibevel_h.C_POINTER;
    public static final AddressLayout idevice_connection_t = mibevel_h.C_POINTER;
    /**
     * Lookup options are distinct single bits (2, 4, 8), so they can be combined and still taken
     * apart. For example, USBMUX | NETWORK = 6.
     */
    private static final int IDEVICE_LOOKUP_USBMUX = 2;
    private static final int IDEVICE_LOOKUP_NETWORK = 4;
    private static final int IDEVICE_LOOKUP_PREFER_NETWORK = 8;
    /**
     * Connection types are a separate set from the lookup flags. The value 2 means
     * CONNECTION_NETWORK here but IDEVICE_LOOKUP_USBMUX above, so the two sets must not be mixed.
     */
    private static final int CONNECTION_USBMUXD = 1;
    private static final int CONNECTION_NETWORK = 2;
    public static int IDEVICE_LOOKUP_USBMUX() {
        return IDEVICE_LOOKUP_USBMUX;
    }
    public static int IDEVICE_LOOKUP_NETWORK() {
        return IDEVICE_LOOKUP_NETWORK;
    }
    public static int IDEVICE_LOOKUP_PREFER_NETWORK() {
        return IDEVICE_LOOKUP_PREFER_NETWORK;
    }
    public static int CONNECTION_USBMUXD() {
        return CONNECTION_USBMUXD;
    }
    public static int CONNECTION_NETWORK() {
        return CONNECTION_NETWORK;
    }
    public static final AddressLayout idevice_info_t = mibevel_h.C_POINTER;
    /**
     * Event codes start at 1. A zero event value matches none of these constants.
     */
    private static final int IDEVICE_DEVICE_ADD = 1;
    private static final int IDEVICE_DEVICE_REMOVE = 2;
    private static final int IDEVICE_DEVICE_PAIRED = 3;
    public static int IDEVICE_DEVICE_ADD() {
        return IDEVICE_DEVICE_ADD;
    }
    public static int IDEVICE_DEVICE_REMOVE() {
        return IDEVICE_DEVICE_REMOVE;
    }
    public static int IDEVICE_DEVICE_PAIRED() {
        return IDEVICE_DEVICE_PAIRED;
    }
}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Each native function is exposed four ways: descriptor, handle, address and a typed wrapper. All
 * four share one lazily initialized holder.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Searches libraries that this class's loader has already loaded through System.load or
     * System.loadLibrary, then the platform's default libraries. The native library must be loaded
     * before any binding below is first used, or its symbol lookup fails.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Each function has its own holder class, so its symbol is resolved and its handle linked only
     * on first use. A symbol missing from the loaded library breaks only the bindings that touch
     * it, not the whole class.
     */
    private static class property_list_service_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Because this runs
         * during the holder's static initialization, the first use reports it as
         * ExceptionInInitializerError and later uses as NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Calling any of these accessors initializes the holder, so they fail the same way as the
     * function itself when the symbol is missing.
     */
    public static FunctionDescriptor property_list_service_client_new$descriptor() {
        return property_list_service_client_new.DESC;
    }

    public static MethodHandle property_list_service_client_new$handle() {
        return property_list_service_client_new.HANDLE;
    }

    public static MemorySegment property_list_service_client_new$address() {
        return property_list_service_client_new.ADDR;
    }

    /**
     * Returns the native status code as is. A nonzero result is not turned into an exception here,
     * so callers must check it themselves.
     */
    public static int property_list_service_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        // Reading HANDLE is what triggers the holder's initialization and symbol lookup on the
        // first call, so a missing symbol fails here rather than at class load.
        var mh$ = property_list_service_client_new.HANDLE;
        try {
            // The trace is emitted before the native call, so a call that then fails or crashes
            // still shows up with its arguments.
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_client_new", device, service, client);
            }
            // invokeExact needs the call-site type to match DESC exactly, so the (int) cast and
            // the declared parameter types are part of the contract. A differently typed call site
            // throws WrongMethodTypeException. Pointer arguments must be native segments or
            // MemorySegment.NULL; the linker rejects a heap segment with IllegalArgumentException.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_client_free$descriptor() {
        return property_list_service_client_free.DESC;
    }

    public static MethodHandle property_list_service_client_free$handle() {
        return property_list_service_client_free.HANDLE;
    }

    public static MemorySegment property_list_service_client_free$address() {
        return property_list_service_client_free.ADDR;
    }

    /**
     * client is passed by address only. Closing the arena that owns that segment and releasing the
     * native object are separate steps, and neither implies the other.
     */
    public static int property_list_service_client_free(MemorySegment client) {
        var mh$ = property_list_service_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_send_xml_plist {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_send_xml_plist");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_send_xml_plist$descriptor() {
        return property_list_service_send_xml_plist.DESC;
    }

    public static MethodHandle property_list_service_send_xml_plist$handle() {
        return property_list_service_send_xml_plist.HANDLE;
    }

    public static MemorySegment property_list_service_send_xml_plist$address() {
        return property_list_service_send_xml_plist.ADDR;
    }

    public static int property_list_service_send_xml_plist(MemorySegment client, MemorySegment plist) {
        var mh$ = property_list_service_send_xml_plist.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_send_xml_plist", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * This has the same descriptor and Java signature as the XML variant, so swapping the two
     * still compiles. Only the native side decides the encoding.
     */
    private static class property_list_service_send_binary_plist {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_send_binary_plist");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_send_binary_plist$descriptor() {
        return property_list_service_send_binary_plist.DESC;
    }

    public static MethodHandle property_list_service_send_binary_plist$handle() {
        return property_list_service_send_binary_plist.HANDLE;
    }

    public static MemorySegment property_list_service_send_binary_plist$address() {
        return property_list_service_send_binary_plist.ADDR;
    }

    public static int property_list_service_send_binary_plist(MemorySegment client, MemorySegment plist) {
        var mh$ = property_list_service_send_binary_plist.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_send_binary_plist", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * Differs from the plain receive only by the trailing C_INT. The order of DESC entries must
     * match the wrapper's parameter order, or invokeExact fails.
     */
    private static class property_list_service_receive_plist_with_timeout {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_receive_plist_with_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_receive_plist_with_timeout$descriptor() {
        return property_list_service_receive_plist_with_timeout.DESC;
    }

    public static MethodHandle property_list_service_receive_plist_with_timeout$handle() {
        return property_list_service_receive_plist_with_timeout.HANDLE;
    }

    public static MemorySegment property_list_service_receive_plist_with_timeout$address() {
        return property_list_service_receive_plist_with_timeout.ADDR;
    }

    /**
     * timeout goes to native code as a 32-bit C int, with no range check or unit conversion on the
     * Java side.
     */
    public static int property_list_service_receive_plist_with_timeout(MemorySegment client, MemorySegment plist, int timeout) {
        var mh$ = property_list_service_receive_plist_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_receive_plist_with_timeout", client, plist, timeout);
            }
            return (int)mh$.invokeExact(client, plist, timeout);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_receive_plist {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_receive_plist");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_receive_plist$descriptor() {
        return property_list_service_receive_plist.DESC;
    }

    public static MethodHandle property_list_service_receive_plist$handle() {
        return property_list_service_receive_plist.HANDLE;
    }

    public static MemorySegment property_list_service_receive_plist$address() {
        return property_list_service_receive_plist.ADDR;
    }

    public static int property_list_service_receive_plist(MemorySegment client, MemorySegment plist) {
        var mh$ = property_list_service_receive_plist.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_receive_plist", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_enable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_enable_ssl");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_enable_ssl$descriptor() {
        return property_list_service_enable_ssl.DESC;
    }

    public static MethodHandle property_list_service_enable_ssl$handle() {
        return property_list_service_enable_ssl.HANDLE;
    }

    public static MemorySegment property_list_service_enable_ssl$address() {
        return property_list_service_enable_ssl.ADDR;
    }

    public static int property_list_service_enable_ssl(MemorySegment client) {
        var mh$ = property_list_service_enable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_enable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_disable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_disable_ssl");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_disable_ssl$descriptor() {
        return property_list_service_disable_ssl.DESC;
    }

    public static MethodHandle property_list_service_disable_ssl$handle() {
        return property_list_service_disable_ssl.HANDLE;
    }

    public static MemorySegment property_list_service_disable_ssl$address() {
        return property_list_service_disable_ssl.ADDR;
    }

    public static int property_list_service_disable_ssl(MemorySegment client) {
        var mh$ = property_list_service_disable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_disable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_get_service_client {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_get_service_client");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_get_service_client$descriptor() {
        return property_list_service_get_service_client.DESC;
    }

    public static MethodHandle property_list_service_get_service_client$handle() {
        return property_list_service_get_service_client.HANDLE;
    }

    public static MemorySegment property_list_service_get_service_client$address() {
        return property_list_service_get_service_client.ADDR;
    }

    public static int property_list_service_get_service_client(MemorySegment client, MemorySegment service_client) {
        var mh$ = property_list_service_get_service_client.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_get_service_client", client, service_client);
            }
            return (int)mh$.invokeExact(client, service_client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * Restored status codes follow one rule: 0 is success, negatives are errors, and -256 is the
     * catch-all. They are held as int because the native calls return C_INT, so a result can be
     * compared with these directly.
     */
    private static final int RESTORE_E_SUCCESS = (int)0L;

    public static int RESTORE_E_SUCCESS() {
        return RESTORE_E_SUCCESS;
    }

    private static final int RESTORE_E_INVALID_ARG = (int)-1L;

    public static int RESTORE_E_INVALID_ARG() {
        return RESTORE_E_INVALID_ARG;
    }

    private static final int RESTORE_E_PLIST_ERROR = (int)-2L;

    public static int RESTORE_E_PLIST_ERROR() {
        return RESTORE_E_PLIST_ERROR;
    }

    private static final int RESTORE_E_MUX_ERROR = (int)-3L;

    public static int RESTORE_E_MUX_ERROR() {
        return RESTORE_E_MUX_ERROR;
    }

    private static final int RESTORE_E_NOT_ENOUGH_DATA = (int)-4L;

    public static int RESTORE_E_NOT_ENOUGH_DATA() {
        return RESTORE_E_NOT_ENOUGH_DATA;
    }

    private static final int RESTORE_E_RECEIVE_TIMEOUT = (int)-5L;

    public static int RESTORE_E_RECEIVE_TIMEOUT() {
        return RESTORE_E_RECEIVE_TIMEOUT;
    }

    private static final int RESTORE_E_UNKNOWN_ERROR = (int)-256L;

    public static int RESTORE_E_UNKNOWN_ERROR() {
        return RESTORE_E_UNKNOWN_ERROR;
    }

    /**
     * A pointer-sized opaque handle. Java code only passes its address to native calls, and
     * nothing here reads through it.
     */
    public static final AddressLayout restored_client_t = mibevel_h.C_POINTER;

    /**
     * These codes match the RESTORE_E family for 0 to -3 but diverge from -4 on: -4 means
     * SSL_ERROR here and NOT_ENOUGH_DATA there, and the timeout is -6 here against -5 there. A
     * status must be read against the family of the call that returned it.
     */
    private static final int REVERSE_PROXY_E_SUCCESS = (int)0L;

    private static final int REVERSE_PROXY_E_INVALID_ARG = (int)-1L;

    private static final int REVERSE_PROXY_E_PLIST_ERROR = (int)-2L;

    private static final int REVERSE_PROXY_E_MUX_ERROR = (int)-3L;

    private static final int REVERSE_PROXY_E_SSL_ERROR = (int)-4L;

    private static final int REVERSE_PROXY_E_NOT_ENOUGH_DATA = (int)-5L;

    private static final int REVERSE_PROXY_E_TIMEOUT = (int)-6L;

    private static final int REVERSE_PROXY_E_UNKNOWN_ERROR = (int)-256L;

    private static class restored_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_client_new$descriptor() {
        return restored_client_new.DESC;
    }

    public static MethodHandle restored_client_new$handle() {
        return restored_client_new.HANDLE;
    }

    public static MemorySegment restored_client_new$address() {
        return restored_client_new.ADDR;
    }

    /**
     * label is passed as a raw address. A Java String must first be copied into a native segment,
     * for example with Arena.allocateFrom, and that arena must stay open for the whole call.
     */
    public static int restored_client_new(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = restored_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_client_new", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_client_free$descriptor() {
        return restored_client_free.DESC;
    }

    public static MethodHandle restored_client_free$handle() {
        return restored_client_free.HANDLE;
    }

    public static MemorySegment restored_client_free$address() {
        return restored_client_free.ADDR;
    }

    public static int restored_client_free(MemorySegment client) {
        var mh$ = restored_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_query_type {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_query_type");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_query_type$descriptor() {
        return restored_query_type.DESC;
    }

    public static MethodHandle restored_query_type$handle() {
        return restored_query_type.HANDLE;
    }

    public static MemorySegment restored_query_type$address() {
        return restored_query_type.ADDR;
    }

    /**
     * type and version are passed as raw addresses. Any segment given here must stay valid until
     * the call returns, because the native side reads or writes through the address, not through a
     * Java copy.
     */
    public static int restored_query_type(MemorySegment client, MemorySegment type, MemorySegment version) {
        var mh$ = restored_query_type.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_query_type", client, type, version);
            }
            return (int)mh$.invokeExact(client, type, version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_query_value {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_query_value");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_query_value$descriptor() {
        return restored_query_value.DESC;
    }

    public static MethodHandle restored_query_value$handle() {
        return restored_query_value.HANDLE;
    }

    public static MemorySegment restored_query_value$address() {
        return restored_query_value.ADDR;
    }

    public static int restored_query_value(MemorySegment client, MemorySegment key, MemorySegment value) {
        var mh$ = restored_query_value.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_query_value", client, key, value);
            }
            return (int)mh$.invokeExact(client, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_get_value {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_get_value");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_get_value$descriptor() {
        return restored_get_value.DESC;
    }

    public static MethodHandle restored_get_value$handle() {
        return restored_get_value.HANDLE;
    }

    public static MemorySegment restored_get_value$address() {
        return restored_get_value.ADDR;
    }

    public static int restored_get_value(MemorySegment client, MemorySegment key, MemorySegment value) {
        var mh$ = restored_get_value.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_get_value", client, key, value);
            }
            return (int)mh$.invokeExact(client, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_send$descriptor() {
        return restored_send.DESC;
    }

    /**
     * Callers invoking this handle directly must pass exactly two MemorySegment arguments and cast
     * the result to int to match DESC.
     */
    public static MethodHandle restored_send$handle() {
        return restored_send.HANDLE;
    }

    public static MemorySegment restored_send$address() {
        return restored_send.ADDR;
    }
}

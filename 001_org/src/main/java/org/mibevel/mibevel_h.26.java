package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Java bindings to native mibevel functions. Each function gets a private holder class
 * plus four public members: a descriptor, a method handle, an address and a typed wrapper. The int
 * each wrapper returns is the native status code, passed through unchanged. Native failures never
 * become Java exceptions here; callers compare the result against the code accessors below.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Searches libraries already loaded through this class's loader first, then the platform
     * linker's default libraries. The native library must be loaded, for example with
     * System.loadLibrary, before any holder class initialises, or the lookup fails.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * Holder class: the symbol lookup and handle creation run on first use of this holder, not
     * when the outer class loads. A missing symbol therefore breaks only the functions that are
     * actually used.
     */
    private static class preboard_receive_with_timeout {
        /**
         * Return type first, then one layout per native parameter, in order. The wrapper's Java
         * parameter types and its (int) cast must match this list exactly.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT
        );
        /**
         * If the symbol is absent, findOrThrow throws during class initialisation. The first call
         * then fails with ExceptionInInitializerError, and every later call fails with
         * NoClassDefFoundError.
         */
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_receive_with_timeout");
        /**
         * Built once and shared by all callers, so the per-call cost is only the downcall itself.
         */
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    /**
     * Calling any of these three accessors also initialises the holder, so each can fail the same
     * way as the first wrapper call.
     */
    public static FunctionDescriptor preboard_receive_with_timeout$descriptor() {
        return preboard_receive_with_timeout.DESC;
    }
    public static MethodHandle preboard_receive_with_timeout$handle() {
        return preboard_receive_with_timeout.HANDLE;
    }
    public static MemorySegment preboard_receive_with_timeout$address() {
        return preboard_receive_with_timeout.ADDR;
    }
    /**
     * Receives a message with a millisecond timeout. Pointer arguments cross as raw addresses,
     * with no null check or bounds check on this side.
     */
    public static int preboard_receive_with_timeout(MemorySegment client, MemorySegment plist, int timeout_ms) {
        var mh$ = preboard_receive_with_timeout.HANDLE;
        try {
            // The trace is emitted before the native call, so a call that crashes or hangs is
            // still logged.
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_receive_with_timeout", client, plist, timeout_ms);
            }
            // invokeExact does no conversions. Changing a parameter type, an argument count or the
            // cast without changing DESC throws WrongMethodTypeException at run time.
            return (int)mh$.invokeExact(client, plist, timeout_ms);
        } catch (Error | RuntimeException ex) {
            // Unchecked throwables, including a WrongMethodTypeException from a signature
            // mismatch, reach the caller unwrapped.
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact declares Throwable, but a downcall raises no checked exception, so this
            // branch only satisfies the compiler.
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Takes four pointers: client, manifest, callback and user data. The callback must be a native
     * upcall stub address, not a Java object.
     */
    private static class preboard_create_stashbag {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_create_stashbag");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor preboard_create_stashbag$descriptor() {
        return preboard_create_stashbag.DESC;
    }
    public static MethodHandle preboard_create_stashbag$handle() {
        return preboard_create_stashbag.HANDLE;
    }
    public static MemorySegment preboard_create_stashbag$address() {
        return preboard_create_stashbag.ADDR;
    }
    public static int preboard_create_stashbag(MemorySegment client, MemorySegment manifest, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = preboard_create_stashbag.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_create_stashbag", client, manifest, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, manifest, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Same descriptor shape as preboard_create_stashbag. The two differ only in the native symbol
     * they bind.
     */
    private static class preboard_commit_stashbag {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_commit_stashbag");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor preboard_commit_stashbag$descriptor() {
        return preboard_commit_stashbag.DESC;
    }
    public static MethodHandle preboard_commit_stashbag$handle() {
        return preboard_commit_stashbag.HANDLE;
    }
    public static MemorySegment preboard_commit_stashbag$address() {
        return preboard_commit_stashbag.ADDR;
    }
    public static int preboard_commit_stashbag(MemorySegment client, MemorySegment manifest, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = preboard_commit_stashbag.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_commit_stashbag", client, manifest, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, manifest, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    // --- ServiceError Constants ---
    private static final int SERVICE_E_SUCCESS          = 0;
    /**
     * In this family no code is -2. The numbering skips from -1 to -3.
     */
    private static final int SERVICE_E_INVALID_ARG      = -1;
    private static final int SERVICE_E_MUX_ERROR        = -3;
    private static final int SERVICE_E_SSL_ERROR        = -4;
    private static final int SERVICE_E_START_SERVICE_ERROR = -5;
    private static final int SERVICE_E_NOT_ENOUGH_DATA  = -6;
    /**
     * Timeout is -7 in this family but -5 in the property-list family. Compare a result only
     * against constants from the family of the function that returned it.
     */
    private static final int SERVICE_E_TIMEOUT          = -7;
    private static final int SERVICE_E_UNKNOWN_ERROR    = -256;
    /**
     * The constants are private; callers read them only through these accessors.
     */
    public static int SERVICE_E_SUCCESS() { return SERVICE_E_SUCCESS; }
    public static int SERVICE_E_INVALID_ARG() { return SERVICE_E_INVALID_ARG; }
    public static int SERVICE_E_MUX_ERROR() { return SERVICE_E_MUX_ERROR; }
    public static int SERVICE_E_SSL_ERROR() { return SERVICE_E_SSL_ERROR; }
    public static int SERVICE_E_START_SERVICE_ERROR() { return SERVICE_E_START_SERVICE_ERROR; }
    public static int SERVICE_E_NOT_ENOUGH_DATA() { return SERVICE_E_NOT_ENOUGH_DATA; }
    public static int SERVICE_E_TIMEOUT() { return SERVICE_E_TIMEOUT; }
    public static int SERVICE_E_UNKNOWN_ERROR() { return SERVICE_E_UNKNOWN_ERROR; }

    /**
     * An opaque handle to native state, carried as a plain address. Java reads no fields from it.
     */
    public static final AddressLayout service_client_t = C_POINTER;

    private static class service_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_client_new");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_client_new$descriptor() {
        return service_client_new.DESC;
    }
    public static MethodHandle service_client_new$handle() {
        return service_client_new.HANDLE;
    }
    public static MemorySegment service_client_new$address() {
        return service_client_new.ADDR;
    }
    /**
     * The client argument is a raw address; its contents after the call depend on the native
     * function.
     */
    public static int service_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = service_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Six pointer parameters and an int result. constructor_func must be a native function
     * address, for example an upcall stub, because it is passed through unchanged.
     */
    private static class service_client_factory_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_client_factory_start_service");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_client_factory_start_service$descriptor() {
        return service_client_factory_start_service.DESC;
    }
    public static MethodHandle service_client_factory_start_service$handle() {
        return service_client_factory_start_service.HANDLE;
    }
    public static MemorySegment service_client_factory_start_service$address() {
        return service_client_factory_start_service.ADDR;
    }
    /**
     * Arguments are passed in declaration order. Reordering them here without reordering DESC
     * would still type-check at run time, because all six are pointers, and would silently pass
     * the wrong addresses.
     */
    public static int service_client_factory_start_service(
            MemorySegment device,
            MemorySegment service_name,
            MemorySegment client,
            MemorySegment label,
            MemorySegment constructor_func,
            MemorySegment error_code) {
        var mh$ = service_client_factory_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_client_factory_start_service",
                        device,
                        service_name,
                        client,
                        label,
                        constructor_func,
                        error_code);
            }
            return (int) mh$.invokeExact(
                    device,
                    service_name,
                    client,
                    label,
                    constructor_func,
                    error_code);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class service_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_client_free");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_client_free$descriptor() {
        return service_client_free.DESC;
    }
    public static MethodHandle service_client_free$handle() {
        return service_client_free.HANDLE;
    }
    public static MemorySegment service_client_free$address() {
        return service_client_free.ADDR;
    }
    /**
     * After this call the handle must not be passed to any other service_ function. Nothing on the
     * Java side invalidates the MemorySegment.
     */
    public static int service_client_free(MemorySegment client) {
        var mh$ = service_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    private static class service_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_send");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_send$descriptor() {
        return service_send.DESC;
    }
    public static MethodHandle service_send$handle() {
        return service_send.HANDLE;
    }
    public static MemorySegment service_send$address() {
        return service_send.ADDR;
    }
    /**
     * size is a signed Java int mapped to C_INT, so values above Integer.MAX_VALUE cannot be
     * expressed. The data segment should cover at least size bytes.
     */
    public static int service_send(MemorySegment client, MemorySegment data, int size, MemorySegment sent) {
        var mh$ = service_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_send", client, data, size, sent);
            }
            return (int)mh$.invokeExact(client, data, size, sent);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Same as service_receive plus a trailing C_INT timeout. The extra parameter is last, so the
     * two argument lists line up except for the final position.
     */
    private static class service_receive_with_timeout {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT, C_POINTER, C_INT
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_receive_with_timeout");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_receive_with_timeout$descriptor() {
        return service_receive_with_timeout.DESC;
    }
    public static MethodHandle service_receive_with_timeout$handle() {
        return service_receive_with_timeout.HANDLE;
    }
    public static MemorySegment service_receive_with_timeout$address() {
        return service_receive_with_timeout.ADDR;
    }
    /**
     * timeout is the fifth argument, after received. Swapping it with size still type-checks,
     * because both are int.
     */
    public static int service_receive_with_timeout(MemorySegment client, MemorySegment data, int size, MemorySegment received, int timeout) {
        var mh$ = service_receive_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_receive_with_timeout", client, data, size, received, timeout);
            }
            return (int)mh$.invokeExact(client, data, size, received, timeout);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * The blocking variant has no timeout argument. The number of bytes received is reported
     * through the received address, not the return value.
     */
    private static class service_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_receive");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_receive$descriptor() {
        return service_receive.DESC;
    }
    public static MethodHandle service_receive$handle() {
        return service_receive.HANDLE;
    }
    public static MemorySegment service_receive$address() {
        return service_receive.ADDR;
    }
    public static int service_receive(MemorySegment client, MemorySegment data, int size, MemorySegment received) {
        var mh$ = service_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_receive", client, data, size, received);
            }
            return (int)mh$.invokeExact(client, data, size, received);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    private static class service_enable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_enable_ssl");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_enable_ssl$descriptor() {
        return service_enable_ssl.DESC;
    }
    public static MethodHandle service_enable_ssl$handle() {
        return service_enable_ssl.HANDLE;
    }
    public static MemorySegment service_enable_ssl$address() {
        return service_enable_ssl.ADDR;
    }
    public static int service_enable_ssl(MemorySegment client) {
        var mh$ = service_enable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_enable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    private static class service_disable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_disable_ssl");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_disable_ssl$descriptor() {
        return service_disable_ssl.DESC;
    }
    public static MethodHandle service_disable_ssl$handle() {
        return service_disable_ssl.HANDLE;
    }
    public static MemorySegment service_disable_ssl$address() {
        return service_disable_ssl.ADDR;
    }
    public static int service_disable_ssl(MemorySegment client) {
        var mh$ = service_disable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_disable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * The flag is passed as a single C char. Its Java carrier is byte, so callers must pass a
     * byte, such as (byte) 1, not a boolean or int.
     */
    private static class service_disable_bypass_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_CHAR
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_disable_bypass_ssl");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_disable_bypass_ssl$descriptor() {
        return service_disable_bypass_ssl.DESC;
    }
    public static MethodHandle service_disable_bypass_ssl$handle() {
        return service_disable_bypass_ssl.HANDLE;
    }
    public static MemorySegment service_disable_bypass_ssl$address() {
        return service_disable_bypass_ssl.ADDR;
    }
    /**
     * The sslBypass byte is forwarded as is. Any nonzero value reaches native code unchanged.
     */
    public static int service_disable_bypass_ssl(MemorySegment client, byte sslBypass) {
        var mh$ = service_disable_bypass_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_disable_bypass_ssl", client, sslBypass);
            }
            return (int)mh$.invokeExact(client, sslBypass);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Both arguments are raw addresses. The connection value the native side provides is only as
     * valid as the client handle it came from.
     */
    private static class service_get_connection {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("service_get_connection");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_get_connection$descriptor() {
        return service_get_connection.DESC;
    }
    public static MethodHandle service_get_connection$handle() {
        return service_get_connection.HANDLE;
    }
    public static MemorySegment service_get_connection$address() {
        return service_get_connection.ADDR;
    }
    public static int service_get_connection(MemorySegment client, MemorySegment connection) {
        var mh$ = service_get_connection.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_get_connection", client, connection);
            }
            return (int)mh$.invokeExact(client, connection);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Property-list service codes: -1, -3, -4 and -256 mean the same as in the service family. -5
     * and -6 follow their own numbering.
     */
    private static final int PROPERTY_LIST_SERVICE_E_SUCCESS           = 0;
    private static final int PROPERTY_LIST_SERVICE_E_INVALID_ARG       = -1;
    private static final int PROPERTY_LIST_SERVICE_E_PLIST_ERROR       = -2;
    private static final int PROPERTY_LIST_SERVICE_E_MUX_ERROR         = -3;
    private static final int PROPERTY_LIST_SERVICE_E_SSL_ERROR         = -4;
    private static final int PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT   = -5;
    private static final int PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA   = -6;
    private static final int PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR     = -256;
    public static int PROPERTY_LIST_SERVICE_E_SUCCESS() { return PROPERTY_LIST_SERVICE_E_SUCCESS; }
    public static int PROPERTY_LIST_SERVICE_E_INVALID_ARG() { return PROPERTY_LIST_SERVICE_E_INVALID_ARG; }
    public static int PROPERTY_LIST_SERVICE_E_PLIST_ERROR() { return PROPERTY_LIST_SERVICE_E_PLIST_ERROR; }
    public static int PROPERTY_LIST_SERVICE_E_MUX_ERROR() { return PROPERTY_LIST_SERVICE_E_MUX_ERROR; }
    public static int PROPERTY_LIST_SERVICE_E_SSL_ERROR() { return PROPERTY_LIST_SERVICE_E_SSL_ERROR; }
    public static int PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT() { return PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT; }
    public static int PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA() { return PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA; }
    public static int PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR() { return PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR; }

    /**
     * The same representation as service_client_t, a bare address to an opaque native structure.
     */
    public static final AddressLayout property_list_service_client_t = C_POINTER;
    private static final int RESTORE_E_SUCCESS              = 0;
    private static final int RESTORE_E_INVALID_ARG          = -1;
    private static final int RESTORE_E_PLIST_ERROR          = -2;
    private static final int RESTORE_E_MUX_ERROR            = -3;
    private static final int RESTORE_E_NOT_ENOUGH_DATA      = -4;
    private static final int RESTORE_E_RECEIVE_TIMEOUT      = -5;
    private static final int RESTORE_E_UNKNOWN_ERROR        = -256;
}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Binds native mibevel functions: constants, descriptors,
 * method handles and wrapper methods for each native call.
 */
@SuppressWarnings("restricted")
public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries loaded through this class loader are searched first, then the linker's default
     * libraries. A name found in both resolves to the loaded library.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Success is zero and every companion proxy failure is negative, so any result below zero is a
     * failure. -256 is the catch-all and the lowest value.
     */
    private static final int COMPANION_PROXY_E_SUCCESS = (int)0L;

    private static final int COMPANION_PROXY_E_INVALID_ARG = (int)-1L;

    private static final int COMPANION_PROXY_E_PLIST_ERROR = (int)-2L;

    private static final int COMPANION_PROXY_E_MUX_ERROR = (int)-3L;

    private static final int COMPANION_PROXY_E_SSL_ERROR = (int)-4L;

    private static final int COMPANION_PROXY_E_NOT_ENOUGH_DATA = (int)-5L;

    private static final int COMPANION_PROXY_E_TIMEOUT = (int)-6L;

    private static final int COMPANION_PROXY_E_OP_IN_PROGRESS = (int)-7L;

    private static final int COMPANION_PROXY_E_NO_DEVICES = (int)-100L;

    private static final int COMPANION_PROXY_E_UNSUPPORTED_KEY = (int)-101L;

    private static final int COMPANION_PROXY_E_TIMEOUT_REPLY = (int)-102L;

    private static final int COMPANION_PROXY_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * The fields are private, so callers read each code through its accessor. Compare results
     * against these rather than bare numbers.
     */
    public static int COMPANION_PROXY_E_SUCCESS() {
        return COMPANION_PROXY_E_SUCCESS;
    }

    public static int COMPANION_PROXY_E_INVALID_ARG() {
        return COMPANION_PROXY_E_INVALID_ARG;
    }

    public static int COMPANION_PROXY_E_PLIST_ERROR() {
        return COMPANION_PROXY_E_PLIST_ERROR;
    }

    public static int COMPANION_PROXY_E_MUX_ERROR() {
        return COMPANION_PROXY_E_MUX_ERROR;
    }

    public static int COMPANION_PROXY_E_SSL_ERROR() {
        return COMPANION_PROXY_E_SSL_ERROR;
    }

    public static int COMPANION_PROXY_E_NOT_ENOUGH_DATA() {
        return COMPANION_PROXY_E_NOT_ENOUGH_DATA;
    }

    public static int COMPANION_PROXY_E_TIMEOUT() {
        return COMPANION_PROXY_E_TIMEOUT;
    }

    public static int COMPANION_PROXY_E_OP_IN_PROGRESS() {
        return COMPANION_PROXY_E_OP_IN_PROGRESS;
    }

    public static int COMPANION_PROXY_E_NO_DEVICES() {
        return COMPANION_PROXY_E_NO_DEVICES;
    }

    public static int COMPANION_PROXY_E_UNSUPPORTED_KEY() {
        return COMPANION_PROXY_E_UNSUPPORTED_KEY;
    }

    public static int COMPANION_PROXY_E_TIMEOUT_REPLY() {
        return COMPANION_PROXY_E_TIMEOUT_REPLY;
    }

    public static int COMPANION_PROXY_E_UNKNOWN_ERROR() {
        return COMPANION_PROXY_E_UNKNOWN_ERROR;
    }

    /**
     * The client type is only an address at this level. Its contents are never read from Java; it
     * is passed back to native calls as a pointer.
     */
    public static final AddressLayout companion_proxy_client_t = mibevel_h.C_POINTER;

    /**
     * Debugserver codes share numbers with other families but not meanings. Here -2 is a mux
     * error, while for the companion proxy -2 is a plist error. Check a result only against its
     * own family's constants.
     */
    private static final int DEBUGSERVER_E_SUCCESS = (int)0L;

    private static final int DEBUGSERVER_E_INVALID_ARG = (int)-1L;

    private static final int DEBUGSERVER_E_MUX_ERROR = (int)-2L;

    private static final int DEBUGSERVER_E_SSL_ERROR = (int)-3L;

    private static final int DEBUGSERVER_E_RESPONSE_ERROR = (int)-4L;

    private static final int DEBUGSERVER_E_TIMEOUT = (int)-5L;

    private static final int DEBUGSERVER_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * Each function has its own holder class, so the symbol is looked up and the handle built only
     * when that function is first used. A missing symbol then breaks only that function, not the
     * whole binding class.
     */
    private static class companion_proxy_client_new {
        /**
         * The first layout is the return type and the rest are the parameters in order. If this
         * disagrees with the native signature, nothing catches it at link time and calls behave
         * unpredictably.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        /**
         * This throws if the symbol cannot be found, for example when the native library was never
         * loaded. Because it runs during holder initialization, the caller sees an initialization
         * error. Later uses of the same holder keep failing.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_client_new");

        /**
         * The handle's type comes from the descriptor: (MemorySegment, MemorySegment,
         * MemorySegment)int. This is the exact type that invokeExact must match.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_client_new$descriptor() {
        return companion_proxy_client_new.DESC;
    }

    /**
     * Anyone calling the raw handle must use exactly its declared parameter and return types,
     * casts included. Otherwise invokeExact throws WrongMethodTypeException.
     */
    public static MethodHandle companion_proxy_client_new$handle() {
        return companion_proxy_client_new.HANDLE;
    }

    public static MemorySegment companion_proxy_client_new$address() {
        return companion_proxy_client_new.ADDR;
    }

    /**
     * This returns the native status code unchanged and never throws on failure codes. The caller
     * must check the result against the COMPANION_PROXY_E_ values.
     */
    public static int companion_proxy_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = companion_proxy_client_new.HANDLE;
        try {
            // Tracing happens before the native call, so the call and its arguments are recorded
            // even if the native code never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_client_new", device, service, client);
            }
            // The (int) cast is part of the call signature that invokeExact checks. Removing it,
            // or widening it to long, makes every call fail with a type mismatch.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            // Runtime exceptions and errors from the call pass through unchanged.
            throw ex;
        } catch (Throwable ex$) {
            // The handle declares no checked exceptions, so this branch is unreachable. It exists
            // only because invokeExact is declared to throw Throwable.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_client_start_service$descriptor() {
        return companion_proxy_client_start_service.DESC;
    }

    public static MethodHandle companion_proxy_client_start_service$handle() {
        return companion_proxy_client_start_service.HANDLE;
    }

    public static MemorySegment companion_proxy_client_start_service$address() {
        return companion_proxy_client_start_service.ADDR;
    }

    public static int companion_proxy_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = companion_proxy_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Freeing also reports a status code, so a failed free is visible to the caller.
     */
    private static class companion_proxy_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_client_free$descriptor() {
        return companion_proxy_client_free.DESC;
    }

    public static MethodHandle companion_proxy_client_free$handle() {
        return companion_proxy_client_free.HANDLE;
    }

    public static MemorySegment companion_proxy_client_free$address() {
        return companion_proxy_client_free.ADDR;
    }

    /**
     * After a successful free, the client address must not be passed to any other companion proxy
     * call.
     */
    public static int companion_proxy_client_free(MemorySegment client) {
        var mh$ = companion_proxy_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * send and receive share one shape: a client followed by a plist address.
     */
    private static class companion_proxy_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_send$descriptor() {
        return companion_proxy_send.DESC;
    }

    public static MethodHandle companion_proxy_send$handle() {
        return companion_proxy_send.HANDLE;
    }

    public static MemorySegment companion_proxy_send$address() {
        return companion_proxy_send.ADDR;
    }

    public static int companion_proxy_send(MemorySegment client, MemorySegment plist) {
        var mh$ = companion_proxy_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_send", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_receive$descriptor() {
        return companion_proxy_receive.DESC;
    }

    public static MethodHandle companion_proxy_receive$handle() {
        return companion_proxy_receive.HANDLE;
    }

    public static MemorySegment companion_proxy_receive$address() {
        return companion_proxy_receive.ADDR;
    }

    /**
     * The plist argument is an address that the native side works through. Whatever memory backs
     * it must be valid for the whole call.
     */
    public static int companion_proxy_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = companion_proxy_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_receive", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_get_device_registry {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_get_device_registry");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_get_device_registry$descriptor() {
        return companion_proxy_get_device_registry.DESC;
    }

    public static MethodHandle companion_proxy_get_device_registry$handle() {
        return companion_proxy_get_device_registry.HANDLE;
    }

    public static MemorySegment companion_proxy_get_device_registry$address() {
        return companion_proxy_get_device_registry.ADDR;
    }

    public static int companion_proxy_get_device_registry(MemorySegment client, MemorySegment paired_devices) {
        var mh$ = companion_proxy_get_device_registry.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_get_device_registry", client, paired_devices);
            }
            return (int)mh$.invokeExact(client, paired_devices);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_start_listening_for_devices {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_start_listening_for_devices");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_start_listening_for_devices$descriptor() {
        return companion_proxy_start_listening_for_devices.DESC;
    }

    public static MethodHandle companion_proxy_start_listening_for_devices$handle() {
        return companion_proxy_start_listening_for_devices.HANDLE;
    }

    public static MemorySegment companion_proxy_start_listening_for_devices$address() {
        return companion_proxy_start_listening_for_devices.ADDR;
    }

    /**
     * The callback is passed as a raw function address. Whatever memory backs that address, and
     * userdata, must stay valid for as long as native code may call it.
     */
    public static int companion_proxy_start_listening_for_devices(MemorySegment client, MemorySegment callback, MemorySegment userdata) {
        var mh$ = companion_proxy_start_listening_for_devices.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_start_listening_for_devices", client, callback, userdata);
            }
            return (int)mh$.invokeExact(client, callback, userdata);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_stop_listening_for_devices {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_stop_listening_for_devices");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_stop_listening_for_devices$descriptor() {
        return companion_proxy_stop_listening_for_devices.DESC;
    }

    public static MethodHandle companion_proxy_stop_listening_for_devices$handle() {
        return companion_proxy_stop_listening_for_devices.HANDLE;
    }

    public static MemorySegment companion_proxy_stop_listening_for_devices$address() {
        return companion_proxy_stop_listening_for_devices.ADDR;
    }

    public static int companion_proxy_stop_listening_for_devices(MemorySegment client) {
        var mh$ = companion_proxy_stop_listening_for_devices.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_stop_listening_for_devices", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_get_value_from_registry {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_get_value_from_registry");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_get_value_from_registry$descriptor() {
        return companion_proxy_get_value_from_registry.DESC;
    }

    public static MethodHandle companion_proxy_get_value_from_registry$handle() {
        return companion_proxy_get_value_from_registry.HANDLE;
    }

    public static MemorySegment companion_proxy_get_value_from_registry$address() {
        return companion_proxy_get_value_from_registry.ADDR;
    }

    /**
     * All four arguments are addresses. The strings and the value slot must be native memory that
     * is valid for the duration of the call.
     */
    public static int companion_proxy_get_value_from_registry(MemorySegment client, MemorySegment companion_udid, MemorySegment key, MemorySegment value) {
        var mh$ = companion_proxy_get_value_from_registry.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_get_value_from_registry", client, companion_udid, key, value);
            }
            return (int)mh$.invokeExact(client, companion_udid, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The remote port is a C short between two pointer arguments. Its position must stay second,
     * or every argument after it is read from the wrong place.
     */
    private static class companion_proxy_start_forwarding_service_port {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_SHORT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_start_forwarding_service_port");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_start_forwarding_service_port$descriptor() {
        return companion_proxy_start_forwarding_service_port.DESC;
    }

    public static MethodHandle companion_proxy_start_forwarding_service_port$handle() {
        return companion_proxy_start_forwarding_service_port.HANDLE;
    }

    public static MemorySegment companion_proxy_start_forwarding_service_port$address() {
        return companion_proxy_start_forwarding_service_port.ADDR;
    }

    /**
     * Only the 16 bits of the port cross to native code. A port above 32767 must be passed as the
     * negative short with the same bits. For example, 62078 is passed as (short) 62078, which is
     * -3458.
     */
    public static int companion_proxy_start_forwarding_service_port(MemorySegment client, short remote_port, MemorySegment service_name, MemorySegment forward_port, MemorySegment options) {
        var mh$ = companion_proxy_start_forwarding_service_port.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_start_forwarding_service_port", client, remote_port, service_name, forward_port, options);
            }
            return (int)mh$.invokeExact(client, remote_port, service_name, forward_port, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_stop_forwarding_service_port {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_SHORT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_stop_forwarding_service_port");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_stop_forwarding_service_port$descriptor() {
        return companion_proxy_stop_forwarding_service_port.DESC;
    }

    public static MethodHandle companion_proxy_stop_forwarding_service_port$handle() {
        return companion_proxy_stop_forwarding_service_port.HANDLE;
    }

    public static MemorySegment companion_proxy_stop_forwarding_service_port$address() {
        return companion_proxy_stop_forwarding_service_port.ADDR;
    }

    /**
     * The port has the same 16-bit encoding as when forwarding started. Pass the same short value
     * that was used then.
     */
    public static int companion_proxy_stop_forwarding_service_port(MemorySegment client, short remote_port) {
        var mh$ = companion_proxy_stop_forwarding_service_port.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_stop_forwarding_service_port", client, remote_port);
            }
            return (int)mh$.invokeExact(client, remote_port);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    public static int DEBUGSERVER_E_SUCCESS() {
        return DEBUGSERVER_E_SUCCESS;
    }

    public static int DEBUGSERVER_E_INVALID_ARG() {
        return DEBUGSERVER_E_INVALID_ARG;
    }

    public static int DEBUGSERVER_E_MUX_ERROR() {
        return DEBUGSERVER_E_MUX_ERROR;
    }

    public static int DEBUGSERVER_E_SSL_ERROR() {
        return DEBUGSERVER_E_SSL_ERROR;
    }

    public static int DEBUGSERVER_E_RESPONSE_ERROR() {
        return DEBUGSERVER_E_RESPONSE_ERROR;
    }

    public static int DEBUGSERVER_E_TIMEOUT() {
        return DEBUGSERVER_E_TIMEOUT;
    }

    public static int DEBUGSERVER_E_UNKNOWN_ERROR() {
        return DEBUGSERVER_E_UNKNOWN_ERROR;
    }

    /**
     * Both debugserver types are opaque addresses, carried the same way as the companion proxy
     * client.
     */
    public static final AddressLayout debugserver_client_t = mibevel_h.C_POINTER;

    public static final AddressLayout debugserver_command_t = mibevel_h.C_POINTER;

    /**
     * Diagnostics relay codes follow the same pattern: zero is success, failures are negative, and
     * -256 is the catch-all. Only the first few match the companion proxy meanings.
     */
    private static final int DIAGNOSTICS_RELAY_E_SUCCESS = (int)0L;

    private static final int DIAGNOSTICS_RELAY_E_INVALID_ARG = (int)-1L;

    private static final int DIAGNOSTICS_RELAY_E_PLIST_ERROR = (int)-2L;

    private static final int DIAGNOSTICS_RELAY_E_MUX_ERROR = (int)-3L;

    private static final int DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST = (int)-4L;

    private static final int DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * The action flags are distinct powers of two, so they can be combined with OR. For example,
     * WAIT_FOR_DISCONNECT | DISPLAY_PASS is 2 | 4 = 6, and masking with 4 recovers DISPLAY_PASS.
     * Bit value 1 is not one of these flags.
     */
    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT = (int)2L;

    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS = (int)4L;

    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL = (int)8L;

    /**
     * This holder is built only on first use, like the others. Its symbol is not looked up until
     * something in it is touched.
     */
    private static class debugserver_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("debugserver_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Static bindings to native restored and reverse proxy functions. Every wrapper returns the native
 * result unchanged, so callers check the error codes themselves.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are looked up first in libraries this class loader has loaded with System.load or
     * System.loadLibrary, then in the linker's default lookup. The mibevel library must
     * therefore be loaded before any wrapper below is first called. Otherwise findOrThrow throws
     * while a holder class initializes: that first call fails with ExceptionInInitializerError,
     * and every later call to the same wrapper fails with NoClassDefFoundError.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    // --- Enum constants ---
    private static final /* enum */ int REVERSE_PROXY_E_SUCCESS = 0;
    /**
     * Error codes are 0 for success and negative otherwise, with -256 for an unknown error, so
     * result < 0 covers every failure listed here.
     */
    private static final /* enum */ int REVERSE_PROXY_E_INVALID_ARG = -1;
    private static final /* enum */ int REVERSE_PROXY_E_PLIST_ERROR = -2;
    private static final /* enum */ int REVERSE_PROXY_E_MUX_ERROR = -3;
    private static final /* enum */ int REVERSE_PROXY_E_SSL_ERROR = -4;
    private static final /* enum */ int REVERSE_PROXY_E_NOT_ENOUGH_DATA = -5;
    private static final /* enum */ int REVERSE_PROXY_E_TIMEOUT = -6;
    private static final /* enum */ int REVERSE_PROXY_E_UNKNOWN_ERROR = -256;

    /**
     * Each function keeps its descriptor, address and handle in its own nested class, so its
     * symbol is looked up and linked only when that function is first used, and an absent symbol
     * breaks only its own wrapper.
     */
    private static class restored_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Pointer arguments must be native segments; to pass a C NULL use MemorySegment.NULL, since a
     * Java null is rejected.
     */
    public static int restored_send(MemorySegment client, MemorySegment plist) {
        var mh$ = mibevel_h.restored_send.HANDLE;
        try {
            // The flag is tested first so a call does no tracing work when tracing is off.
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_send", client, plist);
            }
            // invokeExact needs an exact type match: the static argument types and the (int) cast
            // must equal the descriptor's carriers, here (MemorySegment, MemorySegment) -> int.
            // Dropping the cast or changing a parameter type makes the call fail with
            // WrongMethodTypeException.
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * These accessors expose the raw descriptor, handle and symbol address; calling the handle
     * directly with invokeExact carries the same exact-type rule as the wrapper.
     */
    public static FunctionDescriptor restored_receive$descriptor() {
        return mibevel_h.restored_receive.DESC;
    }

    public static MethodHandle restored_receive$handle() {
        return mibevel_h.restored_receive.HANDLE;
    }

    public static MemorySegment restored_receive$address() {
        return mibevel_h.restored_receive.ADDR;
    }

    public static int restored_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = mibevel_h.restored_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_receive", client, plist);
            }
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_goodbye {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_goodbye");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_goodbye$descriptor() {
        return mibevel_h.restored_goodbye.DESC;
    }

    public static MethodHandle restored_goodbye$handle() {
        return mibevel_h.restored_goodbye.HANDLE;
    }

    public static MemorySegment restored_goodbye$address() {
        return mibevel_h.restored_goodbye.ADDR;
    }

    public static int restored_goodbye(MemorySegment client) {
        var mh$ = mibevel_h.restored_goodbye.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_goodbye", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_start_restore {
        /**
         * invokeExact requires C_LONG's carrier to be Java long, matching the version parameter of
         * the wrapper.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_start_restore");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_start_restore$descriptor() {
        return mibevel_h.restored_start_restore.DESC;
    }

    public static MethodHandle restored_start_restore$handle() {
        return mibevel_h.restored_start_restore.HANDLE;
    }

    public static MemorySegment restored_start_restore$address() {
        return mibevel_h.restored_start_restore.ADDR;
    }

    public static int restored_start_restore(MemorySegment client, MemorySegment options, long version) {
        var mh$ = mibevel_h.restored_start_restore.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_start_restore", client, options, version);
            }
            return (int) mh$.invokeExact(client, options, version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_reboot {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_reboot");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_reboot$descriptor() {
        return mibevel_h.restored_reboot.DESC;
    }

    public static MethodHandle restored_reboot$handle() {
        return mibevel_h.restored_reboot.HANDLE;
    }

    public static MemorySegment restored_reboot$address() {
        return mibevel_h.restored_reboot.ADDR;
    }

    public static int restored_reboot(MemorySegment client) {
        var mh$ = mibevel_h.restored_reboot.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_reboot", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Setting a label returns nothing; label must be a NUL-terminated string in native memory, or
     * MemorySegment.NULL where the native side accepts it.
     */
    private static class restored_client_set_label {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("restored_client_set_label");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_client_set_label$descriptor() {
        return mibevel_h.restored_client_set_label.DESC;
    }

    public static MethodHandle restored_client_set_label$handle() {
        return mibevel_h.restored_client_set_label.HANDLE;
    }

    public static MemorySegment restored_client_set_label$address() {
        return mibevel_h.restored_client_set_label.ADDR;
    }

    public static void restored_client_set_label(MemorySegment client, MemorySegment label) {
        var mh$ = mibevel_h.restored_client_set_label.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_client_set_label", client, label);
            }
            mh$.invokeExact(client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    public static int REVERSE_PROXY_E_SUCCESS() {
        return REVERSE_PROXY_E_SUCCESS;
    }

    public static int REVERSE_PROXY_E_INVALID_ARG() {
        return REVERSE_PROXY_E_INVALID_ARG;
    }

    public static int REVERSE_PROXY_E_PLIST_ERROR() {
        return REVERSE_PROXY_E_PLIST_ERROR;
    }

    public static int REVERSE_PROXY_E_MUX_ERROR() {
        return REVERSE_PROXY_E_MUX_ERROR;
    }

    public static int REVERSE_PROXY_E_SSL_ERROR() {
        return REVERSE_PROXY_E_SSL_ERROR;
    }

    public static int REVERSE_PROXY_E_NOT_ENOUGH_DATA() {
        return REVERSE_PROXY_E_NOT_ENOUGH_DATA;
    }

    public static int REVERSE_PROXY_E_TIMEOUT() {
        return REVERSE_PROXY_E_TIMEOUT;
    }

    public static int REVERSE_PROXY_E_UNKNOWN_ERROR() {
        return REVERSE_PROXY_E_UNKNOWN_ERROR;
    }

    /**
     * The client handle is opaque and carried as a plain pointer; a segment allocated with this
     * layout can receive it from the create functions.
     */
    public static final AddressLayout reverse_proxy_client_t = mibevel_h.C_POINTER;

    /**
     * Type, status and direction values all start at 1, so a zero value matches none of them.
     */
    private static final /* enum */ int RP_TYPE_CTRL = 1;
    private static final /* enum */ int RP_TYPE_CONN = 2;
    private static final /* enum */ int RP_STATUS_READY = 1;
    private static final /* enum */ int RP_STATUS_TERMINATE = 2;
    private static final /* enum */ int RP_STATUS_CONNECT_REQ = 3;
    private static final /* enum */ int RP_STATUS_SHUTDOWN_REQ = 4;
    private static final /* enum */ int RP_STATUS_CONNECTED = 5;
    private static final /* enum */ int RP_STATUS_DISCONNECTED = 6;
    private static final /* enum */ int RP_DATA_DIRECTION_OUT = 1;
    private static final /* enum */ int RP_DATA_DIRECTION_IN = 2;
    /**
     * Same convention as the reverse proxy codes: 0 is success, failures are negative and -256
     * means unknown.
     */
    private static final /* enum */ int SBSERVICES_E_SUCCESS = 0;
    private static final /* enum */ int SBSERVICES_E_INVALID_ARG = -1;
    private static final /* enum */ int SBSERVICES_E_PLIST_ERROR = -2;
    private static final /* enum */ int SBSERVICES_E_CONN_FAILED = -3;
    private static final /* enum */ int SBSERVICES_E_UNKNOWN_ERROR = -256;
    /**
     * UNKNOWN is 0; the four real orientations are 1 to 4.
     */
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_UNKNOWN = 0;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT = 1;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_RIGHT = 3;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_LEFT = 4;

    public static int RP_TYPE_CTRL() {
        return RP_TYPE_CTRL;
    }

    public static int RP_TYPE_CONN() {
        return RP_TYPE_CONN;
    }

    public static int RP_STATUS_READY() {
        return RP_STATUS_READY;
    }

    public static int RP_STATUS_TERMINATE() {
        return RP_STATUS_TERMINATE;
    }

    public static int RP_STATUS_CONNECT_REQ() {
        return RP_STATUS_CONNECT_REQ;
    }

    public static int RP_STATUS_SHUTDOWN_REQ() {
        return RP_STATUS_SHUTDOWN_REQ;
    }

    public static int RP_STATUS_CONNECTED() {
        return RP_STATUS_CONNECTED;
    }

    public static int RP_STATUS_DISCONNECTED() {
        return RP_STATUS_DISCONNECTED;
    }

    public static int RP_DATA_DIRECTION_OUT() {
        return RP_DATA_DIRECTION_OUT;
    }

    public static int RP_DATA_DIRECTION_IN() {
        return RP_DATA_DIRECTION_IN;
    }

    // --- Downcall wrappers for the reverse proxy client ---

    private static class reverse_proxy_client_create_with_service {
        /**
         * device is an existing device handle, client points to storage for one
         * reverse_proxy_client_t that receives the new handle, and label must be a NUL-terminated
         * C string in native memory.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER, // device
            C_POINTER, // client
            C_POINTER  // label
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_create_with_service");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_create_with_service$descriptor() {
        return reverse_proxy_client_create_with_service.DESC;
    }

    public static MethodHandle reverse_proxy_client_create_with_service$handle() {
        return reverse_proxy_client_create_with_service.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_create_with_service$address() {
        return reverse_proxy_client_create_with_service.ADDR;
    }

    /**
     * Returns one of the REVERSE_PROXY_E_* codes; the handle written through client is meaningful
     * only when the result is REVERSE_PROXY_E_SUCCESS (0).
     */
    public static int reverse_proxy_client_create_with_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = reverse_proxy_client_create_with_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_create_with_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class reverse_proxy_client_create_with_port {
        /**
         * device_port crosses as 16 raw bits in a signed Java short. Ports above 32767 are passed
         * as their two's-complement value: port 49152 becomes (short) 49152, which is -16384, and
         * the native side receives the same bit pattern.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER, // device
                C_POINTER, // client
                C_SHORT    // device_port
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_create_with_port");
        public static final MethodHandle HANDLE = Linker.nativeLinker()
                .downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_create_with_port$descriptor() {
        return reverse_proxy_client_create_with_port.DESC;
    }

    public static MethodHandle reverse_proxy_client_create_with_port$handle() {
        return reverse_proxy_client_create_with_port.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_create_with_port$address() {
        return reverse_proxy_client_create_with_port.ADDR;
    }

    /**
     * No range check is made here; casting an int above 65535 to short silently drops the high
     * bits, so 65616 arrives as port 80.
     */
    public static int reverse_proxy_client_create_with_port(MemorySegment device, MemorySegment client, short device_port) {
        var mh$ = reverse_proxy_client_create_with_port.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_create_with_port", device, client, device_port);
            }
            return (int) mh$.invokeExact(device, client, device_port);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class reverse_proxy_client_free {
        /**
         * Unlike the callback setters, freeing reports an int result. After this call the client
         * handle must not be passed to any other wrapper.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER // client
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_free$descriptor() {
        return reverse_proxy_client_free.DESC;
    }

    public static MethodHandle reverse_proxy_client_free$handle() {
        return reverse_proxy_client_free.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_free$address() {
        return reverse_proxy_client_free.ADDR;
    }

    public static int reverse_proxy_client_free(MemorySegment client) {
        var mh$ = mibevel_h.reverse_proxy_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * control_protocol_version crosses as a C int, so any Java int passes without conversion.
     */
    private static class reverse_proxy_client_start_proxy {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER, // client
                C_INT      // control_protocol_version
        );
        public static final MemorySegment ADDR =
                SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_start_proxy");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_start_proxy$descriptor() {
        return reverse_proxy_client_start_proxy.DESC;
    }

    public static MethodHandle reverse_proxy_client_start_proxy$handle() {
        return reverse_proxy_client_start_proxy.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_start_proxy$address() {
        return reverse_proxy_client_start_proxy.ADDR;
    }

    public static int reverse_proxy_client_start_proxy(MemorySegment client, int control_protocol_version) {
        var mh$ = reverse_proxy_client_start_proxy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_start_proxy", client, control_protocol_version);
            }
            return (int) mh$.invokeExact(client, control_protocol_version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * callback must be a native function pointer, such as one from Linker.upcallStub, and the
     * arena owning that stub must stay open for as long as the native side may still call it;
     * closing it earlier leaves a dangling code pointer. user_data is handed back to the callback
     * as given.
     */
    private static class reverse_proxy_client_set_status_callback {
        /**
         * A void descriptor means no error code comes back, so a failed registration cannot be
         * seen from this call.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                C_POINTER, // client
                C_POINTER, // callback
                C_POINTER  // user_data
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_set_status_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_set_status_callback$descriptor() {
        return reverse_proxy_client_set_status_callback.DESC;
    }

    public static MethodHandle reverse_proxy_client_set_status_callback$handle() {
        return reverse_proxy_client_set_status_callback.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_set_status_callback$address() {
        return reverse_proxy_client_set_status_callback.ADDR;
    }

    public static void reverse_proxy_client_set_status_callback(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        var mh$ = reverse_proxy_client_set_status_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_set_status_callback", client, callback, user_data);
            }
            mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The status callback's lifetime rule applies here too: the upcall stub must outlive its
     * registration.
     */
    private static class reverse_proxy_client_set_log_callback {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                C_POINTER, // client
                C_POINTER, // callback
                C_POINTER  // user_data
        );
        public static final MemorySegment ADDR =
                mibevel_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_set_log_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_set_log_callback$descriptor() {
        return reverse_proxy_client_set_log_callback.DESC;
    }

    public static MethodHandle reverse_proxy_client_set_log_callback$handle() {
        return reverse_proxy_client_set_log_callback.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_set_log_callback$address() {
        return reverse_proxy_client_set_log_callback.ADDR;
    }

    public static void reverse_proxy_client_set_log_callback(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        var mh$ = reverse_proxy_client_set_log_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_set_log_callback", client, callback, user_data);
            }
            mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The status callback's lifetime rule applies here too: the upcall stub must outlive its
     * registration.
     */
    private static class reverse_proxy_client_set_data_callback {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                C_POINTER, // client
                C_POINTER, // callback
                C_POINTER  // user_data
        );
        public static final MemorySegment ADDR =
                SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_set_data_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_set_data_callback$descriptor() {
        return reverse_proxy_client_set_data_callback.DESC;
    }

    public static MethodHandle reverse_proxy_client_set_data_callback$handle() {
        return reverse_proxy_client_set_data_callback.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_set_data_callback$address() {
        return reverse_proxy_client_set_data_callback.ADDR;
    }

    public static void reverse_proxy_client_set_data_callback(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        var mh$ = reverse_proxy_client_set_data_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_set_data_callback", client, callback, user_data);
            }
            mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
}

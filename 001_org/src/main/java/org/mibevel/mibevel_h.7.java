package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Static entry points into the native mibevel API. Each native function has a private
 * holder class plus descriptor, handle and address accessors, and most have a wrapper that makes
 * the call.
 */
public class mibevel_h extends mibevel_h$shared {
    /**
     * Symbols are looked up first among libraries loaded through this class's loader (System.load
     * or System.loadLibrary), then in the linker's default lookup. The native library must
     * therefore be loaded before any holder class below is first used.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * The context type is laid out exactly as a plain C pointer, so it travels as a MemorySegment
     * holding an address.
     */
    public static final AddressLayout idevice_subscription_context_t = mibevel_h.C_POINTER;
    /**
     * Success is 0 and every error in this set is negative. The run is contiguous from -1 to -39,
     * but the unknown error sits apart at -256, so a range test on -39..-1 misses it.
     */
    private static final int LOCKDOWN_E_SUCCESS = (int) 0L;
    private static final int LOCKDOWN_E_INVALID_ARG = (int) -1L;
    private static final int LOCKDOWN_E_INVALID_CONF = (int) -2L;
    private static final int LOCKDOWN_E_PLIST_ERROR = (int) -3L;
    private static final int LOCKDOWN_E_PAIRING_FAILED = (int) -4L;
    private static final int LOCKDOWN_E_SSL_ERROR = (int) -5L;
    private static final int LOCKDOWN_E_DICT_ERROR = (int) -6L;
    private static final int LOCKDOWN_E_RECEIVE_TIMEOUT = (int) -7L;
    private static final int LOCKDOWN_E_MUX_ERROR = (int) -8L;
    private static final int LOCKDOWN_E_NO_RUNNING_SESSION = (int) -9L;
    private static final int LOCKDOWN_E_INVALID_RESPONSE = (int) -10L;
    private static final int LOCKDOWN_E_MISSING_KEY = (int) -11L;
    private static final int LOCKDOWN_E_MISSING_VALUE = (int) -12L;
    private static final int LOCKDOWN_E_GET_PROHIBITED = (int) -13L;
    private static final int LOCKDOWN_E_SET_PROHIBITED = (int) -14L;
    private static final int LOCKDOWN_E_REMOVE_PROHIBITED = (int) -15L;
    private static final int LOCKDOWN_E_IMMUTABLE_VALUE = (int) -16L;
    private static final int LOCKDOWN_E_PASSWORD_PROTECTED = (int) -17L;
    private static final int LOCKDOWN_E_USER_DENIED_PAIRING = (int) -18L;
    private static final int LOCKDOWN_E_PAIRING_DIALOG_RESPONSE_PENDING = (int) -19L;
    private static final int LOCKDOWN_E_MISSING_HOST_ID = (int) -20L;
    private static final int LOCKDOWN_E_INVALID_HOST_ID = (int) -21L;
    private static final int LOCKDOWN_E_SESSION_ACTIVE = (int) -22L;
    private static final int LOCKDOWN_E_SESSION_INACTIVE = (int) -23L;
    private static final int LOCKDOWN_E_MISSING_SESSION_ID = (int) -24L;
    private static final int LOCKDOWN_E_INVALID_SESSION_ID = (int) -25L;
    private static final int LOCKDOWN_E_MISSING_SERVICE = (int) -26L;
    private static final int LOCKDOWN_E_INVALID_SERVICE = (int) -27L;
    private static final int LOCKDOWN_E_SERVICE_LIMIT = (int) -28L;
    private static final int LOCKDOWN_E_MISSING_PAIR_RECORD = (int) -29L;
    private static final int LOCKDOWN_E_SAVE_PAIR_RECORD_FAILED = (int) -30L;
    private static final int LOCKDOWN_E_INVALID_PAIR_RECORD = (int) -31L;
    private static final int LOCKDOWN_E_INVALID_ACTIVATION_RECORD = (int) -32L;
    private static final int LOCKDOWN_E_MISSING_ACTIVATION_RECORD = (int) -33L;
    private static final int LOCKDOWN_E_SERVICE_PROHIBITED = (int) -34L;
    private static final int LOCKDOWN_E_ESCROW_LOCKED = (int) -35L;
    private static final int LOCKDOWN_E_PAIRING_PROHIBITED_OVER_THIS_CONNECTION = (int) -36L;
    private static final int LOCKDOWN_E_FMIP_PROTECTED = (int) -37L;
    private static final int LOCKDOWN_E_MC_PROTECTED = (int) -38L;
    private static final int LOCKDOWN_E_MC_CHALLENGE_REQUIRED = (int) -39L;
    private static final int LOCKDOWN_E_UNKNOWN_ERROR = (int) -256L;
    /**
     * Each function's descriptor, symbol and handle live in their own nested class. The JVM
     * initializes it on first access, so a symbol absent from the loaded library fails only the
     * function that needs it, not this whole class.
     */
    private static class idevice_set_debug_level {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_INT
        );

        /**
         * findOrThrow throws NoSuchElementException for a missing symbol. During class
         * initialization that becomes ExceptionInInitializerError, and later uses of the same
         * holder get NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_set_debug_level");

        /**
         * The handle's type comes from DESC: C_POINTER maps to MemorySegment and C_INT to int.
         * Pointer arguments must be native segments, because the linker rejects heap segments
         * here.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * The descriptor, handle and address accessors let callers build their own calls. Touching any
     * of them resolves the symbol just as the wrapper does.
     */
    public static FunctionDescriptor idevice_set_debug_level$descriptor() {
        return idevice_set_debug_level.DESC;
    }

    public static MethodHandle idevice_set_debug_level$handle() {
        return idevice_set_debug_level.HANDLE;
    }

    public static MemorySegment idevice_set_debug_level$address() {
        return idevice_set_debug_level.ADDR;
    }

    public static void idevice_set_debug_level(int level) {
        var mh$ = idevice_set_debug_level.HANDLE;
        try {
            // The trace is written before the native call, so the logged arguments still appear if
            // the call crashes the process.
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_set_debug_level", level);
            }
            // invokeExact needs the call-site type to match the handle exactly. Here that is
            // (int)void, so widening level or adding a result would throw
            // WrongMethodTypeException.
            mh$.invokeExact(level);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_events_subscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_events_subscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_events_subscribe$descriptor() {
        return idevice_events_subscribe.DESC;
    }

    public static MethodHandle idevice_events_subscribe$handle() {
        return idevice_events_subscribe.HANDLE;
    }

    public static MemorySegment idevice_events_subscribe$address() {
        return idevice_events_subscribe.ADDR;
    }

    /**
     * The callback must be an upcall stub segment. Its arena has to stay open until the matching
     * idevice_events_unsubscribe returns, because native code calling a stub from a closed arena
     * crashes the JVM.
     */
    public static int idevice_events_subscribe(MemorySegment context, MemorySegment callback, MemorySegment user_data) {
        var mh$ = idevice_events_subscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_events_subscribe", context, callback, user_data);
            }
            // The (int) cast is part of the exact call-site type. Without it the result is typed
            // Object and invokeExact fails at run time.
            return (int) mh$.invokeExact(context, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_events_unsubscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_events_unsubscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_events_unsubscribe$descriptor() {
        return idevice_events_unsubscribe.DESC;
    }

    public static MethodHandle idevice_events_unsubscribe$handle() {
        return idevice_events_unsubscribe.HANDLE;
    }

    public static MemorySegment idevice_events_unsubscribe$address() {
        return idevice_events_unsubscribe.ADDR;
    }

    /**
     * Takes the same context that idevice_events_subscribe filled in, not a fresh one.
     */
    public static int idevice_events_unsubscribe(MemorySegment context) {
        var mh$ = idevice_events_unsubscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_events_unsubscribe", context);
            }
            return (int) mh$.invokeExact(context);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_event_subscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_event_subscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_event_subscribe$descriptor() {
        return idevice_event_subscribe.DESC;
    }

    public static MethodHandle idevice_event_subscribe$handle() {
        return idevice_event_subscribe.HANDLE;
    }

    public static MemorySegment idevice_event_subscribe$address() {
        return idevice_event_subscribe.ADDR;
    }

    /**
     * This variant keeps no context, which is why idevice_event_unsubscribe takes no arguments.
     * The callback stub's arena must outlive the subscription here too.
     */
    public static int idevice_event_subscribe(MemorySegment callback, MemorySegment user_data) {
        var mh$ = idevice_event_subscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_event_subscribe", callback, user_data);
            }
            return (int) mh$.invokeExact(callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_event_unsubscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_event_unsubscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_event_unsubscribe$descriptor() {
        return idevice_event_unsubscribe.DESC;
    }

    public static MethodHandle idevice_event_unsubscribe$handle() {
        return idevice_event_unsubscribe.HANDLE;
    }

    public static MemorySegment idevice_event_unsubscribe$address() {
        return idevice_event_unsubscribe.ADDR;
    }

    /**
     * Ends the subscription made by idevice_event_subscribe. It does not end subscriptions made
     * through idevice_events_subscribe.
     */
    public static int idevice_event_unsubscribe() {
        var mh$ = idevice_event_unsubscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_event_unsubscribe");
            }
            return (int) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_get_device_list {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_device_list");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_get_device_list$descriptor() {
        return idevice_get_device_list.DESC;
    }

    public static MethodHandle idevice_get_device_list$handle() {
        return idevice_get_device_list.HANDLE;
    }

    public static MemorySegment idevice_get_device_list$address() {
        return idevice_get_device_list.ADDR;
    }

    /**
     * Both arguments are addresses the native side writes into. devices receives a pointer to a
     * string array and count receives an int, so the caller allocates them, typically one
     * pointer-sized slot and one int slot.
     */
    public static int idevice_get_device_list(MemorySegment devices, MemorySegment count) {
        var mh$ = idevice_get_device_list.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_get_device_list", devices, count);
            }
            return (int) mh$.invokeExact(devices, count);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_device_list_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_device_list_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_device_list_free$descriptor() {
        return idevice_device_list_free.DESC;
    }

    public static MethodHandle idevice_device_list_free$handle() {
        return idevice_device_list_free.HANDLE;
    }

    public static MemorySegment idevice_device_list_free$address() {
        return idevice_device_list_free.ADDR;
    }

    /**
     * Pass the array pointer read out of the devices slot after idevice_get_device_list, not the
     * slot segment itself. After this call, strings read from that array must not be used.
     */
    public static int idevice_device_list_free(MemorySegment devices) {
        var mh$ = idevice_device_list_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_device_list_free", devices);
            }
            return (int) mh$.invokeExact(devices);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_get_device_list_extended {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_device_list_extended");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_get_device_list_extended$descriptor() {
        return idevice_get_device_list_extended.DESC;
    }

    public static MethodHandle idevice_get_device_list_extended$handle() {
        return idevice_get_device_list_extended.HANDLE;
    }

    public static MemorySegment idevice_get_device_list_extended$address() {
        return idevice_get_device_list_extended.ADDR;
    }

    /**
     * Same out-parameter pattern as idevice_get_device_list, but the array it produces is released
     * with idevice_device_list_extended_free.
     */
    public static int idevice_get_device_list_extended(MemorySegment devices, MemorySegment count) {
        var mh$ = idevice_get_device_list_extended.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_get_device_list_extended", devices, count);
            }
            return (int) mh$.invokeExact(devices, count);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_device_list_extended_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_device_list_extended_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_device_list_extended_free$descriptor() {
        return idevice_device_list_extended_free.DESC;
    }

    public static MethodHandle idevice_device_list_extended_free$handle() {
        return idevice_device_list_extended_free.HANDLE;
    }

    public static MemorySegment idevice_device_list_extended_free$address() {
        return idevice_device_list_extended_free.ADDR;
    }

    /**
     * Frees only arrays from idevice_get_device_list_extended. Mixing the two free functions hands
     * the native side a list it did not build for that call.
     */
    public static int idevice_device_list_extended_free(MemorySegment devices) {
        var mh$ = idevice_device_list_extended_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_device_list_extended_free", devices);
            }
            return (int) mh$.invokeExact(devices);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_new$descriptor() {
        return idevice_new.DESC;
    }

    public static MethodHandle idevice_new$handle() {
        return idevice_new.HANDLE;
    }

    public static MemorySegment idevice_new$address() {
        return idevice_new.ADDR;
    }

    /**
     * device is an out-parameter slot that receives the new handle; udid is a C string segment. A
     * handle obtained here is released with idevice_free.
     */
    public static int idevice_new(MemorySegment device, MemorySegment udid) {
        var mh$ = idevice_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_new", device, udid);
            }
            return (int) mh$.invokeExact(device, udid);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_new_with_options {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_new_with_options");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_new_with_options$descriptor() {
        return idevice_new_with_options.DESC;
    }

    public static MethodHandle idevice_new_with_options$handle() {
        return idevice_new_with_options.HANDLE;
    }

    public static MemorySegment idevice_new_with_options$address() {
        return idevice_new_with_options.ADDR;
    }

    /**
     * options is passed through to native code as a plain C int, unchanged.
     */
    public static int idevice_new_with_options(MemorySegment device, MemorySegment udid, int options) {
        var mh$ = idevice_new_with_options.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_new_with_options", device, udid, options);
            }
            return (int) mh$.invokeExact(device, udid, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_free$descriptor() {
        return idevice_free.DESC;
    }

    public static MethodHandle idevice_free$handle() {
        return idevice_free.HANDLE;
    }

    public static MemorySegment idevice_free$address() {
        return idevice_free.ADDR;
    }

    public static int idevice_free(MemorySegment device) {
        var mh$ = idevice_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_free", device);
            }
            return (int) mh$.invokeExact(device);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connect {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_SHORT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connect");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_connect$descriptor() {
        return idevice_connect.DESC;
    }

    public static MethodHandle idevice_connect$handle() {
        return idevice_connect.HANDLE;
    }

    public static MemorySegment idevice_connect$address() {
        return idevice_connect.ADDR;
    }

    /**
     * C_SHORT maps to a signed Java short, yet the 16 bits reach native code unchanged. A port
     * above 32767 must be passed as its wrapped value, for example (short) 40000, which is 40000 -
     * 65536 = -25536.
     */
    public static int idevice_connect(MemorySegment device, short port, MemorySegment connection) {
        var mh$ = idevice_connect.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connect", device, port, connection);
            }
            return (int) mh$.invokeExact(device, port, connection);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Only the descriptor, handle and address are exposed for this function. Call it through the
     * handle with invokeExact on a single MemorySegment, casting the result to int.
     */
    private static class idevice_disconnect {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_disconnect");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_disconnect$descriptor() {
        return idevice_disconnect.DESC;
    }

    public static MethodHandle idevice_disconnect$handle() {
        return idevice_disconnect.HANDLE;
    }

    public static MemorySegment idevice_disconnect$address() {
        return idevice_disconnect.ADDR;
    }
}

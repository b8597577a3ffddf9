package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols from libraries loaded through this class loader are searched first, then the
     * platform's default libraries. A name found in both resolves to the loaded library's copy.
     * The native library must be loaded with System.load or System.loadLibrary before any holder
     * class below is initialized.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Invoker for the variadic native function mobilesync_actions_add; a separate
     * invoker is linked for each set of extra argument layouts.
     */
    public static class mobilesync_actions_add {
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.ofVoid(
                C_POINTER);
        /**
         * Resolved when this class is initialized, on the first makeInvoker or address call, so a
         * missing symbol fails that call rather than the loading of mibevel_h.
         */
        private static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilesync_actions_add");
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;

        /**
         * Private so that an invoker only comes from makeInvoker, which keeps handle, descriptor
         * and spreader in agreement with one another.
         */
        private mobilesync_actions_add(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * Each call links a fresh downcall handle, and linking is costly, so build one invoker per
         * distinct set of extra layouts and reuse it. With no layouts, the invoker calls the
         * function with actions alone.
         */
        public static mobilesync_actions_add makeInvoker(MemoryLayout... layouts) {
            // FunctionDescriptor is immutable, so appending returns a new descriptor. BASE_DESC
            // stays the one-pointer base shared by every invoker.
            var desc = BASE_DESC.appendArgumentLayouts(layouts);
            // The variadic part starts right after the fixed parameters, so the index is the fixed
            // count, 1 here for actions. Layouts from that index on are passed as C variadic
            // arguments. The native linker rejects layouts that C would promote, such as float,
            // char or short, so use double and int-sized layouts instead.
            var option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            var mh = Linker.nativeLinker()
                    .downcallHandle(ADDR, desc, option);
            // The trailing arguments are gathered into one Object[] of exactly layouts.length
            // elements, so the spread handle has type (MemorySegment, Object[])void. A call with a
            // different count fails with IllegalArgumentException. An element whose class does not
            // match its layout's carrier fails with ClassCastException.
            var spreaderHandle = mh.asSpreader(Object[].class, layouts.length);
            return new mobilesync_actions_add(mh, desc, spreaderHandle);
        }

        /**
         * The same symbol address serves every invoker, whatever its extra layouts.
         */
        public static MemorySegment address() {
            return ADDR;
        }

        /**
         * The unspread handle, which takes actions followed by each extra argument individually
         * rather than as an array.
         */
        public MethodHandle handle() {
            return handle;
        }

        public FunctionDescriptor descriptor() {
            return descriptor;
        }

        public void apply(MemorySegment actions, Object... args) {
            try {
                // TRACE_DOWNCALLS is checked on every call, before the native call, so the trace
                // records the arguments even when the call then fails.
                if (TRACE_DOWNCALLS) {
                    traceDowncall("mobilesync_actions_add", actions, args);
                }
                // The static types here must be exactly MemorySegment and Object[], with no result
                // used, to match the spread handle, or invokeExact throws
                // WrongMethodTypeException.
                spreader.invokeExact(actions, args);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable ex) {
                // invokeExact declares Throwable, but a downcall cannot raise a checked exception,
                // so this branch is not expected to run. It keeps apply free of a throws clause.
                throw new AssertionError("should not reach here", ex);
            }
        }
    }

    private static class mobilesync_actions_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER
        );
        /**
         * findOrThrow runs when this holder class is first initialized, so a missing symbol fails
         * only the first use of this one function, with ExceptionInInitializerError. Later uses
         * fail with NoClassDefFoundError, and the enclosing class still loads.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_actions_free");
        /**
         * Linked without options, so this is a fixed-arity call taking exactly the one pointer in
         * DESC.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_actions_free$descriptor() {
        return mobilesync_actions_free.DESC;
    }

    public static MethodHandle mobilesync_actions_free$handle() {
        return mobilesync_actions_free.HANDLE;
    }

    public static MemorySegment mobilesync_actions_free$address() {
        return mobilesync_actions_free.ADDR;
    }

    /**
     * Returns nothing, because the native function is described as void, unlike np_client_free and
     * preboard_client_free, which return an int.
     */
    public static void mobilesync_actions_free(MemorySegment actions) {
        var mh$ = mobilesync_actions_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_actions_free", actions);
            }
            mh$.invokeExact(actions);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             // Reached only by checked throwables, which a downcall does not raise. The wrap keeps
             // the method free of a throws clause.
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The constant stays private and is reached only through the accessor below. Success is 0, and
     * every other NP_E value here is negative.
     */
    private static final int NP_E_SUCCESS = (int)0L;

    /**
     * {@snippet lang=c :
     * NP_E_SUCCESS = 0
     * }
     */
    public static int NP_E_SUCCESS() {
        return NP_E_SUCCESS;
    }

    private static final int NP_E_INVALID_ARG = (int)-1L;

    /**
     * {@snippet lang=c :
     * NP_E_INVALID_ARG = -1
     * }
     */
    public static int NP_E_INVALID_ARG() {
        return NP_E_INVALID_ARG;
    }

    private static final int NP_E_PLIST_ERROR = (int)-2L;

    /**
     * {@snippet lang=c :
     * NP_E_PLIST_ERROR = -2
     * }
     */
    public static int NP_E_PLIST_ERROR() {
        return NP_E_PLIST_ERROR;
    }

    private static final int NP_E_CONN_FAILED = (int)-3L;

    /**
     * {@snippet lang=c :
     * NP_E_CONN_FAILED = -3
     * }
     */
    public static int NP_E_CONN_FAILED() {
        return NP_E_CONN_FAILED;
    }

    /**
     * With all NP_E failures negative, a test of code < 0 catches every one of them, -256
     * included, while code == -1 through -3 does not.
     */
    private static final int NP_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * {@snippet lang=c :
     * NP_E_UNKNOWN_ERROR = -256
     * }
     */
    public static int NP_E_UNKNOWN_ERROR() {
        return NP_E_UNKNOWN_ERROR;
    }

    /**
     * {@snippet lang=c :
     * np_client_t = pointer
     * }
     */
    public static final AddressLayout np_client_t = mibevel_h.C_POINTER;

    private static class np_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("np_client_new");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_client_new$descriptor() {
        return np_client_new.DESC;
    }

    public static MethodHandle np_client_new$handle() {
        return np_client_new.HANDLE;
    }

    public static MemorySegment np_client_new$address() {
        return np_client_new.ADDR;
    }

    /**
     * All three arguments are raw addresses, passed through without checks, and the native int
     * result is returned unchanged.
     */
    public static int np_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = np_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_client_new", device, service, client);
            }
            // invokeExact needs the call-site type to match the handle exactly. The three static
            // MemorySegment arguments and the (int) cast on the result are both required; dropping
            // the cast makes the call fail with WrongMethodTypeException.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("np_client_start_service");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_client_start_service$descriptor() {
        return np_client_start_service.DESC;
    }

    public static MethodHandle np_client_start_service$handle() {
        return np_client_start_service.HANDLE;
    }

    public static MemorySegment np_client_start_service$address() {
        return np_client_start_service.ADDR;
    }

    public static int np_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = np_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_client_free {
        /**
         * Unlike mobilesync_actions_free, this free function returns an int result alongside
         * releasing the client.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("np_client_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_client_free$descriptor() {
        return np_client_free.DESC;
    }

    public static MethodHandle np_client_free$handle() {
        return np_client_free.HANDLE;
    }

    public static MemorySegment np_client_free$address() {
        return np_client_free.ADDR;
    }

    public static int np_client_free(MemorySegment client) {
        var mh$ = np_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_post_notification {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("np_post_notification");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_post_notification$descriptor() {
        return np_post_notification.DESC;
    }

    public static MethodHandle np_post_notification$handle() {
        return np_post_notification.HANDLE;
    }

    public static MemorySegment np_post_notification$address() {
        return np_post_notification.ADDR;
    }

    public static int np_post_notification(MemorySegment client, MemorySegment notification) {
        var mh$ = np_post_notification.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_post_notification", client, notification);
            }
            return (int)mh$.invokeExact(client, notification);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_observe_notification {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("np_observe_notification");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_observe_notification$descriptor() {
        return np_observe_notification.DESC;
    }

    public static MethodHandle np_observe_notification$handle() {
        return np_observe_notification.HANDLE;
    }

    public static MemorySegment np_observe_notification$address() {
        return np_observe_notification.ADDR;
    }

    public static int np_observe_notification(MemorySegment client, MemorySegment notification) {
        var mh$ = np_observe_notification.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_observe_notification", client, notification);
            }
            return (int)mh$.invokeExact(client, notification);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_observe_notifications {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("np_observe_notifications");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_observe_notifications$descriptor() {
        return np_observe_notifications.DESC;
    }

    public static MethodHandle np_observe_notifications$handle() {
        return np_observe_notifications.HANDLE;
    }

    public static MemorySegment np_observe_notifications$address() {
        return np_observe_notifications.ADDR;
    }

    public static int np_observe_notifications(MemorySegment client, MemorySegment notification_spec) {
        var mh$ = np_observe_notifications.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_observe_notifications", client, notification_spec);
            }
            return (int)mh$.invokeExact(client, notification_spec);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_set_notify_callback {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("np_set_notify_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_set_notify_callback$descriptor() {
        return np_set_notify_callback.DESC;
    }

    public static MethodHandle np_set_notify_callback$handle() {
        return np_set_notify_callback.HANDLE;
    }

    public static MemorySegment np_set_notify_callback$address() {
        return np_set_notify_callback.ADDR;
    }

    /**
     * notify_cb is passed as a raw address. If it is an upcall stub, its arena has to stay open
     * for as long as native code may still call it.
     */
    public static int np_set_notify_callback(MemorySegment client, MemorySegment notify_cb, MemorySegment user_data) {
        var mh$ = np_set_notify_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_set_notify_callback", client, notify_cb, user_data);
            }
            return (int)mh$.invokeExact(client, notify_cb, user_data);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The PREBOARD codes keep 0, -1 and -2 with the same names as NP_E but extend further,
     * skipping from -6 to -10 and ending at -256.
     */
    private static final int PREBOARD_E_SUCCESS = (int)0L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_SUCCESS = 0
     * }
     */
    public static int PREBOARD_E_SUCCESS() {
        return PREBOARD_E_SUCCESS;
    }

    private static final int PREBOARD_E_INVALID_ARG = (int)-1L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_INVALID_ARG = -1
     * }
     */
    public static int PREBOARD_E_INVALID_ARG() {
        return PREBOARD_E_INVALID_ARG;
    }

    private static final int PREBOARD_E_PLIST_ERROR = (int)-2L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_PLIST_ERROR = -2
     * }
     */
    public static int PREBOARD_E_PLIST_ERROR() {
        return PREBOARD_E_PLIST_ERROR;
    }

    private static final int PREBOARD_E_MUX_ERROR = (int)-3L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_MUX_ERROR = -3
     * }
     */
    public static int PREBOARD_E_MUX_ERROR() {
        return PREBOARD_E_MUX_ERROR;
    }

    private static final int PREBOARD_E_SSL_ERROR = (int)-4L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_SSL_ERROR = -4
     * }
     */
    public static int PREBOARD_E_SSL_ERROR() {
        return PREBOARD_E_SSL_ERROR;
    }

    private static final int PREBOARD_E_NOT_ENOUGH_DATA = (int)-5L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_NOT_ENOUGH_DATA = -5
     * }
     */
    public static int PREBOARD_E_NOT_ENOUGH_DATA() {
        return PREBOARD_E_NOT_ENOUGH_DATA;
    }

    private static final int PREBOARD_E_TIMEOUT = (int)-6L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_TIMEOUT = -6
     * }
     */
    public static int PREBOARD_E_TIMEOUT() {
        return PREBOARD_E_TIMEOUT;
    }

    private static final int PREBOARD_E_OP_IN_PROGRESS = (int)-10L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_OP_IN_PROGRESS = -10
     * }
     */
    public static int PREBOARD_E_OP_IN_PROGRESS() {
        return PREBOARD_E_OP_IN_PROGRESS;
    }

    private static final int PREBOARD_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_UNKNOWN_ERROR = -256
     * }
     */
    public static int PREBOARD_E_UNKNOWN_ERROR() {
        return PREBOARD_E_UNKNOWN_ERROR;
    }

    /**
     * {@snippet lang=c :
     * preboard_client_t = pointer
     * }
     */
    public static final AddressLayout preboard_client_t = mibevel_h.C_POINTER;

    /**
     * These SERVICE_E codes reuse numbers with other meanings: -5 is START_SERVICE_ERROR here but
     * NOT_ENOUGH_DATA among the PREBOARD codes, and timeout is -7 here against -6 there. A status
     * must be read against the code family of the call that returned it.
     */
    private static final int SERVICE_E_SUCCESS = (int)0L;

    private static final int SERVICE_E_INVALID_ARG = (int)-1L;

    private static final int SERVICE_E_MUX_ERROR = (int)-3L;

    private static final int SERVICE_E_SSL_ERROR = (int)-4L;

    private static final int SERVICE_E_START_SERVICE_ERROR = (int)-5L;

    private static final int SERVICE_E_NOT_ENOUGH_DATA = (int)-6L;

    private static final int SERVICE_E_TIMEOUT = (int)-7L;

    private static final int SERVICE_E_UNKNOWN_ERROR = (int)-256L;

    private static class preboard_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_client_new");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_client_new$descriptor() {
        return preboard_client_new.DESC;
    }

    public static MethodHandle preboard_client_new$handle() {
        return preboard_client_new.HANDLE;
    }

    public static MemorySegment preboard_client_new$address() {
        return preboard_client_new.ADDR;
    }

    public static int preboard_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = preboard_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_client_start_service");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_client_start_service$descriptor() {
        return preboard_client_start_service.DESC;
    }

    public static MethodHandle preboard_client_start_service$handle() {
        return preboard_client_start_service.HANDLE;
    }

    public static MemorySegment preboard_client_start_service$address() {
        return preboard_client_start_service.ADDR;
    }

    public static int preboard_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = preboard_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_client_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_client_free$descriptor() {
        return preboard_client_free.DESC;
    }

    public static MethodHandle preboard_client_free$handle() {
        return preboard_client_free.HANDLE;
    }

    public static MemorySegment preboard_client_free$address() {
        return preboard_client_free.ADDR;
    }

    public static int preboard_client_free(MemorySegment client) {
        var mh$ = preboard_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_send");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_send$descriptor() {
        return preboard_send.DESC;
    }

    public static MethodHandle preboard_send$handle() {
        return preboard_send.HANDLE;
    }

    public static MemorySegment preboard_send$address() {
        return preboard_send.ADDR;
    }

    public static int preboard_send(MemorySegment client, MemorySegment plist) {
        var mh$ = preboard_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_send", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("preboard_receive");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_receive$descriptor() {
        return preboard_receive.DESC;
    }

    public static MethodHandle preboard_receive$handle() {
        return preboard_receive.HANDLE;
    }

    public static MemorySegment preboard_receive$address() {
        return preboard_receive.ADDR;
    }

    /**
     * Declared identically to preboard_send, with two pointers in and an int out. The descriptor
     * alone does not show whether plist is read or written.
     */
    public static int preboard_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = preboard_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_receive", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
}

package org.mibevel;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Static bindings to native lockdownd functions, plus integer constants. Every wrapper returns the
 * native int status unchanged and never turns a nonzero status into an exception, so callers must
 * check it themselves. C_INT, C_POINTER, TRACE_DOWNCALLS and traceDowncall are inherited from
 * mibevel_h$shared.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are searched first among libraries that this class's loader loaded through
     * System.load or System.loadLibrary, then in the platform's default libraries. The native
     * library therefore has to be loaded before any wrapper below is first used. Otherwise
     * findOrThrow throws NoSuchElementException while a holder class initializes.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * (int) narrows a long literal. Every constant in this file fits in an int, so the cast never
     * alters a value.
     */
    private static final int LOCKDOWN_CU_PAIRING_PIN_REQUESTED = (int) 0L;
    /**
     * Callers read the value through this method, not through a constant, so changing it here
     * takes effect without recompiling them.
     */
    public static int LOCKDOWN_CU_PAIRING_PIN_REQUESTED() {
        return LOCKDOWN_CU_PAIRING_PIN_REQUESTED;
    }
    private static final int LOCKDOWN_CU_PAIRING_DEVICE_INFO = (int) 1L;
    public static int LOCKDOWN_CU_PAIRING_DEVICE_INFO() {
        return LOCKDOWN_CU_PAIRING_DEVICE_INFO;
    }
    private static final int LOCKDOWN_CU_PAIRING_ERROR = (int) 2L;
    public static int LOCKDOWN_CU_PAIRING_ERROR() {
        return LOCKDOWN_CU_PAIRING_ERROR;
    }

    /**
     * Each holder class is initialized only on first access to DESC, ADDR or HANDLE, so the symbol
     * is resolved lazily and separately for each function, and a missing symbol breaks only that
     * function. A lookup failure surfaces as ExceptionInInitializerError on first use and as
     * NoClassDefFoundError on every later use, not as the original exception.
     */
    private static class lockdownd_client_new {

            /**
             * The return value is a C int and the function takes three pointers. The wrapper's
             * Java signature must match this count, order and kind exactly: int for C_INT and
             * MemorySegment for each C_POINTER.
             */
            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_client_new");

            /**
             * The handle is built once per holder and shared by every call to this function.
             */
            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        /**
         * Calling any of the three accessors initializes the holder as well, so each one can
         * trigger the symbol lookup and its failure.
         */
        public static FunctionDescriptor lockdownd_client_new$descriptor() {
            return lockdownd_client_new.DESC;
        }

        public static MethodHandle lockdownd_client_new$handle() {
            return lockdownd_client_new.HANDLE;
        }

        public static MemorySegment lockdownd_client_new$address() {
            return lockdownd_client_new.ADDR;
        }

        /**
         * Every pointer argument is passed as a MemorySegment whose address the native code
         * receives. Segments must stay alive for the whole call.
         */
        public static int lockdownd_client_new(MemorySegment device, MemorySegment client, MemorySegment label) {
            var mh$ = lockdownd_client_new.HANDLE;
            try {
                // Tracing happens before the native call, so the name and arguments reach
                // traceDowncall even if the call then crashes or never returns.
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_client_new", device, client, label);
                }
                // invokeExact requires the call-site type to equal the handle's type exactly, here
                // three MemorySegment arguments and an int result. Dropping the (int) cast or
                // passing a differently typed argument compiles but throws
                // WrongMethodTypeException at run time.
                return (int)mh$.invokeExact(device, client, label);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_client_new_with_handshake {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_client_new_with_handshake");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_client_new_with_handshake$descriptor() {
            return lockdownd_client_new_with_handshake.DESC;
        }

        public static MethodHandle lockdownd_client_new_with_handshake$handle() {
            return lockdownd_client_new_with_handshake.HANDLE;
        }

        public static MemorySegment lockdownd_client_new_with_handshake$address() {
            return lockdownd_client_new_with_handshake.ADDR;
        }

        public static int lockdownd_client_new_with_handshake(MemorySegment device, MemorySegment client, MemorySegment label) {
            var mh$ = lockdownd_client_new_with_handshake.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_client_new_with_handshake", device, client, label);
                }
                return (int)mh$.invokeExact(device, client, label);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_client_free {

            /**
             * Only one argument. Adding a parameter to the wrapper without changing this
             * descriptor makes invokeExact fail.
             */
            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_client_free");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_client_free$descriptor() {
            return lockdownd_client_free.DESC;
        }

        public static MethodHandle lockdownd_client_free$handle() {
            return lockdownd_client_free.HANDLE;
        }

        public static MemorySegment lockdownd_client_free$address() {
            return lockdownd_client_free.ADDR;
        }

        public static int lockdownd_client_free(MemorySegment client) {
            var mh$ = lockdownd_client_free.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_client_free", client);
                }
                return (int)mh$.invokeExact(client);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_query_type {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_query_type");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_query_type$descriptor() {
            return lockdownd_query_type.DESC;
        }

        public static MethodHandle lockdownd_query_type$handle() {
            return lockdownd_query_type.HANDLE;
        }

        public static MemorySegment lockdownd_query_type$address() {
            return lockdownd_query_type.ADDR;
        }

        public static int lockdownd_query_type(MemorySegment client, MemorySegment type) {
            var mh$ = lockdownd_query_type.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_query_type", client, type);
                }
                return (int)mh$.invokeExact(client, type);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_get_value {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_get_value");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_get_value$descriptor() {
            return lockdownd_get_value.DESC;
        }

        public static MethodHandle lockdownd_get_value$handle() {
            return lockdownd_get_value.HANDLE;
        }

        public static MemorySegment lockdownd_get_value$address() {
            return lockdownd_get_value.ADDR;
        }

        /**
         * The handle maps arguments by position, and all four are MemorySegment, so swapping
         * domain and key still compiles and runs but hands each value to the wrong native
         * parameter. The order here must follow DESC and the native signature.
         */
        public static int lockdownd_get_value(MemorySegment client, MemorySegment domain, MemorySegment key, MemorySegment value) {
            var mh$ = lockdownd_get_value.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_get_value", client, domain, key, value);
                }
                return (int)mh$.invokeExact(client, domain, key, value);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_set_value {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_set_value");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_set_value$descriptor() {
            return lockdownd_set_value.DESC;
        }

        public static MethodHandle lockdownd_set_value$handle() {
            return lockdownd_set_value.HANDLE;
        }

        public static MemorySegment lockdownd_set_value$address() {
            return lockdownd_set_value.ADDR;
        }

        public static int lockdownd_set_value(MemorySegment client, MemorySegment domain, MemorySegment key, MemorySegment value) {
            var mh$ = lockdownd_set_value.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_set_value", client, domain, key, value);
                }
                return (int)mh$.invokeExact(client, domain, key, value);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_remove_value {

            /**
             * Three arguments, one fewer than get and set, because no value pointer is passed. The
             * wrapper at 299 must keep the same count.
             */
            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_remove_value");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_remove_value$descriptor() {
            return lockdownd_remove_value.DESC;
        }

        public static MethodHandle lockdownd_remove_value$handle() {
            return lockdownd_remove_value.HANDLE;
        }

        public static MemorySegment lockdownd_remove_value$address() {
            return lockdownd_remove_value.ADDR;
        }

        public static int lockdownd_remove_value(MemorySegment client, MemorySegment domain, MemorySegment key) {
            var mh$ = lockdownd_remove_value.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_remove_value", client, domain, key);
                }
                return (int)mh$.invokeExact(client, domain, key);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_start_service {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_start_service");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_start_service$descriptor() {
            return lockdownd_start_service.DESC;
        }

        public static MethodHandle lockdownd_start_service$handle() {
            return lockdownd_start_service.HANDLE;
        }

        public static MemorySegment lockdownd_start_service$address() {
            return lockdownd_start_service.ADDR;
        }

        public static int lockdownd_start_service(MemorySegment client, MemorySegment identifier, MemorySegment service) {
            var mh$ = lockdownd_start_service.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_start_service", client, identifier, service);
                }
                return (int)mh$.invokeExact(client, identifier, service);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_start_service_with_escrow_bag {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_start_service_with_escrow_bag");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_start_service_with_escrow_bag$descriptor() {
            return lockdownd_start_service_with_escrow_bag.DESC;
        }

        public static MethodHandle lockdownd_start_service_with_escrow_bag$handle() {
            return lockdownd_start_service_with_escrow_bag.HANDLE;
        }

        public static MemorySegment lockdownd_start_service_with_escrow_bag$address() {
            return lockdownd_start_service_with_escrow_bag.ADDR;
        }

        public static int lockdownd_start_service_with_escrow_bag(MemorySegment client, MemorySegment identifier, MemorySegment service) {
            var mh$ = lockdownd_start_service_with_escrow_bag.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_start_service_with_escrow_bag", client, identifier, service);
                }
                return (int)mh$.invokeExact(client, identifier, service);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_start_session {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_start_session");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_start_session$descriptor() {
            return lockdownd_start_session.DESC;
        }

        public static MethodHandle lockdownd_start_session$handle() {
            return lockdownd_start_session.HANDLE;
        }

        public static MemorySegment lockdownd_start_session$address() {
            return lockdownd_start_session.ADDR;
        }

        /**
         * ssl_enabled is a pointer like the other arguments, so no Java boolean or int can be
         * passed here. The caller supplies a segment.
         */
        public static int lockdownd_start_session(MemorySegment client, MemorySegment host_id, MemorySegment session_id, MemorySegment ssl_enabled) {
            var mh$ = lockdownd_start_session.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_start_session", client, host_id, session_id, ssl_enabled);
                }
                return (int)mh$.invokeExact(client, host_id, session_id, ssl_enabled);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_stop_session {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_stop_session");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_stop_session$descriptor() {
            return lockdownd_stop_session.DESC;
        }

        public static MethodHandle lockdownd_stop_session$handle() {
            return lockdownd_stop_session.HANDLE;
        }

        public static MemorySegment lockdownd_stop_session$address() {
            return lockdownd_stop_session.ADDR;
        }

        public static int lockdownd_stop_session(MemorySegment client, MemorySegment session_id) {
            var mh$ = lockdownd_stop_session.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_stop_session", client, session_id);
                }
                return (int)mh$.invokeExact(client, session_id);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_send {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_send");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_send$descriptor() {
            return lockdownd_send.DESC;
        }

        public static MethodHandle lockdownd_send$handle() {
            return lockdownd_send.HANDLE;
        }

        public static MemorySegment lockdownd_send$address() {
            return lockdownd_send.ADDR;
        }

        public static int lockdownd_send(MemorySegment client, MemorySegment plist) {
            var mh$ = lockdownd_send.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_send", client, plist);
                }
                return (int)mh$.invokeExact(client, plist);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_receive {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_receive");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_receive$descriptor() {
            return lockdownd_receive.DESC;
        }

        public static MethodHandle lockdownd_receive$handle() {
            return lockdownd_receive.HANDLE;
        }

        public static MemorySegment lockdownd_receive$address() {
            return lockdownd_receive.ADDR;
        }

        public static int lockdownd_receive(MemorySegment client, MemorySegment plist) {
            var mh$ = lockdownd_receive.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_receive", client, plist);
                }
                return (int)mh$.invokeExact(client, plist);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    /**
     * Codes run contiguously from 1 to 23, then resume at 30 through 33. Nothing here is named 0
     * or 24 to 29, so a status in those ranges matches none of these constants.
     */
    private static final int AFC_E_UNKNOWN_ERROR = (int) 1L;
    private static final int AFC_E_OP_HEADER_INVALID = (int) 2L;
    private static final int AFC_E_NO_RESOURCES = (int) 3L;
    private static final int AFC_E_READ_ERROR = (int) 4L;
    private static final int AFC_E_WRITE_ERROR = (int) 5L;
    private static final int AFC_E_UNKNOWN_PACKET_TYPE = (int) 6L;
    private static final int AFC_E_INVALID_ARG = (int) 7L;
    private static final int AFC_E_OBJECT_NOT_FOUND = (int) 8L;
    private static final int AFC_E_OBJECT_IS_DIR = (int) 9L;
    private static final int AFC_E_PERM_DENIED = (int) 10L;
    private static final int AFC_E_SERVICE_NOT_CONNECTED = (int) 11L;
    private static final int AFC_E_OP_TIMEOUT = (int) 12L;
    private static final int AFC_E_TOO_MUCH_DATA = (int) 13L;
    private static final int AFC_E_END_OF_DATA = (int) 14L;
    private static final int AFC_E_OP_NOT_SUPPORTED = (int) 15L;
    private static final int AFC_E_OBJECT_EXISTS = (int) 16L;
    private static final int AFC_E_OBJECT_BUSY = (int) 17L;
    private static final int AFC_E_NO_SPACE_LEFT = (int) 18L;
    private static final int AFC_E_OP_WOULD_BLOCK = (int) 19L;
    private static final int AFC_E_IO_ERROR = (int) 20L;
    private static final int AFC_E_OP_INTERRUPTED = (int) 21L;
    private static final int AFC_E_OP_IN_PROGRESS = (int) 22L;
    private static final int AFC_E_INTERNAL_ERROR = (int) 23L;
    private static final int AFC_E_MUX_ERROR = (int) 30L;
    private static final int AFC_E_NO_MEM = (int) 31L;
    private static final int AFC_E_NOT_ENOUGH_DATA = (int) 32L;
    private static final int AFC_E_DIR_NOT_EMPTY = (int) 33L;
    /**
     * This is the only negative value in the group, so a status has to be compared as a signed
     * int.
     */
    private static final int AFC_E_FORCE_SIGNED_TYPE = (int) -1L;
    /**
     * Open modes 1 to 6 reuse numbers that also appear in AFC_HARDLINK, AFC_SYMLINK and the lock
     * values. For example, 1 is both AFC_FOPEN_RDONLY and AFC_HARDLINK, so a raw int only has
     * meaning together with the call it is passed to.
     */
    private static final int AFC_FOPEN_RDONLY = (int) 1L;
    private static final int AFC_FOPEN_RW = (int) 2L;
    private static final int AFC_FOPEN_WRONLY = (int) 3L;
    private static final int AFC_FOPEN_WR = (int) 4L;
    private static final int AFC_FOPEN_APPEND = (int) 5L;
    private static final int AFC_FOPEN_RDAPPEND = (int) 6L;
    private static final int AFC_HARDLINK = (int) 1L;
    private static final int AFC_SYMLINK = (int) 2L;
    /**
     * The lock values 5, 6 and 12 are not contiguous. Use them only by name, never by computing
     * one from another.
     */
    private static final int AFC_LOCK_SH = (int) 5L;
    private static final int AFC_LOCK_EX = (int) 6L;
    private static final int AFC_LOCK_UN = (int) 12L;

}

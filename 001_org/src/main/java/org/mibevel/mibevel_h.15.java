package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Static bindings into the native library. Each function has a lazily built descriptor, address
 * and downcall handle, plus a wrapper that optionally traces the call and then invokes the handle.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are looked up first among libraries loaded through this class's loader (System.load
     * or System.loadLibrary), then in the platform linker's default libraries. The native library
     * must be loaded before any nested holder class below is first used. If it is not, findOrThrow
     * fails during that holder's static initialisation, and every later use of that holder then
     * fails with NoClassDefFoundError.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Each function gets its own nested holder so that its symbol lookup and handle creation run
     * only when that function is first touched. A symbol missing from the loaded library breaks
     * only that one function, not the whole class.
     */
    private static class debugserver_encode_string {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("debugserver_encode_string");

        /**
         * The handle's Java type comes from DESC: C_POINTER maps to MemorySegment, C_INT to int,
         * and C_LONG to long. Changing a layout here without changing the wrapper's parameter and
         * return types makes invokeExact throw WrongMethodTypeException.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * The wrapper takes three pointers and returns nothing. Any result has to come back through
     * memory the pointer arguments refer to.
     */
    public static void debugserver_encode_string(MemorySegment buffer, MemorySegment encoded_buffer, MemorySegment encoded_length) {
        var mh$ = debugserver_encode_string.HANDLE;
        try {
            // Tracing, when switched on, logs the function name and the raw arguments before the
            // native call, so a call that crashes the process is still recorded.
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_encode_string", buffer, encoded_buffer, encoded_length);
            }
            // invokeExact matches the static types at this call site exactly: three MemorySegments
            // and a void result. Adding a cast or widening an argument type breaks the match.
            mh$.invokeExact(buffer, encoded_buffer, encoded_length);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class debugserver_decode_string {
        /**
         * The length is a C long. The wrapper below passes a Java long, so invokeExact only lines
         * up while C_LONG is a 64-bit layout.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("debugserver_decode_string");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code debugserver_decode_string}.
     */
    public static FunctionDescriptor debugserver_decode_string$descriptor() {
        // This returns the cached descriptor, which is the one shared instance also used to build
        // the handle.
        return debugserver_decode_string.DESC;
    }

    /**
     * Downcall method handle for {@code debugserver_decode_string}.
     */
    public static MethodHandle debugserver_decode_string$handle() {
        // This returns the same cached handle the wrapper uses. Invoking it directly skips the
        // tracing and the exception wrapping done in the wrapper method.
        return debugserver_decode_string.HANDLE;
    }

    /**
     * Address for {@code debugserver_decode_string}.
     */
    public static MemorySegment debugserver_decode_string$address() {
        // This returns the resolved symbol address. Reading it forces the holder to initialise, so
        // it throws here if the symbol is missing.
        return debugserver_decode_string.ADDR;
    }

    /**
     * The decode wrapper takes an explicit length, so the encoded input is read by count rather
     * than up to a terminator.
     */
    public static void debugserver_decode_string(MemorySegment encoded_buffer, long encoded_length, MemorySegment buffer) {
        var mh$ = debugserver_decode_string.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_decode_string", encoded_buffer, encoded_length, buffer);
            }
            // encoded_length must stay a long at this call site, because passing an int here would
            // not match the handle type exactly.
            mh$.invokeExact(encoded_buffer, encoded_length, buffer);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * These constants mirror native integer status codes. They must keep exactly these values,
     * because results from the native side are compared against them as plain ints.
     */
    private static final int DIAGNOSTICS_RELAY_E_SUCCESS = (int) 0L;

    public static int DIAGNOSTICS_RELAY_E_SUCCESS() {
        return DIAGNOSTICS_RELAY_E_SUCCESS;
    }

    private static final int DIAGNOSTICS_RELAY_E_INVALID_ARG = (int) -1L;

    public static int DIAGNOSTICS_RELAY_E_INVALID_ARG() {
        return DIAGNOSTICS_RELAY_E_INVALID_ARG;
    }

    private static final int DIAGNOSTICS_RELAY_E_PLIST_ERROR = (int) -2L;

    public static int DIAGNOSTICS_RELAY_E_PLIST_ERROR() {
        return DIAGNOSTICS_RELAY_E_PLIST_ERROR;
    }

    private static final int DIAGNOSTICS_RELAY_E_MUX_ERROR = (int) -3L;

    public static int DIAGNOSTICS_RELAY_E_MUX_ERROR() {
        return DIAGNOSTICS_RELAY_E_MUX_ERROR;
    }

    private static final int DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST = (int) -4L;

    public static int DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST() {
        return DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST;
    }

    /**
     * The catch-all failure code sits at -256, well apart from the small negative codes -1 to -4.
     */
    private static final int DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR = (int) -256L;

    public static int DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR() {
        return DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR;
    }

    /**
     * The action flags are distinct single bits, so they can be ORed into one int without
     * clashing. For example, 2 | 8 = 10 carries both WAIT_FOR_DISCONNECT and DISPLAY_FAIL.
     */
    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT = (int) 2L;

    public static int DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT() {
        return DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT;
    }

    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS = (int) 4L;

    public static int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS() {
        return DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS;
    }

    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL = (int) 8L;

    public static int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL() {
        return DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL;
    }

    /**
     * A client handle is represented only as a raw pointer layout. Java sees it as an address,
     * with no size or structure.
     */
    public static final AddressLayout diagnostics_relay_client_t = mibevel_h.C_POINTER;

    /**
     * The FILE_RELAY_E_* values reuse the same numbers as DIAGNOSTICS_RELAY_E_* for 0 to -3 and
     * -256. A bare int code therefore does not reveal which family it came from, and -4 means
     * something different in each family.
     */
    private static final int FILE_RELAY_E_SUCCESS = (int) 0L;

    private static final int FILE_RELAY_E_INVALID_ARG = (int) -1L;

    private static final int FILE_RELAY_E_PLIST_ERROR = (int) -2L;

    private static final int FILE_RELAY_E_MUX_ERROR = (int) -3L;

    private static final int FILE_RELAY_E_INVALID_SOURCE = (int) -4L;

    private static final int FILE_RELAY_E_STAGING_EMPTY = (int) -5L;

    private static final int FILE_RELAY_E_PERMISSION_DENIED = (int) -6L;

    private static final int FILE_RELAY_E_UNKNOWN_ERROR = (int) -256L;

    /**
     * All three arguments are raw addresses, and the result is an int status.
     */
    private static class diagnostics_relay_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_client_new}.
     */
    public static FunctionDescriptor diagnostics_relay_client_new$descriptor() {
        return diagnostics_relay_client_new.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_client_new}.
     */
    public static MethodHandle diagnostics_relay_client_new$handle() {
        return diagnostics_relay_client_new.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_client_new}.
     */
    public static MemorySegment diagnostics_relay_client_new$address() {
        return diagnostics_relay_client_new.ADDR;
    }

    /**
     * The native int status is returned as is and is not turned into an exception. The caller has
     * to compare it with the DIAGNOSTICS_RELAY_E_* values. Any pointer argument that is meant to
     * be NULL should be MemorySegment.NULL rather than Java null.
     */
    public static int diagnostics_relay_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = diagnostics_relay_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_client_new", device, service, client);
            }
            // The (int) cast fixes the call-site return type to int to match C_INT. Without it
            // invokeExact would not match the handle's type.
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * The shape is the same as client_new (three pointers in, int status out), so the two handles
     * are interchangeable at the type level. Passing arguments in the wrong order is not caught.
     */
    private static class diagnostics_relay_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_client_start_service}.
     */
    public static FunctionDescriptor diagnostics_relay_client_start_service$descriptor() {
        return diagnostics_relay_client_start_service.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_client_start_service}.
     */
    public static MethodHandle diagnostics_relay_client_start_service$handle() {
        return diagnostics_relay_client_start_service.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_client_start_service}.
     */
    public static MemorySegment diagnostics_relay_client_start_service$address() {
        return diagnostics_relay_client_start_service.ADDR;
    }

    public static int diagnostics_relay_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = diagnostics_relay_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_client_start_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * free also reports an int status. The wrapper returns it without checking, so a failed free
     * is silent unless the caller inspects the result.
     */
    private static class diagnostics_relay_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_client_free}.
     */
    public static FunctionDescriptor diagnostics_relay_client_free$descriptor() {
        return diagnostics_relay_client_free.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_client_free}.
     */
    public static MethodHandle diagnostics_relay_client_free$handle() {
        return diagnostics_relay_client_free.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_client_free}.
     */
    public static MemorySegment diagnostics_relay_client_free$address() {
        return diagnostics_relay_client_free.ADDR;
    }

    public static int diagnostics_relay_client_free(MemorySegment client) {
        var mh$ = diagnostics_relay_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * This takes just the client pointer and returns an int status.
     */
    private static class diagnostics_relay_goodbye {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_goodbye");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_goodbye}.
     */
    public static FunctionDescriptor diagnostics_relay_goodbye$descriptor() {
        return diagnostics_relay_goodbye.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_goodbye}.
     */
    public static MethodHandle diagnostics_relay_goodbye$handle() {
        return diagnostics_relay_goodbye.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_goodbye}.
     */
    public static MemorySegment diagnostics_relay_goodbye$address() {
        return diagnostics_relay_goodbye.ADDR;
    }

    public static int diagnostics_relay_goodbye(MemorySegment client) {
        var mh$ = diagnostics_relay_goodbye.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_goodbye", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class diagnostics_relay_sleep {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_sleep");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_sleep}.
     */
    public static FunctionDescriptor diagnostics_relay_sleep$descriptor() {
        return diagnostics_relay_sleep.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_sleep}.
     */
    public static MethodHandle diagnostics_relay_sleep$handle() {
        return diagnostics_relay_sleep.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_sleep}.
     */
    public static MemorySegment diagnostics_relay_sleep$address() {
        return diagnostics_relay_sleep.ADDR;
    }

    public static int diagnostics_relay_sleep(MemorySegment client) {
        var mh$ = diagnostics_relay_sleep.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_sleep", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * flags is passed through unchanged as a 32-bit C int. Values built from the ACTION_FLAG bits
     * fit well within that range.
     */
    private static class diagnostics_relay_restart {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_restart");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_restart}.
     */
    public static FunctionDescriptor diagnostics_relay_restart$descriptor() {
        return diagnostics_relay_restart.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_restart}.
     */
    public static MethodHandle diagnostics_relay_restart$handle() {
        return diagnostics_relay_restart.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_restart}.
     */
    public static MemorySegment diagnostics_relay_restart$address() {
        return diagnostics_relay_restart.ADDR;
    }

    /**
     * The flags argument must stay an int for invokeExact to match the C_INT layout. Passing a
     * long here would fail at the call.
     */
    public static int diagnostics_relay_restart(MemorySegment client, int flags) {
        var mh$ = diagnostics_relay_restart.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_restart", client, flags);
            }
            return (int) mh$.invokeExact(client, flags);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * The signature and flags handling are the same as restart.
     */
    private static class diagnostics_relay_shutdown {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_shutdown");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_shutdown}.
     */
    public static FunctionDescriptor diagnostics_relay_shutdown$descriptor() {
        return diagnostics_relay_shutdown.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_shutdown}.
     */
    public static MethodHandle diagnostics_relay_shutdown$handle() {
        return diagnostics_relay_shutdown.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_shutdown}.
     */
    public static MemorySegment diagnostics_relay_shutdown$address() {
        return diagnostics_relay_shutdown.ADDR;
    }

    public static int diagnostics_relay_shutdown(MemorySegment client, int flags) {
        var mh$ = diagnostics_relay_shutdown.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_shutdown", client, flags);
            }
            return (int) mh$.invokeExact(client, flags);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class diagnostics_relay_request_diagnostics {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_request_diagnostics");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_request_diagnostics}.
     */
    public static FunctionDescriptor diagnostics_relay_request_diagnostics$descriptor() {
        return diagnostics_relay_request_diagnostics.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_request_diagnostics}.
     */
    public static MethodHandle diagnostics_relay_request_diagnostics$handle() {
        return diagnostics_relay_request_diagnostics.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_request_diagnostics}.
     */
    public static MemorySegment diagnostics_relay_request_diagnostics$address() {
        return diagnostics_relay_request_diagnostics.ADDR;
    }

    public static int diagnostics_relay_request_diagnostics(MemorySegment client, MemorySegment type, MemorySegment diagnostics) {
        var mh$ = diagnostics_relay_request_diagnostics.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_request_diagnostics", client, type, diagnostics);
            }
            return (int) mh$.invokeExact(client, type, diagnostics);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class diagnostics_relay_query_mobilegestalt {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_query_mobilegestalt");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_query_mobilegestalt}.
     */
    public static FunctionDescriptor diagnostics_relay_query_mobilegestalt$descriptor() {
        return diagnostics_relay_query_mobilegestalt.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_query_mobilegestalt}.
     */
    public static MethodHandle diagnostics_relay_query_mobilegestalt$handle() {
        return diagnostics_relay_query_mobilegestalt.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_query_mobilegestalt}.
     */
    public static MemorySegment diagnostics_relay_query_mobilegestalt$address() {
        return diagnostics_relay_query_mobilegestalt.ADDR;
    }

    public static int diagnostics_relay_query_mobilegestalt(MemorySegment client, MemorySegment keys, MemorySegment result) {
        var mh$ = diagnostics_relay_query_mobilegestalt.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_query_mobilegestalt", client, keys, result);
            }
            return (int) mh$.invokeExact(client, keys, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * This is the only handle here with four pointer arguments. Both entry_name and entry_class
     * are addresses and are passed in that order before result.
     */
    private static class diagnostics_relay_query_ioregistry_entry {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_query_ioregistry_entry");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_query_ioregistry_entry}.
     */
    public static FunctionDescriptor diagnostics_relay_query_ioregistry_entry$descriptor() {
        return diagnostics_relay_query_ioregistry_entry.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_query_ioregistry_entry}.
     */
    public static MethodHandle diagnostics_relay_query_ioregistry_entry$handle() {
        return diagnostics_relay_query_ioregistry_entry.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_query_ioregistry_entry}.
     */
    public static MemorySegment diagnostics_relay_query_ioregistry_entry$address() {
        return diagnostics_relay_query_ioregistry_entry.ADDR;
    }

    /**
     * The argument order at the call must follow DESC: client, entry_name, entry_class, result.
     * Swapping two MemorySegments still type-checks, so a mistake in order is not caught here.
     */
    public static int diagnostics_relay_query_ioregistry_entry(MemorySegment client, MemorySegment entry_name, MemorySegment entry_class, MemorySegment result) {
        var mh$ = diagnostics_relay_query_ioregistry_entry.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_query_ioregistry_entry", client, entry_name, entry_class, result);
            }
            return (int) mh$.invokeExact(client, entry_name, entry_class, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * This holder has the same three-pointer and int shape as query_mobilegestalt.
     */
    private static class diagnostics_relay_query_ioregistry_plane {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_query_ioregistry_plane");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_query_ioregistry_plane}.
     */
    public static FunctionDescriptor diagnostics_relay_query_ioregistry_plane$descriptor() {
        return diagnostics_relay_query_ioregistry_plane.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_query_ioregistry_plane}.
     */
    public static MethodHandle diagnostics_relay_query_ioregistry_plane$handle() {
        return diagnostics_relay_query_ioregistry_plane.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_query_ioregistry_plane}.
     */
    public static MemorySegment diagnostics_relay_query_ioregistry_plane$address() {
        return diagnostics_relay_query_ioregistry_plane.ADDR;
    }
}

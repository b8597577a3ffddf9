package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Binds the native mobilebackup2 and mobilebackup entry points through the foreign function API.
 * Each bound function gets a private holder class with its descriptor, address and method handle,
 * plus a public wrapper that calls it. Status codes come back as plain ints and are never turned
 * into exceptions here.
 */
public class mibevel_h extends mibevel_h$shared {

    // Symbols are looked up in loaded libraries first, then in the platform's default libraries
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * Status codes returned by the mobilebackup2 calls. Zero is success and every failure is
     * negative. The values jump from -8 to -256 for the catch-all code, so callers should compare
     * against these constants rather than a range.
     */
    private static final int MOBILEBACKUP2_E_SUCCESS = 0;
    private static final int MOBILEBACKUP2_E_INVALID_ARG = -1;
    private static final int MOBILEBACKUP2_E_PLIST_ERROR = -2;
    private static final int MOBILEBACKUP2_E_MUX_ERROR = -3;
    private static final int MOBILEBACKUP2_E_SSL_ERROR = -4;
    private static final int MOBILEBACKUP2_E_RECEIVE_TIMEOUT = -5;
    private static final int MOBILEBACKUP2_E_BAD_VERSION = -6;
    private static final int MOBILEBACKUP2_E_REPLY_NOT_OK = -7;
    private static final int MOBILEBACKUP2_E_NO_COMMON_VERSION = -8;
    private static final int MOBILEBACKUP2_E_UNKNOWN_ERROR = -256;


    /**
     * Exposed as methods, so callers read the value at run time and do not compile in a copy of
     * the constant.
     */
    public static int MOBILEBACKUP2_E_SUCCESS() {
        return MOBILEBACKUP2_E_SUCCESS;
    }


    public static int MOBILEBACKUP2_E_INVALID_ARG() {
        return MOBILEBACKUP2_E_INVALID_ARG;
    }


    public static int MOBILEBACKUP2_E_PLIST_ERROR() {
        return MOBILEBACKUP2_E_PLIST_ERROR;
    }


    public static int MOBILEBACKUP2_E_MUX_ERROR() {
        return MOBILEBACKUP2_E_MUX_ERROR;
    }


    public static int MOBILEBACKUP2_E_SSL_ERROR() {
        return MOBILEBACKUP2_E_SSL_ERROR;
    }


    public static int MOBILEBACKUP2_E_RECEIVE_TIMEOUT() {
        return MOBILEBACKUP2_E_RECEIVE_TIMEOUT;
    }


    public static int MOBILEBACKUP2_E_BAD_VERSION() {
        return MOBILEBACKUP2_E_BAD_VERSION;
    }


    public static int MOBILEBACKUP2_E_REPLY_NOT_OK() {
        return MOBILEBACKUP2_E_REPLY_NOT_OK;
    }


    public static int MOBILEBACKUP2_E_NO_COMMON_VERSION() {
        return MOBILEBACKUP2_E_NO_COMMON_VERSION;
    }


    public static int MOBILEBACKUP2_E_UNKNOWN_ERROR() {
        return MOBILEBACKUP2_E_UNKNOWN_ERROR;
    }

    /**
     * The client handle is opaque and is modelled only as a pointer-sized address. Java code never
     * reads a layout behind it.
     */
    public static final AddressLayout mobilebackup2_client_t = C_POINTER;

    /**
     * Status codes in the same scheme as mobilebackup2: zero is success, failures are negative,
     * and -256 is the catch-all.
     */
    private static final int MOBILESYNC_E_SUCCESS = 0;
    private static final int MOBILESYNC_E_INVALID_ARG = -1;
    private static final int MOBILESYNC_E_PLIST_ERROR = -2;
    private static final int MOBILESYNC_E_MUX_ERROR = -3;
    private static final int MOBILESYNC_E_SSL_ERROR = -4;
    private static final int MOBILESYNC_E_RECEIVE_TIMEOUT = -5;
    private static final int MOBILESYNC_E_BAD_VERSION = -6;
    private static final int MOBILESYNC_E_SYNC_REFUSED = -7;
    private static final int MOBILESYNC_E_CANCELLED = -8;
    private static final int MOBILESYNC_E_WRONG_DIRECTION = -9;
    private static final int MOBILESYNC_E_NOT_READY = -10;
    private static final int MOBILESYNC_E_UNKNOWN_ERROR = -256;

    /**
     * Sync type selectors, numbered 0 to 2.
     */
    private static final int MOBILESYNC_SYNC_TYPE_FAST = 0;
    private static final int MOBILESYNC_SYNC_TYPE_SLOW = 1;
    private static final int MOBILESYNC_SYNC_TYPE_RESET = 2;

    /**
     * Holder class. A nested class's static fields initialize on first access, so the symbol
     * lookup and handle creation run only when this function is first used. A missing symbol
     * therefore fails at first use, not when the outer class loads.
     */
    private static class mobilebackup2_client_new {

        /**
         * Return type first, then one layout per parameter in native order. This is the exact
         * signature the handle enforces. If the Java call site's static types differ from it,
         * invokeExact throws WrongMethodTypeException.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException if the symbol is absent. Because it runs in a
         * static initializer, the first access surfaces it as ExceptionInInitializerError and
         * later accesses as NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup2_client_new");

        /**
         * The handle's type is derived from DESC: each C_POINTER becomes MemorySegment and C_INT
         * becomes int.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Reading any of these accessors also initializes the holder, so a lookup failure can surface
     * here as well.
     */
    public static FunctionDescriptor mobilebackup2_client_new$descriptor() {
        return mobilebackup2_client_new.DESC;
    }

    /**
     * For callers that invoke the handle themselves. They must use argument and return types that
     * match the descriptor exactly.
     */
    public static MethodHandle mobilebackup2_client_new$handle() {
        return mobilebackup2_client_new.HANDLE;
    }

    public static MemorySegment mobilebackup2_client_new$address() {
        return mobilebackup2_client_new.ADDR;
    }

    /**
     * Passes the segments straight through and returns the native status code unchanged. Compare
     * the result with the MOBILEBACKUP2_E_ accessors; no failure code is thrown.
     */
    public static int mobilebackup2_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = mobilebackup2_client_new.HANDLE;
        try {
            // Checked on every call, and tracing happens before the native call runs. An argument
            // that makes the native code crash is still logged.
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_client_new", device, service, client);
            }
            // The (int) cast and the MemorySegment argument types form the call-site type that
            // invokeExact checks. Removing the cast or widening an argument to Object breaks the
            // call at run time, not at compile time.
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            // Errors and unchecked exceptions, such as a type mismatch or an illegal segment,
            // propagate as they are.
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact declares Throwable, but a downcall does not raise checked exceptions.
            // This branch only satisfies the compiler.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup2_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_client_start_service$descriptor() {
        return mobilebackup2_client_start_service.DESC;
    }

    public static MethodHandle mobilebackup2_client_start_service$handle() {

        return mobilebackup2_client_start_service.HANDLE;
    }

    public static MemorySegment mobilebackup2_client_start_service$address() {
        return mobilebackup2_client_start_service.ADDR;
    }

    /**
     * Same pattern as mobilebackup2_client_new: three pointers in, an int status out.
     */
    public static int mobilebackup2_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = mobilebackup2_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_client_start_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup2_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_client_free$descriptor() {
        return mobilebackup2_client_free.DESC;
    }

    public static MethodHandle mobilebackup2_client_free$handle() {
        return mobilebackup2_client_free.HANDLE;
    }

    public static MemorySegment mobilebackup2_client_free$address() {
        return mobilebackup2_client_free.ADDR;
    }

    /**
     * The status comes back to the caller. Once this returns, the client handle should not be
     * passed to further calls.
     */
    public static int mobilebackup2_client_free(MemorySegment client) {
        var mh$ = mobilebackup2_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Same wrapper pattern; the int status is returned as is.
     */
    public static int mobilebackup_client_free(MemorySegment client) {
        var mh$ = mobilebackup_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_receive {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_receive$descriptor() {
        return mobilebackup_receive.DESC;
    }

    public static MethodHandle mobilebackup_receive$handle() {
        return mobilebackup_receive.HANDLE;
    }

    public static MemorySegment mobilebackup_receive$address() {
        return mobilebackup_receive.ADDR;
    }

    /**
     * The second argument is passed as a raw address. The native side decides whether it reads it
     * or writes through it.
     */
    public static int mobilebackup_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = mobilebackup_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_receive", client, plist);
            }
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send$descriptor() {
        return mobilebackup_send.DESC;
    }

    public static MethodHandle mobilebackup_send$handle() {
        return mobilebackup_send.HANDLE;
    }

    public static MemorySegment mobilebackup_send$address() {
        return mobilebackup_send.ADDR;
    }

    /**
     * Both arguments are passed as raw addresses with no copying on the Java side. Their memory
     * must remain valid for the duration of the call.
     */
    public static int mobilebackup_send(MemorySegment client, MemorySegment plist) {
        var mh$ = mobilebackup_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send", client, plist);
            }
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_request_backup {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_request_backup");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_request_backup$descriptor() {
        return mobilebackup_request_backup.DESC;
    }

    public static MethodHandle mobilebackup_request_backup$handle() {
        return mobilebackup_request_backup.HANDLE;
    }

    public static MemorySegment mobilebackup_request_backup$address() {
        return mobilebackup_request_backup.ADDR;
    }

    /**
     * Four pointer arguments in this order: client, backup_manifest, base_path, proto_version.
     * Reordering them compiles, but the native side would receive the wrong pointers.
     */
    public static int mobilebackup_request_backup(MemorySegment client, MemorySegment backup_manifest, MemorySegment base_path, MemorySegment proto_version) {
        var mh$ = mobilebackup_request_backup.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_request_backup", client, backup_manifest, base_path, proto_version);
            }
            return (int) mh$.invokeExact(client, backup_manifest, base_path, proto_version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send_backup_file_received {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send_backup_file_received");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send_backup_file_received$descriptor() {
        return mobilebackup_send_backup_file_received.DESC;
    }

    public static MethodHandle mobilebackup_send_backup_file_received$handle() {
        return mobilebackup_send_backup_file_received.HANDLE;
    }

    public static MemorySegment mobilebackup_send_backup_file_received$address() {
        return mobilebackup_send_backup_file_received.ADDR;
    }

    public static int mobilebackup_send_backup_file_received(MemorySegment client) {
        var mh$ = mobilebackup_send_backup_file_received.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send_backup_file_received", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_request_restore {

        /**
         * The third parameter is C_INT, matching the int flags argument. Changing either side
         * alone breaks invokeExact.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_request_restore");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_request_restore$descriptor() {
        return mobilebackup_request_restore.DESC;
    }

    public static MethodHandle mobilebackup_request_restore$handle() {
        return mobilebackup_request_restore.HANDLE;
    }

    public static MemorySegment mobilebackup_request_restore$address() {
        return mobilebackup_request_restore.ADDR;
    }

    /**
     * flags is passed through as a 32-bit C int with no checking of its value.
     */
    public static int mobilebackup_request_restore(MemorySegment client, MemorySegment backup_manifest, int flags, MemorySegment proto_version) {
        var mh$ = mobilebackup_request_restore.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_request_restore", client, backup_manifest, flags, proto_version);
            }
            return (int) mh$.invokeExact(client, backup_manifest, flags, proto_version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_receive_restore_file_received {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_receive_restore_file_received");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_receive_restore_file_received$descriptor() {
        return mobilebackup_receive_restore_file_received.DESC;
    }

    public static MethodHandle mobilebackup_receive_restore_file_received$handle() {
        return mobilebackup_receive_restore_file_received.HANDLE;
    }

    public static MemorySegment mobilebackup_receive_restore_file_received$address() {
        return mobilebackup_receive_restore_file_received.ADDR;
    }

    /**
     * Same two-pointer shape as mobilebackup_receive_restore_application_received. Only the bound
     * symbol name differs.
     */
    public static int mobilebackup_receive_restore_file_received(MemorySegment client, MemorySegment result) {
        var mh$ = mobilebackup_receive_restore_file_received.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_receive_restore_file_received", client, result);
            }
            return (int) mh$.invokeExact(client, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_receive_restore_application_received {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_receive_restore_application_received");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_receive_restore_application_received$descriptor() {
        return mobilebackup_receive_restore_application_received.DESC;
    }

    public static MethodHandle mobilebackup_receive_restore_application_received$handle() {
        return mobilebackup_receive_restore_application_received.HANDLE;
    }

    public static MemorySegment mobilebackup_receive_restore_application_received$address() {
        return mobilebackup_receive_restore_application_received.ADDR;
    }

    public static int mobilebackup_receive_restore_application_received(MemorySegment client, MemorySegment result) {
        var mh$ = mobilebackup_receive_restore_application_received.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_receive_restore_application_received", client, result);
            }
            return (int) mh$.invokeExact(client, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send_restore_complete {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send_restore_complete");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send_restore_complete$descriptor() {
        return mobilebackup_send_restore_complete.DESC;
    }

    public static MethodHandle mobilebackup_send_restore_complete$handle() {
        return mobilebackup_send_restore_complete.HANDLE;
    }

    public static MemorySegment mobilebackup_send_restore_complete$address() {
        return mobilebackup_send_restore_complete.ADDR;
    }

    /**
     * Takes only the client handle and returns the native status unchanged.
     */
    public static int mobilebackup_send_restore_complete(MemorySegment client) {
        var mh$ = mobilebackup_send_restore_complete.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send_restore_complete", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send_error {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send_error");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send_error$descriptor() {
        return mobilebackup_send_error.DESC;
    }

    public static MethodHandle mobilebackup_send_error$handle() {
        return mobilebackup_send_error.HANDLE;
    }

    public static MemorySegment mobilebackup_send_error$address() {
        return mobilebackup_send_error.ADDR;
    }

    /**
     * reason is passed as a raw address. How it is read is up to the native function.
     */
    public static int mobilebackup_send_error(MemorySegment client, MemorySegment reason) {
        var mh$ = mobilebackup_send_error.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send_error", client, reason);
            }
            return (int) mh$.invokeExact(client, reason);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class mibevel_h extends mibevel_h$shared {
    /**
     * Libraries loaded through this class's loader are searched first and the platform's default
     * libraries second, so a bundled mibevel wins over a system copy that exports the
     * same names.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());
    /**
     * These status codes stay private and are exposed through the accessor methods further down.
     * Zero means success and every failure is negative, with -256 as the catch-all.
     */
    private static final int MOBILEBACKUP_E_SUCCESS = 0;
    private static final int MOBILEBACKUP_E_INVALID_ARG = -1;
    private static final int MOBILEBACKUP_E_PLIST_ERROR = -2;
    private static final int MOBILEBACKUP_E_MUX_ERROR = -3;
    private static final int MOBILEBACKUP_E_SSL_ERROR = -4;
    private static final int MOBILEBACKUP_E_RECEIVE_TIMEOUT = -5;
    private static final int MOBILEBACKUP_E_BAD_VERSION = -6;
    private static final int MOBILEBACKUP_E_REPLY_NOT_OK = -7;
    private static final int MOBILEBACKUP_E_UNKNOWN_ERROR = -256;

    /**
     * Each holder class is initialised only when something first touches it, so a symbol is looked
     * up and its handle built on the first call or accessor use, not when the outer class loads.
     * If the symbol is absent, findOrThrow fails inside the initialiser. The first use then gets
     * ExceptionInInitializerError, and every later use gets NoClassDefFoundError.
     */
    private static class mobileactivation_client_new {

        /**
         * The layouts must match the native prototype exactly: an int return and three pointer
         * arguments. A mismatch is not detected here and only shows up as corrupted values or a
         * crash at call time.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_client_new");

        /**
         * The handle is built once per holder and shared by all callers and threads. No linker
         * options are given, so only native or MemorySegment.NULL arguments are accepted; a heap
         * segment is rejected with IllegalArgumentException.
         */
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_client_new.
     */
    public static FunctionDescriptor mobileactivation_client_new$descriptor() {
        // Reading this accessor initialises the holder, so a missing symbol fails here just as it
        // would on a call.
        return mobileactivation_client_new.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_client_new.
     */
    public static MethodHandle mobileactivation_client_new$handle() {
        return mobileactivation_client_new.HANDLE;
    }

    /**
     * Address for mobileactivation_client_new.
     */
    public static MemorySegment mobileactivation_client_new$address() {
        return mobileactivation_client_new.ADDR;
    }

    /**
     * All three arguments are forwarded as raw addresses with no checking on the Java side. The
     * int result is the library's status code and is returned unchanged; a failure never becomes
     * an exception here.
     */
    public static int mobileactivation_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = mobileactivation_client_new.HANDLE;
        try {
            // Tracing logs only the name and arguments before the call. The returned status is not
            // traced.
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_client_new", device, service, client);
            }
            // invokeExact requires the static types to match the handle's type (MemorySegment,
            // MemorySegment, MemorySegment)int exactly. Dropping the (int) cast or widening an
            // argument's declared type throws WrongMethodTypeException.
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobileactivation_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_client_start_service");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_client_start_service.
     */
    public static FunctionDescriptor mobileactivation_client_start_service$descriptor() {
        return mobileactivation_client_start_service.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_client_start_service.
     */
    public static MethodHandle mobileactivation_client_start_service$handle() {
        return mobileactivation_client_start_service.HANDLE;
    }

    /**
     * Address for mobileactivation_client_start_service.
     */
    public static MemorySegment mobileactivation_client_start_service$address() {
        return mobileactivation_client_start_service.ADDR;
    }

    /**
     * label is an address, not a Java String. Text must first be copied into native memory, for
     * example with Arena.allocateFrom, and that memory must stay alive until the call returns.
     */
    public static int mobileactivation_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = mobileactivation_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_client_start_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobileactivation_client_free {

        /**
         * This function takes a single pointer and still returns an int status, which the wrapper
         * passes back as is.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_client_free");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_client_free.
     */
    public static FunctionDescriptor mobileactivation_client_free$descriptor() {
        return mobileactivation_client_free.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_client_free.
     */
    public static MethodHandle mobileactivation_client_free$handle() {
        return mobileactivation_client_free.HANDLE;
    }

    /**
     * Address for mobileactivation_client_free.
     */
    public static MemorySegment mobileactivation_client_free$address() {
        return mobileactivation_client_free.ADDR;
    }

    /**
     * The client address is handed over as is. Nothing here stops a second free of the same
     * address or later use of it.
     */
    public static int mobileactivation_client_free(MemorySegment client) {
        var mh$ = mobileactivation_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobileactivation_get_activation_state {

        /**
         * Two pointer arguments; the wrapper neither reads nor checks what the callee leaves
         * behind state.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_get_activation_state");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_get_activation_state.
     */
    public static FunctionDescriptor mobileactivation_get_activation_state$descriptor() {
        return mobileactivation_get_activation_state.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_get_activation_state.
     */
    public static MethodHandle mobileactivation_get_activation_state$handle() {
        return mobileactivation_get_activation_state.HANDLE;
    }

    /**
     * Address for mobileactivation_get_activation_state.
     */
    public static MemorySegment mobileactivation_get_activation_state$address() {
        return mobileactivation_get_activation_state.ADDR;
    }

    public static int mobileactivation_get_activation_state(MemorySegment client, MemorySegment state) {
        var mh$ = mobileactivation_get_activation_state.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_get_activation_state", client, state);
            }
            return (int) mh$.invokeExact(client, state);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobileactivation_create_activation_session_info {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_create_activation_session_info");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_create_activation_session_info.
     */
    public static FunctionDescriptor mobileactivation_create_activation_session_info$descriptor() {
        return mobileactivation_create_activation_session_info.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_create_activation_session_info.
     */
    public static MethodHandle mobileactivation_create_activation_session_info$handle() {
        return mobileactivation_create_activation_session_info.HANDLE;
    }

    /**
     * Address for mobileactivation_create_activation_session_info.
     */
    public static MemorySegment mobileactivation_create_activation_session_info$address() {
        return mobileactivation_create_activation_session_info.ADDR;
    }

    /**
     * blob is passed as a bare address; its allocation and lifetime are the caller's concern.
     */
    public static int mobileactivation_create_activation_session_info(MemorySegment client, MemorySegment blob) {
        var mh$ = mobileactivation_create_activation_session_info.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_create_activation_session_info", client, blob);
            }
            return (int) mh$.invokeExact(client, blob);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobileactivation_create_activation_info {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_create_activation_info");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_create_activation_info.
     */
    public static FunctionDescriptor mobileactivation_create_activation_info$descriptor() {
        return mobileactivation_create_activation_info.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_create_activation_info.
     */
    public static MethodHandle mobileactivation_create_activation_info$handle() {
        return mobileactivation_create_activation_info.HANDLE;
    }

    /**
     * Address for mobileactivation_create_activation_info.
     */
    public static MemorySegment mobileactivation_create_activation_info$address() {
        return mobileactivation_create_activation_info.ADDR;
    }

    public static int mobileactivation_create_activation_info(MemorySegment client, MemorySegment info) {
        var mh$ = mobileactivation_create_activation_info.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_create_activation_info", client, info);
            }
            return (int) mh$.invokeExact(client, info);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same int return as the other wrappers, with three pointer arguments instead of two, so this
     * descriptor and the wrapper's parameter list must change together.
     */
    private static class mobileactivation_create_activation_info_with_session {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_create_activation_info_with_session");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_create_activation_info_with_session.
     */
    public static FunctionDescriptor mobileactivation_create_activation_info_with_session$descriptor() {
        return mobileactivation_create_activation_info_with_session.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_create_activation_info_with_session.
     */
    public static MethodHandle mobileactivation_create_activation_info_with_session$handle() {
        return mobileactivation_create_activation_info_with_session.HANDLE;
    }

    /**
     * Address for mobileactivation_create_activation_info_with_session.
     */
    public static MemorySegment mobileactivation_create_activation_info_with_session$address() {
        return mobileactivation_create_activation_info_with_session.ADDR;
    }

    /**
     * The argument order (client, handshake_response, info) must follow the descriptor order,
     * since invokeExact maps arguments by position.
     */
    public static int mobileactivation_create_activation_info_with_session(MemorySegment client, MemorySegment handshake_response, MemorySegment info) {
        var mh$ = mobileactivation_create_activation_info_with_session.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_create_activation_info_with_session", client, handshake_response, info);
            }
            return (int) mh$.invokeExact(client, handshake_response, info);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobileactivation_activate {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_activate");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_activate.
     */
    public static FunctionDescriptor mobileactivation_activate$descriptor() {
        return mobileactivation_activate.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_activate.
     */
    public static MethodHandle mobileactivation_activate$handle() {
        return mobileactivation_activate.HANDLE;
    }

    /**
     * Address for mobileactivation_activate.
     */
    public static MemorySegment mobileactivation_activate$address() {
        return mobileactivation_activate.ADDR;
    }

    public static int mobileactivation_activate(MemorySegment client, MemorySegment activation_record) {
        var mh$ = mobileactivation_activate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_activate", client, activation_record);
            }
            return (int) mh$.invokeExact(client, activation_record);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The session variant adds a third pointer, headers, after activation_record. The two-argument
     * mobileactivation_activate uses its own descriptor and handle.
     */
    private static class mobileactivation_activate_with_session {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_activate_with_session");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_activate_with_session.
     */
    public static FunctionDescriptor mobileactivation_activate_with_session$descriptor() {
        return mobileactivation_activate_with_session.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_activate_with_session.
     */
    public static MethodHandle mobileactivation_activate_with_session$handle() {
        return mobileactivation_activate_with_session.HANDLE;
    }

    /**
     * Address for mobileactivation_activate_with_session.
     */
    public static MemorySegment mobileactivation_activate_with_session$address() {
        return mobileactivation_activate_with_session.ADDR;
    }

    public static int mobileactivation_activate_with_session(MemorySegment client, MemorySegment activation_record, MemorySegment headers) {
        var mh$ = mobileactivation_activate_with_session.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_activate_with_session", client, activation_record, headers);
            }
            return (int) mh$.invokeExact(client, activation_record, headers);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Deactivation takes only the client pointer and returns an int status.
     */
    private static class mobileactivation_deactivate {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_deactivate");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobileactivation_deactivate.
     */
    public static FunctionDescriptor mobileactivation_deactivate$descriptor() {
        return mobileactivation_deactivate.DESC;
    }

    /**
     * Downcall method handle for mobileactivation_deactivate.
     */
    public static MethodHandle mobileactivation_deactivate$handle() {
        return mobileactivation_deactivate.HANDLE;
    }

    /**
     * Address for mobileactivation_deactivate.
     */
    public static MemorySegment mobileactivation_deactivate$address() {
        return mobileactivation_deactivate.ADDR;
    }

    public static int mobileactivation_deactivate(MemorySegment client) {
        var mh$ = mobileactivation_deactivate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobileactivation_deactivate", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Each constant gets an accessor so callers see a method, while the field itself stays
     * private.
     */
    public static int MOBILEBACKUP_E_SUCCESS() {
        return MOBILEBACKUP_E_SUCCESS;
    }

    public static int MOBILEBACKUP_E_INVALID_ARG() {
        return MOBILEBACKUP_E_INVALID_ARG;
    }

    public static int MOBILEBACKUP_E_PLIST_ERROR() {
        return MOBILEBACKUP_E_PLIST_ERROR;
    }

    public static int MOBILEBACKUP_E_MUX_ERROR() {
        return MOBILEBACKUP_E_MUX_ERROR;
    }

    public static int MOBILEBACKUP_E_SSL_ERROR() {
        return MOBILEBACKUP_E_SSL_ERROR;
    }

    public static int MOBILEBACKUP_E_RECEIVE_TIMEOUT() {
        return MOBILEBACKUP_E_RECEIVE_TIMEOUT;
    }

    public static int MOBILEBACKUP_E_BAD_VERSION() {
        return MOBILEBACKUP_E_BAD_VERSION;
    }

    public static int MOBILEBACKUP_E_REPLY_NOT_OK() {
        return MOBILEBACKUP_E_REPLY_NOT_OK;
    }

    /**
     * -256 sits well apart from the consecutive small negative codes, so callers cannot reach it
     * by counting down from -1.
     */
    public static int MOBILEBACKUP_E_UNKNOWN_ERROR() {
        return MOBILEBACKUP_E_UNKNOWN_ERROR;
    }

    /**
     * The client type is modelled only as a pointer layout, so the handle is opaque on the Java
     * side and carries no struct fields.
     */
    public static final AddressLayout mobilebackup_client_t = mibevel_h.C_POINTER;
    /**
     * The restore flags are distinct powers of two, so they combine with bitwise OR. For example,
     * NOTIFY_SPRINGBOARD | PRESERVE_CAMERA_ROLL = 1 | 4 = 5, and any mask from 0 to 7 is a valid
     * combination.
     */
    private static final int MB_RESTORE_NOTIFY_SPRINGBOARD = 1;
    private static final int MB_RESTORE_PRESERVE_SETTINGS = 2;
    private static final int MB_RESTORE_PRESERVE_CAMERA_ROLL = 4;
    /**
     * The mobilebackup2 codes repeat the mobilebackup values from 0 to -7 and add -8 for no common
     * version. Compare a result only against constants from the same family.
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

    public static int MB_RESTORE_NOTIFY_SPRINGBOARD() {
        return MB_RESTORE_NOTIFY_SPRINGBOARD;
    }

    public static int MB_RESTORE_PRESERVE_SETTINGS() {
        return MB_RESTORE_PRESERVE_SETTINGS;
    }

    public static int MB_RESTORE_PRESERVE_CAMERA_ROLL() {
        return MB_RESTORE_PRESERVE_CAMERA_ROLL;
    }

    /**
     * Same lazy holder pattern as the activation bindings. mobilebackup_client_new's symbol is
     * resolved on first use, independently of every other function here.
     */
    private static class mobilebackup_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup_client_new");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobilebackup_client_new.
     */
    public static FunctionDescriptor mobilebackup_client_new$descriptor() {
        return mobilebackup_client_new.DESC;
    }

    /**
     * Downcall method handle for mobilebackup_client_new.
     */
    public static MethodHandle mobilebackup_client_new$handle() {
        return mobilebackup_client_new.HANDLE;
    }

    /**
     * Address for mobilebackup_client_new.
     */
    public static MemorySegment mobilebackup_client_new$address() {
        return mobilebackup_client_new.ADDR;
    }

    /**
     * Arguments go out as raw addresses and the int status comes back unchanged. A
     * MemorySegment.NULL argument reaches the native side as a C null pointer.
     */
    public static int mobilebackup_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = mobilebackup_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_client_new", device, service, client);
            }
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The holder's descriptor lists the pointer arguments in call order (device, client, label),
     * and the wrapper must keep that order.
     */
    private static class mobilebackup_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup_client_start_service");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobilebackup_client_start_service.
     */
    public static FunctionDescriptor mobilebackup_client_start_service$descriptor() {
        return mobilebackup_client_start_service.DESC;
    }

    /**
     * Downcall method handle for mobilebackup_client_start_service.
     */
    public static MethodHandle mobilebackup_client_start_service$handle() {
        return mobilebackup_client_start_service.HANDLE;
    }

    /**
     * Address for mobilebackup_client_start_service.
     */
    public static MemorySegment mobilebackup_client_start_service$address() {
        return mobilebackup_client_start_service.ADDR;
    }

    public static int mobilebackup_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = mobilebackup_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_client_start_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Only the descriptor, handle and address accessors follow this holder. A caller uses
     * mobilebackup_client_free$handle() directly and must invoke it with exactly
     * (MemorySegment)int.
     */
    private static class mobilebackup_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup_client_free");

        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Function descriptor for mobilebackup_client_free.
     */
    public static FunctionDescriptor mobilebackup_client_free$descriptor() {
        return mobilebackup_client_free.DESC;
    }

    /**
     * Downcall method handle for mobilebackup_client_free.
     */
    public static MethodHandle mobilebackup_client_free$handle() {
        // Whoever calls this handle must use a cast to int and a MemorySegment argument, or
        // invokeExact throws WrongMethodTypeException.
        return mobilebackup_client_free.HANDLE;
    }

    /**
     * Address for mobilebackup_client_free.
     */
    public static MemorySegment mobilebackup_client_free$address() {
        return mobilebackup_client_free.ADDR;
    }
}

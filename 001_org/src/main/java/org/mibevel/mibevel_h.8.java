package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * C_INT, C_POINTER, C_CHAR, TRACE_DOWNCALLS and traceDowncall come from the shared superclass, so
 * layouts and tracing are the same across all bindings.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are searched in libraries loaded through this class's loader first (System.load or
     * System.loadLibrary), then in the platform's default libraries. The native library must be
     * loaded before any function below is first used, or findOrThrow fails.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());
    /**
     * Lockdown result codes: zero means success and every error is negative. The values run from
     * -1 to -39, with -256 as the catch-all unknown error. The values come from long literals cast
     * to int; all fit in int without loss.
     */
    private static final int LOCKDOWN_E_SUCCESS = (int)0L;
    private static final int LOCKDOWN_E_INVALID_ARG = (int)-1L;
    private static final int LOCKDOWN_E_INVALID_CONF = (int)-2L;
    private static final int LOCKDOWN_E_PLIST_ERROR = (int)-3L;
    private static final int LOCKDOWN_E_PAIRING_FAILED = (int)-4L;
    private static final int LOCKDOWN_E_SSL_ERROR = (int)-5L;
    private static final int LOCKDOWN_E_DICT_ERROR = (int)-6L;
    private static final int LOCKDOWN_E_RECEIVE_TIMEOUT = (int)-7L;
    private static final int LOCKDOWN_E_MUX_ERROR = (int)-8L;
    private static final int LOCKDOWN_E_NO_RUNNING_SESSION = (int)-9L;
    private static final int LOCKDOWN_E_INVALID_RESPONSE = (int)-10L;
    private static final int LOCKDOWN_E_MISSING_KEY = (int)-11L;
    private static final int LOCKDOWN_E_MISSING_VALUE = (int)-12L;
    private static final int LOCKDOWN_E_GET_PROHIBITED = (int)-13L;
    private static final int LOCKDOWN_E_SET_PROHIBITED = (int)-14L;
    private static final int LOCKDOWN_E_REMOVE_PROHIBITED = (int)-15L;
    private static final int LOCKDOWN_E_IMMUTABLE_VALUE = (int)-16L;
    private static final int LOCKDOWN_E_PASSWORD_PROTECTED = (int)-17L;
    private static final int LOCKDOWN_E_USER_DENIED_PAIRING = (int)-18L;
    private static final int LOCKDOWN_E_PAIRING_DIALOG_RESPONSE_PENDING = (int)-19L;
    private static final int LOCKDOWN_E_MISSING_HOST_ID = (int)-20L;
    private static final int LOCKDOWN_E_INVALID_HOST_ID = (int)-21L;
    private static final int LOCKDOWN_E_SESSION_ACTIVE = (int)-22L;
    private static final int LOCKDOWN_E_SESSION_INACTIVE = (int)-23L;
    private static final int LOCKDOWN_E_MISSING_SESSION_ID = (int)-24L;
    private static final int LOCKDOWN_E_INVALID_SESSION_ID = (int)-25L;
    private static final int LOCKDOWN_E_MISSING_SERVICE = (int)-26L;
    private static final int LOCKDOWN_E_INVALID_SERVICE = (int)-27L;
    private static final int LOCKDOWN_E_SERVICE_LIMIT = (int)-28L;
    private static final int LOCKDOWN_E_MISSING_PAIR_RECORD = (int)-29L;
    private static final int LOCKDOWN_E_SAVE_PAIR_RECORD_FAILED = (int)-30L;
    private static final int LOCKDOWN_E_INVALID_PAIR_RECORD = (int)-31L;
    private static final int LOCKDOWN_E_INVALID_ACTIVATION_RECORD = (int)-32L;
    private static final int LOCKDOWN_E_MISSING_ACTIVATION_RECORD = (int)-33L;
    private static final int LOCKDOWN_E_SERVICE_PROHIBITED = (int)-34L;
    private static final int LOCKDOWN_E_ESCROW_LOCKED = (int)-35L;
    private static final int LOCKDOWN_E_PAIRING_PROHIBITED_OVER_THIS_CONNECTION = (int)-36L;
    private static final int LOCKDOWN_E_FMIP_PROTECTED = (int)-37L;
    private static final int LOCKDOWN_E_MC_PROTECTED = (int)-38L;
    private static final int LOCKDOWN_E_MC_CHALLENGE_REQUIRED = (int)-39L;
    /**
     * There is a gap between -39 and -256, so range checks like code < -39 do not mean unknown
     * error.
     */
    private static final int LOCKDOWN_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * Each function gets its own holder class so its symbol is resolved on first use of that
     * function only. If a symbol is absent, findOrThrow's NoSuchElementException surfaces as
     * ExceptionInInitializerError on the first call and NoClassDefFoundError on every later call.
     */
    private static class idevice_disconnect {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_disconnect");
        /**
         * The handle's type is derived from DESC, so DESC must match the C prototype exactly. A
         * wrong width or argument count is not detected here and corrupts the native call.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_disconnect.ADDR, idevice_disconnect.DESC);
    }

    /**
     * Only the invoking wrapper exists for this function. It takes the connection as a raw address
     * and returns the native status code as is.
     */
    public static int idevice_disconnect(MemorySegment connection) {
        var mh$ = idevice_disconnect.HANDLE;
        try {
            // Tracing happens before the call, so the arguments are still logged if the native
            // code crashes the process.
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_disconnect", connection);
            }
            // invokeExact needs the exact static type (MemorySegment)int, so the (int) cast is
            // required. Widening the result or passing a boxed or different argument type throws
            // WrongMethodTypeException.
            return (int)mh$.invokeExact(connection);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connection_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_send");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_connection_send.ADDR, idevice_connection_send.DESC);
    }

    /**
     * Gives callers the exact C signature, for example to build their own handle with a different
     * Linker option.
     */
    public static FunctionDescriptor idevice_connection_send$descriptor() {
        return idevice_connection_send.DESC;
    }

    /**
     * Returns the shared cached handle. Callers using it directly must keep the invokeExact types
     * themselves.
     */
    public static MethodHandle idevice_connection_send$handle() {
        return idevice_connection_send.HANDLE;
    }

    /**
     * Resolving the address initializes the holder class, so this throws if the symbol is absent.
     */
    public static MemorySegment idevice_connection_send$address() {
        return idevice_connection_send.ADDR;
    }

    /**
     * data is passed as a raw address, and the native side does no bounds check against the
     * segment. It must hold at least len readable bytes. len is a C int, so one call is capped at
     * Integer.MAX_VALUE bytes.
     */
    public static int idevice_connection_send(MemorySegment connection, MemorySegment data, int len, MemorySegment sent_bytes) {
        var mh$ = idevice_connection_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connection_send", connection, data, len, sent_bytes);
            }
            // sent_bytes is also passed as a raw address. It must be a writable segment that stays
            // alive until the call returns.
            return (int)mh$.invokeExact(connection, data, len, sent_bytes);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connection_receive_timeout {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_receive_timeout");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_connection_receive_timeout.ADDR, idevice_connection_receive_timeout.DESC);
    }

    public static FunctionDescriptor idevice_connection_receive_timeout$descriptor() {
        return idevice_connection_receive_timeout.DESC;
    }

    public static MethodHandle idevice_connection_receive_timeout$handle() {
        return idevice_connection_receive_timeout.HANDLE;
    }

    public static MemorySegment idevice_connection_receive_timeout$address() {
        return idevice_connection_receive_timeout.ADDR;
    }

    /**
     * Same buffer rule as the plain receive: data must have room for len bytes. timeout is passed
     * straight through as a C int, with no conversion or range check here.
     */
    public static int idevice_connection_receive_timeout(MemorySegment connection, MemorySegment data, int len, MemorySegment recv_bytes, int timeout) {
        var mh$ = idevice_connection_receive_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connection_receive_timeout", connection, data, len, recv_bytes, timeout);
            }
            return (int)mh$.invokeExact(connection, data, len, recv_bytes, timeout);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connection_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_receive");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_connection_receive.ADDR, idevice_connection_receive.DESC);
    }

    public static FunctionDescriptor idevice_connection_receive$descriptor() {
        return idevice_connection_receive.DESC;
    }

    public static MethodHandle idevice_connection_receive$handle() {
        return idevice_connection_receive.HANDLE;
    }

    public static MemorySegment idevice_connection_receive$address() {
        return idevice_connection_receive.ADDR;
    }

    /**
     * data must have room for len bytes, because the native side writes into it through the raw
     * address. recv_bytes must be writable for the length of the call.
     */
    public static int idevice_connection_receive(MemorySegment connection, MemorySegment data, int len, MemorySegment recv_bytes) {
        var mh$ = idevice_connection_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connection_receive", connection, data, len, recv_bytes);
            }
            return (int)mh$.invokeExact(connection, data, len, recv_bytes);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connection_enable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_enable_ssl");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_connection_enable_ssl.ADDR, idevice_connection_enable_ssl.DESC);
    }

    public static FunctionDescriptor idevice_connection_enable_ssl$descriptor() {
        return idevice_connection_enable_ssl.DESC;
    }

    public static MethodHandle idevice_connection_enable_ssl$handle() {
        return idevice_connection_enable_ssl.HANDLE;
    }

    public static MemorySegment idevice_connection_enable_ssl$address() {
        return idevice_connection_enable_ssl.ADDR;
    }

    public static int idevice_connection_enable_ssl(MemorySegment connection) {
        var mh$ = idevice_connection_enable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connection_enable_ssl", connection);
            }
            return (int)mh$.invokeExact(connection);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connection_disable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_disable_ssl");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_connection_disable_ssl.ADDR, idevice_connection_disable_ssl.DESC);
    }

    public static FunctionDescriptor idevice_connection_disable_ssl$descriptor() {
        return idevice_connection_disable_ssl.DESC;
    }

    public static MethodHandle idevice_connection_disable_ssl$handle() {
        return idevice_connection_disable_ssl.HANDLE;
    }

    public static MemorySegment idevice_connection_disable_ssl$address() {
        return idevice_connection_disable_ssl.ADDR;
    }

    public static int idevice_connection_disable_ssl(MemorySegment connection) {
        var mh$ = idevice_connection_disable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connection_disable_ssl", connection);
            }
            return (int)mh$.invokeExact(connection);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * C_CHAR maps to Java byte, so the flag is passed as 0 or non-zero in a byte. A boolean or int
     * argument would not fit the handle's type.
     */
    private static class idevice_connection_disable_bypass_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_CHAR
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_disable_bypass_ssl");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_connection_disable_bypass_ssl.ADDR, idevice_connection_disable_bypass_ssl.DESC);
    }

    public static FunctionDescriptor idevice_connection_disable_bypass_ssl$descriptor() {
        return idevice_connection_disable_bypass_ssl.DESC;
    }

    public static MethodHandle idevice_connection_disable_bypass_ssl$handle() {
        return idevice_connection_disable_bypass_ssl.HANDLE;
    }

    public static MemorySegment idevice_connection_disable_bypass_ssl$address() {
        return idevice_connection_disable_bypass_ssl.ADDR;
    }

    /**
     * sslBypass must be a byte to satisfy invokeExact. Callers convert a boolean, for example as
     * (byte) (flag ? 1 : 0).
     */
    public static int idevice_connection_disable_bypass_ssl(MemorySegment connection, byte sslBypass) {
        var mh$ = idevice_connection_disable_bypass_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connection_disable_bypass_ssl", connection, sslBypass);
            }
            return (int)mh$.invokeExact(connection, sslBypass);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connection_get_fd {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_get_fd");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_connection_get_fd.ADDR, idevice_connection_get_fd.DESC);
    }

    public static FunctionDescriptor idevice_connection_get_fd$descriptor() {
        return idevice_connection_get_fd.DESC;
    }

    public static MethodHandle idevice_connection_get_fd$handle() {
        return idevice_connection_get_fd.HANDLE;
    }

    public static MemorySegment idevice_connection_get_fd$address() {
        return idevice_connection_get_fd.ADDR;
    }

    /**
     * fd is an output pointer the native side writes through. Pass a caller-allocated segment that
     * outlives the call, not MemorySegment.NULL.
     */
    public static int idevice_connection_get_fd(MemorySegment connection, MemorySegment fd) {
        var mh$ = idevice_connection_get_fd.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connection_get_fd", connection, fd);
            }
            return (int)mh$.invokeExact(connection, fd);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_get_handle {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_handle");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_get_handle.ADDR, idevice_get_handle.DESC);
    }

    public static FunctionDescriptor idevice_get_handle$descriptor() {
        return idevice_get_handle.DESC;
    }

    public static MethodHandle idevice_get_handle$handle() {
        return idevice_get_handle.HANDLE;
    }

    public static MemorySegment idevice_get_handle$address() {
        return idevice_get_handle.ADDR;
    }

    /**
     * handle is an output pointer the native side writes through. It must be a writable
     * caller-allocated segment.
     */
    public static int idevice_get_handle(MemorySegment device, MemorySegment handle) {
        var mh$ = idevice_get_handle.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_get_handle", device, handle);
            }
            return (int)mh$.invokeExact(device, handle);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_get_udid {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_udid");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(idevice_get_udid.ADDR, idevice_get_udid.DESC);
    }

    public static FunctionDescriptor idevice_get_udid$descriptor() {
        return idevice_get_udid.DESC;
    }

    public static MethodHandle idevice_get_udid$handle() {
        return idevice_get_udid.HANDLE;
    }

    public static MemorySegment idevice_get_udid$address() {
        return idevice_get_udid.ADDR;
    }

    /**
     * udid is an output pointer. The segment passed in receives an address written by native code,
     * which is read back through it after the call returns.
     */
    public static int idevice_get_udid(MemorySegment device, MemorySegment udid) {
        var mh$ = idevice_get_udid.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_get_udid", device, udid);
            }
            return (int)mh$.invokeExact(device, udid);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Constants are private and exposed only through these accessor methods. A new code needs both
     * the field and its accessor.
     */
    public static int LOCKDOWN_E_SUCCESS() {
        return LOCKDOWN_E_SUCCESS;
    }

    public static int LOCKDOWN_E_INVALID_ARG() {
        return LOCKDOWN_E_INVALID_ARG;
    }

    public static int LOCKDOWN_E_INVALID_CONF() {
        return LOCKDOWN_E_INVALID_CONF;
    }

    public static int LOCKDOWN_E_PLIST_ERROR() {
        return LOCKDOWN_E_PLIST_ERROR;
    }

    public static int LOCKDOWN_E_PAIRING_FAILED() {
        return LOCKDOWN_E_PAIRING_FAILED;
    }

    public static int LOCKDOWN_E_SSL_ERROR() {
        return LOCKDOWN_E_SSL_ERROR;
    }

    public static int LOCKDOWN_E_DICT_ERROR() {
        return LOCKDOWN_E_DICT_ERROR;
    }

    public static int LOCKDOWN_E_RECEIVE_TIMEOUT() {
        return LOCKDOWN_E_RECEIVE_TIMEOUT;
    }

    public static int LOCKDOWN_E_MUX_ERROR() {
        return LOCKDOWN_E_MUX_ERROR;
    }

    public static int LOCKDOWN_E_NO_RUNNING_SESSION() {
        return LOCKDOWN_E_NO_RUNNING_SESSION;
    }

    public static int LOCKDOWN_E_INVALID_RESPONSE() {
        return LOCKDOWN_E_INVALID_RESPONSE;
    }

    public static int LOCKDOWN_E_MISSING_KEY() {
        return LOCKDOWN_E_MISSING_KEY;
    }

    public static int LOCKDOWN_E_MISSING_VALUE() {
        return LOCKDOWN_E_MISSING_VALUE;
    }

    public static int LOCKDOWN_E_GET_PROHIBITED() {
        return LOCKDOWN_E_GET_PROHIBITED;
    }

    public static int LOCKDOWN_E_SET_PROHIBITED() {
        return LOCKDOWN_E_SET_PROHIBITED;
    }

    public static int LOCKDOWN_E_REMOVE_PROHIBITED() {
        return LOCKDOWN_E_REMOVE_PROHIBITED;
    }

    public static int LOCKDOWN_E_IMMUTABLE_VALUE() {
        return LOCKDOWN_E_IMMUTABLE_VALUE;
    }

    public static int LOCKDOWN_E_PASSWORD_PROTECTED() {
        return LOCKDOWN_E_PASSWORD_PROTECTED;
    }

    public static int LOCKDOWN_E_USER_DENIED_PAIRING() {
        return LOCKDOWN_E_USER_DENIED_PAIRING;
    }

    public static int LOCKDOWN_E_PAIRING_DIALOG_RESPONSE_PENDING() {
        return LOCKDOWN_E_PAIRING_DIALOG_RESPONSE_PENDING;
    }

    public static int LOCKDOWN_E_MISSING_HOST_ID() {
        return LOCKDOWN_E_MISSING_HOST_ID;
    }

    public static int LOCKDOWN_E_INVALID_HOST_ID() {
        return LOCKDOWN_E_INVALID_HOST_ID;
    }

    public static int LOCKDOWN_E_SESSION_ACTIVE() {
        return LOCKDOWN_E_SESSION_ACTIVE;
    }

    public static int LOCKDOWN_E_SESSION_INACTIVE() {
        return LOCKDOWN_E_SESSION_INACTIVE;
    }

    public static int LOCKDOWN_E_MISSING_SESSION_ID() {
        return LOCKDOWN_E_MISSING_SESSION_ID;
    }

    public static int LOCKDOWN_E_INVALID_SESSION_ID() {
        return LOCKDOWN_E_INVALID_SESSION_ID;
    }

    public static int LOCKDOWN_E_MISSING_SERVICE() {
        return LOCKDOWN_E_MISSING_SERVICE;
    }

    public static int LOCKDOWN_E_INVALID_SERVICE() {
        return LOCKDOWN_E_INVALID_SERVICE;
    }

    public static int LOCKDOWN_E_SERVICE_LIMIT() {
        return LOCKDOWN_E_SERVICE_LIMIT;
    }

    public static int LOCKDOWN_E_MISSING_PAIR_RECORD() {
        return LOCKDOWN_E_MISSING_PAIR_RECORD;
    }

    public static int LOCKDOWN_E_SAVE_PAIR_RECORD_FAILED() {
        return LOCKDOWN_E_SAVE_PAIR_RECORD_FAILED;
    }

    public static int LOCKDOWN_E_INVALID_PAIR_RECORD() {
        return LOCKDOWN_E_INVALID_PAIR_RECORD;
    }

    public static int LOCKDOWN_E_INVALID_ACTIVATION_RECORD() {
        return LOCKDOWN_E_INVALID_ACTIVATION_RECORD;
    }

    public static int LOCKDOWN_E_MISSING_ACTIVATION_RECORD() {
        return LOCKDOWN_E_MISSING_ACTIVATION_RECORD;
    }

    public static int LOCKDOWN_E_SERVICE_PROHIBITED() {
        return LOCKDOWN_E_SERVICE_PROHIBITED;
    }

    public static int LOCKDOWN_E_ESCROW_LOCKED() {
        return LOCKDOWN_E_ESCROW_LOCKED;
    }

    public static int LOCKDOWN_E_PAIRING_PROHIBITED_OVER_THIS_CONNECTION() {
        return LOCKDOWN_E_PAIRING_PROHIBITED_OVER_THIS_CONNECTION;
    }

    public static int LOCKDOWN_E_FMIP_PROTECTED() {
        return LOCKDOWN_E_FMIP_PROTECTED;
    }

    public static int LOCKDOWN_E_MC_PROTECTED() {
        return LOCKDOWN_E_MC_PROTECTED;
    }

    public static int LOCKDOWN_E_MC_CHALLENGE_REQUIRED() {
        return LOCKDOWN_E_MC_CHALLENGE_REQUIRED;
    }

    public static int LOCKDOWN_E_UNKNOWN_ERROR() {
        return LOCKDOWN_E_UNKNOWN_ERROR;
    }

    /**
     * Lockdown handle types are opaque to Java. They alias the plain pointer layout, so Java
     * carries only the address and never a struct layout.
     */
    public static final AddressLayout lockdownd_client_t = mibevel_h.C_POINTER;

    public static final AddressLayout lockdownd_pair_record_t = mibevel_h.C_POINTER;

    public static final AddressLayout lockdownd_service_descriptor_t = mibevel_h.C_POINTER;
    /**
     * These codes have their own numbering that starts at 0 and overlaps the lockdown error codes.
     * For example, 0 is both PIN_REQUESTED here and LOCKDOWN_E_SUCCESS, so never compare values
     * across the two sets.
     */
    private static final int LOCKDOWN_CU_PAIRING_PIN_REQUESTED = (int)0L;
    private static final int LOCKDOWN_CU_PAIRING_DEVICE_INFO = (int)1L;
    private static final int LOCKDOWN_CU_PAIRING_ERROR = (int)2L;
    /**
     * AFC results are a separate code set. Its success value is also 0, but it is not
     * interchangeable with the lockdown codes.
     */
    private static final int AFC_E_SUCCESS = (int)0L;
}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries loaded by this class loader are searched first, then the linker's default lookup.
     * A symbol in a loaded library therefore wins over one of the same name in the default
     * libraries. The library must be loaded before any holder class below initializes, because
     * each holder resolves its symbol when it initializes.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Result codes of the sync calls: 0 is success, each failure is negative, and -256 is the
     * catch-all. The public accessor methods below repeat these values as literals, so a change
     * must be made in both places.
     */
    private static final int MOBILESYNC_E_SUCCESS = (int)0L;

    private static final int MOBILESYNC_E_INVALID_ARG = (int)-1L;

    private static final int MOBILESYNC_E_PLIST_ERROR = (int)-2L;

    private static final int MOBILESYNC_E_MUX_ERROR = (int)-3L;

    private static final int MOBILESYNC_E_SSL_ERROR = (int)-4L;

    private static final int MOBILESYNC_E_RECEIVE_TIMEOUT = (int)-5L;

    private static final int MOBILESYNC_E_BAD_VERSION = (int)-6L;

    private static final int MOBILESYNC_E_SYNC_REFUSED = (int)-7L;

    private static final int MOBILESYNC_E_CANCELLED = (int)-8L;

    private static final int MOBILESYNC_E_WRONG_DIRECTION = (int)-9L;

    private static final int MOBILESYNC_E_NOT_READY = (int)-10L;

    private static final int MOBILESYNC_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * Sync type values, 0 to 2.
     */
    private static final int MOBILESYNC_SYNC_TYPE_FAST = (int)0L;

    private static final int MOBILESYNC_SYNC_TYPE_SLOW = (int)1L;

    private static final int MOBILESYNC_SYNC_TYPE_RESET = (int)2L;

    /**
     * Holder class: the descriptor, symbol address and downcall handle are built on the first
     * touch of any of its fields, not when the outer class loads. If the symbol is absent,
     * findOrThrow fails inside static init. That surfaces as ExceptionInInitializerError on first
     * use and NoClassDefFoundError on every later use.
     */
    private static class mobilebackup2_send_message {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_message");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Reading DESC initializes the holder, so this also resolves the symbol and fails if the
     * library is not loaded.
     */
    public static FunctionDescriptor mobilebackup2_send_message$descriptor() {
        return mobilebackup2_send_message.DESC;
    }

    public static MethodHandle mobilebackup2_send_message$handle() {
        return mobilebackup2_send_message.HANDLE;
    }

    /**
     * Same as the descriptor accessor: calling this forces the lookup of the native symbol.
     */
    public static MemorySegment mobilebackup2_send_message$address() {
        return mobilebackup2_send_message.ADDR;
    }

    public static int mobilebackup2_send_message(MemorySegment client, MemorySegment message, MemorySegment options) {
        var mh$ = mobilebackup2_send_message.HANDLE;
        try {
            // Tracing runs before the call, so the arguments are logged even if the native call
            // then fails.
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_send_message", client, message, options);
            }
            // invokeExact demands an exact call-site type. The (int) cast and the static types of
            // the arguments must match DESC; dropping the cast or widening an argument throws
            // WrongMethodTypeException.
            return (int)mh$.invokeExact(client, message, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_receive_message {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_receive_message");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_receive_message$descriptor() {
        return mobilebackup2_receive_message.DESC;
    }

    public static MethodHandle mobilebackup2_receive_message$handle() {
        return mobilebackup2_receive_message.HANDLE;
    }

    public static MemorySegment mobilebackup2_receive_message$address() {
        return mobilebackup2_receive_message.ADDR;
    }

    /**
     * msg_plist and dlmessage receive output pointers filled by the native side; the contents are
     * only meaningful when the returned code is success.
     */
    public static int mobilebackup2_receive_message(MemorySegment client, MemorySegment msg_plist, MemorySegment dlmessage) {
        var mh$ = mobilebackup2_receive_message.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_receive_message", client, msg_plist, dlmessage);
            }
            return (int)mh$.invokeExact(client, msg_plist, dlmessage);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_send_raw {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_raw");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_send_raw$descriptor() {
        return mobilebackup2_send_raw.DESC;
    }

    public static MethodHandle mobilebackup2_send_raw$handle() {
        return mobilebackup2_send_raw.HANDLE;
    }

    public static MemorySegment mobilebackup2_send_raw$address() {
        return mobilebackup2_send_raw.ADDR;
    }

    /**
     * The native side gets only the address of data and reads up to length bytes from it; the
     * segment's bounds are not checked against length. It must therefore hold at least length
     * bytes. bytes points to where the native side writes the count actually sent.
     */
    public static int mobilebackup2_send_raw(MemorySegment client, MemorySegment data, int length, MemorySegment bytes) {
        var mh$ = mobilebackup2_send_raw.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_send_raw", client, data, length, bytes);
            }
            return (int)mh$.invokeExact(client, data, length, bytes);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_receive_raw {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_receive_raw");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_receive_raw$descriptor() {
        return mobilebackup2_receive_raw.DESC;
    }

    public static MethodHandle mobilebackup2_receive_raw$handle() {
        return mobilebackup2_receive_raw.HANDLE;
    }

    public static MemorySegment mobilebackup2_receive_raw$address() {
        return mobilebackup2_receive_raw.ADDR;
    }

    /**
     * data must have room for length bytes; the segment bounds are not enforced on the native
     * side. bytes receives the count actually read, which may be less than length.
     */
    public static int mobilebackup2_receive_raw(MemorySegment client, MemorySegment data, int length, MemorySegment bytes) {
        var mh$ = mobilebackup2_receive_raw.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_receive_raw", client, data, length, bytes);
            }
            return (int)mh$.invokeExact(client, data, length, bytes);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_version_exchange {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_CHAR,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_version_exchange");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_version_exchange$descriptor() {
        return mobilebackup2_version_exchange.DESC;
    }

    public static MethodHandle mobilebackup2_version_exchange$handle() {
        return mobilebackup2_version_exchange.HANDLE;
    }

    public static MemorySegment mobilebackup2_version_exchange$address() {
        return mobilebackup2_version_exchange.ADDR;
    }

    /**
     * count maps to C_CHAR, so it is a Java byte and a count held in an int must be cast down
     * first. local_versions must point to at least count entries. remote_version receives the
     * version the device chose.
     */
    public static int mobilebackup2_version_exchange(MemorySegment client, MemorySegment local_versions, byte count, MemorySegment remote_version) {
        var mh$ = mobilebackup2_version_exchange.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_version_exchange", client, local_versions, count, remote_version);
            }
            return (int)mh$.invokeExact(client, local_versions, count, remote_version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_send_request {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_request");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_send_request$descriptor() {
        return mobilebackup2_send_request.DESC;
    }

    public static MethodHandle mobilebackup2_send_request$handle() {
        return mobilebackup2_send_request.HANDLE;
    }

    public static MemorySegment mobilebackup2_send_request$address() {
        return mobilebackup2_send_request.ADDR;
    }

    /**
     * All four pointer arguments are passed through as raw addresses with no null check on this
     * side.
     */
    public static int mobilebackup2_send_request(MemorySegment client, MemorySegment request, MemorySegment target_identifier, MemorySegment source_identifier, MemorySegment options) {
        var mh$ = mobilebackup2_send_request.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_send_request", client, request, target_identifier, source_identifier, options);
            }
            return (int)mh$.invokeExact(client, request, target_identifier, source_identifier, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_send_status_response {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_status_response");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_send_status_response$descriptor() {
        return mobilebackup2_send_status_response.DESC;
    }

    public static MethodHandle mobilebackup2_send_status_response$handle() {
        return mobilebackup2_send_status_response.HANDLE;
    }

    public static MemorySegment mobilebackup2_send_status_response$address() {
        return mobilebackup2_send_status_response.ADDR;
    }

    /**
     * status_code is a plain C int passed by value; status1 and status2 are pointers.
     */
    public static int mobilebackup2_send_status_response(MemorySegment client, int status_code, MemorySegment status1, MemorySegment status2) {
        var mh$ = mobilebackup2_send_status_response.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_send_status_response", client, status_code, status1, status2);
            }
            return (int)mh$.invokeExact(client, status_code, status1, status2);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Returns the same value as the private field of the same name.
     */
    public static int MOBILESYNC_E_SUCCESS() {
        return (int)0L;
    }

    public static int MOBILESYNC_E_INVALID_ARG() {
        return (int)-1L;
    }

    public static int MOBILESYNC_E_PLIST_ERROR() {
        return (int)-2L;
    }

    public static int MOBILESYNC_E_MUX_ERROR() {
        return (int)-3L;
    }

    public static int MOBILESYNC_E_SSL_ERROR() {
        return (int)-4L;
    }

    public static int MOBILESYNC_E_RECEIVE_TIMEOUT() {
        return (int)-5L;
    }

    public static int MOBILESYNC_E_BAD_VERSION() {
        return (int)-6L;
    }

    public static int MOBILESYNC_E_SYNC_REFUSED() {
        return (int)-7L;
    }

    public static int MOBILESYNC_E_CANCELLED() {
        return (int)-8L;
    }

    public static int MOBILESYNC_E_WRONG_DIRECTION() {
        return (int)-9L;
    }

    public static int MOBILESYNC_E_NOT_READY() {
        return (int)-10L;
    }

    public static int MOBILESYNC_E_UNKNOWN_ERROR() {
        return (int)-256L;
    }

    /**
     * Sync type values match the private fields above: 0 fast, 1 slow, 2 reset.
     */
    public static int MOBILESYNC_SYNC_TYPE_FAST() {
        return (int)0L;
    }

    public static int MOBILESYNC_SYNC_TYPE_SLOW() {
        return (int)1L;
    }

    public static int MOBILESYNC_SYNC_TYPE_RESET() {
        return (int)2L;
    }

    /**
     * The client handle is an opaque pointer, so on the Java side it is a MemorySegment with
     * address layout.
     */
    public static final AddressLayout mobilesync_client_t = mibevel_h.C_POINTER;

    /**
     * Anchors are likewise passed as an opaque pointer.
     */
    public static final AddressLayout mobilesync_anchors_t = mibevel_h.C_POINTER;

    /**
     * Result codes of the NP calls: 0 success, negative failures, -256 catch-all.
     */
    private static final int NP_E_SUCCESS = (int)0L;

    private static final int NP_E_INVALID_ARG = (int)-1L;

    private static final int NP_E_PLIST_ERROR = (int)-2L;

    private static final int NP_E_CONN_FAILED = (int)-3L;

    private static final int NP_E_UNKNOWN_ERROR = (int)-256L;

    private static class mobilesync_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_client_new$descriptor() {
        return mobilesync_client_new.DESC;
    }

    public static MethodHandle mobilesync_client_new$handle() {
        return mobilesync_client_new.HANDLE;
    }

    public static MemorySegment mobilesync_client_new$address() {
        return mobilesync_client_new.ADDR;
    }

    /**
     * client is an out-parameter: pass a segment large enough for one pointer, and the new handle
     * is written there on success.
     */
    public static int mobilesync_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = mobilesync_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_client_start_service$descriptor() {
        return mobilesync_client_start_service.DESC;
    }

    public static MethodHandle mobilesync_client_start_service$handle() {
        return mobilesync_client_start_service.HANDLE;
    }

    public static MemorySegment mobilesync_client_start_service$address() {
        return mobilesync_client_start_service.ADDR;
    }

    /**
     * client receives the new handle, as in mobilesync_client_new.
     */
    public static int mobilesync_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = mobilesync_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_client_free$descriptor() {
        return mobilesync_client_free.DESC;
    }

    public static MethodHandle mobilesync_client_free$handle() {
        return mobilesync_client_free.HANDLE;
    }

    public static MemorySegment mobilesync_client_free$address() {
        return mobilesync_client_free.ADDR;
    }

    /**
     * After this returns, the handle in client is released and must not be passed to any other
     * call.
     */
    public static int mobilesync_client_free(MemorySegment client) {
        var mh$ = mobilesync_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_receive$descriptor() {
        return mobilesync_receive.DESC;
    }

    public static MethodHandle mobilesync_receive$handle() {
        return mobilesync_receive.HANDLE;
    }

    public static MemorySegment mobilesync_receive$address() {
        return mobilesync_receive.ADDR;
    }

    /**
     * plist receives a pointer to the received message; it is written only when the returned code
     * is success.
     */
    public static int mobilesync_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = mobilesync_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_receive", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_send$descriptor() {
        return mobilesync_send.DESC;
    }

    public static MethodHandle mobilesync_send$handle() {
        return mobilesync_send.HANDLE;
    }

    public static MemorySegment mobilesync_send$address() {
        return mobilesync_send.ADDR;
    }

    public static int mobilesync_send(MemorySegment client, MemorySegment plist) {
        var mh$ = mobilesync_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_send", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_start {
        /**
         * C_LONG follows the platform's C long, so its width differs between platforms. Anyone
         * invoking this handle with invokeExact must pass that argument with the carrier type
         * C_LONG has on the running platform.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_start");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_start$descriptor() {
        return mobilesync_start.DESC;
    }

    public static MethodHandle mobilesync_start$handle() {
        return mobilesync_start.HANDLE;
    }

}

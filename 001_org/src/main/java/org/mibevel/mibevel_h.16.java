package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Shared layouts such as C_INT and C_POINTER, plus the tracing switch, come from the superclass.
 * All bindings here rely on those layouts matching the platform's C types.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are looked up first among libraries loaded through this class's loader, then among
     * the platform linker's default libraries. The native library therefore has to be loaded, for
     * example with System.loadLibrary, before the first call to any function below. Otherwise
     * findOrThrow fails at that point instead of at startup.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * Return codes of the file relay functions: zero means success and every failure is negative.
     * The gap from -6 to -256 is intentional, since -256 is the catch-all. These values must match
     * the native enum, because callers compare native results against them.
     */
    private static final int FILE_RELAY_E_SUCCESS = (int)0L;
    private static final int FILE_RELAY_E_INVALID_ARG = (int)-1L;
    private static final int FILE_RELAY_E_PLIST_ERROR = (int)-2L;
    private static final int FILE_RELAY_E_MUX_ERROR = (int)-3L;
    private static final int FILE_RELAY_E_INVALID_SOURCE = (int)-4L;
    private static final int FILE_RELAY_E_STAGING_EMPTY = (int)-5L;
    private static final int FILE_RELAY_E_PERMISSION_DENIED = (int)-6L;
    private static final int FILE_RELAY_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * Each native function gets its own holder class, so its symbol lookup and handle creation run
     * only when the function is first used. A symbol missing from the loaded library then breaks
     * only that one function: the holder fails to initialise and every later use of it throws too.
     */
    private static class diagnostics_relay_query_ioregistry_plane {

        /**
         * The descriptor has to match the native signature exactly: an int return and three
         * pointer arguments. A mismatch is not detected here and leads to undefined behaviour in
         * the native call.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_query_ioregistry_plane");

        /**
         * The handle is built once per function and reused. Creating it is costly, and it holds no
         * per-call state.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Queries an IORegistry plane through the diagnostics relay.
     */
    public static int diagnostics_relay_query_ioregistry_plane(MemorySegment client, MemorySegment plane, MemorySegment result) {
        var mh$ = diagnostics_relay_query_ioregistry_plane.HANDLE;
        try {
            // Tracing runs before the native call, so the arguments are passed to traceDowncall
            // even when the call itself then fails.
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_query_ioregistry_plane", client, plane, result);
            }
            // invokeExact needs the call-site type to equal the handle type, here (MemorySegment,
            // MemorySegment, MemorySegment)int. Dropping the int cast or passing another argument
            // type throws WrongMethodTypeException.
            return (int)mh$.invokeExact(client, plane, result);
        } catch (Error | RuntimeException ex) {
         // Unchecked exceptions and errors, including those raised when an argument segment is
         // rejected, pass through unchanged.
         throw ex;
        } catch (Throwable ex$) {
            // invokeExact declares Throwable, but a downcall raises no checked exception, so
            // reaching this branch would mean a broken invariant rather than a native failure.
            throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * The codes are read through accessors rather than fields. A caller compares, for example,
     * file_relay_client_free(c) == FILE_RELAY_E_SUCCESS().
     */
    public static int FILE_RELAY_E_SUCCESS() { return FILE_RELAY_E_SUCCESS; }
    public static int FILE_RELAY_E_INVALID_ARG() { return FILE_RELAY_E_INVALID_ARG; }
    public static int FILE_RELAY_E_PLIST_ERROR() { return FILE_RELAY_E_PLIST_ERROR; }
    public static int FILE_RELAY_E_MUX_ERROR() { return FILE_RELAY_E_MUX_ERROR; }
    public static int FILE_RELAY_E_INVALID_SOURCE() { return FILE_RELAY_E_INVALID_SOURCE; }
    public static int FILE_RELAY_E_STAGING_EMPTY() { return FILE_RELAY_E_STAGING_EMPTY; }
    public static int FILE_RELAY_E_PERMISSION_DENIED() { return FILE_RELAY_E_PERMISSION_DENIED; }
    public static int FILE_RELAY_E_UNKNOWN_ERROR() { return FILE_RELAY_E_UNKNOWN_ERROR; }

    /**
     * The client type is an opaque pointer. Java never reads its contents and only passes the
     * address back to the native functions.
     */
    public static final AddressLayout file_relay_client_t = mibevel_h.C_POINTER;

    /**
     * Heartbeat codes follow the same scheme: 0 is success, -1 to -6 are specific failures, and
     * -256 is unknown.
     */
    private static final int HEARTBEAT_E_SUCCESS = (int)0L;
    private static final int HEARTBEAT_E_INVALID_ARG = (int)-1L;
    private static final int HEARTBEAT_E_PLIST_ERROR = (int)-2L;
    private static final int HEARTBEAT_E_MUX_ERROR = (int)-3L;
    private static final int HEARTBEAT_E_SSL_ERROR = (int)-4L;
    private static final int HEARTBEAT_E_NOT_ENOUGH_DATA = (int)-5L;
    private static final int HEARTBEAT_E_TIMEOUT = (int)-6L;
    private static final int HEARTBEAT_E_UNKNOWN_ERROR = (int)-256L;

    private static class file_relay_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("file_relay_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * This exposes the descriptor so that callers can build their own handles or check the
     * signature.
     */
    public static FunctionDescriptor file_relay_client_new$descriptor() {
        return file_relay_client_new.DESC;
    }

    /**
     * Anyone invoking this handle directly must call invokeExact with exactly (MemorySegment,
     * MemorySegment, MemorySegment)int, as the wrapper below does.
     */
    public static MethodHandle file_relay_client_new$handle() {
        return file_relay_client_new.HANDLE;
    }

    /**
     * This is the resolved native symbol address, usable wherever a function pointer is expected.
     */
    public static MemorySegment file_relay_client_new$address() {
        return file_relay_client_new.ADDR;
    }

    /**
     * Each argument crosses as a raw address with no size or type check on the Java side. A
     * wrongly sized or wrongly typed segment is caught, if at all, only by the native code. The
     * int result is one of the FILE_RELAY_E_* codes.
     */
    public static int file_relay_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = file_relay_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("file_relay_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class file_relay_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("file_relay_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor file_relay_client_start_service$descriptor() {
        return file_relay_client_start_service.DESC;
    }

    public static MethodHandle file_relay_client_start_service$handle() {
        return file_relay_client_start_service.HANDLE;
    }

    public static MemorySegment file_relay_client_start_service$address() {
        return file_relay_client_start_service.ADDR;
    }

    /**
     * Starts the file relay service on the device and creates a client for it.
     */
    public static int file_relay_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = file_relay_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("file_relay_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class file_relay_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("file_relay_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor file_relay_client_free$descriptor() {
        return file_relay_client_free.DESC;
    }

    public static MethodHandle file_relay_client_free$handle() {
        return file_relay_client_free.HANDLE;
    }

    public static MemorySegment file_relay_client_free$address() {
        return file_relay_client_free.ADDR;
    }

    /**
     * Frees a file relay client.
     */
    public static int file_relay_client_free(MemorySegment client) {
        // The client address is passed through as given. After this call the handle should not be
        // passed to any file relay function again.
        var mh$ = file_relay_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("file_relay_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class file_relay_request_sources {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("file_relay_request_sources");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor file_relay_request_sources$descriptor() {
        return file_relay_request_sources.DESC;
    }

    public static MethodHandle file_relay_request_sources$handle() {
        return file_relay_request_sources.HANDLE;
    }

    public static MemorySegment file_relay_request_sources$address() {
        return file_relay_request_sources.ADDR;
    }

    /**
     * Requests the given sources from the file relay service.
     */
    public static int file_relay_request_sources(MemorySegment client, MemorySegment sources, MemorySegment connection) {
        var mh$ = file_relay_request_sources.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("file_relay_request_sources", client, sources, connection);
            }
            return (int)mh$.invokeExact(client, sources, connection);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class file_relay_request_sources_timeout {

        /**
         * The extra trailing C int carries the timeout. Java int maps to it directly as a 32-bit
         * value, so no conversion happens.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("file_relay_request_sources_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor file_relay_request_sources_timeout$descriptor() {
        return file_relay_request_sources_timeout.DESC;
    }

    public static MethodHandle file_relay_request_sources_timeout$handle() {
        return file_relay_request_sources_timeout.HANDLE;
    }

    public static MemorySegment file_relay_request_sources_timeout$address() {
        return file_relay_request_sources_timeout.ADDR;
    }

    /**
     * Like file_relay_request_sources, but with a timeout.
     */
    public static int file_relay_request_sources_timeout(MemorySegment client, MemorySegment sources, MemorySegment connection, int timeout) {
        var mh$ = file_relay_request_sources_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("file_relay_request_sources_timeout", client, sources, connection, timeout);
            }
            // The int timeout must stay a Java int in this call. Widening it to long would change
            // the call-site type and make invokeExact throw.
            return (int)mh$.invokeExact(client, sources, connection, timeout);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    public static int HEARTBEAT_E_SUCCESS() { return HEARTBEAT_E_SUCCESS; }
    public static int HEARTBEAT_E_INVALID_ARG() { return HEARTBEAT_E_INVALID_ARG; }
    public static int HEARTBEAT_E_PLIST_ERROR() { return HEARTBEAT_E_PLIST_ERROR; }
    public static int HEARTBEAT_E_MUX_ERROR() { return HEARTBEAT_E_MUX_ERROR; }
    public static int HEARTBEAT_E_SSL_ERROR() { return HEARTBEAT_E_SSL_ERROR; }
    public static int HEARTBEAT_E_NOT_ENOUGH_DATA() { return HEARTBEAT_E_NOT_ENOUGH_DATA; }
    public static int HEARTBEAT_E_TIMEOUT() { return HEARTBEAT_E_TIMEOUT; }
    public static int HEARTBEAT_E_UNKNOWN_ERROR() { return HEARTBEAT_E_UNKNOWN_ERROR; }

    /**
     * The heartbeat client is also an opaque pointer and follows the same ownership rules as the
     * file relay client.
     */
    public static final AddressLayout heartbeat_client_t = mibevel_h.C_POINTER;

    private static class heartbeat_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor heartbeat_client_new$descriptor() {
        return heartbeat_client_new.DESC;
    }

    public static MethodHandle heartbeat_client_new$handle() {
        return heartbeat_client_new.HANDLE;
    }

    public static MemorySegment heartbeat_client_new$address() {
        return heartbeat_client_new.ADDR;
    }

    public static int heartbeat_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = heartbeat_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("heartbeat_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class heartbeat_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor heartbeat_client_start_service$descriptor() {
        return heartbeat_client_start_service.DESC;
    }

    public static MethodHandle heartbeat_client_start_service$handle() {
        return heartbeat_client_start_service.HANDLE;
    }

    public static MemorySegment heartbeat_client_start_service$address() {
        return heartbeat_client_start_service.ADDR;
    }

    /**
     * Starts the heartbeat service on the device and creates a client for it.
     */
    public static int heartbeat_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = heartbeat_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("heartbeat_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class heartbeat_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor heartbeat_client_free$descriptor() {
        return heartbeat_client_free.DESC;
    }

    public static MethodHandle heartbeat_client_free$handle() {
        return heartbeat_client_free.HANDLE;
    }

    public static MemorySegment heartbeat_client_free$address() {
        return heartbeat_client_free.ADDR;
    }

    /**
     * Frees a heartbeat client.
     */
    public static int heartbeat_client_free(MemorySegment client) {
        // Freeing goes through the same handle as every other call. Once this returns, the client
        // address must be treated as released.
        var mh$ = heartbeat_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("heartbeat_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class heartbeat_send {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor heartbeat_send$descriptor() {
        return heartbeat_send.DESC;
    }

    public static MethodHandle heartbeat_send$handle() {
        return heartbeat_send.HANDLE;
    }

    public static MemorySegment heartbeat_send$address() {
        return heartbeat_send.ADDR;
    }

    /**
     * Sends a plist to the heartbeat service.
     */
    public static int heartbeat_send(MemorySegment client, MemorySegment plist) {
        var mh$ = heartbeat_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("heartbeat_send", client, plist);
            }
            // The plist argument is the address of a native plist object. It is passed as is, with
            // no conversion from Java.
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class heartbeat_receive {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor heartbeat_receive$descriptor() {
        return heartbeat_receive.DESC;
    }

    public static MethodHandle heartbeat_receive$handle() {
        return heartbeat_receive.HANDLE;
    }

    public static MemorySegment heartbeat_receive$address() {
        return heartbeat_receive.ADDR;
    }

    /**
     * Receives a plist from the heartbeat service.
     */
    public static int heartbeat_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = heartbeat_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("heartbeat_receive", client, plist);
            }
            // The plist argument is where the native code stores the received plist. Its result is
            // only valid when the return value equals HEARTBEAT_E_SUCCESS().
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class heartbeat_receive_with_timeout {

        /**
         * The last C int is the timeout; the wrapper's parameter name gives it in milliseconds.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_receive_with_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor heartbeat_receive_with_timeout$descriptor() {
        return heartbeat_receive_with_timeout.DESC;
    }

    public static MethodHandle heartbeat_receive_with_timeout$handle() {
        return heartbeat_receive_with_timeout.HANDLE;
    }

    public static MemorySegment heartbeat_receive_with_timeout$address() {
        return heartbeat_receive_with_timeout.ADDR;
    }

    /**
     * Receives a plist from the heartbeat service with a timeout.
     */
    public static int heartbeat_receive_with_timeout(MemorySegment client, MemorySegment plist, int timeout_ms) {
        var mh$ = heartbeat_receive_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("heartbeat_receive_with_timeout", client, plist, timeout_ms);
            }
            // timeout_ms is passed unchanged, so any range rules, such as how zero or negative
            // values behave, come from the native side.
            return (int)mh$.invokeExact(client, plist, timeout_ms);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * House arrest codes: 0 is success, -1 to -4 are specific failures, and -256 is unknown.
     */
    private static final int HOUSE_ARREST_E_SUCCESS = (int)0L;
    private static final int HOUSE_ARREST_E_INVALID_ARG = (int)-1L;
    private static final int HOUSE_ARREST_E_PLIST_ERROR = (int)-2L;
    private static final int HOUSE_ARREST_E_CONN_FAILED = (int)-3L;
    private static final int HOUSE_ARREST_E_INVALID_MODE = (int)-4L;
    private static final int HOUSE_ARREST_E_UNKNOWN_ERROR = (int)-256L;
    public static int HOUSE_ARREST_E_SUCCESS() { return HOUSE_ARREST_E_SUCCESS; }
    public static int HOUSE_ARREST_E_INVALID_ARG() { return HOUSE_ARREST_E_INVALID_ARG; }
    public static int HOUSE_ARREST_E_PLIST_ERROR() { return HOUSE_ARREST_E_PLIST_ERROR; }
    public static int HOUSE_ARREST_E_CONN_FAILED() { return HOUSE_ARREST_E_CONN_FAILED; }
    public static int HOUSE_ARREST_E_INVALID_MODE() { return HOUSE_ARREST_E_INVALID_MODE; }
    public static int HOUSE_ARREST_E_UNKNOWN_ERROR() { return HOUSE_ARREST_E_UNKNOWN_ERROR; }

    /**
     * The house arrest client is an opaque pointer, handled like the other client types.
     */
    public static final AddressLayout house_arrest_client_t = mibevel_h.C_POINTER;

    /**
     * Installation proxy codes run from 0 down to -14 with no gaps, so each value identifies
     * exactly one failure.
     */
    private static final int INSTPROXY_E_SUCCESS = (int)0L;
    private static final int INSTPROXY_E_INVALID_ARG = (int)-1L;
    private static final int INSTPROXY_E_PLIST_ERROR = (int)-2L;
    private static final int INSTPROXY_E_CONN_FAILED = (int)-3L;
    private static final int INSTPROXY_E_OP_IN_PROGRESS = (int)-4L;
    private static final int INSTPROXY_E_OP_FAILED = (int)-5L;
    private static final int INSTPROXY_E_RECEIVE_TIMEOUT = (int)-6L;
    private static final int INSTPROXY_E_ALREADY_ARCHIVED = (int)-7L;
    private static final int INSTPROXY_E_API_INTERNAL_ERROR = (int)-8L;
    private static final int INSTPROXY_E_APPLICATION_ALREADY_INSTALLED = (int)-9L;
    private static final int INSTPROXY_E_APPLICATION_MOVE_FAILED = (int)-10L;
    private static final int INSTPROXY_E_APPLICATION_SINF_CAPTURE_FAILED = (int)-11L;
    private static final int INSTPROXY_E_APPLICATION_SANDBOX_FAILED = (int)-12L;
    private static final int INSTPROXY_E_APPLICATION_VERIFICATION_FAILED = (int)-13L;
    private static final int INSTPROXY_E_ARCHIVE_DESTRUCTION_FAILED = (int)-14L;

}

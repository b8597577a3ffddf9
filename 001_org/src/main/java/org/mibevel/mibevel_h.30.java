package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Java bindings for the screenshotr, syslog_relay and webinspector functions. Each native function
 * gets a private holder class plus four public entry points: its descriptor, its handle, its
 * symbol address, and a wrapper that invokes the handle. Every wrapper returns the C error enum as
 * a raw int and never throws on a non-zero result.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries loaded through System.load or System.loadLibrary by this class's loader are
     * searched first, then the platform's default libraries. The mibevel library must be
     * loaded before any holder class below is first touched. Otherwise findOrThrow fails inside
     * that holder's static initializer: the first call raises ExceptionInInitializerError, and
     * every later call to the same function raises NoClassDefFoundError.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Success is 0 and each failure is a distinct negative code. The long literals all fit in int,
     * so the casts never truncate. These numbers differ from the WEBINSPECTOR_E_ codes below for
     * the same kind of failure: MUX_ERROR is -2 here and -3 there, and NOT_ENOUGH_DATA is -4 here
     * and -6 there. A code must be read against the service that returned it.
     */
    private static final int SYSLOG_RELAY_E_SUCCESS = (int)0L;

    private static final int SYSLOG_RELAY_E_INVALID_ARG = (int)-1L;

    private static final int SYSLOG_RELAY_E_MUX_ERROR = (int)-2L;

    private static final int SYSLOG_RELAY_E_SSL_ERROR = (int)-3L;

    private static final int SYSLOG_RELAY_E_NOT_ENOUGH_DATA = (int)-4L;

    private static final int SYSLOG_RELAY_E_TIMEOUT = (int)-5L;

    /**
     * -256 sits apart from the consecutive codes -1 to -5, so a range test such as code >= -5 does
     * not cover it. A test of code < 0 covers every failure.
     */
    private static final int SYSLOG_RELAY_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * Holder class whose fields are built only when this function is first used. A symbol absent
     * from the loaded library therefore fails only on first use of this one function, not when
     * mibevel_h itself loads. The descriptor, address and handle are created once and
     * then shared by every caller.
     */
    private static class screenshotr_take_screenshot {
        /**
         * The return is C_INT because the C error enum comes back as an int. Every handle and
         * every out-parameter is a plain pointer. The linker cannot check this layout list against
         * the native function, so its order must match the C parameter order exactly.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Here that happens
         * during class initialization, so it surfaces as ExceptionInInitializerError.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_take_screenshot");

        /**
         * The handle's Java type is derived from DESC, so each wrapper's parameter list must stay
         * in step with the layouts for invokeExact to match.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                screenshotr_take_screenshot.ADDR, screenshotr_take_screenshot.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * screenshotr_error_t screenshotr_take_screenshot(screenshotr_client_t client, char**imgdata, uint64_t*imgsize)
     * } </pre>
     *
     * Captures a screenshot from the given client
     */
    public static FunctionDescriptor screenshotr_take_screenshot$descriptor() {
        // Returning the descriptor also initializes the holder class, so even this call resolves
        // the symbol and throws if it is missing. The same holds for the $handle and $address
        // accessors of every function here.
        return screenshotr_take_screenshot.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * screenshotr_error_t screenshotr_take_screenshot(screenshotr_client_t client, char**imgdata, uint64_t*imgsize)
     * } </pre>
     *
     * Captures a screenshot from the given client
     */
    public static MethodHandle screenshotr_take_screenshot$handle() {
        return screenshotr_take_screenshot.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * screenshotr_error_t screenshotr_take_screenshot(screenshotr_client_t client, char**imgdata, uint64_t*imgsize)
     * } </pre>
     *
     * Captures a screenshot from the given client
     */
    public static MemorySegment screenshotr_take_screenshot$address() {
        return screenshotr_take_screenshot.ADDR;
    }

    /**
     * {@snippet lang=c :
     * screenshotr_error_t screenshotr_take_screenshot(screenshotr_client_t client, char**imgdata, uint64_t*imgsize)
     * }
     *
     * Captures a screenshot from the given client
     */
    public static int screenshotr_take_screenshot(MemorySegment client, MemorySegment imgdata, MemorySegment imgsize) {
        // imgdata must point to pointer-sized writable memory that receives the address of the
        // image bytes. imgsize must point to 8 writable bytes that receive the byte count as an
        // unsigned 64-bit value. Read neither slot unless the result is 0.
        var mh$ = screenshotr_take_screenshot.HANDLE;
        try {
            // The trace is written before the native call, so the arguments are recorded even when
            // the call never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("screenshotr_take_screenshot", client, imgdata, imgsize);
            }
            // invokeExact needs the call-site type to match the handle's type exactly, here
            // (MemorySegment, MemorySegment, MemorySegment)int. The (int) cast is part of that
            // match. Dropping it, or changing an argument's static type, makes the call throw
            // WrongMethodTypeException.
            return (int)mh$.invokeExact(client, imgdata, imgsize);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact is declared to throw Throwable, but a downcall handle raises no checked
            // exception. This branch exists only to satisfy the compiler.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // Macro Function Name: int SYSLOG_RELAY_E_SUCCESS()
    public static int SYSLOG_RELAY_E_SUCCESS() {
        // Each accessor returns the matching constant above. Both sides are int, so comparing a
        // wrapper's result with == is exact.
        return SYSLOG_RELAY_E_SUCCESS;
    }

    // Macro Function Name: int SYSLOG_RELAY_E_INVALID_ARG()
    public static int SYSLOG_RELAY_E_INVALID_ARG() {
        return SYSLOG_RELAY_E_INVALID_ARG;
    }

    // Macro Function Name: int SYSLOG_RELAY_E_MUX_ERROR()
    public static int SYSLOG_RELAY_E_MUX_ERROR() {
        return SYSLOG_RELAY_E_MUX_ERROR;
    }

    // Macro Function Name: int SYSLOG_RELAY_E_SSL_ERROR()
    public static int SYSLOG_RELAY_E_SSL_ERROR() {
        return SYSLOG_RELAY_E_SSL_ERROR;
    }

    // Macro Function Name: int SYSLOG_RELAY_E_NOT_ENOUGH_DATA()
    public static int SYSLOG_RELAY_E_NOT_ENOUGH_DATA() {
        return SYSLOG_RELAY_E_NOT_ENOUGH_DATA;
    }

    // Macro Function Name: int SYSLOG_RELAY_E_TIMEOUT()
    public static int SYSLOG_RELAY_E_TIMEOUT() {
        return SYSLOG_RELAY_E_TIMEOUT;
    }

    // Macro Function Name: int SYSLOG_RELAY_E_UNKNOWN_ERROR()
    public static int SYSLOG_RELAY_E_UNKNOWN_ERROR() {
        return SYSLOG_RELAY_E_UNKNOWN_ERROR;
    }

    // Type Alias
    public static final AddressLayout syslog_relay_client_t = C_POINTER;

    private static class syslog_relay_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_client_new.ADDR, syslog_relay_client_new.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_new(idevice_t device, lockdownd_service_descriptor_t service, syslog_relay_client_t*client)
     * } </pre>
     *
     * Connects to the syslog_relay on the specified device and returns a new
     * syslog_relay client for it.
     */
    public static FunctionDescriptor syslog_relay_client_new$descriptor() {
        return syslog_relay_client_new.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_new(idevice_t device, lockdownd_service_descriptor_t service, syslog_relay_client_t*client)
     * } </pre>
     *
     * Connects to the syslog_relay on the specified device and returns a new
     * syslog_relay client for it.
     */
    public static MethodHandle syslog_relay_client_new$handle() {
        return syslog_relay_client_new.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_new(idevice_t device, lockdownd_service_descriptor_t service, syslog_relay_client_t*client)
     * } </pre>
     *
     * Connects to the syslog_relay on the specified device and returns a new
     * syslog_relay client for it.
     */
    public static MemorySegment syslog_relay_client_new$address() {
        return syslog_relay_client_new.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_client_new(idevice_t device, lockdownd_service_descriptor_t service, syslog_relay_client_t*client)
     * }
     *
     * Connects to the syslog_relay on the specified device and returns a new
     * syslog_relay client for it.
     */
    public static int syslog_relay_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        // device and service are existing native handles. client must point to pointer-sized
        // writable memory, such as one allocated with the syslog_relay_client_t layout, into which
        // the new handle is written. Nothing here clears that slot beforehand, so read it only
        // after SYSLOG_RELAY_E_SUCCESS.
        var mh$ = syslog_relay_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class syslog_relay_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_client_start_service.ADDR, syslog_relay_client_start_service.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_start_service(idevice_t device, syslog_relay_client_t * client, const char*label)
     * } </pre>
     *
     * Start a new syslog_relay service on device, establish a connection, and
     * store the syslog_relay client.
     */
    public static FunctionDescriptor syslog_relay_client_start_service$descriptor() {
        return syslog_relay_client_start_service.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_start_service(idevice_t device, syslog_relay_client_t * client, const char*label)
     * } </pre>
     *
     * Start a new syslog_relay service on device, establish a connection, and
     * store the syslog_relay client.
     */
    public static MethodHandle syslog_relay_client_start_service$handle() {
        return syslog_relay_client_start_service.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_start_service(idevice_t device, syslog_relay_client_t * client, const char*label)
     * } </pre>
     *
     * Start a new syslog_relay service on device, establish a connection, and
     * store the syslog_relay client.
     */
    public static MemorySegment syslog_relay_client_start_service$address() {
        return syslog_relay_client_start_service.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_client_start_service(idevice_t device, syslog_relay_client_t * client, const char*label)
     * }
     *
     * Start a new syslog_relay service on device, establish a connection, and
     * store the syslog_relay client.
     */
    public static int syslog_relay_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        // label is a const char*, so it must be a NUL-terminated C string, for example from
        // Arena.allocateFrom(String). client is the same kind of pointer-sized out-slot as in
        // syslog_relay_client_new. Both segments must stay alive until the call returns.
        var mh$ = syslog_relay_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class syslog_relay_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_client_free.ADDR, syslog_relay_client_free.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_free(syslog_relay_client_t client)
     * } </pre>
     *
     * Disconnects a syslog_relay client from the device and frees up the
     * syslog_relay client data.
     */
    public static FunctionDescriptor syslog_relay_client_free$descriptor() {
        return syslog_relay_client_free.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_free(syslog_relay_client_t client)
     * } </pre>
     *
     * Disconnects a syslog_relay client from the device and frees up the
     * syslog_relay client data.
     */
    public static MethodHandle syslog_relay_client_free$handle() {
        return syslog_relay_client_free.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_client_free(syslog_relay_client_t client)
     * } </pre>
     *
     * Disconnects a syslog_relay client from the device and frees up the
     * syslog_relay client data.
     */
    public static MemorySegment syslog_relay_client_free$address() {
        return syslog_relay_client_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_client_free(syslog_relay_client_t client)
     * }
     *
     * Disconnects a syslog_relay client from the device and frees up the
     * syslog_relay client data.
     */
    public static int syslog_relay_client_free(MemorySegment client) {
        // The doc comment says the native side frees the client data. Keep no copy of this handle
        // for later calls.
        var mh$ = syslog_relay_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class syslog_relay_start_capture {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_start_capture");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_start_capture.ADDR, syslog_relay_start_capture.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_start_capture(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * } </pre>
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client.
     */
    public static FunctionDescriptor syslog_relay_start_capture$descriptor() {
        return syslog_relay_start_capture.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_start_capture(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * } </pre>
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client.
     */
    public static MethodHandle syslog_relay_start_capture$handle() {
        return syslog_relay_start_capture.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_start_capture(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * } </pre>
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client.
     */
    public static MemorySegment syslog_relay_start_capture$address() {
        return syslog_relay_start_capture.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_start_capture(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * }
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client.
     */
    public static int syslog_relay_start_capture(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        // callback must be the address of a native function matching syslog_relay_data_cb_t,
        // typically an upcall stub from Linker.upcallStub. The C header names this parameter
        // data_cb. user_data goes through as an opaque pointer. Capture is stopped by a separate
        // call, so the arena that owns the stub must stay open until syslog_relay_stop_capture has
        // returned. An exception that escapes the Java callback ends the JVM, so the callback has
        // to catch everything itself.
        var mh$ = syslog_relay_start_capture.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_start_capture", client, callback, user_data);
            }
            return (int)mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class syslog_relay_start_capture_raw {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_start_capture_raw");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_start_capture_raw.ADDR, syslog_relay_start_capture_raw.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_start_capture_raw(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * } </pre>
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client in raw format.
     */
    public static FunctionDescriptor syslog_relay_start_capture_raw$descriptor() {
        return syslog_relay_start_capture_raw.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_start_capture_raw(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * } </pre>
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client in raw format.
     */
    public static MethodHandle syslog_relay_start_capture_raw$handle() {
        return syslog_relay_start_capture_raw.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_start_capture_raw(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * } </pre>
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client in raw format.
     */
    public static MemorySegment syslog_relay_start_capture_raw$address() {
        return syslog_relay_start_capture_raw.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_start_capture_raw(syslog_relay_client_t client, syslog_relay_data_cb_t data_cb, void*user_data)
     * }
     *
     * Tells the device to start streaming system log messages to the connected
     * {@code syslog_relay} client in raw format.
     */
    public static int syslog_relay_start_capture_raw(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        // Same callback, user_data and arena rules as syslog_relay_start_capture; only the format
        // of the delivered data differs.
        var mh$ = syslog_relay_start_capture_raw.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_start_capture_raw", client, callback, user_data);
            }
            return (int)mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class syslog_relay_stop_capture {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_stop_capture");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_stop_capture.ADDR, syslog_relay_stop_capture.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_stop_capture(syslog_relay_client_t client)
     * } </pre>
     *
     * Tells the device to stop sending system log messages.
     */
    public static FunctionDescriptor syslog_relay_stop_capture$descriptor() {
        return syslog_relay_stop_capture.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_stop_capture(syslog_relay_client_t client)
     * } </pre>
     *
     * Tells the device to stop sending system log messages.
     */
    public static MethodHandle syslog_relay_stop_capture$handle() {
        return syslog_relay_stop_capture.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_stop_capture(syslog_relay_client_t client)
     * } </pre>
     *
     * Tells the device to stop sending system log messages.
     */
    public static MemorySegment syslog_relay_stop_capture$address() {
        return syslog_relay_stop_capture.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_stop_capture(syslog_relay_client_t client)
     * }
     *
     * Tells the device to stop sending system log messages.
     */
    public static int syslog_relay_stop_capture(MemorySegment client) {
        // Call this before closing the arena that owns the stub passed to either start_capture
        // function.
        var mh$ = syslog_relay_stop_capture.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_stop_capture", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class syslog_relay_receive_with_timeout {
        /**
         * The two C_INT parameters are the buffer length (third) and timeout_ms (fifth). All the
         * rest are pointers.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_receive_with_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_receive_with_timeout.ADDR, syslog_relay_receive_with_timeout.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_receive_with_timeout(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes, int timeout_ms)
     * } </pre>
     *
     * Receive raw data from the syslog from the given client.
     */
    public static FunctionDescriptor syslog_relay_receive_with_timeout$descriptor() {
        return syslog_relay_receive_with_timeout.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_receive_with_timeout(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes, int timeout_ms)
     * } </pre>
     *
     * Receive raw data from the syslog from the given client.
     */
    public static MethodHandle syslog_relay_receive_with_timeout$handle() {
        return syslog_relay_receive_with_timeout.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_receive_with_timeout(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes, int timeout_ms)
     * } </pre>
     *
     * Receive raw data from the syslog from the given client.
     */
    public static MemorySegment syslog_relay_receive_with_timeout$address() {
        return syslog_relay_receive_with_timeout.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_receive_with_timeout(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes, int timeout_ms)
     * }
     *
     * Receive raw data from the syslog from the given client.
     */
    public static int syslog_relay_receive_with_timeout(MemorySegment client, MemorySegment data, int size, MemorySegment received, int timeout) {
        // size tells native code how many bytes it may write into data, and it must not exceed
        // data.byteSize(). The JVM cannot bound-check writes made by native code. received must
        // point to 4 writable bytes (uint32_t) for the count written; read that slot as unsigned,
        // for example with Integer.toUnsignedLong. Example: allocate a 4096-byte buffer, pass 4096
        // as size, and pass a JAVA_INT slot for received. timeout is in milliseconds, matching the
        // C name timeout_ms.
        var mh$ = syslog_relay_receive_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_receive_with_timeout", client, data, size, received, timeout);
            }
            // size and timeout are both int, so swapping them still satisfies invokeExact and
            // compiles. It would silently pass a buffer length as a timeout and a timeout as a
            // buffer length.
            return (int)mh$.invokeExact(client, data, size, received, timeout);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class syslog_relay_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                syslog_relay_receive.ADDR, syslog_relay_receive.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_receive(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes)
     * } </pre>
     *
     * Receive raw data from the syslog from the given client.
     */
    public static FunctionDescriptor syslog_relay_receive$descriptor() {
        return syslog_relay_receive.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_receive(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes)
     * } </pre>
     *
     * Receive raw data from the syslog from the given client.
     */
    public static MethodHandle syslog_relay_receive$handle() {
        return syslog_relay_receive.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * syslog_relay_error_t syslog_relay_receive(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes)
     * } </pre>
     *
     * Receive raw data from the syslog from the given client.
     */
    public static MemorySegment syslog_relay_receive$address() {
        return syslog_relay_receive.ADDR;
    }

    /**
     * {@snippet lang=c :
     * syslog_relay_error_t syslog_relay_receive(syslog_relay_client_t client, char*databuffer, int length, uint32_t*bytes)
     * }
     *
     * Receive raw data from the syslog from the given client.
     */
    public static int syslog_relay_receive(MemorySegment client, MemorySegment data, int size, MemorySegment received) {
        // Same buffer rules as syslog_relay_receive_with_timeout: size must not exceed
        // data.byteSize(), and received is a 4-byte unsigned count slot. There is no timeout
        // argument.
        var mh$ = syslog_relay_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("syslog_relay_receive", client, data, size, received);
            }
            return (int)mh$.invokeExact(client, data, size, received);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same scheme as the syslog_relay codes, with its own numbering: 0 for success, -1 to -6
     * consecutive, and -256 for an unknown error. Checking result < 0 is the one failure test that
     * holds for both services.
     */
    private static final int WEBINSPECTOR_E_SUCCESS = (int)0L;

    private static final int WEBINSPECTOR_E_INVALID_ARG = (int)-1L;

    private static final int WEBINSPECTOR_E_PLIST_ERROR = (int)-2L;

    private static final int WEBINSPECTOR_E_MUX_ERROR = (int)-3L;

    private static final int WEBINSPECTOR_E_SSL_ERROR = (int)-4L;

    private static final int WEBINSPECTOR_E_RECEIVE_TIMEOUT = (int)-5L;

    private static final int WEBINSPECTOR_E_NOT_ENOUGH_DATA = (int)-6L;

    private static final int WEBINSPECTOR_E_UNKNOWN_ERROR = (int)-256L;

    // Macro Function Name: int WEBINSPECTOR_E_SUCCESS()
    public static int WEBINSPECTOR_E_SUCCESS() {
        return WEBINSPECTOR_E_SUCCESS;
    }

    // Macro Function Name: int WEBINSPECTOR_E_INVALID_ARG()
    public static int WEBINSPECTOR_E_INVALID_ARG() {
        return WEBINSPECTOR_E_INVALID_ARG;
    }

    // Macro Function Name: int WEBINSPECTOR_E_PLIST_ERROR()
    public static int WEBINSPECTOR_E_PLIST_ERROR() {
        return WEBINSPECTOR_E_PLIST_ERROR;
    }

    // Macro Function Name: int WEBINSPECTOR_E_MUX_ERROR()
    public static int WEBINSPECTOR_E_MUX_ERROR() {
        return WEBINSPECTOR_E_MUX_ERROR;
    }

    // Macro Function Name: int WEBINSPECTOR_E_SSL_ERROR()
    public static int WEBINSPECTOR_E_SSL_ERROR() {
        return WEBINSPECTOR_E_SSL_ERROR;
    }

    // Macro Function Name: int WEBINSPECTOR_E_RECEIVE_TIMEOUT()
    public static int WEBINSPECTOR_E_RECEIVE_TIMEOUT() {
        return WEBINSPECTOR_E_RECEIVE_TIMEOUT;
    }

    // Macro Function Name: int WEBINSPECTOR_E_NOT_ENOUGH_DATA()
    public static int WEBINSPECTOR_E_NOT_ENOUGH_DATA() {
        return WEBINSPECTOR_E_NOT_ENOUGH_DATA;
    }

    // Macro Function Name: int WEBINSPECTOR_E_UNKNOWN_ERROR()
    public static int WEBINSPECTOR_E_UNKNOWN_ERROR() {
        return WEBINSPECTOR_E_UNKNOWN_ERROR;
    }

    // Type Alias
    public static final AddressLayout webinspector_client_t = C_POINTER;

    private static final int PLIST_UINT = (int)1L;

    private static class webinspector_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("webinspector_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                webinspector_client_new.ADDR, webinspector_client_new.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_new(idevice_t device, lockdownd_service_descriptor_t service, webinspector_client_t*client)
     * } </pre>
     *
     * Connects to the webinspector on the specified device and returns a new
     * webinspector client for it.
     */
    public static FunctionDescriptor webinspector_client_new$descriptor() {
        return webinspector_client_new.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_new(idevice_t device, lockdownd_service_descriptor_t service, webinspector_client_t*client)
     * } </pre>
     *
     * Connects to the webinspector on the specified device and returns a new
     * webinspector client for it.
     */
    public static MethodHandle webinspector_client_new$handle() {
        return webinspector_client_new.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_new(idevice_t device, lockdownd_service_descriptor_t service, webinspector_client_t*client)
     * } </pre>
     *
     * Connects to the webinspector on the specified device and returns a new
     * webinspector client for it.
     */
    public static MemorySegment webinspector_client_new$address() {
        return webinspector_client_new.ADDR;
    }

    /**
     * {@snippet lang=c :
     * webinspector_error_t webinspector_client_new(idevice_t device, lockdownd_service_descriptor_t service, webinspector_client_t*client)
     * }
     *
     * Connects to the webinspector on the specified device and returns a new
     * webinspector client for it.
     */
    public static int webinspector_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        // client is a pointer-sized out-slot for the new webinspector handle. Read it only after
        // WEBINSPECTOR_E_SUCCESS.
        var mh$ = webinspector_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class webinspector_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("webinspector_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                webinspector_client_start_service.ADDR, webinspector_client_start_service.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_start_service(idevice_t device, webinspector_client_t * client, const char*label)
     * } </pre>
     *
     * Start a new webinspector service on device, establish a connection, and
     * store the webinspector client.
     */
    public static FunctionDescriptor webinspector_client_start_service$descriptor() {
        return webinspector_client_start_service.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_start_service(idevice_t device, webinspector_client_t * client, const char*label)
     * } </pre>
     *
     * Start a new webinspector service on device, establish a connection, and
     * store the webinspector client.
     */
    public static MethodHandle webinspector_client_start_service$handle() {
        return webinspector_client_start_service.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_start_service(idevice_t device, webinspector_client_t * client, const char*label)
     * } </pre>
     *
     * Start a new webinspector service on device, establish a connection, and
     * store the webinspector client.
     */
    public static MemorySegment webinspector_client_start_service$address() {
        return webinspector_client_start_service.ADDR;
    }

    /**
     * {@snippet lang=c :
     * webinspector_error_t webinspector_client_start_service(idevice_t device, webinspector_client_t * client, const char*label)
     * }
     *
     * Start a new webinspector service on device, establish a connection, and
     * store the webinspector client.
     */
    public static int webinspector_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        // label must be a NUL-terminated C string that stays alive for the call. client is a
        // pointer-sized out-slot, as in webinspector_client_new.
        var mh$ = webinspector_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class webinspector_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("webinspector_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                webinspector_client_free.ADDR, webinspector_client_free.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_free(webinspector_client_t client)
     * } </pre>
     *
     * Disconnects an webinspector client from the device and frees up the
     * webinspector client data.
     */
    public static FunctionDescriptor webinspector_client_free$descriptor() {
        return webinspector_client_free.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_free(webinspector_client_t client)
     * } </pre>
     *
     * Disconnects an webinspector client from the device and frees up the
     * webinspector client data.
     */
    public static MethodHandle webinspector_client_free$handle() {
        return webinspector_client_free.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_client_free(webinspector_client_t client)
     * } </pre>
     *
     * Disconnects an webinspector client from the device and frees up the
     * webinspector client data.
     */
    public static MemorySegment webinspector_client_free$address() {
        return webinspector_client_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * webinspector_error_t webinspector_client_free(webinspector_client_t client)
     * }
     *
     * Disconnects an webinspector client from the device and frees up the
     * webinspector client data.
     */
    public static int webinspector_client_free(MemorySegment client) {
        // The doc comment says the native side frees the client data. Keep no copy of this handle
        // for later calls.
        var mh$ = webinspector_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class webinspector_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("webinspector_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(
                webinspector_send.ADDR, webinspector_send.DESC);
    }

    /**
     * Function descriptor for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_send(webinspector_client_t client, plist_t plist)
     * } </pre>
     *
     * Send a plist encoded message to the given client.
     */
    public static FunctionDescriptor webinspector_send$descriptor() {
        return webinspector_send.DESC;
    }

    /**
     * Downcall method handle for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_send(webinspector_client_t client, plist_t plist)
     * } </pre>
     *
     * Send a plist encoded message to the given client.
     */
    public static MethodHandle webinspector_send$handle() {
        return webinspector_send.HANDLE;
    }

    /**
     * Address for:
     *
     * <pre> {@code
     * webinspector_error_t webinspector_send(webinspector_client_t client, plist_t plist)
     * } </pre>
     *
     * Send a plist encoded message to the given client.
     */
    public static MemorySegment webinspector_send$address() {
        return webinspector_send.ADDR;
    }

    /**
     * {@snippet lang=c :
     * webinspector_error_t webinspector_send(webinspector_client_t client, plist_t plist)
     * }
     *
     * Send a plist encoded message to the given client.
     */
    public static int webinspector_send(MemorySegment client, MemorySegment plist) {
        // plist is passed by address only; the segment's Java-side size plays no part in the call.
        var mh$ = webinspector_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_send", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
}

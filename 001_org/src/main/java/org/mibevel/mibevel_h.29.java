package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

// Foreign function bindings and status/orientation constants for the SpringBoard services,
// screenshot and syslog relay APIs.
public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries loaded by this class's loader through System.load or System.loadLibrary are
     * searched first, then the platform's default libraries. The native library must be loaded
     * before any holder class below is first touched, or findOrThrow fails.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * These values must equal the native ones. Native calls return raw ints that callers compare
     * against these constants, so changing one silently misreads results. Success is 0 and
     * failures are negative.
     */
    private static final int SBSERVICES_E_SUCCESS = (int) 0L;

    private static final int SBSERVICES_E_INVALID_ARG = (int) -1L;

    private static final int SBSERVICES_E_PLIST_ERROR = (int) -2L;

    private static final int SBSERVICES_E_CONN_FAILED = (int) -3L;

    /**
     * -256 sits apart from the consecutive codes. A range test such as code >= -3 does not cover
     * it.
     */
    private static final int SBSERVICES_E_UNKNOWN_ERROR = (int) -256L;

    /**
     * Orientation codes run from 0 to 4, with 0 for unknown. They must stay equal to the native
     * values.
     */
    private static final int SBSERVICES_INTERFACE_ORIENTATION_UNKNOWN = (int) 0L;

    private static final int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT = (int) 1L;

    private static final int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT_UPSIDE_DOWN = (int) 2L;

    private static final int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_RIGHT = (int) 3L;

    private static final int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_LEFT = (int) 4L;

    /**
     * The descriptor, address and handle are linked together when this class is first used. After
     * that, the handle is reused for every call.
     */
    private static class reverse_proxy_get_type {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        /**
         * The lookup runs when this holder class initializes, not when the outer class loads, so a
         * missing symbol only shows up on the first use of this one function. findOrThrow throws
         * NoSuchElementException, which arrives wrapped in ExceptionInInitializerError; later uses
         * of the same holder fail with NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_get_type");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(reverse_proxy_get_type.ADDR, reverse_proxy_get_type.DESC);
    }

    public static FunctionDescriptor reverse_proxy_get_type$descriptor() {
        return reverse_proxy_get_type.DESC;
    }

    public static MethodHandle reverse_proxy_get_type$handle() {
        return reverse_proxy_get_type.HANDLE;
    }

    public static MemorySegment reverse_proxy_get_type$address() {
        return reverse_proxy_get_type.ADDR;
    }

    /**
     * Returns the native status code as is, with no check or translation. client crosses as a raw
     * address, and MemorySegment.NULL reaches native code as a null pointer.
     */
    public static int reverse_proxy_get_type(MemorySegment client) {
        var mh$ = reverse_proxy_get_type.HANDLE;
        try {
            // Tracing happens before the native call, so the arguments are logged even if the call
            // never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_get_type", client);
            }
            // invokeExact needs the call-site type to match the handle exactly, here
            // (MemorySegment)int. Dropping the (int) cast, or passing a variable whose static type
            // is not MemorySegment, makes it throw WrongMethodTypeException.
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The constants are exposed through methods, so the fields themselves stay private.
     */
    public static int SBSERVICES_E_SUCCESS() {
        return SBSERVICES_E_SUCCESS;
    }

    public static int SBSERVICES_E_INVALID_ARG() {
        return SBSERVICES_E_INVALID_ARG;
    }

    public static int SBSERVICES_E_PLIST_ERROR() {
        return SBSERVICES_E_PLIST_ERROR;
    }

    public static int SBSERVICES_E_CONN_FAILED() {
        return SBSERVICES_E_CONN_FAILED;
    }

    public static int SBSERVICES_E_UNKNOWN_ERROR() {
        return SBSERVICES_E_UNKNOWN_ERROR;
    }

    public static int SBSERVICES_INTERFACE_ORIENTATION_UNKNOWN() {
        return SBSERVICES_INTERFACE_ORIENTATION_UNKNOWN;
    }

    public static int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT() {
        return SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT;
    }

    public static int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT_UPSIDE_DOWN() {
        return SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
    }

    public static int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_RIGHT() {
        return SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_RIGHT;
    }

    public static int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_LEFT() {
        return SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_LEFT;
    }

    /**
     * At this boundary a client handle is just an address. The layout cannot tell it apart from
     * any other pointer argument.
     */
    public static final AddressLayout sbservices_client_t = mibevel_h.C_POINTER;

    private static class sbservices_client_new {

        /**
         * Every argument is a plain pointer, so nothing here checks what each one points to. The
         * caller must supply segments shaped the way the native signature expects.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_client_new.ADDR, sbservices_client_new.DESC);
    }

    /**
     * Calling any of these three accessors initializes the holder, which performs the lookup and
     * can fail the same way the first call would.
     */
    public static FunctionDescriptor sbservices_client_new$descriptor() {
        return sbservices_client_new.DESC;
    }

    public static MethodHandle sbservices_client_new$handle() {
        return sbservices_client_new.HANDLE;
    }

    /**
     * The entry address can be handed to other native code as a function pointer without going
     * through the handle.
     */
    public static MemorySegment sbservices_client_new$address() {
        return sbservices_client_new.ADDR;
    }

    /**
     * Returns the native status code unchanged. All three arguments cross as raw addresses.
     */
    public static int sbservices_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = sbservices_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class sbservices_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_client_start_service.ADDR, sbservices_client_start_service.DESC);
    }

    public static FunctionDescriptor sbservices_client_start_service$descriptor() {
        return sbservices_client_start_service.DESC;
    }

    public static MethodHandle sbservices_client_start_service$handle() {
        return sbservices_client_start_service.HANDLE;
    }

    public static MemorySegment sbservices_client_start_service$address() {
        return sbservices_client_start_service.ADDR;
    }

    /**
     * Returns the native status code unchanged. label crosses as an address like the others, so
     * any text must already be in native memory.
     */
    public static int sbservices_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = sbservices_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class sbservices_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_client_free.ADDR, sbservices_client_free.DESC);
    }

    public static FunctionDescriptor sbservices_client_free$descriptor() {
        return sbservices_client_free.DESC;
    }

    public static MethodHandle sbservices_client_free$handle() {
        return sbservices_client_free.HANDLE;
    }

    public static MemorySegment sbservices_client_free$address() {
        return sbservices_client_free.ADDR;
    }

    /**
     * Even the release call returns a status code, which callers can compare with the
     * SBSERVICES_E_ values.
     */
    public static int sbservices_client_free(MemorySegment client) {
        var mh$ = sbservices_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class sbservices_get_icon_state {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_icon_state");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_get_icon_state.ADDR, sbservices_get_icon_state.DESC);
    }

    public static FunctionDescriptor sbservices_get_icon_state$descriptor() {
        return sbservices_get_icon_state.DESC;
    }

    public static MethodHandle sbservices_get_icon_state$handle() {
        return sbservices_get_icon_state.HANDLE;
    }

    public static MemorySegment sbservices_get_icon_state$address() {
        return sbservices_get_icon_state.ADDR;
    }

    /**
     * state and format_version are both plain addresses. How they are read or filled is decided by
     * the native side, not checked here.
     */
    public static int sbservices_get_icon_state(MemorySegment client, MemorySegment state, MemorySegment format_version) {
        var mh$ = sbservices_get_icon_state.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_get_icon_state", client, state, format_version);
            }
            return (int)mh$.invokeExact(client, state, format_version);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class sbservices_set_icon_state {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_set_icon_state");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_set_icon_state.ADDR, sbservices_set_icon_state.DESC);
    }

    public static FunctionDescriptor sbservices_set_icon_state$descriptor() {
        return sbservices_set_icon_state.DESC;
    }

    public static MethodHandle sbservices_set_icon_state$handle() {
        return sbservices_set_icon_state.HANDLE;
    }

    public static MemorySegment sbservices_set_icon_state$address() {
        return sbservices_set_icon_state.ADDR;
    }

    /**
     * newstate crosses as a raw address. The wrapper does not inspect or copy what it points to.
     */
    public static int sbservices_set_icon_state(MemorySegment client, MemorySegment newstate) {
        var mh$ = sbservices_set_icon_state.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_set_icon_state", client, newstate);
            }
            return (int)mh$.invokeExact(client, newstate);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class sbservices_get_icon_pngdata {

        /**
         * All four arguments are plain addresses. The sizes of whatever pngdata and pngsize point
         * to are set by the native signature and are not checked here.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_icon_pngdata");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_get_icon_pngdata.ADDR, sbservices_get_icon_pngdata.DESC);
    }

    public static FunctionDescriptor sbservices_get_icon_pngdata$descriptor() {
        return sbservices_get_icon_pngdata.DESC;
    }

    public static MethodHandle sbservices_get_icon_pngdata$handle() {
        return sbservices_get_icon_pngdata.HANDLE;
    }

    public static MemorySegment sbservices_get_icon_pngdata$address() {
        return sbservices_get_icon_pngdata.ADDR;
    }

    public static int sbservices_get_icon_pngdata(MemorySegment client, MemorySegment bundleId, MemorySegment pngdata, MemorySegment pngsize) {
        var mh$ = sbservices_get_icon_pngdata.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_get_icon_pngdata", client, bundleId, pngdata, pngsize);
            }
            return (int)mh$.invokeExact(client, bundleId, pngdata, pngsize);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class sbservices_get_interface_orientation {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_interface_orientation");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_get_interface_orientation.ADDR, sbservices_get_interface_orientation.DESC);
    }

    public static FunctionDescriptor sbservices_get_interface_orientation$descriptor() {
        return sbservices_get_interface_orientation.DESC;
    }

    public static MethodHandle sbservices_get_interface_orientation$handle() {
        return sbservices_get_interface_orientation.HANDLE;
    }

    public static MemorySegment sbservices_get_interface_orientation$address() {
        return sbservices_get_interface_orientation.ADDR;
    }

    /**
     * interface_orientation is an address. The value behind it is meant to be compared with the
     * SBSERVICES_INTERFACE_ORIENTATION_ codes.
     */
    public static int sbservices_get_interface_orientation(MemorySegment client, MemorySegment interface_orientation) {
        var mh$ = sbservices_get_interface_orientation.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_get_interface_orientation", client, interface_orientation);
            }
            return (int)mh$.invokeExact(client, interface_orientation);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class sbservices_get_home_screen_wallpaper_pngdata {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_home_screen_wallpaper_pngdata");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(sbservices_get_home_screen_wallpaper_pngdata.ADDR, sbservices_get_home_screen_wallpaper_pngdata.DESC);
    }

    public static FunctionDescriptor sbservices_get_home_screen_wallpaper_pngdata$descriptor() {
        return sbservices_get_home_screen_wallpaper_pngdata.DESC;
    }

    public static MethodHandle sbservices_get_home_screen_wallpaper_pngdata$handle() {
        return sbservices_get_home_screen_wallpaper_pngdata.HANDLE;
    }

    public static MemorySegment sbservices_get_home_screen_wallpaper_pngdata$address() {
        return sbservices_get_home_screen_wallpaper_pngdata.ADDR;
    }

    /**
     * Same pattern as the icon call without the bundle argument. pngdata and pngsize cross as
     * plain addresses.
     */
    public static int sbservices_get_home_screen_wallpaper_pngdata(MemorySegment client, MemorySegment pngdata, MemorySegment pngsize) {
        var mh$ = sbservices_get_home_screen_wallpaper_pngdata.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("sbservices_get_home_screen_wallpaper_pngdata", client, pngdata, pngsize);
            }
            return (int)mh$.invokeExact(client, pngdata, pngsize);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * These codes overlap numerically with the other sets but mean different things. -3 is
     * MUX_ERROR here, CONN_FAILED for SpringBoard services and SSL_ERROR for the syslog relay. A
     * code only makes sense together with the function that returned it.
     */
    private static final int SCREENSHOTR_E_SUCCESS = (int) 0L;

    private static final int SCREENSHOTR_E_INVALID_ARG = (int) -1L;

    private static final int SCREENSHOTR_E_PLIST_ERROR = (int) -2L;

    private static final int SCREENSHOTR_E_MUX_ERROR = (int) -3L;

    private static final int SCREENSHOTR_E_SSL_ERROR = (int) -4L;

    private static final int SCREENSHOTR_E_RECEIVE_TIMEOUT = (int) -5L;

    private static final int SCREENSHOTR_E_BAD_VERSION = (int) -6L;

    private static final int SCREENSHOTR_E_UNKNOWN_ERROR = (int) -256L;

    public static int SCREENSHOTR_E_SUCCESS() {
        return SCREENSHOTR_E_SUCCESS;
    }

    public static int SCREENSHOTR_E_INVALID_ARG() {
        return SCREENSHOTR_E_INVALID_ARG;
    }

    public static int SCREENSHOTR_E_PLIST_ERROR() {
        return SCREENSHOTR_E_PLIST_ERROR;
    }

    public static int SCREENSHOTR_E_MUX_ERROR() {
        return SCREENSHOTR_E_MUX_ERROR;
    }

    public static int SCREENSHOTR_E_SSL_ERROR() {
        return SCREENSHOTR_E_SSL_ERROR;
    }

    public static int SCREENSHOTR_E_RECEIVE_TIMEOUT() {
        return SCREENSHOTR_E_RECEIVE_TIMEOUT;
    }

    public static int SCREENSHOTR_E_BAD_VERSION() {
        return SCREENSHOTR_E_BAD_VERSION;
    }

    public static int SCREENSHOTR_E_UNKNOWN_ERROR() {
        return SCREENSHOTR_E_UNKNOWN_ERROR;
    }

    /**
     * Like the SpringBoard services client, a screenshot client is only an address at this
     * boundary.
     */
    public static final AddressLayout screenshotr_client_t = mibevel_h.C_POINTER;

    private static class screenshotr_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(screenshotr_client_new.ADDR, screenshotr_client_new.DESC);
    }

    public static FunctionDescriptor screenshotr_client_new$descriptor() {
        return screenshotr_client_new.DESC;
    }

    public static MethodHandle screenshotr_client_new$handle() {
        return screenshotr_client_new.HANDLE;
    }

    public static MemorySegment screenshotr_client_new$address() {
        return screenshotr_client_new.ADDR;
    }

    /**
     * Returns a SCREENSHOTR_E_ status. All three arguments cross as raw addresses.
     */
    public static int screenshotr_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = screenshotr_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("screenshotr_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class screenshotr_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(screenshotr_client_start_service.ADDR, screenshotr_client_start_service.DESC);
    }

    public static FunctionDescriptor screenshotr_client_start_service$descriptor() {
        return screenshotr_client_start_service.DESC;
    }

    public static MethodHandle screenshotr_client_start_service$handle() {
        return screenshotr_client_start_service.HANDLE;
    }

    public static MemorySegment screenshotr_client_start_service$address() {
        return screenshotr_client_start_service.ADDR;
    }

    /**
     * Same argument pattern as the SpringBoard services start call, but the status comes from the
     * SCREENSHOTR_E_ set.
     */
    public static int screenshotr_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = screenshotr_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("screenshotr_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class screenshotr_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(screenshotr_client_free.ADDR, screenshotr_client_free.DESC);
    }

    public static FunctionDescriptor screenshotr_client_free$descriptor() {
        return screenshotr_client_free.DESC;
    }

    public static MethodHandle screenshotr_client_free$handle() {
        return screenshotr_client_free.HANDLE;
    }

    public static MemorySegment screenshotr_client_free$address() {
        return screenshotr_client_free.ADDR;
    }

    /**
     * Returns the native status code unchanged. It can be compared with the SCREENSHOTR_E_ values.
     */
    public static int screenshotr_client_free(MemorySegment client) {
        var mh$ = screenshotr_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("screenshotr_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * -2 is MUX_ERROR here but PLIST_ERROR in the SpringBoard services and screenshot sets.
     */
    private static final int SYSLOG_RELAY_E_SUCCESS = (int) 0L;

    private static final int SYSLOG_RELAY_E_INVALID_ARG = (int) -1L;

    private static final int SYSLOG_RELAY_E_MUX_ERROR = (int) -2L;

    private static final int SYSLOG_RELAY_E_SSL_ERROR = (int) -3L;

    private static final int SYSLOG_RELAY_E_NOT_ENOUGH_DATA = (int) -4L;

    private static final int SYSLOG_RELAY_E_TIMEOUT = (int) -5L;

    private static final int SYSLOG_RELAY_E_UNKNOWN_ERROR = (int) -256L;

}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/*
 * Native bindings for the instproxy client functions, the instproxy error
 * constants and the misagent error constants.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries this class's loader has loaded through System.load or System.loadLibrary are
     * searched first, and only then the platform's default libraries, so an explicitly loaded
     * mibevel takes precedence over a system copy. That library must be loaded before any
     * function holder below is first touched.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * {@snippet lang=c :
     * INSTPROXY_E_LOOKUP_FAILED = -60
     * }
     */
    public static int INSTPROXY_E_LOOKUP_FAILED() {
        return INSTPROXY_E_LOOKUP_FAILED;
    }

    /**
     * The value is declared as a long literal and narrowed to int. This is lossless here because
     * -60 is within int range, and it matches the C int that the native functions return.
     */
    private static final int INSTPROXY_E_LOOKUP_FAILED = (int) -60L;
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_DICT_CREATION_FAILED = -61
     * }
     */
    public static int INSTPROXY_E_DICT_CREATION_FAILED() {
        return INSTPROXY_E_DICT_CREATION_FAILED;
    }

    private static final int INSTPROXY_E_DICT_CREATION_FAILED = (int) -61L;
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_INSTALL_PROHIBITED = -62
     * }
     */
    public static int INSTPROXY_E_INSTALL_PROHIBITED() {
        return INSTPROXY_E_INSTALL_PROHIBITED;
    }

    private static final int INSTPROXY_E_INSTALL_PROHIBITED = (int) -62L;
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_UNINSTALL_PROHIBITED = -63
     * }
     */
    public static int INSTPROXY_E_UNINSTALL_PROHIBITED() {
        return INSTPROXY_E_UNINSTALL_PROHIBITED;
    }

    private static final int INSTPROXY_E_UNINSTALL_PROHIBITED = (int) -63L;
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_MISSING_BUNDLE_VERSION = -64
     * }
     */
    public static int INSTPROXY_E_MISSING_BUNDLE_VERSION() {
        return INSTPROXY_E_MISSING_BUNDLE_VERSION;
    }

    private static final int INSTPROXY_E_MISSING_BUNDLE_VERSION = (int) -64L;
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_UNKNOWN_ERROR = -256
     * }
     */
    public static int INSTPROXY_E_UNKNOWN_ERROR() {
        return INSTPROXY_E_UNKNOWN_ERROR;
    }

    /**
     * Unknown failures use -256, well below the specific codes from -60 to -64. Callers that map
     * ranges of codes should treat it separately.
     */
    private static final int INSTPROXY_E_UNKNOWN_ERROR = (int) -256L;

    /**
     * A client handle crosses the native boundary as a plain pointer-sized address. Any layout
     * built for a struct field or array slot of this type must use this layout so its size and
     * alignment match the platform pointer.
     */
    public static final AddressLayout instproxy_client_t = mibevel_h.C_POINTER;

    /**
     * Misagent codes share the numeric space with instproxy codes, so -1 and -256 carry different
     * meanings depending on which library function returned them.
     */
    private static final int MISAGENT_E_SUCCESS = (int) 0L;

    private static final int MISAGENT_E_INVALID_ARG = (int) -1L;

    private static final int MISAGENT_E_PLIST_ERROR = (int) -2L;

    private static final int MISAGENT_E_CONN_FAILED = (int) -3L;

    private static final int MISAGENT_E_REQUEST_FAILED = (int) -4L;

    private static final int MISAGENT_E_UNKNOWN_ERROR = (int) -256L;

    /**
     * The descriptor, address and handle sit in a nested holder so they are built only when this
     * function is first used. A missing symbol therefore does not stop the outer class from
     * loading. It fails on first use instead: findOrThrow throws NoSuchElementException, the JVM
     * wraps it in ExceptionInInitializerError, and every later use throws NoClassDefFoundError.
     */
    private static class instproxy_client_new {

        /**
         * The native side returns an int status code and takes three pointers. This layout must
         * match the C prototype exactly, because the linker trusts it and a mismatch corrupts
         * arguments rather than raising an error.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_new");

        /**
         * Building the downcall handle once per symbol and caching it keeps each later call free
         * of linker lookups.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_client_new$descriptor() {
        return instproxy_client_new.DESC;
    }

    public static MethodHandle instproxy_client_new$handle() {
        return instproxy_client_new.HANDLE;
    }

    /**
     * Reading the address also initialises the holder, so this throws like the call itself if the
     * symbol is absent.
     */
    public static MemorySegment instproxy_client_new$address() {
        return instproxy_client_new.ADDR;
    }

    /**
     * In mibevel the last argument receives the new client handle. The caller passes a
     * segment at least C_POINTER in size and reads the handle from it only when the returned code
     * reports success.
     */
    public static int instproxy_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = instproxy_client_new.HANDLE;
        try {
            // The tracing flag is tested before traceDowncall is reached, so argument tracing
            // costs nothing on the call path unless it is switched on.
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_client_new", device, service, client);
            }
            // invokeExact needs the call-site type to be exactly (MemorySegment, MemorySegment,
            // MemorySegment)int. Dropping the int cast or passing a subtype or null-typed
            // expression would throw WrongMethodTypeException at run time.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_client_start_service$descriptor() {
        return instproxy_client_start_service.DESC;
    }

    public static MethodHandle instproxy_client_start_service$handle() {
        return instproxy_client_start_service.HANDLE;
    }

    public static MemorySegment instproxy_client_start_service$address() {
        return instproxy_client_start_service.ADDR;
    }

    /**
     * The label argument is a C string pointer, so it must point to NUL-terminated memory that
     * stays valid for the whole call.
     */
    public static int instproxy_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = instproxy_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_client_free {

        /**
         * Freeing also returns a status code. After a successful free, the handle value must not
         * be passed to any other instproxy function.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_client_free$descriptor() {
        return instproxy_client_free.DESC;
    }

    public static MethodHandle instproxy_client_free$handle() {
        return instproxy_client_free.HANDLE;
    }

    public static MemorySegment instproxy_client_free$address() {
        return instproxy_client_free.ADDR;
    }

    /**
     * Pass the handle value itself here, not the segment that received it from
     * instproxy_client_new.
     */
    public static int instproxy_client_free(MemorySegment client) {
        var mh$ = instproxy_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_browse {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_browse");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_browse$descriptor() {
        return instproxy_browse.DESC;
    }

    public static MethodHandle instproxy_browse$handle() {
        return instproxy_browse.HANDLE;
    }

    public static MemorySegment instproxy_browse$address() {
        return instproxy_browse.ADDR;
    }

    /**
     * The result argument receives a plist handle written by the native side. The caller becomes
     * responsible for releasing that plist with the plist library; closing a Java arena does not
     * release it.
     */
    public static int instproxy_browse(MemorySegment client, MemorySegment client_options, MemorySegment result) {
        var mh$ = instproxy_browse.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_browse", client, client_options, result);
            }
            return (int)mh$.invokeExact(client, client_options, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_browse_with_callback {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_browse_with_callback");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_browse_with_callback$descriptor() {
        return instproxy_browse_with_callback.DESC;
    }

    public static MethodHandle instproxy_browse_with_callback$handle() {
        return instproxy_browse_with_callback.HANDLE;
    }

    public static MemorySegment instproxy_browse_with_callback$address() {
        return instproxy_browse_with_callback.ADDR;
    }

    /**
     * status_cb must be a function pointer, such as an upcall stub. Its arena has to stay open for
     * as long as the native side may invoke it. user_data is handed back to the callback
     * unchanged.
     */
    public static int instproxy_browse_with_callback(MemorySegment client, MemorySegment client_options, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = instproxy_browse_with_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_browse_with_callback", client, client_options, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, client_options, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_lookup {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_lookup");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_lookup$descriptor() {
        return instproxy_lookup.DESC;
    }

    public static MethodHandle instproxy_lookup$handle() {
        return instproxy_lookup.HANDLE;
    }

    public static MemorySegment instproxy_lookup$address() {
        return instproxy_lookup.ADDR;
    }

    /**
     * appids and client_options are plist handles owned by the caller, and this call only reads
     * them. The result follows the same ownership rule as instproxy_browse.
     */
    public static int instproxy_lookup(MemorySegment client, MemorySegment appids, MemorySegment client_options, MemorySegment result) {
        var mh$ = instproxy_lookup.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_lookup", client, appids, client_options, result);
            }
            return (int)mh$.invokeExact(client, appids, client_options, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_install {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_install");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_install$descriptor() {
        return instproxy_install.DESC;
    }

    public static MethodHandle instproxy_install$handle() {
        return instproxy_install.HANDLE;
    }

    public static MemorySegment instproxy_install$address() {
        return instproxy_install.ADDR;
    }

    /**
     * When status_cb is non-NULL, mibevel may run the operation in the background and
     * call back after this method has returned. In that case, neither the stub's arena nor the
     * memory behind pkg_path, client_options or user_data may be released until the callback
     * reports completion. The same rule applies to upgrade, uninstall, archive, restore and
     * remove_archive.
     */
    public static int instproxy_install(MemorySegment client, MemorySegment pkg_path, MemorySegment client_options, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = instproxy_install.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_install", client, pkg_path, client_options, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, pkg_path, client_options, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_upgrade {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_upgrade");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_upgrade$descriptor() {
        return instproxy_upgrade.DESC;
    }

    public static MethodHandle instproxy_upgrade$handle() {
        return instproxy_upgrade.HANDLE;
    }

    public static MemorySegment instproxy_upgrade$address() {
        return instproxy_upgrade.ADDR;
    }

    /**
     * This has the same five-pointer shape as instproxy_install, so arguments swapped between the
     * two wrappers still type-check. Only the symbol differs.
     */
    public static int instproxy_upgrade(MemorySegment client, MemorySegment pkg_path, MemorySegment client_options, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = instproxy_upgrade.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_upgrade", client, pkg_path, client_options, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, pkg_path, client_options, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_uninstall {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_uninstall");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_uninstall$descriptor() {
        return instproxy_uninstall.DESC;
    }

    public static MethodHandle instproxy_uninstall$handle() {
        return instproxy_uninstall.HANDLE;
    }

    public static MemorySegment instproxy_uninstall$address() {
        return instproxy_uninstall.ADDR;
    }

    /**
     * The second argument here is an application identifier string rather than a package path,
     * even though the descriptor types are identical.
     */
    public static int instproxy_uninstall(MemorySegment client, MemorySegment appid, MemorySegment client_options, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = instproxy_uninstall.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_uninstall", client, appid, client_options, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, appid, client_options, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_lookup_archives {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_lookup_archives");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_lookup_archives$descriptor() {
        return instproxy_lookup_archives.DESC;
    }

    public static MethodHandle instproxy_lookup_archives$handle() {
        return instproxy_lookup_archives.HANDLE;
    }

    public static MemorySegment instproxy_lookup_archives$address() {
        return instproxy_lookup_archives.ADDR;
    }

    /**
     * This has the same out-parameter and ownership rule as instproxy_browse, but it takes no
     * callback.
     */
    public static int instproxy_lookup_archives(MemorySegment client, MemorySegment client_options, MemorySegment result) {
        var mh$ = instproxy_lookup_archives.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_lookup_archives", client, client_options, result);
            }
            return (int)mh$.invokeExact(client, client_options, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_archive {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_archive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_archive$descriptor() {
        return instproxy_archive.DESC;
    }

    public static MethodHandle instproxy_archive$handle() {
        return instproxy_archive.HANDLE;
    }

    public static MemorySegment instproxy_archive$address() {
        return instproxy_archive.ADDR;
    }

    public static int instproxy_archive(MemorySegment client, MemorySegment appid, MemorySegment client_options, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = instproxy_archive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_archive", client, appid, client_options, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, appid, client_options, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_restore {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_restore");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_restore$descriptor() {
        return instproxy_restore.DESC;
    }

    public static MethodHandle instproxy_restore$handle() {
        return instproxy_restore.HANDLE;
    }

    public static MemorySegment instproxy_restore$address() {
        return instproxy_restore.ADDR;
    }

    public static int instproxy_restore(MemorySegment client, MemorySegment appid, MemorySegment client_options, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = instproxy_restore.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_restore", client, appid, client_options, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, appid, client_options, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_remove_archive {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_remove_archive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_remove_archive$descriptor() {
        return instproxy_remove_archive.DESC;
    }

    public static MethodHandle instproxy_remove_archive$handle() {
        return instproxy_remove_archive.HANDLE;
    }

    public static MemorySegment instproxy_remove_archive$address() {
        return instproxy_remove_archive.ADDR;
    }

    public static int instproxy_remove_archive(MemorySegment client, MemorySegment appid, MemorySegment client_options, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = instproxy_remove_archive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_remove_archive", client, appid, client_options, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, appid, client_options, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * This holder is reached only by name from this class. Its descriptor has four pointer
     * arguments and an int result, like instproxy_lookup.
     */
    private static class instproxy_check_capabilities_match {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_check_capabilities_match");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

}

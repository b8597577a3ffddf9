package org.mibevel;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class mibevel_h  extends mibevel_h$shared {

    /**
     * Symbols are searched first in native libraries that this class's loader loaded through
     * System.load or System.loadLibrary, then in the platform's default libraries. The
     * mibevel library must be loaded before any binding below is first used. Each lookup
     * happens once, while its holder class initializes, and is never retried.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Each function has its own holder class, so its symbol is resolved only when that function is
     * first touched. If the symbol is absent, findOrThrow throws during initialization. That first
     * use fails with ExceptionInInitializerError and every later use with NoClassDefFoundError,
     * while the other bindings keep working.
     */
    private static class house_arrest_client_new {
        /**
         * The descriptor must match the C signature exactly: an int result and three pointer
         * arguments. The linker cannot check it against the native function, so a mismatch shows
         * up as a corrupted call at run time, not as a link error.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_client_new");

        /**
         * The handle's type comes from DESC: (MemorySegment, MemorySegment, MemorySegment)int.
         * Every invokeExact on it must use exactly these static types.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Any of these three accessors initializes the holder and so resolves the symbol. On a missing
     * symbol they fail the same way the call itself would.
     */
    public static FunctionDescriptor house_arrest_client_new$descriptor() {
        return house_arrest_client_new.DESC;
    }

    public static MethodHandle house_arrest_client_new$handle() {
        return house_arrest_client_new.HANDLE;
    }

    public static MemorySegment house_arrest_client_new$address() {
        return house_arrest_client_new.ADDR;
    }

    /**
     * Native failures come back only as the returned int, never as a Java exception, so the caller
     * must check it. Pointer arguments must be native segments; the linker rejects a heap segment
     * with IllegalArgumentException. Use MemorySegment.NULL for a C null pointer.
     */
    public static int house_arrest_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = house_arrest_client_new.HANDLE;
        try {
            // The trace hook runs only when TRACE_DOWNCALLS is set, and always before the native
            // call.
            if (TRACE_DOWNCALLS) {
                traceDowncall("house_arrest_client_new", device, service, client);
            }
            // The (int) cast fixes the call site's return type. invokeExact needs that type to
            // match the handle exactly, or it throws WrongMethodTypeException.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same shape as house_arrest_client_new: an int status and three pointers.
     */
    private static class house_arrest_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor house_arrest_client_start_service$descriptor() {
        return house_arrest_client_start_service.DESC;
    }

    public static MethodHandle house_arrest_client_start_service$handle() {
        return house_arrest_client_start_service.HANDLE;
    }

    public static MemorySegment house_arrest_client_start_service$address() {
        return house_arrest_client_start_service.ADDR;
    }

    /**
     * label reaches native code as a raw address, so a Java string must first be copied into a
     * NUL-terminated native segment. The segment's arena must stay open until the call returns.
     */
    public static int house_arrest_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = house_arrest_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("house_arrest_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Free takes only the client pointer and still reports a status code.
     */
    private static class house_arrest_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor house_arrest_client_free$descriptor() {
        return house_arrest_client_free.DESC;
    }

    public static MethodHandle house_arrest_client_free$handle() {
        return house_arrest_client_free.HANDLE;
    }

    public static MemorySegment house_arrest_client_free$address() {
        return house_arrest_client_free.ADDR;
    }

    /**
     * Once this returns, that client address must not be passed to any other call here.
     */
    public static int house_arrest_client_free(MemorySegment client) {
        var mh$ = house_arrest_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("house_arrest_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * dict reaches native code only as an address. The arena that owns the plist must keep it
     * alive for the whole call.
     */
    private static class house_arrest_send_request {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_send_request");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor house_arrest_send_request$descriptor() {
        return house_arrest_send_request.DESC;
    }

    public static MethodHandle house_arrest_send_request$handle() {
        return house_arrest_send_request.HANDLE;
    }

    public static MemorySegment house_arrest_send_request$address() {
        return house_arrest_send_request.ADDR;
    }

    public static int house_arrest_send_request(MemorySegment client, MemorySegment dict) {
        var mh$ = house_arrest_send_request.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("house_arrest_send_request", client, dict);
            }
            return (int)mh$.invokeExact(client, dict);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class house_arrest_send_command {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_send_command");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor house_arrest_send_command$descriptor() {
        return house_arrest_send_command.DESC;
    }

    public static MethodHandle house_arrest_send_command$handle() {
        return house_arrest_send_command.HANDLE;
    }

    public static MemorySegment house_arrest_send_command$address() {
        return house_arrest_send_command.ADDR;
    }

    /**
     * command and appid are C strings passed by address. Copy each into a NUL-terminated native
     * segment before the call.
     */
    public static int house_arrest_send_command(MemorySegment client, MemorySegment command, MemorySegment appid) {
        var mh$ = house_arrest_send_command.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("house_arrest_send_command", client, command, appid);
            }
            return (int)mh$.invokeExact(client, command, appid);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * dict is an output parameter. The caller supplies a writable native segment at least one
     * pointer wide and reads the result address from it after a successful call.
     */
    private static class house_arrest_get_result {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_get_result");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor house_arrest_get_result$descriptor() {
        return house_arrest_get_result.DESC;
    }

    public static MethodHandle house_arrest_get_result$handle() {
        return house_arrest_get_result.HANDLE;
    }

    public static MemorySegment house_arrest_get_result$address() {
        return house_arrest_get_result.ADDR;
    }

    public static int house_arrest_get_result(MemorySegment client, MemorySegment dict) {
        var mh$ = house_arrest_get_result.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("house_arrest_get_result", client, dict);
            }
            return (int)mh$.invokeExact(client, dict);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * afc_client is an output parameter as well. Pass a pointer-sized native segment and read the
     * new client address from it only when the returned status reports success.
     */
    private static class afc_client_new_from_house_arrest_client {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_client_new_from_house_arrest_client");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_client_new_from_house_arrest_client$descriptor() {
        return afc_client_new_from_house_arrest_client.DESC;
    }

    public static MethodHandle afc_client_new_from_house_arrest_client$handle() {
        return afc_client_new_from_house_arrest_client.HANDLE;
    }

    public static MemorySegment afc_client_new_from_house_arrest_client$address() {
        return afc_client_new_from_house_arrest_client.ADDR;
    }

    public static int afc_client_new_from_house_arrest_client(MemorySegment client, MemorySegment afc_client) {
        var mh$ = afc_client_new_from_house_arrest_client.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_client_new_from_house_arrest_client", client, afc_client);
            }
            return (int)mh$.invokeExact(client, afc_client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Install-proxy status codes: success is 0 and every failure is negative. Failures run from -1
     * to -64, with UNKNOWN_ERROR set apart at -256. The casts narrow long literals to int without
     * change, since every value fits in an int.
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
    private static final int INSTPROXY_E_BUNDLE_VERIFICATION_FAILED = (int)-15L;
    private static final int INSTPROXY_E_CARRIER_BUNDLE_COPY_FAILED = (int)-16L;
    private static final int INSTPROXY_E_CARRIER_BUNDLE_DIRECTORY_CREATION_FAILED = (int)-17L;
    private static final int INSTPROXY_E_CARRIER_BUNDLE_MISSING_SUPPORTED_SIMS = (int)-18L;
    private static final int INSTPROXY_E_COMM_CENTER_NOTIFICATION_FAILED = (int)-19L;
    private static final int INSTPROXY_E_CONTAINER_CREATION_FAILED = (int)-20L;
    private static final int INSTPROXY_E_CONTAINER_P0WN_FAILED = (int)-21L;
    private static final int INSTPROXY_E_CONTAINER_REMOVAL_FAILED = (int)-22L;
    private static final int INSTPROXY_E_EMBEDDED_PROFILE_INSTALL_FAILED = (int)-23L;
    private static final int INSTPROXY_E_EXECUTABLE_TWIDDLE_FAILED = (int)-24L;
    private static final int INSTPROXY_E_EXISTENCE_CHECK_FAILED = (int)-25L;
    private static final int INSTPROXY_E_INSTALL_MAP_UPDATE_FAILED = (int)-26L;
    private static final int INSTPROXY_E_MANIFEST_CAPTURE_FAILED = (int)-27L;
    private static final int INSTPROXY_E_MAP_GENERATION_FAILED = (int)-28L;
    private static final int INSTPROXY_E_MISSING_BUNDLE_EXECUTABLE = (int)-29L;
    private static final int INSTPROXY_E_MISSING_BUNDLE_IDENTIFIER = (int)-30L;
    private static final int INSTPROXY_E_MISSING_BUNDLE_PATH = (int)-31L;
    private static final int INSTPROXY_E_MISSING_CONTAINER = (int)-32L;
    private static final int INSTPROXY_E_NOTIFICATION_FAILED = (int)-33L;
    private static final int INSTPROXY_E_PACKAGE_EXTRACTION_FAILED = (int)-34L;
    private static final int INSTPROXY_E_PACKAGE_INSPECTION_FAILED = (int)-35L;
    private static final int INSTPROXY_E_PACKAGE_MOVE_FAILED = (int)-36L;
    private static final int INSTPROXY_E_PATH_CONVERSION_FAILED = (int)-37L;
    private static final int INSTPROXY_E_RESTORE_CONTAINER_FAILED = (int)-38L;
    private static final int INSTPROXY_E_SEATBELT_PROFILE_REMOVAL_FAILED = (int)-39L;
    private static final int INSTPROXY_E_STAGE_CREATION_FAILED = (int)-40L;
    private static final int INSTPROXY_E_SYMLINK_FAILED = (int)-41L;
    private static final int INSTPROXY_E_UNKNOWN_COMMAND = (int)-42L;
    private static final int INSTPROXY_E_ITUNES_ARTWORK_CAPTURE_FAILED = (int)-43L;
    private static final int INSTPROXY_E_ITUNES_METADATA_CAPTURE_FAILED = (int)-44L;
    private static final int INSTPROXY_E_DEVICE_OS_VERSION_TOO_LOW = (int)-45L;
    private static final int INSTPROXY_E_DEVICE_FAMILY_NOT_SUPPORTED = (int)-46L;
    private static final int INSTPROXY_E_PACKAGE_PATCH_FAILED = (int)-47L;
    private static final int INSTPROXY_E_INCORRECT_ARCHITECTURE = (int)-48L;
    private static final int INSTPROXY_E_PLUGIN_COPY_FAILED = (int)-49L;
    private static final int INSTPROXY_E_BREADCRUMB_FAILED = (int)-50L;
    private static final int INSTPROXY_E_BREADCRUMB_UNLOCK_FAILED = (int)-51L;
    private static final int INSTPROXY_E_GEOJSON_CAPTURE_FAILED = (int)-52L;
    private static final int INSTPROXY_E_NEWSSTAND_ARTWORK_CAPTURE_FAILED = (int)-53L;
    private static final int INSTPROXY_E_MISSING_COMMAND = (int)-54L;
    private static final int INSTPROXY_E_NOT_ENTITLED = (int)-55L;
    private static final int INSTPROXY_E_MISSING_PACKAGE_PATH = (int)-56L;
    private static final int INSTPROXY_E_MISSING_CONTAINER_PATH = (int)-57L;
    private static final int INSTPROXY_E_MISSING_APPLICATION_IDENTIFIER = (int)-58L;
    private static final int INSTPROXY_E_MISSING_ATTRIBUTE_VALUE = (int)-59L;
    private static final int INSTPROXY_E_LOOKUP_FAILED = (int)-60L;
    private static final int INSTPROXY_E_DICT_CREATION_FAILED = (int)-61L;
    private static final int INSTPROXY_E_INSTALL_PROHIBITED = (int)-62L;
    private static final int INSTPROXY_E_UNINSTALL_PROHIBITED = (int)-63L;
    private static final int INSTPROXY_E_MISSING_BUNDLE_VERSION = (int)-64L;
    private static final int INSTPROXY_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * Zero is the only success value; every other install-proxy result here is negative.
     */
    public static int INSTPROXY_E_SUCCESS() {
        return INSTPROXY_E_SUCCESS;
    }

    public static int INSTPROXY_E_INVALID_ARG() {
        return INSTPROXY_E_INVALID_ARG;
    }

    public static int INSTPROXY_E_PLIST_ERROR() {
        return INSTPROXY_E_PLIST_ERROR;
    }

    public static int INSTPROXY_E_CONN_FAILED() {
        return INSTPROXY_E_CONN_FAILED;
    }

    public static int INSTPROXY_E_OP_IN_PROGRESS() {
        return INSTPROXY_E_OP_IN_PROGRESS;
    }

    public static int INSTPROXY_E_OP_FAILED() {
        return INSTPROXY_E_OP_FAILED;
    }

    public static int INSTPROXY_E_RECEIVE_TIMEOUT() {
        return INSTPROXY_E_RECEIVE_TIMEOUT;
    }

    public static int INSTPROXY_E_ALREADY_ARCHIVED() {
        return INSTPROXY_E_ALREADY_ARCHIVED;
    }

    public static int INSTPROXY_E_API_INTERNAL_ERROR() {
        return INSTPROXY_E_API_INTERNAL_ERROR;
    }

    public static int INSTPROXY_E_APPLICATION_ALREADY_INSTALLED() {
        return INSTPROXY_E_APPLICATION_ALREADY_INSTALLED;
    }

    public static int INSTPROXY_E_APPLICATION_MOVE_FAILED() {
        return INSTPROXY_E_APPLICATION_MOVE_FAILED;
    }

    public static int INSTPROXY_E_APPLICATION_SINF_CAPTURE_FAILED() {
        return INSTPROXY_E_APPLICATION_SINF_CAPTURE_FAILED;
    }

    public static int INSTPROXY_E_APPLICATION_SANDBOX_FAILED() {
        return INSTPROXY_E_APPLICATION_SANDBOX_FAILED;
    }

    public static int INSTPROXY_E_APPLICATION_VERIFICATION_FAILED() {
        return INSTPROXY_E_APPLICATION_VERIFICATION_FAILED;
    }

    public static int INSTPROXY_E_ARCHIVE_DESTRUCTION_FAILED() {
        return INSTPROXY_E_ARCHIVE_DESTRUCTION_FAILED;
    }

    public static int INSTPROXY_E_BUNDLE_VERIFICATION_FAILED() {
        return INSTPROXY_E_BUNDLE_VERIFICATION_FAILED;
    }

    public static int INSTPROXY_E_CARRIER_BUNDLE_COPY_FAILED() {
        return INSTPROXY_E_CARRIER_BUNDLE_COPY_FAILED;
    }

    public static int INSTPROXY_E_CARRIER_BUNDLE_DIRECTORY_CREATION_FAILED() {
        return INSTPROXY_E_CARRIER_BUNDLE_DIRECTORY_CREATION_FAILED;
    }

    public static int INSTPROXY_E_CARRIER_BUNDLE_MISSING_SUPPORTED_SIMS() {
        return INSTPROXY_E_CARRIER_BUNDLE_MISSING_SUPPORTED_SIMS;
    }

    public static int INSTPROXY_E_COMM_CENTER_NOTIFICATION_FAILED() {
        return INSTPROXY_E_COMM_CENTER_NOTIFICATION_FAILED;
    }

    public static int INSTPROXY_E_CONTAINER_CREATION_FAILED() {
        return INSTPROXY_E_CONTAINER_CREATION_FAILED;
    }

    public static int INSTPROXY_E_CONTAINER_P0WN_FAILED() {
        return INSTPROXY_E_CONTAINER_P0WN_FAILED;
    }

    public static int INSTPROXY_E_CONTAINER_REMOVAL_FAILED() {
        return INSTPROXY_E_CONTAINER_REMOVAL_FAILED;
    }

    public static int INSTPROXY_E_EMBEDDED_PROFILE_INSTALL_FAILED() {
        return INSTPROXY_E_EMBEDDED_PROFILE_INSTALL_FAILED;
    }

    public static int INSTPROXY_E_EXECUTABLE_TWIDDLE_FAILED() {
        return INSTPROXY_E_EXECUTABLE_TWIDDLE_FAILED;
    }

    public static int INSTPROXY_E_EXISTENCE_CHECK_FAILED() {
        return INSTPROXY_E_EXISTENCE_CHECK_FAILED;
    }

    public static int INSTPROXY_E_INSTALL_MAP_UPDATE_FAILED() {
        return INSTPROXY_E_INSTALL_MAP_UPDATE_FAILED;
    }

    public static int INSTPROXY_E_MANIFEST_CAPTURE_FAILED() {
        return INSTPROXY_E_MANIFEST_CAPTURE_FAILED;
    }

    public static int INSTPROXY_E_MAP_GENERATION_FAILED() {
        return INSTPROXY_E_MAP_GENERATION_FAILED;
    }

    public static int INSTPROXY_E_MISSING_BUNDLE_EXECUTABLE() {
        return INSTPROXY_E_MISSING_BUNDLE_EXECUTABLE;
    }

    public static int INSTPROXY_E_MISSING_BUNDLE_IDENTIFIER() {
        return INSTPROXY_E_MISSING_BUNDLE_IDENTIFIER;
    }

    public static int INSTPROXY_E_MISSING_BUNDLE_PATH() {
        return INSTPROXY_E_MISSING_BUNDLE_PATH;
    }

    public static int INSTPROXY_E_MISSING_CONTAINER() {
        return INSTPROXY_E_MISSING_CONTAINER;
    }

    public static int INSTPROXY_E_NOTIFICATION_FAILED() {
        return INSTPROXY_E_NOTIFICATION_FAILED;
    }

    public static int INSTPROXY_E_PACKAGE_EXTRACTION_FAILED() {
        return INSTPROXY_E_PACKAGE_EXTRACTION_FAILED;
    }

    public static int INSTPROXY_E_PACKAGE_INSPECTION_FAILED() {
        return INSTPROXY_E_PACKAGE_INSPECTION_FAILED;
    }

    public static int INSTPROXY_E_PACKAGE_MOVE_FAILED() {
        return INSTPROXY_E_PACKAGE_MOVE_FAILED;
    }

    public static int INSTPROXY_E_PATH_CONVERSION_FAILED() {
        return INSTPROXY_E_PATH_CONVERSION_FAILED;
    }

    public static int INSTPROXY_E_RESTORE_CONTAINER_FAILED() {
        return INSTPROXY_E_RESTORE_CONTAINER_FAILED;
    }

    public static int INSTPROXY_E_SEATBELT_PROFILE_REMOVAL_FAILED() {
        return INSTPROXY_E_SEATBELT_PROFILE_REMOVAL_FAILED;
    }

    public static int INSTPROXY_E_STAGE_CREATION_FAILED() {
        return INSTPROXY_E_STAGE_CREATION_FAILED;
    }

    public static int INSTPROXY_E_SYMLINK_FAILED() {
        return INSTPROXY_E_SYMLINK_FAILED;
    }

    public static int INSTPROXY_E_UNKNOWN_COMMAND() {
        return INSTPROXY_E_UNKNOWN_COMMAND;
    }

    public static int INSTPROXY_E_ITUNES_ARTWORK_CAPTURE_FAILED() {
        return INSTPROXY_E_ITUNES_ARTWORK_CAPTURE_FAILED;
    }

    public static int INSTPROXY_E_ITUNES_METADATA_CAPTURE_FAILED() {
        return INSTPROXY_E_ITUNES_METADATA_CAPTURE_FAILED;
    }

    public static int INSTPROXY_E_DEVICE_OS_VERSION_TOO_LOW() {
        return INSTPROXY_E_DEVICE_OS_VERSION_TOO_LOW;
    }

    public static int INSTPROXY_E_DEVICE_FAMILY_NOT_SUPPORTED() {
        return INSTPROXY_E_DEVICE_FAMILY_NOT_SUPPORTED;
    }

    public static int INSTPROXY_E_PACKAGE_PATCH_FAILED() {
        return INSTPROXY_E_PACKAGE_PATCH_FAILED;
    }

    public static int INSTPROXY_E_INCORRECT_ARCHITECTURE() {
        return INSTPROXY_E_INCORRECT_ARCHITECTURE;
    }

    public static int INSTPROXY_E_PLUGIN_COPY_FAILED() {
        return INSTPROXY_E_PLUGIN_COPY_FAILED;
    }

    public static int INSTPROXY_E_BREADCRUMB_FAILED() {
        return INSTPROXY_E_BREADCRUMB_FAILED;
    }

    public static int INSTPROXY_E_BREADCRUMB_UNLOCK_FAILED() {
        return INSTPROXY_E_BREADCRUMB_UNLOCK_FAILED;
    }

    public static int INSTPROXY_E_GEOJSON_CAPTURE_FAILED() {
        return INSTPROXY_E_GEOJSON_CAPTURE_FAILED;
    }

    public static int INSTPROXY_E_NEWSSTAND_ARTWORK_CAPTURE_FAILED() {
        return INSTPROXY_E_NEWSSTAND_ARTWORK_CAPTURE_FAILED;
    }

    public static int INSTPROXY_E_MISSING_COMMAND() {
        return INSTPROXY_E_MISSING_COMMAND;
    }

    public static int INSTPROXY_E_NOT_ENTITLED() {
        return INSTPROXY_E_NOT_ENTITLED;
    }

    public static int INSTPROXY_E_MISSING_PACKAGE_PATH() {
        return INSTPROXY_E_MISSING_PACKAGE_PATH;
    }

    public static int INSTPROXY_E_MISSING_CONTAINER_PATH() {
        return INSTPROXY_E_MISSING_CONTAINER_PATH;
    }

    public static int INSTPROXY_E_MISSING_APPLICATION_IDENTIFIER() {
        return INSTPROXY_E_MISSING_APPLICATION_IDENTIFIER;
    }

    public static int INSTPROXY_E_MISSING_ATTRIBUTE_VALUE() {
        return INSTPROXY_E_MISSING_ATTRIBUTE_VALUE;
    }
}

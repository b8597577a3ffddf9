package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Bindings to native functions and enum constants. C_POINTER, C_INT, C_LONG, C_SHORT,
 * TRACE_DOWNCALLS and traceDowncall come from mibevel_h$shared. Each function has four
 * entry points: descriptor, handle, address and a typed wrapper that returns the C result as an
 * int.
 */
public class mibevel_h extends mibevel_h$shared {
    /**
     * Libraries loaded by this class's loader through System.load or System.loadLibrary are
     * searched first, then the linker's default lookup of common C library symbols. The native
     * library must be loaded before the first call to any binding here, or findOrThrow fails while
     * the holder class initializes.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    // -- | Constants 
    private static final int MOBILE_IMAGE_MOUNTER_E_SUCCESS = ( int ) ( 0 );
    /**
     * These codes mirror the C enum: 0 is success and every failure is negative, so any result
     * below 0 marks an error. They are private and are reached through the accessor methods
     * further down.
     */
    private static final int MOBILE_IMAGE_MOUNTER_E_INVALID_ARG = ( int ) ( -1 );

    private static final int MOBILE_IMAGE_MOUNTER_E_PLIST_ERROR = ( int ) ( -2 );

    private static final int MOBILE_IMAGE_MOUNTER_E_CONN_FAILED = ( int ) ( -3 );

    private static final int MOBILE_IMAGE_MOUNTER_E_COMMAND_FAILED = ( int ) ( -4 );

    private static final int MOBILE_IMAGE_MOUNTER_E_DEVICE_LOCKED = ( int ) ( -5 );

    /**
     * -256 sits apart from the run -1 to -5, so a check for that run misses it. A test for any
     * negative result catches it.
     */
    private static final int MOBILE_IMAGE_MOUNTER_E_UNKNOWN_ERROR = ( int ) ( -256 );
    
    /**
     * Opaque client handle, one native pointer wide. For mobile_image_mounter_new or
     * mobile_image_mounter_start_service, the caller allocates a slot of this layout and passes it
     * as client. The native side fills the slot, and it is read back with
     * get(mobile_image_mounter_client_t, 0).
     */
    public static final AddressLayout mobile_image_mounter_client_t = C_POINTER;


    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_client_free(misagent_client_t client)
     * }
     */
    public static FunctionDescriptor misagent_client_free$descriptor() {
        // Descriptor matching the C signature: one C_INT result and one C_POINTER argument. It is
        // for callers that build their own handle, for example with extra Linker options.
        return misagent_client_free.DESC;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_client_free(misagent_client_t client)
     * }
     */
    public static MethodHandle misagent_client_free$handle() {
        // Shared handle. Invoking it directly skips the tracing and exception wrapping of the
        // typed method, and still needs exact argument types.
        return misagent_client_free.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_client_free(misagent_client_t client)
     * }
     */
    public static MemorySegment misagent_client_free$address() {
        // Native address of the function, for places where a C function pointer to it is needed.
        return misagent_client_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_client_free(misagent_client_t client)
     * }
     */
    public static int misagent_client_free(MemorySegment client) {
        var mh$ = misagent_client_free.HANDLE;
        try {
            // When TRACE_DOWNCALLS is set, the function name and raw arguments go to traceDowncall
            // before the native call runs.
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_client_free", client);
            }
            // invokeExact needs the call site type to match the handle exactly, here
            // (MemorySegment)int. The cast to int sets the return type; without it the call fails
            // with WrongMethodTypeException.
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            // Unchecked exceptions, such as those for a closed arena or an unusable argument
            // segment, pass through unchanged.
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact is declared to throw Throwable, but a downcall raises no checked
            // exception. Anything arriving here is wrapped in an AssertionError so the method need
            // not declare Throwable.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Each function has its own holder class, so its symbol is looked up and its downcall handle
     * built only when that function is first used. A symbol missing from the loaded library breaks
     * only that function. Its first use throws ExceptionInInitializerError and later uses throw
     * NoClassDefFoundError.
     */
    private static class misagent_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException when no library reachable through
         * SYMBOL_LOOKUP exports this name.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_client_free");

        /**
         * The handle type follows DESC: each C_POINTER becomes MemorySegment, C_INT becomes int,
         * C_LONG becomes long and C_SHORT becomes short.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_install(misagent_client_t client, plist_t profile)
     * }
     */
    public static FunctionDescriptor misagent_install$descriptor() {
        return misagent_install.DESC;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_install(misagent_client_t client, plist_t profile)
     * }
     */
    public static MethodHandle misagent_install$handle() {
        return misagent_install.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_install(misagent_client_t client, plist_t profile)
     * }
     */
    public static MemorySegment misagent_install$address() {
        return misagent_install.ADDR;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_install(misagent_client_t client, plist_t profile)
     * }
     */
    public static int misagent_install(MemorySegment client, MemorySegment profile) {
        var mh$ = misagent_install.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_install", client, profile);
            }
            // The int returned is the misagent_error_t value as the native side produced it, with
            // no translation.
            return (int) mh$.invokeExact(client, profile);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class misagent_install {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_install");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static FunctionDescriptor misagent_copy$descriptor() {
        return misagent_copy.DESC;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static MethodHandle misagent_copy$handle() {
        return misagent_copy.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static MemorySegment misagent_copy$address() {
        return misagent_copy.ADDR;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static int misagent_copy(MemorySegment client, MemorySegment profiles) {
        var mh$ = misagent_copy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_copy", client, profiles);
            }
            // profiles is the address of a pointer-sized slot. The native side stores a plist_t
            // there, which is read back with the C_POINTER layout.
            return (int) mh$.invokeExact(client, profiles);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class misagent_copy {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_copy");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy_all(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static FunctionDescriptor misagent_copy_all$descriptor() {
        return misagent_copy_all.DESC;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy_all(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static MethodHandle misagent_copy_all$handle() {
        return misagent_copy_all.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy_all(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static MemorySegment misagent_copy_all$address() {
        return misagent_copy_all.ADDR;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_copy_all(misagent_client_t client, plist_t *profiles)
     * }
     */
    public static int misagent_copy_all(MemorySegment client, MemorySegment profiles) {
        var mh$ = misagent_copy_all.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_copy_all", client, profiles);
            }
            // profiles works as in misagent_copy: a writable pointer-sized slot that receives a
            // plist_t.
            return (int) mh$.invokeExact(client, profiles);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class misagent_copy_all {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_copy_all");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_remove(misagent_client_t client, const char *profileID)
     * }
     */
    public static FunctionDescriptor misagent_remove$descriptor() {
        return misagent_remove.DESC;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_remove(misagent_client_t client, const char *profileID)
     * }
     */
    public static MethodHandle misagent_remove$handle() {
        return misagent_remove.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_remove(misagent_client_t client, const char *profileID)
     * }
     */
    public static MemorySegment misagent_remove$address() {
        return misagent_remove.ADDR;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_remove(misagent_client_t client, const char *profileID)
     * }
     */
    public static int misagent_remove(MemorySegment client, MemorySegment profileID) {
        var mh$ = misagent_remove.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_remove", client, profileID);
            }
            // profileID must be a NUL-terminated C string, such as one from
            // Arena.allocateFrom(String), which appends the terminating zero. Bytes copied without
            // that zero let native code read past the segment.
            return (int) mh$.invokeExact(client, profileID);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class misagent_remove {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_remove");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_get_status_code(misagent_client_t client)
     * }
     */
    public static FunctionDescriptor misagent_get_status_code$descriptor() {
        return misagent_get_status_code.DESC;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_get_status_code(misagent_client_t client)
     * }
     */
    public static MethodHandle misagent_get_status_code$handle() {
        return misagent_get_status_code.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_get_status_code(misagent_client_t client)
     * }
     */
    public static MemorySegment misagent_get_status_code$address() {
        return misagent_get_status_code.ADDR;
    }

    /**
     * {@snippet lang=c :
     * misagent_error_t misagent_get_status_code(misagent_client_t client)
     * }
     */
    public static int misagent_get_status_code(MemorySegment client) {
        var mh$ = misagent_get_status_code.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_get_status_code", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class misagent_get_status_code {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_get_status_code");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * MOBILEACTIVATION codes follow the same scheme: 0 for success, -1 to -5 for specific failures
     * and -256 for the rest.
     */
    private static final int MOBILEACTIVATION_E_SUCCESS = ( int ) ( 0 );

    private static final int MOBILEACTIVATION_E_INVALID_ARG = ( int ) ( -1 );

    private static final int MOBILEACTIVATION_E_PLIST_ERROR = ( int ) ( -2 );

    private static final int MOBILEACTIVATION_E_MUX_ERROR = ( int ) ( -3 );

    private static final int MOBILEACTIVATION_E_UNKNOWN_REQUEST = ( int ) ( -4 );

    private static final int MOBILEACTIVATION_E_REQUEST_FAILED = ( int ) ( -5 );

    private static final int MOBILEACTIVATION_E_UNKNOWN_ERROR = ( int ) ( -256 );

    /**
     * Opaque mobileactivation client handle, laid out as a single native pointer.
     */
    public static final AddressLayout mobileactivation_client_t = C_POINTER;

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_new(idevice_t device, lockdownd_service_descriptor_t service, mobile_image_mounter_client_t *client)
     * }
     */
    public static FunctionDescriptor mobile_image_mounter_new$descriptor() {
        return mobile_image_mounter_new.DESC;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_new(idevice_t device, lockdownd_service_descriptor_t service, mobile_image_mounter_client_t *client)
     * }
     */
    public static MethodHandle mobile_image_mounter_new$handle() {
        return mobile_image_mounter_new.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_new(idevice_t device, lockdownd_service_descriptor_t service, mobile_image_mounter_client_t *client)
     * }
     */
    public static MemorySegment mobile_image_mounter_new$address() {
        return mobile_image_mounter_new.ADDR;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_new(idevice_t device, lockdownd_service_descriptor_t service, mobile_image_mounter_client_t *client)
     * }
     */
    public static int mobile_image_mounter_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = mobile_image_mounter_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobile_image_mounter_new", device, service, client);
            }
            // device and service are passed as raw pointers. client must point to writable memory
            // at least as large as mobile_image_mounter_client_t.
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobile_image_mounter_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_start_service(idevice_t device, mobile_image_mounter_client_t *client, const char *label)
     * }
     */
    public static FunctionDescriptor mobile_image_mounter_start_service$descriptor() {
        return mobile_image_mounter_start_service.DESC;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_start_service(idevice_t device, mobile_image_mounter_client_t *client, const char *label)
     * }
     */
    public static MethodHandle mobile_image_mounter_start_service$handle() {
        return mobile_image_mounter_start_service.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_start_service(idevice_t device, mobile_image_mounter_client_t *client, const char *label)
     * }
     */
    public static MemorySegment mobile_image_mounter_start_service$address() {
        return mobile_image_mounter_start_service.ADDR;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_start_service(idevice_t device, mobile_image_mounter_client_t *client, const char *label)
     * }
     */
    public static int mobile_image_mounter_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = mobile_image_mounter_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobile_image_mounter_start_service", device, client, label);
            }
            // label is a NUL-terminated C string. client is a writable slot of
            // mobile_image_mounter_client_t size that receives the new handle.
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobile_image_mounter_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_free(mobile_image_mounter_client_t client)
     * }
     */
    public static FunctionDescriptor mobile_image_mounter_free$descriptor() {
        return mobile_image_mounter_free.DESC;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_free(mobile_image_mounter_client_t client)
     * }
     */
    public static MethodHandle mobile_image_mounter_free$handle() {
        return mobile_image_mounter_free.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_free(mobile_image_mounter_client_t client)
     * }
     */
    public static MemorySegment mobile_image_mounter_free$address() {
        return mobile_image_mounter_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_free(mobile_image_mounter_client_t client)
     * }
     */
    public static int mobile_image_mounter_free(MemorySegment client) {
        var mh$ = mobile_image_mounter_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobile_image_mounter_free", client);
            }
            // The client handle is passed by value. The memory slot that held it is not touched.
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobile_image_mounter_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_lookup_image(mobile_image_mounter_client_t client, const char *image_type, plist_t *result)
     * }
     */
    public static FunctionDescriptor mobile_image_mounter_lookup_image$descriptor() {
        return mobile_image_mounter_lookup_image.DESC;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_lookup_image(mobile_image_mounter_client_t client, const char *image_type, plist_t *result)
     * }
     */
    public static MethodHandle mobile_image_mounter_lookup_image$handle() {
        return mobile_image_mounter_lookup_image.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_lookup_image(mobile_image_mounter_client_t client, const char *image_type, plist_t *result)
     * }
     */
    public static MemorySegment mobile_image_mounter_lookup_image$address() {
        return mobile_image_mounter_lookup_image.ADDR;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_lookup_image(mobile_image_mounter_client_t client, const char *image_type, plist_t *result)
     * }
     */
    public static int mobile_image_mounter_lookup_image(MemorySegment client, MemorySegment image_type, MemorySegment result) {
        var mh$ = mobile_image_mounter_lookup_image.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobile_image_mounter_lookup_image", client, image_type, result);
            }
            // image_type is a NUL-terminated C string, and result is a writable pointer-sized slot
            // for the returned plist_t.
            return (int) mh$.invokeExact(client, image_type, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobile_image_mounter_lookup_image {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_lookup_image");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_upload_image(mobile_image_mounter_client_t client, const char *image_type, size_t image_size, const char *signature, uint16_t signature_size, mobile_image_mounter_upload_cb_t upload_cb, void *userdata)
     * }
     */
    public static FunctionDescriptor mobile_image_mounter_upload_image$descriptor() {
        return mobile_image_mounter_upload_image.DESC;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_upload_image(mobile_image_mounter_client_t client, const char *image_type, size_t image_size, const char *signature, uint16_t signature_size, mobile_image_mounter_upload_cb_t upload_cb, void *userdata)
     * }
     */
    public static MethodHandle mobile_image_mounter_upload_image$handle() {
        return mobile_image_mounter_upload_image.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_upload_image(mobile_image_mounter_client_t client, const char *image_type, size_t image_size, const char *signature, uint16_t signature_size, mobile_image_mounter_upload_cb_t upload_cb, void *userdata)
     * }
     */
    public static MemorySegment mobile_image_mounter_upload_image$address() {
        return mobile_image_mounter_upload_image.ADDR;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_upload_image(mobile_image_mounter_client_t client, const char *image_type, size_t image_size, const char *signature, uint16_t signature_size, mobile_image_mounter_upload_cb_t upload_cb, void *userdata)
     * }
     */
    public static int mobile_image_mounter_upload_image(MemorySegment client, MemorySegment image_type, long image_size, MemorySegment signature, short signature_size, MemorySegment upload_cb, MemorySegment userdata) {
        // upload_cb is a C function pointer, such as a stub from Linker.upcallStub. Its arena must
        // stay open as long as native code may call it, at least until this call returns. userdata
        // is handed to native code as an address and is not read on the Java side.
        var mh$ = mobile_image_mounter_upload_image.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobile_image_mounter_upload_image", client, image_type, image_size, signature, signature_size, upload_cb, userdata);
            }
            // signature_size is unsigned in C but a signed short in Java. A 40000-byte signature
            // is passed as (short) 40000, which is -25536 in Java. It has the same 16 bits, and
            // the native side reads them as 40000.
            return (int) mh$.invokeExact(client, image_type, image_size, signature, signature_size, upload_cb, userdata);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobile_image_mounter_upload_image {
        /**
         * Argument layouts follow the C parameter order exactly. C_LONG carries size_t image_size
         * as a Java long, and C_SHORT carries uint16_t signature_size as a Java short.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_POINTER,
            mibevel_h.C_SHORT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_upload_image");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_mount_image(mobile_image_mounter_client_t client, const char *image_path, const char *signature, uint16_t signature_size, const char *image_type, plist_t *result)
     * }
     */
    public static FunctionDescriptor mobile_image_mounter_mount_image$descriptor() {
        return mobile_image_mounter_mount_image.DESC;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_mount_image(mobile_image_mounter_client_t client, const char *image_path, const char *signature, uint16_t signature_size, const char *image_type, plist_t *result)
     * }
     */
    public static MethodHandle mobile_image_mounter_mount_image$handle() {
        return mobile_image_mounter_mount_image.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_mount_image(mobile_image_mounter_client_t client, const char *image_path, const char *signature, uint16_t signature_size, const char *image_type, plist_t *result)
     * }
     */
    public static MemorySegment mobile_image_mounter_mount_image$address() {
        return mobile_image_mounter_mount_image.ADDR;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_mount_image(mobile_image_mounter_client_t client, const char *image_path, const char *signature, uint16_t signature_size, const char *image_type, plist_t *result)
     * }
     */
    public static int mobile_image_mounter_mount_image(MemorySegment client, MemorySegment image_path, MemorySegment signature, short signature_size, MemorySegment image_type, MemorySegment result) {
        var mh$ = mobile_image_mounter_mount_image.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobile_image_mounter_mount_image", client, image_path, signature, signature_size, image_type, result);
            }
            // image_path, signature and image_type are native addresses. The strings must be
            // NUL-terminated; result must be a writable pointer-sized slot.
            return (int) mh$.invokeExact(client, image_path, signature, signature_size, image_type, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobile_image_mounter_mount_image {
        /**
         * signature_size travels as C_SHORT, with the same signed-to-unsigned mapping as in
         * upload_image. The last C_POINTER is the plist_t slot for result.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_SHORT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_mount_image");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_hangup(mobile_image_mounter_client_t client)
     * }
     */
    public static FunctionDescriptor mobile_image_mounter_hangup$descriptor() {
        return mobile_image_mounter_hangup.DESC;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_hangup(mobile_image_mounter_client_t client)
     * }
     */
    public static MethodHandle mobile_image_mounter_hangup$handle() {
        return mobile_image_mounter_hangup.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_hangup(mobile_image_mounter_client_t client)
     * }
     */
    public static MemorySegment mobile_image_mounter_hangup$address() {
        return mobile_image_mounter_hangup.ADDR;
    }

    /**
     * {@snippet lang=c :
     * mobile_image_mounter_error_t mobile_image_mounter_hangup(mobile_image_mounter_client_t client)
     * }
     */
    public static int mobile_image_mounter_hangup(MemorySegment client) {
        var mh$ = mobile_image_mounter_hangup.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobile_image_mounter_hangup", client);
            }
            // Takes the handle itself, not the slot it was written to. Read the slot with
            // C_POINTER first.
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobile_image_mounter_hangup {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_hangup");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Accessors give callers the enum values without exposing the private fields. Each returns a
     * compile-time constant.
     */
    public static int MOBILE_IMAGE_MOUNTER_E_SUCCESS() {
        return MOBILE_IMAGE_MOUNTER_E_SUCCESS;
    }

    public static int MOBILE_IMAGE_MOUNTER_E_INVALID_ARG() {
        return MOBILE_IMAGE_MOUNTER_E_INVALID_ARG;
    }

    public static int MOBILE_IMAGE_MOUNTER_E_PLIST_ERROR() {
        return MOBILE_IMAGE_MOUNTER_E_PLIST_ERROR;
    }

    public static int MOBILE_IMAGE_MOUNTER_E_CONN_FAILED() {
        return MOBILE_IMAGE_MOUNTER_E_CONN_FAILED;
    }

    public static int MOBILE_IMAGE_MOUNTER_E_COMMAND_FAILED() {
        return MOBILE_IMAGE_MOUNTER_E_COMMAND_FAILED;
    }

    public static int MOBILE_IMAGE_MOUNTER_E_DEVICE_LOCKED() {
        return MOBILE_IMAGE_MOUNTER_E_DEVICE_LOCKED;
    }

    public static int MOBILE_IMAGE_MOUNTER_E_UNKNOWN_ERROR() {
        return MOBILE_IMAGE_MOUNTER_E_UNKNOWN_ERROR;
    }

    public static int MOBILEACTIVATION_E_SUCCESS() {
        return MOBILEACTIVATION_E_SUCCESS;
    }

    public static int MOBILEACTIVATION_E_INVALID_ARG() {
        return MOBILEACTIVATION_E_INVALID_ARG;
    }

    public static int MOBILEACTIVATION_E_PLIST_ERROR() {
        return MOBILEACTIVATION_E_PLIST_ERROR;
    }

    public static int MOBILEACTIVATION_E_MUX_ERROR() {
        return MOBILEACTIVATION_E_MUX_ERROR;
    }

    public static int MOBILEACTIVATION_E_UNKNOWN_REQUEST() {
        return MOBILEACTIVATION_E_UNKNOWN_REQUEST;
    }

    public static int MOBILEACTIVATION_E_REQUEST_FAILED() {
        return MOBILEACTIVATION_E_REQUEST_FAILED;
    }

    public static int MOBILEACTIVATION_E_UNKNOWN_ERROR() {
        return MOBILEACTIVATION_E_UNKNOWN_ERROR;
    }

    /**
     * MOBILEBACKUP codes start with the same values: 0 for success and negatives for failure.
     */
    private static final int MOBILEBACKUP_E_SUCCESS = ( int ) ( 0 );

    private static final int MOBILEBACKUP_E_INVALID_ARG = ( int ) ( -1 );

    private static final int MOBILEBACKUP_E_PLIST_ERROR = ( int ) ( -2 );

}

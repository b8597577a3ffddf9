package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Bindings for these native functions and constants. The C_INT and C_POINTER layouts, the
 * TRACE_DOWNCALLS flag and traceDowncall are inherited from the superclass.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries loaded through System.load or System.loadLibrary by this class's loader are
     * searched first, then the platform's default libraries, so a symbol found in a loaded library
     * wins over one of the same name. The library has to be loaded before the first native call,
     * because each lookup happens when its holder class initializes.
     */
    static final  SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    private static final int AFC_E_SUCCESS = 0;

    private static final int AFC_E_UNKNOWN_ERROR = 1;

    private static final int AFC_E_OP_HEADER_INVALID = 2;

    private static final int AFC_E_NO_RESOURCES = 3;

    private static final int AFC_E_READ_ERROR = 4;

    private static final int AFC_E_WRITE_ERROR = 5;

    private static final int AFC_E_UNKNOWN_PACKET_TYPE = 6;

    private static final int AFC_E_INVALID_ARG = 7;

    private static final int AFC_E_OBJECT_NOT_FOUND = 8;

    private static final int AFC_E_OBJECT_IS_DIR = 9;

    private static final int AFC_E_PERM_DENIED = 10;

    private static final int AFC_E_SERVICE_NOT_CONNECTED = 11;

    private static final int AFC_E_OP_TIMEOUT = 12;

    private static final int AFC_E_TOO_MUCH_DATA = 13;

    private static final int AFC_E_END_OF_DATA = 14;

    private static final int AFC_E_OP_NOT_SUPPORTED = 15;

    private static final int AFC_E_OBJECT_EXISTS = 16;

    private static final int AFC_E_OBJECT_BUSY = 17;

    private static final int AFC_E_NO_SPACE_LEFT = 18;

    private static final int AFC_E_OP_WOULD_BLOCK = 19;

    private static final int AFC_E_IO_ERROR = 20;

    private static final int AFC_E_OP_INTERRUPTED = 21;

    private static final int AFC_E_OP_IN_PROGRESS = 22;

    private static final int AFC_E_INTERNAL_ERROR = 23;

    /**
     * No codes are defined for 24 to 29. Checks over AFC_E_ values must not assume a dense
     * sequence.
     */
    private static final int AFC_E_MUX_ERROR = 30;

    private static final int AFC_E_NO_MEM = 31;

    private static final int AFC_E_NOT_ENOUGH_DATA = 32;

    private static final int AFC_E_DIR_NOT_EMPTY = 33;

    /**
     * -1 lies outside every other AFC_E_ value, so it never collides with a real result code.
     */
    private static final int AFC_E_FORCE_SIGNED_TYPE = -1;

    /**
     * The AFC_FOPEN_ values are meant for the file_mode argument of afc_file_open. They start at
     * 1, so 0 is not among them.
     */
    private static final int AFC_FOPEN_RDONLY = 1;

    private static final int AFC_FOPEN_RW = 2;

    private static final int AFC_FOPEN_WRONLY = 3;

    private static final int AFC_FOPEN_WR = 4;

    private static final int AFC_FOPEN_APPEND = 5;

    private static final int AFC_FOPEN_RDAPPEND = 6;

    private static final int AFC_HARDLINK = 1;

    private static final int AFC_SYMLINK = 2;

    private static final int AFC_LOCK_SH = 5;

    private static final int AFC_LOCK_EX = 6;

    private static final int AFC_LOCK_UN = 12;

    /**
     * The binding neither allocates nor reads classes and count. The caller owns these segments
     * and must keep them alive for the duration of the call.
     */
    public static int lockdownd_get_sync_data_classes(MemorySegment client, MemorySegment classes,
            MemorySegment count) {
        var mh$ = lockdownd_get_sync_data_classes$handle();
        try {
            // Tracing happens before the downcall and sees the same arguments that are passed on.
            if (TRACE_DOWNCALLS)
                traceDowncall("lockdownd_get_sync_data_classes", client, classes, count);
            // invokeExact needs the call-site type to match the handle exactly: the (int) cast and
            // the MemorySegment arguments mirror C_INT and C_POINTER in DESC. Changing either side
            // alone throws WrongMethodTypeException at run time.
            return (int) mh$.invokeExact(client, classes, count);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Holder class, so the symbol lookup and linking run only on first use of this function, not
     * when mibevel_h itself loads.
     */
    private static class lockdownd_get_sync_data_classes {

        /**
         * Return type first, then the parameters in C order. All three arguments are plain
         * addresses, so the Java side checks neither their size nor what they point to.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException if the symbol is absent. Since this runs
         * during static initialization of the holder, the first call reports it as
         * ExceptionInInitializerError and every later call as NoClassDefFoundError, while the
         * other functions keep working.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_sync_data_classes");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * The $descriptor, $handle and $address accessors expose the holder's fields. Calling any of
     * them initializes the holder and performs the symbol lookup.
     */
    public static FunctionDescriptor lockdownd_get_sync_data_classes$descriptor() {
        return lockdownd_get_sync_data_classes.DESC;
    }

    public static MethodHandle lockdownd_get_sync_data_classes$handle() {
        return lockdownd_get_sync_data_classes.HANDLE;
    }

    /**
     * This address can be used as a native function pointer, for example as an argument to another
     * downcall.
     */
    public static MemorySegment lockdownd_get_sync_data_classes$address() {
        return lockdownd_get_sync_data_classes.ADDR;
    }

    /**
     * The native status is returned as-is, and no result value is turned into an exception here.
     */
    public static int lockdownd_data_classes_free(MemorySegment classes) {
        var mh$ = lockdownd_data_classes_free$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("lockdownd_data_classes_free", classes);
            return (int) mh$.invokeExact(classes);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_data_classes_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_data_classes_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor lockdownd_data_classes_free$descriptor() {
        return lockdownd_data_classes_free.DESC;
    }

    public static MethodHandle lockdownd_data_classes_free$handle() {
        return lockdownd_data_classes_free.HANDLE;
    }

    public static MemorySegment lockdownd_data_classes_free$address() {
        return lockdownd_data_classes_free.ADDR;
    }

    public static int lockdownd_service_descriptor_free(MemorySegment service) {
        var mh$ = lockdownd_service_descriptor_free$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("lockdownd_service_descriptor_free", service);
            return (int) mh$.invokeExact(service);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_service_descriptor_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_service_descriptor_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor lockdownd_service_descriptor_free$descriptor() {
        return lockdownd_service_descriptor_free.DESC;
    }

    public static MethodHandle lockdownd_service_descriptor_free$handle() {
        return lockdownd_service_descriptor_free.HANDLE;
    }

    public static MemorySegment lockdownd_service_descriptor_free$address() {
        return lockdownd_service_descriptor_free.ADDR;
    }

    /**
     * Returns the C pointer wrapped in a MemorySegment without reading it. The caller has to turn
     * it into a Java string itself.
     */
    public static MemorySegment lockdownd_strerror(int err) {
        var mh$ = lockdownd_strerror$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("lockdownd_strerror", err);
            // The cast must be MemorySegment to match the C_POINTER return type in DESC.
            return (MemorySegment) mh$.invokeExact(err);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_strerror {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_POINTER,
                mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_strerror");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor lockdownd_strerror$descriptor() {
        return lockdownd_strerror.DESC;
    }

    public static MethodHandle lockdownd_strerror$handle() {
        return lockdownd_strerror.HANDLE;
    }

    public static MemorySegment lockdownd_strerror$address() {
        return lockdownd_strerror.ADDR;
    }

    /**
     * The constants are private, so these accessor methods are how callers read them. For example,
     * AFC_E_SUCCESS() returns 0.
     */
    public static int AFC_E_SUCCESS() {
        return AFC_E_SUCCESS;
    }

    public static int AFC_E_UNKNOWN_ERROR() {
        return AFC_E_UNKNOWN_ERROR;
    }

    public static int AFC_E_OP_HEADER_INVALID() {
        return AFC_E_OP_HEADER_INVALID;
    }

    public static int AFC_E_NO_RESOURCES() {
        return AFC_E_NO_RESOURCES;
    }

    public static int AFC_E_READ_ERROR() {
        return AFC_E_READ_ERROR;
    }

    public static int AFC_E_WRITE_ERROR() {
        return AFC_E_WRITE_ERROR;
    }

    public static int AFC_E_UNKNOWN_PACKET_TYPE() {
        return AFC_E_UNKNOWN_PACKET_TYPE;
    }

    public static int AFC_E_INVALID_ARG() {
        return AFC_E_INVALID_ARG;
    }

    public static int AFC_E_OBJECT_NOT_FOUND() {
        return AFC_E_OBJECT_NOT_FOUND;
    }

    public static int AFC_E_OBJECT_IS_DIR() {
        return AFC_E_OBJECT_IS_DIR;
    }

    public static int AFC_E_PERM_DENIED() {
        return AFC_E_PERM_DENIED;
    }

    public static int AFC_E_SERVICE_NOT_CONNECTED() {
        return AFC_E_SERVICE_NOT_CONNECTED;
    }

    public static int AFC_E_OP_TIMEOUT() {
        return AFC_E_OP_TIMEOUT;
    }

    public static int AFC_E_TOO_MUCH_DATA() {
        return AFC_E_TOO_MUCH_DATA;
    }

    public static int AFC_E_END_OF_DATA() {
        return AFC_E_END_OF_DATA;
    }

    public static int AFC_E_OP_NOT_SUPPORTED() {
        return AFC_E_OP_NOT_SUPPORTED;
    }

    public static int AFC_E_OBJECT_EXISTS() {
        return AFC_E_OBJECT_EXISTS;
    }

    public static int AFC_E_OBJECT_BUSY() {
        return AFC_E_OBJECT_BUSY;
    }

    public static int AFC_E_NO_SPACE_LEFT() {
        return AFC_E_NO_SPACE_LEFT;
    }

    public static int AFC_E_OP_WOULD_BLOCK() {
        return AFC_E_OP_WOULD_BLOCK;
    }

    public static int AFC_E_IO_ERROR() {
        return AFC_E_IO_ERROR;
    }

    public static int AFC_E_OP_INTERRUPTED() {
        return AFC_E_OP_INTERRUPTED;
    }

    public static int AFC_E_OP_IN_PROGRESS() {
        return AFC_E_OP_IN_PROGRESS;
    }

    public static int AFC_E_INTERNAL_ERROR() {
        return AFC_E_INTERNAL_ERROR;
    }

    public static int AFC_E_MUX_ERROR() {
        return AFC_E_MUX_ERROR;
    }

    public static int AFC_E_NO_MEM() {
        return AFC_E_NO_MEM;
    }

    public static int AFC_E_NOT_ENOUGH_DATA() {
        return AFC_E_NOT_ENOUGH_DATA;
    }

    public static int AFC_E_DIR_NOT_EMPTY() {
        return AFC_E_DIR_NOT_EMPTY;
    }

    public static int AFC_E_FORCE_SIGNED_TYPE() {
        return AFC_E_FORCE_SIGNED_TYPE;
    }

    public static int AFC_FOPEN_RDONLY() {
        return AFC_FOPEN_RDONLY;
    }

    public static int AFC_FOPEN_RW() {
        return AFC_FOPEN_RW;
    }

    public static int AFC_FOPEN_WRONLY() {
        return AFC_FOPEN_WRONLY;
    }

    public static int AFC_FOPEN_WR() {
        return AFC_FOPEN_WR;
    }

    public static int AFC_FOPEN_APPEND() {
        return AFC_FOPEN_APPEND;
    }

    public static int AFC_FOPEN_RDAPPEND() {
        return AFC_FOPEN_RDAPPEND;
    }

    public static int AFC_HARDLINK() {
        return AFC_HARDLINK;
    }

    public static int AFC_SYMLINK() {
        return AFC_SYMLINK;
    }

    public static int AFC_LOCK_SH() {
        return AFC_LOCK_SH;
    }

    public static int AFC_LOCK_EX() {
        return AFC_LOCK_EX;
    }

    public static int AFC_LOCK_UN() {
        return AFC_LOCK_UN;
    }

    /**
     * An afc_client_t is carried as a plain address. The Java side has no struct layout for it.
     */
    public static final AddressLayout afc_client_t = mibevel_h.C_POINTER;

    /**
     * The casts from long are lossless because every value fits in an int, from 0 down to -256. As
     * with the AFC_E_ codes, success is 0, but here every error is negative.
     */
    private static final int COMPANION_PROXY_E_SUCCESS = (int) 0L;

    private static final int COMPANION_PROXY_E_INVALID_ARG = (int) -1L;

    private static final int COMPANION_PROXY_E_PLIST_ERROR = (int) -2L;

    private static final int COMPANION_PROXY_E_MUX_ERROR = (int) -3L;

    private static final int COMPANION_PROXY_E_SSL_ERROR = (int) -4L;

    private static final int COMPANION_PROXY_E_NOT_ENOUGH_DATA = (int) -5L;

    private static final int COMPANION_PROXY_E_TIMEOUT = (int) -6L;

    private static final int COMPANION_PROXY_E_OP_IN_PROGRESS = (int) -7L;

    /**
     * The codes jump from -7 to -100, and nothing between them is defined.
     */
    private static final int COMPANION_PROXY_E_NO_DEVICES = (int) -100L;

    private static final int COMPANION_PROXY_E_UNSUPPORTED_KEY = (int) -101L;

    private static final int COMPANION_PROXY_E_TIMEOUT_REPLY = (int) -102L;

    private static final int COMPANION_PROXY_E_UNKNOWN_ERROR = (int) -256L;

    /**
     * device, service and client go to native code as raw addresses. MemorySegment.NULL arrives
     * there as a zero address.
     */
    public static int afc_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = afc_client_new$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("afc_client_new", device, service, client);
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class afc_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_client_new$descriptor() {
        return afc_client_new.DESC;
    }

    public static MethodHandle afc_client_new$handle() {
        return afc_client_new.HANDLE;
    }

    public static MemorySegment afc_client_new$address() {
        return afc_client_new.ADDR;
    }

    /**
     * label is passed as an address like the others. MemorySegment.NULL arrives as a zero pointer.
     */
    public static int afc_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = afc_client_start_service$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("afc_client_start_service", device, client, label);
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class afc_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_client_start_service$descriptor() {
        return afc_client_start_service.DESC;
    }

    public static MethodHandle afc_client_start_service$handle() {
        return afc_client_start_service.HANDLE;
    }

    public static MemorySegment afc_client_start_service$address() {
        return afc_client_start_service.ADDR;
    }

    public static int afc_client_free(MemorySegment client) {
        var mh$ = afc_client_free$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("afc_client_free", client);
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class afc_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_client_free$descriptor() {
        return afc_client_free.DESC;
    }

    public static MethodHandle afc_client_free$handle() {
        return afc_client_free.HANDLE;
    }

    public static MemorySegment afc_client_free$address() {
        return afc_client_free.ADDR;
    }

    /**
     * device_information is passed only as an address. This method neither reads nor frees
     * anything the native side places there.
     */
    public static int afc_get_device_info(MemorySegment client, MemorySegment device_information) {
        var mh$ = afc_get_device_info$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("afc_get_device_info", client, device_information);
            return (int) mh$.invokeExact(client, device_information);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class afc_get_device_info {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_get_device_info");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_get_device_info$descriptor() {
        return afc_get_device_info.DESC;
    }

    public static MethodHandle afc_get_device_info$handle() {
        return afc_get_device_info.HANDLE;
    }

    public static MemorySegment afc_get_device_info$address() {
        return afc_get_device_info.ADDR;
    }

    public static int afc_read_directory(MemorySegment client, MemorySegment path,
            MemorySegment directory_information) {
        var mh$ = afc_read_directory$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("afc_read_directory", client, path, directory_information);
            return (int) mh$.invokeExact(client, path, directory_information);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class afc_read_directory {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_read_directory");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_read_directory$descriptor() {
        return afc_read_directory.DESC;
    }

    public static MethodHandle afc_read_directory$handle() {
        return afc_read_directory.HANDLE;
    }

    public static MemorySegment afc_read_directory$address() {
        return afc_read_directory.ADDR;
    }

    /**
     * path is a MemorySegment, so a Java String must first be copied into native memory by the
     * caller.
     */
    public static int afc_get_file_info(MemorySegment client, MemorySegment path,
            MemorySegment file_information) {
        var mh$ = afc_get_file_info$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("afc_get_file_info", client, path, file_information);
            return (int) mh$.invokeExact(client, path, file_information);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class afc_get_file_info {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_get_file_info");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_get_file_info$descriptor() {
        return afc_get_file_info.DESC;
    }

    public static MethodHandle afc_get_file_info$handle() {
        return afc_get_file_info.HANDLE;
    }

    public static MemorySegment afc_get_file_info$address() {
        return afc_get_file_info.ADDR;
    }

    /**
     * file_mode reaches native code unchecked, so any int passes through, not only the AFC_FOPEN_
     * values.
     */
    public static int afc_file_open(MemorySegment client, MemorySegment filename, int file_mode,
            MemorySegment handle) {
        var mh$ = afc_file_open$handle();
        try {
            if (TRACE_DOWNCALLS)
                traceDowncall("afc_file_open", client, filename, file_mode, handle);
            return (int) mh$.invokeExact(client, filename, file_mode, handle);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class afc_file_open {

        /**
         * file_mode sits third, as C_INT between pointers. This order must match both the Java
         * parameter list and the argument order in the invokeExact call above.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_open");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_file_open$descriptor() {
        return afc_file_open.DESC;
    }

    public static MethodHandle afc_file_open$handle() {
        return afc_file_open.HANDLE;
    }

    public static MemorySegment afc_file_open$address() {
        return afc_file_open.ADDR;
    }

}

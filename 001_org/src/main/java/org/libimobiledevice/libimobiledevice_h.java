package org.libimobiledevice;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Every public method here is static. C_POINTER, TRACE_DOWNCALLS and traceDowncall are not
 * declared in this class and are inherited from libimobiledevice_h$shared.
 */
@SuppressWarnings({"unused", "restricted"})
public class libimobiledevice_h extends libimobiledevice_h$shared {

    /**
     * The package-private constructor keeps code outside this package from creating instances.
     */
    libimobiledevice_h() {
    }
    /**
     * Memory allocated in an automatic arena is released only after the garbage collector finds
     * the arena unreachable. Segments from it must not be closed explicitly.
     */
    static final Arena LIBRARY_ARENA = Arena.ofAuto();
    /**
     * The loader lookup is tried first, so symbols from libraries loaded through System.load or
     * System.loadLibrary in this class loader win over the linker's default lookup, which is only
     * the fallback. A name found in neither makes findOrThrow throw.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * The long literal is narrowed to int. 1082 fits, so the value is unchanged.
     */
    private static final int REVERSE_PROXY_DEFAULT_PORT = (int) 1082L;

    public static int REVERSE_PROXY_DEFAULT_PORT() {
        return REVERSE_PROXY_DEFAULT_PORT;
    }

    /**
     * These handle types are plain pointer layouts. On the Java side a plist is only an address,
     * and the layout carries no type information or ownership.
     */
    public static final AddressLayout plist_t = C_POINTER;
    public static final AddressLayout plist_dict_iter = C_POINTER;
    public static final AddressLayout plist_array_iter = C_POINTER;
    /**
     * These type tags and the codes below are passed to and compared with native values, so each
     * one must equal its native counterpart. Renumbering any of them silently changes meaning.
     */
    private static final int PLIST_NONE = -1;
    private static final int PLIST_BOOLEAN = 0;
    private static final int PLIST_INT = 1;
    private static final int PLIST_REAL = 2;
    private static final int PLIST_STRING = 3;
    private static final int PLIST_ARRAY = 4;
    private static final int PLIST_DICT = 5;
    private static final int PLIST_DATE = 6;
    private static final int PLIST_DATA = 7;
    private static final int PLIST_KEY = 8;
    private static final int PLIST_UID = 9;
    private static final int PLIST_NULL = 10;
    /**
     * Zero means success and every failure is negative.
     */
    private static final int PLIST_ERR_SUCCESS = 0;
    private static final int PLIST_ERR_INVALID_ARG = -1;
    private static final int PLIST_ERR_FORMAT = -2;
    private static final int PLIST_ERR_PARSE = -3;
    private static final int PLIST_ERR_NO_MEM = -4;
    private static final int PLIST_ERR_IO = -5;
    private static final int PLIST_ERR_UNKNOWN = -255;
    /**
     * The format codes are not contiguous. Nothing is defined between 4 and 10, so they cannot be
     * treated as a dense range.
     */
    private static final int PLIST_FORMAT_XML = 1;
    private static final int PLIST_FORMAT_BINARY = 2;
    private static final int PLIST_FORMAT_JSON = 3;
    private static final int PLIST_FORMAT_OSTEP = 4;
    private static final int PLIST_FORMAT_PRINT = 10;
    private static final int PLIST_FORMAT_LIMD = 11;
    private static final int PLIST_FORMAT_PLUTIL = 12;
    /**
     * Each option is a single bit, so options combine with bitwise OR. For example, COMPACT |
     * NO_NEWLINE = 1 | 4 = 5.
     */
    private static final int PLIST_OPT_COMPACT = 1;
    private static final int PLIST_OPT_PARTIAL_DATA = 2;
    private static final int PLIST_OPT_NO_NEWLINE = 4;
    private static final int PLIST_OPT_INDENT = 8;
    /**
     * Device results follow the same pattern, with zero for success and negative numbers for
     * failure.
     */
    private static final int IDEVICE_E_SUCCESS = 0;
    private static final int IDEVICE_E_INVALID_ARG = -1;
    private static final int IDEVICE_E_UNKNOWN_ERROR = -2;
    private static final int IDEVICE_E_NO_DEVICE = -3;
    private static final int IDEVICE_E_NOT_ENOUGH_DATA = -4;
    private static final int IDEVICE_E_CONNREFUSED = -5;
    private static final int IDEVICE_E_SSL_ERROR = -6;
    private static final int IDEVICE_E_TIMEOUT = -7;

    public static int PLIST_NONE() {
        return PLIST_NONE;
    }

    public static int PLIST_BOOLEAN() {
        return PLIST_BOOLEAN;
    }

    public static int PLIST_INT() {
        return PLIST_INT;
    }

    public static int PLIST_REAL() {
        return PLIST_REAL;
    }

    public static int PLIST_STRING() {
        return PLIST_STRING;
    }

    public static int PLIST_ARRAY() {
        return PLIST_ARRAY;
    }

    public static int PLIST_DICT() {
        return PLIST_DICT;
    }

    public static int PLIST_DATE() {
        return PLIST_DATE;
    }

    public static int PLIST_DATA() {
        return PLIST_DATA;
    }

    public static int PLIST_KEY() {
        return PLIST_KEY;
    }

    public static int PLIST_UID() {
        return PLIST_UID;
    }

    public static int PLIST_NULL() {
        return PLIST_NULL;
    }

    public static int PLIST_ERR_SUCCESS() {
        return PLIST_ERR_SUCCESS;
    }

    public static int PLIST_ERR_INVALID_ARG() {
        return PLIST_ERR_INVALID_ARG;
    }

    public static int PLIST_ERR_FORMAT() {
        return PLIST_ERR_FORMAT;
    }

    public static int PLIST_ERR_PARSE() {
        return PLIST_ERR_PARSE;
    }

    public static int PLIST_ERR_NO_MEM() {
        return PLIST_ERR_NO_MEM;
    }

    public static int PLIST_ERR_IO() {
        return PLIST_ERR_IO;
    }

    public static int PLIST_ERR_UNKNOWN() {
        return PLIST_ERR_UNKNOWN;
    }

    public static int PLIST_FORMAT_XML() {
        return PLIST_FORMAT_XML;
    }

    public static int PLIST_FORMAT_BINARY() {
        return PLIST_FORMAT_BINARY;
    }

    public static int PLIST_FORMAT_JSON() {
        return PLIST_FORMAT_JSON;
    }

    public static int PLIST_FORMAT_OSTEP() {
        return PLIST_FORMAT_OSTEP;
    }

    public static int PLIST_FORMAT_PRINT() {
        return PLIST_FORMAT_PRINT;
    }

    public static int PLIST_FORMAT_LIMD() {
        return PLIST_FORMAT_LIMD;
    }

    public static int PLIST_FORMAT_PLUTIL() {
        return PLIST_FORMAT_PLUTIL;
    }

    public static int PLIST_OPT_COMPACT() {
        return PLIST_OPT_COMPACT;
    }

    public static int PLIST_OPT_PARTIAL_DATA() {
        return PLIST_OPT_PARTIAL_DATA;
    }

    public static int PLIST_OPT_NO_NEWLINE() {
        return PLIST_OPT_NO_NEWLINE;
    }

    public static int PLIST_OPT_INDENT() {
        return PLIST_OPT_INDENT;
    }

    /**
     * Each nested holder class looks up and links its symbol only when it is first initialized,
     * which happens on the first call to any of its three accessors or its wrapper. A symbol
     * missing from the loaded libraries therefore surfaces then, as an ExceptionInInitializerError
     * wrapping the NoSuchElementException from findOrThrow, and later uses get
     * NoClassDefFoundError. Loading this outer class alone never fails for that reason.
     */
    private static class plist_new_dict {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_dict");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * The descriptor, handle and address accessors also initialize the holder, so they fail in the
     * same way as the wrapper when the symbol is missing.
     */
    public static FunctionDescriptor plist_new_dict$descriptor() {
        return plist_new_dict.DESC;
    }

    /**
     * Code that calls this handle directly with invokeExact must match its exact type, including
     * the casts the wrapper uses.
     */
    public static MethodHandle plist_new_dict$handle() {
        return plist_new_dict.HANDLE;
    }

    public static MemorySegment plist_new_dict$address() {
        return plist_new_dict.ADDR;
    }

    /**
     * The returned pointer arrives as a zero-length MemorySegment, because the result layout has
     * no target layout. Reading through it needs reinterpret first. A native NULL comes back as a
     * segment whose address is 0, not as Java null.
     */
    public static MemorySegment plist_new_dict() {
        var mh$ = plist_new_dict.HANDLE;
        try {
            // Tracing runs before the native call, so a call that then throws has still been
            // traced.
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_dict");
            }
            // invokeExact needs the call-site type to match the handle exactly, which here is
            // ()MemorySegment. Dropping the cast makes the call site return Object and throws
            // WrongMethodTypeException at run time.
            return (MemorySegment) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_array {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_array");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_array$descriptor() {
        return plist_new_array.DESC;
    }

    public static MethodHandle plist_new_array$handle() {
        return plist_new_array.HANDLE;
    }

    public static MemorySegment plist_new_array$address() {
        return plist_new_array.ADDR;
    }

    public static MemorySegment plist_new_array() {
        var mh$ = plist_new_array.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_array");
            }
            return (MemorySegment) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_string {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_string");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_string$descriptor() {
        return plist_new_string.DESC;
    }

    public static MethodHandle plist_new_string$handle() {
        return plist_new_string.HANDLE;
    }

    public static MemorySegment plist_new_string$address() {
        return plist_new_string.ADDR;
    }

    public static MemorySegment plist_new_string(MemorySegment val) {
        var mh$ = plist_new_string.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_string", val);
            }
            // Only the address of val is passed. Its scope must be alive at call time or the
            // linker throws IllegalStateException. Whatever bytes the native side reads past the
            // segment's bounds are not checked here.
            return (MemorySegment) mh$.invokeExact(val);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_bool {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_CHAR
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_bool");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_bool$descriptor() {
        return plist_new_bool.DESC;
    }

    public static MethodHandle plist_new_bool$handle() {
        return plist_new_bool.HANDLE;
    }

    public static MemorySegment plist_new_bool$address() {
        return plist_new_bool.ADDR;
    }

    public static MemorySegment plist_new_bool(byte val) {
        var mh$ = plist_new_bool.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_bool", val);
            }
            // val is passed as one byte with the C_CHAR layout. Any byte value is forwarded
            // without narrowing or checking.
            return (MemorySegment) mh$.invokeExact(val);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_uint {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_LONG
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_uint");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_uint$descriptor() {
        return plist_new_uint.DESC;
    }

    public static MethodHandle plist_new_uint$handle() {
        return plist_new_uint.HANDLE;
    }

    public static MemorySegment plist_new_uint$address() {
        return plist_new_uint.ADDR;
    }

    /**
     * The Java long's 64 bits are passed unchanged, so 0xFFFFFFFFFFFFFFFFL, which is -1L in Java,
     * arrives as all ones. C_LONG must have long as its carrier or linking the handle fails
     * against this signature.
     */
    public static MemorySegment plist_new_uint(long val) {
        var mh$ = plist_new_uint.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_uint", val);
            }
            return (MemorySegment) mh$.invokeExact(val);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_int {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_LONG
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_int");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_int$descriptor() {
        return plist_new_int.DESC;
    }

    public static MethodHandle plist_new_int$handle() {
        return plist_new_int.HANDLE;
    }

    public static MemorySegment plist_new_int$address() {
        return plist_new_int.ADDR;
    }

    public static MemorySegment plist_new_int(long val) {
        var mh$ = plist_new_int.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_int", val);
            }
            return (MemorySegment) mh$.invokeExact(val);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_real {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_DOUBLE
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_real");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_real$descriptor() {
        return plist_new_real.DESC;
    }

    public static MethodHandle plist_new_real$handle() {
        return plist_new_real.HANDLE;
    }

    public static MemorySegment plist_new_real$address() {
        return plist_new_real.ADDR;
    }

    /**
     * val is passed as a C double with its bits unchanged, including NaN and infinities.
     */
    public static MemorySegment plist_new_real(double val) {
        var mh$ = plist_new_real.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_real", val);
            }
            return (MemorySegment) mh$.invokeExact(val);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_data {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_POINTER,
                C_LONG
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_data");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_data$descriptor() {
        return plist_new_data.DESC;
    }

    public static MethodHandle plist_new_data$handle() {
        return plist_new_data.HANDLE;
    }

    public static MemorySegment plist_new_data$address() {
        return plist_new_data.ADDR;
    }

    public static MemorySegment plist_new_data(MemorySegment val, long length) {
        var mh$ = plist_new_data.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_data", val, length);
            }
            // The wrapper does not compare length with val.byteSize(). For example, a 4-byte
            // segment with length 8 is passed through as is.
            return (MemorySegment) mh$.invokeExact(val, length);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_date {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_INT,
                C_INT
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_date");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_date$descriptor() {
        return plist_new_date.DESC;
    }

    public static MethodHandle plist_new_date$handle() {
        return plist_new_date.HANDLE;
    }

    public static MemorySegment plist_new_date$address() {
        return plist_new_date.ADDR;
    }

    public static MemorySegment plist_new_date(int sec, int usec) {
        var mh$ = plist_new_date.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_date", sec, usec);
            }
            // Both arguments are 32-bit ints and are forwarded with no range check.
            return (MemorySegment) mh$.invokeExact(sec, usec);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_uid {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_LONG
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_uid");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_uid$descriptor() {
        return plist_new_uid.DESC;
    }

    public static MethodHandle plist_new_uid$handle() {
        return plist_new_uid.HANDLE;
    }

    public static MemorySegment plist_new_uid$address() {
        return plist_new_uid.ADDR;
    }

    /**
     * As with the other long arguments, the 64 bits are forwarded unchanged and negative values
     * are not rejected.
     */
    public static MemorySegment plist_new_uid(long val) {
        var mh$ = plist_new_uid.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_uid", val);
            }
            return (MemorySegment) mh$.invokeExact(val);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_new_null {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_new_null");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_new_null$descriptor() {
        return plist_new_null.DESC;
    }

    public static MethodHandle plist_new_null$handle() {
        return plist_new_null.HANDLE;
    }

    public static MemorySegment plist_new_null$address() {
        return plist_new_null.ADDR;
    }

    public static MemorySegment plist_new_null() {
        var mh$ = plist_new_null.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_new_null");
            }
            return (MemorySegment) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_free$descriptor() {
        return plist_free.DESC;
    }

    public static MethodHandle plist_free$handle() {
        return plist_free.HANDLE;
    }

    public static MemorySegment plist_free$address() {
        return plist_free.ADDR;
    }

    public static void plist_free(MemorySegment plist) {
        var mh$ = plist_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_free", plist);
            }
            // No cast here because the descriptor is ofVoid, so the exact type is
            // (MemorySegment)void. After this returns, the caller's segment still holds the old
            // address and nothing on the Java side stops it being passed again.
            mh$.invokeExact(plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_copy {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_copy");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_copy$descriptor() {
        return plist_copy.DESC;
    }

    public static MethodHandle plist_copy$handle() {
        return plist_copy.HANDLE;
    }

    public static MemorySegment plist_copy$address() {
        return plist_copy.ADDR;
    }

    public static MemorySegment plist_copy(MemorySegment node) {
        var mh$ = plist_copy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_copy", node);
            }
            // The result is a separate zero-length segment holding whatever address the native
            // side returns. It is not tied to the lifetime of node.
            return (MemorySegment) mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_array_get_size {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("plist_array_get_size");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_array_get_size$descriptor() {
        return plist_array_get_size.DESC;
    }

    public static MethodHandle plist_array_get_size$handle() {
        return plist_array_get_size.HANDLE;
    }

    public static MemorySegment plist_array_get_size$address() {
        return plist_array_get_size.ADDR;
    }

    public static int plist_array_get_size(MemorySegment node) {
        var mh$ = plist_array_get_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_get_size", node);
            }
            // The native int result is returned as is. The cast must stay (int) for invokeExact to
            // match.
            return (int) mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Static entry points to native plist functions, each bound through the Foreign Function and
     * Memory API. Constants and the tracing hooks are inherited from the shared base class.
     */

    /**
     * Each function has its own holder class so that the symbol is looked up and its handle linked
     * only when that function is first used. A missing symbol fails only that function, not the
     * whole class.
     */
    private static class plist_array_get_item {

        /**
         * The layout must match the native signature exactly. Here it takes a pointer and a 32-bit
         * int and returns a pointer. A mismatch is not detected at link time and corrupts the call
         * at run time.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Because this runs
         * during holder initialization, the first caller sees an ExceptionInInitializerError, and
         * later callers see NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_get_item");

        /**
         * Linking happens once per holder. The handle's type follows DESC, here (MemorySegment,
         * int)MemorySegment.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    /**
     * Calling this initializes the holder, so it can fail on a missing symbol just like the call
     * itself.
     */
    public static FunctionDescriptor plist_array_get_item$descriptor() {
        return plist_array_get_item.DESC;
    }

    /**
     * The handle has the exact type derived from DESC. A caller using invokeExact must match those
     * parameter and return types precisely.
     */
    public static MethodHandle plist_array_get_item$handle() {
        return plist_array_get_item.HANDLE;
    }

    /**
     * This is the address of the native symbol, not of any plist data.
     */
    public static MemorySegment plist_array_get_item$address() {
        return plist_array_get_item.ADDR;
    }

    /**
     * A returned pointer arrives as a zero-length segment, so it must be reinterpreted with a size
     * before its memory can be read. A C NULL comes back as an address of zero, not as Java null.
     */
    public static MemorySegment plist_array_get_item(MemorySegment node, int n) {
        var mh$ = plist_array_get_item.HANDLE;
        try {
            // The trace runs before the native call, so the arguments are recorded even if the
            // call crashes the process.
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_get_item", node, n);
            }
            // The cast is required. invokeExact matches the call-site type exactly, so dropping
            // the cast or widening n to long throws WrongMethodTypeException.
            return (MemorySegment) mh$.invokeExact(node, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes one pointer and returns a 32-bit int.
     */
    private static class plist_array_get_item_index {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_get_item_index");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_get_item_index$descriptor() {
        return plist_array_get_item_index.DESC;
    }

    public static MethodHandle plist_array_get_item_index$handle() {
        return plist_array_get_item_index.HANDLE;
    }

    public static MemorySegment plist_array_get_item_index$address() {
        return plist_array_get_item_index.ADDR;
    }

    /**
     * The result is a signed Java int. No range check is done on this side.
     */
    public static int plist_array_get_item_index(MemorySegment node) {
        var mh$ = plist_array_get_item_index.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_get_item_index", node);
            }
            // The (int) cast is part of the exact call-site type and must stay int.
            return (int) mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * This is a void function taking two pointers and an int. It produces no return value, so any
     * outcome can only be observed through the memory it touches.
     */
    private static class plist_array_set_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_set_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_set_item$descriptor() {
        return plist_array_set_item.DESC;
    }

    public static MethodHandle plist_array_set_item$handle() {
        return plist_array_set_item.HANDLE;
    }

    public static MemorySegment plist_array_set_item$address() {
        return plist_array_set_item.ADDR;
    }

    /**
     * The index n is passed as is, with no bounds check on the Java side.
     */
    public static void plist_array_set_item(MemorySegment node, MemorySegment item, int n) {
        var mh$ = plist_array_set_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_set_item", node, item, n);
            }
            mh$.invokeExact(node, item, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes two pointers and returns nothing.
     */
    private static class plist_array_append_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_append_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_append_item$descriptor() {
        return plist_array_append_item.DESC;
    }

    public static MethodHandle plist_array_append_item$handle() {
        return plist_array_append_item.HANDLE;
    }

    public static MemorySegment plist_array_append_item$address() {
        return plist_array_append_item.ADDR;
    }

    public static void plist_array_append_item(MemorySegment node, MemorySegment item) {
        var mh$ = plist_array_append_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_append_item", node, item);
            }
            mh$.invokeExact(node, item);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same shape as the set-item binding: two pointers and an int, returning void.
     */
    private static class plist_array_insert_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_insert_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_insert_item$descriptor() {
        return plist_array_insert_item.DESC;
    }

    public static MethodHandle plist_array_insert_item$handle() {
        return plist_array_insert_item.HANDLE;
    }

    public static MemorySegment plist_array_insert_item$address() {
        return plist_array_insert_item.ADDR;
    }

    public static void plist_array_insert_item(MemorySegment node, MemorySegment item, int n) {
        var mh$ = plist_array_insert_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_insert_item", node, item, n);
            }
            mh$.invokeExact(node, item, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes one pointer and an int index, and returns nothing.
     */
    private static class plist_array_remove_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_remove_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_remove_item$descriptor() {
        return plist_array_remove_item.DESC;
    }

    public static MethodHandle plist_array_remove_item$handle() {
        return plist_array_remove_item.HANDLE;
    }

    public static MemorySegment plist_array_remove_item$address() {
        return plist_array_remove_item.ADDR;
    }

    public static void plist_array_remove_item(MemorySegment node, int n) {
        var mh$ = plist_array_remove_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_remove_item", node, n);
            }
            mh$.invokeExact(node, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes a single pointer and returns nothing. There is no index argument here, unlike the
     * remove binding above.
     */
    private static class plist_array_item_remove {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_item_remove");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_item_remove$descriptor() {
        return plist_array_item_remove.DESC;
    }

    public static MethodHandle plist_array_item_remove$handle() {
        return plist_array_item_remove.HANDLE;
    }

    public static MemorySegment plist_array_item_remove$address() {
        return plist_array_item_remove.ADDR;
    }

    public static void plist_array_item_remove(MemorySegment node) {
        var mh$ = plist_array_item_remove.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_item_remove", node);
            }
            mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes two pointers and returns nothing. The second pointer's memory is the only place a
     * result could be written.
     */
    private static class plist_array_new_iter {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_new_iter");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_new_iter$descriptor() {
        return plist_array_new_iter.DESC;
    }

    public static MethodHandle plist_array_new_iter$handle() {
        return plist_array_new_iter.HANDLE;
    }

    public static MemorySegment plist_array_new_iter$address() {
        return plist_array_new_iter.ADDR;
    }

    public static void plist_array_new_iter(MemorySegment node, MemorySegment iter) {
        var mh$ = plist_array_new_iter.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_new_iter", node, iter);
            }
            mh$.invokeExact(node, iter);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes three pointers and returns nothing. The third pointer's memory is the only place an
     * item could be written, so it must point to writable storage large enough for a pointer.
     */
    private static class plist_array_next_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_array_next_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_array_next_item$descriptor() {
        return plist_array_next_item.DESC;
    }

    public static MethodHandle plist_array_next_item$handle() {
        return plist_array_next_item.HANDLE;
    }

    public static MemorySegment plist_array_next_item$address() {
        return plist_array_next_item.ADDR;
    }

    public static void plist_array_next_item(MemorySegment node, MemorySegment iter, MemorySegment item) {
        var mh$ = plist_array_next_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_array_next_item", node, iter, item);
            }
            mh$.invokeExact(node, iter, item);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes one pointer and returns a 32-bit int.
     */
    private static class plist_dict_get_size {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_get_size");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_dict_get_size$descriptor() {
        return plist_dict_get_size.DESC;
    }

    public static MethodHandle plist_dict_get_size$handle() {
        return plist_dict_get_size.HANDLE;
    }

    public static MemorySegment plist_dict_get_size$address() {
        return plist_dict_get_size.ADDR;
    }

    /**
     * The size is a signed Java int, with no check for negative values.
     */
    public static int plist_dict_get_size(MemorySegment node) {
        var mh$ = plist_dict_get_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_get_size", node);
            }
            return (int) mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same shape as the array iterator binding: two pointers, returning void.
     */
    private static class plist_dict_new_iter {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_new_iter");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_dict_new_iter$descriptor() {
        return plist_dict_new_iter.DESC;
    }

    public static MethodHandle plist_dict_new_iter$handle() {
        return plist_dict_new_iter.HANDLE;
    }

    public static MemorySegment plist_dict_new_iter$address() {
        return plist_dict_new_iter.ADDR;
    }

    public static void plist_dict_new_iter(MemorySegment node, MemorySegment iter) {
        var mh$ = plist_dict_new_iter.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_new_iter", node, iter);
            }
            mh$.invokeExact(node, iter);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes four pointers and returns nothing. Both the key and the value can only come back
     * through memory behind the third and fourth arguments.
     */
    private static class plist_dict_next_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_next_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_dict_next_item$descriptor() {
        return plist_dict_next_item.DESC;
    }

    public static MethodHandle plist_dict_next_item$handle() {
        return plist_dict_next_item.HANDLE;
    }

    public static MemorySegment plist_dict_next_item$address() {
        return plist_dict_next_item.ADDR;
    }

    /**
     * Every argument is a MemorySegment. Pass MemorySegment.NULL where the native side accepts no
     * pointer, not Java null.
     */
    public static void plist_dict_next_item(MemorySegment node, MemorySegment iter, MemorySegment key, MemorySegment val) {
        var mh$ = plist_dict_next_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_next_item", node, iter, key, val);
            }
            mh$.invokeExact(node, iter, key, val);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes two pointers and returns nothing. Any key produced can only be written through the
     * second pointer.
     */
    private static class plist_dict_get_item_key {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_get_item_key");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_dict_get_item_key$descriptor() {
        return plist_dict_get_item_key.DESC;
    }

    public static MethodHandle plist_dict_get_item_key$handle() {
        return plist_dict_get_item_key.HANDLE;
    }

    public static MemorySegment plist_dict_get_item_key$address() {
        return plist_dict_get_item_key.ADDR;
    }

    public static void plist_dict_get_item_key(MemorySegment node, MemorySegment key) {
        var mh$ = plist_dict_get_item_key.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_get_item_key", node, key);
            }
            mh$.invokeExact(node, key);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes two pointers and returns one.
     */
    private static class plist_dict_get_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_get_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_dict_get_item$descriptor() {
        return plist_dict_get_item.DESC;
    }

    public static MethodHandle plist_dict_get_item$handle() {
        return plist_dict_get_item.HANDLE;
    }

    public static MemorySegment plist_dict_get_item$address() {
        return plist_dict_get_item.ADDR;
    }

    /**
     * The key is passed as an address. A Java String must first be copied into native memory, for
     * example with an Arena's allocateFrom, and kept alive for the duration of the call.
     */
    public static MemorySegment plist_dict_get_item(MemorySegment node, MemorySegment key) {
        var mh$ = plist_dict_get_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_get_item", node, key);
            }
            return (MemorySegment) mh$.invokeExact(node, key);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes one pointer and returns one.
     */
    private static class plist_dict_item_get_key {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_item_get_key");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_dict_item_get_key$descriptor() {
        return plist_dict_item_get_key.DESC;
    }

    public static MethodHandle plist_dict_item_get_key$handle() {
        return plist_dict_item_get_key.HANDLE;
    }

    public static MemorySegment plist_dict_item_get_key$address() {
        return plist_dict_item_get_key.ADDR;
    }

    public static MemorySegment plist_dict_item_get_key(MemorySegment node) {
        var mh$ = plist_dict_item_get_key.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_item_get_key", node);
            }
            return (MemorySegment) mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes three pointers and returns nothing. The key and the item are both passed as raw
     * addresses.
     */
    private static class plist_dict_set_item {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_set_item");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

    }

    public static FunctionDescriptor plist_dict_set_item$descriptor() {
        return plist_dict_set_item.DESC;
    }

    public static MethodHandle plist_dict_set_item$handle() {
        return plist_dict_set_item.HANDLE;
    }

    public static MemorySegment plist_dict_set_item$address() {
        return plist_dict_set_item.ADDR;
    }

    public static void plist_dict_set_item(MemorySegment node, MemorySegment key, MemorySegment item) {
        var mh$ = plist_dict_set_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_set_item", node, key, item);
            }
            mh$.invokeExact(node, key, item);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /*
     * Downcall bindings for the plist functions that insert, remove and merge dictionary items and
     * read typed node values.
     */

    /**
     * Each function gets its own nested holder so that the symbol lookup and linking run only on
     * first use, when the JVM initializes this class. If the symbol is absent, that first use
     * fails with ExceptionInInitializerError, and every later use fails with NoClassDefFoundError.
     */
    private static class plist_dict_insert_item {
        /**
         * This descriptor must match the native signature exactly. A wrong arity or a wrong
         * carrier layout is not detected here and corrupts the call at run time.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        /**
         * findOrThrow throws NoSuchElementException when the name is not exported. That exception
         * surfaces through the holder's static initializer, not at class load of
         * libimobiledevice_h.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_insert_item");
        /**
         * No linker options are given, so only native segments may be passed. A heap segment, such
         * as one wrapping a Java array, is rejected with IllegalArgumentException.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_dict_insert_item$descriptor() {
        return plist_dict_insert_item.DESC;
    }

    /**
     * The raw handle bypasses the tracing in the wrapper below. Callers must use invokeExact with
     * exactly (MemorySegment, MemorySegment, MemorySegment)void.
     */
    public static MethodHandle plist_dict_insert_item$handle() {
        return plist_dict_insert_item.HANDLE;
    }

    /**
     * The resolved native entry point, exposed for callers that build their own handle or pass it
     * as a function pointer.
     */
    public static MemorySegment plist_dict_insert_item$address() {
        return plist_dict_insert_item.ADDR;
    }

    /**
     * For a C NULL argument, pass MemorySegment.NULL. A Java null here makes the downcall throw
     * NullPointerException.
     */
    public static void plist_dict_insert_item(MemorySegment node, MemorySegment key, MemorySegment item) {
        var mh$ = plist_dict_insert_item.HANDLE;
        try {
            // Tracing happens before the native call, so a call that crashes the process has still
            // been logged when the flag is on.
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_insert_item", node, key, item);
            }
            // invokeExact needs the static argument types to equal the handle type. Widening any
            // parameter to Object would throw WrongMethodTypeException.
            mh$.invokeExact(node, key, item);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         // invokeExact declares Throwable, but a downcall has no checked exceptions to raise. This
         // branch only satisfies the compiler and wraps anything unexpected.
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_dict_remove_item {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_remove_item");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_dict_remove_item$descriptor() {
        return plist_dict_remove_item.DESC;
    }

    public static MethodHandle plist_dict_remove_item$handle() {
        return plist_dict_remove_item.HANDLE;
    }

    public static MemorySegment plist_dict_remove_item$address() {
        return plist_dict_remove_item.ADDR;
    }

    /**
     * Two pointer arguments, the dictionary node and the key, and no return value. The caller
     * learns nothing about whether a key was present.
     */
    public static void plist_dict_remove_item(MemorySegment node, MemorySegment key) {
        var mh$ = plist_dict_remove_item.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_remove_item", node, key);
            }
            mh$.invokeExact(node, key);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_dict_merge {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_merge");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_dict_merge$descriptor() {
        return plist_dict_merge.DESC;
    }

    public static MethodHandle plist_dict_merge$handle() {
        return plist_dict_merge.HANDLE;
    }

    public static MemorySegment plist_dict_merge$address() {
        return plist_dict_merge.ADDR;
    }

    /**
     * The argument order matters: target comes first and source second, mirroring the descriptor.
     */
    public static void plist_dict_merge(MemorySegment target, MemorySegment source) {
        var mh$ = plist_dict_merge.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_dict_merge", target, source);
            }
            mh$.invokeExact(target, source);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_parent {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_parent");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_parent$descriptor() {
        return plist_get_parent.DESC;
    }

    public static MethodHandle plist_get_parent$handle() {
        return plist_get_parent.HANDLE;
    }

    public static MemorySegment plist_get_parent$address() {
        return plist_get_parent.ADDR;
    }

    /**
     * The returned segment is a raw address. MemorySegment.NULL comes back when the native side
     * returns a null pointer; it is never Java null.
     */
    public static MemorySegment plist_get_parent(MemorySegment node) {
        var mh$ = plist_get_parent.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_parent", node);
            }
            // The cast to MemorySegment is required. Without it, invokeExact would see an Object
            // return type and fail with WrongMethodTypeException.
            return (MemorySegment)mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The C_INT return maps to Java int; the native side returns an enumeration value as a plain
     * int.
     */
    private static class plist_get_node_type {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_node_type");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_node_type$descriptor() {
        return plist_get_node_type.DESC;
    }

    public static MethodHandle plist_get_node_type$handle() {
        return plist_get_node_type.HANDLE;
    }

    public static MemorySegment plist_get_node_type$address() {
        return plist_get_node_type.ADDR;
    }

    public static int plist_get_node_type(MemorySegment node) {
        var mh$ = plist_get_node_type.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_node_type", node);
            }
            // The (int) cast fixes the return type for invokeExact. Casting to Integer or long
            // would mismatch the handle type.
            return (int)mh$.invokeExact(node);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_key_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_key_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_key_val$descriptor() {
        return plist_get_key_val.DESC;
    }

    public static MethodHandle plist_get_key_val$handle() {
        return plist_get_key_val.HANDLE;
    }

    public static MemorySegment plist_get_key_val$address() {
        return plist_get_key_val.ADDR;
    }

    /**
     * The value is returned through val, a pointer to a pointer slot, so val must be a native
     * segment at least one C_POINTER in size.
     */
    public static void plist_get_key_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_get_key_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_key_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_string_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_string_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_string_val$descriptor() {
        return plist_get_string_val.DESC;
    }

    public static MethodHandle plist_get_string_val$handle() {
        return plist_get_string_val.HANDLE;
    }

    public static MemorySegment plist_get_string_val$address() {
        return plist_get_string_val.ADDR;
    }

    /**
     * As with plist_get_key_val, val is an out-pointer slot the native side fills. It must be
     * writable native memory sized for one C_POINTER.
     */
    public static void plist_get_string_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_get_string_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_string_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_string_ptr {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_string_ptr");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_string_ptr$descriptor() {
        return plist_get_string_ptr.DESC;
    }

    public static MethodHandle plist_get_string_ptr$handle() {
        return plist_get_string_ptr.HANDLE;
    }

    public static MemorySegment plist_get_string_ptr$address() {
        return plist_get_string_ptr.ADDR;
    }

    /**
     * The native function returns a pointer and also writes through length. The length segment
     * must be writable native memory large enough for the native length type.
     */
    public static MemorySegment plist_get_string_ptr(MemorySegment node, MemorySegment length) {
        var mh$ = plist_get_string_ptr.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_string_ptr", node, length);
            }
            // The returned address keeps no Java-side size. Reading from it requires
            // reinterpreting the segment to a known length first.
            return (MemorySegment)mh$.invokeExact(node, length);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_bool_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_bool_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_bool_val$descriptor() {
        return plist_get_bool_val.DESC;
    }

    public static MethodHandle plist_get_bool_val$handle() {
        return plist_get_bool_val.HANDLE;
    }

    public static MemorySegment plist_get_bool_val$address() {
        return plist_get_bool_val.ADDR;
    }

    /**
     * The native side writes the result through val, so val must outlive the call and must not be
     * a heap segment.
     */
    public static void plist_get_bool_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_get_bool_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_bool_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_uint_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_uint_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_uint_val$descriptor() {
        return plist_get_uint_val.DESC;
    }

    public static MethodHandle plist_get_uint_val$handle() {
        return plist_get_uint_val.HANDLE;
    }

    public static MemorySegment plist_get_uint_val$address() {
        return plist_get_uint_val.ADDR;
    }

    /**
     * The native side writes the result through val. The slot must match the native integer width,
     * or adjacent memory is overwritten.
     */
    public static void plist_get_uint_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_get_uint_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_uint_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_int_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_int_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_int_val$descriptor() {
        return plist_get_int_val.DESC;
    }

    public static MethodHandle plist_get_int_val$handle() {
        return plist_get_int_val.HANDLE;
    }

    public static MemorySegment plist_get_int_val$address() {
        return plist_get_int_val.ADDR;
    }

    public static void plist_get_int_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_get_int_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_int_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_real_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_real_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_real_val$descriptor() {
        return plist_get_real_val.DESC;
    }

    public static MethodHandle plist_get_real_val$handle() {
        return plist_get_real_val.HANDLE;
    }

    public static MemorySegment plist_get_real_val$address() {
        return plist_get_real_val.ADDR;
    }

    /**
     * The native side writes the result through val. The slot must be sized for the native
     * floating-point type.
     */
    public static void plist_get_real_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_get_real_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_real_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_data_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_data_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_data_val$descriptor() {
        return plist_get_data_val.DESC;
    }

    public static MethodHandle plist_get_data_val$handle() {
        return plist_get_data_val.HANDLE;
    }

    public static MemorySegment plist_get_data_val$address() {
        return plist_get_data_val.ADDR;
    }

    /**
     * This call has two out-parameters, val and length, in that order. Swapping them passes the
     * length slot where a pointer slot is expected.
     */
    public static void plist_get_data_val(MemorySegment node, MemorySegment val, MemorySegment length) {
        var mh$ = plist_get_data_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_data_val", node, val, length);
            }
            mh$.invokeExact(node, val, length);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_data_ptr {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_data_ptr");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_data_ptr$descriptor() {
        return plist_get_data_ptr.DESC;
    }

    public static MethodHandle plist_get_data_ptr$handle() {
        return plist_get_data_ptr.HANDLE;
    }

    public static MemorySegment plist_get_data_ptr$address() {
        return plist_get_data_ptr.ADDR;
    }

    /**
     * The returned pointer comes back like plist_get_string_ptr's. Its byte count arrives only
     * through length, never through the segment's own size.
     */
    public static MemorySegment plist_get_data_ptr(MemorySegment node, MemorySegment length) {
        var mh$ = plist_get_data_ptr.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_data_ptr", node, length);
            }
            return (MemorySegment)mh$.invokeExact(node, length);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_date_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_date_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_date_val$descriptor() {
        return plist_get_date_val.DESC;
    }

    public static MethodHandle plist_get_date_val$handle() {
        return plist_get_date_val.HANDLE;
    }

    public static MemorySegment plist_get_date_val$address() {
        return plist_get_date_val.ADDR;
    }

    /**
     * The date is returned in two parts, through sec and usec. Both must be separate writable
     * native slots.
     */
    public static void plist_get_date_val(MemorySegment node, MemorySegment sec, MemorySegment usec) {
        var mh$ = plist_get_date_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_date_val", node, sec, usec);
            }
            mh$.invokeExact(node, sec, usec);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_get_uid_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_get_uid_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_get_uid_val$descriptor() {
        return plist_get_uid_val.DESC;
    }

    public static MethodHandle plist_get_uid_val$handle() {
        return plist_get_uid_val.HANDLE;
    }

    public static MemorySegment plist_get_uid_val$address() {
        return plist_get_uid_val.ADDR;
    }

    /**
     * The value is written through val, under the same rules as the other single-slot getters.
     */
    public static void plist_get_uid_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_get_uid_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_get_uid_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    public static FunctionDescriptor plist_set_key_val$descriptor() {
        return plist_set_key_val.DESC;
    }

    /**
     * Callers invoke this handle directly with invokeExact and two MemorySegment arguments.
     * Tracing does not run for these calls.
     */
    public static MethodHandle plist_set_key_val$handle() {
        return plist_set_key_val.HANDLE;
    }

    /**
     * Each native function has a private holder with its descriptor, resolved address and downcall
     * handle, plus public methods that expose those and a wrapper that calls it. Layout constants,
     * TRACE_DOWNCALLS and traceDowncall come from libimobiledevice_h$shared.
     */

    /**
     * Each function gets its own holder class, so its symbol lookup and handle creation run only
     * when that class is first touched, not when libimobiledevice_h loads. If the symbol is
     * absent, the first use fails with ExceptionInInitializerError, and every later use of the
     * same holder fails with NoClassDefFoundError.
     */
    private static class plist_set_key_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException rather than returning an empty Optional, so an
         * unresolved name fails on first use of this holder.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_key_val");

        /**
         * The handle's type follows DESC, here (MemorySegment, MemorySegment)void. The wrapper's
         * parameters and invokeExact call must keep that exact shape.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Reading ADDR initializes the holder, which also builds the handle. A missing symbol
     * therefore fails here as well, not only on the first call.
     */
    public static MemorySegment plist_set_key_val$address() {
        return plist_set_key_val.ADDR;
    }

    /**
     * node and val are passed as bare addresses. They must be native segments whose memory stays
     * valid for the whole call; a segment from a closed arena fails with IllegalStateException
     * before the native function runs.
     */
    public static void plist_set_key_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_set_key_val.HANDLE;
        try {
            // Tracing happens before the native call, so the arguments are reported even if the
            // call never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_key_val", node, val);
            }
            // invokeExact needs the argument types to equal the handle's type exactly, here
            // (MemorySegment, MemorySegment)void. Widening or boxing an argument at this call site
            // throws WrongMethodTypeException instead of converting.
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_string_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_string_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Like the address accessor, this initializes the holder, which both resolves the symbol and
     * builds the downcall handle.
     */
    public static FunctionDescriptor plist_set_string_val$descriptor() {
        return plist_set_string_val.DESC;
    }

    public static MethodHandle plist_set_string_val$handle() {
        return plist_set_string_val.HANDLE;
    }

    public static MemorySegment plist_set_string_val$address() {
        return plist_set_string_val.ADDR;
    }

    public static void plist_set_string_val(MemorySegment node, MemorySegment val) {
        var mh$ = plist_set_string_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_string_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_bool_val {
        /**
         * The value travels as a single C char, so the Java side supplies a byte.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_CHAR
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_bool_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_bool_val$descriptor() {
        return plist_set_bool_val.DESC;
    }

    public static MethodHandle plist_set_bool_val$handle() {
        return plist_set_bool_val.HANDLE;
    }

    public static MemorySegment plist_set_bool_val$address() {
        return plist_set_bool_val.ADDR;
    }

    /**
     * val is passed as a byte without conversion. Whatever byte value the caller gives is what the
     * native function receives.
     */
    public static void plist_set_bool_val(MemorySegment node, byte val) {
        var mh$ = plist_set_bool_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_bool_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_uint_val {
        /**
         * The wrapper passes a Java long, so C_LONG here must have a long carrier. invokeExact
         * would reject the call otherwise.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_uint_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_uint_val$descriptor() {
        return plist_set_uint_val.DESC;
    }

    public static MethodHandle plist_set_uint_val$handle() {
        return plist_set_uint_val.HANDLE;
    }

    public static MemorySegment plist_set_uint_val$address() {
        return plist_set_uint_val.ADDR;
    }

    public static void plist_set_uint_val(MemorySegment node, long val) {
        var mh$ = plist_set_uint_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_uint_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_int_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_int_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_int_val$descriptor() {
        return plist_set_int_val.DESC;
    }

    public static MethodHandle plist_set_int_val$handle() {
        return plist_set_int_val.HANDLE;
    }

    public static MemorySegment plist_set_int_val$address() {
        return plist_set_int_val.ADDR;
    }

    public static void plist_set_int_val(MemorySegment node, long val) {
        var mh$ = plist_set_int_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_int_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_real_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_DOUBLE
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_real_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_real_val$descriptor() {
        return plist_set_real_val.DESC;
    }

    public static MethodHandle plist_set_real_val$handle() {
        return plist_set_real_val.HANDLE;
    }

    public static MemorySegment plist_set_real_val$address() {
        return plist_set_real_val.ADDR;
    }

    public static void plist_set_real_val(MemorySegment node, double val) {
        var mh$ = plist_set_real_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_real_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_data_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_data_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_data_val$descriptor() {
        return plist_set_data_val.DESC;
    }

    public static MethodHandle plist_set_data_val$handle() {
        return plist_set_data_val.HANDLE;
    }

    public static MemorySegment plist_set_data_val$address() {
        return plist_set_data_val.ADDR;
    }

    /**
     * Only the address of val crosses the call, not its bounds. The caller keeps length within
     * val's byte size, e.g. a 16-byte segment with length at most 16.
     */
    public static void plist_set_data_val(MemorySegment node, MemorySegment val, long length) {
        var mh$ = plist_set_data_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_data_val", node, val, length);
            }
            mh$.invokeExact(node, val, length);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_date_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_date_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_date_val$descriptor() {
        return plist_set_date_val.DESC;
    }

    public static MethodHandle plist_set_date_val$handle() {
        return plist_set_date_val.HANDLE;
    }

    public static MemorySegment plist_set_date_val$address() {
        return plist_set_date_val.ADDR;
    }

    /**
     * sec and usec are 32-bit C ints, so each is limited to -2,147,483,648 through 2,147,483,647.
     */
    public static void plist_set_date_val(MemorySegment node, int sec, int usec) {
        var mh$ = plist_set_date_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_date_val", node, sec, usec);
            }
            mh$.invokeExact(node, sec, usec);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_uid_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_uid_val");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_uid_val$descriptor() {
        return plist_set_uid_val.DESC;
    }

    public static MethodHandle plist_set_uid_val$handle() {
        return plist_set_uid_val.HANDLE;
    }

    public static MemorySegment plist_set_uid_val$address() {
        return plist_set_uid_val.ADDR;
    }

    public static void plist_set_uid_val(MemorySegment node, long val) {
        var mh$ = plist_set_uid_val.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_uid_val", node, val);
            }
            mh$.invokeExact(node, val);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_to_xml {
        /**
         * All three pointer arguments cross as bare addresses; no size or type information about
         * what they point to is passed along.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_to_xml");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_to_xml$descriptor() {
        return plist_to_xml.DESC;
    }

    public static MethodHandle plist_to_xml$handle() {
        return plist_to_xml.HANDLE;
    }

    public static MemorySegment plist_to_xml$address() {
        return plist_to_xml.ADDR;
    }

    /**
     * The native int status is returned unchanged. Nothing is thrown for a nonzero result, so the
     * caller checks it.
     */
    public static int plist_to_xml(MemorySegment plist, MemorySegment plist_xml, MemorySegment length) {
        var mh$ = plist_to_xml.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_to_xml", plist, plist_xml, length);
            }
            // The int cast is required because invokeExact matches the call site's static type
            // exactly. Without it the return type would be Object, and the call would throw
            // WrongMethodTypeException at run time.
            return (int)mh$.invokeExact(plist, plist_xml, length);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_to_bin {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_to_bin");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_to_bin$descriptor() {
        return plist_to_bin.DESC;
    }

    public static MethodHandle plist_to_bin$handle() {
        return plist_to_bin.HANDLE;
    }

    public static MemorySegment plist_to_bin$address() {
        return plist_to_bin.ADDR;
    }

    public static int plist_to_bin(MemorySegment plist, MemorySegment plist_bin, MemorySegment length) {
        var mh$ = plist_to_bin.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_to_bin", plist, plist_bin, length);
            }
            return (int)mh$.invokeExact(plist, plist_bin, length);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same shape as the XML and binary variants, plus a fifth C int argument, prettify.
     */
    private static class plist_to_json {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_to_json");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_to_json$descriptor() {
        return plist_to_json.DESC;
    }

    public static MethodHandle plist_to_json$handle() {
        return plist_to_json.HANDLE;
    }

    public static MemorySegment plist_to_json$address() {
        return plist_to_json.ADDR;
    }

    /**
     * prettify is passed straight through as a C int with no mapping from a Java boolean.
     */
    public static int plist_to_json(MemorySegment plist, MemorySegment plist_json, MemorySegment length, int prettify) {
        var mh$ = plist_to_json.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_to_json", plist, plist_json, length, prettify);
            }
            return (int)mh$.invokeExact(plist, plist_json, length, prettify);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_to_openstep {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_to_openstep");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_to_openstep$descriptor() {
        return plist_to_openstep.DESC;
    }

    public static MethodHandle plist_to_openstep$handle() {
        return plist_to_openstep.HANDLE;
    }

    public static MemorySegment plist_to_openstep$address() {
        return plist_to_openstep.ADDR;
    }

    public static int plist_to_openstep(MemorySegment plist, MemorySegment plist_openstep, MemorySegment length, int prettify) {
        var mh$ = plist_to_openstep.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_to_openstep", plist, plist_openstep, length, prettify);
            }
            return (int)mh$.invokeExact(plist, plist_openstep, length, prettify);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_from_xml {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_from_xml");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_from_xml$descriptor() {
        return plist_from_xml.DESC;
    }

    public static MethodHandle plist_from_xml$handle() {
        return plist_from_xml.HANDLE;
    }

    public static MemorySegment plist_from_xml$address() {
        return plist_from_xml.ADDR;
    }

    /**
     * length is a C int, so one call cannot describe input of 2,147,483,648 bytes or more.
     * Narrowing a long size silently wraps, e.g. (int) 3,000,000,000L becomes -1,294,967,296.
     */
    public static int plist_from_xml(MemorySegment plist_xml, int length, MemorySegment plist) {
        var mh$ = plist_from_xml.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_from_xml", plist_xml, length, plist);
            }
            return (int)mh$.invokeExact(plist_xml, length, plist);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_from_bin {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_from_bin");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_from_bin$descriptor() {
        return plist_from_bin.DESC;
    }

    public static MethodHandle plist_from_bin$handle() {
        return plist_from_bin.HANDLE;
    }

    public static MemorySegment plist_from_bin$address() {
        return plist_from_bin.ADDR;
    }

    public static int plist_from_bin(MemorySegment plist_bin, int length, MemorySegment plist) {
        var mh$ = plist_from_bin.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_from_bin", plist_bin, length, plist);
            }
            return (int)mh$.invokeExact(plist_bin, length, plist);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_from_json {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_from_json");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_from_json$descriptor() {
        return plist_from_json.DESC;
    }

    public static MethodHandle plist_from_json$handle() {
        return plist_from_json.HANDLE;
    }

    public static MemorySegment plist_from_json$address() {
        return plist_from_json.ADDR;
    }

    public static int plist_from_json(MemorySegment json, int length, MemorySegment plist) {
        var mh$ = plist_from_json.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_from_json", json, length, plist);
            }
            return (int)mh$.invokeExact(json, length, plist);
        } catch (Error | RuntimeException ex) {
         throw ex;
        } catch (Throwable ex$) {
         throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_from_openstep {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_from_openstep");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_from_openstep$descriptor() {
        return plist_from_openstep.DESC;
    }

    public static MethodHandle plist_from_openstep$handle() {
        return plist_from_openstep.HANDLE;
    }

    public static MemorySegment plist_from_openstep$address() {
        return plist_from_openstep.ADDR;
    }

    /**
     * length is a Java int and is passed as a C int, so it can describe at most 2147483647 bytes.
     */
    public static int plist_from_openstep(MemorySegment openstep, int length, MemorySegment plist) {
        var mh$ = plist_from_openstep.HANDLE;
        try {
            // Tracing runs before the native call, so a call that crashes the process is still
            // recorded.
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_from_openstep", openstep, length, plist);
            }
            // The (int) cast is part of the exact call type. Dropping it, or passing arguments
            // whose static types differ from the descriptor's carriers, raises
            // WrongMethodTypeException.
            return (int)mh$.invokeExact(openstep, length, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_from_memory {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_from_memory");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_from_memory$descriptor() {
        return plist_from_memory.DESC;
    }

    public static MethodHandle plist_from_memory$handle() {
        return plist_from_memory.HANDLE;
    }

    public static MemorySegment plist_from_memory$address() {
        return plist_from_memory.ADDR;
    }

    public static int plist_from_memory(MemorySegment plist_data, int length, MemorySegment plist) {
        var mh$ = plist_from_memory.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_from_memory", plist_data, length, plist);
            }
            return (int)mh$.invokeExact(plist_data, length, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_write_to_string {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_INT
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_write_to_string");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_write_to_string$descriptor() {
        return plist_write_to_string.DESC;
    }

    public static MethodHandle plist_write_to_string$handle() {
        return plist_write_to_string.HANDLE;
    }

    public static MemorySegment plist_write_to_string$address() {
        return plist_write_to_string.ADDR;
    }

    /**
     * output and length are passed through as raw addresses. The wrapper allocates nothing and
     * checks nothing, so any memory behind them must be provided by the caller.
     */
    public static int plist_write_to_string(MemorySegment plist, MemorySegment output, MemorySegment length, int format, int options) {
        var mh$ = plist_write_to_string.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_write_to_string", plist, output, length, format, options);
            }
            return (int)mh$.invokeExact(plist, output, length, format, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_write_to_stream {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_INT
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_write_to_stream");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_write_to_stream$descriptor() {
        return plist_write_to_stream.DESC;
    }

    public static MethodHandle plist_write_to_stream$handle() {
        return plist_write_to_stream.HANDLE;
    }

    public static MemorySegment plist_write_to_stream$address() {
        return plist_write_to_stream.ADDR;
    }

    public static int plist_write_to_stream(MemorySegment plist, MemorySegment stream, int format, int options) {
        var mh$ = plist_write_to_stream.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_write_to_stream", plist, stream, format, options);
            }
            return (int)mh$.invokeExact(plist, stream, format, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_write_to_file {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_INT
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_write_to_file");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_write_to_file$descriptor() {
        return plist_write_to_file.DESC;
    }

    public static MethodHandle plist_write_to_file$handle() {
        return plist_write_to_file.HANDLE;
    }

    public static MemorySegment plist_write_to_file$address() {
        return plist_write_to_file.ADDR;
    }

    public static int plist_write_to_file(MemorySegment plist, MemorySegment filename, int format, int options) {
        var mh$ = plist_write_to_file.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_write_to_file", plist, filename, format, options);
            }
            return (int)mh$.invokeExact(plist, filename, format, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_print {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_print");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_print$descriptor() {
        return plist_print.DESC;
    }

    public static MethodHandle plist_print$handle() {
        return plist_print.HANDLE;
    }

    public static MemorySegment plist_print$address() {
        return plist_print.ADDR;
    }

    public static void plist_print(MemorySegment plist) {
        var mh$ = plist_print.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_print", plist);
            }
            // There is no cast because the descriptor is void. Adding one would change the call
            // type and break invokeExact.
            mh$.invokeExact(plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_is_binary {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_is_binary");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_is_binary$descriptor() {
        return plist_is_binary.DESC;
    }

    public static MethodHandle plist_is_binary$handle() {
        return plist_is_binary.HANDLE;
    }

    public static MemorySegment plist_is_binary$address() {
        return plist_is_binary.ADDR;
    }

    public static int plist_is_binary(MemorySegment plist_data, int length) {
        var mh$ = plist_is_binary.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_is_binary", plist_data, length);
            }
            return (int)mh$.invokeExact(plist_data, length);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    /**
     * Invoker for the variadic native function plist_access_path; each invoker is
     * bound to the layouts of the variadic arguments passed to makeInvoker.
     */
    public static class plist_access_path {

        /**
         * Only the two fixed parameters are listed. Variadic layouts are appended per invoker, and
         * this descriptor is never modified, so all invokers share it.
         */
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        /**
         * Unlike the fixed-arity functions, the address is resolved when plist_access_path is
         * first initialised. A missing symbol therefore fails makeInvoker and address() alike.
         */
        private static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_access_path");

        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;

        private plist_access_path(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * Every call links a new downcall handle. Keep the returned invoker and reuse it for calls
         * with the same variadic layouts instead of calling this each time.
         */
        public static plist_access_path makeInvoker(MemoryLayout... layouts) {
            // appendArgumentLayouts returns a new descriptor, leaving BASE_DESC untouched.
            var desc = BASE_DESC.appendArgumentLayouts(layouts);
            // The base descriptor has two arguments, so variadic arguments begin at index 2. The
            // native linker needs this index to pass the trailing arguments with C variadic
            // conventions, which differ from fixed-argument passing on some platforms. Under C
            // default argument promotion, variadic layouts should describe promoted types.
            var fva = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            // The raw handle takes every argument separately. handle() returns this handle, not
            // the spreader.
            var mh = Linker.nativeLinker().downcallHandle(ADDR, desc, fva);
            // The spreader collects the trailing arguments from an Object[] of exactly
            // layouts.length elements. For example, makeInvoker(C_POINTER, C_POINTER) yields an
            // invoker whose apply takes plist, length and then exactly two MemorySegment values.
            var spreader = mh.asSpreader(Object[].class, layouts.length);
            return new plist_access_path(mh, desc, spreader);
        }

        public static MemorySegment address() {
            return ADDR;
        }

        public MethodHandle handle() {
            return handle;
        }

        public FunctionDescriptor descriptor() {
            return descriptor;
        }

        /**
         * x2 must hold as many elements as the layouts given to makeInvoker, each of that layout's
         * carrier type. A wrong count raises IllegalArgumentException and a wrong element type
         * raises ClassCastException, and both are rethrown as-is.
         */
        public java.lang.foreign.MemorySegment apply(java.lang.foreign.MemorySegment plist, int length, java.lang.Object... x2) {
            try {
                if (libimobiledevice_h$shared.TRACE_DOWNCALLS) {
                    libimobiledevice_h$shared.traceDowncall("plist_access_path", plist, length, x2);
                }
                // The spreader's exact type is (MemorySegment, int, Object[])MemorySegment. x2 is
                // passed as the array itself, so the cast and the argument types must stay as
                // written.
                return (java.lang.foreign.MemorySegment)spreader.invokeExact(plist, length, x2);
            } catch (java.lang.IllegalArgumentException | java.lang.ClassCastException ex) { throw ex; }
            catch (java.lang.Throwable x) { throw new java.lang.AssertionError("should not reach here", x); }
        }
    }

    private static class plist_access_pathv {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_access_pathv");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_access_pathv$descriptor() {
        return plist_access_pathv.DESC;
    }

    public static MethodHandle plist_access_pathv$handle() {
        return plist_access_pathv.HANDLE;
    }

    public static MemorySegment plist_access_pathv$address() {
        return plist_access_pathv.ADDR;
    }

    /**
     * v is passed as an address with no conversion. Building whatever it points to is the caller's
     * job.
     */
    public static MemorySegment plist_access_pathv(MemorySegment plist, int length, MemorySegment v) {
        var mh$ = plist_access_pathv.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_access_pathv", plist, length, v);
            }
            return (MemorySegment)mh$.invokeExact(plist, length, v);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_compare_node_value {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_CHAR,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_compare_node_value");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_compare_node_value$descriptor() {
        return plist_compare_node_value.DESC;
    }

    public static MethodHandle plist_compare_node_value$handle() {
        return plist_compare_node_value.HANDLE;
    }

    public static MemorySegment plist_compare_node_value$address() {
        return plist_compare_node_value.ADDR;
    }

    /**
     * The native return is a C char, so the Java result is a byte.
     */
    public static byte plist_compare_node_value(MemorySegment node_l, MemorySegment node_r) {
        var mh$ = plist_compare_node_value.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_compare_node_value", node_l, node_r);
            }
            return (byte)mh$.invokeExact(node_l, node_r);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_bool_val_is_true {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_bool_val_is_true");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_bool_val_is_true$descriptor() {
        return plist_bool_val_is_true.DESC;
    }

    public static MethodHandle plist_bool_val_is_true$handle() {
        return plist_bool_val_is_true.HANDLE;
    }

    public static MemorySegment plist_bool_val_is_true$address() {
        return plist_bool_val_is_true.ADDR;
    }

    public static int plist_bool_val_is_true(MemorySegment boolnode) {
        var mh$ = plist_bool_val_is_true.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_bool_val_is_true", boolnode);
            }
            return (int)mh$.invokeExact(boolnode);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_int_val_is_negative {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_int_val_is_negative");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_int_val_is_negative$descriptor() {
        return plist_int_val_is_negative.DESC;
    }

    public static MethodHandle plist_int_val_is_negative$handle() {
        return plist_int_val_is_negative.HANDLE;
    }

    public static MemorySegment plist_int_val_is_negative$address() {
        return plist_int_val_is_negative.ADDR;
    }

    public static int plist_int_val_is_negative(MemorySegment intnode) {
        var mh$ = plist_int_val_is_negative.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_int_val_is_negative", intnode);
            }
            return (int)mh$.invokeExact(intnode);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_int_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_int_val_compare");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_int_val_compare$descriptor() {
        return plist_int_val_compare.DESC;
    }

    public static MethodHandle plist_int_val_compare$handle() {
        return plist_int_val_compare.HANDLE;
    }

    public static MemorySegment plist_int_val_compare$address() {
        return plist_int_val_compare.ADDR;
    }

    /**
     * The Java long parameter only matches if C_LONG's carrier is long, since the handle's type
     * comes from the descriptor.
     */
    public static int plist_int_val_compare(MemorySegment uintnode, long cmpval) {
        var mh$ = plist_int_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_int_val_compare", uintnode, cmpval);
            }
            return (int)mh$.invokeExact(uintnode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_uint_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_uint_val_compare");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_uint_val_compare$descriptor() {
        return plist_uint_val_compare.DESC;
    }

    public static MethodHandle plist_uint_val_compare$handle() {
        return plist_uint_val_compare.HANDLE;
    }

    public static MemorySegment plist_uint_val_compare$address() {
        return plist_uint_val_compare.ADDR;
    }

    public static int plist_uint_val_compare(MemorySegment uintnode, long cmpval) {
        var mh$ = plist_uint_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_uint_val_compare", uintnode, cmpval);
            }
            return (int)mh$.invokeExact(uintnode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_uid_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_uid_val_compare");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_uid_val_compare$descriptor() {
        return plist_uid_val_compare.DESC;
    }

    public static MethodHandle plist_uid_val_compare$handle() {
        return plist_uid_val_compare.HANDLE;
    }

    public static MemorySegment plist_uid_val_compare$address() {
        return plist_uid_val_compare.ADDR;
    }

    public static int plist_uid_val_compare(MemorySegment uidnode, long cmpval) {
        var mh$ = plist_uid_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_uid_val_compare", uidnode, cmpval);
            }
            return (int)mh$.invokeExact(uidnode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable x) {
            throw new AssertionError("should not reach here", x);
        }
    }

    private static class plist_real_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_DOUBLE
        );
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_real_val_compare");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_real_val_compare$descriptor() {
        return plist_real_val_compare.DESC;
    }

    /**
     * This returns the raw handle. Calling it directly skips tracing, and invokeExact type
     * matching still applies.
     */
    public static MethodHandle plist_real_val_compare$handle() {
        return plist_real_val_compare.HANDLE;
    }

    /**
     * The symbol's address, as a zero-length segment. It can be handed to native code as a
     * function pointer, but it cannot be read from Java.
     */
    public static MemorySegment plist_real_val_compare$address() {
        return plist_real_val_compare.ADDR;
    }

    public static int plist_real_val_compare(MemorySegment realnode, double cmpval) {
        var mh$ = plist_real_val_compare.HANDLE;
        try {
            // Tracing is inherited from the shared superclass. It runs before the native call, so
            // a call that crashes the process still shows up in the trace.
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_real_val_compare", realnode, cmpval);
            }
            // invokeExact needs the call-site type to match the handle exactly: (MemorySegment,
            // double) returning int. Dropping the (int) cast, or passing a float or Object, throws
            // WrongMethodTypeException at run time instead of converting.
            return (int)mh$.invokeExact(realnode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_date_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_INT
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_date_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_date_val_compare$descriptor() {
        return plist_date_val_compare.DESC;
    }

    public static MethodHandle plist_date_val_compare$handle() {
        return plist_date_val_compare.HANDLE;
    }

    public static MemorySegment plist_date_val_compare$address() {
        return plist_date_val_compare.ADDR;
    }

    /**
     * The time is split into two separate C ints, cmpsec and cmpusec, in that order. Swapping them
     * still matches the handle type, so the mistake would not be caught.
     */
    public static int plist_date_val_compare(MemorySegment datenode, int cmpsec, int cmpusec) {
        var mh$ = plist_date_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_date_val_compare", datenode, cmpsec, cmpusec);
            }
            return (int)mh$.invokeExact(datenode, cmpsec, cmpusec);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_string_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_string_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_string_val_compare$descriptor() {
        return plist_string_val_compare.DESC;
    }

    public static MethodHandle plist_string_val_compare$handle() {
        return plist_string_val_compare.HANDLE;
    }

    public static MemorySegment plist_string_val_compare$address() {
        return plist_string_val_compare.ADDR;
    }

    /**
     * cmpval is passed as a bare address, so its contents and length are whatever the native side
     * reads at that address. Build it in native memory, for example through an Arena, and keep
     * that arena open until this call returns.
     */
    public static int plist_string_val_compare(MemorySegment strnode, MemorySegment cmpval) {
        var mh$ = plist_string_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_string_val_compare", strnode, cmpval);
            }
            return (int)mh$.invokeExact(strnode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_string_val_compare_with_size {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_string_val_compare_with_size");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_string_val_compare_with_size$descriptor() {
        return plist_string_val_compare_with_size.DESC;
    }

    public static MethodHandle plist_string_val_compare_with_size$handle() {
        return plist_string_val_compare_with_size.HANDLE;
    }

    public static MemorySegment plist_string_val_compare_with_size$address() {
        return plist_string_val_compare_with_size.ADDR;
    }

    /**
     * n is carried as a Java long to match the C_LONG slot in the descriptor, and it is passed
     * through unchecked. A negative or oversized n reaches native code unchanged.
     */
    public static int plist_string_val_compare_with_size(MemorySegment strnode, MemorySegment cmpval, long n) {
        var mh$ = plist_string_val_compare_with_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_string_val_compare_with_size", strnode, cmpval, n);
            }
            return (int)mh$.invokeExact(strnode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_string_val_contains {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_string_val_contains");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_string_val_contains$descriptor() {
        return plist_string_val_contains.DESC;
    }

    public static MethodHandle plist_string_val_contains$handle() {
        return plist_string_val_contains.HANDLE;
    }

    public static MemorySegment plist_string_val_contains$address() {
        return plist_string_val_contains.ADDR;
    }

    public static int plist_string_val_contains(MemorySegment strnode, MemorySegment substr) {
        var mh$ = plist_string_val_contains.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_string_val_contains", strnode, substr);
            }
            return (int)mh$.invokeExact(strnode, substr);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_key_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_key_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_key_val_compare$descriptor() {
        return plist_key_val_compare.DESC;
    }

    public static MethodHandle plist_key_val_compare$handle() {
        return plist_key_val_compare.HANDLE;
    }

    public static MemorySegment plist_key_val_compare$address() {
        return plist_key_val_compare.ADDR;
    }

    public static int plist_key_val_compare(MemorySegment keynode, MemorySegment cmpval) {
        var mh$ = plist_key_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_key_val_compare", keynode, cmpval);
            }
            return (int)mh$.invokeExact(keynode, cmpval);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_key_val_compare_with_size {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_key_val_compare_with_size");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_key_val_compare_with_size$descriptor() {
        return plist_key_val_compare_with_size.DESC;
    }

    public static MethodHandle plist_key_val_compare_with_size$handle() {
        return plist_key_val_compare_with_size.HANDLE;
    }

    public static MemorySegment plist_key_val_compare_with_size$address() {
        return plist_key_val_compare_with_size.ADDR;
    }

    public static int plist_key_val_compare_with_size(MemorySegment keynode, MemorySegment cmpval, long n) {
        var mh$ = plist_key_val_compare_with_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_key_val_compare_with_size", keynode, cmpval, n);
            }
            return (int)mh$.invokeExact(keynode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_key_val_contains {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_key_val_contains");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_key_val_contains$descriptor() {
        return plist_key_val_contains.DESC;
    }

    public static MethodHandle plist_key_val_contains$handle() {
        return plist_key_val_contains.HANDLE;
    }

    public static MemorySegment plist_key_val_contains$address() {
        return plist_key_val_contains.ADDR;
    }

    public static int plist_key_val_contains(MemorySegment keynode, MemorySegment substr) {
        var mh$ = plist_key_val_contains.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_key_val_contains", keynode, substr);
            }
            return (int)mh$.invokeExact(keynode, substr);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_data_val_compare {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_data_val_compare");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_data_val_compare$descriptor() {
        return plist_data_val_compare.DESC;
    }

    public static MethodHandle plist_data_val_compare$handle() {
        return plist_data_val_compare.HANDLE;
    }

    public static MemorySegment plist_data_val_compare$address() {
        return plist_data_val_compare.ADDR;
    }

    /**
     * The native side receives only the address of cmpval and the count n. Nothing here checks
     * that n fits inside cmpval's bounds.
     */
    public static int plist_data_val_compare(MemorySegment datanode, MemorySegment cmpval, long n) {
        var mh$ = plist_data_val_compare.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_data_val_compare", datanode, cmpval, n);
            }
            return (int)mh$.invokeExact(datanode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_data_val_compare_with_size {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_data_val_compare_with_size");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_data_val_compare_with_size$descriptor() {
        return plist_data_val_compare_with_size.DESC;
    }

    public static MethodHandle plist_data_val_compare_with_size$handle() {
        return plist_data_val_compare_with_size.HANDLE;
    }

    public static MemorySegment plist_data_val_compare_with_size$address() {
        return plist_data_val_compare_with_size.ADDR;
    }

    public static int plist_data_val_compare_with_size(MemorySegment datanode, MemorySegment cmpval, long n) {
        var mh$ = plist_data_val_compare_with_size.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_data_val_compare_with_size", datanode, cmpval, n);
            }
            return (int)mh$.invokeExact(datanode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_data_val_contains {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_data_val_contains");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_data_val_contains$descriptor() {
        return plist_data_val_contains.DESC;
    }

    public static MethodHandle plist_data_val_contains$handle() {
        return plist_data_val_contains.HANDLE;
    }

    public static MemorySegment plist_data_val_contains$address() {
        return plist_data_val_contains.ADDR;
    }

    public static int plist_data_val_contains(MemorySegment datanode, MemorySegment cmpval, long n) {
        var mh$ = plist_data_val_contains.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_data_val_contains", datanode, cmpval, n);
            }
            return (int)mh$.invokeExact(datanode, cmpval, n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * A descriptor with no return value: the handle's type is (MemorySegment)void, so its result
     * must not be cast or assigned.
     */
    private static class plist_sort {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_sort");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_sort$descriptor() {
        return plist_sort.DESC;
    }

    public static MethodHandle plist_sort$handle() {
        return plist_sort.HANDLE;
    }

    public static MemorySegment plist_sort$address() {
        return plist_sort.ADDR;
    }

    public static void plist_sort(MemorySegment plist) {
        var mh$ = plist_sort.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_sort", plist);
            }
            mh$.invokeExact(plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_mem_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_mem_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_mem_free$descriptor() {
        return plist_mem_free.DESC;
    }

    public static MethodHandle plist_mem_free$handle() {
        return plist_mem_free.HANDLE;
    }

    public static MemorySegment plist_mem_free$address() {
        return plist_mem_free.ADDR;
    }

    public static void plist_mem_free(MemorySegment ptr) {
        var mh$ = plist_mem_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_mem_free", ptr);
            }
            // Only the address is passed. Freeing the native memory does not invalidate any Java
            // segment that still covers it, so such segments must not be read or written
            // afterwards.
            mh$.invokeExact(ptr);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class plist_set_debug {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_INT
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("plist_set_debug");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_set_debug$descriptor() {
        return plist_set_debug.DESC;
    }

    public static MethodHandle plist_set_debug$handle() {
        return plist_set_debug.HANDLE;
    }

    public static MemorySegment plist_set_debug$address() {
        return plist_set_debug.ADDR;
    }

    /**
     * debug is passed as a C int exactly as given. This file gives no meaning to particular
     * values.
     */
    public static void plist_set_debug(int debug) {
        var mh$ = plist_set_debug.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("plist_set_debug", debug);
            }
            mh$.invokeExact(debug);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * The constants are private, and accessor methods expose them. That lets callers read them
     * through the same method-style API as the native functions.
     */
    public static int IDEVICE_E_SUCCESS() {
        return IDEVICE_E_SUCCESS;
    }
    public static int IDEVICE_E_INVALID_ARG() {
        return IDEVICE_E_INVALID_ARG;
    }
    public static int IDEVICE_E_UNKNOWN_ERROR() {
        return IDEVICE_E_UNKNOWN_ERROR;
    }
    public static int IDEVICE_E_NO_DEVICE() {
        return IDEVICE_E_NO_DEVICE;
    }
    public static int IDEVICE_E_NOT_ENOUGH_DATA() {
        return IDEVICE_E_NOT_ENOUGH_DATA;
    }
    public static int IDEVICE_E_CONNREFUSED() {
        return IDEVICE_E_CONNREFUSED;
    }
    public static int IDEVICE_E_SSL_ERROR() {
        return IDEVICE_E_SSL_ERROR;
    }
    public static int IDEVICE_E_TIMEOUT() {
        return IDEVICE_E_TIMEOUT;
    }
    /**
     * Handle types are plain pointer layouts, so the Java side cannot tell an idevice_t from an
     * idevice_connection_t or any other address. Passing the wrong kind of handle is never caught
     * here.
     */
    public static final AddressLayout idevice_t = libimobiledevice_h.C_POINTER;
    public static final AddressLayout idevice_connection_t = libimobiledevice_h.C_POINTER;
    /**
     * Lookup options are distinct single bits (2, 4, 8), so they can be combined and still taken
     * apart. For example, USBMUX | NETWORK = 6.
     */
    private static final int IDEVICE_LOOKUP_USBMUX = 2;
    private static final int IDEVICE_LOOKUP_NETWORK = 4;
    private static final int IDEVICE_LOOKUP_PREFER_NETWORK = 8;
    /**
     * Connection types are a separate set from the lookup flags. The value 2 means
     * CONNECTION_NETWORK here but IDEVICE_LOOKUP_USBMUX above, so the two sets must not be mixed.
     */
    private static final int CONNECTION_USBMUXD = 1;
    private static final int CONNECTION_NETWORK = 2;
    public static int IDEVICE_LOOKUP_USBMUX() {
        return IDEVICE_LOOKUP_USBMUX;
    }
    public static int IDEVICE_LOOKUP_NETWORK() {
        return IDEVICE_LOOKUP_NETWORK;
    }
    public static int IDEVICE_LOOKUP_PREFER_NETWORK() {
        return IDEVICE_LOOKUP_PREFER_NETWORK;
    }
    public static int CONNECTION_USBMUXD() {
        return CONNECTION_USBMUXD;
    }
    public static int CONNECTION_NETWORK() {
        return CONNECTION_NETWORK;
    }
    public static final AddressLayout idevice_info_t = libimobiledevice_h.C_POINTER;
    /**
     * Event codes start at 1. A zero event value matches none of these constants.
     */
    private static final int IDEVICE_DEVICE_ADD = 1;
    private static final int IDEVICE_DEVICE_REMOVE = 2;
    private static final int IDEVICE_DEVICE_PAIRED = 3;
    public static int IDEVICE_DEVICE_ADD() {
        return IDEVICE_DEVICE_ADD;
    }
    public static int IDEVICE_DEVICE_REMOVE() {
        return IDEVICE_DEVICE_REMOVE;
    }
    public static int IDEVICE_DEVICE_PAIRED() {
        return IDEVICE_DEVICE_PAIRED;
    }

    /**
     * Static entry points into the native libimobiledevice API. Each native function has a private
     * holder class plus descriptor, handle and address accessors, and most have a wrapper that makes
     * the call.
     */

    /**
     * The context type is laid out exactly as a plain C pointer, so it travels as a MemorySegment
     * holding an address.
     */
    public static final AddressLayout idevice_subscription_context_t = libimobiledevice_h.C_POINTER;
    /**
     * Success is 0 and every error in this set is negative. The run is contiguous from -1 to -39,
     * but the unknown error sits apart at -256, so a range test on -39..-1 misses it.
     */
    private static final int LOCKDOWN_E_SUCCESS = (int) 0L;
    private static final int LOCKDOWN_E_INVALID_ARG = (int) -1L;
    private static final int LOCKDOWN_E_INVALID_CONF = (int) -2L;
    private static final int LOCKDOWN_E_PLIST_ERROR = (int) -3L;
    private static final int LOCKDOWN_E_PAIRING_FAILED = (int) -4L;
    private static final int LOCKDOWN_E_SSL_ERROR = (int) -5L;
    private static final int LOCKDOWN_E_DICT_ERROR = (int) -6L;
    private static final int LOCKDOWN_E_RECEIVE_TIMEOUT = (int) -7L;
    private static final int LOCKDOWN_E_MUX_ERROR = (int) -8L;
    private static final int LOCKDOWN_E_NO_RUNNING_SESSION = (int) -9L;
    private static final int LOCKDOWN_E_INVALID_RESPONSE = (int) -10L;
    private static final int LOCKDOWN_E_MISSING_KEY = (int) -11L;
    private static final int LOCKDOWN_E_MISSING_VALUE = (int) -12L;
    private static final int LOCKDOWN_E_GET_PROHIBITED = (int) -13L;
    private static final int LOCKDOWN_E_SET_PROHIBITED = (int) -14L;
    private static final int LOCKDOWN_E_REMOVE_PROHIBITED = (int) -15L;
    private static final int LOCKDOWN_E_IMMUTABLE_VALUE = (int) -16L;
    private static final int LOCKDOWN_E_PASSWORD_PROTECTED = (int) -17L;
    private static final int LOCKDOWN_E_USER_DENIED_PAIRING = (int) -18L;
    private static final int LOCKDOWN_E_PAIRING_DIALOG_RESPONSE_PENDING = (int) -19L;
    private static final int LOCKDOWN_E_MISSING_HOST_ID = (int) -20L;
    private static final int LOCKDOWN_E_INVALID_HOST_ID = (int) -21L;
    private static final int LOCKDOWN_E_SESSION_ACTIVE = (int) -22L;
    private static final int LOCKDOWN_E_SESSION_INACTIVE = (int) -23L;
    private static final int LOCKDOWN_E_MISSING_SESSION_ID = (int) -24L;
    private static final int LOCKDOWN_E_INVALID_SESSION_ID = (int) -25L;
    private static final int LOCKDOWN_E_MISSING_SERVICE = (int) -26L;
    private static final int LOCKDOWN_E_INVALID_SERVICE = (int) -27L;
    private static final int LOCKDOWN_E_SERVICE_LIMIT = (int) -28L;
    private static final int LOCKDOWN_E_MISSING_PAIR_RECORD = (int) -29L;
    private static final int LOCKDOWN_E_SAVE_PAIR_RECORD_FAILED = (int) -30L;
    private static final int LOCKDOWN_E_INVALID_PAIR_RECORD = (int) -31L;
    private static final int LOCKDOWN_E_INVALID_ACTIVATION_RECORD = (int) -32L;
    private static final int LOCKDOWN_E_MISSING_ACTIVATION_RECORD = (int) -33L;
    private static final int LOCKDOWN_E_SERVICE_PROHIBITED = (int) -34L;
    private static final int LOCKDOWN_E_ESCROW_LOCKED = (int) -35L;
    private static final int LOCKDOWN_E_PAIRING_PROHIBITED_OVER_THIS_CONNECTION = (int) -36L;
    private static final int LOCKDOWN_E_FMIP_PROTECTED = (int) -37L;
    private static final int LOCKDOWN_E_MC_PROTECTED = (int) -38L;
    private static final int LOCKDOWN_E_MC_CHALLENGE_REQUIRED = (int) -39L;
    private static final int LOCKDOWN_E_UNKNOWN_ERROR = (int) -256L;
    /**
     * Each function's descriptor, symbol and handle live in their own nested class. The JVM
     * initializes it on first access, so a symbol absent from the loaded library fails only the
     * function that needs it, not this whole class.
     */
    private static class idevice_set_debug_level {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_INT
        );

        /**
         * findOrThrow throws NoSuchElementException for a missing symbol. During class
         * initialization that becomes ExceptionInInitializerError, and later uses of the same
         * holder get NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_set_debug_level");

        /**
         * The handle's type comes from DESC: C_POINTER maps to MemorySegment and C_INT to int.
         * Pointer arguments must be native segments, because the linker rejects heap segments
         * here.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * The descriptor, handle and address accessors let callers build their own calls. Touching any
     * of them resolves the symbol just as the wrapper does.
     */
    public static FunctionDescriptor idevice_set_debug_level$descriptor() {
        return idevice_set_debug_level.DESC;
    }

    public static MethodHandle idevice_set_debug_level$handle() {
        return idevice_set_debug_level.HANDLE;
    }

    public static MemorySegment idevice_set_debug_level$address() {
        return idevice_set_debug_level.ADDR;
    }

    public static void idevice_set_debug_level(int level) {
        var mh$ = idevice_set_debug_level.HANDLE;
        try {
            // The trace is written before the native call, so the logged arguments still appear if
            // the call crashes the process.
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_set_debug_level", level);
            }
            // invokeExact needs the call-site type to match the handle exactly. Here that is
            // (int)void, so widening level or adding a result would throw
            // WrongMethodTypeException.
            mh$.invokeExact(level);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_events_subscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_events_subscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_events_subscribe$descriptor() {
        return idevice_events_subscribe.DESC;
    }

    public static MethodHandle idevice_events_subscribe$handle() {
        return idevice_events_subscribe.HANDLE;
    }

    public static MemorySegment idevice_events_subscribe$address() {
        return idevice_events_subscribe.ADDR;
    }

    /**
     * The callback must be an upcall stub segment. Its arena has to stay open until the matching
     * idevice_events_unsubscribe returns, because native code calling a stub from a closed arena
     * crashes the JVM.
     */
    public static int idevice_events_subscribe(MemorySegment context, MemorySegment callback, MemorySegment user_data) {
        var mh$ = idevice_events_subscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_events_subscribe", context, callback, user_data);
            }
            // The (int) cast is part of the exact call-site type. Without it the result is typed
            // Object and invokeExact fails at run time.
            return (int) mh$.invokeExact(context, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_events_unsubscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_events_unsubscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_events_unsubscribe$descriptor() {
        return idevice_events_unsubscribe.DESC;
    }

    public static MethodHandle idevice_events_unsubscribe$handle() {
        return idevice_events_unsubscribe.HANDLE;
    }

    public static MemorySegment idevice_events_unsubscribe$address() {
        return idevice_events_unsubscribe.ADDR;
    }

    /**
     * Takes the same context that idevice_events_subscribe filled in, not a fresh one.
     */
    public static int idevice_events_unsubscribe(MemorySegment context) {
        var mh$ = idevice_events_unsubscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_events_unsubscribe", context);
            }
            return (int) mh$.invokeExact(context);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_event_subscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_event_subscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_event_subscribe$descriptor() {
        return idevice_event_subscribe.DESC;
    }

    public static MethodHandle idevice_event_subscribe$handle() {
        return idevice_event_subscribe.HANDLE;
    }

    public static MemorySegment idevice_event_subscribe$address() {
        return idevice_event_subscribe.ADDR;
    }

    /**
     * This variant keeps no context, which is why idevice_event_unsubscribe takes no arguments.
     * The callback stub's arena must outlive the subscription here too.
     */
    public static int idevice_event_subscribe(MemorySegment callback, MemorySegment user_data) {
        var mh$ = idevice_event_subscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_event_subscribe", callback, user_data);
            }
            return (int) mh$.invokeExact(callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_event_unsubscribe {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_event_unsubscribe");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_event_unsubscribe$descriptor() {
        return idevice_event_unsubscribe.DESC;
    }

    public static MethodHandle idevice_event_unsubscribe$handle() {
        return idevice_event_unsubscribe.HANDLE;
    }

    public static MemorySegment idevice_event_unsubscribe$address() {
        return idevice_event_unsubscribe.ADDR;
    }

    /**
     * Ends the subscription made by idevice_event_subscribe. It does not end subscriptions made
     * through idevice_events_subscribe.
     */
    public static int idevice_event_unsubscribe() {
        var mh$ = idevice_event_unsubscribe.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_event_unsubscribe");
            }
            return (int) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_get_device_list {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_device_list");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_get_device_list$descriptor() {
        return idevice_get_device_list.DESC;
    }

    public static MethodHandle idevice_get_device_list$handle() {
        return idevice_get_device_list.HANDLE;
    }

    public static MemorySegment idevice_get_device_list$address() {
        return idevice_get_device_list.ADDR;
    }

    /**
     * Both arguments are addresses the native side writes into. devices receives a pointer to a
     * string array and count receives an int, so the caller allocates them, typically one
     * pointer-sized slot and one int slot.
     */
    public static int idevice_get_device_list(MemorySegment devices, MemorySegment count) {
        var mh$ = idevice_get_device_list.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_get_device_list", devices, count);
            }
            return (int) mh$.invokeExact(devices, count);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_device_list_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_device_list_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_device_list_free$descriptor() {
        return idevice_device_list_free.DESC;
    }

    public static MethodHandle idevice_device_list_free$handle() {
        return idevice_device_list_free.HANDLE;
    }

    public static MemorySegment idevice_device_list_free$address() {
        return idevice_device_list_free.ADDR;
    }

    /**
     * Pass the array pointer read out of the devices slot after idevice_get_device_list, not the
     * slot segment itself. After this call, strings read from that array must not be used.
     */
    public static int idevice_device_list_free(MemorySegment devices) {
        var mh$ = idevice_device_list_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_device_list_free", devices);
            }
            return (int) mh$.invokeExact(devices);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_get_device_list_extended {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_device_list_extended");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_get_device_list_extended$descriptor() {
        return idevice_get_device_list_extended.DESC;
    }

    public static MethodHandle idevice_get_device_list_extended$handle() {
        return idevice_get_device_list_extended.HANDLE;
    }

    public static MemorySegment idevice_get_device_list_extended$address() {
        return idevice_get_device_list_extended.ADDR;
    }

    /**
     * Same out-parameter pattern as idevice_get_device_list, but the array it produces is released
     * with idevice_device_list_extended_free.
     */
    public static int idevice_get_device_list_extended(MemorySegment devices, MemorySegment count) {
        var mh$ = idevice_get_device_list_extended.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_get_device_list_extended", devices, count);
            }
            return (int) mh$.invokeExact(devices, count);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_device_list_extended_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_device_list_extended_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_device_list_extended_free$descriptor() {
        return idevice_device_list_extended_free.DESC;
    }

    public static MethodHandle idevice_device_list_extended_free$handle() {
        return idevice_device_list_extended_free.HANDLE;
    }

    public static MemorySegment idevice_device_list_extended_free$address() {
        return idevice_device_list_extended_free.ADDR;
    }

    /**
     * Frees only arrays from idevice_get_device_list_extended. Mixing the two free functions hands
     * the native side a list it did not build for that call.
     */
    public static int idevice_device_list_extended_free(MemorySegment devices) {
        var mh$ = idevice_device_list_extended_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_device_list_extended_free", devices);
            }
            return (int) mh$.invokeExact(devices);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_new$descriptor() {
        return idevice_new.DESC;
    }

    public static MethodHandle idevice_new$handle() {
        return idevice_new.HANDLE;
    }

    public static MemorySegment idevice_new$address() {
        return idevice_new.ADDR;
    }

    /**
     * device is an out-parameter slot that receives the new handle; udid is a C string segment. A
     * handle obtained here is released with idevice_free.
     */
    public static int idevice_new(MemorySegment device, MemorySegment udid) {
        var mh$ = idevice_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_new", device, udid);
            }
            return (int) mh$.invokeExact(device, udid);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_new_with_options {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_new_with_options");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_new_with_options$descriptor() {
        return idevice_new_with_options.DESC;
    }

    public static MethodHandle idevice_new_with_options$handle() {
        return idevice_new_with_options.HANDLE;
    }

    public static MemorySegment idevice_new_with_options$address() {
        return idevice_new_with_options.ADDR;
    }

    /**
     * options is passed through to native code as a plain C int, unchanged.
     */
    public static int idevice_new_with_options(MemorySegment device, MemorySegment udid, int options) {
        var mh$ = idevice_new_with_options.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_new_with_options", device, udid, options);
            }
            return (int) mh$.invokeExact(device, udid, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_free$descriptor() {
        return idevice_free.DESC;
    }

    public static MethodHandle idevice_free$handle() {
        return idevice_free.HANDLE;
    }

    public static MemorySegment idevice_free$address() {
        return idevice_free.ADDR;
    }

    public static int idevice_free(MemorySegment device) {
        var mh$ = idevice_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_free", device);
            }
            return (int) mh$.invokeExact(device);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class idevice_connect {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_SHORT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connect");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor idevice_connect$descriptor() {
        return idevice_connect.DESC;
    }

    public static MethodHandle idevice_connect$handle() {
        return idevice_connect.HANDLE;
    }

    public static MemorySegment idevice_connect$address() {
        return idevice_connect.ADDR;
    }

    /**
     * C_SHORT maps to a signed Java short, yet the 16 bits reach native code unchanged. A port
     * above 32767 must be passed as its wrapped value, for example (short) 40000, which is 40000 -
     * 65536 = -25536.
     */
    public static int idevice_connect(MemorySegment device, short port, MemorySegment connection) {
        var mh$ = idevice_connect.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("idevice_connect", device, port, connection);
            }
            return (int) mh$.invokeExact(device, port, connection);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    public static FunctionDescriptor idevice_disconnect$descriptor() {
        return idevice_disconnect.DESC;
    }

    public static MethodHandle idevice_disconnect$handle() {
        return idevice_disconnect.HANDLE;
    }

    public static MemorySegment idevice_disconnect$address() {
        return idevice_disconnect.ADDR;
    }

    /**
     * C_INT, C_POINTER, C_CHAR, TRACE_DOWNCALLS and traceDowncall come from the shared superclass, so
     * layouts and tracing are the same across all bindings.
     */

    /**
     * Each function gets its own holder class so its symbol is resolved on first use of that
     * function only. If a symbol is absent, findOrThrow's NoSuchElementException surfaces as
     * ExceptionInInitializerError on the first call and NoClassDefFoundError on every later call.
     */
    private static class idevice_disconnect {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_disconnect");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_send");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_receive_timeout");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_receive");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_enable_ssl");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_disable_ssl");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_CHAR
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_disable_bypass_ssl");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_connection_get_fd");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_handle");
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("idevice_get_udid");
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
    public static final AddressLayout lockdownd_client_t = libimobiledevice_h.C_POINTER;

    public static final AddressLayout lockdownd_pair_record_t = libimobiledevice_h.C_POINTER;

    public static final AddressLayout lockdownd_service_descriptor_t = libimobiledevice_h.C_POINTER;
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

    /**
     * Static bindings to native lockdownd functions, plus integer constants. Every wrapper returns the
     * native int status unchanged and never turns a nonzero status into an exception, so callers must
     * check it themselves. C_INT, C_POINTER, TRACE_DOWNCALLS and traceDowncall are inherited from
     * libimobiledevice_h$shared.
     */
    /**
     * Callers read the value through this method, not through a constant, so changing it here
     * takes effect without recompiling them.
     */
    public static int LOCKDOWN_CU_PAIRING_PIN_REQUESTED() {
        return LOCKDOWN_CU_PAIRING_PIN_REQUESTED;
    }
    public static int LOCKDOWN_CU_PAIRING_DEVICE_INFO() {
        return LOCKDOWN_CU_PAIRING_DEVICE_INFO;
    }
    public static int LOCKDOWN_CU_PAIRING_ERROR() {
        return LOCKDOWN_CU_PAIRING_ERROR;
    }

    /**
     * Each holder class is initialized only on first access to DESC, ADDR or HANDLE, so the symbol
     * is resolved lazily and separately for each function, and a missing symbol breaks only that
     * function. A lookup failure surfaces as ExceptionInInitializerError on first use and as
     * NoClassDefFoundError on every later use, not as the original exception.
     */
    private static class lockdownd_client_new {

            /**
             * The return value is a C int and the function takes three pointers. The wrapper's
             * Java signature must match this count, order and kind exactly: int for C_INT and
             * MemorySegment for each C_POINTER.
             */
            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_client_new");

            /**
             * The handle is built once per holder and shared by every call to this function.
             */
            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        /**
         * Calling any of the three accessors initializes the holder as well, so each one can
         * trigger the symbol lookup and its failure.
         */
        public static FunctionDescriptor lockdownd_client_new$descriptor() {
            return lockdownd_client_new.DESC;
        }

        public static MethodHandle lockdownd_client_new$handle() {
            return lockdownd_client_new.HANDLE;
        }

        public static MemorySegment lockdownd_client_new$address() {
            return lockdownd_client_new.ADDR;
        }

        /**
         * Every pointer argument is passed as a MemorySegment whose address the native code
         * receives. Segments must stay alive for the whole call.
         */
        public static int lockdownd_client_new(MemorySegment device, MemorySegment client, MemorySegment label) {
            var mh$ = lockdownd_client_new.HANDLE;
            try {
                // Tracing happens before the native call, so the name and arguments reach
                // traceDowncall even if the call then crashes or never returns.
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_client_new", device, client, label);
                }
                // invokeExact requires the call-site type to equal the handle's type exactly, here
                // three MemorySegment arguments and an int result. Dropping the (int) cast or
                // passing a differently typed argument compiles but throws
                // WrongMethodTypeException at run time.
                return (int)mh$.invokeExact(device, client, label);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_client_new_with_handshake {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_client_new_with_handshake");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_client_new_with_handshake$descriptor() {
            return lockdownd_client_new_with_handshake.DESC;
        }

        public static MethodHandle lockdownd_client_new_with_handshake$handle() {
            return lockdownd_client_new_with_handshake.HANDLE;
        }

        public static MemorySegment lockdownd_client_new_with_handshake$address() {
            return lockdownd_client_new_with_handshake.ADDR;
        }

        public static int lockdownd_client_new_with_handshake(MemorySegment device, MemorySegment client, MemorySegment label) {
            var mh$ = lockdownd_client_new_with_handshake.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_client_new_with_handshake", device, client, label);
                }
                return (int)mh$.invokeExact(device, client, label);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_client_free {

            /**
             * Only one argument. Adding a parameter to the wrapper without changing this
             * descriptor makes invokeExact fail.
             */
            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_client_free");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_client_free$descriptor() {
            return lockdownd_client_free.DESC;
        }

        public static MethodHandle lockdownd_client_free$handle() {
            return lockdownd_client_free.HANDLE;
        }

        public static MemorySegment lockdownd_client_free$address() {
            return lockdownd_client_free.ADDR;
        }

        public static int lockdownd_client_free(MemorySegment client) {
            var mh$ = lockdownd_client_free.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_client_free", client);
                }
                return (int)mh$.invokeExact(client);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_query_type {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_query_type");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_query_type$descriptor() {
            return lockdownd_query_type.DESC;
        }

        public static MethodHandle lockdownd_query_type$handle() {
            return lockdownd_query_type.HANDLE;
        }

        public static MemorySegment lockdownd_query_type$address() {
            return lockdownd_query_type.ADDR;
        }

        public static int lockdownd_query_type(MemorySegment client, MemorySegment type) {
            var mh$ = lockdownd_query_type.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_query_type", client, type);
                }
                return (int)mh$.invokeExact(client, type);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_get_value {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_get_value");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_get_value$descriptor() {
            return lockdownd_get_value.DESC;
        }

        public static MethodHandle lockdownd_get_value$handle() {
            return lockdownd_get_value.HANDLE;
        }

        public static MemorySegment lockdownd_get_value$address() {
            return lockdownd_get_value.ADDR;
        }

        /**
         * The handle maps arguments by position, and all four are MemorySegment, so swapping
         * domain and key still compiles and runs but hands each value to the wrong native
         * parameter. The order here must follow DESC and the native signature.
         */
        public static int lockdownd_get_value(MemorySegment client, MemorySegment domain, MemorySegment key, MemorySegment value) {
            var mh$ = lockdownd_get_value.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_get_value", client, domain, key, value);
                }
                return (int)mh$.invokeExact(client, domain, key, value);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_set_value {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_set_value");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_set_value$descriptor() {
            return lockdownd_set_value.DESC;
        }

        public static MethodHandle lockdownd_set_value$handle() {
            return lockdownd_set_value.HANDLE;
        }

        public static MemorySegment lockdownd_set_value$address() {
            return lockdownd_set_value.ADDR;
        }

        public static int lockdownd_set_value(MemorySegment client, MemorySegment domain, MemorySegment key, MemorySegment value) {
            var mh$ = lockdownd_set_value.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_set_value", client, domain, key, value);
                }
                return (int)mh$.invokeExact(client, domain, key, value);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_remove_value {

            /**
             * Three arguments, one fewer than get and set, because no value pointer is passed. The
             * wrapper at 299 must keep the same count.
             */
            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_remove_value");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_remove_value$descriptor() {
            return lockdownd_remove_value.DESC;
        }

        public static MethodHandle lockdownd_remove_value$handle() {
            return lockdownd_remove_value.HANDLE;
        }

        public static MemorySegment lockdownd_remove_value$address() {
            return lockdownd_remove_value.ADDR;
        }

        public static int lockdownd_remove_value(MemorySegment client, MemorySegment domain, MemorySegment key) {
            var mh$ = lockdownd_remove_value.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_remove_value", client, domain, key);
                }
                return (int)mh$.invokeExact(client, domain, key);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_start_service {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_start_service");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_start_service$descriptor() {
            return lockdownd_start_service.DESC;
        }

        public static MethodHandle lockdownd_start_service$handle() {
            return lockdownd_start_service.HANDLE;
        }

        public static MemorySegment lockdownd_start_service$address() {
            return lockdownd_start_service.ADDR;
        }

        public static int lockdownd_start_service(MemorySegment client, MemorySegment identifier, MemorySegment service) {
            var mh$ = lockdownd_start_service.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_start_service", client, identifier, service);
                }
                return (int)mh$.invokeExact(client, identifier, service);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_start_service_with_escrow_bag {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_start_service_with_escrow_bag");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_start_service_with_escrow_bag$descriptor() {
            return lockdownd_start_service_with_escrow_bag.DESC;
        }

        public static MethodHandle lockdownd_start_service_with_escrow_bag$handle() {
            return lockdownd_start_service_with_escrow_bag.HANDLE;
        }

        public static MemorySegment lockdownd_start_service_with_escrow_bag$address() {
            return lockdownd_start_service_with_escrow_bag.ADDR;
        }

        public static int lockdownd_start_service_with_escrow_bag(MemorySegment client, MemorySegment identifier, MemorySegment service) {
            var mh$ = lockdownd_start_service_with_escrow_bag.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_start_service_with_escrow_bag", client, identifier, service);
                }
                return (int)mh$.invokeExact(client, identifier, service);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_start_session {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_start_session");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_start_session$descriptor() {
            return lockdownd_start_session.DESC;
        }

        public static MethodHandle lockdownd_start_session$handle() {
            return lockdownd_start_session.HANDLE;
        }

        public static MemorySegment lockdownd_start_session$address() {
            return lockdownd_start_session.ADDR;
        }

        /**
         * ssl_enabled is a pointer like the other arguments, so no Java boolean or int can be
         * passed here. The caller supplies a segment.
         */
        public static int lockdownd_start_session(MemorySegment client, MemorySegment host_id, MemorySegment session_id, MemorySegment ssl_enabled) {
            var mh$ = lockdownd_start_session.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_start_session", client, host_id, session_id, ssl_enabled);
                }
                return (int)mh$.invokeExact(client, host_id, session_id, ssl_enabled);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_stop_session {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_stop_session");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_stop_session$descriptor() {
            return lockdownd_stop_session.DESC;
        }

        public static MethodHandle lockdownd_stop_session$handle() {
            return lockdownd_stop_session.HANDLE;
        }

        public static MemorySegment lockdownd_stop_session$address() {
            return lockdownd_stop_session.ADDR;
        }

        public static int lockdownd_stop_session(MemorySegment client, MemorySegment session_id) {
            var mh$ = lockdownd_stop_session.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_stop_session", client, session_id);
                }
                return (int)mh$.invokeExact(client, session_id);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_send {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_send");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_send$descriptor() {
            return lockdownd_send.DESC;
        }

        public static MethodHandle lockdownd_send$handle() {
            return lockdownd_send.HANDLE;
        }

        public static MemorySegment lockdownd_send$address() {
            return lockdownd_send.ADDR;
        }

        public static int lockdownd_send(MemorySegment client, MemorySegment plist) {
            var mh$ = lockdownd_send.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_send", client, plist);
                }
                return (int)mh$.invokeExact(client, plist);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    private static class lockdownd_receive {

            public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT ,
                C_POINTER ,
                C_POINTER 
            );

            public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("lockdownd_receive");

            public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);

        }

        public static FunctionDescriptor lockdownd_receive$descriptor() {
            return lockdownd_receive.DESC;
        }

        public static MethodHandle lockdownd_receive$handle() {
            return lockdownd_receive.HANDLE;
        }

        public static MemorySegment lockdownd_receive$address() {
            return lockdownd_receive.ADDR;
        }

        public static int lockdownd_receive(MemorySegment client, MemorySegment plist) {
            var mh$ = lockdownd_receive.HANDLE;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("lockdownd_receive", client, plist);
                }
                return (int)mh$.invokeExact(client, plist);
            } catch (Error | RuntimeException ex) {
                throw ex;
            } catch (java.lang.Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }

    /**
     * Codes run contiguously from 1 to 23, then resume at 30 through 33. Nothing here is named 0
     * or 24 to 29, so a status in those ranges matches none of these constants.
     */
    private static final int AFC_E_UNKNOWN_ERROR = (int) 1L;
    private static final int AFC_E_OP_HEADER_INVALID = (int) 2L;
    private static final int AFC_E_NO_RESOURCES = (int) 3L;
    private static final int AFC_E_READ_ERROR = (int) 4L;
    private static final int AFC_E_WRITE_ERROR = (int) 5L;
    private static final int AFC_E_UNKNOWN_PACKET_TYPE = (int) 6L;
    private static final int AFC_E_INVALID_ARG = (int) 7L;
    private static final int AFC_E_OBJECT_NOT_FOUND = (int) 8L;
    private static final int AFC_E_OBJECT_IS_DIR = (int) 9L;
    private static final int AFC_E_PERM_DENIED = (int) 10L;
    private static final int AFC_E_SERVICE_NOT_CONNECTED = (int) 11L;
    private static final int AFC_E_OP_TIMEOUT = (int) 12L;
    private static final int AFC_E_TOO_MUCH_DATA = (int) 13L;
    private static final int AFC_E_END_OF_DATA = (int) 14L;
    private static final int AFC_E_OP_NOT_SUPPORTED = (int) 15L;
    private static final int AFC_E_OBJECT_EXISTS = (int) 16L;
    private static final int AFC_E_OBJECT_BUSY = (int) 17L;
    private static final int AFC_E_NO_SPACE_LEFT = (int) 18L;
    private static final int AFC_E_OP_WOULD_BLOCK = (int) 19L;
    private static final int AFC_E_IO_ERROR = (int) 20L;
    private static final int AFC_E_OP_INTERRUPTED = (int) 21L;
    private static final int AFC_E_OP_IN_PROGRESS = (int) 22L;
    private static final int AFC_E_INTERNAL_ERROR = (int) 23L;
    private static final int AFC_E_MUX_ERROR = (int) 30L;
    private static final int AFC_E_NO_MEM = (int) 31L;
    private static final int AFC_E_NOT_ENOUGH_DATA = (int) 32L;
    private static final int AFC_E_DIR_NOT_EMPTY = (int) 33L;
    /**
     * This is the only negative value in the group, so a status has to be compared as a signed
     * int.
     */
    private static final int AFC_E_FORCE_SIGNED_TYPE = (int) -1L;
    /**
     * Open modes 1 to 6 reuse numbers that also appear in AFC_HARDLINK, AFC_SYMLINK and the lock
     * values. For example, 1 is both AFC_FOPEN_RDONLY and AFC_HARDLINK, so a raw int only has
     * meaning together with the call it is passed to.
     */
    private static final int AFC_FOPEN_RDONLY = (int) 1L;
    private static final int AFC_FOPEN_RW = (int) 2L;
    private static final int AFC_FOPEN_WRONLY = (int) 3L;
    private static final int AFC_FOPEN_WR = (int) 4L;
    private static final int AFC_FOPEN_APPEND = (int) 5L;
    private static final int AFC_FOPEN_RDAPPEND = (int) 6L;
    private static final int AFC_HARDLINK = (int) 1L;
    private static final int AFC_SYMLINK = (int) 2L;
    /**
     * The lock values 5, 6 and 12 are not contiguous. Use them only by name, never by computing
     * one from another.
     */
    private static final int AFC_LOCK_SH = (int) 5L;
    private static final int AFC_LOCK_EX = (int) 6L;
    private static final int AFC_LOCK_UN = (int) 12L;

    /**
     * Java bindings for the lockdownd functions of libimobiledevice. Each native function gets a
     * private holder class plus public accessors for its descriptor, handle and address, and a wrapper
     * that makes the call.
     */

    /**
     * The holder is a nested class so that its static fields are set up only when the JVM first
     * initializes it. The symbol lookup and handle creation for one function are deferred until
     * that function, or one of its accessors, is first used.
     */
    private static class lockdownd_pair {
        /**
         * Return type first, then parameters in the native order. The linker cannot check this
         * against the real C prototype, so a wrong count or order shows up only as undefined
         * behaviour at call time.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        /**
         * The holder classes below resolve their symbols through SYMBOL_LOOKUP. loaderLookup only
         * sees libraries loaded with System.load or System.loadLibrary by this class loader, so
         * the native library must be loaded before any function here is first used.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_pair");

        /**
         * The handle's type follows from DESC: (MemorySegment, MemorySegment)int here, since
         * C_POINTER is carried as MemorySegment and C_INT as int.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_pair.ADDR, lockdownd_pair.DESC);
    }

    public static FunctionDescriptor lockdownd_pair$descriptor() {
        return lockdownd_pair.DESC;
    }

    /**
     * Calling this or the other two accessors also triggers the holder's initialization, with the
     * same failure if the symbol is missing.
     */
    public static MethodHandle lockdownd_pair$handle() {
        return lockdownd_pair.HANDLE;
    }

    public static MemorySegment lockdownd_pair$address() {
        return lockdownd_pair.ADDR;
    }

    /**
     * Both arguments are passed as bare addresses. Nothing here checks what they point to, so
     * sizes, alignment and lifetimes are the caller's to get right. The int result is returned
     * unchanged; no status value is turned into an exception.
     */
    public static int lockdownd_pair(MemorySegment client, MemorySegment pair_record) {
        var mh$ = lockdownd_pair.HANDLE;
        try {
            // Tracing runs before the native call, so a trace entry appears even when the call
            // itself never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_pair", client, pair_record);
            }
            // invokeExact needs the call-site type to match the handle exactly. Without the (int)
            // cast the result would be typed Object, and the call would fail with
            // WrongMethodTypeException.
            return (int)mh$.invokeExact(client, pair_record);
        } catch (Error | RuntimeException ex) {
            // Unchecked throwables pass through unchanged, so linker and memory-access errors
            // reach the caller as they are.
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact is declared to throw Throwable, but a downcall raises no checked
            // exception. This branch only satisfies the compiler.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Four-pointer variant. The extra options and response arguments are handed through exactly
     * like the first two.
     */
    private static class lockdownd_pair_with_options {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_pair_with_options");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_pair_with_options.ADDR, lockdownd_pair_with_options.DESC);
    }

    public static FunctionDescriptor lockdownd_pair_with_options$descriptor() {
        return lockdownd_pair_with_options.DESC;
    }

    public static MethodHandle lockdownd_pair_with_options$handle() {
        return lockdownd_pair_with_options.HANDLE;
    }

    public static MemorySegment lockdownd_pair_with_options$address() {
        return lockdownd_pair_with_options.ADDR;
    }

    /**
     * Same call pattern as lockdownd_pair, with four addresses in descriptor order: client,
     * pair_record, options, response.
     */
    public static int lockdownd_pair_with_options(MemorySegment client, MemorySegment pair_record, MemorySegment options, MemorySegment response) {
        var mh$ = lockdownd_pair_with_options.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_pair_with_options", client, pair_record, options, response);
            }
            return (int)mh$.invokeExact(client, pair_record, options, response);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_validate_pair {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_validate_pair");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_validate_pair.ADDR, lockdownd_validate_pair.DESC);
    }

    public static FunctionDescriptor lockdownd_validate_pair$descriptor() {
        return lockdownd_validate_pair.DESC;
    }

    public static MethodHandle lockdownd_validate_pair$handle() {
        return lockdownd_validate_pair.HANDLE;
    }

    public static MemorySegment lockdownd_validate_pair$address() {
        return lockdownd_validate_pair.ADDR;
    }

    /**
     * Same two-pointer shape as lockdownd_pair, so both can share one call-site type.
     */
    public static int lockdownd_validate_pair(MemorySegment client, MemorySegment pair_record) {
        var mh$ = lockdownd_validate_pair.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_validate_pair", client, pair_record);
            }
            return (int)mh$.invokeExact(client, pair_record);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_unpair {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_unpair");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_unpair.ADDR, lockdownd_unpair.DESC);
    }

    public static FunctionDescriptor lockdownd_unpair$descriptor() {
        return lockdownd_unpair.DESC;
    }

    public static MethodHandle lockdownd_unpair$handle() {
        return lockdownd_unpair.HANDLE;
    }

    public static MemorySegment lockdownd_unpair$address() {
        return lockdownd_unpair.ADDR;
    }

    public static int lockdownd_unpair(MemorySegment client, MemorySegment pair_record) {
        var mh$ = lockdownd_unpair.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_unpair", client, pair_record);
            }
            return (int)mh$.invokeExact(client, pair_record);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_activate {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_activate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_activate.ADDR, lockdownd_activate.DESC);
    }

    public static FunctionDescriptor lockdownd_activate$descriptor() {
        return lockdownd_activate.DESC;
    }

    public static MethodHandle lockdownd_activate$handle() {
        return lockdownd_activate.HANDLE;
    }

    public static MemorySegment lockdownd_activate$address() {
        return lockdownd_activate.ADDR;
    }

    public static int lockdownd_activate(MemorySegment client, MemorySegment activation_record) {
        var mh$ = lockdownd_activate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_activate", client, activation_record);
            }
            return (int)mh$.invokeExact(client, activation_record);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Single-pointer descriptor. The wrapper's cast and argument list must stay in step with it,
     * or invokeExact rejects the call.
     */
    private static class lockdownd_deactivate {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_deactivate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_deactivate.ADDR, lockdownd_deactivate.DESC);
    }

    public static FunctionDescriptor lockdownd_deactivate$descriptor() {
        return lockdownd_deactivate.DESC;
    }

    public static MethodHandle lockdownd_deactivate$handle() {
        return lockdownd_deactivate.HANDLE;
    }

    public static MemorySegment lockdownd_deactivate$address() {
        return lockdownd_deactivate.ADDR;
    }

    /**
     * Only the client address is passed; the int result is returned without interpretation.
     */
    public static int lockdownd_deactivate(MemorySegment client) {
        var mh$ = lockdownd_deactivate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_deactivate", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_enter_recovery {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_enter_recovery");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_enter_recovery.ADDR, lockdownd_enter_recovery.DESC);
    }

    public static FunctionDescriptor lockdownd_enter_recovery$descriptor() {
        return lockdownd_enter_recovery.DESC;
    }

    public static MethodHandle lockdownd_enter_recovery$handle() {
        return lockdownd_enter_recovery.HANDLE;
    }

    public static MemorySegment lockdownd_enter_recovery$address() {
        return lockdownd_enter_recovery.ADDR;
    }

    public static int lockdownd_enter_recovery(MemorySegment client) {
        var mh$ = lockdownd_enter_recovery.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_enter_recovery", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_goodbye {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_goodbye");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_goodbye.ADDR, lockdownd_goodbye.DESC);
    }

    public static FunctionDescriptor lockdownd_goodbye$descriptor() {
        return lockdownd_goodbye.DESC;
    }

    public static MethodHandle lockdownd_goodbye$handle() {
        return lockdownd_goodbye.HANDLE;
    }

    public static MemorySegment lockdownd_goodbye$address() {
        return lockdownd_goodbye.ADDR;
    }

    public static int lockdownd_goodbye(MemorySegment client) {
        var mh$ = lockdownd_goodbye.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_goodbye", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_cu_pairing_create {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_cu_pairing_create");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_cu_pairing_create.ADDR, lockdownd_cu_pairing_create.DESC);
    }

    public static FunctionDescriptor lockdownd_cu_pairing_create$descriptor() {
        return lockdownd_cu_pairing_create.DESC;
    }

    public static MethodHandle lockdownd_cu_pairing_create$handle() {
        return lockdownd_cu_pairing_create.HANDLE;
    }

    public static MemorySegment lockdownd_cu_pairing_create$address() {
        return lockdownd_cu_pairing_create.ADDR;
    }

    /**
     * Five addresses in descriptor order. If pairing_callback is an upcall stub made in Java, the
     * arena that owns the stub must stay open for as long as the native side may invoke it, or the
     * call lands on freed code.
     */
    public static int lockdownd_cu_pairing_create(MemorySegment client, MemorySegment pairing_callback, MemorySegment cb_user_data, MemorySegment host_info, MemorySegment acl) {
        var mh$ = lockdownd_cu_pairing_create.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_cu_pairing_create", client, pairing_callback, cb_user_data, host_info, acl);
            }
            return (int)mh$.invokeExact(client, pairing_callback, cb_user_data, host_info, acl);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_cu_send_request_and_get_reply {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_cu_send_request_and_get_reply");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_cu_send_request_and_get_reply.ADDR, lockdownd_cu_send_request_and_get_reply.DESC);
    }

    public static FunctionDescriptor lockdownd_cu_send_request_and_get_reply$descriptor() {
        return lockdownd_cu_send_request_and_get_reply.DESC;
    }

    public static MethodHandle lockdownd_cu_send_request_and_get_reply$handle() {
        return lockdownd_cu_send_request_and_get_reply.HANDLE;
    }

    public static MemorySegment lockdownd_cu_send_request_and_get_reply$address() {
        return lockdownd_cu_send_request_and_get_reply.ADDR;
    }

    /**
     * request, request_payload and reply go through as raw addresses in exactly this order.
     * Swapping two of them still type-checks, because every parameter is a MemorySegment.
     */
    public static int lockdownd_cu_send_request_and_get_reply(MemorySegment client, MemorySegment request, MemorySegment request_payload, MemorySegment reply) {
        var mh$ = lockdownd_cu_send_request_and_get_reply.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_cu_send_request_and_get_reply", client, request, request_payload, reply);
            }
            return (int)mh$.invokeExact(client, request, request_payload, reply);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_get_value_cu {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_value_cu");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_get_value_cu.ADDR, lockdownd_get_value_cu.DESC);
    }

    public static FunctionDescriptor lockdownd_get_value_cu$descriptor() {
        return lockdownd_get_value_cu.DESC;
    }

    public static MethodHandle lockdownd_get_value_cu$handle() {
        return lockdownd_get_value_cu.HANDLE;
    }

    public static MemorySegment lockdownd_get_value_cu$address() {
        return lockdownd_get_value_cu.ADDR;
    }

    /**
     * domain, key and value are all plain pointers to the linker. Any encoding or lifetime rules
     * for them are left to the caller.
     */
    public static int lockdownd_get_value_cu(MemorySegment client, MemorySegment domain, MemorySegment key, MemorySegment value) {
        var mh$ = lockdownd_get_value_cu.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_get_value_cu", client, domain, key, value);
            }
            return (int)mh$.invokeExact(client, domain, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_pair_cu {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_pair_cu");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_pair_cu.ADDR, lockdownd_pair_cu.DESC);
    }

    public static FunctionDescriptor lockdownd_pair_cu$descriptor() {
        return lockdownd_pair_cu.DESC;
    }

    public static MethodHandle lockdownd_pair_cu$handle() {
        return lockdownd_pair_cu.HANDLE;
    }

    public static MemorySegment lockdownd_pair_cu$address() {
        return lockdownd_pair_cu.ADDR;
    }

    /**
     * Single-pointer call; the client address is the only argument.
     */
    public static int lockdownd_pair_cu(MemorySegment client) {
        var mh$ = lockdownd_pair_cu.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_pair_cu", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_client_set_label {
        /**
         * ofVoid: the native function has no return value, so the handle's type is (MemorySegment,
         * MemorySegment)void.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_client_set_label");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_client_set_label.ADDR, lockdownd_client_set_label.DESC);
    }

    public static FunctionDescriptor lockdownd_client_set_label$descriptor() {
        return lockdownd_client_set_label.DESC;
    }

    public static MethodHandle lockdownd_client_set_label$handle() {
        return lockdownd_client_set_label.HANDLE;
    }

    public static MemorySegment lockdownd_client_set_label$address() {
        return lockdownd_client_set_label.ADDR;
    }

    public static void lockdownd_client_set_label(MemorySegment client, MemorySegment label) {
        var mh$ = lockdownd_client_set_label.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_client_set_label", client, label);
            }
            // No cast here, because the handle returns void. A cast would change the call-site
            // type and break invokeExact.
            mh$.invokeExact(client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_get_device_udid {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_device_udid");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_get_device_udid.ADDR, lockdownd_get_device_udid.DESC);
    }

    public static FunctionDescriptor lockdownd_get_device_udid$descriptor() {
        return lockdownd_get_device_udid.DESC;
    }

    public static MethodHandle lockdownd_get_device_udid$handle() {
        return lockdownd_get_device_udid.HANDLE;
    }

    public static MemorySegment lockdownd_get_device_udid$address() {
        return lockdownd_get_device_udid.ADDR;
    }

    /**
     * udid is passed as an address only. Whatever the native side stores through it is not read or
     * released by this wrapper.
     */
    public static int lockdownd_get_device_udid(MemorySegment client, MemorySegment udid) {
        var mh$ = lockdownd_get_device_udid.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_get_device_udid", client, udid);
            }
            return (int)mh$.invokeExact(client, udid);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class lockdownd_get_device_name {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_device_name");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(lockdownd_get_device_name.ADDR, lockdownd_get_device_name.DESC);
    }

    public static FunctionDescriptor lockdownd_get_device_name$descriptor() {
        return lockdownd_get_device_name.DESC;
    }

    public static MethodHandle lockdownd_get_device_name$handle() {
        return lockdownd_get_device_name.HANDLE;
    }

    public static MemorySegment lockdownd_get_device_name$address() {
        return lockdownd_get_device_name.ADDR;
    }

    /**
     * Same shape as lockdownd_get_device_udid. device_name is passed through untouched, and the
     * status int is returned as is.
     */
    public static int lockdownd_get_device_name(MemorySegment client, MemorySegment device_name) {
        var mh$ = lockdownd_get_device_name.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("lockdownd_get_device_name", client, device_name);
            }
            return (int)mh$.invokeExact(client, device_name);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Bindings for these native functions and constants. The C_INT and C_POINTER layouts, the
     * TRACE_DOWNCALLS flag and traceDowncall are inherited from the superclass.
     */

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
     * when libimobiledevice_h itself loads.
     */
    private static class lockdownd_get_sync_data_classes {

        /**
         * Return type first, then the parameters in C order. All three arguments are plain
         * addresses, so the Java side checks neither their size nor what they point to.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException if the symbol is absent. Since this runs
         * during static initialization of the holder, the first call reports it as
         * ExceptionInInitializerError and every later call as NoClassDefFoundError, while the
         * other functions keep working.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_sync_data_classes");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_data_classes_free");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_service_descriptor_free");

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
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_strerror");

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
    public static final AddressLayout afc_client_t = libimobiledevice_h.C_POINTER;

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_client_new");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_client_start_service");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_client_free");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_get_device_info");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_read_directory");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_get_file_info");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_open");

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

    /**
     * Each native function gets its own private holder class, so its symbol lookup and downcall handle
     * are built only when that function is first touched. A symbol missing from the loaded library
     * then breaks only the functions that use it. SYMBOL_LOOKUP's loader lookup sees only libraries
     * loaded through this class's loader (System.load or System.loadLibrary), so such a library must
     * be loaded before the first holder is initialized.
     */

    // --- <afc_file_close> ----------------------------------------------------------------------
    private static class afc_file_close {

        /**
         * The first layout is the return type and the rest are the parameters in call order.
         * Nothing checks this against the real native signature, so a wrong width or order passes
         * garbage arguments or reads a garbage result instead of failing.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Because this runs
         * in a static initializer, the first touch surfaces as ExceptionInInitializerError and
         * every later touch as NoClassDefFoundError. The lookup is not retried, even if the
         * library is loaded afterwards.
         */
        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_close");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Reading DESC initializes the holder class, so even this accessor resolves the symbol and
     * builds the handle, and fails the same way if the symbol is missing.
     */
    public static FunctionDescriptor afc_file_close$descriptor() {
        return afc_file_close.DESC;
    }

    /**
     * The returned handle must be called with invokeExact using the same types as afc_file_close
     * below, or WrongMethodTypeException follows.
     */
    public static MethodHandle afc_file_close$handle() {
        return afc_file_close.HANDLE;
    }

    public static MemorySegment afc_file_close$address() {
        return afc_file_close.ADDR;
    }

    /**
     * The native int result is returned unchanged and never turned into an exception, so the
     * caller must inspect it.
     */
    public static int afc_file_close(MemorySegment client, long handle) {
        var mh$ = afc_file_close.HANDLE;
        try {
            // Tracing runs before the call, so the arguments are recorded even if the native call
            // crashes or never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_file_close", client, handle);
            }
            // invokeExact needs the exact type derived from DESC, here (MemorySegment, long)int.
            // Dropping the (int) cast or changing a Java parameter type, for example int to long,
            // throws WrongMethodTypeException at run time, not at compile time.
            return (int)mh$.invokeExact(client, handle);
        } catch (Error | RuntimeException ex) {
            // Unchecked exceptions pass through unchanged. This includes IllegalArgumentException
            // from the linker, for example when a heap segment is passed where a pointer is
            // expected.
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact declares Throwable, but a downcall raises no checked exception, so this
            // branch only satisfies the compiler.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_file_lock> ----------------------------------------------------------------------
    private static class afc_file_lock {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_lock");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_file_lock$descriptor() {
        return afc_file_lock.DESC;
    }

    public static MethodHandle afc_file_lock$handle() {
        return afc_file_lock.HANDLE;
    }

    public static MemorySegment afc_file_lock$address() {
        return afc_file_lock.ADDR;
    }

    /**
     * operation is passed through without validation.
     */
    public static int afc_file_lock(MemorySegment client, long handle, int operation) {
        var mh$ = afc_file_lock.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_file_lock", client, handle, operation);
            }
            return (int)mh$.invokeExact(client, handle, operation);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_file_read> ----------------------------------------------------------------------
    private static class afc_file_read {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_read");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_file_read$descriptor() {
        return afc_file_read.DESC;
    }

    public static MethodHandle afc_file_read$handle() {
        return afc_file_read.HANDLE;
    }

    public static MemorySegment afc_file_read$address() {
        return afc_file_read.ADDR;
    }

    /**
     * The data address is passed as is, so data must be a native segment; a heap segment is
     * rejected because no critical linker option is used. Nothing here checks that data holds at
     * least length bytes, and the caller provides the storage behind bytes_read. Because length is
     * an int, one call covers at most 2,147,483,647 bytes. A 4096-byte buffer would pass length
     * 4096.
     */
    public static int afc_file_read(MemorySegment client, long handle, MemorySegment data, int length, MemorySegment bytes_read) {
        var mh$ = afc_file_read.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_file_read", client, handle, data, length, bytes_read);
            }
            return (int)mh$.invokeExact(client, handle, data, length, bytes_read);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_file_write> ----------------------------------------------------------------------
    private static class afc_file_write {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_write");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_file_write$descriptor() {
        return afc_file_write.DESC;
    }

    public static MethodHandle afc_file_write$handle() {
        return afc_file_write.HANDLE;
    }

    public static MemorySegment afc_file_write$address() {
        return afc_file_write.ADDR;
    }

    /**
     * The same rules as afc_file_read apply: data must be native, nothing ties length to data's
     * size, and bytes_written points at caller-provided storage.
     */
    public static int afc_file_write(MemorySegment client, long handle, MemorySegment data, int length, MemorySegment bytes_written) {
        var mh$ = afc_file_write.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_file_write", client, handle, data, length, bytes_written);
            }
            return (int)mh$.invokeExact(client, handle, data, length, bytes_written);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_file_seek> ----------------------------------------------------------------------
    private static class afc_file_seek {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_seek");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_file_seek$descriptor() {
        return afc_file_seek.DESC;
    }

    public static MethodHandle afc_file_seek$handle() {
        return afc_file_seek.HANDLE;
    }

    public static MemorySegment afc_file_seek$address() {
        return afc_file_seek.ADDR;
    }

    /**
     * offset is a 64-bit long and whence an int. Both are passed unchanged, and neither is
     * range-checked here.
     */
    public static int afc_file_seek(MemorySegment client, long handle, long offset, int whence) {
        var mh$ = afc_file_seek.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_file_seek", client, handle, offset, whence);
            }
            return (int)mh$.invokeExact(client, handle, offset, whence);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_file_tell> ----------------------------------------------------------------------
    private static class afc_file_tell {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_tell");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_file_tell$descriptor() {
        return afc_file_tell.DESC;
    }

    public static MethodHandle afc_file_tell$handle() {
        return afc_file_tell.HANDLE;
    }

    public static MemorySegment afc_file_tell$address() {
        return afc_file_tell.ADDR;
    }

    /**
     * position is only an address. The pointer layout does not describe what it points to, so
     * nothing in Java ensures the storage behind it is large enough.
     */
    public static int afc_file_tell(MemorySegment client, long handle, MemorySegment position) {
        var mh$ = afc_file_tell.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_file_tell", client, handle, position);
            }
            return (int)mh$.invokeExact(client, handle, position);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_file_truncate> ----------------------------------------------------------------------
    private static class afc_file_truncate {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_file_truncate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_file_truncate$descriptor() {
        return afc_file_truncate.DESC;
    }

    public static MethodHandle afc_file_truncate$handle() {
        return afc_file_truncate.HANDLE;
    }

    public static MemorySegment afc_file_truncate$address() {
        return afc_file_truncate.ADDR;
    }

    /**
     * This variant works on an open handle, whereas afc_truncate works on a path. newsize is a
     * 64-bit long passed unchanged.
     */
    public static int afc_file_truncate(MemorySegment client, long handle, long newsize) {
        var mh$ = afc_file_truncate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_file_truncate", client, handle, newsize);
            }
            return (int)mh$.invokeExact(client, handle, newsize);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_remove_path> ----------------------------------------------------------------------
    private static class afc_remove_path {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_remove_path");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_remove_path$descriptor() {
        return afc_remove_path.DESC;
    }

    public static MethodHandle afc_remove_path$handle() {
        return afc_remove_path.HANDLE;
    }

    public static MemorySegment afc_remove_path$address() {
        return afc_remove_path.ADDR;
    }

    /**
     * path is a raw address. No Java String is converted here, so the caller builds the C string
     * itself, for example with Arena.allocateFrom, and keeps its arena open until the call
     * returns.
     */
    public static int afc_remove_path(MemorySegment client, MemorySegment path) {
        var mh$ = afc_remove_path.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_remove_path", client, path);
            }
            return (int)mh$.invokeExact(client, path);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_rename_path> ----------------------------------------------------------------------
    private static class afc_rename_path {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_rename_path");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_rename_path$descriptor() {
        return afc_rename_path.DESC;
    }

    public static MethodHandle afc_rename_path$handle() {
        return afc_rename_path.HANDLE;
    }

    public static MemorySegment afc_rename_path$address() {
        return afc_rename_path.ADDR;
    }

    /**
     * from and to are both plain MemorySegment, so swapping them at a call site compiles and
     * silently swaps the two paths.
     */
    public static int afc_rename_path(MemorySegment client, MemorySegment from, MemorySegment to) {
        var mh$ = afc_rename_path.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_rename_path", client, from, to);
            }
            return (int)mh$.invokeExact(client, from, to);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_make_directory> ----------------------------------------------------------------------
    private static class afc_make_directory {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_make_directory");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_make_directory$descriptor() {
        return afc_make_directory.DESC;
    }

    public static MethodHandle afc_make_directory$handle() {
        return afc_make_directory.HANDLE;
    }

    public static MemorySegment afc_make_directory$address() {
        return afc_make_directory.ADDR;
    }

    /**
     * path is a raw address built by the caller, as in afc_remove_path.
     */
    public static int afc_make_directory(MemorySegment client, MemorySegment path) {
        var mh$ = afc_make_directory.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_make_directory", client, path);
            }
            return (int)mh$.invokeExact(client, path);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_truncate> ----------------------------------------------------------------------
    private static class afc_truncate {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_truncate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_truncate$descriptor() {
        return afc_truncate.DESC;
    }

    public static MethodHandle afc_truncate$handle() {
        return afc_truncate.HANDLE;
    }

    public static MemorySegment afc_truncate$address() {
        return afc_truncate.ADDR;
    }

    /**
     * This variant takes a path, whereas afc_file_truncate takes an open handle. newsize is passed
     * unchanged and is not range-checked here.
     */
    public static int afc_truncate(MemorySegment client, MemorySegment path, long newsize) {
        var mh$ = afc_truncate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_truncate", client, path, newsize);
            }
            return (int)mh$.invokeExact(client, path, newsize);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_make_link> ----------------------------------------------------------------------
    private static class afc_make_link {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_make_link");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_make_link$descriptor() {
        return afc_make_link.DESC;
    }

    public static MethodHandle afc_make_link$handle() {
        return afc_make_link.HANDLE;
    }

    public static MemorySegment afc_make_link$address() {
        return afc_make_link.ADDR;
    }

    /**
     * The order is linktype (an int) second, then target, then linkname. target and linkname share
     * a type, so swapping them is not caught.
     */
    public static int afc_make_link(MemorySegment client, int linktype, MemorySegment target, MemorySegment linkname) {
        var mh$ = afc_make_link.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_make_link", client, linktype, target, linkname);
            }
            return (int)mh$.invokeExact(client, linktype, target, linkname);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_set_file_time> ----------------------------------------------------------------------
    private static class afc_set_file_time {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_set_file_time");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_set_file_time$descriptor() {
        return afc_set_file_time.DESC;
    }

    public static MethodHandle afc_set_file_time$handle() {
        return afc_set_file_time.HANDLE;
    }

    public static MemorySegment afc_set_file_time$address() {
        return afc_set_file_time.ADDR;
    }

    /**
     * mtime is passed through unchanged, and its unit is neither converted nor checked here.
     */
    public static int afc_set_file_time(MemorySegment client, MemorySegment path, long mtime) {
        var mh$ = afc_set_file_time.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_set_file_time", client, path, mtime);
            }
            return (int)mh$.invokeExact(client, path, mtime);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_remove_path_and_contents> ----------------------------------------------------------------------
    private static class afc_remove_path_and_contents {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_remove_path_and_contents");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_remove_path_and_contents$descriptor() {
        return afc_remove_path_and_contents.DESC;
    }

    public static MethodHandle afc_remove_path_and_contents$handle() {
        return afc_remove_path_and_contents.HANDLE;
    }

    public static MemorySegment afc_remove_path_and_contents$address() {
        return afc_remove_path_and_contents.ADDR;
    }

    /**
     * This has the same descriptor as afc_remove_path, so calling the wrong one compiles and links
     * without complaint.
     */
    public static int afc_remove_path_and_contents(MemorySegment client, MemorySegment path) {
        var mh$ = afc_remove_path_and_contents.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_remove_path_and_contents", client, path);
            }
            return (int)mh$.invokeExact(client, path);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_get_device_info_key> ----------------------------------------------------------------------
    private static class afc_get_device_info_key {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_get_device_info_key");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_get_device_info_key$descriptor() {
        return afc_get_device_info_key.DESC;
    }

    public static MethodHandle afc_get_device_info_key$handle() {
        return afc_get_device_info_key.HANDLE;
    }

    public static MemorySegment afc_get_device_info_key$address() {
        return afc_get_device_info_key.ADDR;
    }

    /**
     * key and value are both plain addresses, and the caller owns the memory behind each. Swapping
     * them compiles without error.
     */
    public static int afc_get_device_info_key(MemorySegment client, MemorySegment key, MemorySegment value) {
        var mh$ = afc_get_device_info_key.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_get_device_info_key", client, key, value);
            }
            return (int)mh$.invokeExact(client, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // --- <afc_dictionary_free> ----------------------------------------------------------------------
    private static class afc_dictionary_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_dictionary_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor afc_dictionary_free$descriptor() {
        return afc_dictionary_free.DESC;
    }

    public static MethodHandle afc_dictionary_free$handle() {
        return afc_dictionary_free.HANDLE;
    }

    public static MemorySegment afc_dictionary_free$address() {
        return afc_dictionary_free.ADDR;
    }

    /**
     * This is the only function here that takes no client argument; the one address is passed as
     * is.
     */
    public static int afc_dictionary_free(MemorySegment dictionary) {
        var mh$ = afc_dictionary_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("afc_dictionary_free", dictionary);
            }
            return (int)mh$.invokeExact(dictionary);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Binds native libimobiledevice functions: constants, descriptors,
     * method handles and wrapper methods for each native call.
     */

    /**
     * The fields are private, so callers read each code through its accessor. Compare results
     * against these rather than bare numbers.
     */
    public static int COMPANION_PROXY_E_SUCCESS() {
        return COMPANION_PROXY_E_SUCCESS;
    }

    public static int COMPANION_PROXY_E_INVALID_ARG() {
        return COMPANION_PROXY_E_INVALID_ARG;
    }

    public static int COMPANION_PROXY_E_PLIST_ERROR() {
        return COMPANION_PROXY_E_PLIST_ERROR;
    }

    public static int COMPANION_PROXY_E_MUX_ERROR() {
        return COMPANION_PROXY_E_MUX_ERROR;
    }

    public static int COMPANION_PROXY_E_SSL_ERROR() {
        return COMPANION_PROXY_E_SSL_ERROR;
    }

    public static int COMPANION_PROXY_E_NOT_ENOUGH_DATA() {
        return COMPANION_PROXY_E_NOT_ENOUGH_DATA;
    }

    public static int COMPANION_PROXY_E_TIMEOUT() {
        return COMPANION_PROXY_E_TIMEOUT;
    }

    public static int COMPANION_PROXY_E_OP_IN_PROGRESS() {
        return COMPANION_PROXY_E_OP_IN_PROGRESS;
    }

    public static int COMPANION_PROXY_E_NO_DEVICES() {
        return COMPANION_PROXY_E_NO_DEVICES;
    }

    public static int COMPANION_PROXY_E_UNSUPPORTED_KEY() {
        return COMPANION_PROXY_E_UNSUPPORTED_KEY;
    }

    public static int COMPANION_PROXY_E_TIMEOUT_REPLY() {
        return COMPANION_PROXY_E_TIMEOUT_REPLY;
    }

    public static int COMPANION_PROXY_E_UNKNOWN_ERROR() {
        return COMPANION_PROXY_E_UNKNOWN_ERROR;
    }

    /**
     * The client type is only an address at this level. Its contents are never read from Java; it
     * is passed back to native calls as a pointer.
     */
    public static final AddressLayout companion_proxy_client_t = libimobiledevice_h.C_POINTER;

    /**
     * Debugserver codes share numbers with other families but not meanings. Here -2 is a mux
     * error, while for the companion proxy -2 is a plist error. Check a result only against its
     * own family's constants.
     */
    private static final int DEBUGSERVER_E_SUCCESS = (int)0L;

    private static final int DEBUGSERVER_E_INVALID_ARG = (int)-1L;

    private static final int DEBUGSERVER_E_MUX_ERROR = (int)-2L;

    private static final int DEBUGSERVER_E_SSL_ERROR = (int)-3L;

    private static final int DEBUGSERVER_E_RESPONSE_ERROR = (int)-4L;

    private static final int DEBUGSERVER_E_TIMEOUT = (int)-5L;

    private static final int DEBUGSERVER_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * Each function has its own holder class, so the symbol is looked up and the handle built only
     * when that function is first used. A missing symbol then breaks only that function, not the
     * whole binding class.
     */
    private static class companion_proxy_client_new {
        /**
         * The first layout is the return type and the rest are the parameters in order. If this
         * disagrees with the native signature, nothing catches it at link time and calls behave
         * unpredictably.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        /**
         * This throws if the symbol cannot be found, for example when the native library was never
         * loaded. Because it runs during holder initialization, the caller sees an initialization
         * error. Later uses of the same holder keep failing.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_client_new");

        /**
         * The handle's type comes from the descriptor: (MemorySegment, MemorySegment,
         * MemorySegment)int. This is the exact type that invokeExact must match.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_client_new$descriptor() {
        return companion_proxy_client_new.DESC;
    }

    /**
     * Anyone calling the raw handle must use exactly its declared parameter and return types,
     * casts included. Otherwise invokeExact throws WrongMethodTypeException.
     */
    public static MethodHandle companion_proxy_client_new$handle() {
        return companion_proxy_client_new.HANDLE;
    }

    public static MemorySegment companion_proxy_client_new$address() {
        return companion_proxy_client_new.ADDR;
    }

    /**
     * This returns the native status code unchanged and never throws on failure codes. The caller
     * must check the result against the COMPANION_PROXY_E_ values.
     */
    public static int companion_proxy_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = companion_proxy_client_new.HANDLE;
        try {
            // Tracing happens before the native call, so the call and its arguments are recorded
            // even if the native code never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_client_new", device, service, client);
            }
            // The (int) cast is part of the call signature that invokeExact checks. Removing it,
            // or widening it to long, makes every call fail with a type mismatch.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            // Runtime exceptions and errors from the call pass through unchanged.
            throw ex;
        } catch (Throwable ex$) {
            // The handle declares no checked exceptions, so this branch is unreachable. It exists
            // only because invokeExact is declared to throw Throwable.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_client_start_service$descriptor() {
        return companion_proxy_client_start_service.DESC;
    }

    public static MethodHandle companion_proxy_client_start_service$handle() {
        return companion_proxy_client_start_service.HANDLE;
    }

    public static MemorySegment companion_proxy_client_start_service$address() {
        return companion_proxy_client_start_service.ADDR;
    }

    public static int companion_proxy_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = companion_proxy_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Freeing also reports a status code, so a failed free is visible to the caller.
     */
    private static class companion_proxy_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_client_free$descriptor() {
        return companion_proxy_client_free.DESC;
    }

    public static MethodHandle companion_proxy_client_free$handle() {
        return companion_proxy_client_free.HANDLE;
    }

    public static MemorySegment companion_proxy_client_free$address() {
        return companion_proxy_client_free.ADDR;
    }

    /**
     * After a successful free, the client address must not be passed to any other companion proxy
     * call.
     */
    public static int companion_proxy_client_free(MemorySegment client) {
        var mh$ = companion_proxy_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * send and receive share one shape: a client followed by a plist address.
     */
    private static class companion_proxy_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_send$descriptor() {
        return companion_proxy_send.DESC;
    }

    public static MethodHandle companion_proxy_send$handle() {
        return companion_proxy_send.HANDLE;
    }

    public static MemorySegment companion_proxy_send$address() {
        return companion_proxy_send.ADDR;
    }

    public static int companion_proxy_send(MemorySegment client, MemorySegment plist) {
        var mh$ = companion_proxy_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_send", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_receive$descriptor() {
        return companion_proxy_receive.DESC;
    }

    public static MethodHandle companion_proxy_receive$handle() {
        return companion_proxy_receive.HANDLE;
    }

    public static MemorySegment companion_proxy_receive$address() {
        return companion_proxy_receive.ADDR;
    }

    /**
     * The plist argument is an address that the native side works through. Whatever memory backs
     * it must be valid for the whole call.
     */
    public static int companion_proxy_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = companion_proxy_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_receive", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_get_device_registry {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_get_device_registry");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_get_device_registry$descriptor() {
        return companion_proxy_get_device_registry.DESC;
    }

    public static MethodHandle companion_proxy_get_device_registry$handle() {
        return companion_proxy_get_device_registry.HANDLE;
    }

    public static MemorySegment companion_proxy_get_device_registry$address() {
        return companion_proxy_get_device_registry.ADDR;
    }

    public static int companion_proxy_get_device_registry(MemorySegment client, MemorySegment paired_devices) {
        var mh$ = companion_proxy_get_device_registry.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_get_device_registry", client, paired_devices);
            }
            return (int)mh$.invokeExact(client, paired_devices);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_start_listening_for_devices {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_start_listening_for_devices");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_start_listening_for_devices$descriptor() {
        return companion_proxy_start_listening_for_devices.DESC;
    }

    public static MethodHandle companion_proxy_start_listening_for_devices$handle() {
        return companion_proxy_start_listening_for_devices.HANDLE;
    }

    public static MemorySegment companion_proxy_start_listening_for_devices$address() {
        return companion_proxy_start_listening_for_devices.ADDR;
    }

    /**
     * The callback is passed as a raw function address. Whatever memory backs that address, and
     * userdata, must stay valid for as long as native code may call it.
     */
    public static int companion_proxy_start_listening_for_devices(MemorySegment client, MemorySegment callback, MemorySegment userdata) {
        var mh$ = companion_proxy_start_listening_for_devices.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_start_listening_for_devices", client, callback, userdata);
            }
            return (int)mh$.invokeExact(client, callback, userdata);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_stop_listening_for_devices {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_stop_listening_for_devices");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_stop_listening_for_devices$descriptor() {
        return companion_proxy_stop_listening_for_devices.DESC;
    }

    public static MethodHandle companion_proxy_stop_listening_for_devices$handle() {
        return companion_proxy_stop_listening_for_devices.HANDLE;
    }

    public static MemorySegment companion_proxy_stop_listening_for_devices$address() {
        return companion_proxy_stop_listening_for_devices.ADDR;
    }

    public static int companion_proxy_stop_listening_for_devices(MemorySegment client) {
        var mh$ = companion_proxy_stop_listening_for_devices.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_stop_listening_for_devices", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_get_value_from_registry {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_get_value_from_registry");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_get_value_from_registry$descriptor() {
        return companion_proxy_get_value_from_registry.DESC;
    }

    public static MethodHandle companion_proxy_get_value_from_registry$handle() {
        return companion_proxy_get_value_from_registry.HANDLE;
    }

    public static MemorySegment companion_proxy_get_value_from_registry$address() {
        return companion_proxy_get_value_from_registry.ADDR;
    }

    /**
     * All four arguments are addresses. The strings and the value slot must be native memory that
     * is valid for the duration of the call.
     */
    public static int companion_proxy_get_value_from_registry(MemorySegment client, MemorySegment companion_udid, MemorySegment key, MemorySegment value) {
        var mh$ = companion_proxy_get_value_from_registry.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_get_value_from_registry", client, companion_udid, key, value);
            }
            return (int)mh$.invokeExact(client, companion_udid, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The remote port is a C short between two pointer arguments. Its position must stay second,
     * or every argument after it is read from the wrong place.
     */
    private static class companion_proxy_start_forwarding_service_port {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_SHORT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_start_forwarding_service_port");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_start_forwarding_service_port$descriptor() {
        return companion_proxy_start_forwarding_service_port.DESC;
    }

    public static MethodHandle companion_proxy_start_forwarding_service_port$handle() {
        return companion_proxy_start_forwarding_service_port.HANDLE;
    }

    public static MemorySegment companion_proxy_start_forwarding_service_port$address() {
        return companion_proxy_start_forwarding_service_port.ADDR;
    }

    /**
     * Only the 16 bits of the port cross to native code. A port above 32767 must be passed as the
     * negative short with the same bits. For example, 62078 is passed as (short) 62078, which is
     * -3458.
     */
    public static int companion_proxy_start_forwarding_service_port(MemorySegment client, short remote_port, MemorySegment service_name, MemorySegment forward_port, MemorySegment options) {
        var mh$ = companion_proxy_start_forwarding_service_port.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_start_forwarding_service_port", client, remote_port, service_name, forward_port, options);
            }
            return (int)mh$.invokeExact(client, remote_port, service_name, forward_port, options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class companion_proxy_stop_forwarding_service_port {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_SHORT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("companion_proxy_stop_forwarding_service_port");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor companion_proxy_stop_forwarding_service_port$descriptor() {
        return companion_proxy_stop_forwarding_service_port.DESC;
    }

    public static MethodHandle companion_proxy_stop_forwarding_service_port$handle() {
        return companion_proxy_stop_forwarding_service_port.HANDLE;
    }

    public static MemorySegment companion_proxy_stop_forwarding_service_port$address() {
        return companion_proxy_stop_forwarding_service_port.ADDR;
    }

    /**
     * The port has the same 16-bit encoding as when forwarding started. Pass the same short value
     * that was used then.
     */
    public static int companion_proxy_stop_forwarding_service_port(MemorySegment client, short remote_port) {
        var mh$ = companion_proxy_stop_forwarding_service_port.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("companion_proxy_stop_forwarding_service_port", client, remote_port);
            }
            return (int)mh$.invokeExact(client, remote_port);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    public static int DEBUGSERVER_E_SUCCESS() {
        return DEBUGSERVER_E_SUCCESS;
    }

    public static int DEBUGSERVER_E_INVALID_ARG() {
        return DEBUGSERVER_E_INVALID_ARG;
    }

    public static int DEBUGSERVER_E_MUX_ERROR() {
        return DEBUGSERVER_E_MUX_ERROR;
    }

    public static int DEBUGSERVER_E_SSL_ERROR() {
        return DEBUGSERVER_E_SSL_ERROR;
    }

    public static int DEBUGSERVER_E_RESPONSE_ERROR() {
        return DEBUGSERVER_E_RESPONSE_ERROR;
    }

    public static int DEBUGSERVER_E_TIMEOUT() {
        return DEBUGSERVER_E_TIMEOUT;
    }

    public static int DEBUGSERVER_E_UNKNOWN_ERROR() {
        return DEBUGSERVER_E_UNKNOWN_ERROR;
    }

    /**
     * Both debugserver types are opaque addresses, carried the same way as the companion proxy
     * client.
     */
    public static final AddressLayout debugserver_client_t = libimobiledevice_h.C_POINTER;

    public static final AddressLayout debugserver_command_t = libimobiledevice_h.C_POINTER;

    /**
     * Diagnostics relay codes follow the same pattern: zero is success, failures are negative, and
     * -256 is the catch-all. Only the first few match the companion proxy meanings.
     */
    private static final int DIAGNOSTICS_RELAY_E_SUCCESS = (int)0L;

    private static final int DIAGNOSTICS_RELAY_E_INVALID_ARG = (int)-1L;

    private static final int DIAGNOSTICS_RELAY_E_PLIST_ERROR = (int)-2L;

    private static final int DIAGNOSTICS_RELAY_E_MUX_ERROR = (int)-3L;

    private static final int DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST = (int)-4L;

    private static final int DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * The action flags are distinct powers of two, so they can be combined with OR. For example,
     * WAIT_FOR_DISCONNECT | DISPLAY_PASS is 2 | 4 = 6, and masking with 4 recovers DISPLAY_PASS.
     * Bit value 1 is not one of these flags.
     */
    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT = (int)2L;

    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS = (int)4L;

    private static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL = (int)8L;

    /**
     * This holder is built only on first use, like the others. Its symbol is not looked up until
     * something in it is touched.
     */
    private static class debugserver_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("debugserver_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * The C layouts, the trace flag and the trace helper used below come from the shared superclass,
     * so they are the same for every function in this binding.
     */

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_new(idevice_t device, lockdownd_service_descriptor_t service, debugserver_client_t *client_ptr)
     * }
     */
    public static FunctionDescriptor debugserver_client_new$descriptor() {
        // Calling any of the three accessors forces the holder to initialize, so even asking for
        // the descriptor can fail if the symbol is absent.
        return debugserver_client_new.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_new(idevice_t device, lockdownd_service_descriptor_t service, debugserver_client_t *client_ptr)
     * }
     */
    public static MethodHandle debugserver_client_new$handle() {
        return debugserver_client_new.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_new(idevice_t device, lockdownd_service_descriptor_t service, debugserver_client_t *client_ptr)
     * }
     */
    public static MemorySegment debugserver_client_new$address() {
        return debugserver_client_new.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_new(idevice_t device, lockdownd_service_descriptor_t service, debugserver_client_t *client_ptr)
     * }
     */
    public static int debugserver_client_new(MemorySegment device, MemorySegment service, MemorySegment client_ptr) {
        // The handle is read into a local once, so the trace and the invocation both use the same
        // statically initialized handle.
        var mh$ = debugserver_client_new.HANDLE;
        try {
            // The flag and traceDowncall come from the shared superclass. The trace is written
            // before the native call, so it shows the arguments even when the call crashes or
            // blocks.
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_new", device, service, client_ptr);
            }
            // invokeExact needs the call site type to equal the handle type exactly: MemorySegment
            // arguments and a primitive int result. Dropping the (int) cast, or passing an
            // argument typed as Object or Integer, makes it throw WrongMethodTypeException at run
            // time.
            return (int)mh$.invokeExact(device, service, client_ptr);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           // invokeExact is declared to throw Throwable, but a downcall raises only unchecked
           // exceptions and errors, which the previous catch rethrows unchanged. Anything that
           // reaches this catch is wrapped so that the method needs no throws clause.
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_start_service(idevice_t device, debugserver_client_t *client_ptr, const char *label)
     * }
     */
    public static FunctionDescriptor debugserver_client_start_service$descriptor() {
        return debugserver_client_start_service.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_start_service(idevice_t device, debugserver_client_t *client_ptr, const char *label)
     * }
     */
    public static MethodHandle debugserver_client_start_service$handle() {
        return debugserver_client_start_service.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_start_service(idevice_t device, debugserver_client_t *client_ptr, const char *label)
     * }
     */
    public static MemorySegment debugserver_client_start_service$address() {
        return debugserver_client_start_service.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_start_service(idevice_t device, debugserver_client_t *client_ptr, const char *label)
     * }
     */
    public static int debugserver_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = debugserver_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER
        );

        /**
         * The release functions are bound like the others. Each takes the handle by value, so the
         * caller's slot still holds the old address after the call.
         */
        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_free(debugserver_client_t client)
     * }
     */
    public static FunctionDescriptor debugserver_client_free$descriptor() {
        return debugserver_client_free.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_free(debugserver_client_t client)
     * }
     */
    public static MethodHandle debugserver_client_free$handle() {
        return debugserver_client_free.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_free(debugserver_client_t client)
     * }
     */
    public static MemorySegment debugserver_client_free$address() {
        return debugserver_client_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_free(debugserver_client_t client)
     * }
     */
    public static int debugserver_client_free(MemorySegment client) {
        var mh$ = debugserver_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_INT,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send(debugserver_client_t client, const char *data, uint32_t size, uint32_t *sent)
     * }
     */
    public static FunctionDescriptor debugserver_client_send$descriptor() {
        return debugserver_client_send.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send(debugserver_client_t client, const char *data, uint32_t size, uint32_t *sent)
     * }
     */
    public static MethodHandle debugserver_client_send$handle() {
        return debugserver_client_send.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send(debugserver_client_t client, const char *data, uint32_t size, uint32_t *sent)
     * }
     */
    public static MemorySegment debugserver_client_send$address() {
        return debugserver_client_send.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send(debugserver_client_t client, const char *data, uint32_t size, uint32_t *sent)
     * }
     */
    public static int debugserver_client_send(MemorySegment client, MemorySegment data, int size, MemorySegment sent) {
        var mh$ = debugserver_client_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_send", client, data, size, sent);
            }
            return (int)mh$.invokeExact(client, data, size, sent);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_receive_with_timeout {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_INT,
            C_POINTER,
            C_INT
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_receive_with_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_with_timeout(debugserver_client_t client, char *data, uint32_t size, uint32_t *received, unsigned int timeout)
     * }
     */
    public static FunctionDescriptor debugserver_client_receive_with_timeout$descriptor() {
        return debugserver_client_receive_with_timeout.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_with_timeout(debugserver_client_t client, char *data, uint32_t size, uint32_t *received, unsigned int timeout)
     * }
     */
    public static MethodHandle debugserver_client_receive_with_timeout$handle() {
        return debugserver_client_receive_with_timeout.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_with_timeout(debugserver_client_t client, char *data, uint32_t size, uint32_t *received, unsigned int timeout)
     * }
     */
    public static MemorySegment debugserver_client_receive_with_timeout$address() {
        return debugserver_client_receive_with_timeout.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_with_timeout(debugserver_client_t client, char *data, uint32_t size, uint32_t *received, unsigned int timeout)
     * }
     */
    public static int debugserver_client_receive_with_timeout(MemorySegment client, MemorySegment data, int size, MemorySegment received, int timeout) {
        var mh$ = debugserver_client_receive_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_receive_with_timeout", client, data, size, received, timeout);
            }
            return (int)mh$.invokeExact(client, data, size, received, timeout);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_INT,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive(debugserver_client_t client, char *data, uint32_t size, uint32_t *received)
     * }
     */
    public static FunctionDescriptor debugserver_client_receive$descriptor() {
        return debugserver_client_receive.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive(debugserver_client_t client, char *data, uint32_t size, uint32_t *received)
     * }
     */
    public static MethodHandle debugserver_client_receive$handle() {
        return debugserver_client_receive.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive(debugserver_client_t client, char *data, uint32_t size, uint32_t *received)
     * }
     */
    public static MemorySegment debugserver_client_receive$address() {
        return debugserver_client_receive.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive(debugserver_client_t client, char *data, uint32_t size, uint32_t *received)
     * }
     */
    public static int debugserver_client_receive(MemorySegment client, MemorySegment data, int size, MemorySegment received) {
        var mh$ = debugserver_client_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_receive", client, data, size, received);
            }
            return (int)mh$.invokeExact(client, data, size, received);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_send_command {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_send_command");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send_command(debugserver_client_t client, debugserver_command_t command, debugserver_response_t *response, uint32_t *response_size)
     * }
     */
    public static FunctionDescriptor debugserver_client_send_command$descriptor() {
        return debugserver_client_send_command.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send_command(debugserver_client_t client, debugserver_command_t command, debugserver_response_t *response, uint32_t *response_size)
     * }
     */
    public static MethodHandle debugserver_client_send_command$handle() {
        return debugserver_client_send_command.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send_command(debugserver_client_t client, debugserver_command_t command, debugserver_response_t *response, uint32_t *response_size)
     * }
     */
    public static MemorySegment debugserver_client_send_command$address() {
        return debugserver_client_send_command.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_send_command(debugserver_client_t client, debugserver_command_t command, debugserver_response_t *response, uint32_t *response_size)
     * }
     */
    public static int debugserver_client_send_command(MemorySegment client, MemorySegment command, MemorySegment response, MemorySegment response_size) {
        var mh$ = debugserver_client_send_command.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_send_command", client, command, response, response_size);
            }
            return (int)mh$.invokeExact(client, command, response, response_size);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_receive_response {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_receive_response");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_response(debugserver_client_t client, char **response, uint32_t *response_size)
     * }
     */
    public static FunctionDescriptor debugserver_client_receive_response$descriptor() {
        return debugserver_client_receive_response.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_response(debugserver_client_t client, char **response, uint32_t *response_size)
     * }
     */
    public static MethodHandle debugserver_client_receive_response$handle() {
        return debugserver_client_receive_response.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_response(debugserver_client_t client, char **response, uint32_t *response_size)
     * }
     */
    public static MemorySegment debugserver_client_receive_response$address() {
        return debugserver_client_receive_response.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_receive_response(debugserver_client_t client, char **response, uint32_t *response_size)
     * }
     */
    public static int debugserver_client_receive_response(MemorySegment client, MemorySegment response, MemorySegment response_size) {
        var mh$ = debugserver_client_receive_response.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_receive_response", client, response, response_size);
            }
            return (int)mh$.invokeExact(client, response, response_size);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_set_ack_mode {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_INT
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_set_ack_mode");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_ack_mode(debugserver_client_t client, int enabled)
     * }
     */
    public static FunctionDescriptor debugserver_client_set_ack_mode$descriptor() {
        return debugserver_client_set_ack_mode.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_ack_mode(debugserver_client_t client, int enabled)
     * }
     */
    public static MethodHandle debugserver_client_set_ack_mode$handle() {
        return debugserver_client_set_ack_mode.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_ack_mode(debugserver_client_t client, int enabled)
     * }
     */
    public static MemorySegment debugserver_client_set_ack_mode$address() {
        return debugserver_client_set_ack_mode.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_ack_mode(debugserver_client_t client, int enabled)
     * }
     */
    public static int debugserver_client_set_ack_mode(MemorySegment client, int enabled) {
        var mh$ = debugserver_client_set_ack_mode.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_set_ack_mode", client, enabled);
            }
            return (int)mh$.invokeExact(client, enabled);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_set_receive_params {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_INT
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_set_receive_params");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_receive_params(debugserver_client_t client, bool *cancel_receive, unsigned int receive_loop_timeout)
     * }
     */
    public static FunctionDescriptor debugserver_client_set_receive_params$descriptor() {
        return debugserver_client_set_receive_params.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_receive_params(debugserver_client_t client, bool *cancel_receive, unsigned int receive_loop_timeout)
     * }
     */
    public static MethodHandle debugserver_client_set_receive_params$handle() {
        return debugserver_client_set_receive_params.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_receive_params(debugserver_client_t client, bool *cancel_receive, unsigned int receive_loop_timeout)
     * }
     */
    public static MemorySegment debugserver_client_set_receive_params$address() {
        return debugserver_client_set_receive_params.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_receive_params(debugserver_client_t client, bool *cancel_receive, unsigned int receive_loop_timeout)
     * }
     */
    public static int debugserver_client_set_receive_params(MemorySegment client, MemorySegment cancel_receive, int receive_loop_timeout) {
        var mh$ = debugserver_client_set_receive_params.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_set_receive_params", client, cancel_receive, receive_loop_timeout);
            }
            return (int)mh$.invokeExact(client, cancel_receive, receive_loop_timeout);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_set_argv {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_INT,
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_set_argv");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_argv(debugserver_client_t client, int argc, char *argv[], char **response)
     * }
     */
    public static FunctionDescriptor debugserver_client_set_argv$descriptor() {
        return debugserver_client_set_argv.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_argv(debugserver_client_t client, int argc, char *argv[], char **response)
     * }
     */
    public static MethodHandle debugserver_client_set_argv$handle() {
        return debugserver_client_set_argv.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_argv(debugserver_client_t client, int argc, char *argv[], char **response)
     * }
     */
    public static MemorySegment debugserver_client_set_argv$address() {
        return debugserver_client_set_argv.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_argv(debugserver_client_t client, int argc, char *argv[], char **response)
     * }
     */
    public static int debugserver_client_set_argv(MemorySegment client, int argc, MemorySegment argv, MemorySegment response) {
        var mh$ = debugserver_client_set_argv.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_set_argv", client, argc, argv, response);
            }
            return (int)mh$.invokeExact(client, argc, argv, response);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_client_set_environment_hex_encoded {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_set_environment_hex_encoded");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_environment_hex_encoded(debugserver_client_t client, va_list env, char **response)
     * }
     */
    public static FunctionDescriptor debugserver_client_set_environment_hex_encoded$descriptor() {
        return debugserver_client_set_environment_hex_encoded.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_environment_hex_encoded(debugserver_client_t client, va_list env, char **response)
     * }
     */
    public static MethodHandle debugserver_client_set_environment_hex_encoded$handle() {
        return debugserver_client_set_environment_hex_encoded.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_environment_hex_encoded(debugserver_client_t client, va_list env, char **response)
     * }
     */
    public static MemorySegment debugserver_client_set_environment_hex_encoded$address() {
        return debugserver_client_set_environment_hex_encoded.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_client_set_environment_hex_encoded(debugserver_client_t client, va_list env, char **response)
     * }
     */
    public static int debugserver_client_set_environment_hex_encoded(MemorySegment client, MemorySegment env, MemorySegment response) {
        var mh$ = debugserver_client_set_environment_hex_encoded.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_client_set_environment_hex_encoded", client, env, response);
            }
            return (int)mh$.invokeExact(client, env, response);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_command_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_INT,
            C_POINTER,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_command_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_new(const char *name, int argc, char *argv[], debugserver_command_t *command)
     * }
     */
    public static FunctionDescriptor debugserver_command_new$descriptor() {
        return debugserver_command_new.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_new(const char *name, int argc, char *argv[], debugserver_command_t *command)
     * }
     */
    public static MethodHandle debugserver_command_new$handle() {
        return debugserver_command_new.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_new(const char *name, int argc, char *argv[], debugserver_command_t *command)
     * }
     */
    public static MemorySegment debugserver_command_new$address() {
        return debugserver_command_new.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_new(const char *name, int argc, char *argv[], debugserver_command_t *command)
     * }
     */
    public static int debugserver_command_new(MemorySegment name, int argc, MemorySegment argv, MemorySegment command) {
        var mh$ = debugserver_command_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_command_new", name, argc, argv, command);
            }
            return (int)mh$.invokeExact(name, argc, argv, command);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_command_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_command_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_free(debugserver_command_t command)
     * }
     */
    public static FunctionDescriptor debugserver_command_free$descriptor() {
        return debugserver_command_free.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_free(debugserver_command_t command)
     * }
     */
    public static MethodHandle debugserver_command_free$handle() {
        return debugserver_command_free.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_free(debugserver_command_t command)
     * }
     */
    public static MemorySegment debugserver_command_free$address() {
        return debugserver_command_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * debugserver_error_t debugserver_command_free(debugserver_command_t command)
     * }
     */
    public static int debugserver_command_free(MemorySegment command) {
        var mh$ = debugserver_command_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_command_free", command);
            }
            return (int)mh$.invokeExact(command);
        } catch (Error | RuntimeException ex) {
           throw ex;
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class debugserver_encode_string {
        /**
         * ofVoid matches the C function returning void. A call through this handle with
         * invokeExact therefore needs a void call site rather than an (int) cast.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER,
            C_POINTER,
            C_POINTER
        );

        /**
         * The string encoder is looked up in the same library as the client functions, so it
         * resolves only once that library is loaded.
         */
        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_encode_string");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void debugserver_encode_string(const char *input, char **strbuf, uint32_t *strlen)
     * }
     */
    public static FunctionDescriptor debugserver_encode_string$descriptor() {
        return debugserver_encode_string.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void debugserver_encode_string(const char *input, char **strbuf, uint32_t *strlen)
     * }
     */
    public static MethodHandle debugserver_encode_string$handle() {
        return debugserver_encode_string.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * void debugserver_encode_string(const char *input, char **strbuf, uint32_t *strlen)
     * }
     */
    public static MemorySegment debugserver_encode_string$address() {
        return debugserver_encode_string.ADDR;
    }

    /**
     * Static bindings into the native library. Each function has a lazily built descriptor, address
     * and downcall handle, plus a wrapper that optionally traces the call and then invokes the handle.
     */

    /**
     * The wrapper takes three pointers and returns nothing. Any result has to come back through
     * memory the pointer arguments refer to.
     */
    public static void debugserver_encode_string(MemorySegment buffer, MemorySegment encoded_buffer, MemorySegment encoded_length) {
        var mh$ = debugserver_encode_string.HANDLE;
        try {
            // Tracing, when switched on, logs the function name and the raw arguments before the
            // native call, so a call that crashes the process is still recorded.
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_encode_string", buffer, encoded_buffer, encoded_length);
            }
            // invokeExact matches the static types at this call site exactly: three MemorySegments
            // and a void result. Adding a cast or widening an argument type breaks the match.
            mh$.invokeExact(buffer, encoded_buffer, encoded_length);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class debugserver_decode_string {
        /**
         * The length is a C long. The wrapper below passes a Java long, so invokeExact only lines
         * up while C_LONG is a 64-bit layout.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("debugserver_decode_string");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code debugserver_decode_string}.
     */
    public static FunctionDescriptor debugserver_decode_string$descriptor() {
        // This returns the cached descriptor, which is the one shared instance also used to build
        // the handle.
        return debugserver_decode_string.DESC;
    }

    /**
     * Downcall method handle for {@code debugserver_decode_string}.
     */
    public static MethodHandle debugserver_decode_string$handle() {
        // This returns the same cached handle the wrapper uses. Invoking it directly skips the
        // tracing and the exception wrapping done in the wrapper method.
        return debugserver_decode_string.HANDLE;
    }

    /**
     * Address for {@code debugserver_decode_string}.
     */
    public static MemorySegment debugserver_decode_string$address() {
        // This returns the resolved symbol address. Reading it forces the holder to initialise, so
        // it throws here if the symbol is missing.
        return debugserver_decode_string.ADDR;
    }

    /**
     * The decode wrapper takes an explicit length, so the encoded input is read by count rather
     * than up to a terminator.
     */
    public static void debugserver_decode_string(MemorySegment encoded_buffer, long encoded_length, MemorySegment buffer) {
        var mh$ = debugserver_decode_string.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("debugserver_decode_string", encoded_buffer, encoded_length, buffer);
            }
            // encoded_length must stay a long at this call site, because passing an int here would
            // not match the handle type exactly.
            mh$.invokeExact(encoded_buffer, encoded_length, buffer);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    public static int DIAGNOSTICS_RELAY_E_SUCCESS() {
        return DIAGNOSTICS_RELAY_E_SUCCESS;
    }

    public static int DIAGNOSTICS_RELAY_E_INVALID_ARG() {
        return DIAGNOSTICS_RELAY_E_INVALID_ARG;
    }

    public static int DIAGNOSTICS_RELAY_E_PLIST_ERROR() {
        return DIAGNOSTICS_RELAY_E_PLIST_ERROR;
    }

    public static int DIAGNOSTICS_RELAY_E_MUX_ERROR() {
        return DIAGNOSTICS_RELAY_E_MUX_ERROR;
    }

    public static int DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST() {
        return DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST;
    }

    public static int DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR() {
        return DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR;
    }

    public static int DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT() {
        return DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT;
    }

    public static int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS() {
        return DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS;
    }

    public static int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL() {
        return DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL;
    }

    /**
     * A client handle is represented only as a raw pointer layout. Java sees it as an address,
     * with no size or structure.
     */
    public static final AddressLayout diagnostics_relay_client_t = libimobiledevice_h.C_POINTER;

    /**
     * The FILE_RELAY_E_* values reuse the same numbers as DIAGNOSTICS_RELAY_E_* for 0 to -3 and
     * -256. A bare int code therefore does not reveal which family it came from, and -4 means
     * something different in each family.
     */
    private static final int FILE_RELAY_E_SUCCESS = (int) 0L;

    private static final int FILE_RELAY_E_INVALID_ARG = (int) -1L;

    private static final int FILE_RELAY_E_PLIST_ERROR = (int) -2L;

    private static final int FILE_RELAY_E_MUX_ERROR = (int) -3L;

    private static final int FILE_RELAY_E_INVALID_SOURCE = (int) -4L;

    private static final int FILE_RELAY_E_STAGING_EMPTY = (int) -5L;

    private static final int FILE_RELAY_E_PERMISSION_DENIED = (int) -6L;

    private static final int FILE_RELAY_E_UNKNOWN_ERROR = (int) -256L;

    /**
     * All three arguments are raw addresses, and the result is an int status.
     */
    private static class diagnostics_relay_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_client_new}.
     */
    public static FunctionDescriptor diagnostics_relay_client_new$descriptor() {
        return diagnostics_relay_client_new.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_client_new}.
     */
    public static MethodHandle diagnostics_relay_client_new$handle() {
        return diagnostics_relay_client_new.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_client_new}.
     */
    public static MemorySegment diagnostics_relay_client_new$address() {
        return diagnostics_relay_client_new.ADDR;
    }

    /**
     * The native int status is returned as is and is not turned into an exception. The caller has
     * to compare it with the DIAGNOSTICS_RELAY_E_* values. Any pointer argument that is meant to
     * be NULL should be MemorySegment.NULL rather than Java null.
     */
    public static int diagnostics_relay_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = diagnostics_relay_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_client_new", device, service, client);
            }
            // The (int) cast fixes the call-site return type to int to match C_INT. Without it
            // invokeExact would not match the handle's type.
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * The shape is the same as client_new (three pointers in, int status out), so the two handles
     * are interchangeable at the type level. Passing arguments in the wrong order is not caught.
     */
    private static class diagnostics_relay_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_client_start_service}.
     */
    public static FunctionDescriptor diagnostics_relay_client_start_service$descriptor() {
        return diagnostics_relay_client_start_service.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_client_start_service}.
     */
    public static MethodHandle diagnostics_relay_client_start_service$handle() {
        return diagnostics_relay_client_start_service.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_client_start_service}.
     */
    public static MemorySegment diagnostics_relay_client_start_service$address() {
        return diagnostics_relay_client_start_service.ADDR;
    }

    public static int diagnostics_relay_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = diagnostics_relay_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_client_start_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * free also reports an int status. The wrapper returns it without checking, so a failed free
     * is silent unless the caller inspects the result.
     */
    private static class diagnostics_relay_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_client_free}.
     */
    public static FunctionDescriptor diagnostics_relay_client_free$descriptor() {
        return diagnostics_relay_client_free.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_client_free}.
     */
    public static MethodHandle diagnostics_relay_client_free$handle() {
        return diagnostics_relay_client_free.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_client_free}.
     */
    public static MemorySegment diagnostics_relay_client_free$address() {
        return diagnostics_relay_client_free.ADDR;
    }

    public static int diagnostics_relay_client_free(MemorySegment client) {
        var mh$ = diagnostics_relay_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * This takes just the client pointer and returns an int status.
     */
    private static class diagnostics_relay_goodbye {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_goodbye");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_goodbye}.
     */
    public static FunctionDescriptor diagnostics_relay_goodbye$descriptor() {
        return diagnostics_relay_goodbye.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_goodbye}.
     */
    public static MethodHandle diagnostics_relay_goodbye$handle() {
        return diagnostics_relay_goodbye.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_goodbye}.
     */
    public static MemorySegment diagnostics_relay_goodbye$address() {
        return diagnostics_relay_goodbye.ADDR;
    }

    public static int diagnostics_relay_goodbye(MemorySegment client) {
        var mh$ = diagnostics_relay_goodbye.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_goodbye", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class diagnostics_relay_sleep {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_sleep");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_sleep}.
     */
    public static FunctionDescriptor diagnostics_relay_sleep$descriptor() {
        return diagnostics_relay_sleep.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_sleep}.
     */
    public static MethodHandle diagnostics_relay_sleep$handle() {
        return diagnostics_relay_sleep.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_sleep}.
     */
    public static MemorySegment diagnostics_relay_sleep$address() {
        return diagnostics_relay_sleep.ADDR;
    }

    public static int diagnostics_relay_sleep(MemorySegment client) {
        var mh$ = diagnostics_relay_sleep.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_sleep", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * flags is passed through unchanged as a 32-bit C int. Values built from the ACTION_FLAG bits
     * fit well within that range.
     */
    private static class diagnostics_relay_restart {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_restart");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_restart}.
     */
    public static FunctionDescriptor diagnostics_relay_restart$descriptor() {
        return diagnostics_relay_restart.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_restart}.
     */
    public static MethodHandle diagnostics_relay_restart$handle() {
        return diagnostics_relay_restart.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_restart}.
     */
    public static MemorySegment diagnostics_relay_restart$address() {
        return diagnostics_relay_restart.ADDR;
    }

    /**
     * The flags argument must stay an int for invokeExact to match the C_INT layout. Passing a
     * long here would fail at the call.
     */
    public static int diagnostics_relay_restart(MemorySegment client, int flags) {
        var mh$ = diagnostics_relay_restart.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_restart", client, flags);
            }
            return (int) mh$.invokeExact(client, flags);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * The signature and flags handling are the same as restart.
     */
    private static class diagnostics_relay_shutdown {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_shutdown");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_shutdown}.
     */
    public static FunctionDescriptor diagnostics_relay_shutdown$descriptor() {
        return diagnostics_relay_shutdown.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_shutdown}.
     */
    public static MethodHandle diagnostics_relay_shutdown$handle() {
        return diagnostics_relay_shutdown.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_shutdown}.
     */
    public static MemorySegment diagnostics_relay_shutdown$address() {
        return diagnostics_relay_shutdown.ADDR;
    }

    public static int diagnostics_relay_shutdown(MemorySegment client, int flags) {
        var mh$ = diagnostics_relay_shutdown.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_shutdown", client, flags);
            }
            return (int) mh$.invokeExact(client, flags);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class diagnostics_relay_request_diagnostics {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_request_diagnostics");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_request_diagnostics}.
     */
    public static FunctionDescriptor diagnostics_relay_request_diagnostics$descriptor() {
        return diagnostics_relay_request_diagnostics.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_request_diagnostics}.
     */
    public static MethodHandle diagnostics_relay_request_diagnostics$handle() {
        return diagnostics_relay_request_diagnostics.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_request_diagnostics}.
     */
    public static MemorySegment diagnostics_relay_request_diagnostics$address() {
        return diagnostics_relay_request_diagnostics.ADDR;
    }

    public static int diagnostics_relay_request_diagnostics(MemorySegment client, MemorySegment type, MemorySegment diagnostics) {
        var mh$ = diagnostics_relay_request_diagnostics.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_request_diagnostics", client, type, diagnostics);
            }
            return (int) mh$.invokeExact(client, type, diagnostics);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    private static class diagnostics_relay_query_mobilegestalt {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_query_mobilegestalt");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_query_mobilegestalt}.
     */
    public static FunctionDescriptor diagnostics_relay_query_mobilegestalt$descriptor() {
        return diagnostics_relay_query_mobilegestalt.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_query_mobilegestalt}.
     */
    public static MethodHandle diagnostics_relay_query_mobilegestalt$handle() {
        return diagnostics_relay_query_mobilegestalt.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_query_mobilegestalt}.
     */
    public static MemorySegment diagnostics_relay_query_mobilegestalt$address() {
        return diagnostics_relay_query_mobilegestalt.ADDR;
    }

    public static int diagnostics_relay_query_mobilegestalt(MemorySegment client, MemorySegment keys, MemorySegment result) {
        var mh$ = diagnostics_relay_query_mobilegestalt.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_query_mobilegestalt", client, keys, result);
            }
            return (int) mh$.invokeExact(client, keys, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * This is the only handle here with four pointer arguments. Both entry_name and entry_class
     * are addresses and are passed in that order before result.
     */
    private static class diagnostics_relay_query_ioregistry_entry {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_query_ioregistry_entry");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_query_ioregistry_entry}.
     */
    public static FunctionDescriptor diagnostics_relay_query_ioregistry_entry$descriptor() {
        return diagnostics_relay_query_ioregistry_entry.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_query_ioregistry_entry}.
     */
    public static MethodHandle diagnostics_relay_query_ioregistry_entry$handle() {
        return diagnostics_relay_query_ioregistry_entry.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_query_ioregistry_entry}.
     */
    public static MemorySegment diagnostics_relay_query_ioregistry_entry$address() {
        return diagnostics_relay_query_ioregistry_entry.ADDR;
    }

    /**
     * The argument order at the call must follow DESC: client, entry_name, entry_class, result.
     * Swapping two MemorySegments still type-checks, so a mistake in order is not caught here.
     */
    public static int diagnostics_relay_query_ioregistry_entry(MemorySegment client, MemorySegment entry_name, MemorySegment entry_class, MemorySegment result) {
        var mh$ = diagnostics_relay_query_ioregistry_entry.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("diagnostics_relay_query_ioregistry_entry", client, entry_name, entry_class, result);
            }
            return (int) mh$.invokeExact(client, entry_name, entry_class, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable) {
            throw new AssertionError("should not reach here", throwable);
        }
    }

    /**
     * This holder has the same three-pointer and int shape as query_mobilegestalt.
     */
    private static class diagnostics_relay_query_ioregistry_plane {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("diagnostics_relay_query_ioregistry_plane");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for {@code diagnostics_relay_query_ioregistry_plane}.
     */
    public static FunctionDescriptor diagnostics_relay_query_ioregistry_plane$descriptor() {
        return diagnostics_relay_query_ioregistry_plane.DESC;
    }

    /**
     * Downcall method handle for {@code diagnostics_relay_query_ioregistry_plane}.
     */
    public static MethodHandle diagnostics_relay_query_ioregistry_plane$handle() {
        return diagnostics_relay_query_ioregistry_plane.HANDLE;
    }

    /**
     * Address for {@code diagnostics_relay_query_ioregistry_plane}.
     */
    public static MemorySegment diagnostics_relay_query_ioregistry_plane$address() {
        return diagnostics_relay_query_ioregistry_plane.ADDR;
    }

    /**
     * Shared layouts such as C_INT and C_POINTER, plus the tracing switch, come from the superclass.
     * All bindings here rely on those layouts matching the platform's C types.
     */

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
    public static final AddressLayout file_relay_client_t = libimobiledevice_h.C_POINTER;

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("file_relay_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("file_relay_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("file_relay_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("file_relay_request_sources");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("file_relay_request_sources_timeout");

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
    public static final AddressLayout heartbeat_client_t = libimobiledevice_h.C_POINTER;

    private static class heartbeat_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_send");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_receive");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("heartbeat_receive_with_timeout");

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
    public static final AddressLayout house_arrest_client_t = libimobiledevice_h.C_POINTER;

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_send_request");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_send_command");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("house_arrest_get_result");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("afc_client_new_from_house_arrest_client");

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

    /*
     * Native bindings for the instproxy client functions, the instproxy error
     * constants and the misagent error constants.
     */

    /**
     * {@snippet lang=c :
     * INSTPROXY_E_LOOKUP_FAILED = -60
     * }
     */
    public static int INSTPROXY_E_LOOKUP_FAILED() {
        return INSTPROXY_E_LOOKUP_FAILED;
    }
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_DICT_CREATION_FAILED = -61
     * }
     */
    public static int INSTPROXY_E_DICT_CREATION_FAILED() {
        return INSTPROXY_E_DICT_CREATION_FAILED;
    }
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_INSTALL_PROHIBITED = -62
     * }
     */
    public static int INSTPROXY_E_INSTALL_PROHIBITED() {
        return INSTPROXY_E_INSTALL_PROHIBITED;
    }
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_UNINSTALL_PROHIBITED = -63
     * }
     */
    public static int INSTPROXY_E_UNINSTALL_PROHIBITED() {
        return INSTPROXY_E_UNINSTALL_PROHIBITED;
    }
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_MISSING_BUNDLE_VERSION = -64
     * }
     */
    public static int INSTPROXY_E_MISSING_BUNDLE_VERSION() {
        return INSTPROXY_E_MISSING_BUNDLE_VERSION;
    }
    /**
     * {@snippet lang=c :
     * INSTPROXY_E_UNKNOWN_ERROR = -256
     * }
     */
    public static int INSTPROXY_E_UNKNOWN_ERROR() {
        return INSTPROXY_E_UNKNOWN_ERROR;
    }

    /**
     * A client handle crosses the native boundary as a plain pointer-sized address. Any layout
     * built for a struct field or array slot of this type must use this layout so its size and
     * alignment match the platform pointer.
     */
    public static final AddressLayout instproxy_client_t = libimobiledevice_h.C_POINTER;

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_new");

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
     * In libimobiledevice the last argument receives the new client handle. The caller passes a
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_browse");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_browse_with_callback");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_lookup");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_install");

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
     * When status_cb is non-NULL, libimobiledevice may run the operation in the background and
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_upgrade");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_uninstall");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_lookup_archives");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_archive");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_restore");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_remove_archive");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_check_capabilities_match");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Exposes the C signature, for callers that build their own handles.
     */
    public static FunctionDescriptor instproxy_check_capabilities_match$descriptor() {
        return instproxy_check_capabilities_match.DESC;
    }

    /**
     * Exposes the shared linked handle. Calling it directly bypasses tracing and exception
     * wrapping.
     */
    public static MethodHandle instproxy_check_capabilities_match$handle() {
        return instproxy_check_capabilities_match.HANDLE;
    }

    /**
     * Exposes the raw native symbol address. Reading it initializes the holder class and so
     * resolves the symbol.
     */
    public static MemorySegment instproxy_check_capabilities_match$address() {
        return instproxy_check_capabilities_match.ADDR;
    }

    /**
     * Pointer arguments are passed as raw addresses, with no null or size checks on the Java side.
     * Use MemorySegment.NULL to pass a C null pointer. The int result is the native status code,
     * returned unchanged.
     */
    public static int instproxy_check_capabilities_match(MemorySegment client, MemorySegment capabilities,
                                                         MemorySegment client_options, MemorySegment result) {
        var mh$ = instproxy_check_capabilities_match.HANDLE;
        try {
            // Tracing runs before the native call, so the arguments are recorded even if the call
            // does not return.
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_check_capabilities_match", client, capabilities, client_options, result);
            }
            // invokeExact requires the call site type to match the handle exactly. The (int) cast
            // supplies the int return type, and removing it causes a WrongMethodTypeException.
            return (int) mh$.invokeExact(client, capabilities, client_options, result);
        } catch (Error | RuntimeException ex) {
            // Unchecked exceptions pass through as they are.
            throw ex;
        } catch (Throwable throwable$) {
            // invokeExact is declared to throw Throwable, but the downcall raises no checked
            // exceptions. Any checked throwable that does reach here is wrapped.
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_command_get_name {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_command_get_name");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_command_get_name$descriptor() {
        return instproxy_command_get_name.DESC;
    }

    public static MethodHandle instproxy_command_get_name$handle() {
        return instproxy_command_get_name.HANDLE;
    }

    public static MemorySegment instproxy_command_get_name$address() {
        return instproxy_command_get_name.ADDR;
    }

    public static void instproxy_command_get_name(MemorySegment command, MemorySegment name) {
        var mh$ = instproxy_command_get_name.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_command_get_name", command, name);
            }
            // A void descriptor means the handle returns nothing, so no cast is needed here for
            // invokeExact.
            mh$.invokeExact(command, name);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_status_get_name {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_name");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_status_get_name$descriptor() {
        return instproxy_status_get_name.DESC;
    }

    public static MethodHandle instproxy_status_get_name$handle() {
        return instproxy_status_get_name.HANDLE;
    }

    public static MemorySegment instproxy_status_get_name$address() {
        return instproxy_status_get_name.ADDR;
    }

    public static void instproxy_status_get_name(MemorySegment status, MemorySegment name) {
        var mh$ = instproxy_status_get_name.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_status_get_name", status, name);
            }
            mh$.invokeExact(status, name);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_status_get_error {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_error");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_status_get_error$descriptor() {
        return instproxy_status_get_error.DESC;
    }

    public static MethodHandle instproxy_status_get_error$handle() {
        return instproxy_status_get_error.HANDLE;
    }

    public static MemorySegment instproxy_status_get_error$address() {
        return instproxy_status_get_error.ADDR;
    }

    /**
     * Returns the native int status. The other three pointers are passed through in the order
     * name, description, code.
     */
    public static int instproxy_status_get_error(MemorySegment status, MemorySegment name,
                                                 MemorySegment description, MemorySegment code) {
        var mh$ = instproxy_status_get_error.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_status_get_error", status, name, description, code);
            }
            return (int) mh$.invokeExact(status, name, description, code);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_status_get_current_list {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_current_list");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_status_get_current_list$descriptor() {
        return instproxy_status_get_current_list.DESC;
    }

    public static MethodHandle instproxy_status_get_current_list$handle() {
        return instproxy_status_get_current_list.HANDLE;
    }

    public static MemorySegment instproxy_status_get_current_list$address() {
        return instproxy_status_get_current_list.ADDR;
    }

    /**
     * All five parameters are pointers. The values are passed through unchanged, and nothing is
     * returned.
     */
    public static void instproxy_status_get_current_list(MemorySegment status, MemorySegment total,
                                                         MemorySegment current_index, MemorySegment current_amount,
                                                         MemorySegment list) {
        var mh$ = instproxy_status_get_current_list.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_status_get_current_list", status, total, current_index, current_amount, list);
            }
            mh$.invokeExact(status, total, current_index, current_amount, list);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_status_get_percent_complete {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_percent_complete");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_status_get_percent_complete$descriptor() {
        return instproxy_status_get_percent_complete.DESC;
    }

    public static MethodHandle instproxy_status_get_percent_complete$handle() {
        return instproxy_status_get_percent_complete.HANDLE;
    }

    public static MemorySegment instproxy_status_get_percent_complete$address() {
        return instproxy_status_get_percent_complete.ADDR;
    }

    public static void instproxy_status_get_percent_complete(MemorySegment status, MemorySegment percent) {
        var mh$ = instproxy_status_get_percent_complete.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_status_get_percent_complete", status, percent);
            }
            mh$.invokeExact(status, percent);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_client_options_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_client_options_new$descriptor() {
        return instproxy_client_options_new.DESC;
    }

    public static MethodHandle instproxy_client_options_new$handle() {
        return instproxy_client_options_new.HANDLE;
    }

    public static MemorySegment instproxy_client_options_new$address() {
        return instproxy_client_options_new.ADDR;
    }

    public static MemorySegment instproxy_client_options_new() {
        var mh$ = instproxy_client_options_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_client_options_new");
            }
            // The cast gives the exact MemorySegment return type that invokeExact requires. The
            // returned pointer is not tied to any Java arena, so its native memory stays allocated
            // until instproxy_client_options_free is called on it.
            return (MemorySegment) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * Variadic native function. It has no shared handle, because each distinct list of extra
     * argument layouts needs its own linked handle, built through makeInvoker.
     */
    public static class instproxy_client_options_add {

        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER
        );

        private static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_add");

        private final MethodHandle handle;

        private final FunctionDescriptor descriptor;

        private final MethodHandle spreader;

        private instproxy_client_options_add(MethodHandle handle, FunctionDescriptor descriptor,
                                             MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * Builds a separate native binding for one set of variadic argument layouts. Each call
         * links a fresh downcall handle, so callers that reuse the same layouts can keep the
         * returned invoker rather than calling this per use.
         */
        public static instproxy_client_options_add makeInvoker(MemoryLayout... varargs) {
            // The full signature is the fixed pointer followed by the given layouts. For example,
            // two C_POINTER layouts give a void function of three pointers.
            FunctionDescriptor desc = BASE_DESC.appendArgumentLayouts(varargs);
            // The index of the first variadic argument equals the fixed parameter count, here 1.
            // Only client_options is passed as a fixed C parameter, and every layout in varargs is
            // passed the way C passes variadic arguments. Getting this index wrong changes the
            // native calling sequence on platforms that treat variadic arguments differently.
            Linker.Option firstVariadic = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            MethodHandle mh = Linker.nativeLinker().downcallHandle(ADDR, desc, firstVariadic);
            // Collects exactly varargs.length trailing arguments from an Object[]. This is why
            // apply can take a plain Java varargs array.
            MethodHandle spreader = mh.asSpreader(Object[].class, varargs.length);
            return new instproxy_client_options_add(mh, desc, spreader);
        }

        public static MemorySegment address() {
            return ADDR;
        }

        public MethodHandle handle() {
            return this.handle;
        }

        public FunctionDescriptor descriptor() {
            return this.descriptor;
        }

        /**
         * Invokes the native function with client_options as the fixed argument and varargs as the
         * variadic tail, in order.
         */
        public void apply(MemorySegment client_options, Object... varargs) {
            var mh$ = spreader;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("instproxy_client_options_add", client_options, varargs);
                }
                // The array passed here must have the same length as the layouts given to
                // makeInvoker, and each element must match its layout's carrier type. Otherwise
                // the spreader throws IllegalArgumentException or ClassCastException, which are
                // rethrown unchanged below.
                mh$.invokeExact(client_options, varargs);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable throwable$) {
                // Unlike the fixed-arity wrappers, every other Error or RuntimeException is also
                // wrapped here, for example a NullPointerException.
                throw new AssertionError("should not reach here", throwable$);
            }
        }
    }

    /**
     * Same variadic invoker pattern as instproxy_client_options_add. It has one fixed
     * client_options pointer followed by caller-chosen layouts.
     */
    public static class instproxy_client_options_set_return_attributes {

        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER
        );

        private static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_set_return_attributes");

        private final MethodHandle handle;

        private final FunctionDescriptor descriptor;

        private final MethodHandle spreader;

        private instproxy_client_options_set_return_attributes(MethodHandle handle, FunctionDescriptor descriptor,
                                                               MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * The first variadic index is 1, taken from the single fixed pointer in BASE_DESC.
         */
        public static instproxy_client_options_set_return_attributes makeInvoker(MemoryLayout... varargs) {
            FunctionDescriptor desc = BASE_DESC.appendArgumentLayouts(varargs);
            Linker.Option firstVariadic = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            MethodHandle mh = Linker.nativeLinker().downcallHandle(ADDR, desc, firstVariadic);
            MethodHandle spreader = mh.asSpreader(Object[].class, varargs.length);
            return new instproxy_client_options_set_return_attributes(mh, desc, spreader);
        }

        public static MemorySegment address() {
            return ADDR;
        }

        public MethodHandle handle() {
            return this.handle;
        }

        public FunctionDescriptor descriptor() {
            return this.descriptor;
        }

        public void apply(MemorySegment client_options, Object... varargs) {
            var mh$ = spreader;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("instproxy_client_options_set_return_attributes", client_options, varargs);
                }
                // The array length and element types must match the layouts given to makeInvoker,
                // or IllegalArgumentException or ClassCastException is thrown.
                mh$.invokeExact(client_options, varargs);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable throwable$) {
                throw new AssertionError("should not reach here", throwable$);
            }
        }
    }

    private static class instproxy_client_options_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_client_options_free$descriptor() {
        return instproxy_client_options_free.DESC;
    }

    public static MethodHandle instproxy_client_options_free$handle() {
        return instproxy_client_options_free.HANDLE;
    }

    public static MemorySegment instproxy_client_options_free$address() {
        return instproxy_client_options_free.ADDR;
    }

    /**
     * Releases options obtained from instproxy_client_options_new. Passing the same segment again
     * after this, or using it afterwards, is outside what this binding guards against.
     */
    public static void instproxy_client_options_free(MemorySegment client_options) {
        var mh$ = instproxy_client_options_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_client_options_free", client_options);
            }
            mh$.invokeExact(client_options);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class instproxy_client_get_path_for_bundle_identifier {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_get_path_for_bundle_identifier");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor instproxy_client_get_path_for_bundle_identifier$descriptor() {
        return instproxy_client_get_path_for_bundle_identifier.DESC;
    }

    public static MethodHandle instproxy_client_get_path_for_bundle_identifier$handle() {
        return instproxy_client_get_path_for_bundle_identifier.HANDLE;
    }

    public static MemorySegment instproxy_client_get_path_for_bundle_identifier$address() {
        return instproxy_client_get_path_for_bundle_identifier.ADDR;
    }

    /**
     * Returns the native int status. The bundle_id and path pointers are passed in that order
     * after client.
     */
    public static int instproxy_client_get_path_for_bundle_identifier(MemorySegment client,
                                                                      MemorySegment bundle_id, MemorySegment path) {
        var mh$ = instproxy_client_get_path_for_bundle_identifier.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("instproxy_client_get_path_for_bundle_identifier", client, bundle_id, path);
            }
            return (int) mh$.invokeExact(client, bundle_id, path);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    public static int MISAGENT_E_SUCCESS() {
        return MISAGENT_E_SUCCESS;
    }

    public static int MISAGENT_E_INVALID_ARG() {
        return MISAGENT_E_INVALID_ARG;
    }

    public static int MISAGENT_E_PLIST_ERROR() {
        return MISAGENT_E_PLIST_ERROR;
    }

    public static int MISAGENT_E_CONN_FAILED() {
        return MISAGENT_E_CONN_FAILED;
    }

    public static int MISAGENT_E_REQUEST_FAILED() {
        return MISAGENT_E_REQUEST_FAILED;
    }

    public static int MISAGENT_E_UNKNOWN_ERROR() {
        return MISAGENT_E_UNKNOWN_ERROR;
    }

    /**
     * The client type is an opaque C pointer, so it uses the same layout as any other pointer.
     */
    public static final AddressLayout misagent_client_t = libimobiledevice_h.C_POINTER;

    private static final int MOBILE_IMAGE_MOUNTER_E_SUCCESS = (int) 0L;

    private static final int MOBILE_IMAGE_MOUNTER_E_INVALID_ARG = (int) -1L;

    private static final int MOBILE_IMAGE_MOUNTER_E_PLIST_ERROR = (int) -2L;

    private static final int MOBILE_IMAGE_MOUNTER_E_CONN_FAILED = (int) -3L;

    private static final int MOBILE_IMAGE_MOUNTER_E_COMMAND_FAILED = (int) -4L;

    private static final int MOBILE_IMAGE_MOUNTER_E_DEVICE_LOCKED = (int) -5L;

    private static final int MOBILE_IMAGE_MOUNTER_E_UNKNOWN_ERROR = (int) -256L;

    private static class misagent_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor misagent_client_new$descriptor() {
        return misagent_client_new.DESC;
    }

    public static MethodHandle misagent_client_new$handle() {
        return misagent_client_new.HANDLE;
    }

    public static MemorySegment misagent_client_new$address() {
        return misagent_client_new.ADDR;
    }

    /**
     * Returns one of the MISAGENT_E_* codes, with 0 meaning success. The three pointers are passed
     * in the order device, service, client.
     */
    public static int misagent_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = misagent_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_client_new", device, service, client);
            }
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class misagent_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor misagent_client_start_service$descriptor() {
        return misagent_client_start_service.DESC;
    }

    public static MethodHandle misagent_client_start_service$handle() {
        return misagent_client_start_service.HANDLE;
    }

    public static MemorySegment misagent_client_start_service$address() {
        return misagent_client_start_service.ADDR;
    }

    /**
     * Returns a MISAGENT_E_* code as an int. Arguments are passed in the order device, client,
     * label, matching the descriptor.
     */
    public static int misagent_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = misagent_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("misagent_client_start_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * Bindings to native functions and enum constants. C_POINTER, C_INT, C_LONG, C_SHORT,
     * TRACE_DOWNCALLS and traceDowncall come from libimobiledevice_h$shared. Each function has four
     * entry points: descriptor, handle, address and a typed wrapper that returns the C result as an
     * int.
     */
    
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
                libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException when no library reachable through
         * SYMBOL_LOOKUP exports this name.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_install");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_copy");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_copy_all");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_remove");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("misagent_get_status_code");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_lookup_image");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_SHORT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_upload_image");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_SHORT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_mount_image");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobile_image_mounter_hangup");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_get_activation_state");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_create_activation_session_info");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_create_activation_info");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_create_activation_info_with_session");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_activate");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_activate_with_session");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobileactivation_deactivate");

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
    public static final AddressLayout mobilebackup_client_t = libimobiledevice_h.C_POINTER;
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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup_client_start_service");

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

    /**
     * Binds the native mobilebackup2 and mobilebackup entry points through the foreign function API.
     * Each bound function gets a private holder class with its descriptor, address and method handle,
     * plus a public wrapper that calls it. Status codes come back as plain ints and are never turned
     * into exceptions here.
     */


    /**
     * Exposed as methods, so callers read the value at run time and do not compile in a copy of
     * the constant.
     */
    public static int MOBILEBACKUP2_E_SUCCESS() {
        return MOBILEBACKUP2_E_SUCCESS;
    }


    public static int MOBILEBACKUP2_E_INVALID_ARG() {
        return MOBILEBACKUP2_E_INVALID_ARG;
    }


    public static int MOBILEBACKUP2_E_PLIST_ERROR() {
        return MOBILEBACKUP2_E_PLIST_ERROR;
    }


    public static int MOBILEBACKUP2_E_MUX_ERROR() {
        return MOBILEBACKUP2_E_MUX_ERROR;
    }


    public static int MOBILEBACKUP2_E_SSL_ERROR() {
        return MOBILEBACKUP2_E_SSL_ERROR;
    }


    public static int MOBILEBACKUP2_E_RECEIVE_TIMEOUT() {
        return MOBILEBACKUP2_E_RECEIVE_TIMEOUT;
    }


    public static int MOBILEBACKUP2_E_BAD_VERSION() {
        return MOBILEBACKUP2_E_BAD_VERSION;
    }


    public static int MOBILEBACKUP2_E_REPLY_NOT_OK() {
        return MOBILEBACKUP2_E_REPLY_NOT_OK;
    }


    public static int MOBILEBACKUP2_E_NO_COMMON_VERSION() {
        return MOBILEBACKUP2_E_NO_COMMON_VERSION;
    }


    public static int MOBILEBACKUP2_E_UNKNOWN_ERROR() {
        return MOBILEBACKUP2_E_UNKNOWN_ERROR;
    }

    /**
     * The client handle is opaque and is modelled only as a pointer-sized address. Java code never
     * reads a layout behind it.
     */
    public static final AddressLayout mobilebackup2_client_t = C_POINTER;

    /**
     * Status codes in the same scheme as mobilebackup2: zero is success, failures are negative,
     * and -256 is the catch-all.
     */
    private static final int MOBILESYNC_E_SUCCESS = 0;
    private static final int MOBILESYNC_E_INVALID_ARG = -1;
    private static final int MOBILESYNC_E_PLIST_ERROR = -2;
    private static final int MOBILESYNC_E_MUX_ERROR = -3;
    private static final int MOBILESYNC_E_SSL_ERROR = -4;
    private static final int MOBILESYNC_E_RECEIVE_TIMEOUT = -5;
    private static final int MOBILESYNC_E_BAD_VERSION = -6;
    private static final int MOBILESYNC_E_SYNC_REFUSED = -7;
    private static final int MOBILESYNC_E_CANCELLED = -8;
    private static final int MOBILESYNC_E_WRONG_DIRECTION = -9;
    private static final int MOBILESYNC_E_NOT_READY = -10;
    private static final int MOBILESYNC_E_UNKNOWN_ERROR = -256;

    /**
     * Sync type selectors, numbered 0 to 2.
     */
    private static final int MOBILESYNC_SYNC_TYPE_FAST = 0;
    private static final int MOBILESYNC_SYNC_TYPE_SLOW = 1;
    private static final int MOBILESYNC_SYNC_TYPE_RESET = 2;

    /**
     * Holder class. A nested class's static fields initialize on first access, so the symbol
     * lookup and handle creation run only when this function is first used. A missing symbol
     * therefore fails at first use, not when the outer class loads.
     */
    private static class mobilebackup2_client_new {

        /**
         * Return type first, then one layout per parameter in native order. This is the exact
         * signature the handle enforces. If the Java call site's static types differ from it,
         * invokeExact throws WrongMethodTypeException.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException if the symbol is absent. Because it runs in a
         * static initializer, the first access surfaces it as ExceptionInInitializerError and
         * later accesses as NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup2_client_new");

        /**
         * The handle's type is derived from DESC: each C_POINTER becomes MemorySegment and C_INT
         * becomes int.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Reading any of these accessors also initializes the holder, so a lookup failure can surface
     * here as well.
     */
    public static FunctionDescriptor mobilebackup2_client_new$descriptor() {
        return mobilebackup2_client_new.DESC;
    }

    /**
     * For callers that invoke the handle themselves. They must use argument and return types that
     * match the descriptor exactly.
     */
    public static MethodHandle mobilebackup2_client_new$handle() {
        return mobilebackup2_client_new.HANDLE;
    }

    public static MemorySegment mobilebackup2_client_new$address() {
        return mobilebackup2_client_new.ADDR;
    }

    /**
     * Passes the segments straight through and returns the native status code unchanged. Compare
     * the result with the MOBILEBACKUP2_E_ accessors; no failure code is thrown.
     */
    public static int mobilebackup2_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = mobilebackup2_client_new.HANDLE;
        try {
            // Checked on every call, and tracing happens before the native call runs. An argument
            // that makes the native code crash is still logged.
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_client_new", device, service, client);
            }
            // The (int) cast and the MemorySegment argument types form the call-site type that
            // invokeExact checks. Removing the cast or widening an argument to Object breaks the
            // call at run time, not at compile time.
            return (int) mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            // Errors and unchecked exceptions, such as a type mismatch or an illegal segment,
            // propagate as they are.
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact declares Throwable, but a downcall does not raise checked exceptions.
            // This branch only satisfies the compiler.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_client_start_service {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup2_client_start_service");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_client_start_service$descriptor() {
        return mobilebackup2_client_start_service.DESC;
    }

    public static MethodHandle mobilebackup2_client_start_service$handle() {

        return mobilebackup2_client_start_service.HANDLE;
    }

    public static MemorySegment mobilebackup2_client_start_service$address() {
        return mobilebackup2_client_start_service.ADDR;
    }

    /**
     * Same pattern as mobilebackup2_client_new: three pointers in, an int status out.
     */
    public static int mobilebackup2_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = mobilebackup2_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_client_start_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup2_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup2_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup2_client_free$descriptor() {
        return mobilebackup2_client_free.DESC;
    }

    public static MethodHandle mobilebackup2_client_free$handle() {
        return mobilebackup2_client_free.HANDLE;
    }

    public static MemorySegment mobilebackup2_client_free$address() {
        return mobilebackup2_client_free.ADDR;
    }

    /**
     * The status comes back to the caller. Once this returns, the client handle should not be
     * passed to further calls.
     */
    public static int mobilebackup2_client_free(MemorySegment client) {
        var mh$ = mobilebackup2_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup2_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_client_free {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Same wrapper pattern; the int status is returned as is.
     */
    public static int mobilebackup_client_free(MemorySegment client) {
        var mh$ = mobilebackup_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_receive {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_receive$descriptor() {
        return mobilebackup_receive.DESC;
    }

    public static MethodHandle mobilebackup_receive$handle() {
        return mobilebackup_receive.HANDLE;
    }

    public static MemorySegment mobilebackup_receive$address() {
        return mobilebackup_receive.ADDR;
    }

    /**
     * The second argument is passed as a raw address. The native side decides whether it reads it
     * or writes through it.
     */
    public static int mobilebackup_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = mobilebackup_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_receive", client, plist);
            }
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send$descriptor() {
        return mobilebackup_send.DESC;
    }

    public static MethodHandle mobilebackup_send$handle() {
        return mobilebackup_send.HANDLE;
    }

    public static MemorySegment mobilebackup_send$address() {
        return mobilebackup_send.ADDR;
    }

    /**
     * Both arguments are passed as raw addresses with no copying on the Java side. Their memory
     * must remain valid for the duration of the call.
     */
    public static int mobilebackup_send(MemorySegment client, MemorySegment plist) {
        var mh$ = mobilebackup_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send", client, plist);
            }
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_request_backup {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_request_backup");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_request_backup$descriptor() {
        return mobilebackup_request_backup.DESC;
    }

    public static MethodHandle mobilebackup_request_backup$handle() {
        return mobilebackup_request_backup.HANDLE;
    }

    public static MemorySegment mobilebackup_request_backup$address() {
        return mobilebackup_request_backup.ADDR;
    }

    /**
     * Four pointer arguments in this order: client, backup_manifest, base_path, proto_version.
     * Reordering them compiles, but the native side would receive the wrong pointers.
     */
    public static int mobilebackup_request_backup(MemorySegment client, MemorySegment backup_manifest, MemorySegment base_path, MemorySegment proto_version) {
        var mh$ = mobilebackup_request_backup.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_request_backup", client, backup_manifest, base_path, proto_version);
            }
            return (int) mh$.invokeExact(client, backup_manifest, base_path, proto_version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send_backup_file_received {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send_backup_file_received");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send_backup_file_received$descriptor() {
        return mobilebackup_send_backup_file_received.DESC;
    }

    public static MethodHandle mobilebackup_send_backup_file_received$handle() {
        return mobilebackup_send_backup_file_received.HANDLE;
    }

    public static MemorySegment mobilebackup_send_backup_file_received$address() {
        return mobilebackup_send_backup_file_received.ADDR;
    }

    public static int mobilebackup_send_backup_file_received(MemorySegment client) {
        var mh$ = mobilebackup_send_backup_file_received.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send_backup_file_received", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_request_restore {

        /**
         * The third parameter is C_INT, matching the int flags argument. Changing either side
         * alone breaks invokeExact.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_request_restore");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_request_restore$descriptor() {
        return mobilebackup_request_restore.DESC;
    }

    public static MethodHandle mobilebackup_request_restore$handle() {
        return mobilebackup_request_restore.HANDLE;
    }

    public static MemorySegment mobilebackup_request_restore$address() {
        return mobilebackup_request_restore.ADDR;
    }

    /**
     * flags is passed through as a 32-bit C int with no checking of its value.
     */
    public static int mobilebackup_request_restore(MemorySegment client, MemorySegment backup_manifest, int flags, MemorySegment proto_version) {
        var mh$ = mobilebackup_request_restore.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_request_restore", client, backup_manifest, flags, proto_version);
            }
            return (int) mh$.invokeExact(client, backup_manifest, flags, proto_version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_receive_restore_file_received {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_receive_restore_file_received");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_receive_restore_file_received$descriptor() {
        return mobilebackup_receive_restore_file_received.DESC;
    }

    public static MethodHandle mobilebackup_receive_restore_file_received$handle() {
        return mobilebackup_receive_restore_file_received.HANDLE;
    }

    public static MemorySegment mobilebackup_receive_restore_file_received$address() {
        return mobilebackup_receive_restore_file_received.ADDR;
    }

    /**
     * Same two-pointer shape as mobilebackup_receive_restore_application_received. Only the bound
     * symbol name differs.
     */
    public static int mobilebackup_receive_restore_file_received(MemorySegment client, MemorySegment result) {
        var mh$ = mobilebackup_receive_restore_file_received.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_receive_restore_file_received", client, result);
            }
            return (int) mh$.invokeExact(client, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_receive_restore_application_received {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_receive_restore_application_received");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_receive_restore_application_received$descriptor() {
        return mobilebackup_receive_restore_application_received.DESC;
    }

    public static MethodHandle mobilebackup_receive_restore_application_received$handle() {
        return mobilebackup_receive_restore_application_received.HANDLE;
    }

    public static MemorySegment mobilebackup_receive_restore_application_received$address() {
        return mobilebackup_receive_restore_application_received.ADDR;
    }

    public static int mobilebackup_receive_restore_application_received(MemorySegment client, MemorySegment result) {
        var mh$ = mobilebackup_receive_restore_application_received.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_receive_restore_application_received", client, result);
            }
            return (int) mh$.invokeExact(client, result);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send_restore_complete {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send_restore_complete");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send_restore_complete$descriptor() {
        return mobilebackup_send_restore_complete.DESC;
    }

    public static MethodHandle mobilebackup_send_restore_complete$handle() {
        return mobilebackup_send_restore_complete.HANDLE;
    }

    public static MemorySegment mobilebackup_send_restore_complete$address() {
        return mobilebackup_send_restore_complete.ADDR;
    }

    /**
     * Takes only the client handle and returns the native status unchanged.
     */
    public static int mobilebackup_send_restore_complete(MemorySegment client) {
        var mh$ = mobilebackup_send_restore_complete.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send_restore_complete", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilebackup_send_error {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilebackup_send_error");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilebackup_send_error$descriptor() {
        return mobilebackup_send_error.DESC;
    }

    public static MethodHandle mobilebackup_send_error$handle() {
        return mobilebackup_send_error.HANDLE;
    }

    public static MemorySegment mobilebackup_send_error$address() {
        return mobilebackup_send_error.ADDR;
    }

    /**
     * reason is passed as a raw address. How it is read is up to the native function.
     */
    public static int mobilebackup_send_error(MemorySegment client, MemorySegment reason) {
        var mh$ = mobilebackup_send_error.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilebackup_send_error", client, reason);
            }
            return (int) mh$.invokeExact(client, reason);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Holder class: the descriptor, symbol address and downcall handle are built on the first
     * touch of any of its fields, not when the outer class loads. If the symbol is absent,
     * findOrThrow fails inside static init. That surfaces as ExceptionInInitializerError on first
     * use and NoClassDefFoundError on every later use.
     */
    private static class mobilebackup2_send_message {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_message");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_receive_message");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_raw");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_receive_raw");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_CHAR,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_version_exchange");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_request");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilebackup2_send_status_response");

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
    public static final AddressLayout mobilesync_client_t = libimobiledevice_h.C_POINTER;

    /**
     * Anchors are likewise passed as an opaque pointer.
     */
    public static final AddressLayout mobilesync_anchors_t = libimobiledevice_h.C_POINTER;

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_receive");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_send");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_start");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_start$descriptor() {
        return mobilesync_start.DESC;
    }

    public static MethodHandle mobilesync_start$handle() {
        return mobilesync_start.HANDLE;
    }

    /**
     * Bindings for the mobilesync entry points. Each function has its own private holder class, so its
     * symbol is resolved only when that function is first used. If the library lacks one function, the
     * others still link and work.
     */

    /**
     * Raw function address, usable as a C function pointer. Calling this initializes the holder,
     * so it performs the same symbol lookup as a first call.
     */
    public static MemorySegment mobilesync_start$address() {
        return mobilesync_start.ADDR;
    }

    /**
     * Thin wrapper that returns the C int result unchanged and checks no status. Pointer arguments
     * must be native segments or MemorySegment.NULL, never Java null. Heap segments are rejected
     * because the handle is linked without the critical option.
     */
    public static int mobilesync_start(MemorySegment client, MemorySegment data_class, MemorySegment anchors, long computer_data_class_version, MemorySegment sync_type, MemorySegment device_data_class_version, MemorySegment error_description) {
        var mh$ = mobilesync_start.HANDLE;
        try {
            // Tracing sees the arguments before the native call, so a trace line is written even
            // when the call itself then fails.
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_start", client, data_class, anchors, computer_data_class_version, sync_type, device_data_class_version, error_description);
            }
            // invokeExact requires the call-site type to equal the handle type exactly, and the
            // (int) cast and the static argument types are part of that type. Removing the cast or
            // passing a wider argument type throws WrongMethodTypeException.
            return (int)mh$.invokeExact(client, data_class, anchors, computer_data_class_version, sync_type, device_data_class_version, error_description);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_cancel {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_cancel");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Exposes the layout description, for example to link a second handle with extra Linker
     * options.
     */
    public static FunctionDescriptor mobilesync_cancel$descriptor() {
        return mobilesync_cancel.DESC;
    }

    /**
     * Calling this handle directly skips both the tracing and the exception handling of the
     * wrapper below.
     */
    public static MethodHandle mobilesync_cancel$handle() {
        return mobilesync_cancel.HANDLE;
    }

    public static MemorySegment mobilesync_cancel$address() {
        return mobilesync_cancel.ADDR;
    }

    /**
     * Same contract as mobilesync_start: the int result is returned as is, and a C NULL pointer is
     * passed as MemorySegment.NULL.
     */
    public static int mobilesync_cancel(MemorySegment client, MemorySegment reason) {
        var mh$ = mobilesync_cancel.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_cancel", client, reason);
            }
            return (int)mh$.invokeExact(client, reason);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_finish {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_finish");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_finish$descriptor() {
        return mobilesync_finish.DESC;
    }

    public static MethodHandle mobilesync_finish$handle() {
        return mobilesync_finish.HANDLE;
    }

    public static MemorySegment mobilesync_finish$address() {
        return mobilesync_finish.ADDR;
    }

    public static int mobilesync_finish(MemorySegment client) {
        var mh$ = mobilesync_finish.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_finish", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_get_all_records_from_device {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_get_all_records_from_device");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_get_all_records_from_device$descriptor() {
        return mobilesync_get_all_records_from_device.DESC;
    }

    public static MethodHandle mobilesync_get_all_records_from_device$handle() {
        return mobilesync_get_all_records_from_device.HANDLE;
    }

    public static MemorySegment mobilesync_get_all_records_from_device$address() {
        return mobilesync_get_all_records_from_device.ADDR;
    }

    public static int mobilesync_get_all_records_from_device(MemorySegment client) {
        var mh$ = mobilesync_get_all_records_from_device.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_get_all_records_from_device", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_get_changes_from_device {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_get_changes_from_device");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_get_changes_from_device$descriptor() {
        return mobilesync_get_changes_from_device.DESC;
    }

    public static MethodHandle mobilesync_get_changes_from_device$handle() {
        return mobilesync_get_changes_from_device.HANDLE;
    }

    public static MemorySegment mobilesync_get_changes_from_device$address() {
        return mobilesync_get_changes_from_device.ADDR;
    }

    public static int mobilesync_get_changes_from_device(MemorySegment client) {
        var mh$ = mobilesync_get_changes_from_device.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_get_changes_from_device", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_clear_all_records_on_device {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_clear_all_records_on_device");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_clear_all_records_on_device$descriptor() {
        return mobilesync_clear_all_records_on_device.DESC;
    }

    public static MethodHandle mobilesync_clear_all_records_on_device$handle() {
        return mobilesync_clear_all_records_on_device.HANDLE;
    }

    public static MemorySegment mobilesync_clear_all_records_on_device$address() {
        return mobilesync_clear_all_records_on_device.ADDR;
    }

    public static int mobilesync_clear_all_records_on_device(MemorySegment client) {
        var mh$ = mobilesync_clear_all_records_on_device.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_clear_all_records_on_device", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_receive_changes {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_receive_changes");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_receive_changes$descriptor() {
        return mobilesync_receive_changes.DESC;
    }

    public static MethodHandle mobilesync_receive_changes$handle() {
        return mobilesync_receive_changes.HANDLE;
    }

    public static MemorySegment mobilesync_receive_changes$address() {
        return mobilesync_receive_changes.ADDR;
    }

    /**
     * All three trailing arguments travel as raw addresses. Anything the callee writes through
     * them is visible in the passed segments after return, so those segments must stay alive for
     * the whole call.
     */
    public static int mobilesync_receive_changes(MemorySegment client, MemorySegment entities, MemorySegment is_last_record, MemorySegment actions) {
        var mh$ = mobilesync_receive_changes.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_receive_changes", client, entities, is_last_record, actions);
            }
            return (int)mh$.invokeExact(client, entities, is_last_record, actions);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_acknowledge_changes_from_device {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_acknowledge_changes_from_device");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_acknowledge_changes_from_device$descriptor() {
        return mobilesync_acknowledge_changes_from_device.DESC;
    }

    public static MethodHandle mobilesync_acknowledge_changes_from_device$handle() {
        return mobilesync_acknowledge_changes_from_device.HANDLE;
    }

    public static MemorySegment mobilesync_acknowledge_changes_from_device$address() {
        return mobilesync_acknowledge_changes_from_device.ADDR;
    }

    public static int mobilesync_acknowledge_changes_from_device(MemorySegment client) {
        var mh$ = mobilesync_acknowledge_changes_from_device.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_acknowledge_changes_from_device", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_ready_to_send_changes_from_computer {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_ready_to_send_changes_from_computer");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_ready_to_send_changes_from_computer$descriptor() {
        return mobilesync_ready_to_send_changes_from_computer.DESC;
    }

    public static MethodHandle mobilesync_ready_to_send_changes_from_computer$handle() {
        return mobilesync_ready_to_send_changes_from_computer.HANDLE;
    }

    public static MemorySegment mobilesync_ready_to_send_changes_from_computer$address() {
        return mobilesync_ready_to_send_changes_from_computer.ADDR;
    }

    public static int mobilesync_ready_to_send_changes_from_computer(MemorySegment client) {
        var mh$ = mobilesync_ready_to_send_changes_from_computer.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_ready_to_send_changes_from_computer", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Holder for mobilesync_send_changes. Its third parameter is the only C_CHAR in this class.
     */
    private static class mobilesync_send_changes {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_CHAR,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_send_changes");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_send_changes$descriptor() {
        return mobilesync_send_changes.DESC;
    }

    public static MethodHandle mobilesync_send_changes$handle() {
        return mobilesync_send_changes.HANDLE;
    }

    public static MemorySegment mobilesync_send_changes$address() {
        return mobilesync_send_changes.ADDR;
    }

    /**
     * is_last_record is a byte because its layout is C_CHAR. Passing a boolean or an int would not
     * match the handle type for invokeExact.
     */
    public static int mobilesync_send_changes(MemorySegment client, MemorySegment entities, byte is_last_record, MemorySegment actions) {
        var mh$ = mobilesync_send_changes.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_send_changes", client, entities, is_last_record, actions);
            }
            return (int)mh$.invokeExact(client, entities, is_last_record, actions);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_remap_identifiers {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_remap_identifiers");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_remap_identifiers$descriptor() {
        return mobilesync_remap_identifiers.DESC;
    }

    public static MethodHandle mobilesync_remap_identifiers$handle() {
        return mobilesync_remap_identifiers.HANDLE;
    }

    public static MemorySegment mobilesync_remap_identifiers$address() {
        return mobilesync_remap_identifiers.ADDR;
    }

    public static int mobilesync_remap_identifiers(MemorySegment client, MemorySegment mapping) {
        var mh$ = mobilesync_remap_identifiers.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_remap_identifiers", client, mapping);
            }
            return (int)mh$.invokeExact(client, mapping);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Holder for a function that returns a pointer; the first layout is the return type.
     */
    private static class mobilesync_anchors_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_anchors_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_anchors_new$descriptor() {
        return mobilesync_anchors_new.DESC;
    }

    public static MethodHandle mobilesync_anchors_new$handle() {
        return mobilesync_anchors_new.HANDLE;
    }

    public static MemorySegment mobilesync_anchors_new$address() {
        return mobilesync_anchors_new.ADDR;
    }

    /**
     * A C NULL result comes back as a segment whose address() is 0 (equal to MemorySegment.NULL),
     * never as Java null. Test the address before using the result.
     */
    public static MemorySegment mobilesync_anchors_new(MemorySegment device_anchor, MemorySegment computer_anchor) {
        var mh$ = mobilesync_anchors_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_anchors_new", device_anchor, computer_anchor);
            }
            // The MemorySegment cast is part of the exact call type, just as the int cast is in
            // the other wrappers.
            return (MemorySegment)mh$.invokeExact(device_anchor, computer_anchor);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class mobilesync_anchors_free {
        /**
         * ofVoid declares no return layout, so the handle's return type is void.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_anchors_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_anchors_free$descriptor() {
        return mobilesync_anchors_free.DESC;
    }

    public static MethodHandle mobilesync_anchors_free$handle() {
        return mobilesync_anchors_free.HANDLE;
    }

    public static MemorySegment mobilesync_anchors_free$address() {
        return mobilesync_anchors_free.ADDR;
    }

    public static void mobilesync_anchors_free(MemorySegment anchors) {
        var mh$ = mobilesync_anchors_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_anchors_free", anchors);
            }
            // No cast here because the handle returns void. Adding a cast would change the call
            // type and make invokeExact fail.
            mh$.invokeExact(anchors);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * A descriptor with only a return layout means the C function takes no arguments.
     */
    private static class mobilesync_actions_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_actions_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_actions_new$descriptor() {
        return mobilesync_actions_new.DESC;
    }

    public static MethodHandle mobilesync_actions_new$handle() {
        return mobilesync_actions_new.HANDLE;
    }

    public static MemorySegment mobilesync_actions_new$address() {
        return mobilesync_actions_new.ADDR;
    }

    /**
     * Same NULL rule as mobilesync_anchors_new: compare the returned address with 0 before use.
     */
    public static MemorySegment mobilesync_actions_new() {
        var mh$ = mobilesync_actions_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_actions_new");
            }
            // The empty argument list and the MemorySegment cast together match the handle type
            // exactly.
            return (MemorySegment)mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Invoker for the variadic native function mobilesync_actions_add; a separate
     * invoker is linked for each set of extra argument layouts.
     */
    public static class mobilesync_actions_add {
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.ofVoid(
                C_POINTER);
        /**
         * Resolved when this class is initialized, on the first makeInvoker or address call, so a
         * missing symbol fails that call rather than the loading of libimobiledevice_h.
         */
        private static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("mobilesync_actions_add");
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;

        /**
         * Private so that an invoker only comes from makeInvoker, which keeps handle, descriptor
         * and spreader in agreement with one another.
         */
        private mobilesync_actions_add(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * Each call links a fresh downcall handle, and linking is costly, so build one invoker per
         * distinct set of extra layouts and reuse it. With no layouts, the invoker calls the
         * function with actions alone.
         */
        public static mobilesync_actions_add makeInvoker(MemoryLayout... layouts) {
            // FunctionDescriptor is immutable, so appending returns a new descriptor. BASE_DESC
            // stays the one-pointer base shared by every invoker.
            var desc = BASE_DESC.appendArgumentLayouts(layouts);
            // The variadic part starts right after the fixed parameters, so the index is the fixed
            // count, 1 here for actions. Layouts from that index on are passed as C variadic
            // arguments. The native linker rejects layouts that C would promote, such as float,
            // char or short, so use double and int-sized layouts instead.
            var option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            var mh = Linker.nativeLinker()
                    .downcallHandle(ADDR, desc, option);
            // The trailing arguments are gathered into one Object[] of exactly layouts.length
            // elements, so the spread handle has type (MemorySegment, Object[])void. A call with a
            // different count fails with IllegalArgumentException. An element whose class does not
            // match its layout's carrier fails with ClassCastException.
            var spreaderHandle = mh.asSpreader(Object[].class, layouts.length);
            return new mobilesync_actions_add(mh, desc, spreaderHandle);
        }

        /**
         * The same symbol address serves every invoker, whatever its extra layouts.
         */
        public static MemorySegment address() {
            return ADDR;
        }

        /**
         * The unspread handle, which takes actions followed by each extra argument individually
         * rather than as an array.
         */
        public MethodHandle handle() {
            return handle;
        }

        public FunctionDescriptor descriptor() {
            return descriptor;
        }

        public void apply(MemorySegment actions, Object... args) {
            try {
                // TRACE_DOWNCALLS is checked on every call, before the native call, so the trace
                // records the arguments even when the call then fails.
                if (TRACE_DOWNCALLS) {
                    traceDowncall("mobilesync_actions_add", actions, args);
                }
                // The static types here must be exactly MemorySegment and Object[], with no result
                // used, to match the spread handle, or invokeExact throws
                // WrongMethodTypeException.
                spreader.invokeExact(actions, args);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable ex) {
                // invokeExact declares Throwable, but a downcall cannot raise a checked exception,
                // so this branch is not expected to run. It keeps apply free of a throws clause.
                throw new AssertionError("should not reach here", ex);
            }
        }
    }

    private static class mobilesync_actions_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            C_POINTER
        );
        /**
         * findOrThrow runs when this holder class is first initialized, so a missing symbol fails
         * only the first use of this one function, with ExceptionInInitializerError. Later uses
         * fail with NoClassDefFoundError, and the enclosing class still loads.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_actions_free");
        /**
         * Linked without options, so this is a fixed-arity call taking exactly the one pointer in
         * DESC.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor mobilesync_actions_free$descriptor() {
        return mobilesync_actions_free.DESC;
    }

    public static MethodHandle mobilesync_actions_free$handle() {
        return mobilesync_actions_free.HANDLE;
    }

    public static MemorySegment mobilesync_actions_free$address() {
        return mobilesync_actions_free.ADDR;
    }

    /**
     * Returns nothing, because the native function is described as void, unlike np_client_free and
     * preboard_client_free, which return an int.
     */
    public static void mobilesync_actions_free(MemorySegment actions) {
        var mh$ = mobilesync_actions_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("mobilesync_actions_free", actions);
            }
            mh$.invokeExact(actions);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             // Reached only by checked throwables, which a downcall does not raise. The wrap keeps
             // the method free of a throws clause.
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * NP_E_SUCCESS = 0
     * }
     */
    public static int NP_E_SUCCESS() {
        return NP_E_SUCCESS;
    }

    /**
     * {@snippet lang=c :
     * NP_E_INVALID_ARG = -1
     * }
     */
    public static int NP_E_INVALID_ARG() {
        return NP_E_INVALID_ARG;
    }

    /**
     * {@snippet lang=c :
     * NP_E_PLIST_ERROR = -2
     * }
     */
    public static int NP_E_PLIST_ERROR() {
        return NP_E_PLIST_ERROR;
    }

    /**
     * {@snippet lang=c :
     * NP_E_CONN_FAILED = -3
     * }
     */
    public static int NP_E_CONN_FAILED() {
        return NP_E_CONN_FAILED;
    }

    /**
     * {@snippet lang=c :
     * NP_E_UNKNOWN_ERROR = -256
     * }
     */
    public static int NP_E_UNKNOWN_ERROR() {
        return NP_E_UNKNOWN_ERROR;
    }

    /**
     * {@snippet lang=c :
     * np_client_t = pointer
     * }
     */
    public static final AddressLayout np_client_t = libimobiledevice_h.C_POINTER;

    private static class np_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("np_client_new");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_client_new$descriptor() {
        return np_client_new.DESC;
    }

    public static MethodHandle np_client_new$handle() {
        return np_client_new.HANDLE;
    }

    public static MemorySegment np_client_new$address() {
        return np_client_new.ADDR;
    }

    /**
     * All three arguments are raw addresses, passed through without checks, and the native int
     * result is returned unchanged.
     */
    public static int np_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = np_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_client_new", device, service, client);
            }
            // invokeExact needs the call-site type to match the handle exactly. The three static
            // MemorySegment arguments and the (int) cast on the result are both required; dropping
            // the cast makes the call fail with WrongMethodTypeException.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("np_client_start_service");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_client_start_service$descriptor() {
        return np_client_start_service.DESC;
    }

    public static MethodHandle np_client_start_service$handle() {
        return np_client_start_service.HANDLE;
    }

    public static MemorySegment np_client_start_service$address() {
        return np_client_start_service.ADDR;
    }

    public static int np_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = np_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_client_free {
        /**
         * Unlike mobilesync_actions_free, this free function returns an int result alongside
         * releasing the client.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("np_client_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_client_free$descriptor() {
        return np_client_free.DESC;
    }

    public static MethodHandle np_client_free$handle() {
        return np_client_free.HANDLE;
    }

    public static MemorySegment np_client_free$address() {
        return np_client_free.ADDR;
    }

    public static int np_client_free(MemorySegment client) {
        var mh$ = np_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_post_notification {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("np_post_notification");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_post_notification$descriptor() {
        return np_post_notification.DESC;
    }

    public static MethodHandle np_post_notification$handle() {
        return np_post_notification.HANDLE;
    }

    public static MemorySegment np_post_notification$address() {
        return np_post_notification.ADDR;
    }

    public static int np_post_notification(MemorySegment client, MemorySegment notification) {
        var mh$ = np_post_notification.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_post_notification", client, notification);
            }
            return (int)mh$.invokeExact(client, notification);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_observe_notification {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("np_observe_notification");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_observe_notification$descriptor() {
        return np_observe_notification.DESC;
    }

    public static MethodHandle np_observe_notification$handle() {
        return np_observe_notification.HANDLE;
    }

    public static MemorySegment np_observe_notification$address() {
        return np_observe_notification.ADDR;
    }

    public static int np_observe_notification(MemorySegment client, MemorySegment notification) {
        var mh$ = np_observe_notification.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_observe_notification", client, notification);
            }
            return (int)mh$.invokeExact(client, notification);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_observe_notifications {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("np_observe_notifications");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_observe_notifications$descriptor() {
        return np_observe_notifications.DESC;
    }

    public static MethodHandle np_observe_notifications$handle() {
        return np_observe_notifications.HANDLE;
    }

    public static MemorySegment np_observe_notifications$address() {
        return np_observe_notifications.ADDR;
    }

    public static int np_observe_notifications(MemorySegment client, MemorySegment notification_spec) {
        var mh$ = np_observe_notifications.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_observe_notifications", client, notification_spec);
            }
            return (int)mh$.invokeExact(client, notification_spec);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class np_set_notify_callback {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("np_set_notify_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor np_set_notify_callback$descriptor() {
        return np_set_notify_callback.DESC;
    }

    public static MethodHandle np_set_notify_callback$handle() {
        return np_set_notify_callback.HANDLE;
    }

    public static MemorySegment np_set_notify_callback$address() {
        return np_set_notify_callback.ADDR;
    }

    /**
     * notify_cb is passed as a raw address. If it is an upcall stub, its arena has to stay open
     * for as long as native code may still call it.
     */
    public static int np_set_notify_callback(MemorySegment client, MemorySegment notify_cb, MemorySegment user_data) {
        var mh$ = np_set_notify_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("np_set_notify_callback", client, notify_cb, user_data);
            }
            return (int)mh$.invokeExact(client, notify_cb, user_data);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The PREBOARD codes keep 0, -1 and -2 with the same names as NP_E but extend further,
     * skipping from -6 to -10 and ending at -256.
     */
    private static final int PREBOARD_E_SUCCESS = (int)0L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_SUCCESS = 0
     * }
     */
    public static int PREBOARD_E_SUCCESS() {
        return PREBOARD_E_SUCCESS;
    }

    private static final int PREBOARD_E_INVALID_ARG = (int)-1L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_INVALID_ARG = -1
     * }
     */
    public static int PREBOARD_E_INVALID_ARG() {
        return PREBOARD_E_INVALID_ARG;
    }

    private static final int PREBOARD_E_PLIST_ERROR = (int)-2L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_PLIST_ERROR = -2
     * }
     */
    public static int PREBOARD_E_PLIST_ERROR() {
        return PREBOARD_E_PLIST_ERROR;
    }

    private static final int PREBOARD_E_MUX_ERROR = (int)-3L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_MUX_ERROR = -3
     * }
     */
    public static int PREBOARD_E_MUX_ERROR() {
        return PREBOARD_E_MUX_ERROR;
    }

    private static final int PREBOARD_E_SSL_ERROR = (int)-4L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_SSL_ERROR = -4
     * }
     */
    public static int PREBOARD_E_SSL_ERROR() {
        return PREBOARD_E_SSL_ERROR;
    }

    private static final int PREBOARD_E_NOT_ENOUGH_DATA = (int)-5L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_NOT_ENOUGH_DATA = -5
     * }
     */
    public static int PREBOARD_E_NOT_ENOUGH_DATA() {
        return PREBOARD_E_NOT_ENOUGH_DATA;
    }

    private static final int PREBOARD_E_TIMEOUT = (int)-6L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_TIMEOUT = -6
     * }
     */
    public static int PREBOARD_E_TIMEOUT() {
        return PREBOARD_E_TIMEOUT;
    }

    private static final int PREBOARD_E_OP_IN_PROGRESS = (int)-10L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_OP_IN_PROGRESS = -10
     * }
     */
    public static int PREBOARD_E_OP_IN_PROGRESS() {
        return PREBOARD_E_OP_IN_PROGRESS;
    }

    private static final int PREBOARD_E_UNKNOWN_ERROR = (int)-256L;

    /**
     * {@snippet lang=c :
     * PREBOARD_E_UNKNOWN_ERROR = -256
     * }
     */
    public static int PREBOARD_E_UNKNOWN_ERROR() {
        return PREBOARD_E_UNKNOWN_ERROR;
    }

    /**
     * {@snippet lang=c :
     * preboard_client_t = pointer
     * }
     */
    public static final AddressLayout preboard_client_t = libimobiledevice_h.C_POINTER;

    /**
     * These SERVICE_E codes reuse numbers with other meanings: -5 is START_SERVICE_ERROR here but
     * NOT_ENOUGH_DATA among the PREBOARD codes, and timeout is -7 here against -6 there. A status
     * must be read against the code family of the call that returned it.
     */
    private static final int SERVICE_E_SUCCESS = (int)0L;

    private static final int SERVICE_E_INVALID_ARG = (int)-1L;

    private static final int SERVICE_E_MUX_ERROR = (int)-3L;

    private static final int SERVICE_E_SSL_ERROR = (int)-4L;

    private static final int SERVICE_E_START_SERVICE_ERROR = (int)-5L;

    private static final int SERVICE_E_NOT_ENOUGH_DATA = (int)-6L;

    private static final int SERVICE_E_TIMEOUT = (int)-7L;

    private static final int SERVICE_E_UNKNOWN_ERROR = (int)-256L;

    private static class preboard_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_client_new");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_client_new$descriptor() {
        return preboard_client_new.DESC;
    }

    public static MethodHandle preboard_client_new$handle() {
        return preboard_client_new.HANDLE;
    }

    public static MemorySegment preboard_client_new$address() {
        return preboard_client_new.ADDR;
    }

    public static int preboard_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = preboard_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_client_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_client_start_service");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_client_start_service$descriptor() {
        return preboard_client_start_service.DESC;
    }

    public static MethodHandle preboard_client_start_service$handle() {
        return preboard_client_start_service.HANDLE;
    }

    public static MemorySegment preboard_client_start_service$address() {
        return preboard_client_start_service.ADDR;
    }

    public static int preboard_client_start_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = preboard_client_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_client_start_service", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_client_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_client_free$descriptor() {
        return preboard_client_free.DESC;
    }

    public static MethodHandle preboard_client_free$handle() {
        return preboard_client_free.HANDLE;
    }

    public static MemorySegment preboard_client_free$address() {
        return preboard_client_free.ADDR;
    }

    public static int preboard_client_free(MemorySegment client) {
        var mh$ = preboard_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_send");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_send$descriptor() {
        return preboard_send.DESC;
    }

    public static MethodHandle preboard_send$handle() {
        return preboard_send.HANDLE;
    }

    public static MemorySegment preboard_send$address() {
        return preboard_send.ADDR;
    }

    public static int preboard_send(MemorySegment client, MemorySegment plist) {
        var mh$ = preboard_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_send", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class preboard_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_receive");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor preboard_receive$descriptor() {
        return preboard_receive.DESC;
    }

    public static MethodHandle preboard_receive$handle() {
        return preboard_receive.HANDLE;
    }

    public static MemorySegment preboard_receive$address() {
        return preboard_receive.ADDR;
    }

    /**
     * Declared identically to preboard_send, with two pointers in and an int out. The descriptor
     * alone does not show whether plist is read or written.
     */
    public static int preboard_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = preboard_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_receive", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Java bindings to native libimobiledevice functions. Each function gets a private holder class
     * plus four public members: a descriptor, a method handle, an address and a typed wrapper. The int
     * each wrapper returns is the native status code, passed through unchanged. Native failures never
     * become Java exceptions here; callers compare the result against the code accessors below.
     */

    /**
     * Holder class: the symbol lookup and handle creation run on first use of this holder, not
     * when the outer class loads. A missing symbol therefore breaks only the functions that are
     * actually used.
     */
    private static class preboard_receive_with_timeout {
        /**
         * Return type first, then one layout per native parameter, in order. The wrapper's Java
         * parameter types and its (int) cast must match this list exactly.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT
        );
        /**
         * If the symbol is absent, findOrThrow throws during class initialisation. The first call
         * then fails with ExceptionInInitializerError, and every later call fails with
         * NoClassDefFoundError.
         */
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_receive_with_timeout");
        /**
         * Built once and shared by all callers, so the per-call cost is only the downcall itself.
         */
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    /**
     * Calling any of these three accessors also initialises the holder, so each can fail the same
     * way as the first wrapper call.
     */
    public static FunctionDescriptor preboard_receive_with_timeout$descriptor() {
        return preboard_receive_with_timeout.DESC;
    }
    public static MethodHandle preboard_receive_with_timeout$handle() {
        return preboard_receive_with_timeout.HANDLE;
    }
    public static MemorySegment preboard_receive_with_timeout$address() {
        return preboard_receive_with_timeout.ADDR;
    }
    /**
     * Receives a message with a millisecond timeout. Pointer arguments cross as raw addresses,
     * with no null check or bounds check on this side.
     */
    public static int preboard_receive_with_timeout(MemorySegment client, MemorySegment plist, int timeout_ms) {
        var mh$ = preboard_receive_with_timeout.HANDLE;
        try {
            // The trace is emitted before the native call, so a call that crashes or hangs is
            // still logged.
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_receive_with_timeout", client, plist, timeout_ms);
            }
            // invokeExact does no conversions. Changing a parameter type, an argument count or the
            // cast without changing DESC throws WrongMethodTypeException at run time.
            return (int)mh$.invokeExact(client, plist, timeout_ms);
        } catch (Error | RuntimeException ex) {
            // Unchecked throwables, including a WrongMethodTypeException from a signature
            // mismatch, reach the caller unwrapped.
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact declares Throwable, but a downcall raises no checked exception, so this
            // branch only satisfies the compiler.
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Takes four pointers: client, manifest, callback and user data. The callback must be a native
     * upcall stub address, not a Java object.
     */
    private static class preboard_create_stashbag {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_create_stashbag");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor preboard_create_stashbag$descriptor() {
        return preboard_create_stashbag.DESC;
    }
    public static MethodHandle preboard_create_stashbag$handle() {
        return preboard_create_stashbag.HANDLE;
    }
    public static MemorySegment preboard_create_stashbag$address() {
        return preboard_create_stashbag.ADDR;
    }
    public static int preboard_create_stashbag(MemorySegment client, MemorySegment manifest, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = preboard_create_stashbag.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_create_stashbag", client, manifest, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, manifest, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Same descriptor shape as preboard_create_stashbag. The two differ only in the native symbol
     * they bind.
     */
    private static class preboard_commit_stashbag {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("preboard_commit_stashbag");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor preboard_commit_stashbag$descriptor() {
        return preboard_commit_stashbag.DESC;
    }
    public static MethodHandle preboard_commit_stashbag$handle() {
        return preboard_commit_stashbag.HANDLE;
    }
    public static MemorySegment preboard_commit_stashbag$address() {
        return preboard_commit_stashbag.ADDR;
    }
    public static int preboard_commit_stashbag(MemorySegment client, MemorySegment manifest, MemorySegment status_cb, MemorySegment user_data) {
        var mh$ = preboard_commit_stashbag.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("preboard_commit_stashbag", client, manifest, status_cb, user_data);
            }
            return (int)mh$.invokeExact(client, manifest, status_cb, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * The constants are private; callers read them only through these accessors.
     */
    public static int SERVICE_E_SUCCESS() { return SERVICE_E_SUCCESS; }
    public static int SERVICE_E_INVALID_ARG() { return SERVICE_E_INVALID_ARG; }
    public static int SERVICE_E_MUX_ERROR() { return SERVICE_E_MUX_ERROR; }
    public static int SERVICE_E_SSL_ERROR() { return SERVICE_E_SSL_ERROR; }
    public static int SERVICE_E_START_SERVICE_ERROR() { return SERVICE_E_START_SERVICE_ERROR; }
    public static int SERVICE_E_NOT_ENOUGH_DATA() { return SERVICE_E_NOT_ENOUGH_DATA; }
    public static int SERVICE_E_TIMEOUT() { return SERVICE_E_TIMEOUT; }
    public static int SERVICE_E_UNKNOWN_ERROR() { return SERVICE_E_UNKNOWN_ERROR; }

    /**
     * An opaque handle to native state, carried as a plain address. Java reads no fields from it.
     */
    public static final AddressLayout service_client_t = C_POINTER;

    private static class service_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_client_new");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_client_new$descriptor() {
        return service_client_new.DESC;
    }
    public static MethodHandle service_client_new$handle() {
        return service_client_new.HANDLE;
    }
    public static MemorySegment service_client_new$address() {
        return service_client_new.ADDR;
    }
    /**
     * The client argument is a raw address; its contents after the call depend on the native
     * function.
     */
    public static int service_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        var mh$ = service_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_client_new", device, service, client);
            }
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Six pointer parameters and an int result. constructor_func must be a native function
     * address, for example an upcall stub, because it is passed through unchanged.
     */
    private static class service_client_factory_start_service {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_client_factory_start_service");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_client_factory_start_service$descriptor() {
        return service_client_factory_start_service.DESC;
    }
    public static MethodHandle service_client_factory_start_service$handle() {
        return service_client_factory_start_service.HANDLE;
    }
    public static MemorySegment service_client_factory_start_service$address() {
        return service_client_factory_start_service.ADDR;
    }
    /**
     * Arguments are passed in declaration order. Reordering them here without reordering DESC
     * would still type-check at run time, because all six are pointers, and would silently pass
     * the wrong addresses.
     */
    public static int service_client_factory_start_service(
            MemorySegment device,
            MemorySegment service_name,
            MemorySegment client,
            MemorySegment label,
            MemorySegment constructor_func,
            MemorySegment error_code) {
        var mh$ = service_client_factory_start_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_client_factory_start_service",
                        device,
                        service_name,
                        client,
                        label,
                        constructor_func,
                        error_code);
            }
            return (int) mh$.invokeExact(
                    device,
                    service_name,
                    client,
                    label,
                    constructor_func,
                    error_code);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class service_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_client_free");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_client_free$descriptor() {
        return service_client_free.DESC;
    }
    public static MethodHandle service_client_free$handle() {
        return service_client_free.HANDLE;
    }
    public static MemorySegment service_client_free$address() {
        return service_client_free.ADDR;
    }
    /**
     * After this call the handle must not be passed to any other service_ function. Nothing on the
     * Java side invalidates the MemorySegment.
     */
    public static int service_client_free(MemorySegment client) {
        var mh$ = service_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    private static class service_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_send");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_send$descriptor() {
        return service_send.DESC;
    }
    public static MethodHandle service_send$handle() {
        return service_send.HANDLE;
    }
    public static MemorySegment service_send$address() {
        return service_send.ADDR;
    }
    /**
     * size is a signed Java int mapped to C_INT, so values above Integer.MAX_VALUE cannot be
     * expressed. The data segment should cover at least size bytes.
     */
    public static int service_send(MemorySegment client, MemorySegment data, int size, MemorySegment sent) {
        var mh$ = service_send.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_send", client, data, size, sent);
            }
            return (int)mh$.invokeExact(client, data, size, sent);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Same as service_receive plus a trailing C_INT timeout. The extra parameter is last, so the
     * two argument lists line up except for the final position.
     */
    private static class service_receive_with_timeout {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT, C_POINTER, C_INT
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_receive_with_timeout");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_receive_with_timeout$descriptor() {
        return service_receive_with_timeout.DESC;
    }
    public static MethodHandle service_receive_with_timeout$handle() {
        return service_receive_with_timeout.HANDLE;
    }
    public static MemorySegment service_receive_with_timeout$address() {
        return service_receive_with_timeout.ADDR;
    }
    /**
     * timeout is the fifth argument, after received. Swapping it with size still type-checks,
     * because both are int.
     */
    public static int service_receive_with_timeout(MemorySegment client, MemorySegment data, int size, MemorySegment received, int timeout) {
        var mh$ = service_receive_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_receive_with_timeout", client, data, size, received, timeout);
            }
            return (int)mh$.invokeExact(client, data, size, received, timeout);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * The blocking variant has no timeout argument. The number of bytes received is reported
     * through the received address, not the return value.
     */
    private static class service_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER, C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_receive");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_receive$descriptor() {
        return service_receive.DESC;
    }
    public static MethodHandle service_receive$handle() {
        return service_receive.HANDLE;
    }
    public static MemorySegment service_receive$address() {
        return service_receive.ADDR;
    }
    public static int service_receive(MemorySegment client, MemorySegment data, int size, MemorySegment received) {
        var mh$ = service_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_receive", client, data, size, received);
            }
            return (int)mh$.invokeExact(client, data, size, received);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    private static class service_enable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_enable_ssl");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_enable_ssl$descriptor() {
        return service_enable_ssl.DESC;
    }
    public static MethodHandle service_enable_ssl$handle() {
        return service_enable_ssl.HANDLE;
    }
    public static MemorySegment service_enable_ssl$address() {
        return service_enable_ssl.ADDR;
    }
    public static int service_enable_ssl(MemorySegment client) {
        var mh$ = service_enable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_enable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    private static class service_disable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_disable_ssl");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_disable_ssl$descriptor() {
        return service_disable_ssl.DESC;
    }
    public static MethodHandle service_disable_ssl$handle() {
        return service_disable_ssl.HANDLE;
    }
    public static MemorySegment service_disable_ssl$address() {
        return service_disable_ssl.ADDR;
    }
    public static int service_disable_ssl(MemorySegment client) {
        var mh$ = service_disable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_disable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * The flag is passed as a single C char. Its Java carrier is byte, so callers must pass a
     * byte, such as (byte) 1, not a boolean or int.
     */
    private static class service_disable_bypass_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_CHAR
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_disable_bypass_ssl");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_disable_bypass_ssl$descriptor() {
        return service_disable_bypass_ssl.DESC;
    }
    public static MethodHandle service_disable_bypass_ssl$handle() {
        return service_disable_bypass_ssl.HANDLE;
    }
    public static MemorySegment service_disable_bypass_ssl$address() {
        return service_disable_bypass_ssl.ADDR;
    }
    /**
     * The sslBypass byte is forwarded as is. Any nonzero value reaches native code unchanged.
     */
    public static int service_disable_bypass_ssl(MemorySegment client, byte sslBypass) {
        var mh$ = service_disable_bypass_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_disable_bypass_ssl", client, sslBypass);
            }
            return (int)mh$.invokeExact(client, sslBypass);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }


    /**
     * Both arguments are raw addresses. The connection value the native side provides is only as
     * valid as the client handle it came from.
     */
    private static class service_get_connection {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT, C_POINTER, C_POINTER
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("service_get_connection");
        public static final MethodHandle HANDLE =
                Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    public static FunctionDescriptor service_get_connection$descriptor() {
        return service_get_connection.DESC;
    }
    public static MethodHandle service_get_connection$handle() {
        return service_get_connection.HANDLE;
    }
    public static MemorySegment service_get_connection$address() {
        return service_get_connection.ADDR;
    }
    public static int service_get_connection(MemorySegment client, MemorySegment connection) {
        var mh$ = service_get_connection.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("service_get_connection", client, connection);
            }
            return (int)mh$.invokeExact(client, connection);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Property-list service codes: -1, -3, -4 and -256 mean the same as in the service family. -5
     * and -6 follow their own numbering.
     */
    private static final int PROPERTY_LIST_SERVICE_E_SUCCESS           = 0;
    private static final int PROPERTY_LIST_SERVICE_E_INVALID_ARG       = -1;
    private static final int PROPERTY_LIST_SERVICE_E_PLIST_ERROR       = -2;
    private static final int PROPERTY_LIST_SERVICE_E_MUX_ERROR         = -3;
    private static final int PROPERTY_LIST_SERVICE_E_SSL_ERROR         = -4;
    private static final int PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT   = -5;
    private static final int PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA   = -6;
    private static final int PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR     = -256;
    public static int PROPERTY_LIST_SERVICE_E_SUCCESS() { return PROPERTY_LIST_SERVICE_E_SUCCESS; }
    public static int PROPERTY_LIST_SERVICE_E_INVALID_ARG() { return PROPERTY_LIST_SERVICE_E_INVALID_ARG; }
    public static int PROPERTY_LIST_SERVICE_E_PLIST_ERROR() { return PROPERTY_LIST_SERVICE_E_PLIST_ERROR; }
    public static int PROPERTY_LIST_SERVICE_E_MUX_ERROR() { return PROPERTY_LIST_SERVICE_E_MUX_ERROR; }
    public static int PROPERTY_LIST_SERVICE_E_SSL_ERROR() { return PROPERTY_LIST_SERVICE_E_SSL_ERROR; }
    public static int PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT() { return PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT; }
    public static int PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA() { return PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA; }
    public static int PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR() { return PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR; }

    /**
     * The same representation as service_client_t, a bare address to an opaque native structure.
     */
    public static final AddressLayout property_list_service_client_t = C_POINTER;
    private static final int RESTORE_E_SUCCESS              = 0;
    private static final int RESTORE_E_INVALID_ARG          = -1;
    private static final int RESTORE_E_PLIST_ERROR          = -2;
    private static final int RESTORE_E_MUX_ERROR            = -3;
    private static final int RESTORE_E_NOT_ENOUGH_DATA      = -4;
    private static final int RESTORE_E_RECEIVE_TIMEOUT      = -5;
    private static final int RESTORE_E_UNKNOWN_ERROR        = -256;

    /**
     * Each native function is exposed four ways: descriptor, handle, address and a typed wrapper. All
     * four share one lazily initialized holder.
     */

    /**
     * Each function has its own holder class, so its symbol is resolved and its handle linked only
     * on first use. A symbol missing from the loaded library breaks only the bindings that touch
     * it, not the whole class.
     */
    private static class property_list_service_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Because this runs
         * during the holder's static initialization, the first use reports it as
         * ExceptionInInitializerError and later uses as NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Calling any of these accessors initializes the holder, so they fail the same way as the
     * function itself when the symbol is missing.
     */
    public static FunctionDescriptor property_list_service_client_new$descriptor() {
        return property_list_service_client_new.DESC;
    }

    public static MethodHandle property_list_service_client_new$handle() {
        return property_list_service_client_new.HANDLE;
    }

    public static MemorySegment property_list_service_client_new$address() {
        return property_list_service_client_new.ADDR;
    }

    /**
     * Returns the native status code as is. A nonzero result is not turned into an exception here,
     * so callers must check it themselves.
     */
    public static int property_list_service_client_new(MemorySegment device, MemorySegment service, MemorySegment client) {
        // Reading HANDLE is what triggers the holder's initialization and symbol lookup on the
        // first call, so a missing symbol fails here rather than at class load.
        var mh$ = property_list_service_client_new.HANDLE;
        try {
            // The trace is emitted before the native call, so a call that then fails or crashes
            // still shows up with its arguments.
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_client_new", device, service, client);
            }
            // invokeExact needs the call-site type to match DESC exactly, so the (int) cast and
            // the declared parameter types are part of the contract. A differently typed call site
            // throws WrongMethodTypeException. Pointer arguments must be native segments or
            // MemorySegment.NULL; the linker rejects a heap segment with IllegalArgumentException.
            return (int)mh$.invokeExact(device, service, client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_client_free$descriptor() {
        return property_list_service_client_free.DESC;
    }

    public static MethodHandle property_list_service_client_free$handle() {
        return property_list_service_client_free.HANDLE;
    }

    public static MemorySegment property_list_service_client_free$address() {
        return property_list_service_client_free.ADDR;
    }

    /**
     * client is passed by address only. Closing the arena that owns that segment and releasing the
     * native object are separate steps, and neither implies the other.
     */
    public static int property_list_service_client_free(MemorySegment client) {
        var mh$ = property_list_service_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_send_xml_plist {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_send_xml_plist");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_send_xml_plist$descriptor() {
        return property_list_service_send_xml_plist.DESC;
    }

    public static MethodHandle property_list_service_send_xml_plist$handle() {
        return property_list_service_send_xml_plist.HANDLE;
    }

    public static MemorySegment property_list_service_send_xml_plist$address() {
        return property_list_service_send_xml_plist.ADDR;
    }

    public static int property_list_service_send_xml_plist(MemorySegment client, MemorySegment plist) {
        var mh$ = property_list_service_send_xml_plist.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_send_xml_plist", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * This has the same descriptor and Java signature as the XML variant, so swapping the two
     * still compiles. Only the native side decides the encoding.
     */
    private static class property_list_service_send_binary_plist {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_send_binary_plist");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_send_binary_plist$descriptor() {
        return property_list_service_send_binary_plist.DESC;
    }

    public static MethodHandle property_list_service_send_binary_plist$handle() {
        return property_list_service_send_binary_plist.HANDLE;
    }

    public static MemorySegment property_list_service_send_binary_plist$address() {
        return property_list_service_send_binary_plist.ADDR;
    }

    public static int property_list_service_send_binary_plist(MemorySegment client, MemorySegment plist) {
        var mh$ = property_list_service_send_binary_plist.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_send_binary_plist", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    /**
     * Differs from the plain receive only by the trailing C_INT. The order of DESC entries must
     * match the wrapper's parameter order, or invokeExact fails.
     */
    private static class property_list_service_receive_plist_with_timeout {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_receive_plist_with_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_receive_plist_with_timeout$descriptor() {
        return property_list_service_receive_plist_with_timeout.DESC;
    }

    public static MethodHandle property_list_service_receive_plist_with_timeout$handle() {
        return property_list_service_receive_plist_with_timeout.HANDLE;
    }

    public static MemorySegment property_list_service_receive_plist_with_timeout$address() {
        return property_list_service_receive_plist_with_timeout.ADDR;
    }

    /**
     * timeout goes to native code as a 32-bit C int, with no range check or unit conversion on the
     * Java side.
     */
    public static int property_list_service_receive_plist_with_timeout(MemorySegment client, MemorySegment plist, int timeout) {
        var mh$ = property_list_service_receive_plist_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_receive_plist_with_timeout", client, plist, timeout);
            }
            return (int)mh$.invokeExact(client, plist, timeout);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_receive_plist {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_receive_plist");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_receive_plist$descriptor() {
        return property_list_service_receive_plist.DESC;
    }

    public static MethodHandle property_list_service_receive_plist$handle() {
        return property_list_service_receive_plist.HANDLE;
    }

    public static MemorySegment property_list_service_receive_plist$address() {
        return property_list_service_receive_plist.ADDR;
    }

    public static int property_list_service_receive_plist(MemorySegment client, MemorySegment plist) {
        var mh$ = property_list_service_receive_plist.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_receive_plist", client, plist);
            }
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_enable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_enable_ssl");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_enable_ssl$descriptor() {
        return property_list_service_enable_ssl.DESC;
    }

    public static MethodHandle property_list_service_enable_ssl$handle() {
        return property_list_service_enable_ssl.HANDLE;
    }

    public static MemorySegment property_list_service_enable_ssl$address() {
        return property_list_service_enable_ssl.ADDR;
    }

    public static int property_list_service_enable_ssl(MemorySegment client) {
        var mh$ = property_list_service_enable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_enable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_disable_ssl {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_disable_ssl");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_disable_ssl$descriptor() {
        return property_list_service_disable_ssl.DESC;
    }

    public static MethodHandle property_list_service_disable_ssl$handle() {
        return property_list_service_disable_ssl.HANDLE;
    }

    public static MemorySegment property_list_service_disable_ssl$address() {
        return property_list_service_disable_ssl.ADDR;
    }

    public static int property_list_service_disable_ssl(MemorySegment client) {
        var mh$ = property_list_service_disable_ssl.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_disable_ssl", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class property_list_service_get_service_client {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("property_list_service_get_service_client");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor property_list_service_get_service_client$descriptor() {
        return property_list_service_get_service_client.DESC;
    }

    public static MethodHandle property_list_service_get_service_client$handle() {
        return property_list_service_get_service_client.HANDLE;
    }

    public static MemorySegment property_list_service_get_service_client$address() {
        return property_list_service_get_service_client.ADDR;
    }

    public static int property_list_service_get_service_client(MemorySegment client, MemorySegment service_client) {
        var mh$ = property_list_service_get_service_client.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("property_list_service_get_service_client", client, service_client);
            }
            return (int)mh$.invokeExact(client, service_client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    public static int RESTORE_E_SUCCESS() {
        return RESTORE_E_SUCCESS;
    }

    public static int RESTORE_E_INVALID_ARG() {
        return RESTORE_E_INVALID_ARG;
    }

    public static int RESTORE_E_PLIST_ERROR() {
        return RESTORE_E_PLIST_ERROR;
    }

    public static int RESTORE_E_MUX_ERROR() {
        return RESTORE_E_MUX_ERROR;
    }

    public static int RESTORE_E_NOT_ENOUGH_DATA() {
        return RESTORE_E_NOT_ENOUGH_DATA;
    }

    public static int RESTORE_E_RECEIVE_TIMEOUT() {
        return RESTORE_E_RECEIVE_TIMEOUT;
    }

    public static int RESTORE_E_UNKNOWN_ERROR() {
        return RESTORE_E_UNKNOWN_ERROR;
    }

    /**
     * A pointer-sized opaque handle. Java code only passes its address to native calls, and
     * nothing here reads through it.
     */
    public static final AddressLayout restored_client_t = libimobiledevice_h.C_POINTER;

    /**
     * These codes match the RESTORE_E family for 0 to -3 but diverge from -4 on: -4 means
     * SSL_ERROR here and NOT_ENOUGH_DATA there, and the timeout is -6 here against -5 there. A
     * status must be read against the family of the call that returned it.
     */
    private static final int REVERSE_PROXY_E_SUCCESS = (int)0L;

    private static final int REVERSE_PROXY_E_INVALID_ARG = (int)-1L;

    private static final int REVERSE_PROXY_E_PLIST_ERROR = (int)-2L;

    private static final int REVERSE_PROXY_E_MUX_ERROR = (int)-3L;

    private static final int REVERSE_PROXY_E_SSL_ERROR = (int)-4L;

    private static final int REVERSE_PROXY_E_NOT_ENOUGH_DATA = (int)-5L;

    private static final int REVERSE_PROXY_E_TIMEOUT = (int)-6L;

    private static final int REVERSE_PROXY_E_UNKNOWN_ERROR = (int)-256L;

    private static class restored_client_new {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_client_new");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_client_new$descriptor() {
        return restored_client_new.DESC;
    }

    public static MethodHandle restored_client_new$handle() {
        return restored_client_new.HANDLE;
    }

    public static MemorySegment restored_client_new$address() {
        return restored_client_new.ADDR;
    }

    /**
     * label is passed as a raw address. A Java String must first be copied into a native segment,
     * for example with Arena.allocateFrom, and that arena must stay open for the whole call.
     */
    public static int restored_client_new(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = restored_client_new.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_client_new", device, client, label);
            }
            return (int)mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_client_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_client_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_client_free$descriptor() {
        return restored_client_free.DESC;
    }

    public static MethodHandle restored_client_free$handle() {
        return restored_client_free.HANDLE;
    }

    public static MemorySegment restored_client_free$address() {
        return restored_client_free.ADDR;
    }

    public static int restored_client_free(MemorySegment client) {
        var mh$ = restored_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_client_free", client);
            }
            return (int)mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_query_type {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_query_type");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_query_type$descriptor() {
        return restored_query_type.DESC;
    }

    public static MethodHandle restored_query_type$handle() {
        return restored_query_type.HANDLE;
    }

    public static MemorySegment restored_query_type$address() {
        return restored_query_type.ADDR;
    }

    /**
     * type and version are passed as raw addresses. Any segment given here must stay valid until
     * the call returns, because the native side reads or writes through the address, not through a
     * Java copy.
     */
    public static int restored_query_type(MemorySegment client, MemorySegment type, MemorySegment version) {
        var mh$ = restored_query_type.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_query_type", client, type, version);
            }
            return (int)mh$.invokeExact(client, type, version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_query_value {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_query_value");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_query_value$descriptor() {
        return restored_query_value.DESC;
    }

    public static MethodHandle restored_query_value$handle() {
        return restored_query_value.HANDLE;
    }

    public static MemorySegment restored_query_value$address() {
        return restored_query_value.ADDR;
    }

    public static int restored_query_value(MemorySegment client, MemorySegment key, MemorySegment value) {
        var mh$ = restored_query_value.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_query_value", client, key, value);
            }
            return (int)mh$.invokeExact(client, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_get_value {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_get_value");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_get_value$descriptor() {
        return restored_get_value.DESC;
    }

    public static MethodHandle restored_get_value$handle() {
        return restored_get_value.HANDLE;
    }

    public static MemorySegment restored_get_value$address() {
        return restored_get_value.ADDR;
    }

    public static int restored_get_value(MemorySegment client, MemorySegment key, MemorySegment value) {
        var mh$ = restored_get_value.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_get_value", client, key, value);
            }
            return (int)mh$.invokeExact(client, key, value);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable throwable$) {
            throw new AssertionError("should not reach here", throwable$);
        }
    }

    private static class restored_send {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_send");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_send$descriptor() {
        return restored_send.DESC;
    }

    /**
     * Callers invoking this handle directly must pass exactly two MemorySegment arguments and cast
     * the result to int to match DESC.
     */
    public static MethodHandle restored_send$handle() {
        return restored_send.HANDLE;
    }

    public static MemorySegment restored_send$address() {
        return restored_send.ADDR;
    }

    /**
     * Static bindings to native restored and reverse proxy functions. Every wrapper returns the native
     * result unchanged, so callers check the error codes themselves.
     */

    /**
     * Pointer arguments must be native segments; to pass a C NULL use MemorySegment.NULL, since a
     * Java null is rejected.
     */
    public static int restored_send(MemorySegment client, MemorySegment plist) {
        var mh$ = libimobiledevice_h.restored_send.HANDLE;
        try {
            // The flag is tested first so a call does no tracing work when tracing is off.
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_send", client, plist);
            }
            // invokeExact needs an exact type match: the static argument types and the (int) cast
            // must equal the descriptor's carriers, here (MemorySegment, MemorySegment) -> int.
            // Dropping the cast or changing a parameter type makes the call fail with
            // WrongMethodTypeException.
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_receive {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * These accessors expose the raw descriptor, handle and symbol address; calling the handle
     * directly with invokeExact carries the same exact-type rule as the wrapper.
     */
    public static FunctionDescriptor restored_receive$descriptor() {
        return libimobiledevice_h.restored_receive.DESC;
    }

    public static MethodHandle restored_receive$handle() {
        return libimobiledevice_h.restored_receive.HANDLE;
    }

    public static MemorySegment restored_receive$address() {
        return libimobiledevice_h.restored_receive.ADDR;
    }

    public static int restored_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = libimobiledevice_h.restored_receive.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_receive", client, plist);
            }
            return (int) mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_goodbye {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_goodbye");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_goodbye$descriptor() {
        return libimobiledevice_h.restored_goodbye.DESC;
    }

    public static MethodHandle restored_goodbye$handle() {
        return libimobiledevice_h.restored_goodbye.HANDLE;
    }

    public static MemorySegment restored_goodbye$address() {
        return libimobiledevice_h.restored_goodbye.ADDR;
    }

    public static int restored_goodbye(MemorySegment client) {
        var mh$ = libimobiledevice_h.restored_goodbye.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_goodbye", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_start_restore {
        /**
         * invokeExact requires C_LONG's carrier to be Java long, matching the version parameter of
         * the wrapper.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_LONG
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_start_restore");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_start_restore$descriptor() {
        return libimobiledevice_h.restored_start_restore.DESC;
    }

    public static MethodHandle restored_start_restore$handle() {
        return libimobiledevice_h.restored_start_restore.HANDLE;
    }

    public static MemorySegment restored_start_restore$address() {
        return libimobiledevice_h.restored_start_restore.ADDR;
    }

    public static int restored_start_restore(MemorySegment client, MemorySegment options, long version) {
        var mh$ = libimobiledevice_h.restored_start_restore.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_start_restore", client, options, version);
            }
            return (int) mh$.invokeExact(client, options, version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class restored_reboot {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_reboot");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_reboot$descriptor() {
        return libimobiledevice_h.restored_reboot.DESC;
    }

    public static MethodHandle restored_reboot$handle() {
        return libimobiledevice_h.restored_reboot.HANDLE;
    }

    public static MemorySegment restored_reboot$address() {
        return libimobiledevice_h.restored_reboot.ADDR;
    }

    public static int restored_reboot(MemorySegment client) {
        var mh$ = libimobiledevice_h.restored_reboot.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_reboot", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Setting a label returns nothing; label must be a NUL-terminated string in native memory, or
     * MemorySegment.NULL where the native side accepts it.
     */
    private static class restored_client_set_label {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("restored_client_set_label");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor restored_client_set_label$descriptor() {
        return libimobiledevice_h.restored_client_set_label.DESC;
    }

    public static MethodHandle restored_client_set_label$handle() {
        return libimobiledevice_h.restored_client_set_label.HANDLE;
    }

    public static MemorySegment restored_client_set_label$address() {
        return libimobiledevice_h.restored_client_set_label.ADDR;
    }

    public static void restored_client_set_label(MemorySegment client, MemorySegment label) {
        var mh$ = libimobiledevice_h.restored_client_set_label.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("restored_client_set_label", client, label);
            }
            mh$.invokeExact(client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    public static int REVERSE_PROXY_E_SUCCESS() {
        return REVERSE_PROXY_E_SUCCESS;
    }

    public static int REVERSE_PROXY_E_INVALID_ARG() {
        return REVERSE_PROXY_E_INVALID_ARG;
    }

    public static int REVERSE_PROXY_E_PLIST_ERROR() {
        return REVERSE_PROXY_E_PLIST_ERROR;
    }

    public static int REVERSE_PROXY_E_MUX_ERROR() {
        return REVERSE_PROXY_E_MUX_ERROR;
    }

    public static int REVERSE_PROXY_E_SSL_ERROR() {
        return REVERSE_PROXY_E_SSL_ERROR;
    }

    public static int REVERSE_PROXY_E_NOT_ENOUGH_DATA() {
        return REVERSE_PROXY_E_NOT_ENOUGH_DATA;
    }

    public static int REVERSE_PROXY_E_TIMEOUT() {
        return REVERSE_PROXY_E_TIMEOUT;
    }

    public static int REVERSE_PROXY_E_UNKNOWN_ERROR() {
        return REVERSE_PROXY_E_UNKNOWN_ERROR;
    }

    /**
     * The client handle is opaque and carried as a plain pointer; a segment allocated with this
     * layout can receive it from the create functions.
     */
    public static final AddressLayout reverse_proxy_client_t = libimobiledevice_h.C_POINTER;

    /**
     * Type, status and direction values all start at 1, so a zero value matches none of them.
     */
    private static final /* enum */ int RP_TYPE_CTRL = 1;
    private static final /* enum */ int RP_TYPE_CONN = 2;
    private static final /* enum */ int RP_STATUS_READY = 1;
    private static final /* enum */ int RP_STATUS_TERMINATE = 2;
    private static final /* enum */ int RP_STATUS_CONNECT_REQ = 3;
    private static final /* enum */ int RP_STATUS_SHUTDOWN_REQ = 4;
    private static final /* enum */ int RP_STATUS_CONNECTED = 5;
    private static final /* enum */ int RP_STATUS_DISCONNECTED = 6;
    private static final /* enum */ int RP_DATA_DIRECTION_OUT = 1;
    private static final /* enum */ int RP_DATA_DIRECTION_IN = 2;
    /**
     * Same convention as the reverse proxy codes: 0 is success, failures are negative and -256
     * means unknown.
     */
    private static final /* enum */ int SBSERVICES_E_SUCCESS = 0;
    private static final /* enum */ int SBSERVICES_E_INVALID_ARG = -1;
    private static final /* enum */ int SBSERVICES_E_PLIST_ERROR = -2;
    private static final /* enum */ int SBSERVICES_E_CONN_FAILED = -3;
    private static final /* enum */ int SBSERVICES_E_UNKNOWN_ERROR = -256;
    /**
     * UNKNOWN is 0; the four real orientations are 1 to 4.
     */
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_UNKNOWN = 0;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT = 1;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_RIGHT = 3;
    private static final /* enum */ int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_LEFT = 4;

    public static int RP_TYPE_CTRL() {
        return RP_TYPE_CTRL;
    }

    public static int RP_TYPE_CONN() {
        return RP_TYPE_CONN;
    }

    public static int RP_STATUS_READY() {
        return RP_STATUS_READY;
    }

    public static int RP_STATUS_TERMINATE() {
        return RP_STATUS_TERMINATE;
    }

    public static int RP_STATUS_CONNECT_REQ() {
        return RP_STATUS_CONNECT_REQ;
    }

    public static int RP_STATUS_SHUTDOWN_REQ() {
        return RP_STATUS_SHUTDOWN_REQ;
    }

    public static int RP_STATUS_CONNECTED() {
        return RP_STATUS_CONNECTED;
    }

    public static int RP_STATUS_DISCONNECTED() {
        return RP_STATUS_DISCONNECTED;
    }

    public static int RP_DATA_DIRECTION_OUT() {
        return RP_DATA_DIRECTION_OUT;
    }

    public static int RP_DATA_DIRECTION_IN() {
        return RP_DATA_DIRECTION_IN;
    }

    // --- Downcall wrappers for the reverse proxy client ---

    private static class reverse_proxy_client_create_with_service {
        /**
         * device is an existing device handle, client points to storage for one
         * reverse_proxy_client_t that receives the new handle, and label must be a NUL-terminated
         * C string in native memory.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER, // device
            C_POINTER, // client
            C_POINTER  // label
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_create_with_service");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_create_with_service$descriptor() {
        return reverse_proxy_client_create_with_service.DESC;
    }

    public static MethodHandle reverse_proxy_client_create_with_service$handle() {
        return reverse_proxy_client_create_with_service.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_create_with_service$address() {
        return reverse_proxy_client_create_with_service.ADDR;
    }

    /**
     * Returns one of the REVERSE_PROXY_E_* codes; the handle written through client is meaningful
     * only when the result is REVERSE_PROXY_E_SUCCESS (0).
     */
    public static int reverse_proxy_client_create_with_service(MemorySegment device, MemorySegment client, MemorySegment label) {
        var mh$ = reverse_proxy_client_create_with_service.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_create_with_service", device, client, label);
            }
            return (int) mh$.invokeExact(device, client, label);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class reverse_proxy_client_create_with_port {
        /**
         * device_port crosses as 16 raw bits in a signed Java short. Ports above 32767 are passed
         * as their two's-complement value: port 49152 becomes (short) 49152, which is -16384, and
         * the native side receives the same bit pattern.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER, // device
                C_POINTER, // client
                C_SHORT    // device_port
        );

        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_create_with_port");
        public static final MethodHandle HANDLE = Linker.nativeLinker()
                .downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_create_with_port$descriptor() {
        return reverse_proxy_client_create_with_port.DESC;
    }

    public static MethodHandle reverse_proxy_client_create_with_port$handle() {
        return reverse_proxy_client_create_with_port.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_create_with_port$address() {
        return reverse_proxy_client_create_with_port.ADDR;
    }

    /**
     * No range check is made here; casting an int above 65535 to short silently drops the high
     * bits, so 65616 arrives as port 80.
     */
    public static int reverse_proxy_client_create_with_port(MemorySegment device, MemorySegment client, short device_port) {
        var mh$ = reverse_proxy_client_create_with_port.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_create_with_port", device, client, device_port);
            }
            return (int) mh$.invokeExact(device, client, device_port);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class reverse_proxy_client_free {
        /**
         * Unlike the callback setters, freeing reports an int result. After this call the client
         * handle must not be passed to any other wrapper.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER // client
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_free");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_free$descriptor() {
        return reverse_proxy_client_free.DESC;
    }

    public static MethodHandle reverse_proxy_client_free$handle() {
        return reverse_proxy_client_free.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_free$address() {
        return reverse_proxy_client_free.ADDR;
    }

    public static int reverse_proxy_client_free(MemorySegment client) {
        var mh$ = libimobiledevice_h.reverse_proxy_client_free.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_free", client);
            }
            return (int) mh$.invokeExact(client);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * control_protocol_version crosses as a C int, so any Java int passes without conversion.
     */
    private static class reverse_proxy_client_start_proxy {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER, // client
                C_INT      // control_protocol_version
        );
        public static final MemorySegment ADDR =
                SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_start_proxy");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_start_proxy$descriptor() {
        return reverse_proxy_client_start_proxy.DESC;
    }

    public static MethodHandle reverse_proxy_client_start_proxy$handle() {
        return reverse_proxy_client_start_proxy.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_start_proxy$address() {
        return reverse_proxy_client_start_proxy.ADDR;
    }

    public static int reverse_proxy_client_start_proxy(MemorySegment client, int control_protocol_version) {
        var mh$ = reverse_proxy_client_start_proxy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_start_proxy", client, control_protocol_version);
            }
            return (int) mh$.invokeExact(client, control_protocol_version);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * callback must be a native function pointer, such as one from Linker.upcallStub, and the
     * arena owning that stub must stay open for as long as the native side may still call it;
     * closing it earlier leaves a dangling code pointer. user_data is handed back to the callback
     * as given.
     */
    private static class reverse_proxy_client_set_status_callback {
        /**
         * A void descriptor means no error code comes back, so a failed registration cannot be
         * seen from this call.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                C_POINTER, // client
                C_POINTER, // callback
                C_POINTER  // user_data
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_set_status_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_set_status_callback$descriptor() {
        return reverse_proxy_client_set_status_callback.DESC;
    }

    public static MethodHandle reverse_proxy_client_set_status_callback$handle() {
        return reverse_proxy_client_set_status_callback.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_set_status_callback$address() {
        return reverse_proxy_client_set_status_callback.ADDR;
    }

    public static void reverse_proxy_client_set_status_callback(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        var mh$ = reverse_proxy_client_set_status_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_set_status_callback", client, callback, user_data);
            }
            mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The status callback's lifetime rule applies here too: the upcall stub must outlive its
     * registration.
     */
    private static class reverse_proxy_client_set_log_callback {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                C_POINTER, // client
                C_POINTER, // callback
                C_POINTER  // user_data
        );
        public static final MemorySegment ADDR =
                libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_set_log_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_set_log_callback$descriptor() {
        return reverse_proxy_client_set_log_callback.DESC;
    }

    public static MethodHandle reverse_proxy_client_set_log_callback$handle() {
        return reverse_proxy_client_set_log_callback.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_set_log_callback$address() {
        return reverse_proxy_client_set_log_callback.ADDR;
    }

    public static void reverse_proxy_client_set_log_callback(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        var mh$ = reverse_proxy_client_set_log_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_set_log_callback", client, callback, user_data);
            }
            mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The status callback's lifetime rule applies here too: the upcall stub must outlive its
     * registration.
     */
    private static class reverse_proxy_client_set_data_callback {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                C_POINTER, // client
                C_POINTER, // callback
                C_POINTER  // user_data
        );
        public static final MemorySegment ADDR =
                SYMBOL_LOOKUP.findOrThrow("reverse_proxy_client_set_data_callback");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor reverse_proxy_client_set_data_callback$descriptor() {
        return reverse_proxy_client_set_data_callback.DESC;
    }

    public static MethodHandle reverse_proxy_client_set_data_callback$handle() {
        return reverse_proxy_client_set_data_callback.HANDLE;
    }

    public static MemorySegment reverse_proxy_client_set_data_callback$address() {
        return reverse_proxy_client_set_data_callback.ADDR;
    }

    public static void reverse_proxy_client_set_data_callback(MemorySegment client, MemorySegment callback, MemorySegment user_data) {
        var mh$ = reverse_proxy_client_set_data_callback.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("reverse_proxy_client_set_data_callback", client, callback, user_data);
            }
            mh$.invokeExact(client, callback, user_data);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    // Foreign function bindings and status/orientation constants for the SpringBoard services,
    // screenshot and syslog relay APIs.

    /**
     * The descriptor, address and handle are linked together when this class is first used. After
     * that, the handle is reused for every call.
     */
    private static class reverse_proxy_get_type {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        /**
         * The lookup runs when this holder class initializes, not when the outer class loads, so a
         * missing symbol only shows up on the first use of this one function. findOrThrow throws
         * NoSuchElementException, which arrives wrapped in ExceptionInInitializerError; later uses
         * of the same holder fail with NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("reverse_proxy_get_type");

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
    public static final AddressLayout sbservices_client_t = libimobiledevice_h.C_POINTER;

    private static class sbservices_client_new {

        /**
         * Every argument is a plain pointer, so nothing here checks what each one points to. The
         * caller must supply segments shaped the way the native signature expects.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_client_free");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_icon_state");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_set_icon_state");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_icon_pngdata");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_interface_orientation");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("sbservices_get_home_screen_wallpaper_pngdata");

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
    public static final AddressLayout screenshotr_client_t = libimobiledevice_h.C_POINTER;

    private static class screenshotr_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_client_new");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_client_start_service");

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
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_client_free");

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

    /**
     * Java bindings for the screenshotr, syslog_relay and webinspector functions. Each native function
     * gets a private holder class plus four public entry points: its descriptor, its handle, its
     * symbol address, and a wrapper that invokes the handle. Every wrapper returns the C error enum as
     * a raw int and never throws on a non-zero result.
     */

    /**
     * Holder class whose fields are built only when this function is first used. A symbol absent
     * from the loaded library therefore fails only on first use of this one function, not when
     * libimobiledevice_h itself loads. The descriptor, address and handle are created once and
     * then shared by every caller.
     */
    private static class screenshotr_take_screenshot {
        /**
         * The return is C_INT because the C error enum comes back as an int. Every handle and
         * every out-parameter is a plain pointer. The linker cannot check this layout list against
         * the native function, so its order must match the C parameter order exactly.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Here that happens
         * during class initialization, so it surfaces as ExceptionInInitializerError.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("screenshotr_take_screenshot");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_client_new");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_client_start_service");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_client_free");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_start_capture");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_start_capture_raw");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_stop_capture");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_receive_with_timeout");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("syslog_relay_receive");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("webinspector_client_new");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("webinspector_client_start_service");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("webinspector_client_free");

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
                libimobiledevice_h.C_INT,
                libimobiledevice_h.C_POINTER,
                libimobiledevice_h.C_POINTER
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("webinspector_send");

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

    /**
     * The holder delays looking up the symbol and building the handle until a method below first
     * needs it. Because of this, a symbol that is absent fails only when that one function is
     * used, not when the outer class loads.
     */
    private static class webinspector_receive {
        /**
         * This must match the native signature exactly: an int return value and two pointer
         * arguments. The linker cannot check it, so a mismatch corrupts arguments or crashes the
         * process instead of throwing.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException inside the static initializer. That surfaces
         * as ExceptionInInitializerError on the first access, and as NoClassDefFoundError on every
         * later access.
         */
        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("webinspector_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor webinspector_receive$descriptor() {
        return webinspector_receive.DESC;
    }

    public static MethodHandle webinspector_receive$handle() {
        return webinspector_receive.HANDLE;
    }

    public static MemorySegment webinspector_receive$address() {
        return webinspector_receive.ADDR;
    }

    /**
     * Both segments are passed to native code as raw addresses. A bad or already-freed address can
     * crash the JVM rather than throw. The native int result is returned unchanged.
     */
    public static int webinspector_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = webinspector_receive.HANDLE;
        try {
            // Tracing runs before the native call, so the arguments are already recorded if the
            // call never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_receive", client, plist);
            }
            // invokeExact demands the exact type (MemorySegment, MemorySegment)int. Dropping the
            // int cast, or widening a parameter's static type, causes a WrongMethodTypeException
            // at run time.
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class webinspector_receive_with_timeout {
        /**
         * The third argument is a C int. A Java int maps to it directly, so the timeout is not
         * widened or range-checked on the way down.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            libimobiledevice_h.C_INT,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_POINTER,
            libimobiledevice_h.C_INT
        );

        public static final MemorySegment ADDR = libimobiledevice_h.SYMBOL_LOOKUP.findOrThrow("webinspector_receive_with_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor webinspector_receive_with_timeout$descriptor() {
        return webinspector_receive_with_timeout.DESC;
    }

    public static MethodHandle webinspector_receive_with_timeout$handle() {
        return webinspector_receive_with_timeout.HANDLE;
    }

    public static MemorySegment webinspector_receive_with_timeout$address() {
        return webinspector_receive_with_timeout.ADDR;
    }

    /**
     * timeout_ms reaches the native side as-is. Zero and negative values get whatever meaning the
     * native function gives them.
     */
    public static int webinspector_receive_with_timeout(MemorySegment client, MemorySegment plist, int timeout_ms) {
        var mh$ = webinspector_receive_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_receive_with_timeout", client, plist, timeout_ms);
            }
            // The argument types must stay (MemorySegment, MemorySegment, int) and the result must
            // be cast to int, or invokeExact fails with WrongMethodTypeException.
            return (int)mh$.invokeExact(client, plist, timeout_ms);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }
    public static int PLIST_UINT() {
        return PLIST_UINT;
    }
    // Each local Holder class allocates its native string only on first call.
    public static MemorySegment AFC_SERVICE_NAME() {
        class Holder {
            static final MemorySegment AFC_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.afc");
        }
        // Every call returns the same shared segment. Native code or callers that write into it
        // change the value for all later users.
        return Holder.AFC_SERVICE_NAME;
    }
    public static MemorySegment COMPANION_PROXY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment COMPANION_PROXY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.companion_proxy");
        }
        return Holder.COMPANION_PROXY_SERVICE_NAME;
    }
    public static MemorySegment DEBUGSERVER_SERVICE_NAME() {
        class Holder {
            static final MemorySegment DEBUGSERVER_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.debugserver");
        }
        return Holder.DEBUGSERVER_SERVICE_NAME;
    }
    public static MemorySegment DEBUGSERVER_SECURE_SERVICE_NAME() {
        class Holder {
            static final MemorySegment DEBUGSERVER_SECURE_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.debugserver.DVTSecureSocketProxy");
        }
        return Holder.DEBUGSERVER_SECURE_SERVICE_NAME;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.diagnostics_relay");
        }
        return Holder.DIAGNOSTICS_RELAY_SERVICE_NAME;
    }
    /**
     * This value and the three that follow are request-type strings, not service names. They are
     * compared as exact byte strings on the native side, so spelling and case must stay as
     * written.
     */
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_ALL() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_ALL
                = LIBRARY_ARENA.allocateFrom("All");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_ALL;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_WIFI() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_WIFI
                = LIBRARY_ARENA.allocateFrom("WiFi");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_WIFI;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_GAS_GAUGE() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_GAS_GAUGE
                = LIBRARY_ARENA.allocateFrom("GasGauge");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_GAS_GAUGE;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_NAND() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_NAND
                = LIBRARY_ARENA.allocateFrom("NAND");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_NAND;
    }
    public static MemorySegment FILE_RELAY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment FILE_RELAY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.file_relay");
        }
        return Holder.FILE_RELAY_SERVICE_NAME;
    }
    public static MemorySegment HEARTBEAT_SERVICE_NAME() {
        class Holder {
            static final MemorySegment HEARTBEAT_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.heartbeat");
        }
        return Holder.HEARTBEAT_SERVICE_NAME;
    }
    public static MemorySegment HOUSE_ARREST_SERVICE_NAME() {
        class Holder {
            static final MemorySegment HOUSE_ARREST_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.house_arrest");
        }
        return Holder.HOUSE_ARREST_SERVICE_NAME;
    }
    public static MemorySegment INSTPROXY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment INSTPROXY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.installation_proxy");
        }
        return Holder.INSTPROXY_SERVICE_NAME;
    }
    public static MemorySegment MISAGENT_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MISAGENT_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.misagent");
        }
        return Holder.MISAGENT_SERVICE_NAME;
    }
    public static MemorySegment MOBILE_IMAGE_MOUNTER_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILE_IMAGE_MOUNTER_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.mobile_image_mounter");
        }
        return Holder.MOBILE_IMAGE_MOUNTER_SERVICE_NAME;
    }
    public static MemorySegment MOBILEACTIVATION_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILEACTIVATION_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobileactivationd");
        }
        return Holder.MOBILEACTIVATION_SERVICE_NAME;
    }
    public static MemorySegment MOBILEBACKUP_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILEBACKUP_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobilebackup");
        }
        return Holder.MOBILEBACKUP_SERVICE_NAME;
    }
    public static MemorySegment MOBILEBACKUP2_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILEBACKUP2_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobilebackup2");
        }
        return Holder.MOBILEBACKUP2_SERVICE_NAME;
    }
    public static MemorySegment MOBILESYNC_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILESYNC_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobilesync");
        }
        return Holder.MOBILESYNC_SERVICE_NAME;
    }
    public static MemorySegment NP_SERVICE_NAME() {
        class Holder {
            static final MemorySegment NP_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.notification_proxy");
        }
        return Holder.NP_SERVICE_NAME;
    }
    /**
     * Notification names are matched byte for byte. Changing a single character here means the
     * notification is never delivered or recognized.
     */
    public static MemorySegment NP_SYNC_WILL_START() {
        class Holder {
            static final MemorySegment NP_SYNC_WILL_START
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncWillStart");
        }
        return Holder.NP_SYNC_WILL_START;
    }
    public static MemorySegment NP_SYNC_DID_START() {
        class Holder {
            static final MemorySegment NP_SYNC_DID_START
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncDidStart");
        }
        return Holder.NP_SYNC_DID_START;
    }
    public static MemorySegment NP_SYNC_DID_FINISH() {
        class Holder {
            static final MemorySegment NP_SYNC_DID_FINISH
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncDidFinish");
        }
        return Holder.NP_SYNC_DID_FINISH;
    }
    public static MemorySegment NP_SYNC_LOCK_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_LOCK_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncLockRequest");
        }
        return Holder.NP_SYNC_LOCK_REQUEST;
    }
    /**
     * The cancel, suspend and resume requests use a different prefix from the sync start, finish
     * and lock names above. Aligning the prefixes would make these names stop matching.
     */
    public static MemorySegment NP_SYNC_CANCEL_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_CANCEL_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-client.syncCancelRequest");
        }
        return Holder.NP_SYNC_CANCEL_REQUEST;
    }
    public static MemorySegment NP_SYNC_SUSPEND_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_SUSPEND_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-client.syncSuspendRequest");
        }
        return Holder.NP_SYNC_SUSPEND_REQUEST;
    }
    public static MemorySegment NP_SYNC_RESUME_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_RESUME_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-client.syncResumeRequest");
        }
        return Holder.NP_SYNC_RESUME_REQUEST;
    }
    public static MemorySegment NP_PHONE_NUMBER_CHANGED() {
        class Holder {
            static final MemorySegment NP_PHONE_NUMBER_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.phone_number_changed");
        }
        return Holder.NP_PHONE_NUMBER_CHANGED;
    }
    public static MemorySegment NP_DEVICE_NAME_CHANGED() {
        class Holder {
            static final MemorySegment NP_DEVICE_NAME_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.device_name_changed");
        }
        return Holder.NP_DEVICE_NAME_CHANGED;
    }
    public static MemorySegment NP_TIMEZONE_CHANGED() {
        class Holder {
            static final MemorySegment NP_TIMEZONE_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.timezone_changed");
        }
        return Holder.NP_TIMEZONE_CHANGED;
    }
    public static MemorySegment NP_TRUSTED_HOST_ATTACHED() {
        class Holder {
            static final MemorySegment NP_TRUSTED_HOST_ATTACHED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.trusted_host_attached");
        }
        return Holder.NP_TRUSTED_HOST_ATTACHED;
    }
    public static MemorySegment NP_HOST_DETACHED() {
        class Holder {
            static final MemorySegment NP_HOST_DETACHED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.host_detached");
        }
        return Holder.NP_HOST_DETACHED;
    }
    public static MemorySegment NP_HOST_ATTACHED() {
        class Holder {
            static final MemorySegment NP_HOST_ATTACHED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.host_attached");
        }
        return Holder.NP_HOST_ATTACHED;
    }
    public static MemorySegment NP_REGISTRATION_FAILED() {
        class Holder {
            static final MemorySegment NP_REGISTRATION_FAILED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.registration_failed");
        }
        return Holder.NP_REGISTRATION_FAILED;
    }
    public static MemorySegment NP_ACTIVATION_STATE() {
        class Holder {
            static final MemorySegment NP_ACTIVATION_STATE
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.activation_state");
        }
        return Holder.NP_ACTIVATION_STATE;
    }
    public static MemorySegment NP_BRICK_STATE() {
        class Holder {
            static final MemorySegment NP_BRICK_STATE
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.brick_state");
        }
        return Holder.NP_BRICK_STATE;
    }
    public static MemorySegment NP_DISK_USAGE_CHANGED() {
        class Holder {
            static final MemorySegment NP_DISK_USAGE_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.disk_usage_changed");
        }
        return Holder.NP_DISK_USAGE_CHANGED;
    }
    public static MemorySegment NP_DS_DOMAIN_CHANGED() {
        class Holder {
            static final MemorySegment NP_DS_DOMAIN_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.data_sync.domain_changed");
        }
        return Holder.NP_DS_DOMAIN_CHANGED;
    }
    public static MemorySegment NP_BACKUP_DOMAIN_CHANGED() {
        class Holder {
            static final MemorySegment NP_BACKUP_DOMAIN_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.backup.domain_changed");
        }
        return Holder.NP_BACKUP_DOMAIN_CHANGED;
    }
    public static MemorySegment NP_APP_INSTALLED() {
        class Holder {
            static final MemorySegment NP_APP_INSTALLED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.application_installed");
        }
        return Holder.NP_APP_INSTALLED;
    }
    public static MemorySegment NP_APP_UNINSTALLED() {
        class Holder {
            static final MemorySegment NP_APP_UNINSTALLED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.application_uninstalled");
        }
        return Holder.NP_APP_UNINSTALLED;
    }
    public static MemorySegment NP_DEV_IMAGE_MOUNTED() {
        class Holder {
            static final MemorySegment NP_DEV_IMAGE_MOUNTED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.developer_image_mounted");
        }
        return Holder.NP_DEV_IMAGE_MOUNTED;
    }
    public static MemorySegment NP_ATTEMPTACTIVATION() {
        class Holder {
            static final MemorySegment NP_ATTEMPTACTIVATION
                = LIBRARY_ARENA.allocateFrom("com.apple.springboard.attemptactivation");
        }
        return Holder.NP_ATTEMPTACTIVATION;
    }
    public static MemorySegment NP_ITDBPREP_DID_END() {
        class Holder {
            static final MemorySegment NP_ITDBPREP_DID_END
                = LIBRARY_ARENA.allocateFrom("com.apple.itdbprep.notification.didEnd");
        }
        return Holder.NP_ITDBPREP_DID_END;
    }
    public static MemorySegment NP_LANGUAGE_CHANGED() {
        class Holder {
            static final MemorySegment NP_LANGUAGE_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.language.changed");
        }
        return Holder.NP_LANGUAGE_CHANGED;
    }
    public static MemorySegment NP_ADDRESS_BOOK_PREF_CHANGED() {
        class Holder {
            static final MemorySegment NP_ADDRESS_BOOK_PREF_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.AddressBook.PreferenceChanged");
        }
        return Holder.NP_ADDRESS_BOOK_PREF_CHANGED;
    }
    /**
     * The "_v2" suffix is part of the service name and must be kept; the name without it is a
     * different string.
     */
    public static MemorySegment PREBOARD_SERVICE_NAME() {
        class Holder {
            static final MemorySegment PREBOARD_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.preboardservice_v2");
        }
        return Holder.PREBOARD_SERVICE_NAME;
    }
    public static MemorySegment SBSERVICES_SERVICE_NAME() {
        class Holder {
            static final MemorySegment SBSERVICES_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.springboardservices");
        }
        return Holder.SBSERVICES_SERVICE_NAME;
    }
    public static MemorySegment SCREENSHOTR_SERVICE_NAME() {
        class Holder {
            static final MemorySegment SCREENSHOTR_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.screenshotr");
        }
        return Holder.SCREENSHOTR_SERVICE_NAME;
    }
    public static MemorySegment SYSLOG_RELAY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment SYSLOG_RELAY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.syslog_relay");
        }
        return Holder.SYSLOG_RELAY_SERVICE_NAME;
    }
    /**
     * Like the other accessors, this one allocates on first call only. Its segment remains valid
     * for the life of LIBRARY_ARENA, so native code may keep the pointer beyond the call it was
     * passed to.
     */
    public static MemorySegment WEBINSPECTOR_SERVICE_NAME() {
        class Holder {
            static final MemorySegment WEBINSPECTOR_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.webinspector");
        }
        return Holder.WEBINSPECTOR_SERVICE_NAME;
    }
}

package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Every public method here is static. C_POINTER, TRACE_DOWNCALLS and traceDowncall are not
 * declared in this class and are inherited from mibevel_h$shared.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * The package-private constructor keeps code outside this package from creating instances.
     */
    mibevel_h() {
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
}

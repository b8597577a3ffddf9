package org.mibevel;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Each native function has a private holder with its descriptor, resolved address and downcall
 * handle, plus public methods that expose those and a wrapper that calls it. Layout constants,
 * TRACE_DOWNCALLS and traceDowncall come from mibevel_h$shared.
 */
public class mibevel_h extends mibevel_h$shared {
    /**
     * Libraries loaded through System.load or System.loadLibrary by this class's loader are
     * searched first, then the platform's default libraries. A name present in both resolves to
     * the loaded library.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * Each function gets its own holder class, so its symbol lookup and handle creation run only
     * when that class is first touched, not when mibevel_h loads. If the symbol is
     * absent, the first use fails with ExceptionInInitializerError, and every later use of the
     * same holder fails with NoClassDefFoundError.
     */
    private static class plist_set_key_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException rather than returning an empty Optional, so an
         * unresolved name fails on first use of this holder.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_key_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_string_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_CHAR
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_bool_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_uint_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_int_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_DOUBLE
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_real_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_data_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_date_val");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_uid_val");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_to_xml");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_to_bin");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_to_json");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_to_openstep");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_from_xml");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_from_bin");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_from_json");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_from_openstep");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
}

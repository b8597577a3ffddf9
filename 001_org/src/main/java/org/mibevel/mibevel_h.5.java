package org.mibevel;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

@SuppressWarnings("unused")
public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries already loaded through this class's loader are searched first. Only names they
     * lack fall through to the native linker's default lookup, so a loaded library's symbol takes
     * precedence over a default one with the same name.
     */
    static final  SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
        .or(Linker.nativeLinker().defaultLookup());

    /**
     * The holder is a nested class so that symbol lookup and handle creation run on first use of
     * this one function. If the symbol is absent, findOrThrow fails inside the holder's static
     * initialiser. The first call then throws ExceptionInInitializerError and later calls throw
     * NoClassDefFoundError, while the other functions keep working.
     */
    private static class plist_from_openstep {
        /**
         * The descriptor must match the native signature exactly (return type first, then the
         * arguments in order). The wrapper's Java parameter and return types must agree with it,
         * or invokeExact fails.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_from_openstep");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_from_memory");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_INT
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_write_to_string");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_INT
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_write_to_stream");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_INT
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_write_to_file");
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
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_print");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_is_binary");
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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        /**
         * Unlike the fixed-arity functions, the address is resolved when plist_access_path is
         * first initialised. A missing symbol therefore fails makeInvoker and address() alike.
         */
        private static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_access_path");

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
                if (mibevel_h$shared.TRACE_DOWNCALLS) {
                    mibevel_h$shared.traceDowncall("plist_access_path", plist, length, x2);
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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_access_pathv");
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
            mibevel_h.C_CHAR,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_compare_node_value");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_bool_val_is_true");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_int_val_is_negative");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_int_val_compare");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_uint_val_compare");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_uid_val_compare");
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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_DOUBLE
        );
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_real_val_compare");
        public static final MethodHandle HANDLE =
            Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor plist_real_val_compare$descriptor() {
        return plist_real_val_compare.DESC;
    }

}

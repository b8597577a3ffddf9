package org.mibevel;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/*
 * Downcall bindings for the plist functions that insert, remove and merge dictionary items and
 * read typed node values.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * The loader lookup is tried first, so a library loaded through System.load or
     * System.loadLibrary by this class's loader takes precedence. The platform default lookup is
     * used only for symbols that library does not export.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        /**
         * findOrThrow throws NoSuchElementException when the name is not exported. That exception
         * surfaces through the holder's static initializer, not at class load of
         * mibevel_h.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_insert_item");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_remove_item");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_merge");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_parent");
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
                mibevel_h.C_INT,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_node_type");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_key_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_string_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_string_ptr");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_bool_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_uint_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_int_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_real_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_data_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_data_ptr");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_date_val");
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_get_uid_val");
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

    /**
     * Unlike the getters above, this binding exposes only its descriptor and handle.
     */
    private static class plist_set_key_val {
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_set_key_val");
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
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


}

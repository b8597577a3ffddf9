package org.mibevel;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Static entry points to native plist functions, each bound through the Foreign Function and
 * Memory API. Constants and the tracing hooks are inherited from the shared base class.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Libraries loaded through this class's loader are searched first, then the platform's default
     * libraries. The native library must therefore be loaded before any function holder below is
     * first touched.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Because this runs
         * during holder initialization, the first caller sees an ExceptionInInitializerError, and
         * later callers see NoClassDefFoundError.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_get_item");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_get_item_index");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_set_item");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_append_item");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_insert_item");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_remove_item");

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
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_item_remove");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_new_iter");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_array_next_item");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_get_size");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_new_iter");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_next_item");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_get_item_key");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_get_item");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_item_get_key");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("plist_dict_set_item");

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

}

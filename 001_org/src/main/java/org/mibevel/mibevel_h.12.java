package org.mibevel;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Each native function gets its own private holder class, so its symbol lookup and downcall handle
 * are built only when that function is first touched. A symbol missing from the loaded library
 * then breaks only the functions that use it. SYMBOL_LOOKUP's loader lookup sees only libraries
 * loaded through this class's loader (System.load or System.loadLibrary), so such a library must
 * be loaded before the first holder is initialized.
 */
public class mibevel_h extends mibevel_h$shared {

    // Symbols are resolved from loaded libraries first, then from the platform's default libraries
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    // --- <afc_file_close> ----------------------------------------------------------------------
    private static class afc_file_close {

        /**
         * The first layout is the return type and the rest are the parameters in call order.
         * Nothing checks this against the real native signature, so a wrong width or order passes
         * garbage arguments or reads a garbage result instead of failing.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Because this runs
         * in a static initializer, the first touch surfaces as ExceptionInInitializerError and
         * every later touch as NoClassDefFoundError. The lookup is not retried, even if the
         * library is loaded afterwards.
         */
        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_close");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_lock");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_read");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_write");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_LONG,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_seek");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_tell");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_file_truncate");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_remove_path");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_rename_path");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_make_directory");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_truncate");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_make_link");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_set_file_time");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_remove_path_and_contents");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_get_device_info_key");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR =
            mibevel_h.SYMBOL_LOOKUP.findOrThrow("afc_dictionary_free");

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

}

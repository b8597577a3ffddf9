package org.mibevel;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Bindings for the mobilesync entry points. Each function has its own private holder class, so its
 * symbol is resolved only when that function is first used. If the library lacks one function, the
 * others still link and work.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Looks in libraries loaded through this class's loader (System.load or System.loadLibrary)
     * first, then in the platform's default libraries. The native library must be loaded before
     * any holder class initializes, or the lookups below fail.
     */
    static final  SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Holder for mobilesync_start. Static fields initialize in textual order, so DESC and ADDR are
     * set before HANDLE reads them. Reordering the fields would hand null to downcallHandle.
     */
    private static class mobilesync_start {
        /**
         * The first layout is the return, followed by the seven parameters in C order. The
         * wrapper's Java parameter types must match these layouts one for one, with the long
         * parameter standing for C_LONG.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_LONG,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException when the symbol is absent. Inside class
         * initialization that shows up as ExceptionInInitializerError on the first call and
         * NoClassDefFoundError on every later call.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_start");

        /**
         * Built once and cached in a static final field, so the cost of creating a downcall handle
         * is not paid on every call.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_cancel");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_finish");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_get_all_records_from_device");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_get_changes_from_device");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_clear_all_records_on_device");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_receive_changes");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_acknowledge_changes_from_device");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_ready_to_send_changes_from_computer");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_CHAR,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_send_changes");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_remap_identifiers");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_anchors_new");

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
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_anchors_free");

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
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("mobilesync_actions_new");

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

}

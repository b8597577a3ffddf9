package org.mibevel;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are looked up first among libraries loaded by this class's loader, for example
     * through System.loadLibrary, and then in the platform's default libraries. The native library
     * must therefore be loaded before any binding below is first used.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Holder class that resolves and links one native function lazily, so unused functions never
     * need to be present in the loaded library.
     */
    private static class instproxy_check_capabilities_match {

        /**
         * Mirrors the C prototype: an int result and four pointer arguments. Argument order and
         * layouts must match the native declaration exactly, because the linker cannot check them.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        /**
         * Resolved when this holder class is first initialized, not when mibevel_h loads.
         * A missing symbol therefore fails on the first call to this function, as an
         * initialization error of the holder.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_check_capabilities_match");

        /**
         * Linked once and then reused for every call.
         */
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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_command_get_name");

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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_name");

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
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_error");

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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_current_list");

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
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_status_get_percent_complete");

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
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_new");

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
                mibevel_h.C_POINTER
        );

        private static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_add");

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
                mibevel_h.C_POINTER
        );

        private static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_set_return_attributes");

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
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_options_free");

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
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("instproxy_client_get_path_for_bundle_identifier");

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

    /**
     * The misagent status codes are 0 for success and negative values for failures. The constants
     * are widened from long literals and narrowed to int to match the C enum width.
     */
    private static final int MISAGENT_E_SUCCESS = (int) 0L;

    public static int MISAGENT_E_SUCCESS() {
        return MISAGENT_E_SUCCESS;
    }

    private static final int MISAGENT_E_INVALID_ARG = (int) -1L;

    public static int MISAGENT_E_INVALID_ARG() {
        return MISAGENT_E_INVALID_ARG;
    }

    private static final int MISAGENT_E_PLIST_ERROR = (int) -2L;

    public static int MISAGENT_E_PLIST_ERROR() {
        return MISAGENT_E_PLIST_ERROR;
    }

    private static final int MISAGENT_E_CONN_FAILED = (int) -3L;

    public static int MISAGENT_E_CONN_FAILED() {
        return MISAGENT_E_CONN_FAILED;
    }

    private static final int MISAGENT_E_REQUEST_FAILED = (int) -4L;

    public static int MISAGENT_E_REQUEST_FAILED() {
        return MISAGENT_E_REQUEST_FAILED;
    }

    /**
     * The catch-all code is -256, which sits apart from the small sequential codes -1 to -4.
     */
    private static final int MISAGENT_E_UNKNOWN_ERROR = (int) -256L;

    public static int MISAGENT_E_UNKNOWN_ERROR() {
        return MISAGENT_E_UNKNOWN_ERROR;
    }

    /**
     * The client type is an opaque C pointer, so it uses the same layout as any other pointer.
     */
    public static final AddressLayout misagent_client_t = mibevel_h.C_POINTER;

    private static final int MOBILE_IMAGE_MOUNTER_E_SUCCESS = (int) 0L;

    private static final int MOBILE_IMAGE_MOUNTER_E_INVALID_ARG = (int) -1L;

    private static final int MOBILE_IMAGE_MOUNTER_E_PLIST_ERROR = (int) -2L;

    private static final int MOBILE_IMAGE_MOUNTER_E_CONN_FAILED = (int) -3L;

    private static final int MOBILE_IMAGE_MOUNTER_E_COMMAND_FAILED = (int) -4L;

    private static final int MOBILE_IMAGE_MOUNTER_E_DEVICE_LOCKED = (int) -5L;

    private static final int MOBILE_IMAGE_MOUNTER_E_UNKNOWN_ERROR = (int) -256L;

    private static class misagent_client_new {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_client_new");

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
                mibevel_h.C_INT,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER,
                mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("misagent_client_start_service");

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
}

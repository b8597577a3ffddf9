package org.mibevel;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Java bindings for the lockdownd functions of mibevel. Each native function gets a
 * private holder class plus public accessors for its descriptor, handle and address, and a wrapper
 * that makes the call.
 */
public class mibevel_h extends mibevel_h$shared {

    // Looks up symbols in libraries loaded through this class loader, then in the linker's default libraries.
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        /**
         * The holder classes below resolve their symbols through SYMBOL_LOOKUP. loaderLookup only
         * sees libraries loaded with System.load or System.loadLibrary by this class loader, so
         * the native library must be loaded before any function here is first used.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_pair");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_pair_with_options");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_validate_pair");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_unpair");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_activate");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_deactivate");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_enter_recovery");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_goodbye");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_cu_pairing_create");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_cu_send_request_and_get_reply");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_value_cu");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_pair_cu");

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
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_client_set_label");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_device_udid");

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
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("lockdownd_get_device_name");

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

}

package org.mibevel;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * The C layouts, the trace flag and the trace helper used below come from the shared superclass,
 * so they are the same for every function in this binding.
 */
public class mibevel_h extends mibevel_h$shared {

    /**
     * Symbols are searched first among libraries loaded through System.load or System.loadLibrary
     * by this class's loader, then in the linker's default libraries. The native library therefore
     * has to be loaded before any function holder below is first touched. Otherwise findOrThrow
     * fails inside a static initializer, the holder class is left unusable, and every later use of
     * that function throws NoClassDefFoundError.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * Each function gets its own nested holder, so the symbol lookup and downcall handle creation
     * run only on first use of that function. A symbol absent from the loaded library breaks only
     * the functions that need it, not the whole class.
     */
    private static class debugserver_client_new {
        /**
         * The layouts must match the C prototype exactly; the linker cannot check this. The enum
         * return type debugserver_error_t is carried as C_INT, and every pointer, including the
         * opaque client handle, is C_POINTER. A wrong layout or a wrong argument count corrupts
         * the native call instead of raising a Java error.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            C_INT,
            C_POINTER,
            C_POINTER,
            C_POINTER
        );

        /**
         * The lookup string must equal the exported C symbol name exactly. findOrThrow raises
         * NoSuchElementException when it is not found.
         */
        public static final MemorySegment ADDR = SYMBOL_LOOKUP.findOrThrow("debugserver_client_new");

        /**
         * Binding the address into the handle means callers pass only the C arguments, never the
         * function pointer.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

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
}

package org.mibevel;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class mibevel_h extends mibevel_h$shared {

    /**
     * Memory from an automatic arena is freed only after the arena becomes unreachable. Because
     * this arena is held in a static final field, every string segment allocated here stays valid
     * for as long as this class stays loaded.
     */
    static final Arena LIBRARY_ARENA = Arena.ofAuto();

    /**
     * Symbols are searched first in native libraries loaded through this class's loader
     * (System.load or System.loadLibrary), then in the linker's default lookup. The native library
     * must be loaded through this loader before a function's holder is first touched.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * The holder delays looking up the symbol and building the handle until a method below first
     * needs it. Because of this, a symbol that is absent fails only when that one function is
     * used, not when the outer class loads.
     */
    private static class webinspector_receive {
        /**
         * This must match the native signature exactly: an int return value and two pointer
         * arguments. The linker cannot check it, so a mismatch corrupts arguments or crashes the
         * process instead of throwing.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER
        );

        /**
         * findOrThrow throws NoSuchElementException inside the static initializer. That surfaces
         * as ExceptionInInitializerError on the first access, and as NoClassDefFoundError on every
         * later access.
         */
        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("webinspector_receive");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor webinspector_receive$descriptor() {
        return webinspector_receive.DESC;
    }

    public static MethodHandle webinspector_receive$handle() {
        return webinspector_receive.HANDLE;
    }

    public static MemorySegment webinspector_receive$address() {
        return webinspector_receive.ADDR;
    }

    /**
     * Both segments are passed to native code as raw addresses. A bad or already-freed address can
     * crash the JVM rather than throw. The native int result is returned unchanged.
     */
    public static int webinspector_receive(MemorySegment client, MemorySegment plist) {
        var mh$ = webinspector_receive.HANDLE;
        try {
            // Tracing runs before the native call, so the arguments are already recorded if the
            // call never returns.
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_receive", client, plist);
            }
            // invokeExact demands the exact type (MemorySegment, MemorySegment)int. Dropping the
            // int cast, or widening a parameter's static type, causes a WrongMethodTypeException
            // at run time.
            return (int)mh$.invokeExact(client, plist);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class webinspector_receive_with_timeout {
        /**
         * The third argument is a C int. A Java int maps to it directly, so the timeout is not
         * widened or range-checked on the way down.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            mibevel_h.C_INT,
            mibevel_h.C_POINTER,
            mibevel_h.C_POINTER,
            mibevel_h.C_INT
        );

        public static final MemorySegment ADDR = mibevel_h.SYMBOL_LOOKUP.findOrThrow("webinspector_receive_with_timeout");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor webinspector_receive_with_timeout$descriptor() {
        return webinspector_receive_with_timeout.DESC;
    }

    public static MethodHandle webinspector_receive_with_timeout$handle() {
        return webinspector_receive_with_timeout.HANDLE;
    }

    public static MemorySegment webinspector_receive_with_timeout$address() {
        return webinspector_receive_with_timeout.ADDR;
    }

    /**
     * timeout_ms reaches the native side as-is. Zero and negative values get whatever meaning the
     * native function gives them.
     */
    public static int webinspector_receive_with_timeout(MemorySegment client, MemorySegment plist, int timeout_ms) {
        var mh$ = webinspector_receive_with_timeout.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("webinspector_receive_with_timeout", client, plist, timeout_ms);
            }
            // The argument types must stay (MemorySegment, MemorySegment, int) and the result must
            // be cast to int, or invokeExact fails with WrongMethodTypeException.
            return (int)mh$.invokeExact(client, plist, timeout_ms);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The value is 1 and must equal the native constant. It is read through an accessor so that
     * callers compile against a method rather than an inlined literal.
     */
    private static final int PLIST_UINT = (int)1L;
    public static int PLIST_UINT() {
        return PLIST_UINT;
    }
    // Each local Holder class allocates its native string only on first call.
    public static MemorySegment AFC_SERVICE_NAME() {
        class Holder {
            static final MemorySegment AFC_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.afc");
        }
        // Every call returns the same shared segment. Native code or callers that write into it
        // change the value for all later users.
        return Holder.AFC_SERVICE_NAME;
    }
    public static MemorySegment COMPANION_PROXY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment COMPANION_PROXY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.companion_proxy");
        }
        return Holder.COMPANION_PROXY_SERVICE_NAME;
    }
    public static MemorySegment DEBUGSERVER_SERVICE_NAME() {
        class Holder {
            static final MemorySegment DEBUGSERVER_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.debugserver");
        }
        return Holder.DEBUGSERVER_SERVICE_NAME;
    }
    public static MemorySegment DEBUGSERVER_SECURE_SERVICE_NAME() {
        class Holder {
            static final MemorySegment DEBUGSERVER_SECURE_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.debugserver.DVTSecureSocketProxy");
        }
        return Holder.DEBUGSERVER_SECURE_SERVICE_NAME;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.diagnostics_relay");
        }
        return Holder.DIAGNOSTICS_RELAY_SERVICE_NAME;
    }
    /**
     * This value and the three that follow are request-type strings, not service names. They are
     * compared as exact byte strings on the native side, so spelling and case must stay as
     * written.
     */
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_ALL() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_ALL
                = LIBRARY_ARENA.allocateFrom("All");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_ALL;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_WIFI() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_WIFI
                = LIBRARY_ARENA.allocateFrom("WiFi");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_WIFI;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_GAS_GAUGE() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_GAS_GAUGE
                = LIBRARY_ARENA.allocateFrom("GasGauge");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_GAS_GAUGE;
    }
    public static MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_NAND() {
        class Holder {
            static final MemorySegment DIAGNOSTICS_RELAY_REQUEST_TYPE_NAND
                = LIBRARY_ARENA.allocateFrom("NAND");
        }
        return Holder.DIAGNOSTICS_RELAY_REQUEST_TYPE_NAND;
    }
    public static MemorySegment FILE_RELAY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment FILE_RELAY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.file_relay");
        }
        return Holder.FILE_RELAY_SERVICE_NAME;
    }
    public static MemorySegment HEARTBEAT_SERVICE_NAME() {
        class Holder {
            static final MemorySegment HEARTBEAT_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.heartbeat");
        }
        return Holder.HEARTBEAT_SERVICE_NAME;
    }
    public static MemorySegment HOUSE_ARREST_SERVICE_NAME() {
        class Holder {
            static final MemorySegment HOUSE_ARREST_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.house_arrest");
        }
        return Holder.HOUSE_ARREST_SERVICE_NAME;
    }
    public static MemorySegment INSTPROXY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment INSTPROXY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.installation_proxy");
        }
        return Holder.INSTPROXY_SERVICE_NAME;
    }
    public static MemorySegment MISAGENT_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MISAGENT_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.misagent");
        }
        return Holder.MISAGENT_SERVICE_NAME;
    }
    public static MemorySegment MOBILE_IMAGE_MOUNTER_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILE_IMAGE_MOUNTER_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.mobile_image_mounter");
        }
        return Holder.MOBILE_IMAGE_MOUNTER_SERVICE_NAME;
    }
    public static MemorySegment MOBILEACTIVATION_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILEACTIVATION_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobileactivationd");
        }
        return Holder.MOBILEACTIVATION_SERVICE_NAME;
    }
    public static MemorySegment MOBILEBACKUP_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILEBACKUP_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobilebackup");
        }
        return Holder.MOBILEBACKUP_SERVICE_NAME;
    }
    public static MemorySegment MOBILEBACKUP2_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILEBACKUP2_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobilebackup2");
        }
        return Holder.MOBILEBACKUP2_SERVICE_NAME;
    }
    public static MemorySegment MOBILESYNC_SERVICE_NAME() {
        class Holder {
            static final MemorySegment MOBILESYNC_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobilesync");
        }
        return Holder.MOBILESYNC_SERVICE_NAME;
    }
    public static MemorySegment NP_SERVICE_NAME() {
        class Holder {
            static final MemorySegment NP_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.notification_proxy");
        }
        return Holder.NP_SERVICE_NAME;
    }
    /**
     * Notification names are matched byte for byte. Changing a single character here means the
     * notification is never delivered or recognized.
     */
    public static MemorySegment NP_SYNC_WILL_START() {
        class Holder {
            static final MemorySegment NP_SYNC_WILL_START
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncWillStart");
        }
        return Holder.NP_SYNC_WILL_START;
    }
    public static MemorySegment NP_SYNC_DID_START() {
        class Holder {
            static final MemorySegment NP_SYNC_DID_START
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncDidStart");
        }
        return Holder.NP_SYNC_DID_START;
    }
    public static MemorySegment NP_SYNC_DID_FINISH() {
        class Holder {
            static final MemorySegment NP_SYNC_DID_FINISH
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncDidFinish");
        }
        return Holder.NP_SYNC_DID_FINISH;
    }
    public static MemorySegment NP_SYNC_LOCK_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_LOCK_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-mobdev.syncLockRequest");
        }
        return Holder.NP_SYNC_LOCK_REQUEST;
    }
    /**
     * The cancel, suspend and resume requests use a different prefix from the sync start, finish
     * and lock names above. Aligning the prefixes would make these names stop matching.
     */
    public static MemorySegment NP_SYNC_CANCEL_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_CANCEL_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-client.syncCancelRequest");
        }
        return Holder.NP_SYNC_CANCEL_REQUEST;
    }
    public static MemorySegment NP_SYNC_SUSPEND_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_SUSPEND_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-client.syncSuspendRequest");
        }
        return Holder.NP_SYNC_SUSPEND_REQUEST;
    }
    public static MemorySegment NP_SYNC_RESUME_REQUEST() {
        class Holder {
            static final MemorySegment NP_SYNC_RESUME_REQUEST
                = LIBRARY_ARENA.allocateFrom("com.apple.itunes-client.syncResumeRequest");
        }
        return Holder.NP_SYNC_RESUME_REQUEST;
    }
    public static MemorySegment NP_PHONE_NUMBER_CHANGED() {
        class Holder {
            static final MemorySegment NP_PHONE_NUMBER_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.phone_number_changed");
        }
        return Holder.NP_PHONE_NUMBER_CHANGED;
    }
    public static MemorySegment NP_DEVICE_NAME_CHANGED() {
        class Holder {
            static final MemorySegment NP_DEVICE_NAME_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.device_name_changed");
        }
        return Holder.NP_DEVICE_NAME_CHANGED;
    }
    public static MemorySegment NP_TIMEZONE_CHANGED() {
        class Holder {
            static final MemorySegment NP_TIMEZONE_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.timezone_changed");
        }
        return Holder.NP_TIMEZONE_CHANGED;
    }
    public static MemorySegment NP_TRUSTED_HOST_ATTACHED() {
        class Holder {
            static final MemorySegment NP_TRUSTED_HOST_ATTACHED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.trusted_host_attached");
        }
        return Holder.NP_TRUSTED_HOST_ATTACHED;
    }
    public static MemorySegment NP_HOST_DETACHED() {
        class Holder {
            static final MemorySegment NP_HOST_DETACHED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.host_detached");
        }
        return Holder.NP_HOST_DETACHED;
    }
    public static MemorySegment NP_HOST_ATTACHED() {
        class Holder {
            static final MemorySegment NP_HOST_ATTACHED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.host_attached");
        }
        return Holder.NP_HOST_ATTACHED;
    }
    public static MemorySegment NP_REGISTRATION_FAILED() {
        class Holder {
            static final MemorySegment NP_REGISTRATION_FAILED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.registration_failed");
        }
        return Holder.NP_REGISTRATION_FAILED;
    }
    public static MemorySegment NP_ACTIVATION_STATE() {
        class Holder {
            static final MemorySegment NP_ACTIVATION_STATE
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.activation_state");
        }
        return Holder.NP_ACTIVATION_STATE;
    }
    public static MemorySegment NP_BRICK_STATE() {
        class Holder {
            static final MemorySegment NP_BRICK_STATE
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.brick_state");
        }
        return Holder.NP_BRICK_STATE;
    }
    public static MemorySegment NP_DISK_USAGE_CHANGED() {
        class Holder {
            static final MemorySegment NP_DISK_USAGE_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.lockdown.disk_usage_changed");
        }
        return Holder.NP_DISK_USAGE_CHANGED;
    }
    public static MemorySegment NP_DS_DOMAIN_CHANGED() {
        class Holder {
            static final MemorySegment NP_DS_DOMAIN_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.data_sync.domain_changed");
        }
        return Holder.NP_DS_DOMAIN_CHANGED;
    }
    public static MemorySegment NP_BACKUP_DOMAIN_CHANGED() {
        class Holder {
            static final MemorySegment NP_BACKUP_DOMAIN_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.backup.domain_changed");
        }
        return Holder.NP_BACKUP_DOMAIN_CHANGED;
    }
    public static MemorySegment NP_APP_INSTALLED() {
        class Holder {
            static final MemorySegment NP_APP_INSTALLED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.application_installed");
        }
        return Holder.NP_APP_INSTALLED;
    }
    public static MemorySegment NP_APP_UNINSTALLED() {
        class Holder {
            static final MemorySegment NP_APP_UNINSTALLED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.application_uninstalled");
        }
        return Holder.NP_APP_UNINSTALLED;
    }
    public static MemorySegment NP_DEV_IMAGE_MOUNTED() {
        class Holder {
            static final MemorySegment NP_DEV_IMAGE_MOUNTED
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.developer_image_mounted");
        }
        return Holder.NP_DEV_IMAGE_MOUNTED;
    }
    public static MemorySegment NP_ATTEMPTACTIVATION() {
        class Holder {
            static final MemorySegment NP_ATTEMPTACTIVATION
                = LIBRARY_ARENA.allocateFrom("com.apple.springboard.attemptactivation");
        }
        return Holder.NP_ATTEMPTACTIVATION;
    }
    public static MemorySegment NP_ITDBPREP_DID_END() {
        class Holder {
            static final MemorySegment NP_ITDBPREP_DID_END
                = LIBRARY_ARENA.allocateFrom("com.apple.itdbprep.notification.didEnd");
        }
        return Holder.NP_ITDBPREP_DID_END;
    }
    public static MemorySegment NP_LANGUAGE_CHANGED() {
        class Holder {
            static final MemorySegment NP_LANGUAGE_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.language.changed");
        }
        return Holder.NP_LANGUAGE_CHANGED;
    }
    public static MemorySegment NP_ADDRESS_BOOK_PREF_CHANGED() {
        class Holder {
            static final MemorySegment NP_ADDRESS_BOOK_PREF_CHANGED
                = LIBRARY_ARENA.allocateFrom("com.apple.AddressBook.PreferenceChanged");
        }
        return Holder.NP_ADDRESS_BOOK_PREF_CHANGED;
    }
    /**
     * The "_v2" suffix is part of the service name and must be kept; the name without it is a
     * different string.
     */
    public static MemorySegment PREBOARD_SERVICE_NAME() {
        class Holder {
            static final MemorySegment PREBOARD_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.preboardservice_v2");
        }
        return Holder.PREBOARD_SERVICE_NAME;
    }
    public static MemorySegment SBSERVICES_SERVICE_NAME() {
        class Holder {
            static final MemorySegment SBSERVICES_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.springboardservices");
        }
        return Holder.SBSERVICES_SERVICE_NAME;
    }
    public static MemorySegment SCREENSHOTR_SERVICE_NAME() {
        class Holder {
            static final MemorySegment SCREENSHOTR_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.mobile.screenshotr");
        }
        return Holder.SCREENSHOTR_SERVICE_NAME;
    }
    public static MemorySegment SYSLOG_RELAY_SERVICE_NAME() {
        class Holder {
            static final MemorySegment SYSLOG_RELAY_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.syslog_relay");
        }
        return Holder.SYSLOG_RELAY_SERVICE_NAME;
    }
    /**
     * Like the other accessors, this one allocates on first call only. Its segment remains valid
     * for the life of LIBRARY_ARENA, so native code may keep the pointer beyond the call it was
     * passed to.
     */
    public static MemorySegment WEBINSPECTOR_SERVICE_NAME() {
        class Holder {
            static final MemorySegment WEBINSPECTOR_SERVICE_NAME
                = LIBRARY_ARENA.allocateFrom("com.apple.webinspector");
        }
        return Holder.WEBINSPECTOR_SERVICE_NAME;
    }
}

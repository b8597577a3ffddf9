/*
 * Wraps the generated libimobiledevice_h bindings in typed holders, so each native handle travels
 * as a NativeStruct subclass instead of a bare MemorySegment. Most wrapper methods allocate
 * pointer-sized slots in a confined arena, pass them to the native function, and then hand each
 * slot to an Out implementation that copies the written value out before the arena closes.
 * NativeStruct.in() turns a struct into such an Out, so the handle a native call creates lands in
 * the same object the caller registered. AutoCleaner keeps those structs on a stack and calls
 * their free functions in reverse order when closed, so handles made earlier, such as a device,
 * outlive those made from them, such as a lockdown client. Strings go in through cstring, whose
 * bytes live in an automatic arena, and results come out as Java copies through BytesOut, IntOut
 * and StringOut.
 */
package com.callera.libimobiledevice;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.List;
import java.util.Stack;
import java.util.function.Function;
import java.util.function.Supplier;

import org.libimobiledevice.idevice_info;
import org.libimobiledevice.libimobiledevice_h;

/**
 * A more strongly-typed wrapper around jextract's native bindings
 */
public class libimobiledevice_typed {
    // Constants

    public static final int REVERSE_PROXY_DEFAULT_PORT    = libimobiledevice_h.REVERSE_PROXY_DEFAULT_PORT();
    /**
     * Each constant is read from the generated bindings when this class initializes. None is a
     * compile-time constant, so none can be a switch case label.
     */
    public static final int PLIST_NONE                    = libimobiledevice_h.PLIST_NONE();
    /**
     * Node type values of the plist library. No method in this class takes or returns one, so code
     * that inspects node types does so through the bindings directly.
     */
    public static final int PLIST_BOOLEAN                 = libimobiledevice_h.PLIST_BOOLEAN();
    public static final int PLIST_INT                     = libimobiledevice_h.PLIST_INT();
    public static final int PLIST_REAL                    = libimobiledevice_h.PLIST_REAL();
    public static final int PLIST_STRING                  = libimobiledevice_h.PLIST_STRING();
    public static final int PLIST_ARRAY                   = libimobiledevice_h.PLIST_ARRAY();
    public static final int PLIST_DICT                    = libimobiledevice_h.PLIST_DICT();
    public static final int PLIST_DATE                    = libimobiledevice_h.PLIST_DATE();
    public static final int PLIST_DATA                    = libimobiledevice_h.PLIST_DATA();
    public static final int PLIST_KEY                     = libimobiledevice_h.PLIST_KEY();
    public static final int PLIST_UID                     = libimobiledevice_h.PLIST_UID();
    public static final int PLIST_NULL                    = libimobiledevice_h.PLIST_NULL();
    /**
     * Status codes of the plist library. plist_to_bin and plist_from_bin here return such a code
     * unchanged, and plist_to_bin tests its result against zero rather than against
     * PLIST_ERR_SUCCESS.
     */
    public static final int PLIST_ERR_SUCCESS             = libimobiledevice_h.PLIST_ERR_SUCCESS();
    public static final int PLIST_ERR_INVALID_ARG         = libimobiledevice_h.PLIST_ERR_INVALID_ARG();
    public static final int PLIST_ERR_FORMAT              = libimobiledevice_h.PLIST_ERR_FORMAT();
    public static final int PLIST_ERR_PARSE               = libimobiledevice_h.PLIST_ERR_PARSE();
    public static final int PLIST_ERR_NO_MEM              = libimobiledevice_h.PLIST_ERR_NO_MEM();
    public static final int PLIST_ERR_IO                  = libimobiledevice_h.PLIST_ERR_IO();
    public static final int PLIST_ERR_UNKNOWN             = libimobiledevice_h.PLIST_ERR_UNKNOWN();
    /**
     * Output formats of the plist library. The only converters wrapped here are plist_to_bin and
     * plist_from_bin, and neither takes a format argument.
     */
    public static final int PLIST_FORMAT_XML              = libimobiledevice_h.PLIST_FORMAT_XML();
    public static final int PLIST_FORMAT_BINARY           = libimobiledevice_h.PLIST_FORMAT_BINARY();
    public static final int PLIST_FORMAT_JSON             = libimobiledevice_h.PLIST_FORMAT_JSON();
    public static final int PLIST_FORMAT_OSTEP            = libimobiledevice_h.PLIST_FORMAT_OSTEP();
    public static final int PLIST_FORMAT_PRINT            = libimobiledevice_h.PLIST_FORMAT_PRINT();
    public static final int PLIST_FORMAT_LIMD             = libimobiledevice_h.PLIST_FORMAT_LIMD();
    public static final int PLIST_FORMAT_PLUTIL           = libimobiledevice_h.PLIST_FORMAT_PLUTIL();
    /**
     * Option values of the plist library's output functions. No wrapper in this class accepts
     * them.
     */
    public static final int PLIST_OPT_COMPACT             = libimobiledevice_h.PLIST_OPT_COMPACT();
    public static final int PLIST_OPT_PARTIAL_DATA        = libimobiledevice_h.PLIST_OPT_PARTIAL_DATA();
    public static final int PLIST_OPT_NO_NEWLINE          = libimobiledevice_h.PLIST_OPT_NO_NEWLINE();
    public static final int PLIST_OPT_INDENT              = libimobiledevice_h.PLIST_OPT_INDENT();
    /**
     * Status codes of the device layer. idevice_new_with_options, idevice_free and the two device
     * list wrappers return the native code unchanged, so callers compare against these.
     */
    public static final int IDEVICE_E_SUCCESS             = libimobiledevice_h.IDEVICE_E_SUCCESS();
    public static final int IDEVICE_E_INVALID_ARG         = libimobiledevice_h.IDEVICE_E_INVALID_ARG();
    public static final int IDEVICE_E_UNKNOWN_ERROR       = libimobiledevice_h.IDEVICE_E_UNKNOWN_ERROR();
    public static final int IDEVICE_E_NO_DEVICE           = libimobiledevice_h.IDEVICE_E_NO_DEVICE();
    public static final int IDEVICE_E_NOT_ENOUGH_DATA     = libimobiledevice_h.IDEVICE_E_NOT_ENOUGH_DATA();
    public static final int IDEVICE_E_CONNREFUSED         = libimobiledevice_h.IDEVICE_E_CONNREFUSED();
    public static final int IDEVICE_E_SSL_ERROR           = libimobiledevice_h.IDEVICE_E_SSL_ERROR();
    public static final int IDEVICE_E_TIMEOUT             = libimobiledevice_h.IDEVICE_E_TIMEOUT();
    /**
     * Lookup choices meant for the options argument of idevice_new_with_options, which hands that
     * int to native code without inspecting it.
     */
    public static final int IDEVICE_LOOKUP_USBMUX         = libimobiledevice_h.IDEVICE_LOOKUP_USBMUX();
    public static final int IDEVICE_LOOKUP_NETWORK        = libimobiledevice_h.IDEVICE_LOOKUP_NETWORK();
    public static final int IDEVICE_LOOKUP_PREFER_NETWORK = libimobiledevice_h.IDEVICE_LOOKUP_PREFER_NETWORK();
    /**
     * Connection kinds, as getConnType on an idevice_info_t reports them.
     */
    public static final int CONNECTION_USBMUXD            = libimobiledevice_h.CONNECTION_USBMUXD();
    public static final int CONNECTION_NETWORK            = libimobiledevice_h.CONNECTION_NETWORK();
    /**
     * Device event kinds. This class wraps no event subscription call, so nothing here produces
     * them.
     */
    public static final int IDEVICE_DEVICE_ADD            = libimobiledevice_h.IDEVICE_DEVICE_ADD();
    public static final int IDEVICE_DEVICE_REMOVE         = libimobiledevice_h.IDEVICE_DEVICE_REMOVE();
    public static final int IDEVICE_DEVICE_PAIRED         = libimobiledevice_h.IDEVICE_DEVICE_PAIRED();
    /**
     * Status codes of the lockdown service. Every lockdownd_* wrapper below returns one of these
     * as a plain int, on success and failure alike.
     */
    public static final int LOCKDOWN_E_SUCCESS = libimobiledevice_h.LOCKDOWN_E_SUCCESS();
    public static final int LOCKDOWN_E_INVALID_ARG = libimobiledevice_h.LOCKDOWN_E_INVALID_ARG();
    public static final int LOCKDOWN_E_INVALID_CONF = libimobiledevice_h.LOCKDOWN_E_INVALID_CONF();
    public static final int LOCKDOWN_E_PLIST_ERROR = libimobiledevice_h.LOCKDOWN_E_PLIST_ERROR();
    public static final int LOCKDOWN_E_PAIRING_FAILED = libimobiledevice_h.LOCKDOWN_E_PAIRING_FAILED();
    public static final int LOCKDOWN_E_SSL_ERROR = libimobiledevice_h.LOCKDOWN_E_SSL_ERROR();
    public static final int LOCKDOWN_E_DICT_ERROR = libimobiledevice_h.LOCKDOWN_E_DICT_ERROR();
    public static final int LOCKDOWN_E_RECEIVE_TIMEOUT = libimobiledevice_h.LOCKDOWN_E_RECEIVE_TIMEOUT();
    public static final int LOCKDOWN_E_MUX_ERROR = libimobiledevice_h.LOCKDOWN_E_MUX_ERROR();
    public static final int LOCKDOWN_E_NO_RUNNING_SESSION = libimobiledevice_h.LOCKDOWN_E_NO_RUNNING_SESSION();
    public static final int LOCKDOWN_E_INVALID_RESPONSE = libimobiledevice_h.LOCKDOWN_E_INVALID_RESPONSE();
    public static final int LOCKDOWN_E_MISSING_KEY = libimobiledevice_h.LOCKDOWN_E_MISSING_KEY();
    public static final int LOCKDOWN_E_MISSING_VALUE = libimobiledevice_h.LOCKDOWN_E_MISSING_VALUE();
    public static final int LOCKDOWN_E_GET_PROHIBITED = libimobiledevice_h.LOCKDOWN_E_GET_PROHIBITED();
    public static final int LOCKDOWN_E_SET_PROHIBITED = libimobiledevice_h.LOCKDOWN_E_SET_PROHIBITED();
    public static final int LOCKDOWN_E_REMOVE_PROHIBITED = libimobiledevice_h.LOCKDOWN_E_REMOVE_PROHIBITED();
    public static final int LOCKDOWN_E_IMMUTABLE_VALUE = libimobiledevice_h.LOCKDOWN_E_IMMUTABLE_VALUE();
    public static final int LOCKDOWN_E_PASSWORD_PROTECTED = libimobiledevice_h.LOCKDOWN_E_PASSWORD_PROTECTED();
    public static final int LOCKDOWN_E_USER_DENIED_PAIRING = libimobiledevice_h.LOCKDOWN_E_USER_DENIED_PAIRING();
    public static final int LOCKDOWN_E_PAIRING_DIALOG_RESPONSE_PENDING = libimobiledevice_h.LOCKDOWN_E_PAIRING_DIALOG_RESPONSE_PENDING();
    public static final int LOCKDOWN_E_MISSING_HOST_ID = libimobiledevice_h.LOCKDOWN_E_MISSING_HOST_ID();
    public static final int LOCKDOWN_E_INVALID_HOST_ID = libimobiledevice_h.LOCKDOWN_E_INVALID_HOST_ID();
    public static final int LOCKDOWN_E_SESSION_ACTIVE = libimobiledevice_h.LOCKDOWN_E_SESSION_ACTIVE();
    public static final int LOCKDOWN_E_SESSION_INACTIVE = libimobiledevice_h.LOCKDOWN_E_SESSION_INACTIVE();
    public static final int LOCKDOWN_E_MISSING_SESSION_ID = libimobiledevice_h.LOCKDOWN_E_MISSING_SESSION_ID();
    public static final int LOCKDOWN_E_INVALID_SESSION_ID = libimobiledevice_h.LOCKDOWN_E_INVALID_SESSION_ID();
    public static final int LOCKDOWN_E_MISSING_SERVICE = libimobiledevice_h.LOCKDOWN_E_MISSING_SERVICE();
    public static final int LOCKDOWN_E_INVALID_SERVICE = libimobiledevice_h.LOCKDOWN_E_INVALID_SERVICE();
    public static final int LOCKDOWN_E_SERVICE_LIMIT = libimobiledevice_h.LOCKDOWN_E_SERVICE_LIMIT();
    public static final int LOCKDOWN_E_MISSING_PAIR_RECORD = libimobiledevice_h.LOCKDOWN_E_MISSING_PAIR_RECORD();
    public static final int LOCKDOWN_E_SAVE_PAIR_RECORD_FAILED = libimobiledevice_h.LOCKDOWN_E_SAVE_PAIR_RECORD_FAILED();
    public static final int LOCKDOWN_E_INVALID_PAIR_RECORD = libimobiledevice_h.LOCKDOWN_E_INVALID_PAIR_RECORD();
    public static final int LOCKDOWN_E_INVALID_ACTIVATION_RECORD = libimobiledevice_h.LOCKDOWN_E_INVALID_ACTIVATION_RECORD();
    public static final int LOCKDOWN_E_MISSING_ACTIVATION_RECORD = libimobiledevice_h.LOCKDOWN_E_MISSING_ACTIVATION_RECORD();
    public static final int LOCKDOWN_E_SERVICE_PROHIBITED = libimobiledevice_h.LOCKDOWN_E_SERVICE_PROHIBITED();
    public static final int LOCKDOWN_E_ESCROW_LOCKED = libimobiledevice_h.LOCKDOWN_E_ESCROW_LOCKED();
    public static final int LOCKDOWN_E_PAIRING_PROHIBITED_OVER_THIS_CONNECTION = libimobiledevice_h.LOCKDOWN_E_PAIRING_PROHIBITED_OVER_THIS_CONNECTION();
    public static final int LOCKDOWN_E_FMIP_PROTECTED = libimobiledevice_h.LOCKDOWN_E_FMIP_PROTECTED();
    public static final int LOCKDOWN_E_MC_PROTECTED = libimobiledevice_h.LOCKDOWN_E_MC_PROTECTED();
    public static final int LOCKDOWN_E_MC_CHALLENGE_REQUIRED = libimobiledevice_h.LOCKDOWN_E_MC_CHALLENGE_REQUIRED();
    public static final int LOCKDOWN_E_UNKNOWN_ERROR = libimobiledevice_h.LOCKDOWN_E_UNKNOWN_ERROR();
    /**
     * Pairing callback event kinds. No pairing call is wrapped in this class.
     */
    public static final int LOCKDOWN_CU_PAIRING_PIN_REQUESTED = libimobiledevice_h.LOCKDOWN_CU_PAIRING_PIN_REQUESTED();
    public static final int LOCKDOWN_CU_PAIRING_DEVICE_INFO = libimobiledevice_h.LOCKDOWN_CU_PAIRING_DEVICE_INFO();
    public static final int LOCKDOWN_CU_PAIRING_ERROR = libimobiledevice_h.LOCKDOWN_CU_PAIRING_ERROR();
    /**
     * Status codes of the AFC file service. This class wraps no AFC call, so these and the AFC
     * open modes, link types and lock values after them are only read from the bindings.
     */
    public static final int AFC_E_SUCCESS = libimobiledevice_h.AFC_E_SUCCESS();
    public static final int AFC_E_UNKNOWN_ERROR = libimobiledevice_h.AFC_E_UNKNOWN_ERROR();
    public static final int AFC_E_OP_HEADER_INVALID = libimobiledevice_h.AFC_E_OP_HEADER_INVALID();
    public static final int AFC_E_NO_RESOURCES = libimobiledevice_h.AFC_E_NO_RESOURCES();
    public static final int AFC_E_READ_ERROR = libimobiledevice_h.AFC_E_READ_ERROR();
    public static final int AFC_E_WRITE_ERROR = libimobiledevice_h.AFC_E_WRITE_ERROR();
    public static final int AFC_E_UNKNOWN_PACKET_TYPE = libimobiledevice_h.AFC_E_UNKNOWN_PACKET_TYPE();
    public static final int AFC_E_INVALID_ARG = libimobiledevice_h.AFC_E_INVALID_ARG();
    public static final int AFC_E_OBJECT_NOT_FOUND = libimobiledevice_h.AFC_E_OBJECT_NOT_FOUND();
    public static final int AFC_E_OBJECT_IS_DIR = libimobiledevice_h.AFC_E_OBJECT_IS_DIR();
    public static final int AFC_E_PERM_DENIED = libimobiledevice_h.AFC_E_PERM_DENIED();
    public static final int AFC_E_SERVICE_NOT_CONNECTED = libimobiledevice_h.AFC_E_SERVICE_NOT_CONNECTED();
    public static final int AFC_E_OP_TIMEOUT = libimobiledevice_h.AFC_E_OP_TIMEOUT();
    public static final int AFC_E_TOO_MUCH_DATA = libimobiledevice_h.AFC_E_TOO_MUCH_DATA();
    public static final int AFC_E_END_OF_DATA = libimobiledevice_h.AFC_E_END_OF_DATA();
    public static final int AFC_E_OP_NOT_SUPPORTED = libimobiledevice_h.AFC_E_OP_NOT_SUPPORTED();
    public static final int AFC_E_OBJECT_EXISTS = libimobiledevice_h.AFC_E_OBJECT_EXISTS();
    public static final int AFC_E_OBJECT_BUSY = libimobiledevice_h.AFC_E_OBJECT_BUSY();
    public static final int AFC_E_NO_SPACE_LEFT = libimobiledevice_h.AFC_E_NO_SPACE_LEFT();
    public static final int AFC_E_OP_WOULD_BLOCK = libimobiledevice_h.AFC_E_OP_WOULD_BLOCK();
    public static final int AFC_E_IO_ERROR = libimobiledevice_h.AFC_E_IO_ERROR();
    public static final int AFC_E_OP_INTERRUPTED = libimobiledevice_h.AFC_E_OP_INTERRUPTED();
    public static final int AFC_E_OP_IN_PROGRESS = libimobiledevice_h.AFC_E_OP_IN_PROGRESS();
    public static final int AFC_E_INTERNAL_ERROR = libimobiledevice_h.AFC_E_INTERNAL_ERROR();
    public static final int AFC_E_MUX_ERROR = libimobiledevice_h.AFC_E_MUX_ERROR();
    public static final int AFC_E_NO_MEM = libimobiledevice_h.AFC_E_NO_MEM();
    public static final int AFC_E_NOT_ENOUGH_DATA = libimobiledevice_h.AFC_E_NOT_ENOUGH_DATA();
    public static final int AFC_E_DIR_NOT_EMPTY = libimobiledevice_h.AFC_E_DIR_NOT_EMPTY();
    public static final int AFC_E_FORCE_SIGNED_TYPE = libimobiledevice_h.AFC_E_FORCE_SIGNED_TYPE();
    public static final int AFC_FOPEN_RDONLY = libimobiledevice_h.AFC_FOPEN_RDONLY();
    public static final int AFC_FOPEN_RW = libimobiledevice_h.AFC_FOPEN_RW();
    public static final int AFC_FOPEN_WRONLY = libimobiledevice_h.AFC_FOPEN_WRONLY();
    public static final int AFC_FOPEN_WR = libimobiledevice_h.AFC_FOPEN_WR();
    public static final int AFC_FOPEN_APPEND = libimobiledevice_h.AFC_FOPEN_APPEND();
    public static final int AFC_FOPEN_RDAPPEND = libimobiledevice_h.AFC_FOPEN_RDAPPEND();
    public static final int AFC_HARDLINK = libimobiledevice_h.AFC_HARDLINK();
    public static final int AFC_SYMLINK = libimobiledevice_h.AFC_SYMLINK();
    public static final int AFC_LOCK_SH = libimobiledevice_h.AFC_LOCK_SH();
    public static final int AFC_LOCK_EX = libimobiledevice_h.AFC_LOCK_EX();
    public static final int AFC_LOCK_UN = libimobiledevice_h.AFC_LOCK_UN();
    /**
     * Codes of the companion proxy service. Like most of the service groups that follow, no
     * wrapper in this class returns them.
     */
    public static final int COMPANION_PROXY_E_SUCCESS = libimobiledevice_h.COMPANION_PROXY_E_SUCCESS();
    public static final int COMPANION_PROXY_E_INVALID_ARG = libimobiledevice_h.COMPANION_PROXY_E_INVALID_ARG();
    public static final int COMPANION_PROXY_E_PLIST_ERROR = libimobiledevice_h.COMPANION_PROXY_E_PLIST_ERROR();
    public static final int COMPANION_PROXY_E_MUX_ERROR = libimobiledevice_h.COMPANION_PROXY_E_MUX_ERROR();
    public static final int COMPANION_PROXY_E_SSL_ERROR = libimobiledevice_h.COMPANION_PROXY_E_SSL_ERROR();
    public static final int COMPANION_PROXY_E_NOT_ENOUGH_DATA = libimobiledevice_h.COMPANION_PROXY_E_NOT_ENOUGH_DATA();
    public static final int COMPANION_PROXY_E_TIMEOUT = libimobiledevice_h.COMPANION_PROXY_E_TIMEOUT();
    public static final int COMPANION_PROXY_E_OP_IN_PROGRESS = libimobiledevice_h.COMPANION_PROXY_E_OP_IN_PROGRESS();
    public static final int COMPANION_PROXY_E_NO_DEVICES = libimobiledevice_h.COMPANION_PROXY_E_NO_DEVICES();
    public static final int COMPANION_PROXY_E_UNSUPPORTED_KEY = libimobiledevice_h.COMPANION_PROXY_E_UNSUPPORTED_KEY();
    public static final int COMPANION_PROXY_E_TIMEOUT_REPLY = libimobiledevice_h.COMPANION_PROXY_E_TIMEOUT_REPLY();
    public static final int COMPANION_PROXY_E_UNKNOWN_ERROR = libimobiledevice_h.COMPANION_PROXY_E_UNKNOWN_ERROR();
    /**
     * Debug server codes, read like the others and returned by no wrapper here.
     */
    public static final int DEBUGSERVER_E_SUCCESS = libimobiledevice_h.DEBUGSERVER_E_SUCCESS();
    public static final int DEBUGSERVER_E_INVALID_ARG = libimobiledevice_h.DEBUGSERVER_E_INVALID_ARG();
    public static final int DEBUGSERVER_E_MUX_ERROR = libimobiledevice_h.DEBUGSERVER_E_MUX_ERROR();
    public static final int DEBUGSERVER_E_SSL_ERROR = libimobiledevice_h.DEBUGSERVER_E_SSL_ERROR();
    public static final int DEBUGSERVER_E_RESPONSE_ERROR = libimobiledevice_h.DEBUGSERVER_E_RESPONSE_ERROR();
    public static final int DEBUGSERVER_E_TIMEOUT = libimobiledevice_h.DEBUGSERVER_E_TIMEOUT();
    public static final int DEBUGSERVER_E_UNKNOWN_ERROR = libimobiledevice_h.DEBUGSERVER_E_UNKNOWN_ERROR();
    public static final int DIAGNOSTICS_RELAY_E_SUCCESS = libimobiledevice_h.DIAGNOSTICS_RELAY_E_SUCCESS();
    public static final int DIAGNOSTICS_RELAY_E_INVALID_ARG = libimobiledevice_h.DIAGNOSTICS_RELAY_E_INVALID_ARG();
    public static final int DIAGNOSTICS_RELAY_E_PLIST_ERROR = libimobiledevice_h.DIAGNOSTICS_RELAY_E_PLIST_ERROR();
    public static final int DIAGNOSTICS_RELAY_E_MUX_ERROR = libimobiledevice_h.DIAGNOSTICS_RELAY_E_MUX_ERROR();
    public static final int DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST = libimobiledevice_h.DIAGNOSTICS_RELAY_E_UNKNOWN_REQUEST();
    public static final int DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR = libimobiledevice_h.DIAGNOSTICS_RELAY_E_UNKNOWN_ERROR();
    /**
     * Action flag values of the diagnostics relay, not taken by any wrapper in this class.
     */
    public static final int DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT = libimobiledevice_h.DIAGNOSTICS_RELAY_ACTION_FLAG_WAIT_FOR_DISCONNECT();
    public static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS = libimobiledevice_h.DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_PASS();
    public static final int DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL = libimobiledevice_h.DIAGNOSTICS_RELAY_ACTION_FLAG_DISPLAY_FAIL();
    public static final int FILE_RELAY_E_SUCCESS = libimobiledevice_h.FILE_RELAY_E_SUCCESS();
    public static final int FILE_RELAY_E_INVALID_ARG = libimobiledevice_h.FILE_RELAY_E_INVALID_ARG();
    public static final int FILE_RELAY_E_PLIST_ERROR = libimobiledevice_h.FILE_RELAY_E_PLIST_ERROR();
    public static final int FILE_RELAY_E_MUX_ERROR = libimobiledevice_h.FILE_RELAY_E_MUX_ERROR();
    public static final int FILE_RELAY_E_INVALID_SOURCE = libimobiledevice_h.FILE_RELAY_E_INVALID_SOURCE();
    public static final int FILE_RELAY_E_STAGING_EMPTY = libimobiledevice_h.FILE_RELAY_E_STAGING_EMPTY();
    public static final int FILE_RELAY_E_PERMISSION_DENIED = libimobiledevice_h.FILE_RELAY_E_PERMISSION_DENIED();
    public static final int FILE_RELAY_E_UNKNOWN_ERROR = libimobiledevice_h.FILE_RELAY_E_UNKNOWN_ERROR();
    public static final int HEARTBEAT_E_SUCCESS = libimobiledevice_h.HEARTBEAT_E_SUCCESS();
    public static final int HEARTBEAT_E_INVALID_ARG = libimobiledevice_h.HEARTBEAT_E_INVALID_ARG();
    public static final int HEARTBEAT_E_PLIST_ERROR = libimobiledevice_h.HEARTBEAT_E_PLIST_ERROR();
    public static final int HEARTBEAT_E_MUX_ERROR = libimobiledevice_h.HEARTBEAT_E_MUX_ERROR();
    public static final int HEARTBEAT_E_SSL_ERROR = libimobiledevice_h.HEARTBEAT_E_SSL_ERROR();
    public static final int HEARTBEAT_E_NOT_ENOUGH_DATA = libimobiledevice_h.HEARTBEAT_E_NOT_ENOUGH_DATA();
    public static final int HEARTBEAT_E_TIMEOUT = libimobiledevice_h.HEARTBEAT_E_TIMEOUT();
    public static final int HEARTBEAT_E_UNKNOWN_ERROR = libimobiledevice_h.HEARTBEAT_E_UNKNOWN_ERROR();
    public static final int HOUSE_ARREST_E_SUCCESS = libimobiledevice_h.HOUSE_ARREST_E_SUCCESS();
    public static final int HOUSE_ARREST_E_INVALID_ARG = libimobiledevice_h.HOUSE_ARREST_E_INVALID_ARG();
    public static final int HOUSE_ARREST_E_PLIST_ERROR = libimobiledevice_h.HOUSE_ARREST_E_PLIST_ERROR();
    public static final int HOUSE_ARREST_E_CONN_FAILED = libimobiledevice_h.HOUSE_ARREST_E_CONN_FAILED();
    public static final int HOUSE_ARREST_E_INVALID_MODE = libimobiledevice_h.HOUSE_ARREST_E_INVALID_MODE();
    public static final int HOUSE_ARREST_E_UNKNOWN_ERROR = libimobiledevice_h.HOUSE_ARREST_E_UNKNOWN_ERROR();
    /**
     * Installation proxy codes. The long run below is read value by value at class initialization;
     * adding a name here requires the same name in the bindings, or this class fails to compile.
     */
    public static final int INSTPROXY_E_SUCCESS = libimobiledevice_h.INSTPROXY_E_SUCCESS();
    public static final int INSTPROXY_E_INVALID_ARG = libimobiledevice_h.INSTPROXY_E_INVALID_ARG();
    public static final int INSTPROXY_E_PLIST_ERROR = libimobiledevice_h.INSTPROXY_E_PLIST_ERROR();
    public static final int INSTPROXY_E_CONN_FAILED = libimobiledevice_h.INSTPROXY_E_CONN_FAILED();
    public static final int INSTPROXY_E_OP_IN_PROGRESS = libimobiledevice_h.INSTPROXY_E_OP_IN_PROGRESS();
    public static final int INSTPROXY_E_OP_FAILED = libimobiledevice_h.INSTPROXY_E_OP_FAILED();
    public static final int INSTPROXY_E_RECEIVE_TIMEOUT = libimobiledevice_h.INSTPROXY_E_RECEIVE_TIMEOUT();
    public static final int INSTPROXY_E_ALREADY_ARCHIVED = libimobiledevice_h.INSTPROXY_E_ALREADY_ARCHIVED();
    public static final int INSTPROXY_E_API_INTERNAL_ERROR = libimobiledevice_h.INSTPROXY_E_API_INTERNAL_ERROR();
    public static final int INSTPROXY_E_APPLICATION_ALREADY_INSTALLED = libimobiledevice_h.INSTPROXY_E_APPLICATION_ALREADY_INSTALLED();
    public static final int INSTPROXY_E_APPLICATION_MOVE_FAILED = libimobiledevice_h.INSTPROXY_E_APPLICATION_MOVE_FAILED();
    public static final int INSTPROXY_E_APPLICATION_SINF_CAPTURE_FAILED = libimobiledevice_h.INSTPROXY_E_APPLICATION_SINF_CAPTURE_FAILED();
    public static final int INSTPROXY_E_APPLICATION_SANDBOX_FAILED = libimobiledevice_h.INSTPROXY_E_APPLICATION_SANDBOX_FAILED();
    public static final int INSTPROXY_E_APPLICATION_VERIFICATION_FAILED = libimobiledevice_h.INSTPROXY_E_APPLICATION_VERIFICATION_FAILED();
    public static final int INSTPROXY_E_ARCHIVE_DESTRUCTION_FAILED = libimobiledevice_h.INSTPROXY_E_ARCHIVE_DESTRUCTION_FAILED();
    public static final int INSTPROXY_E_BUNDLE_VERIFICATION_FAILED = libimobiledevice_h.INSTPROXY_E_BUNDLE_VERIFICATION_FAILED();
    public static final int INSTPROXY_E_CARRIER_BUNDLE_COPY_FAILED = libimobiledevice_h.INSTPROXY_E_CARRIER_BUNDLE_COPY_FAILED();
    public static final int INSTPROXY_E_CARRIER_BUNDLE_DIRECTORY_CREATION_FAILED = libimobiledevice_h.INSTPROXY_E_CARRIER_BUNDLE_DIRECTORY_CREATION_FAILED();
    public static final int INSTPROXY_E_CARRIER_BUNDLE_MISSING_SUPPORTED_SIMS = libimobiledevice_h.INSTPROXY_E_CARRIER_BUNDLE_MISSING_SUPPORTED_SIMS();
    public static final int INSTPROXY_E_COMM_CENTER_NOTIFICATION_FAILED = libimobiledevice_h.INSTPROXY_E_COMM_CENTER_NOTIFICATION_FAILED();
    public static final int INSTPROXY_E_CONTAINER_CREATION_FAILED = libimobiledevice_h.INSTPROXY_E_CONTAINER_CREATION_FAILED();
    public static final int INSTPROXY_E_CONTAINER_P0WN_FAILED = libimobiledevice_h.INSTPROXY_E_CONTAINER_P0WN_FAILED();
    public static final int INSTPROXY_E_CONTAINER_REMOVAL_FAILED = libimobiledevice_h.INSTPROXY_E_CONTAINER_REMOVAL_FAILED();
    public static final int INSTPROXY_E_EMBEDDED_PROFILE_INSTALL_FAILED = libimobiledevice_h.INSTPROXY_E_EMBEDDED_PROFILE_INSTALL_FAILED();
    public static final int INSTPROXY_E_EXECUTABLE_TWIDDLE_FAILED = libimobiledevice_h.INSTPROXY_E_EXECUTABLE_TWIDDLE_FAILED();
    public static final int INSTPROXY_E_EXISTENCE_CHECK_FAILED = libimobiledevice_h.INSTPROXY_E_EXISTENCE_CHECK_FAILED();
    public static final int INSTPROXY_E_INSTALL_MAP_UPDATE_FAILED = libimobiledevice_h.INSTPROXY_E_INSTALL_MAP_UPDATE_FAILED();
    public static final int INSTPROXY_E_MANIFEST_CAPTURE_FAILED = libimobiledevice_h.INSTPROXY_E_MANIFEST_CAPTURE_FAILED();
    public static final int INSTPROXY_E_MAP_GENERATION_FAILED = libimobiledevice_h.INSTPROXY_E_MAP_GENERATION_FAILED();
    public static final int INSTPROXY_E_MISSING_BUNDLE_EXECUTABLE = libimobiledevice_h.INSTPROXY_E_MISSING_BUNDLE_EXECUTABLE();
    public static final int INSTPROXY_E_MISSING_BUNDLE_IDENTIFIER = libimobiledevice_h.INSTPROXY_E_MISSING_BUNDLE_IDENTIFIER();
    public static final int INSTPROXY_E_MISSING_BUNDLE_PATH = libimobiledevice_h.INSTPROXY_E_MISSING_BUNDLE_PATH();
    public static final int INSTPROXY_E_MISSING_CONTAINER = libimobiledevice_h.INSTPROXY_E_MISSING_CONTAINER();
    public static final int INSTPROXY_E_NOTIFICATION_FAILED = libimobiledevice_h.INSTPROXY_E_NOTIFICATION_FAILED();
    public static final int INSTPROXY_E_PACKAGE_EXTRACTION_FAILED = libimobiledevice_h.INSTPROXY_E_PACKAGE_EXTRACTION_FAILED();
    public static final int INSTPROXY_E_PACKAGE_INSPECTION_FAILED = libimobiledevice_h.INSTPROXY_E_PACKAGE_INSPECTION_FAILED();
    public static final int INSTPROXY_E_PACKAGE_MOVE_FAILED = libimobiledevice_h.INSTPROXY_E_PACKAGE_MOVE_FAILED();
    public static final int INSTPROXY_E_PATH_CONVERSION_FAILED = libimobiledevice_h.INSTPROXY_E_PATH_CONVERSION_FAILED();
    public static final int INSTPROXY_E_RESTORE_CONTAINER_FAILED = libimobiledevice_h.INSTPROXY_E_RESTORE_CONTAINER_FAILED();
    public static final int INSTPROXY_E_SEATBELT_PROFILE_REMOVAL_FAILED = libimobiledevice_h.INSTPROXY_E_SEATBELT_PROFILE_REMOVAL_FAILED();
    public static final int INSTPROXY_E_STAGE_CREATION_FAILED = libimobiledevice_h.INSTPROXY_E_STAGE_CREATION_FAILED();
    public static final int INSTPROXY_E_SYMLINK_FAILED = libimobiledevice_h.INSTPROXY_E_SYMLINK_FAILED();
    public static final int INSTPROXY_E_UNKNOWN_COMMAND = libimobiledevice_h.INSTPROXY_E_UNKNOWN_COMMAND();
    public static final int INSTPROXY_E_ITUNES_ARTWORK_CAPTURE_FAILED = libimobiledevice_h.INSTPROXY_E_ITUNES_ARTWORK_CAPTURE_FAILED();
    public static final int INSTPROXY_E_ITUNES_METADATA_CAPTURE_FAILED = libimobiledevice_h.INSTPROXY_E_ITUNES_METADATA_CAPTURE_FAILED();
    public static final int INSTPROXY_E_DEVICE_OS_VERSION_TOO_LOW = libimobiledevice_h.INSTPROXY_E_DEVICE_OS_VERSION_TOO_LOW();
    public static final int INSTPROXY_E_DEVICE_FAMILY_NOT_SUPPORTED = libimobiledevice_h.INSTPROXY_E_DEVICE_FAMILY_NOT_SUPPORTED();
    public static final int INSTPROXY_E_PACKAGE_PATCH_FAILED = libimobiledevice_h.INSTPROXY_E_PACKAGE_PATCH_FAILED();
    public static final int INSTPROXY_E_INCORRECT_ARCHITECTURE = libimobiledevice_h.INSTPROXY_E_INCORRECT_ARCHITECTURE();
    public static final int INSTPROXY_E_PLUGIN_COPY_FAILED = libimobiledevice_h.INSTPROXY_E_PLUGIN_COPY_FAILED();
    public static final int INSTPROXY_E_BREADCRUMB_FAILED = libimobiledevice_h.INSTPROXY_E_BREADCRUMB_FAILED();
    public static final int INSTPROXY_E_BREADCRUMB_UNLOCK_FAILED = libimobiledevice_h.INSTPROXY_E_BREADCRUMB_UNLOCK_FAILED();
    public static final int INSTPROXY_E_GEOJSON_CAPTURE_FAILED = libimobiledevice_h.INSTPROXY_E_GEOJSON_CAPTURE_FAILED();
    public static final int INSTPROXY_E_NEWSSTAND_ARTWORK_CAPTURE_FAILED = libimobiledevice_h.INSTPROXY_E_NEWSSTAND_ARTWORK_CAPTURE_FAILED();
    public static final int INSTPROXY_E_MISSING_COMMAND = libimobiledevice_h.INSTPROXY_E_MISSING_COMMAND();
    public static final int INSTPROXY_E_NOT_ENTITLED = libimobiledevice_h.INSTPROXY_E_NOT_ENTITLED();
    public static final int INSTPROXY_E_MISSING_PACKAGE_PATH = libimobiledevice_h.INSTPROXY_E_MISSING_PACKAGE_PATH();
    public static final int INSTPROXY_E_MISSING_CONTAINER_PATH = libimobiledevice_h.INSTPROXY_E_MISSING_CONTAINER_PATH();
    public static final int INSTPROXY_E_MISSING_APPLICATION_IDENTIFIER = libimobiledevice_h.INSTPROXY_E_MISSING_APPLICATION_IDENTIFIER();
    public static final int INSTPROXY_E_MISSING_ATTRIBUTE_VALUE = libimobiledevice_h.INSTPROXY_E_MISSING_ATTRIBUTE_VALUE();
    public static final int INSTPROXY_E_LOOKUP_FAILED = libimobiledevice_h.INSTPROXY_E_LOOKUP_FAILED();
    public static final int INSTPROXY_E_DICT_CREATION_FAILED = libimobiledevice_h.INSTPROXY_E_DICT_CREATION_FAILED();
    public static final int INSTPROXY_E_INSTALL_PROHIBITED = libimobiledevice_h.INSTPROXY_E_INSTALL_PROHIBITED();
    public static final int INSTPROXY_E_UNINSTALL_PROHIBITED = libimobiledevice_h.INSTPROXY_E_UNINSTALL_PROHIBITED();
    public static final int INSTPROXY_E_MISSING_BUNDLE_VERSION = libimobiledevice_h.INSTPROXY_E_MISSING_BUNDLE_VERSION();
    public static final int INSTPROXY_E_UNKNOWN_ERROR = libimobiledevice_h.INSTPROXY_E_UNKNOWN_ERROR();
    public static final int MISAGENT_E_SUCCESS = libimobiledevice_h.MISAGENT_E_SUCCESS();
    public static final int MISAGENT_E_INVALID_ARG = libimobiledevice_h.MISAGENT_E_INVALID_ARG();
    public static final int MISAGENT_E_PLIST_ERROR = libimobiledevice_h.MISAGENT_E_PLIST_ERROR();
    public static final int MISAGENT_E_CONN_FAILED = libimobiledevice_h.MISAGENT_E_CONN_FAILED();
    public static final int MISAGENT_E_REQUEST_FAILED = libimobiledevice_h.MISAGENT_E_REQUEST_FAILED();
    public static final int MISAGENT_E_UNKNOWN_ERROR = libimobiledevice_h.MISAGENT_E_UNKNOWN_ERROR();
    public static final int MOBILE_IMAGE_MOUNTER_E_SUCCESS = libimobiledevice_h.MOBILE_IMAGE_MOUNTER_E_SUCCESS();
    public static final int MOBILE_IMAGE_MOUNTER_E_INVALID_ARG = libimobiledevice_h.MOBILE_IMAGE_MOUNTER_E_INVALID_ARG();
    public static final int MOBILE_IMAGE_MOUNTER_E_PLIST_ERROR = libimobiledevice_h.MOBILE_IMAGE_MOUNTER_E_PLIST_ERROR();
    public static final int MOBILE_IMAGE_MOUNTER_E_CONN_FAILED = libimobiledevice_h.MOBILE_IMAGE_MOUNTER_E_CONN_FAILED();
    public static final int MOBILE_IMAGE_MOUNTER_E_COMMAND_FAILED = libimobiledevice_h.MOBILE_IMAGE_MOUNTER_E_COMMAND_FAILED();
    public static final int MOBILE_IMAGE_MOUNTER_E_DEVICE_LOCKED = libimobiledevice_h.MOBILE_IMAGE_MOUNTER_E_DEVICE_LOCKED();
    public static final int MOBILE_IMAGE_MOUNTER_E_UNKNOWN_ERROR = libimobiledevice_h.MOBILE_IMAGE_MOUNTER_E_UNKNOWN_ERROR();
    public static final int MOBILEACTIVATION_E_SUCCESS = libimobiledevice_h.MOBILEACTIVATION_E_SUCCESS();
    public static final int MOBILEACTIVATION_E_INVALID_ARG = libimobiledevice_h.MOBILEACTIVATION_E_INVALID_ARG();
    public static final int MOBILEACTIVATION_E_PLIST_ERROR = libimobiledevice_h.MOBILEACTIVATION_E_PLIST_ERROR();
    public static final int MOBILEACTIVATION_E_MUX_ERROR = libimobiledevice_h.MOBILEACTIVATION_E_MUX_ERROR();
    public static final int MOBILEACTIVATION_E_UNKNOWN_REQUEST = libimobiledevice_h.MOBILEACTIVATION_E_UNKNOWN_REQUEST();
    public static final int MOBILEACTIVATION_E_REQUEST_FAILED = libimobiledevice_h.MOBILEACTIVATION_E_REQUEST_FAILED();
    public static final int MOBILEACTIVATION_E_UNKNOWN_ERROR = libimobiledevice_h.MOBILEACTIVATION_E_UNKNOWN_ERROR();
    public static final int MOBILEBACKUP_E_SUCCESS = libimobiledevice_h.MOBILEBACKUP_E_SUCCESS();
    public static final int MOBILEBACKUP_E_INVALID_ARG = libimobiledevice_h.MOBILEBACKUP_E_INVALID_ARG();
    public static final int MOBILEBACKUP_E_PLIST_ERROR = libimobiledevice_h.MOBILEBACKUP_E_PLIST_ERROR();
    public static final int MOBILEBACKUP_E_MUX_ERROR = libimobiledevice_h.MOBILEBACKUP_E_MUX_ERROR();
    public static final int MOBILEBACKUP_E_SSL_ERROR = libimobiledevice_h.MOBILEBACKUP_E_SSL_ERROR();
    public static final int MOBILEBACKUP_E_RECEIVE_TIMEOUT = libimobiledevice_h.MOBILEBACKUP_E_RECEIVE_TIMEOUT();
    public static final int MOBILEBACKUP_E_BAD_VERSION = libimobiledevice_h.MOBILEBACKUP_E_BAD_VERSION();
    public static final int MOBILEBACKUP_E_REPLY_NOT_OK = libimobiledevice_h.MOBILEBACKUP_E_REPLY_NOT_OK();
    public static final int MOBILEBACKUP_E_UNKNOWN_ERROR = libimobiledevice_h.MOBILEBACKUP_E_UNKNOWN_ERROR();
    /**
     * Restore option values of the first backup service, taken by no wrapper here.
     */
    public static final int MB_RESTORE_NOTIFY_SPRINGBOARD = libimobiledevice_h.MB_RESTORE_NOTIFY_SPRINGBOARD();
    public static final int MB_RESTORE_PRESERVE_SETTINGS = libimobiledevice_h.MB_RESTORE_PRESERVE_SETTINGS();
    public static final int MB_RESTORE_PRESERVE_CAMERA_ROLL = libimobiledevice_h.MB_RESTORE_PRESERVE_CAMERA_ROLL();
    public static final int MOBILEBACKUP2_E_SUCCESS = libimobiledevice_h.MOBILEBACKUP2_E_SUCCESS();
    public static final int MOBILEBACKUP2_E_INVALID_ARG = libimobiledevice_h.MOBILEBACKUP2_E_INVALID_ARG();
    public static final int MOBILEBACKUP2_E_PLIST_ERROR = libimobiledevice_h.MOBILEBACKUP2_E_PLIST_ERROR();
    public static final int MOBILEBACKUP2_E_MUX_ERROR = libimobiledevice_h.MOBILEBACKUP2_E_MUX_ERROR();
    public static final int MOBILEBACKUP2_E_SSL_ERROR = libimobiledevice_h.MOBILEBACKUP2_E_SSL_ERROR();
    public static final int MOBILEBACKUP2_E_RECEIVE_TIMEOUT = libimobiledevice_h.MOBILEBACKUP2_E_RECEIVE_TIMEOUT();
    public static final int MOBILEBACKUP2_E_BAD_VERSION = libimobiledevice_h.MOBILEBACKUP2_E_BAD_VERSION();
    public static final int MOBILEBACKUP2_E_REPLY_NOT_OK = libimobiledevice_h.MOBILEBACKUP2_E_REPLY_NOT_OK();
    public static final int MOBILEBACKUP2_E_NO_COMMON_VERSION = libimobiledevice_h.MOBILEBACKUP2_E_NO_COMMON_VERSION();
    public static final int MOBILEBACKUP2_E_UNKNOWN_ERROR = libimobiledevice_h.MOBILEBACKUP2_E_UNKNOWN_ERROR();
    public static final int MOBILESYNC_E_SUCCESS = libimobiledevice_h.MOBILESYNC_E_SUCCESS();
    public static final int MOBILESYNC_E_INVALID_ARG = libimobiledevice_h.MOBILESYNC_E_INVALID_ARG();
    public static final int MOBILESYNC_E_PLIST_ERROR = libimobiledevice_h.MOBILESYNC_E_PLIST_ERROR();
    public static final int MOBILESYNC_E_MUX_ERROR = libimobiledevice_h.MOBILESYNC_E_MUX_ERROR();
    public static final int MOBILESYNC_E_SSL_ERROR = libimobiledevice_h.MOBILESYNC_E_SSL_ERROR();
    public static final int MOBILESYNC_E_RECEIVE_TIMEOUT = libimobiledevice_h.MOBILESYNC_E_RECEIVE_TIMEOUT();
    public static final int MOBILESYNC_E_BAD_VERSION = libimobiledevice_h.MOBILESYNC_E_BAD_VERSION();
    public static final int MOBILESYNC_E_SYNC_REFUSED = libimobiledevice_h.MOBILESYNC_E_SYNC_REFUSED();
    public static final int MOBILESYNC_E_CANCELLED = libimobiledevice_h.MOBILESYNC_E_CANCELLED();
    public static final int MOBILESYNC_E_WRONG_DIRECTION = libimobiledevice_h.MOBILESYNC_E_WRONG_DIRECTION();
    public static final int MOBILESYNC_E_NOT_READY = libimobiledevice_h.MOBILESYNC_E_NOT_READY();
    public static final int MOBILESYNC_E_UNKNOWN_ERROR = libimobiledevice_h.MOBILESYNC_E_UNKNOWN_ERROR();
    /**
     * Sync type values of the sync service, taken by no wrapper here.
     */
    public static final int MOBILESYNC_SYNC_TYPE_FAST = libimobiledevice_h.MOBILESYNC_SYNC_TYPE_FAST();
    public static final int MOBILESYNC_SYNC_TYPE_SLOW = libimobiledevice_h.MOBILESYNC_SYNC_TYPE_SLOW();
    public static final int MOBILESYNC_SYNC_TYPE_RESET = libimobiledevice_h.MOBILESYNC_SYNC_TYPE_RESET();
    public static final int NP_E_SUCCESS = libimobiledevice_h.NP_E_SUCCESS();
    public static final int NP_E_INVALID_ARG = libimobiledevice_h.NP_E_INVALID_ARG();
    public static final int NP_E_PLIST_ERROR = libimobiledevice_h.NP_E_PLIST_ERROR();
    public static final int NP_E_CONN_FAILED = libimobiledevice_h.NP_E_CONN_FAILED();
    public static final int NP_E_UNKNOWN_ERROR = libimobiledevice_h.NP_E_UNKNOWN_ERROR();
    public static final int PREBOARD_E_SUCCESS = libimobiledevice_h.PREBOARD_E_SUCCESS();
    public static final int PREBOARD_E_INVALID_ARG = libimobiledevice_h.PREBOARD_E_INVALID_ARG();
    public static final int PREBOARD_E_PLIST_ERROR = libimobiledevice_h.PREBOARD_E_PLIST_ERROR();
    public static final int PREBOARD_E_MUX_ERROR = libimobiledevice_h.PREBOARD_E_MUX_ERROR();
    public static final int PREBOARD_E_SSL_ERROR = libimobiledevice_h.PREBOARD_E_SSL_ERROR();
    public static final int PREBOARD_E_NOT_ENOUGH_DATA = libimobiledevice_h.PREBOARD_E_NOT_ENOUGH_DATA();
    public static final int PREBOARD_E_TIMEOUT = libimobiledevice_h.PREBOARD_E_TIMEOUT();
    public static final int PREBOARD_E_OP_IN_PROGRESS = libimobiledevice_h.PREBOARD_E_OP_IN_PROGRESS();
    public static final int PREBOARD_E_UNKNOWN_ERROR = libimobiledevice_h.PREBOARD_E_UNKNOWN_ERROR();
    /**
     * Codes of the plain service connection. service_receive and service_receive_with_timeout
     * return one of these, and both copy data into their out holders only when the code is zero.
     */
    public static final int SERVICE_E_SUCCESS = libimobiledevice_h.SERVICE_E_SUCCESS();
    public static final int SERVICE_E_INVALID_ARG = libimobiledevice_h.SERVICE_E_INVALID_ARG();
    public static final int SERVICE_E_MUX_ERROR = libimobiledevice_h.SERVICE_E_MUX_ERROR();
    public static final int SERVICE_E_SSL_ERROR = libimobiledevice_h.SERVICE_E_SSL_ERROR();
    public static final int SERVICE_E_START_SERVICE_ERROR = libimobiledevice_h.SERVICE_E_START_SERVICE_ERROR();
    public static final int SERVICE_E_NOT_ENOUGH_DATA = libimobiledevice_h.SERVICE_E_NOT_ENOUGH_DATA();
    public static final int SERVICE_E_TIMEOUT = libimobiledevice_h.SERVICE_E_TIMEOUT();
    public static final int SERVICE_E_UNKNOWN_ERROR = libimobiledevice_h.SERVICE_E_UNKNOWN_ERROR();
    /**
     * Codes of the property list service, returned unchanged by property_list_service_client_new,
     * property_list_service_client_free, property_list_service_get_service_client and
     * property_list_service_send_xml_plist.
     */
    public static final int PROPERTY_LIST_SERVICE_E_SUCCESS = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_SUCCESS();
    public static final int PROPERTY_LIST_SERVICE_E_INVALID_ARG = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_INVALID_ARG();
    public static final int PROPERTY_LIST_SERVICE_E_PLIST_ERROR = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_PLIST_ERROR();
    public static final int PROPERTY_LIST_SERVICE_E_MUX_ERROR = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_MUX_ERROR();
    public static final int PROPERTY_LIST_SERVICE_E_SSL_ERROR = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_SSL_ERROR();
    public static final int PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_RECEIVE_TIMEOUT();
    public static final int PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_NOT_ENOUGH_DATA();
    public static final int PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR = libimobiledevice_h.PROPERTY_LIST_SERVICE_E_UNKNOWN_ERROR();
    public static final int RESTORE_E_SUCCESS = libimobiledevice_h.RESTORE_E_SUCCESS();
    public static final int RESTORE_E_INVALID_ARG = libimobiledevice_h.RESTORE_E_INVALID_ARG();
    public static final int RESTORE_E_PLIST_ERROR = libimobiledevice_h.RESTORE_E_PLIST_ERROR();
    public static final int RESTORE_E_MUX_ERROR = libimobiledevice_h.RESTORE_E_MUX_ERROR();
    public static final int RESTORE_E_NOT_ENOUGH_DATA = libimobiledevice_h.RESTORE_E_NOT_ENOUGH_DATA();
    public static final int RESTORE_E_RECEIVE_TIMEOUT = libimobiledevice_h.RESTORE_E_RECEIVE_TIMEOUT();
    public static final int RESTORE_E_UNKNOWN_ERROR = libimobiledevice_h.RESTORE_E_UNKNOWN_ERROR();
    public static final int REVERSE_PROXY_E_SUCCESS = libimobiledevice_h.REVERSE_PROXY_E_SUCCESS();
    public static final int REVERSE_PROXY_E_INVALID_ARG = libimobiledevice_h.REVERSE_PROXY_E_INVALID_ARG();
    public static final int REVERSE_PROXY_E_PLIST_ERROR = libimobiledevice_h.REVERSE_PROXY_E_PLIST_ERROR();
    public static final int REVERSE_PROXY_E_MUX_ERROR = libimobiledevice_h.REVERSE_PROXY_E_MUX_ERROR();
    public static final int REVERSE_PROXY_E_SSL_ERROR = libimobiledevice_h.REVERSE_PROXY_E_SSL_ERROR();
    public static final int REVERSE_PROXY_E_NOT_ENOUGH_DATA = libimobiledevice_h.REVERSE_PROXY_E_NOT_ENOUGH_DATA();
    public static final int REVERSE_PROXY_E_TIMEOUT = libimobiledevice_h.REVERSE_PROXY_E_TIMEOUT();
    public static final int REVERSE_PROXY_E_UNKNOWN_ERROR = libimobiledevice_h.REVERSE_PROXY_E_UNKNOWN_ERROR();
    /**
     * Reverse proxy type, status and data direction values, taken by no wrapper here.
     */
    public static final int RP_TYPE_CTRL = libimobiledevice_h.RP_TYPE_CTRL();
    public static final int RP_TYPE_CONN = libimobiledevice_h.RP_TYPE_CONN();
    public static final int RP_STATUS_READY = libimobiledevice_h.RP_STATUS_READY();
    public static final int RP_STATUS_TERMINATE = libimobiledevice_h.RP_STATUS_TERMINATE();
    public static final int RP_STATUS_CONNECT_REQ = libimobiledevice_h.RP_STATUS_CONNECT_REQ();
    public static final int RP_STATUS_SHUTDOWN_REQ = libimobiledevice_h.RP_STATUS_SHUTDOWN_REQ();
    public static final int RP_STATUS_CONNECTED = libimobiledevice_h.RP_STATUS_CONNECTED();
    public static final int RP_STATUS_DISCONNECTED = libimobiledevice_h.RP_STATUS_DISCONNECTED();
    public static final int RP_DATA_DIRECTION_OUT = libimobiledevice_h.RP_DATA_DIRECTION_OUT();
    public static final int RP_DATA_DIRECTION_IN = libimobiledevice_h.RP_DATA_DIRECTION_IN();
    public static final int SBSERVICES_E_SUCCESS = libimobiledevice_h.SBSERVICES_E_SUCCESS();
    public static final int SBSERVICES_E_INVALID_ARG = libimobiledevice_h.SBSERVICES_E_INVALID_ARG();
    public static final int SBSERVICES_E_PLIST_ERROR = libimobiledevice_h.SBSERVICES_E_PLIST_ERROR();
    public static final int SBSERVICES_E_CONN_FAILED = libimobiledevice_h.SBSERVICES_E_CONN_FAILED();
    public static final int SBSERVICES_E_UNKNOWN_ERROR = libimobiledevice_h.SBSERVICES_E_UNKNOWN_ERROR();
    /**
     * Orientation values of the springboard service, taken by no wrapper here.
     */
    public static final int SBSERVICES_INTERFACE_ORIENTATION_UNKNOWN = libimobiledevice_h.SBSERVICES_INTERFACE_ORIENTATION_UNKNOWN();
    public static final int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT = libimobiledevice_h.SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT();
    public static final int SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT_UPSIDE_DOWN = libimobiledevice_h.SBSERVICES_INTERFACE_ORIENTATION_PORTRAIT_UPSIDE_DOWN();
    public static final int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_RIGHT = libimobiledevice_h.SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_RIGHT();
    public static final int SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_LEFT = libimobiledevice_h.SBSERVICES_INTERFACE_ORIENTATION_LANDSCAPE_LEFT();
    public static final int SCREENSHOTR_E_SUCCESS = libimobiledevice_h.SCREENSHOTR_E_SUCCESS();
    public static final int SCREENSHOTR_E_INVALID_ARG = libimobiledevice_h.SCREENSHOTR_E_INVALID_ARG();
    public static final int SCREENSHOTR_E_PLIST_ERROR = libimobiledevice_h.SCREENSHOTR_E_PLIST_ERROR();
    public static final int SCREENSHOTR_E_MUX_ERROR = libimobiledevice_h.SCREENSHOTR_E_MUX_ERROR();
    public static final int SCREENSHOTR_E_SSL_ERROR = libimobiledevice_h.SCREENSHOTR_E_SSL_ERROR();
    public static final int SCREENSHOTR_E_RECEIVE_TIMEOUT = libimobiledevice_h.SCREENSHOTR_E_RECEIVE_TIMEOUT();
    public static final int SCREENSHOTR_E_BAD_VERSION = libimobiledevice_h.SCREENSHOTR_E_BAD_VERSION();
    public static final int SCREENSHOTR_E_UNKNOWN_ERROR = libimobiledevice_h.SCREENSHOTR_E_UNKNOWN_ERROR();
    public static final int SYSLOG_RELAY_E_SUCCESS = libimobiledevice_h.SYSLOG_RELAY_E_SUCCESS();
    public static final int SYSLOG_RELAY_E_INVALID_ARG = libimobiledevice_h.SYSLOG_RELAY_E_INVALID_ARG();
    public static final int SYSLOG_RELAY_E_MUX_ERROR = libimobiledevice_h.SYSLOG_RELAY_E_MUX_ERROR();
    public static final int SYSLOG_RELAY_E_SSL_ERROR = libimobiledevice_h.SYSLOG_RELAY_E_SSL_ERROR();
    public static final int SYSLOG_RELAY_E_NOT_ENOUGH_DATA = libimobiledevice_h.SYSLOG_RELAY_E_NOT_ENOUGH_DATA();
    public static final int SYSLOG_RELAY_E_TIMEOUT = libimobiledevice_h.SYSLOG_RELAY_E_TIMEOUT();
    public static final int SYSLOG_RELAY_E_UNKNOWN_ERROR = libimobiledevice_h.SYSLOG_RELAY_E_UNKNOWN_ERROR();
    public static final int WEBINSPECTOR_E_SUCCESS = libimobiledevice_h.WEBINSPECTOR_E_SUCCESS();
    public static final int WEBINSPECTOR_E_INVALID_ARG = libimobiledevice_h.WEBINSPECTOR_E_INVALID_ARG();
    public static final int WEBINSPECTOR_E_PLIST_ERROR = libimobiledevice_h.WEBINSPECTOR_E_PLIST_ERROR();
    public static final int WEBINSPECTOR_E_MUX_ERROR = libimobiledevice_h.WEBINSPECTOR_E_MUX_ERROR();
    public static final int WEBINSPECTOR_E_SSL_ERROR = libimobiledevice_h.WEBINSPECTOR_E_SSL_ERROR();
    public static final int WEBINSPECTOR_E_RECEIVE_TIMEOUT = libimobiledevice_h.WEBINSPECTOR_E_RECEIVE_TIMEOUT();
    public static final int WEBINSPECTOR_E_NOT_ENOUGH_DATA = libimobiledevice_h.WEBINSPECTOR_E_NOT_ENOUGH_DATA();
    public static final int WEBINSPECTOR_E_UNKNOWN_ERROR = libimobiledevice_h.WEBINSPECTOR_E_UNKNOWN_ERROR();
    /**
     * Stands apart from the other PLIST_* values. Order among these fields has no effect, because
     * each initializer only calls the bindings and none reads another field.
     */
    public static final int PLIST_UINT = libimobiledevice_h.PLIST_UINT();


    // Types

    public static class idevice_t extends NativeStruct<idevice_t> {
    }

    /**
     * Handle of a lockdown session. lockdownd_client_new and lockdownd_client_new_with_handshake
     * fill it through in(), and lockdownd_client_free releases it.
     */
    public static class lockdownd_client_t extends NativeStruct<lockdownd_client_t> {
    }

    /**
     * Handle returned by lockdownd_start_service and passed on to
     * property_list_service_client_new. lockdownd_service_descriptor_free releases it.
     */
    public static class lockdownd_service_descriptor_t extends NativeStruct<lockdownd_service_descriptor_t> {
    }

    /**
     * Handle of a service connection that exchanges plists. property_list_service_client_new makes
     * it and property_list_service_client_free releases it.
     */
    public static class property_list_service_client_t extends NativeStruct<property_list_service_client_t> {
    }

    /**
     * Lower-level connection taken out of a property_list_service_client_t, which the
     * service_receive wrappers read from. This class has no free wrapper for it.
     */
    public static class service_client_t extends NativeStruct<service_client_t> {
    }

    /**
     * Plist node pointer. Nodes come from plist_new_*, plist_from_bin, lockdownd_get_value and
     * plist_dict_get_item, and only the first three give the caller a node to free.
     */
    public static class plist_t extends NativeStruct<plist_t> {
    }

    /**
     * View over a native device-info struct. Each getter reads a field at ref, so ref must still
     * point at valid memory.
     */
    public static class idevice_info_t extends NativeStruct<idevice_info_t> {
        /**
         * Follows the udid pointer stored in the struct, so both the struct and the string it
         * points at must still be live when this runs. Each call reads the native memory again.
         */
        public String getUdid() {
            // Copies the udid out of native memory into a Java String.
            return idevice_info.udid(ref).getString(0);
        }

        /**
         * Returns the raw connection kind. Compare it with CONNECTION_USBMUXD or
         * CONNECTION_NETWORK.
         */
        public int getConnType() {
            return idevice_info.conn_type(ref);
        }

        public MemorySegment getConnData() {
            // Returns the raw pointer stored in the struct, without copying anything.
            return idevice_info.conn_data(ref);
        }
    }

    /**
     * Pointer to a NUL-terminated string. In this class it is created only through the cstring
     * factory method, which places the bytes in the automatic arena.
     */
    public static class cstring extends NativeStruct<cstring> {
        /**
         * Each call decodes again from ref, so the result reflects the bytes there at that moment.
         */
        public String toJavaString() {
            // Reads up to the first NUL byte. A cstring built from null has a NULL ref, which
            // cannot be read.
            return ref.getString(0);
        }
    }

    /**
     * Holds one native pointer. T is the subclass itself, so withValue can return the concrete
     * type.
     */
    public static class NativeStruct<T extends NativeStruct<T>> {
        /**
         * Starts as NULL, so an unassigned struct is passed to native code as a null pointer and
         * is skipped by NativeStructCleaner.
         */
        MemorySegment ref = MemorySegment.NULL;

        /**
         * Internal method to update the pointer managed by this struct
         */
        public void set(MemorySegment ref) {
            // Replaces the pointer without freeing the old one. If this struct is registered with
            // an AutoCleaner, only the pointer held when the cleaner runs gets freed.
            this.ref = ref;
        }

        /**
         * Chainable form of set. The factory methods here use it, for example new
         * plist_t().withValue(...) in plist_new_dict.
         */
        @SuppressWarnings("unchecked")
        public T withValue(MemorySegment ref) {
            this.ref = ref;
            // The cast holds because each subclass passes itself as T, as every subclass in this
            // file does.
            return (T) this;
        }

        /**
         * NativeStructCleaner calls this to decide whether there is anything to free, and the
         * wrappers read ref directly instead.
         */
        public MemorySegment get() {
            return ref;
        }

        /**
         * A new adapter is made on each call. It holds only a reference back to this struct, so
         * several adapters for one struct all write into the same ref.
         */
        public NativeStructOut<T> in() {
            // Wraps this struct as an out parameter, so the pointer a native call returns is
            // written back into this same object.
            return new NativeStructOut<>(this);
        }
    }

    /**
     * Receives, once, a value that a native call wrote through a pointer. Every wrapper here calls
     * assignTo before its confined arena closes, so implementations must copy what they need
     * rather than keep the segment.
     */
    public interface Out<T> {
        /**
         * pointer is the address of the slot the native call wrote to, not the value itself.
         */
        void assignTo(MemorySegment pointer);
    }

    /**
     * Adapter that stores the dereferenced slot in the wrapped struct's ref.
     */
    public static class NativeStructOut<T extends NativeStruct<T>> implements Out<T> {
        /**
         * Target struct whose ref assignTo overwrites.
         */
        NativeStruct<T> struct;

        /**
         * Private, so code outside libimobiledevice_typed gets adapters only through
         * NativeStruct.in().
         */
        private NativeStructOut(NativeStruct<T> struct) {
            this.struct = struct;
        }

        /**
         * If the native call left the zero-filled slot untouched, ref receives a null address,
         * which NativeStructCleaner then skips.
         */
        public void assignTo(MemorySegment pointer) {
            // The native call has written a struct pointer into the pointer-sized slot at pointer,
            // so this reads that slot and does not keep pointer itself. That slot lives in a
            // confined arena that closes when the wrapper returns.
            struct.ref = pointer.get(libimobiledevice_h.C_POINTER, 0);
        }
    }

    /**
     * Represents a *byte allocation we pass to a function.
     */
    public static class BytesOut {
        /**
         * The value -1 marks a holder without its own buffer. plist_to_bin accepts only that
         * value, while service_receive needs a holder with a real size.
         */
        int bufferSize;

        /**
         * Null until a successful copyValue, so getValue on a fresh holder or after a failed call
         * returns null.
         */
        byte[] value;

        /**
         * Either memory from the automatic arena, or, after plist_to_bin, a buffer the native side
         * allocated, which PlistUtil.toJavaPlist frees in its finally block.
         */
        MemorySegment buffer;

        /**
         * For example, new BytesOut(4096) allocates 4096 zero-filled bytes that stay valid while
         * the holder keeps a reference to them.
         */
        public BytesOut(int bufferSize) {
            this.bufferSize = bufferSize;
            // A bufferSize of -1 means no buffer is allocated here, and plist_to_bin supplies one
            // later. Any other size is allocated in the automatic arena.
            if (bufferSize != -1) buffer = AUTO.allocate(bufferSize);
        }

        /**
         * With a limit of 0 the value becomes an empty array. Each call replaces the array rather
         * than filling the old one, so arrays handed out earlier keep their contents.
         */
        public void copyValue(int limit) {
            // Copies the first limit bytes into a new Java array. limit must not exceed the
            // buffer's size, or asSlice throws.
            this.value = buffer.asSlice(0, limit).toArray(ValueLayout.JAVA_BYTE);
        }

        /**
         * Returns the stored array itself, so changes the caller makes to it are visible through
         * later calls until the next copyValue.
         */
        public byte[] getValue() {
            return value;
        }
    }

    /**
     * Receives a C int that a native call wrote. plist_to_bin and the receive wrappers read its
     * value field directly after assignTo.
     */
    public static class IntOut implements Out<Integer> {
        /**
         * 0 until assignTo runs, and unchanged when a wrapper skips assignTo after a failed call.
         */
        int value;

        @Override
        public void assignTo(MemorySegment pointer) {
            // Reads a C int from the start of the slot. Callers allocate pointer-sized slots,
            // which are large enough.
            value = pointer.get(libimobiledevice_h.C_INT, 0);
        }
    }

    /**
     * Receives a native string pointer and keeps only a Java copy of its characters.
     */
    public static class StringOut implements Out<String> {
        /**
         * Null until assignTo runs.
         */
        String value;

        @Override
        public void assignTo(MemorySegment pointer) {
            // Copies the native string up to its NUL terminator into a Java String. The native
            // memory is not freed here.
            value = pointer.get(libimobiledevice_h.C_POINTER, 0).getString(0);
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Fills list from a native array of count pointers. Neither the native array nor what its
     * elements point at is freed here.
     */
    static <T> void assignListTo(List<T> list, MemorySegment data_pointer, MemorySegment count_pointer, Function<MemorySegment, T> listItemCtor) {
        // The list is cleared before reading, so old entries never mix with new ones. With a count
        // of zero it ends up empty.
        list.clear();

        // The callers allocate the count slot pointer-sized, which is large enough for the int
        // read here.
        int count = count_pointer.get(libimobiledevice_h.C_INT, 0);
        // Dereferences the out slot to reach the first element of the native array.
        var dataList = data_pointer.get(libimobiledevice_h.C_POINTER, 0);
        // A count of zero or less runs no iterations, so the list stays empty after the clear
        // above.
        for (int i = 0; i < count; i++) {
            // Element i sits i pointer widths into the native array. With 8-byte pointers, the
            // third element (i = 2) is read at offset 16.
            var data = dataList.get(libimobiledevice_h.C_POINTER, libimobiledevice_h.C_POINTER.byteSize() * i);
            // listItemCtor decides whether the element is copied, as for device udids, or wrapped,
            // as for device info structs.
            list.add(listItemCtor.apply(data));
        }
    }

    /**
     * Pairs a struct with its destructor and with a label used in the error message.
     */
    record NativeStructCleaner<T extends NativeStruct<?>>(String label, T self, Function<T, Integer> dtor) implements Runnable {
        /**
         * Nothing resets self's ref after the destructor, so each cleaner must run only once.
         * AutoCleaner arranges this by popping or removing the action.
         */
        public void run() {
            // A struct whose ref holds a null address, such as the initial MemorySegment.NULL, is
            // skipped, so its destructor is never called for it.
            if (self.get().address() != 0) {
                // dtor can be one of the *_free wrappers here, such as idevice_free, whose int
                // status feeds the check below.
                var result = dtor.apply(self);
                // A non-zero destructor result becomes an exception that carries that code and the
                // label.
                if (result != 0) throw new LibimobiledeviceException(result, "Couldn't free " + label);
            }
        }
    }

    /**
     * Frees the registered native structs in reverse order of creation when closed.
     */
    public static final class AutoCleaner implements AutoCloseable {
        /**
         * A stack, so close frees structs in reverse order of registration.
         */
        Stack<Runnable> cleanupActions = new Stack<>();

        /**
         * Returns the registered struct so the caller can pass it to a native call through in().
         */
        public <T extends NativeStruct<?>> T newStruct(String label, Supplier<T> ctor, Function<T, Integer> dtor) {
            // The supplier builds the bare wrapper, for example plist_t::new.
            T self = ctor.get();
            // Registration comes before any native call fills in the struct, so ref is still NULL
            // here. The cleaner only acts on whatever pointer the struct holds when it runs.
            cleanupActions.push(new NativeStructCleaner<>(label, self, dtor));
            // The caller then passes self.in() to a native wrapper, which fills the ref of this
            // same object.
            return self;
        }

        /**
         * Frees a single registered struct before close, for example a client that must go away
         * while the device it came from stays open.
         */
        public void cleanup(Object o) {
            var cleanupActionsIter = cleanupActions.iterator();
            while (cleanupActionsIter.hasNext()) {
                var action = cleanupActionsIter.next();
                // Matching is by identity, not equals. The iterator walks from the oldest entry,
                // so only the first registration of o is run and removed. An object that was never
                // registered is ignored.
                if (action instanceof NativeStructCleaner<?> nativeCleaner && nativeCleaner.self == o) {
                    // The action runs before it is removed. If the destructor throws, the action
                    // stays registered and close will run it again.
                    nativeCleaner.run();
                    // Removing through the iterator keeps the loop valid and stops close from
                    // running this action a second time.
                    cleanupActionsIter.remove();
                    // Returning at once leaves any later registration of the same object in place.
                    return;
                }
            }
        }

        /**
         * For example, registering a device, then a lockdown client, then a service descriptor
         * frees the descriptor first, then the client, then the device.
         */
        public void close() {
            // pop removes the action before it runs, so an action that throws is gone from the
            // stack and a second close does not retry it.
            while (!cleanupActions.empty()) {
                // The most recently registered action runs first. If one action throws, the loop
                // stops and the actions below it stay on the stack.
                cleanupActions.pop().run();
            }
        }
    }

    // Converter methods

    static final Arena AUTO = Arena.ofAuto();
    /**
     * Constant strings share the automatic arena with BytesOut buffers. Their memory is reclaimed
     * by the garbage collector, never by an explicit close.
     */
    static final SegmentAllocator CONSTANT_ALLOCATOR = AUTO;

    /**
     * For example, "abc" becomes four bytes: a, b, c and a NUL. The new cstring holds only the
     * pointer, and the same string passed twice yields two separate allocations.
     */
    public static cstring cstring(String value) {
        // A null value reaches native code as a C NULL pointer. Otherwise the string is encoded as
        // UTF-8 with a terminating NUL in the automatic arena. That memory is freed only once the
        // segment is unreachable, so keep the cstring referenced while native code may read it.
        return new cstring().withValue(value == null ? MemorySegment.NULL : CONSTANT_ALLOCATOR.allocateFrom(value));
    }

    /**
     * Creates a device handle and returns it through device_out. udid may be cstring(null), which
     * passes a C NULL.
     */
    public static int idevice_new_with_options(Out<idevice_t> device_out, cstring udid, int options) {
        // The confined arena holds only the out slot. Closing it on return frees the slot, while
        // the handle already copied into device_out stays valid until idevice_free.
        try (var arena = Arena.ofConfined()) {
            // Arena.allocate zero-fills the slot, so if the native call writes nothing, device_out
            // receives a null address.
            var device_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            // The native function writes the new handle into device_pointer.
            var result = libimobiledevice_h.idevice_new_with_options(device_pointer, udid.ref, options);
            // device_out is assigned whatever the call left in the slot, even when result is an
            // error code.
            device_out.assignTo(device_pointer);
            // The int comes straight from native code. Zero is the success value the other
            // wrappers here test against.
            return result;
        }
    }

    /**
     * Passes the current ref, which is NULL for a struct never filled. Its shape fits
     * Function<idevice_t, Integer>, so it can serve as the dtor in AutoCleaner.newStruct.
     */
    public static int idevice_free(idevice_t device) {
        return libimobiledevice_h.idevice_free(device.ref);
    }

    /**
     * Fills devices_out with Java copies of the udid strings that the native list holds.
     */
    public static int idevice_get_device_list(List<String> devices_out) {
        try (var arena = Arena.ofConfined()) {
            // Receives the address of the native array of string pointers.
            var devices_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            // Receives the element count. The slot is pointer-sized though only an int is read
            // from it.
            var count_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.idevice_get_device_list(devices_pointer, count_pointer);
            // On a non-zero result, devices_out is left as it was and is not cleared.
            if (result == 0) {
                // Each udid is copied into a Java String, so this list holds no native pointers.
                assignListTo(devices_out, devices_pointer, count_pointer, (MemorySegment segment) -> segment.getString(0));
            }
            // Returned as is, so a caller tells a failure from an empty success only by this
            // value: on success with no devices the list is cleared, on failure it is untouched.
            return result;
        }
    }

    /**
     * Fills devices_out with wrappers over native info structs. Unlike idevice_get_device_list,
     * the results stay usable only while the native list remains allocated.
     */
    public static int idevice_get_device_list_extended(List<idevice_info_t> devices_out) {
        try (var arena = Arena.ofConfined()) {
            var devices_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var count_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.idevice_get_device_list_extended(devices_pointer, count_pointer);
            if (result == 0) {
                // Each element wraps the native info pointer without copying it, unlike the string
                // list above. Getters on these objects therefore read native memory.
                assignListTo(devices_out, devices_pointer, count_pointer, (MemorySegment segment) -> new idevice_info_t().withValue(segment));
            }
            return result;
        }
    }

    /**
     * Opens a lockdown client for device. label goes in as a C string and may be cstring(null).
     */
    public static int lockdownd_client_new_with_handshake(idevice_t device, Out<lockdownd_client_t> client_out, cstring label) {
        try (var arena = Arena.ofConfined()) {
            var client_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            // device.ref must already hold a handle from idevice_new_with_options. The ref is
            // passed to native code as it is.
            var result = libimobiledevice_h.lockdownd_client_new_with_handshake(device.ref, client_pointer, label.ref);
            // As with the device, client_out is assigned even when result reports an error, so
            // check result before using it.
            client_out.assignTo(client_pointer);
            return result;
        }
    }

    /**
     * Same slot pattern as lockdownd_client_new_with_handshake; only the native function called
     * differs.
     */
    public static int lockdownd_client_new(idevice_t device, Out<lockdownd_client_t> client_out, cstring label) {
        try (var arena = Arena.ofConfined()) {
            var client_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.lockdownd_client_new(device.ref, client_pointer, label.ref);
            // Assigned regardless of result, like every struct out parameter in this class.
            client_out.assignTo(client_pointer);
            return result;
        }
    }

    /**
     * Frees whatever ref holds. Its shape also fits the dtor parameter of AutoCleaner.newStruct.
     */
    public static int lockdownd_client_free(lockdownd_client_t client) {
        return libimobiledevice_h.lockdownd_client_free(client.ref);
    }

    /**
     * Reads one lockdown value as a plist node. domain or key may be cstring(null), which passes a
     * C NULL.
     */
    public static int lockdownd_get_value(lockdownd_client_t client, cstring domain, cstring key, Out<plist_t> plist_out) {
        try (var arena = Arena.ofConfined()) {
            var plist_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.lockdownd_get_value(client.ref, domain.ref, key.ref, plist_pointer);
            // The node written here is not registered anywhere. Free it with plist_free or
            // register it with an AutoCleaner.
            plist_out.assignTo(plist_pointer);
            return result;
        }
    }

    /**
     * Starts the service named by identifier and returns its descriptor through service_out.
     */
    public static int lockdownd_start_service(lockdownd_client_t client, cstring identifier, Out<lockdownd_service_descriptor_t> service_out) {
        try (var arena = Arena.ofConfined()) {
            var service_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.lockdownd_start_service(client.ref, identifier.ref, service_pointer);
            // The descriptor is what property_list_service_client_new expects as its service
            // argument.
            service_out.assignTo(service_pointer);
            return result;
        }
    }

    /**
     * Frees the descriptor. Its shape fits the dtor parameter of AutoCleaner.newStruct.
     */
    public static int lockdownd_service_descriptor_free(lockdownd_service_descriptor_t service) {
        return libimobiledevice_h.lockdownd_service_descriptor_free(service.ref);
    }

    /**
     * Connects to a started service using the device handle and the descriptor from
     * lockdownd_start_service.
     */
    public static int property_list_service_client_new(idevice_t device, lockdownd_service_descriptor_t service, Out<property_list_service_client_t> client_out) {
        try (var arena = Arena.ofConfined()) {
            var client_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            // Both device and service are only read here and stay owned by the caller.
            var result = libimobiledevice_h.property_list_service_client_new(device.ref, service.ref, client_pointer);
            client_out.assignTo(client_pointer);
            return result;
        }
    }

    /**
     * Frees the client. Its shape fits the dtor parameter of AutoCleaner.newStruct as well.
     */
    public static int property_list_service_client_free(property_list_service_client_t client) {
        return libimobiledevice_h.property_list_service_client_free(client.ref);
    }

    /**
     * Takes out the lower-level service client that the receive wrappers need.
     */
    public static int property_list_service_get_service_client(property_list_service_client_t client, Out<service_client_t> service_client_out) {
        try (var arena = Arena.ofConfined()) {
            var service_client_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.property_list_service_get_service_client(client.ref, service_client_pointer);
            // The struct filled here is not registered, and this class has no free wrapper for
            // service_client_t.
            service_client_out.assignTo(service_client_pointer);
            return result;
        }
    }

    /*
     * plist
     */

    public static plist_t plist_new_dict() {
        // The new node is not registered with any AutoCleaner. The caller either frees it with
        // plist_free or registers it.
        return new plist_t().withValue(libimobiledevice_h.plist_new_dict());
    }

    /**
     * Builds a string node from val. The new node is unregistered, like the one from
     * plist_new_dict.
     */
    public static plist_t plist_new_string(cstring val) {
        return new plist_t().withValue(libimobiledevice_h.plist_new_string(val.ref));
    }

    /**
     * val is passed unchanged as a 64-bit value; for example plist_new_int(42) makes a node
     * holding 42.
     */
    public static plist_t plist_new_int(long val) {
        return new plist_t().withValue(libimobiledevice_h.plist_new_int(val));
    }

    /**
     * ref is not reset afterwards, so don't also register node with an AutoCleaner, whose close
     * would pass the same address again.
     */
    public static void plist_free(plist_t node) {
        libimobiledevice_h.plist_free(node.ref);
    }

    /**
     * Frees memory that the native side allocated, such as the string returned by
     * plist_get_string_val.
     */
    public static void plist_mem_free(MemorySegment ptr) {
        // Passes ptr straight to the native function, which must exist in the loaded plist
        // library. PlistUtil.freeNative checks for the symbol before choosing this path.
        libimobiledevice_h.plist_mem_free(ptr);
    }

    /**
     * Since node takes over item, don't register item with an AutoCleaner as well, or close would
     * free it separately from node.
     */
    public static void plist_dict_set_item(plist_t node, cstring key, plist_t item) {
        // In libplist the dictionary takes ownership of item, so item is freed together with node.
        libimobiledevice_h.plist_dict_set_item(node.ref, key.ref, item.ref);
    }

    /**
     * When the key is missing, the wrapper holds a null address, so check get().address() before
     * passing the result on.
     */
    public static plist_t plist_dict_get_item(plist_t node, cstring key) {
        // The returned wrapper refers to a node inside node. It belongs to the dictionary and is
        // not registered for cleanup here.
        return new plist_t().withValue(libimobiledevice_h.plist_dict_get_item(node.ref, key.ref));
    }

    /**
     * On return, val_out holds a Java copy, and no native memory from this call remains allocated.
     */
    public static void plist_get_string_val(plist_t node, StringOut val_out) {
        // The confined arena holds only the out slot that receives the string pointer.
        try (var arena = Arena.ofConfined()) {
            var val_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            libimobiledevice_h.plist_get_string_val(node.ref, val_pointer);
            // StringOut makes its Java copy here, while the native string is still allocated.
            val_out.assignTo(val_pointer);
            // The string is copied into val_out before the native copy is freed. Swapping these
            // two lines would read memory that has already been released.
            plist_mem_free(val_pointer.get(libimobiledevice_h.C_POINTER, 0));
        }
    }

    /**
     * Parses length bytes of binary plist data into a new node that the caller owns and must free
     * or register.
     */
    public static int plist_from_bin(byte[] plist_bin, int length, Out<plist_t> plist_out) {
        try (var arena = Arena.ofConfined()) {
            // plist_bin is copied into a confined arena, and that copy lives only until this
            // method returns. length is passed on unchanged and is not compared with
            // plist_bin.length.
            var plist_data = arena.allocateFrom(libimobiledevice_h.C_CHAR, plist_bin);
            // Zero-filled, so plist_out gets a null address when parsing writes nothing.
            var plist_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.plist_from_bin(plist_data, length, plist_pointer);
            // plist_out is assigned even when result reports an error.
            plist_out.assignTo(plist_pointer);
            return result;
        }
    }

    /**
     * On success, length holds the byte count and plist_bin_out holds a Java copy of the bytes. On
     * failure, both are left untouched.
     */
    public static int plist_to_bin(plist_t plist, BytesOut plist_bin_out, IntOut length) {
        // The confined arena holds the two out slots. The converted bytes live in native memory
        // and outlive it.
        try (var arena = Arena.ofConfined()) {
            // An unbuffered BytesOut is required because its buffer field is replaced below with
            // the address the native side returns. A buffer allocated up front would simply be
            // dropped.
            if (plist_bin_out.bufferSize != -1)
                throw new IllegalArgumentException("plist_to_bin expects an unbuffered BytesOut");
            // Receives the address of the buffer the native side allocates.
            var plist_bin_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            // Receives the byte count of the converted plist.
            var plist_length_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            var result = libimobiledevice_h.plist_to_bin(plist.ref, plist_bin_pointer, plist_length_pointer);
            // Only on success are length and plist_bin_out touched.
            if (result == 0) {
                // The length slot is pointer-sized but is read as a C int.
                length.assignTo(plist_length_pointer);
                // buffer now points at memory allocated by the native side, and copyValue copies
                // length bytes out of it. For example, a length of 42 gives a 42-byte value array.
                plist_bin_out.buffer = plist_bin_pointer.get(libimobiledevice_h.C_POINTER, 0);
                // The Java array is the whole binary plist. The native buffer stays allocated, and
                // the caller frees plist_bin_out.buffer, as PlistUtil.toJavaPlist does in its
                // finally block.
                plist_bin_out.copyValue(length.value);
            }
            return result;
        }
    }

    /*
     * service_client
     */

    public static int property_list_service_send_xml_plist(property_list_service_client_t client, plist_t plist) {
        // Sends plist over the connection. plist stays owned by the caller and is freed
        // separately.
        return libimobiledevice_h.property_list_service_send_xml_plist(client.ref, plist.ref);
    }

    /**
     * Reads at most size bytes into data's buffer and, on success, copies the received part into
     * data's value.
     */
    public static int service_receive(service_client_t client, BytesOut data, int size, IntOut received) {
        // Only the received-count slot lives in this arena; the payload goes straight into
        // data.buffer.
        try (var arena = Arena.ofConfined()) {
            var received_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            // data must have been created with a bufferSize of at least size, because native code
            // writes directly into data.buffer.
            var result = libimobiledevice_h.service_receive(client.ref, data.buffer, size, received_pointer);
            // On failure, received and data keep their previous values.
            if (result == 0) {
                // received.value now holds the count the native call wrote.
                received.assignTo(received_pointer);
                // Only the received bytes are copied. For example, size 4096 with 100 bytes
                // received gives a 100-byte value.
                data.copyValue(received.value);
            }
            return result;
        }
    }

    /**
     * Works like service_receive, with timeout passed unchanged to the native call.
     */
    public static int service_receive_with_timeout(service_client_t client, BytesOut data, int size, IntOut received, int timeout) {
        // Same slot layout as service_receive. timeout is an int handed straight to native code.
        try (var arena = Arena.ofConfined()) {
            var received_pointer = arena.allocate(libimobiledevice_h.C_POINTER);
            // Same buffer rule as service_receive: data.buffer must hold at least size bytes.
            var result = libimobiledevice_h.service_receive_with_timeout(client.ref, data.buffer, size, received_pointer, timeout);
            if (result == 0) {
                // With zero bytes received, data's value becomes an empty array.
                received.assignTo(received_pointer);
                data.copyValue(received.value);
            }
            return result;
        }
    }
}

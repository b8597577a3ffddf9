package com.callera.libimobiledevice;

/**
 * A failed native call: the error code the library returned, with a message saying what failed.
 */
public class LibimobiledeviceException extends RuntimeException {
    private final int errorCode;

    public LibimobiledeviceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

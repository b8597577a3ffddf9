package com.callera.mibevel;

/**
 * A failed native call: the error code the library returned, with a message saying what failed.
 */
public class MibeVelException extends RuntimeException {
    private final int errorCode;

    public MibeVelException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Checked exception that carries a code such as "MK101" and its message. The message is passed to
 * Exception and also kept in errorMessage.
 */
package com.drabedor.android.twofa.exceptions;

public class ConfigException extends Exception {
    public String errorMessage;
    public String errorCode;

    public ConfigException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorMessage = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.drabedor.android.twofa.exceptions;

public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}

package com.drabedor.android.twofa.exceptions;

import java.util.Arrays;

/**
 * Raised by setup when the app lacks permissions the SDK requires; the message names them.
 */
public class MissingPermissionsException extends Exception {

    public MissingPermissionsException(String[] permissions) {
        super("Missing permissions: " + Arrays.toString(permissions));
    }
}

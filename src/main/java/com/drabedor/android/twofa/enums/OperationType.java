/*
 * Maps each operation type to a display label, such as CHANGE_PAYPIN to "Change PayPIN". The
 * static block fills mapStr once when the class loads, and fromString looks labels up in reverse.
 */
package com.drabedor.android.twofa.enums;

import java.util.HashMap;
import java.util.Map;

public enum OperationType
{
    CHANGE_PAYPIN("Change PayPIN"),
    ENABLE_BIOMETRICS("Enable Biometrics"),
    DISABLE_BIOMETRICS("Disable Biometrics");

    /**
     * Has one entry per constant. It is filled by the static block below, which runs after all
     * constants are built.
     */
    public static final Map<OperationType, String> mapStr = new HashMap<>();
    static {
        for (OperationType operationType : OperationType.values()) {
            mapStr.put(operationType, operationType.getValue());
        }
    }

    OperationType(String operationType) {
        this.operationType = operationType;
    }

    public final String operationType;

    /**
     * Matches the label exactly and with case: "Change PayPIN" gives CHANGE_PAYPIN, while "change
     * paypin", an unknown label or null gives null.
     */
    public static OperationType fromString(String operation)
    {
        for(OperationType operationType : OperationType.values())
        {
            if(operationType.getValue().equals(operation))
                return operationType;
        }

        return null;
    }

    public String getValue() {
        return operationType;
    }

    @Deprecated
    public static String valueOf(OperationType operationType) {
        return mapStr.get(operationType);
    }
}

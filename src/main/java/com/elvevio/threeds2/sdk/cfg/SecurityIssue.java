package com.elvevio.threeds2.sdk.cfg;

/**
 * A warning from the device checks: its EMVCo code (SW01...), what was found and how serious it is.
 */
public class SecurityIssue {
    private final String code;
    private final String description;
    private final Level level;

    public SecurityIssue(String code, String description, Level level) {
        this.code = code;
        this.description = description;
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return code + " (" + level + "): " + description;
    }
}

/*
 * Serializable error record built from a code, title, message and details. The constructor sets
 * those four, and setters can later add a hint, extra info and an error type.
 */
package com.elvevio.threeds2.sdk.cfg;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * info and hint start as empty strings rather than null until their setters replace them.
     */
    private String info = "";
    private String hint = "";
    private String message;
    /**
     * Keeps this default until setErrorType is called.
     */
    private String errorType = "Erro";
    private String title;
    private String code;
    private String details;

    public ErrorInfo(String code, String title, String message, String details) {
        this.code = code;
        this.title = title;
        this.message = message;
        this.details = details;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    public String getErrorType() {
        return this.errorType;
    }

    public String getCode() {
        return this.code;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

}

/*
 * Holds the parts of one merchant post-service call with plain getters and setters; the class
 * neither builds nor checks the hash.
 */
package com.payu.india.Model;

/**
 * A call of the merchant post service: the merchant key, the command, its vars and the merchant's
 * hash of key|command|var1|.
 */
public class MerchantWebService {

    private String key;
    private String command;
    private String var1;
    private String var2;
    private String var5;
    /**
     * Stored as given, so after key, command or var1 is changed the hash must be set again, or it
     * no longer matches the fields it was computed over.
     */
    private String hash;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getVar1() {
        return var1;
    }

    public void setVar1(String var1) {
        this.var1 = var1;
    }

    public String getVar2() {
        return var2;
    }

    public void setVar2(String var2) {
        this.var2 = var2;
    }

    public String getVar5() {
        return var5;
    }

    public void setVar5(String var5) {
        this.var5 = var5;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}

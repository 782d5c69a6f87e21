/*
 * Gson-mapped holder for the content the ACS signs: its URL and the ACS and SDK ephemeral public
 * keys in JSON Web Key form. It has getters only, so its values come from deserialization.
 */
package com.elvevio.threeds2.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AcsSignedContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Maps the JSON key "acsURL"; the two key fields map by their own names.
     */
    @SerializedName("acsURL")
    private String acsUrl;
    private JsonWebKey acsEphemPubKey;
    private JsonWebKey sdkEphemPubKey;

    public JsonWebKey getAcsEphemPubKey() {
        return acsEphemPubKey;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public JsonWebKey getSdkEphemPubKey() {
        return sdkEphemPubKey;
    }

    @Override
    public String toString() {
        // JsonWebKey does not override toString, so both keys print in Object's default class@hash
        // form.
        return "ACSSignedContent{"
                + "acsURL="
                + getAcsUrl()
                + ", acsEphemPubKey="
                + getAcsEphemPubKey()
                + ", sdkEphemPubKey="
                + getSdkEphemPubKey()
                + '}';
    }
}

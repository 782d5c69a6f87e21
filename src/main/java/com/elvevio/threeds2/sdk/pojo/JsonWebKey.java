/*
 * Gson-mapped public key in JSON Web Key form, using the standard members kty, crv, x and y. It
 * has getters only and does not override toString, so it prints as class@hash.
 */
package com.elvevio.threeds2.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonWebKey implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("kty")
    private String keyType;
    @Expose
    @SerializedName("crv")
    private String curve;
    @Expose
    @SerializedName("x")
    private String xCoordinate;
    @Expose
    @SerializedName("y")
    private String yCoordinate;

    public String getCurve() {
        return curve;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getXCoordinate() {
        return xCoordinate;
    }

    public String getYCoordinate() {
        return yCoordinate;
    }
}

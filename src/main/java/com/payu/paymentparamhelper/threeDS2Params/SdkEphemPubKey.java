/*
 * Plain holder of four strings with no checks or encoding of its own: under the JWK standard, kty
 * gives the key type, crv the curve, and x and y the public point's coordinates, each
 * base64url-encoded.
 */
package com.payu.paymentparamhelper.threeDS2Params;

/**
 * The 3DS SDK's ephemeral public key (JWK members).
 */
public class SdkEphemPubKey {
    private String crv;
    private String kty;
    private String x;
    private String y;

    public String getCrv() {
        return crv;
    }

    public void setCrv(String crv) {
        this.crv = crv;
    }

    public String getKty() {
        return kty;
    }

    public void setKty(String kty) {
        this.kty = kty;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }
}

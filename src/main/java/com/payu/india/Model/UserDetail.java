/*
 * Holds the user's email, phone and token. They are set once through Builder, read by no getter,
 * and serialised only by the package-private toJson, so only classes in com.payu.india.Model can
 * turn a UserDetail into JSON.
 */
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who the user is, for validating an offer.
 */
public class UserDetail {

    private String email;
    private String phone;
    private String userToken;

    /**
     * The builder's fields are copied once, so changing the builder after build does not reach an
     * instance already built.
     */
    private UserDetail(Builder builder) {
        this.email = builder.email;
        this.phone = builder.phone;
        this.userToken = builder.userToken;
    }

    /**
     * A null field is dropped from the object, because org.json's put removes a key given null. A
     * JSONException is passed to the caller, not caught.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("phone", phone);
        json.put("userToken", userToken);
        return json;
    }

    public static class Builder {

        private String email;
        private String phone;
        private String userToken;

        public UserDetail build() {
            return new UserDetail(this);
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }
    }
}

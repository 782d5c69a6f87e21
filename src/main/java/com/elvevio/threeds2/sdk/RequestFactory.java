/*
 * Builds an AuthenticationRequest from the SDK's authentication parameters and a date.
 * buildRequest copies the SDK app id, encrypted data, reference number and transaction id. It
 * parses the ephemeral public key from JSON text into a JsonWebKey with Gson, and fills in fixed
 * message, channel, render and transaction codes. The purchase date goes through formatDate, which
 * shares one lazily created formatter across calls.
 */
package com.elvevio.threeds2.sdk;

import com.google.gson.Gson;
import com.elvevio.threeds2.sdk.cfg.AuthenticationRequestParameters;
import com.elvevio.threeds2.sdk.pojo.AuthenticationRequest;
import com.elvevio.threeds2.sdk.pojo.DeviceRenderOptions;
import com.elvevio.threeds2.sdk.pojo.JsonWebKey;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class RequestFactory {

    /**
     * Created on the first formatDate call and reused by later calls, with its time zone fixed to
     * GMT so the 14-digit timestamp does not depend on the device zone.
     */
    private static SimpleDateFormat dateFormat;

    private static String formatDate(Date date) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return dateFormat.format(date);
    }

    public static AuthenticationRequest buildRequest(AuthenticationRequestParameters authResponse, Date date) {
        AuthenticationRequest request = new AuthenticationRequest();

        /* Process authResponse data and set the values in request */
        request.setMessageType("pArq");
        request.setMessageVersion("2.1.0");
        request.setMessageCategory( "01");

        request.setPurchaseDate( formatDate( date));

        request.setMessageCategory( "01");
        request.setSdkAppId(authResponse.getSdkAppId());
        request.setSdkEncData( authResponse.getSdkEncData());
        // The key arrives as JSON text and is parsed on each call with a new Gson instance.
        request.setSdkEphemPubKey( new Gson().fromJson(
                authResponse.getSdkEphemPubKey(), JsonWebKey.class));
        request.setSdkReferenceNumber( authResponse.getSdkReferenceNumber());
        request.setSdkTransId( authResponse.getSdkTransId());
        request.setDeviceChannel("01");

        DeviceRenderOptions deviceRenderOptions = new DeviceRenderOptions();
        deviceRenderOptions.setSdkInterface( "03");
        deviceRenderOptions.setSdkUiTypes( Arrays.asList("05", "01", "02", "03", "04"));
        request.setDeviceRenderOptions( deviceRenderOptions);

        request.setTransType("01");

        return request;
    }

}

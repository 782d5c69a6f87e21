/*
 * Sends an ad-impression event as a JSON POST in the background and turns the reply into a
 * PayuResponse. doInBackground picks the host from the request's environment, builds the call with
 * PayuHttpRequest, opens it through PayuNetwork, reads the body and maps the reply's status flag
 * onto an ApiStatus. onPostExecute hands the result only to the superclass, so no caller receives
 * it.
 */
package com.payu.india.Tasks;

import android.os.AsyncTask;

import com.payu.india.Model.ApiRequest;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.PayuHttpRequest;
import com.payu.india.Payu.PayuNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsImpressionTask extends AsyncTask<ApiRequest, String, PayuResponse> {

    @Override
    protected PayuResponse doInBackground(ApiRequest... args) {
        PayuResponse payuResponse = new PayuResponse();
        ApiStatus apiStatus = new ApiStatus();
        HttpsURLConnection connection;
        try {

            ApiRequest request = args[0];

            URL sdkServiceUrl;
            // Only environment 2 selects the sandbox host. Environment 0 and every other value,
            // such as 1, resolve to the production host.
            switch (request.getEnvironment()) {
                case 0://Production
                    sdkServiceUrl = new URL("https://api.gateway.example/");
                    break;
                case 2://Test
                    sdkServiceUrl = new URL("https://sandbox.gateway.example/");
                    break;
                default:
                    sdkServiceUrl = new URL("https://api.gateway.example/");
                    break;
            }

            // The base address ends in a slash, so appending the relative path yields a full
            // endpoint with exactly one separator.
            PayuHttpRequest payuHttpRequest = new PayuHttpRequest.Builder()
                    .setMethod(PayuHttpRequest.HttpMethod.POST)
                    .setUrl(sdkServiceUrl + "sdk/ads/impression")
                    .setBody(request.getPostData())
                    .setContentType("application/json; charset=utf8")
                    .build();

            // A null connection skips all parsing and leaves the ApiStatus as constructed.
            connection = PayuNetwork.getConnection(payuHttpRequest);

            if (connection != null) {

                InputStream inputStream = connection.getInputStream();
                StringBuffer sb = new StringBuffer();
                int len;
                byte[] bytes = new byte[1024];
                while ((len = inputStream.read(bytes)) != -1) {
                    sb.append(new String(bytes, 0, len));
                }

                JSONObject adsResponse = new JSONObject(sb.toString());
                payuResponse.setRawResponse(adsResponse);

                // A missing or false status is reported as an error. A status that cannot be read
                // as a boolean makes getBoolean throw, and the catch below absorbs it.
                if (adsResponse.has("status") && adsResponse.getBoolean("status")) {
                    apiStatus.setCode(0);
                    apiStatus.setStatus("SUCCESS");
                } else {
                    apiStatus.setResult("Invalid Request");
                    apiStatus.setStatus("ERROR");
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        payuResponse.setResponseStatus(apiStatus);

        return payuResponse;
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
    }
}

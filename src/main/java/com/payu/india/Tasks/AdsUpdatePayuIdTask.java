/*
 * Sends a PUT with the request's JSON body to the ads update endpoint in the background and maps
 * the reply's boolean status onto an ApiStatus. A true status gives code 0 and SUCCESS; any other
 * reply gives an error result. The host comes from the request's environment, and the request is
 * built with PayuHttpRequest and opened through PayuNetwork. onPostExecute passes the result only
 * to the superclass, so nothing outside the task sees it.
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

public class AdsUpdatePayuIdTask extends AsyncTask<ApiRequest, String, PayuResponse> {

    @Override
    protected PayuResponse doInBackground(ApiRequest... args) {
        ApiStatus apiStatus = new ApiStatus();
        PayuResponse payuResponse = new PayuResponse();
        HttpsURLConnection connection;
        try {

            ApiRequest request = args[0];

            URL url;
            // Only environment 2 picks the sandbox host. Environment 0 and every other value, such
            // as 1, fall through to production.
            switch (request.getEnvironment()) {
                case 0://Production
                    url = new URL("https://api.gateway.example/");
                    break;
                case 2://Test
                    url = new URL("https://sandbox.gateway.example/");
                    break;
                default:
                    url = new URL("https://api.gateway.example/");
                    break;
            }

            PayuHttpRequest payuHttpRequest = new PayuHttpRequest.Builder()
                    .setMethod(PayuHttpRequest.HttpMethod.PUT)
                    .setUrl(url + "ads/update_payuId")
                    .setBody(request.getPostData())
                    .setContentType("application/json; charset=utf8")
                    .build();

            connection = PayuNetwork.getConnection(payuHttpRequest);

            if (connection != null) {

                // Reads the body in 1024-byte chunks until read returns -1. Each chunk is decoded
                // to text with the platform default charset before it is appended.
                InputStream inputStream = connection.getInputStream();
                StringBuffer sb = new StringBuffer();
                int len;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    sb.append(new String(buffer, 0, len));
                }

                JSONObject adsResponse = new JSONObject(sb.toString());
                payuResponse.setRawResponse(adsResponse);

                if (adsResponse.has("status") && adsResponse.getBoolean("status")) {
                    apiStatus.setCode(0);
                    apiStatus.setStatus("SUCCESS");
                } else {
                    // The error branch sets no code, so the code stays whatever a new ApiStatus
                    // holds.
                    apiStatus.setResult("Invalid RequestID");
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

/*
 * Sends a device-details POST in the background and wraps the outcome in a PayuResponse.
 * sendRequest picks a host from the config's environment, builds the request through
 * PayuHttpRequest.Builder with headers from ApiHeaderProvider, and reads and parses the reply
 * through NetworkHelper. It stores the parsed body as device details, then sets a PostData status
 * from the body's status field or from whichever exception stopped the call. onPostExecute hands
 * the result to deliverResult, which only forwards it to the base class.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.ApiHeaderProvider;
import com.payu.india.Payu.PayuHttpRequest;
import com.payu.india.Payu.NetworkHelper;
import com.payu.india.Tasks.base.BackgroundTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchDeviceIdTask extends BackgroundTask {

    /**
     * Uses the simple name of the runtime class, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    @Override
    protected Object doInBackground(Object[] params) {
        return sendRequest((PayuConfig[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((PayuResponse) result);
    }

    protected PayuResponse sendRequest(PayuConfig... payuConfigs) {
        PostData postData = new PostData();
        PayuResponse response = new PayuResponse();

        try {
            // Only the first config is used; an empty array throws ArrayIndexOutOfBoundsException,
            // which none of the catch blocks below handle.
            PayuConfig payuConfig = payuConfigs[0];

            // 2 selects the sandbox host, anything else production.
            URL url;
            // Case 0 and the default give the same host, so every value other than 2 reaches
            // production.
            switch (payuConfig.getEnvironment()) {
                case 0:
                    url = new URL("https://api.examplepay.example/");
                    break;
                case 2:
                    url = new URL("https://sandbox.examplepay.example/");
                    break;
                default:
                    url = new URL("https://api.examplepay.example/");
            }

            // build the device details request.
            PayuHttpRequest.Builder requestBuilder;
            // The path is appended after the host's trailing slash, giving the production host
            // followed by fems/sdk/v1/device-details.
            requestBuilder = new PayuHttpRequest.Builder().setMethod(PayuHttpRequest.HttpMethod.POST).setUrl(url +
                    "fems/sdk/v1/device-details").setBody(payuConfig.getPostData()).
                    setHeaders(ApiHeaderProvider.getInstance().getHeaders("fetch_device_id")).setContentType("application/json");
            PayuHttpRequest request = requestBuilder.build();
            HttpsURLConnection connection = NetworkHelper.getConnection(request);
            // With no connection nothing is read, and postData keeps whatever code and status a
            // fresh PostData starts with.
            if (connection != null) {
                StringBuffer deviceDetailsResponse = NetworkHelper.readResponse(connection);
                JSONObject deviceDetails = new JSONObject(deviceDetailsResponse.toString());
                // The body is stored before the status check, so the caller gets it even when the
                // request is marked as an error.
                response.setDeviceDetails(deviceDetails);
                // optInt yields 0 for a missing or non-numeric value, so only a status of 1
                // succeeds; {"status":0} takes the error branch, which sets no code.
                if (deviceDetails.has("status") && deviceDetails.optInt("status") == 1) {
                    postData.setCode(0);
                    postData.setStatus("SUCCESS");
                } else {
                    postData.setResult("Invalid GAID Request");
                    postData.setStatus("ERROR");
                }
            }
        } catch (MalformedURLException e) {
            Log.d(tag, " MalformedURLException" + e.getMessage());
            postData.setCode(5022);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (ProtocolException e) {
            Log.d(tag, " ProtocolException " + e.getMessage());
            postData.setCode(5016);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (IOException e) {
            Log.d(tag, " IOException " + e.getMessage());
            postData.setCode(5016);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (JSONException e) {
            Log.d(tag, " JSONException " + e.getMessage());
            postData.setCode(5014);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        }
        response.setResponseStatus(postData);
        return response;
    }

    protected void deliverResult(PayuResponse result) {
        super.onPostExecute(result);
    }
}

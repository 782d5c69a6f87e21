/*
 * Requests a sign-in OTP and reports the outcome to a SignInOtpListener. sendRequest runs in the
 * background: it picks the host from the config's environment, adds client type and content type
 * to the headers from ApiHeaderProvider, and posts the config's body to the send endpoint. The
 * JSON reply, or any exception raised on the way, becomes a PostData status inside a PayuResponse.
 * deliverResult then calls the base onPostExecute and passes the response to the listener.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.SignInOtpListener;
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
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSignInOtpTask extends BackgroundTask {

    private final String tag = getClass().getSimpleName();
    private final SignInOtpListener listener;

    public SendSignInOtpTask(SignInOtpListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the client type and JSON content-type entries to the provider's map in place;
     * sendRequest ignores the returned reference.
     */
    private HashMap addHeaders(HashMap hashMap) {
        hashMap.put("clientType", "examplepay");
        hashMap.put("Content-Type", "application/json");
        return hashMap;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendRequest((PayuConfig[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((PayuResponse) result);
    }

    protected PayuResponse sendRequest(PayuConfig... params) {

        Log.d(tag, "doInBackground");
        PayuResponse payuResponse = new PayuResponse();

        PostData postData = new PostData();
        try {
            // Only the first config is used; an empty array throws an uncaught
            // ArrayIndexOutOfBoundsException.
            PayuConfig payuConfig = params[0];
            // make a URL to send the request to; 2 selects the sandbox host.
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

            HashMap<String, String> headers = ApiHeaderProvider.getInstance().getHeaders("send_sign_in_otp");
            addHeaders(headers);
            // An explicit content type with a charset is set here as well as the Content-Type
            // entry already in the header map.
            PayuHttpRequest.Builder requestBuilder = new PayuHttpRequest.Builder().setMethod(PayuHttpRequest.HttpMethod.POST).setUrl(url + "otp/sdk/send").setBody(payuConfig.getPostData()).setHeaders(headers).setContentType("application/json; charset=utf8");
            PayuHttpRequest request = requestBuilder.build();

            int httpCode;
            // make connection and get response.
            HttpsURLConnection connection = NetworkHelper.getConnection(request);

            // With no connection nothing is read, and postData keeps whatever code and status a
            // fresh PostData starts with.
            if (connection != null) {
                // get response from connection.
                StringBuffer response = NetworkHelper.readResponse(connection);
                // make json object of response.
                JSONObject jsonObject = new JSONObject(response.toString());
                // The status is read from the httpStatusCode field of the JSON body, not from the
                // connection, and a missing field throws JSONException into the 5014 branch.
                httpCode = jsonObject.getInt("httpStatusCode");
                if (httpCode == 200) {
                    postData.setCode(0);
                    postData.setStatus("SUCCESS");
                    // A 200 reply yields its uuid; for example, {"httpStatusCode":200,"uuid":"u1"}
                    // gives code 0, SUCCESS and result u1.
                    postData.setResult(jsonObject.getString("uuid"));
                } else {
                    // Other statuses copy responseCode and responseMessage from the body; if
                    // either is absent, JSONException overrides this branch.
                    postData.setCode(jsonObject.getInt("responseCode"));
                    postData.setStatus("ERROR");
                    postData.setResult(jsonObject.getString("responseMessage"));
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
        payuResponse.setResponseStatus(postData);
        return payuResponse;
    }

    protected void deliverResult(PayuResponse result) {
        // The base handler runs before the listener, which is called for success and error alike.
        super.onPostExecute(result);
        Log.d(tag, " onPostExecute ");
        listener.onSignInOtpResponse(result);
    }
}

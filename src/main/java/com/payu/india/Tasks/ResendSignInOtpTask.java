/*
 * Asks the server to resend a sign-in OTP and reports the outcome to a SignInOtpListener. The
 * constructor stores the listener and a map whose uuid entry is sent as a header. sendRequest runs
 * in the background: it picks the host from the config's environment and merges
 * ApiHeaderProvider's headers with its own in addHeaders. It then posts the config's body and maps
 * the JSON reply, or any exception, onto a PostData status. deliverResult runs afterwards, calling
 * the base onPostExecute before handing the response to the listener.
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

public class ResendSignInOtpTask extends BackgroundTask {

    private final String tag = getClass().getSimpleName();
    private final SignInOtpListener listener;
    /**
     * Caller-supplied map; only its uuid entry is read, when the headers are built.
     */
    private final HashMap params;

    public ResendSignInOtpTask(SignInOtpListener listener, HashMap params) {
        this.listener = listener;
        this.params = params;
    }

    /**
     * Adds entries to the given map in place, and sendRequest relies on that mutation rather than
     * the return value. Here params is the field, not a method argument, and a uuid value that is
     * not a String throws ClassCastException.
     */
    private HashMap addHeaders(HashMap hashMap) {
        hashMap.put("clientType", "examplepay");
        hashMap.put("Content-Type", "application/json");
        hashMap.put("uuid", (String) params.get("uuid"));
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

            HashMap<String, String> headers = ApiHeaderProvider.getInstance().getHeaders("resend_sign_in_otp");
            addHeaders(headers);
            PayuHttpRequest.Builder requestBuilder = new PayuHttpRequest.Builder().setMethod(PayuHttpRequest.HttpMethod.POST).setUrl(url + "otp/sdk/resend").setBody(payuConfig.getPostData()).setHeaders(headers);
            PayuHttpRequest request = requestBuilder.build();

            int httpCode;
            // make connection and get response.
            HttpsURLConnection connection = NetworkHelper.getConnection(request);

            if (connection != null) {
                // get response from connection.
                StringBuffer response = NetworkHelper.readResponse(connection);
                // make json object of response.
                JSONObject jsonObject = new JSONObject(response.toString());
                // The status comes from the httpStatusCode field of the JSON body, not from the
                // connection. If that field is missing, getInt throws JSONException and the 5014
                // branch below applies.
                httpCode = jsonObject.getInt("httpStatusCode");
                if (httpCode == 200) {
                    postData.setCode(0);
                    postData.setStatus("SUCCESS");
                    // On 200 the result holds the uuid from the reply; for example,
                    // {"httpStatusCode":200,"uuid":"u1"} gives code 0, SUCCESS and result u1.
                    postData.setResult(jsonObject.getString("uuid"));
                } else {
                    // Any other status copies the server's responseCode and responseMessage, so
                    // both keys must be present or a JSONException replaces them.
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
        super.onPostExecute(result);
        // The base handler runs first, and the listener then gets the response for success and
        // error alike.
        Log.d(tag, "Result:- onPostExecute");
        listener.onSignInOtpResponse(result);
    }
}

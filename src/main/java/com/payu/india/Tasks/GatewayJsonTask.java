package com.payu.india.Tasks;

import android.os.AsyncTask;

import com.payu.india.Model.ApiRequest;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.NetworkHelper;
import com.payu.india.Payu.PayuHashHelper;
import com.payu.india.Payu.PayuHttpRequest;
import com.payu.india.Payu.PayuNetwork;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gateway call whose JSON answer goes to a listener: posts the request's body to a path on the
 * environment's host, reads the answer (error answers included) and lets the subclass read it.
 * An I/O failure gives code 5016, an answer that is no JSON 5014.
 */
abstract class GatewayJsonTask extends AsyncTask<ApiRequest, String, PayuResponse> {

    private final String path;
    private final boolean signed;

    GatewayJsonTask(String path, boolean signed) {
        this.path = path;
        this.signed = signed;
    }

    /**
     * Reads the gateway's answer into the response and its status.
     */
    protected abstract void read(JSONObject answer, PayuResponse payuResponse, ApiStatus apiStatus) throws JSONException;

    @Override
    protected PayuResponse doInBackground(ApiRequest... args) {
        PayuResponse payuResponse = new PayuResponse();
        ApiStatus apiStatus = new ApiStatus();
        try {
            // 2 is the test host; any other environment is production.
            String url = args[0].getEnvironment() == 2 ? "https://sandbox.gateway.example/" : "https://api.gateway.example/";
            PayuHttpRequest payuHttpRequest = new PayuHttpRequest.Builder()
                    .setMethod(PayuHttpRequest.HttpMethod.POST)
                    .setUrl(url + path)
                    .setBody(args[0].getPostData())
                    // Signed calls carry the signature that TaskLauncher set on PayuHashHelper.
                    .setHeaders(signed ? PayuHashHelper.getInstance().getHeaders() : null)
                    .setContentType("application/json; charset=utf8")
                    .build();
            JSONObject answer = new JSONObject(NetworkHelper.readResponse(PayuNetwork.getConnection(payuHttpRequest)).toString());
            payuResponse.setRawResponse(answer);
            read(answer, payuResponse, apiStatus);
        } catch (IOException | JSONException e) {
            apiStatus.setCode(e instanceof IOException ? 5016 : 5014);
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(e.getMessage());
        }
        payuResponse.setResponseStatus(apiStatus);
        return payuResponse;
    }
}

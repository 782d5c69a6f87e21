package com.payu.india.Tasks;

import android.os.AsyncTask;

import com.payu.india.Model.ApiRequest;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.NetworkHelper;
import com.payu.india.Payu.PayuHttpRequest;
import com.payu.india.Payu.PayuNetwork;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A merchant post service call (the form that MerchantWebServicePostParams builds), posted to the
 * same post service that OlaMoney's eligibility uses. An answer with status 1 is read by the
 * subclass; status 0 is the gateway refusing, code 5019 with its msg. An I/O failure gives 5016,
 * an answer that is no JSON 5014.
 */
public abstract class PostServiceTask extends AsyncTask<ApiRequest, String, PayuResponse> {

    public static final String POST_SERVICE_URL = "https://info.gateway.example/merchant/postservice.php?form=2";

    protected abstract void read(JSONObject answer, PayuResponse payuResponse) throws JSONException;

    @Override
    protected PayuResponse doInBackground(ApiRequest... args) {
        PayuResponse payuResponse = new PayuResponse();
        ApiStatus apiStatus = new ApiStatus();
        try {
            PayuHttpRequest request = new PayuHttpRequest.Builder()
                    .setMethod(PayuHttpRequest.HttpMethod.POST)
                    .setUrl(POST_SERVICE_URL)
                    .setBody(args[0].getPostData())
                    .setContentType("application/x-www-form-urlencoded")
                    .build();
            JSONObject answer = new JSONObject(NetworkHelper.readResponse(PayuNetwork.getConnection(request)).toString());
            payuResponse.setRawResponse(answer);
            if (answer.optInt("status") == 1) {
                read(answer, payuResponse);
                apiStatus.setCode(0);
                apiStatus.setStatus("SUCCESS");
            } else {
                apiStatus.setCode(5019);
                apiStatus.setStatus("ERROR");
            }
            apiStatus.setResult(answer.optString("msg"));
        } catch (IOException | JSONException e) {
            apiStatus.setCode(e instanceof IOException ? 5016 : 5014);
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(e.getMessage());
        }
        payuResponse.setResponseStatus(apiStatus);
        return payuResponse;
    }
}

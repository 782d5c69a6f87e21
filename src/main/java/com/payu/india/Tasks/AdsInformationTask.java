/*
 * Posts the request's JSON body unsigned to the ads path through GatewayJsonTask, which calls read
 * with the parsed answer. The finished PayuResponse is then passed to the listener.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.AdsInformationListener;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.adsinformation.AdsInformationResponse;

import org.json.JSONObject;

/**
 * Fetches the banner ad for the sources of a MerchantAdsRequest and hands it to the listener.
 */
public class AdsInformationTask extends GatewayJsonTask {

    private final AdsInformationListener listener;

    public AdsInformationTask(AdsInformationListener listener) {
        // false means the call is sent without PayuHashHelper's signature headers.
        super("sdk/ads/information", false);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject answer, PayuResponse payuResponse, ApiStatus apiStatus) {
        JSONObject result = answer.optJSONObject("result");
        // Success needs both a true status and a result object. If either is missing, the code is
        // 5019 with the answer's msg, which is an empty string when absent.
        if (answer.optBoolean("status") && result != null) {
            AdsInformationResponse adsInformation = new AdsInformationResponse();
            // optString gives an empty string, not null, for a missing key, so the ad's three
            // fields are never null.
            adsInformation.setImageUrl(result.optString("imageUrl"));
            adsInformation.setRequestId(result.optString("requestId"));
            adsInformation.setSource(result.optString("source"));
            payuResponse.setAdsInformation(adsInformation);
            apiStatus.setCode(0);
            apiStatus.setStatus("SUCCESS");
        } else {
            apiStatus.setCode(5019);
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(answer.optString("msg"));
        }
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
        // The listener is called on failure too. It has to check the response status, which
        // carries 5016 or 5014 when the call itself failed.
        listener.onAdsInformationResponse(payuResponse);
    }
}

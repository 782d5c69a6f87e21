package com.payu.india.Tasks;

import com.payu.india.Interfaces.LookupApiListener;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.PayuResponse;

import org.json.JSONObject;

/**
 * The card lookup (MCP) of a LookupRequest: the card's currency and the amount converted to it.
 * A refusal carries the gateway's code (18 for a signature it does not accept) and message.
 */
public class LookupTask extends GatewayJsonTask {

    private final LookupApiListener listener;

    public LookupTask(LookupApiListener listener) {
        super("lookup", false);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject answer, PayuResponse payuResponse, ApiStatus apiStatus) {
        JSONObject result = answer.optJSONObject("result");
        if ("SUCCESS".equals(answer.optString("status")) && result != null) {
            payuResponse.setLookupDetails(result);
            apiStatus.setCode(0);
            apiStatus.setStatus("SUCCESS");
        } else {
            apiStatus.setCode(answer.optInt("code", 5019));
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(answer.optString("msg"));
        }
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
        listener.onLookupApiResponse(payuResponse);
    }
}

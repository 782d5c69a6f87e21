package com.payu.india.Tasks;

import com.payu.india.Interfaces.VerifyPaymentListener;
import com.payu.india.Model.PayuResponse;

import org.json.JSONObject;

/**
 * verify_payment: the gateway's record of the transactions asked for, under transaction_details
 * in the raw response; hands it to the listener.
 */
public class VerifyPaymentTask extends PostServiceTask {

    private final VerifyPaymentListener listener;

    public VerifyPaymentTask(VerifyPaymentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject answer, PayuResponse payuResponse) {
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
        listener.onVerifyPaymentResponse(payuResponse);
    }
}

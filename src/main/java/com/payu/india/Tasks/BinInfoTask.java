/*
 * Reads the data object of the BIN lookup answer into a CardInformation on the response, then
 * passes the response to the listener.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.BinInfoListener;
import com.payu.india.Model.CardInformation;
import com.payu.india.Model.PayuResponse;

import org.json.JSONObject;

/**
 * getBinInfo: what the gateway knows of a card from its BIN; hands it to the listener.
 */
public class BinInfoTask extends PostServiceTask {

    private final BinInfoListener listener;

    public BinInfoTask(BinInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject answer, PayuResponse payuResponse) {
        JSONObject data = answer.optJSONObject("data");
        // Without a data object the response gets no card information, and nothing in this method
        // sets an error status for that case.
        if (data != null) {
            CardInformation cardInformation = new CardInformation();
            cardInformation.setCardType(data.optString("cardType"));
            cardInformation.setCardCategory(data.optString("cardCategory"));
            // optBoolean gives false for a missing flag, so an absent isDomestic or siSupported
            // reads as not domestic or not supported.
            cardInformation.setDomestic(data.optBoolean("isDomestic"));
            cardInformation.setSiSupported(data.optBoolean("siSupported"));
            cardInformation.setIssuingBank(data.optString("issuingBank"));
            payuResponse.setCardInformation(cardInformation);
        }
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
        // AsyncTask runs onPostExecute on the main thread, so the listener is called there after
        // the superclass's own post step.
        listener.onBinInfoResponse(payuResponse);
    }
}

/*
 * Posts the request body to the offers path through GatewayJsonTask, with the signature headers
 * from PayuHashHelper. read turns result.offers into OfferDetail objects. parseOffer maps one
 * offer, its optional discount and its payment options, and paymentOptions maps each option array,
 * including those inside EMI groups.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.OfferDetailsListener;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.OfferDetail;
import com.payu.india.Model.OfferDiscount;
import com.payu.india.Model.OfferEmiOption;
import com.payu.india.Model.OfferPaymentOption;
import com.payu.india.Model.PayuResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the offers that apply to a transaction (a signed call) and hands them to the listener.
 */
public class OfferDetailsTask extends GatewayJsonTask {

    private final OfferDetailsListener listener;

    public OfferDetailsTask(OfferDetailsListener listener) {
        // true makes GatewayJsonTask add PayuHashHelper's date, key and signature headers, so the
        // headers sent are whatever the singleton holds when the task runs.
        super("offers/details", true);
        this.listener = listener;
    }

    private OfferDetail parseOffer(JSONObject offer) {
        OfferDetail offerDetail = new OfferDetail();
        offerDetail.setOfferKey(offer.optString("offer_key"));
        offerDetail.setOfferType(offer.optString("offer_type"));
        offerDetail.setTitle(offer.optString("title"));
        offerDetail.setDescription(offer.optString("description"));
        offerDetail.setValidFrom(offer.optString("validFrom"));
        offerDetail.setValidTo(offer.optString("validTo"));
        offerDetail.setTnc(offer.optString("tnc"));
        offerDetail.setTncLink(offer.optString("tncLink"));
        offerDetail.setDiscountType(offer.optString("discountType"));
        offerDetail.setOfferPercentage(offer.optString("offerPercentage"));
        // optDouble gives NaN for a missing or non-numeric value, so absent amounts are NaN, not
        // 0, and a check against 0 will not catch them.
        offerDetail.setMaxDiscountPerTxn(offer.optDouble("maxDiscountPerTxn"));
        offerDetail.setMaxTxnAmount(offer.optDouble("maxTxnAmount"));
        offerDetail.setMinTxnAmount(offer.optDouble("minTxnAmount"));
        offerDetail.setStatus(offer.optString("status"));
        offerDetail.setNce(offer.optBoolean("isNce"));
        offerDetail.setDisallowTransactionInvalidOffer(offer.optBoolean("disallowTransactionInvalidOffer"));
        offerDetail.setAllPaymentMethodsAvailable(offer.optBoolean("isAllPaymentMethodsAvailable"));
        // setOfferDiscount is called only when discountDetail is present.
        JSONObject discount = offer.optJSONObject("discountDetail");
        if (discount != null) {
            OfferDiscount offerDiscount = new OfferDiscount();
            offerDiscount.setDiscountType(discount.optString("discountType"));
            offerDiscount.setDiscount(discount.optDouble("discount"));
            offerDiscount.setOfferType(discount.optString("offerType"));
            offerDiscount.setMaxDiscount(discount.optDouble("maxDiscount"));
            offerDiscount.setDiscountedAmount(discount.optDouble("discountedAmount"));
            offerDetail.setOfferDiscount(offerDiscount);
        }
        // A missing paymentOptions becomes an empty object, so the card and net-banking lists
        // below come out null instead of throwing.
        JSONObject options = offer.optJSONObject("paymentOptions") != null ? offer.optJSONObject("paymentOptions") : new JSONObject();
        offerDetail.setCreditCard(paymentOptions(options.optJSONArray("creditCard")));
        offerDetail.setNetBanking(paymentOptions(options.optJSONArray("netBanking")));
        offerDetail.setDebitCard(paymentOptions(options.optJSONArray("debitCard")));
        JSONArray emi = options.optJSONArray("emi");
        if (emi != null) {
            ArrayList<OfferEmiOption> groups = new ArrayList<>();
            for (int i = 0; i < emi.length(); i++) {
                JSONObject group = emi.optJSONObject(i);
                // Each EMI group keeps its own title and payment code, and its nested options
                // array is mapped the same way as the card lists.
                groups.add(new OfferEmiOption(group.optString("title"), group.optString("paymentCode"),
                        paymentOptions(group.optJSONArray("options"))));
            }
            offerDetail.setEmi(groups);
        }
        return offerDetail;
    }

    /**
     * A missing array gives null. Each item becomes an option of title, paymentCode and category,
     * with empty strings for missing keys.
     */
    private ArrayList<OfferPaymentOption> paymentOptions(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<OfferPaymentOption> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject option = array.optJSONObject(i);
            list.add(new OfferPaymentOption(option.optString("title"), option.optString("paymentCode"), option.optString("category")));
        }
        return list;
    }

    /**
     * A status of "0" is the gateway refusing (no offers, a signature it does not accept), with
     * its reason; otherwise the offers are read from result.offers.
     */
    @Override
    protected void read(JSONObject answer, PayuResponse payuResponse, ApiStatus apiStatus) throws JSONException {
        // The status is compared as a string, and optString converts a number, so a numeric 0 in
        // the answer also counts as a refusal.
        if ("0".equals(answer.optString("status"))) {
            apiStatus.setCode(5019);
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(answer.optString("msg"));
            return;
        }
        // Any other status, including a missing one, goes on to parsing. getJSONObject and
        // getJSONArray throw when result or offers is missing, and GatewayJsonTask reports that as
        // 5014.
        JSONArray offers = answer.getJSONObject("result").getJSONArray("offers");
        ArrayList<OfferDetail> offerDetails = new ArrayList<>();
        // getJSONObject throws for an item that is not an object, so one such offer fails the
        // whole answer with 5014 instead of being skipped.
        for (int i = 0; i < offers.length(); i++) {
            offerDetails.add(parseOffer(offers.getJSONObject(i)));
        }
        payuResponse.setOfferDetails(offerDetails);
        apiStatus.setCode(0);
        apiStatus.setStatus("SUCCESS");
        // The success result still carries the answer's msg, which is an empty string when absent.
        apiStatus.setResult(answer.optString("msg"));
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
        // The listener gets the response in every case, whether the code is 0, 5019, 5016 or 5014,
        // and has to read its status first.
        listener.onOfferDetailsResponse(payuResponse);
    }
}

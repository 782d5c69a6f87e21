/*
 * Reads the result object of the checkout-details answer and keeps it whole on the response. It
 * then maps each payment-option group into PaymentProductDetails, and merchantInfo into a
 * MerchantInfo with its optional config. Three static helpers share the mapping: detail handles
 * one option object, details an array of them, and strings a string array.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.CheckoutDetailsListener;
import com.payu.india.Model.MerchantInfo;
import com.payu.india.Model.PaymentProductDetails;
import com.payu.india.Model.PayuResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * get_checkout_details: the merchant's payment options, by kind, and what the gateway says of the
 * merchant; hands them to the listener.
 */
public class CheckoutDetailsTask extends PostServiceTask {

    private final CheckoutDetailsListener listener;

    public CheckoutDetailsTask(CheckoutDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject answer, PayuResponse payuResponse) throws JSONException {
        // getJSONObject throws when result is absent, unlike the opt calls below, so a missing
        // result stops all further parsing in this method.
        JSONObject result = answer.getJSONObject("result");
        payuResponse.setCheckoutDetails(result);
        // A missing paymentOptions is replaced by an empty object, so each group lookup below
        // gives null instead of throwing.
        JSONObject options = result.optJSONObject("paymentOptions") != null ? result.optJSONObject("paymentOptions") : new JSONObject();
        // An absent group is set to null, while a present but empty array gives an empty list, so
        // callers can tell a group that is not offered from one offered with no entries.
        payuResponse.setCcEmi(details(options.optJSONArray("ccEmi")));
        payuResponse.setDcEmi(details(options.optJSONArray("dcEmi")));
        payuResponse.setCardlessEmi(details(options.optJSONArray("cardlessEmi")));
        payuResponse.setBnpl(details(options.optJSONArray("bnpl")));
        payuResponse.setSodexo(details(options.optJSONArray("sodexo")));
        payuResponse.setNetBanking(details(options.optJSONArray("netBanking")));
        payuResponse.setUpi(details(options.optJSONArray("upi")));
        payuResponse.setClosedLoopWallet(details(options.optJSONArray("closedLoopWallet")));
        payuResponse.setWallet(details(options.optJSONArray("wallet")));
        payuResponse.setCards(details(options.optJSONArray("cards")));
        // These three groups are single objects, not arrays, and each is null when absent.
        payuResponse.setGenericIntent(detail(options.optJSONObject("genericIntent")));
        payuResponse.setGooglePay(detail(options.optJSONObject("googlePay")));
        payuResponse.setPhonePe(detail(options.optJSONObject("phonePe")));
        JSONObject merchant = result.optJSONObject("merchantInfo");
        if (merchant != null) {
            MerchantInfo merchantInfo = new MerchantInfo();
            // The null fallback keeps an absent logo or walletIdentifier as null, unlike the other
            // optString calls here, which give empty strings.
            merchantInfo.setLogo(merchant.optString("logo", null));
            merchantInfo.setOneClickPayBankCodes(strings(merchant.optJSONArray("oneClickPayBankCodes")));
            merchantInfo.setDetail(merchant.optJSONObject("detail"));
            merchantInfo.setWalletIdentifier(merchant.optString("walletIdentifier", null));
            JSONObject config = merchant.optJSONObject("config");
            // The config setter is called only when the answer has a config object.
            if (config != null) {
                MerchantInfo.MerchantConfig merchantConfig = new MerchantInfo.MerchantConfig();
                merchantConfig.setThreeDSSupportedBankList(strings(config.optJSONArray("threeDSSupportedBankList")));
                // Each flag below is false when missing, as optBoolean defaults.
                merchantConfig.setAdsEnabled(config.optBoolean("adsEnabled"));
                merchantConfig.setEnable3dsSDK(config.optBoolean("enable3dsSDK"));
                merchantConfig.setEnableInternal3DSS(config.optBoolean("enableInternal3DSS"));
                merchantConfig.setInternationalOn3DSS(config.optBoolean("internationalOn3DSS"));
                merchantConfig.setQuickPayEnabled(config.optBoolean("quickPayEnabled"));
                merchantInfo.setConfig(merchantConfig);
            }
            payuResponse.setMerchantInfo(merchantInfo);
        }
    }

    /**
     * A null object maps to null, and this is how details puts null entries into a list for array
     * items that are not objects.
     */
    private static PaymentProductDetails detail(JSONObject json) {
        if (json == null) {
            return null;
        }
        PaymentProductDetails detail = new PaymentProductDetails();
        detail.setBankCode(json.optString("bankCode"));
        detail.setTitle(json.optString("title"));
        // Defaults differ by field: a missing state reads "Default", a missing up counts as up, a
        // missing eligible as not eligible, and missing charges as 0. For example,
        // {"bankCode":"X"} gives state Default, up true, eligible false, charge 0, gst 0 and null
        // handles.
        detail.setPaymentState(json.optString("state", "Default"));
        detail.setUp(json.optBoolean("up", true));
        detail.setEligible(json.optBoolean("eligible"));
        detail.setAdditionalCharge(json.optDouble("additionalCharge", 0));
        detail.setGst(json.optDouble("gst", 0));
        detail.setHandles(strings(json.optJSONArray("handles")));
        return detail;
    }

    private static ArrayList<PaymentProductDetails> details(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<PaymentProductDetails> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for a non-object item, and detail keeps that null, so the
            // list keeps the array's length and order.
            list.add(detail(array.optJSONObject(i)));
        }
        return list;
    }

    private static ArrayList<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each item is taken in its string form, so numbers and booleans become strings.
            list.add(array.optString(i));
        }
        return list;
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
        listener.onCheckoutDetailsResponse(payuResponse);
    }
}

/*
 * Turns request models into background tasks. Signed flows build a signing string from the
 * request's JSON and ask a SigningListener for a signature. Only inside that listener's callback
 * do they store the signature with the merchant key on PayuHashHelper and start the task. Ad flows
 * start their task at once without signing. The impression and update tasks take no listener, so
 * those calls report nothing back.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.AdsInformationListener;
import com.payu.india.Interfaces.OfferDetailsListener;
import com.payu.india.Interfaces.OfferValidateListener;
import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Interfaces.SigningListener;
import com.payu.india.Model.ApiRequest;
import com.payu.india.Model.OfferValidateRequest;
import com.payu.india.Model.OfferDetailsRequest;
import com.payu.india.Model.QuickPay.QuickPayRequest;
import com.payu.india.Model.adsinformation.AdsEventRequest;
import com.payu.india.Model.adsinformation.MerchantAdsRequest;
import com.payu.india.Model.adsinformation.PaymentAdsRequest;
import com.payu.india.Payu.PayuHashHelper;

import java.util.HashMap;

/**
 * Every call hands its task its own ApiRequest: the environment of the one held here and the
 * call's body, so a later call does not replace the body of a task that has not run yet.
 */
public class TaskLauncher {

    /**
     * Only its environment is read; its body is never sent.
     */
    private ApiRequest request;

    /**
     * Stored with each signature on PayuHashHelper; it is not put in any body here.
     */
    private String merchantKey;

    public TaskLauncher(String merchantKey, ApiRequest apiRequest) {
        this.merchantKey = merchantKey;
        request = apiRequest;
    }

    /**
     * Copies only the environment, so nothing else on the constructor's ApiRequest reaches the
     * tasks.
     */
    private ApiRequest withBody(String postData) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setEnvironment(request.getEnvironment());
        apiRequest.setPostData(postData);
        return apiRequest;
    }

    public void fetchOfferDetails(OfferDetailsRequest detailsRequest, SigningListener signingListener, OfferDetailsListener listener) {
        // The listener receives a map whose single entry, signing_string, holds the helper's
        // signing string for the request's toJsonString output.
        HashMap signingParams = new HashMap<>();
        signingParams.put("signing_string", PayuHashHelper.getInstance().createSigningString(detailsRequest.toJsonString()));
        // Nothing is sent until the listener invokes the callback. If it never does, no task
        // starts and the OfferDetailsListener is never called.
        signingListener.generateSignature(signingParams, hashMap -> sendAllOffersRequest(detailsRequest, listener, hashMap));

    }

    public void fetchQuickPayOptions(QuickPayRequest quickPayRequest, SigningListener signingListener, QuickPayListener listener) {
        HashMap signingParams = new HashMap<>();
        signingParams.put("signing_string", PayuHashHelper.getInstance().createSigningString(quickPayRequest.toJsonString()));
        signingListener.generateSignature(signingParams, hashMap -> sendQuickPayRequest(quickPayRequest, listener, hashMap));

    }

    public void fetchAdsInformation(MerchantAdsRequest merchantAdsRequest, AdsInformationListener listener) {
        // Unsigned: the task starts immediately with the request's JSON as its body.
        new AdsInformationTask(listener).execute(withBody(merchantAdsRequest.toJsonString()));


    }

    public void submitAdsImpression(AdsEventRequest adsEventRequest) {
        // The task's result goes nowhere, so this call is fire-and-forget.
        new AdsImpressionTask().execute(withBody(adsEventRequest.toJsonString()));
    }


    public void submitAdsUpdate(PaymentAdsRequest paymentAdsRequest) {
        new AdsUpdatePayuIdTask().execute(withBody(paymentAdsRequest.toJsonString()));
    }

    public void validateOffer(OfferValidateRequest offerValidateRequest, SigningListener signingListener, OfferValidateListener listener) {
        HashMap signingParams = new HashMap<>();
        signingParams.put("signing_string", PayuHashHelper.getInstance().createSigningString(offerValidateRequest.toJsonString()));
        signingListener.generateSignature(signingParams, hashMap -> sendOfferValidation(offerValidateRequest, listener, hashMap));

    }

    private void sendOfferValidation(OfferValidateRequest merchantOffersRequest, OfferValidateListener listener, HashMap signingMap) {
        // Each flow reads its signature under its own key: validate_offer_details here,
        // get_all_offer_details and quickPayEvent below. A missing key yields a null signature.
        String signature = (String) signingMap.get("validate_offer_details");
        // Signature and merchant key go on the shared PayuHashHelper before execute, because the
        // signed tasks read their headers from it when they run. The body is the same toJsonString
        // output that was signed.
        PayuHashHelper.getInstance().setSignature(signature, merchantKey);
        new OfferValidateTask(listener).execute(withBody(merchantOffersRequest.toJsonString()));

    }

    private void sendAllOffersRequest(OfferDetailsRequest merchantOfferDetailsRequest, OfferDetailsListener listener, HashMap signingMap) {
        String signature = (String) signingMap.get("get_all_offer_details");
        PayuHashHelper.getInstance().setSignature(signature, merchantKey);
        new OfferDetailsTask(listener).execute(withBody(merchantOfferDetailsRequest.toJsonString()));

    }

    private void sendQuickPayRequest(QuickPayRequest quickPayRequest, QuickPayListener listener, HashMap signingMap) {
        // The signature is read from quickPayEvent, and QuickPayFetchTask picks it up from the
        // helper's headers when it runs.
        String signature = (String) signingMap.get("quickPayEvent");
        PayuHashHelper.getInstance().setSignature(signature, merchantKey);
        new QuickPayFetchTask(listener).execute(withBody(quickPayRequest.toJsonString()));

    }

}

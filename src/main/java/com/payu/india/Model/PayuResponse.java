package com.payu.india.Model;

import com.payu.india.Model.QuickPay.QuickPayOption;
import com.payu.india.Model.QuickPay.SavedPaymentOption;
import com.payu.india.Model.adsinformation.AdsInformationResponse;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What a gateway task hands its listener: the call's status and the data it read.
 */
public class PayuResponse {

    private PostData responseStatus;
    private JSONObject rawResponse;
    private JSONObject deviceDetails;
    private OfferTransactionResult offerValidationResult;
    private ArrayList<OfferDetail> offerDetails;
    private ArrayList<SavedPaymentOption> quickPaySavedOptions;
    private ArrayList<QuickPayOption> quickPayOptions;
    private AdsInformationResponse adsInformation;

    public PostData getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(PostData responseStatus) {
        this.responseStatus = responseStatus;
    }

    public JSONObject getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(JSONObject rawResponse) {
        this.rawResponse = rawResponse;
    }

    public JSONObject getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(JSONObject deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public OfferTransactionResult getOfferValidationResult() {
        return offerValidationResult;
    }

    public void setOfferValidationResult(OfferTransactionResult offerValidationResult) {
        this.offerValidationResult = offerValidationResult;
    }

    public ArrayList<OfferDetail> getOfferDetails() {
        return offerDetails;
    }

    public void setOfferDetails(ArrayList<OfferDetail> offerDetails) {
        this.offerDetails = offerDetails;
    }

    public ArrayList<SavedPaymentOption> getQuickPaySavedOptions() {
        return quickPaySavedOptions;
    }

    public void setQuickPaySavedOptions(ArrayList<SavedPaymentOption> quickPaySavedOptions) {
        this.quickPaySavedOptions = quickPaySavedOptions;
    }

    public ArrayList<QuickPayOption> getQuickPayOptions() {
        return quickPayOptions;
    }

    public void setQuickPayOptions(ArrayList<QuickPayOption> quickPayOptions) {
        this.quickPayOptions = quickPayOptions;
    }

    public AdsInformationResponse getAdsInformation() {
        return adsInformation;
    }

    public void setAdsInformation(AdsInformationResponse adsInformation) {
        this.adsInformation = adsInformation;
    }
}

/*
 * Collects what one gateway call hands its listener: a PostData status, a raw JSON object, and
 * parsed parts such as offers, quick-pay options, ads data, per-category payment options, and
 * card, merchant and IFSC details. Every field starts null and changes only through its setter, so
 * any part no setter has been called for stays null. For each list of payment options, an
 * isXAvailable method reports whether the list is non-null and has at least one entry. For single
 * objects, it reports only whether the object is non-null. Beyond these getters, setters and
 * checks, the type has no logic.
 */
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

    /**
     * Holds the call's code, status and result text; it is set separately from the parsed fields
     * below, and nothing here ties the two together.
     */
    private PostData responseStatus;
    /**
     * A JSONObject kept alongside the parsed fields; callers can read keys from it that no typed
     * field holds.
     */
    private JSONObject rawResponse;
    /**
     * Another untyped JSONObject, like rawResponse, with no availability check.
     */
    private JSONObject deviceDetails;
    /**
     * Holds a single OfferTransactionResult, while offerDetails holds a list; each is set on its
     * own.
     */
    private OfferTransactionResult offerValidationResult;
    private ArrayList<OfferDetail> offerDetails;
    /**
     * Saved options and quick-pay tiles are held in two separate lists with separate setters, so
     * one may be set while the other is null.
     */
    private ArrayList<SavedPaymentOption> quickPaySavedOptions;
    private ArrayList<QuickPayOption> quickPayOptions;
    private AdsInformationResponse adsInformation;
    /**
     * Each list below holds the options of one payment category; an empty list and null both count
     * as not available.
     */
    private ArrayList<PaymentProductDetails> ccEmi;
    private ArrayList<PaymentProductDetails> dcEmi;
    private ArrayList<PaymentProductDetails> cardlessEmi;
    private ArrayList<PaymentProductDetails> bnpl;
    private ArrayList<PaymentProductDetails> sodexo;
    private ArrayList<PaymentProductDetails> netBanking;
    private ArrayList<PaymentProductDetails> upi;
    private ArrayList<PaymentProductDetails> closedLoopWallet;
    private ArrayList<PaymentProductDetails> wallet;
    /**
     * cards has no isXAvailable check, so callers test it for null and emptiness themselves.
     */
    private ArrayList<PaymentProductDetails> cards;
    /**
     * These three hold one option each rather than a list, so their checks test only for null.
     */
    private PaymentProductDetails genericIntent;
    private PaymentProductDetails googlePay;
    private PaymentProductDetails phonePe;
    private CardInformation cardInformation;
    /**
     * Merchant details have no availability check, so getMerchantInfo may return null.
     */
    private MerchantInfo merchantInfo;
    private JSONObject checkoutDetails;
    private JSONObject lookupDetails;
    private IfscCodeDetails ifscCodeDetails;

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

    /**
     * Availability here ignores each entry's isUp and isEligible flags: a list whose every option
     * is down still returns true.
     */
    public boolean isCcEmiAvailable() {
        return ccEmi != null && !ccEmi.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getCcEmi() {
        return ccEmi;
    }

    /**
     * Stores the list reference as given, without copying, so later changes to the caller's list
     * show through getCcEmi and isCcEmiAvailable.
     */
    public void setCcEmi(ArrayList<PaymentProductDetails> ccEmi) {
        this.ccEmi = ccEmi;
    }

    public boolean isDcEmiAvailable() {
        return dcEmi != null && !dcEmi.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getDcEmi() {
        return dcEmi;
    }

    public void setDcEmi(ArrayList<PaymentProductDetails> dcEmi) {
        this.dcEmi = dcEmi;
    }

    public boolean isCardlessEmiAvailable() {
        return cardlessEmi != null && !cardlessEmi.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getCardlessEmi() {
        return cardlessEmi;
    }

    public void setCardlessEmi(ArrayList<PaymentProductDetails> cardlessEmi) {
        this.cardlessEmi = cardlessEmi;
    }

    public boolean isBnplAvailable() {
        return bnpl != null && !bnpl.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getBnpl() {
        return bnpl;
    }

    public void setBnpl(ArrayList<PaymentProductDetails> bnpl) {
        this.bnpl = bnpl;
    }

    public boolean isSodexoAvailable() {
        return sodexo != null && !sodexo.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getSodexo() {
        return sodexo;
    }

    public void setSodexo(ArrayList<PaymentProductDetails> sodexo) {
        this.sodexo = sodexo;
    }

    public boolean isNetBankingAvailable() {
        return netBanking != null && !netBanking.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getNetBanking() {
        return netBanking;
    }

    public void setNetBanking(ArrayList<PaymentProductDetails> netBanking) {
        this.netBanking = netBanking;
    }

    public boolean isUpiAvailable() {
        return upi != null && !upi.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getUpi() {
        return upi;
    }

    public void setUpi(ArrayList<PaymentProductDetails> upi) {
        this.upi = upi;
    }

    public boolean isClosedLoopWalletAvailable() {
        return closedLoopWallet != null && !closedLoopWallet.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getClosedLoopWallet() {
        return closedLoopWallet;
    }

    public void setClosedLoopWallet(ArrayList<PaymentProductDetails> closedLoopWallet) {
        this.closedLoopWallet = closedLoopWallet;
    }

    public boolean isWalletAvailable() {
        return wallet != null && !wallet.isEmpty();
    }

    public ArrayList<PaymentProductDetails> getWallet() {
        return wallet;
    }

    public void setWallet(ArrayList<PaymentProductDetails> wallet) {
        this.wallet = wallet;
    }

    public ArrayList<PaymentProductDetails> getCards() {
        return cards;
    }

    public void setCards(ArrayList<PaymentProductDetails> cards) {
        this.cards = cards;
    }

    /**
     * True whenever an object is set, even one whose isUp is false.
     */
    public boolean isGenericIntentAvailable() {
        return genericIntent != null;
    }

    public PaymentProductDetails getGenericIntent() {
        return genericIntent;
    }

    public void setGenericIntent(PaymentProductDetails genericIntent) {
        this.genericIntent = genericIntent;
    }

    public boolean isGooglePayAvailable() {
        return googlePay != null;
    }

    public PaymentProductDetails getGooglePay() {
        return googlePay;
    }

    public void setGooglePay(PaymentProductDetails googlePay) {
        this.googlePay = googlePay;
    }

    public boolean isPhonePeAvailable() {
        return phonePe != null;
    }

    public PaymentProductDetails getPhonePe() {
        return phonePe;
    }

    public void setPhonePe(PaymentProductDetails phonePe) {
        this.phonePe = phonePe;
    }

    /**
     * Non-null means a CardInformation object was set; its contents are not checked.
     */
    public boolean isCardInformationAvailable() {
        return cardInformation != null;
    }

    public CardInformation getCardInformation() {
        return cardInformation;
    }

    public void setCardInformation(CardInformation cardInformation) {
        this.cardInformation = cardInformation;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    /**
     * Kept as raw JSONObjects; nothing here parses them into typed fields.
     */
    public JSONObject getCheckoutDetails() {
        return checkoutDetails;
    }

    public void setCheckoutDetails(JSONObject checkoutDetails) {
        this.checkoutDetails = checkoutDetails;
    }

    public JSONObject getLookupDetails() {
        return lookupDetails;
    }

    public void setLookupDetails(JSONObject lookupDetails) {
        this.lookupDetails = lookupDetails;
    }

    public boolean isIfscCodeDetailsAvailable() {
        return ifscCodeDetails != null;
    }

    /**
     * Returns null exactly when isIfscCodeDetailsAvailable returns false.
     */
    public IfscCodeDetails getIfscCodeDetails() {
        return ifscCodeDetails;
    }
}

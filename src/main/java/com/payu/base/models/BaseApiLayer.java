/*
 * Defines the contract between the checkout screen and the gateway calls. Each request method
 * returns nothing and reports through the listener passed with it, while config, payment params,
 * retry count and enforced state are read directly. Listeners that extend BaseApiListener also
 * receive progress-dialog updates and errors through onError.
 */
package com.payu.base.models;

import android.app.Activity;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.listeners.OnCardBinInfoListener;
import com.payu.base.listeners.OnDeleteSavedOptionListener;
import com.payu.base.listeners.OnEmiDetailsListener;
import com.payu.base.listeners.OnFetchAdsInformationListener;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.listeners.OnFetchOffersDetailsListener;
import com.payu.base.listeners.OnFetchPaymentOptionsListener;
import com.payu.base.listeners.OnGVQuickPayListener;
import com.payu.base.listeners.OnLookupApiListener;
import com.payu.base.listeners.OnValidateOfferListener;
import com.payu.base.listeners.PaymentVerificationListener;
import com.payu.base.listeners.V2BaseTransactionListener;
import com.payu.base.listeners.VerifyServiceListener;

import java.util.HashMap;

/**
 * The API layer that the checkout screen calls through SdkUiInitializer: it holds the merchant's
 * config and payment params, and runs each request, answering the listener given with it.
 */
public abstract class BaseApiLayer {

    public abstract BaseConfig getConfig();

    public abstract PayUPaymentParams getPayUPaymentParams();

    /** Verifications left before a pending payment counts as failed. */
    public abstract int getRetryCount();

    public abstract void setRetryCount(int retryCount);

    /**
     * Takes both checkout roles: the first handles hashes, payment states and the payment's end,
     * and the second handles V2 hashes.
     */
    public abstract void connectListener(Activity activity, BaseTransactionListener transactionListener,
                                         V2BaseTransactionListener v2TransactionListener);

    public abstract void fetchConfig();

    /**
     * Quick (saved) modes arrive through onQuickOptionsFetched, and the rest through
     * onMoreOptionsFetched.
     */
    public abstract void fetchPaymentOptions(OnFetchPaymentOptionsListener listener);

    /**
     * The listener receives no data; the offers are read from InternalConfig once it is told.
     */
    public abstract void fetchOfferDetails(OnFetchOffersDetailsListener listener);

    /**
     * The answer may be null when the gateway gave no validation.
     */
    public abstract void validateOfferDetails(String category, String cardNumber, String paymentCode,
                                              String cardToken, OnValidateOfferListener listener);

    public abstract void fetchAdsInformation(OnFetchAdsInformationListener listener);

    public abstract void saveAdsImpression(String requestId);

    public abstract void updateAdsPayUId(AdsPayuIdDetailsModel adsPayuIdDetails);

    public abstract void callLookupApi(CardOption cardOption, OnLookupApiListener listener);

    /**
     * The listener may receive null when the gateway has no details for the BIN.
     */
    public abstract void getCardBinInfo(String cardBin, OnCardBinInfoListener listener);

    public abstract void verifyEligibilityAPI(PaymentOption paymentOption, VerifyServiceListener listener);

    /**
     * The listener hears success, failure or pending, each on its own callback.
     */
    public abstract void verifyPayment(PaymentVerificationListener listener);

    /**
     * The listener's onSuccess gets either the gateway's result text or quick options, so callers
     * must check the type.
     */
    public abstract void fetchQuickPay(GlobalVaultAPIsCommand command, HashMap<String, String> params,
                                       OnGVQuickPayListener listener);

    public abstract void emiDetails(OnEmiDetailsListener listener);

    public abstract PaymentState getEnforcedState();

    /**
     * Balances come back as payment modes through the same listener type as fetchPaymentOptions.
     */
    public abstract void getBalanceFromSodexo(OnFetchPaymentOptionsListener listener);

    public abstract void getBalanceForClosedLoopWallet(String walletIdentifier, String phone, String action,
                                                       OnFetchPaymentOptionsListener listener);

    /** Goes on with the payment of the model; the toolbar is the one the payment page shows. */
    public abstract void updatePaymentState(PaymentModel paymentModel, Object toolbar);

    public abstract void getImageForPaymentOption(ImageParam imageParam, OnFetchImageListener listener);

    public abstract void getBitmapImageFormURL(String url, OnFetchImageListener listener);

    public abstract void reset();

    /** Deletes the saved payment option (a saved card) from the payer's saved options. */
    public abstract void deleteSavedOption(PaymentOption paymentOption, OnDeleteSavedOptionListener listener);
}

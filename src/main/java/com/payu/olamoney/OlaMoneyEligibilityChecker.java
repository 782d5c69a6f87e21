/*
 * Runs one eligibility check for OlaMoney as a payment option. startEligibilityCheck stores the
 * callback and analytics sender, validates the params, logs payment_option analytics and posts a
 * get_eligible_payment_options request on AsyncTask's thread pool. The reply arrives through
 * onPayuNetworkAsyncTaskResponse with the CHECK_ELIGIBILITY tag, is parsed into responseJson and
 * is reported to the callback. That path rereads the fields set at start, so a second start on the
 * same instance would overwrite state that a pending reply depends on.
 */
package com.payu.olamoney;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.OlaMoneyUtils;
import com.payu.olamoney.utils.PayULogger;
import com.payu.olamoney.utils.PayUOlaMoneyParams;
import com.payu.payuanalytics.analytics.factory.SenderFactory;
import com.payu.payuanalytics.analytics.model.PayuAnalyticsSender;
import com.payu.payuanalytics.analytics.model.SenderType;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OlaMoneyEligibilityChecker class checks for OlaMoney eligibility for the user.
 */
class OlaMoneyEligibilityChecker implements PayuNetworkAsyncTaskInterface {

    /**
     * Created in startEligibilityCheck from the application context and used for the
     * payment_option and eligibility_status events.
     */
    private PayuAnalyticsSender analyticsTracker;
    /**
     * Held weakly so the pending request does not keep the activity alive; the response path
     * checks get(), isFinishing and isDestroyed before using it.
     */
    private WeakReference<Activity> activityRef;
    private OlaMoneyCallback callback;
    private PayUOlaMoneyParams params;
    /**
     * Filled by parseEligibilityResponse and read right after by handleEligibilityResponse, so
     * parsing must come before any use.
     */
    private JSONObject responseJson;

    /**
     * Validates PayUOlaMoneyParams
     *
     * @param params - PayUOlaMoneyParams to be validated
     * @return validity of PayUOlaMoneyParams
     */
    private Boolean areParamsValid(PayUOlaMoneyParams params) {
        // TextUtils.isEmpty is true for both null and "", so a field left at its default counts as
        // missing; email and last name are not checked.
        return params != null
                && !TextUtils.isEmpty(params.getAmount())
                && !TextUtils.isEmpty(params.getFirstName())
                && !TextUtils.isEmpty(params.getTxnId())
                && !TextUtils.isEmpty(params.getMobile())
                && !TextUtils.isEmpty(params.getHash())
                && !TextUtils.isEmpty(params.getMerchantKey());
    }

    /**
     * @param merchantKey - Merchant Key as a static string
     * @param params      - object hold all the params needed for building the post data
     * @return String containing post data  in the correct format [command=get_eligible_payment_options&key=&hash&var1=
     */
    private String buildPostData(String merchantKey, PayUOlaMoneyParams params) {
        JSONObject eligibilityParams = new JSONObject();
        try {
            eligibilityParams.put("amount", params.getAmount());
            eligibilityParams.put("txnid", params.getTxnId());
            eligibilityParams.put("mobile_number", params.getMobile());
            eligibilityParams.put("first_name", params.getFirstName());
            eligibilityParams.put("bankCode", "OLAM");
            eligibilityParams.put("email", params.getEmail());
            eligibilityParams.put("last_name", params.getLastName());
        } catch (JSONException e) {
            // A failure while filling is only printed; the post data is still built from the
            // entries added before it.
            e.printStackTrace();
        }
        // Example: key K and hash H give command=get_eligible_payment_options&key=K&hash=H&var1=
        // followed by eligibilityParams.toString(); nothing here is URL-encoded, and bankCode is
        // always OLAM.
        return "command=get_eligible_payment_options&" + "key=" + merchantKey + "&" + "hash=" + params.getHash() + "&" + "var1=" + eligibilityParams.toString();

    }

    /**
     * Parses the eligibility response
     *
     * @param responseString - response to be parsed
     * @return true if the response contains both status and msg, else false
     */

    private boolean parseEligibilityResponse(String responseString) {
        try {

            // A null response skips parsing and yields false, which the caller reports as code
            // 101.
            if (responseString != null) {
                responseJson = new JSONObject(responseString);
                // Both status and msg must be present; a JSONException thrown while parsing also yields false.
                return (responseJson.has("status") && responseJson.has("msg"));
            }

            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    private void trackPaymentOption(PayUOlaMoneyParams params) {
        // sendDeviceInfo skips itself when the activity is gone or closing; both events are logged
        // before the request is sent.
        OlaMoneyUtils.sendDeviceInfo(params.getMerchantKey(), activityRef, params.getTxnId());
        String resultJson = OlaMoneyUtils.buildEventData(activityRef.get(), "payment_option", "ola_money", params.getMerchantKey(), params.getTxnId());
        analyticsTracker.log(resultJson);
    }

    /**
     * Delivers the eligibility result to the callback depending on response validity
     *
     * @param response - response from the network call
     */

    private void handleEligibilityResponse(String response) {
        if (parseEligibilityResponse(response)) {
            // Failing this guard only skips the analytics log; the callback below still fires.
            if (analyticsTracker != null && activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed() && params.getMerchantKey() != null && params.getTxnId() != null) {
                String resultJson = OlaMoneyUtils.buildEventData(activityRef.get(), "eligibility_status", response, params.getMerchantKey(), params.getTxnId());
                analyticsTracker.log(resultJson);
            }
            // Status 1 means OlaMoney is usable; any other value reports code 100 with the
            // server's msg.
            if (responseJson.optInt("status") == 1) {
                callback.onPaymentInitialisationSuccess();
            } else {
                callback.onPaymentInitialisationFailure(100, responseJson.optString("msg"));
            }
        } else {
            // Code 101 covers a null or unparsable response and one lacking status or msg.
            callback.onPaymentInitialisationFailure(101, "Something Went Wrong!");
        }
    }


    /**
     * @param activity      - the calling activity
     * @param callback      - the callback
     * @param paymentParams - OlaMoney payment params
     */

    void startEligibilityCheck(Activity activity, OlaMoneyCallback callback,
                               PayUOlaMoneyParams paymentParams) {
        // Assigned before the null check, but a null callback throws right away and nothing is
        // ever delivered.
        this.callback = callback;

        PayULogger.log("Ola checkForPaymentAvailability");

        if (callback != null) {
            activityRef = new WeakReference<>(activity);
            SenderFactory senderFactory = new SenderFactory(activity.getApplicationContext());
            analyticsTracker = (PayuAnalyticsSender) senderFactory.createSender(SenderType.PAYU_ANALYTICS);
        } else {
            throw new IllegalStateException("PayUOlaMoneyCallback cannot be null");
        }

        // Invalid params fail synchronously with code 100 on the calling thread, before any
        // analytics or network work.
        if (areParamsValid(paymentParams)) {

            String url = OlaMoneyUtils.getWebServiceUrl(activityRef.get());

            if (!TextUtils.isEmpty(url)) {
                // Stored here because the response handler needs the merchant key and txn id from
                // the same params that were sent.
                this.params = paymentParams;
                trackPaymentOption(paymentParams);
                PayUNetworkAsyncTaskData taskData = new PayUNetworkAsyncTaskData();
                taskData.setHttpMethod("POST");
                taskData.setUrl(url);
                taskData.setPostData(buildPostData(paymentParams.getMerchantKey(), paymentParams).trim());
                PayULogger.log("PostData OlaMoney eligibility " + taskData.getPostData());
                // The tag must match the string checked in onPayuNetworkAsyncTaskResponse,
                // otherwise the reply is ignored.
                PayUNetworkAsyncTask networkAsyncTask = new PayUNetworkAsyncTask(this, "CHECK_ELIGIBILITY");
                // THREAD_POOL_EXECUTOR avoids queuing behind other AsyncTasks on the default
                // serial executor.
                networkAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskData);

            } else {
                PayULogger.log("Empty Web Service URL");
                this.callback.onPaymentInitialisationFailure(101, "Something Went Wrong!");
            }
        } else {
            this.callback.onPaymentInitialisationFailure(100, "Mandatory params are missing. Please check again!");
        }
    }

    /**
     * Interface view {@link PayuNetworkAsyncTaskInterface}
     * Once the response from network call is received, depending on the response, eligibility response callback is given
     *
     * @param response - response from the network call
     */
    @Override
    public void onPayuNetworkAsyncTaskResponse(String response, String tag) {
        // Replies with any other tag are ignored.
        if (tag.equals("CHECK_ELIGIBILITY")) {
            handleEligibilityResponse(response);
        }
    }
}

/*
 * Every named helper builds name–value pairs and passes them through log, which drops nulls, to
 * logData. logData adds the current payment's key and transaction id and sends the JSON text
 * through one shared sender. That sender is created on the first event and reused for every later
 * one.
 */
package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.payuanalytics.analytics.factory.SenderFactory
import com.payu.payuanalytics.analytics.model.AnalyticsSender
import com.payu.payuanalytics.analytics.model.SenderType
import com.payu.ui.SdkUiInitializer
import org.json.JSONObject

/**
 * The checkout's analytics events: each is a JSON object (event key, its values, the merchant key
 * and transaction id) handed to PayU's analytics sender.
 */
object AnalyticsUtils {

    /**
     * Built once from the application context rather than the caller's activity, then reused for
     * later events.
     */
    private var sender: AnalyticsSender? = null

    fun logData(context: Context, eventName: String, values: HashMap<String, Any>) {
        val event = JSONObject()
        // Before the API layer is set, params is null. JSONObject.put with a null value removes
        // the name, so key and txnid are simply left out.
        val params = SdkUiInitializer.getApiLayer()?.payUPaymentParams
        event.put("key", params?.key)
        event.put("txnid", params?.transactionId)
        event.put("event_key", eventName)
        // event_value is a nested JSON object, not a string, so values keep their JSON types:
        // Status true stays a boolean.
        event.put("event_value", JSONObject(values as Map<*, *>))
        if (sender == null) {
            sender = SenderFactory(context.applicationContext).createSender(SenderType.PAYU_ANALYTICS)
        }
        sender?.log(event.toString())
    }

    private fun log(context: Context, eventName: String, vararg values: Pair<String, Any?>) {
        val map = HashMap<String, Any>()
        for ((key, value) in values) {
            // A null value drops its pair: logL3CTAClickEvent with a null bankName sends only
            // "Payment type".
            if (value != null) map[key] = value
        }
        logData(context, eventName, map)
    }

    /**
     * Sends the event with an empty event_value object.
     */
    fun logEventNameForKibana(context: Context, eventName: String) = log(context, eventName)

    fun logSaveCard(context: Context, source: String) = log(context, "Save card", "Source" to source)

    fun logMakePaymentEvent(context: Context, option: PaymentOption) =
        log(context, "Make Payment", "Payment type" to option.paymentType?.name, "Bank" to option.bankName)

    fun logMakePaymentEvent(context: Context, option: SavedCardOption, cardType: String?, source: String) =
        log(context, "Make Payment", "Payment type" to (cardType ?: option.cardBinInfo?.cardType?.name), "Source" to source)

    fun logVerify(context: Context, eventName: String, paymentType: PaymentType, input: String, success: Boolean) =
        log(context, eventName, "Payment type" to paymentType.name, "Input" to input, "Status" to success)

    fun logVerifyVpa(context: Context, eventName: String, success: Boolean) = log(context, eventName, "Status" to success)

    fun logCheckoutL1CTAClickEvent(context: Context, option: String?, section: String, isOfferAvailable: Boolean) =
        log(context, "Checkout L1 CTA", "Option" to option, "Section" to section, "Offer" to isOfferAvailable)

    fun logBackButtonClickEvent(context: Context, eventName: String, screen: String?, isExit: Boolean) =
        log(context, eventName, "Screen" to screen, "Exit" to isExit)

    fun logL3CTAClickEvent(context: Context, bankName: String?, paymentType: PaymentType?) =
        log(context, "Checkout L3 CTA", "Bank" to bankName, "Payment type" to paymentType?.name)

    fun logCheckoutViewDetailsCTAClickEvent(context: Context, cta: String, screen: String?) =
        log(context, "View details CTA", "CTA" to cta, "Screen" to screen)

    fun logCheckoutOfferDetailsCTAClickEvent(context: Context, cta: String, screen: String?) =
        log(context, "Offer details CTA", "CTA" to cta, "Screen" to screen)

    fun logOtpSubmission(context: Context, eventName: String, status: String) = log(context, eventName, "Status" to status)

    /**
     * Sends exactly the same event as logOtpSubmission.
     */
    fun logOtpSubmissionForKibana(context: Context, eventName: String, status: String) = logOtpSubmission(context, eventName, status)
}

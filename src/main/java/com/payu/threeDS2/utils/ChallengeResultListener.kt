/*
 * Adapts challenge events from the Elvevio 3DS SDK to a PayU ResultListener and logs each event
 * through PayUAnalyticsLogger before forwarding it. Only onEventStarted reports success, passing
 * on the UI event payload. Finish, cancel, data and failure events all go to onError with code 5,
 * 3 or 4. onAction goes to AnalyticsReporter instead of the listener.
 */
package com.payu.threeDS2.utils

import android.app.Activity
import com.payu.threedsbase.interfaces.listeners.ResultListener
import com.elvevio.threeds2.sdk.ChallengeListener
import com.elvevio.threeds2.sdk.event.DataEvent
import com.elvevio.threeds2.sdk.event.ErrorEvent
import com.elvevio.threeds2.sdk.event.EventType
import com.elvevio.threeds2.sdk.event.UiEvent

class ChallengeResultListener(
    @JvmField val activity: Activity,
    @JvmField val listener: ResultListener
) : ChallengeListener {

    override fun onEventStarted(challengeEvent: UiEvent) {
        PayUAnalyticsLogger.logEvent(
            activity, "Challenge Flow",
            "ThreeDS SDK Challenge Response ${challengeEvent.payload}"
        )
        listener.onSuccess(challengeEvent.payload)
    }

    override fun onEventFinished(finishEvent: UiEvent) {
        PayUAnalyticsLogger.logEvent(
            activity, "Challenge Flow",
            "ThreeDS SDK Challenge Response ${finishEvent.status}"
        )
        // A finished UI event is reported as an error, with its status text as the message.
        listener.onError(5, finishEvent.status)
    }

    override fun onCancelled() {
        PayUAnalyticsLogger.logEvent(
            activity, "Challenge Flow",
            "ThreeDS SDK Challenge Response Time out"
        )
        listener.onError(3, "Time out")
    }

    override fun onDataReceived(dataEvent: DataEvent) {
        val errorMsg = dataEvent.value
        // A null or empty data value falls back to a generic message, so onError never gets blank
        // text from this path.
        if (!errorMsg.isNullOrEmpty()) {
            PayUAnalyticsLogger.logEvent(
                activity,
                "Challenge Flow",
                "ThreeDS SDK Challenge Response $errorMsg"
            )
            listener.onError(4, errorMsg)
        } else {
            PayUAnalyticsLogger.logEvent(
                activity,
                "Challenge Flow",
                "ThreeDS SDK Challenge Response ThreeDS SDK Challenge Response: Run time error is null"
            )
            listener.onError(4, "Something went wrong, please try again")
        }
    }

    override fun onAction(eventType: EventType) {
        val eventName = eventType.name
        // Action events are tracked with an empty label, so no status field is added to the
        // payload.
        AnalyticsReporter.trackEvent(activity, eventName, "")
    }

    override fun onFailure(errorEvent: ErrorEvent) {
        // The shared transaction is closed before anything is reported; the close is skipped when
        // no transaction is held.
        val transaction = ElvevioSdkManager.transaction
        transaction?.close()

        val elvevioError = errorEvent.error
        // An error is forwarded as is only when it is non-null and has a non-empty message.
        // Otherwise control falls through to the generic message below.
        if (elvevioError != null) {
            val errorMessage = elvevioError.message
            if (!errorMessage.isNullOrEmpty()) {
                PayUAnalyticsLogger.logEvent(
                    activity,
                    "Challenge Flow",
                    "ThreeDS SDK Challenge Response $errorMessage"
                )
                listener.onError(4, errorMessage)
                return
            }
        }

        PayUAnalyticsLogger.logEvent(
            activity,
            "Challenge Flow",
            "ThreeDS SDK Challenge Response ThreeDS SDK Challenge Response: Protocol error is null "
        )
        listener.onError(4, "Something went wrong, please try again")
    }
}

package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails

/**
 * Utility object for filtering payment details based on allowed criteria.
 */
internal object PaymentDetailsFilter {

    /**
     * Keeps only the payment details whose key is one of the allowed keys.
     *
     * @param paymentDetails The list of payment details, filtered in place.
     * @param allowedKeys The keys that should be retained.
     */
    fun filterAllowedDetails(paymentDetails: ArrayList<*>, vararg allowedKeys: String) {
        if (paymentDetails.size > 0) {
            val iterator = paymentDetails.iterator()
            while (iterator.hasNext()) {
                // The cast is unchecked, so an element that is not a PaymentProductDetails throws
                // ClassCastException partway through, after earlier removals have already been
                // applied.
                val paymentDetail = iterator.next() as PaymentProductDetails
                if (!allowedKeys.contains(paymentDetail.paymentState)) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list directly inside this loop would raise.
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Checks if the payment state is one of the allowed states.
     *
     * @param userInfoCards The model object whose state is checked.
     * @return `true` if the state is Default, INTENT or VPAEligibility; `false` otherwise.
     */
    fun isAllowedState(userInfoCards: PaymentProductDetails): Boolean {
        val allowedStates = arrayOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name
        )
        return allowedStates.contains(userInfoCards.paymentState)
    }
}

package com.payu.base.listeners;

import com.payu.base.models.PaymentMode;

import java.util.ArrayList;

/**
 * Receives the checkout's payment modes: the quick (saved) ones, then the more options.
 */
public interface OnFetchPaymentOptionsListener extends BaseApiListener {
    void onQuickOptionsFetched(ArrayList<PaymentMode> quickOptions, boolean shouldAuthenticate);

    void onMoreOptionsFetched(ArrayList<PaymentMode> moreOptions);
}

package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Receives a global-vault (quick pay) answer: the gateway's result text or the quick options.
 */
public interface OnGVQuickPayListener {
    void onSuccess(Object response);

    void onError(ErrorResponse errorResponse);
}

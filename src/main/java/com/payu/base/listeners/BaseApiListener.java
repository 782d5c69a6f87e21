package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * What every API-layer listener that shows a progress dialog is told: the dialog's state, and an
 * error that ends the request.
 */
public interface BaseApiListener {
    void showProgressDialog(boolean showDialog);

    void onError(ErrorResponse errorResponse);
}

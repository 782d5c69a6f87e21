/*
 * Copies the lookup API's progress flag into the view model's cardInputLiveData; errors and the
 * lookup-called callback are ignored.
 */
package com.payu.ui.viewmodel

import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.ErrorResponse

class LookupProgressListener(val viewModel: CardViewModel) :
    OnLookupApiListener {
    override fun onError(errorResponse: ErrorResponse) {
    }

    override fun onLookupApiCalled() {
    }

    override fun showProgressDialog(showDialog: Boolean) {
        viewModel.cardInputLiveData.value = showDialog
    }
}

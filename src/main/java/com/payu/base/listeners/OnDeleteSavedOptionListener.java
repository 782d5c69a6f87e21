package com.payu.base.listeners;

/**
 * Hears the end of a request that deletes a saved payment option.
 */
public interface OnDeleteSavedOptionListener extends BaseApiListener {
    void onDeletedSuccessfully();
}

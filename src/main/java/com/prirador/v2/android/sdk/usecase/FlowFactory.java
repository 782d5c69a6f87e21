/*
 * Declares two getters, one returning a TransactionPoller and one returning an AuthUseCase.
 */
package com.prirador.v2.android.sdk.usecase;

public interface FlowFactory {
    TransactionPoller getLoginUseCase();

    AuthUseCase getVerifyUseCase();
}

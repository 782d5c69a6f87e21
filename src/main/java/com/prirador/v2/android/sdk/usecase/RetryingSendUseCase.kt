/*
 * Loads the merchant config through NetworkRepository2.getMerchantConfig and retries once on
 * failure, with retryCount kept as instance state across the recursive call.
 * LongClawManager.stateValue is read again on each attempt, so a retry sends whatever value it
 * holds at that moment.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.utils.ApiResult

class RetryingSendUseCase(
    private val repository: NetworkRepository2
) {

    private var retryCount = 0

    suspend fun execute(
        params: Map<String, Any?>,
        isRetry: Boolean
    ): MerchantConfigResponse? {

        if (!isRetry) retryCount = 0

        return when (
            val result = repository.getMerchantConfig(
                LongClawManager.stateValue,
                params
            )
        ) {
            is ApiResult.Success -> result.data

            is ApiResult.Failure -> when (retryCount) {
                // Trace: the first failure raises the count from 0 to 1 and retries; a second
                // failure resets it to 0 and returns null.
                1 -> {
                    retryCount = 0
                    null
                }
                else -> {
                    retryCount++
                    execute(params, true)
                }
            }
        }
    }
}

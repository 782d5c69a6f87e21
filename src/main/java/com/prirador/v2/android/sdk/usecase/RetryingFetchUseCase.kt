/*
 * Fetches state through NetworkRepository2.getState and retries once on failure. The retryCount
 * field carries the attempt count across the recursive call, and a call with isRetry false resets
 * it.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.network.model.StateApiResponse
import com.prirador.v2.android.sdk.repository.NetworkRepository2
import com.prirador.v2.android.sdk.utils.ApiResult

class RetryingFetchUseCase(
    private val repository: NetworkRepository2
) {
    private var retryCount = 0

    suspend fun execute(
        params: Map<String, Any?>,
        isRetry: Boolean
    ): StateApiResponse? {
        if (!isRetry) retryCount = 0

        return when (
            val result = repository.getState(params)
        ) {
            is ApiResult.Success -> result.data
            is ApiResult.Failure ->
                when (retryCount) {
                    // A count of 1 means the retry also failed, so the count is reset and null
                    // returned, which gives at most two requests.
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

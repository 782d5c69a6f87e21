/*
 * Flow collector that hands each non-null PriradorResponse to the service's dispatchResponse and
 * drops null emissions without effect.
 */
package com.prirador.v2.android.sdk.main

import com.prirador.v2.android.sdk.dto.PriradorResponse
import kotlinx.coroutines.flow.FlowCollector

internal class DtoCollector(
    private val service: PriradorServiceImpl
) : FlowCollector<PriradorResponse?> {

    override suspend fun emit(value: PriradorResponse?) = collectDto(value)

    private fun collectDto(dto: PriradorResponse?) {
        if (dto != null) {
            service.dispatchResponse(dto)
        }
    }
}

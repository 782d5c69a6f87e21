package com.prirador.v2.android.sdk.network.cellular

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.prirador.v2.android.sdk.network.api.RawStringApi
import com.prirador.v2.android.sdk.utils.ApiResult
import org.json.JSONObject

/**
 * Opens the carrier's silent-auth URL over the cellular network, so the carrier sees the SIM's
 * number: the process is bound to the cellular network for the request when there is one,
 * else the request goes over the default network.
 */
internal class CellularConnector(
    private val context: Context,
    private val api: RawStringApi
) : CellularResponseParser {

    override suspend fun resolveCellularUri(uri: Uri): ApiResult<String> {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cellular = manager.allNetworks.firstOrNull {
            manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        }
        val previous = manager.boundNetworkForProcess
        if (cellular != null) manager.bindProcessToNetwork(cellular)
        try {
            val response = api.fetchRaw(uri.toString())
            if (response.isSuccessful) return ApiResult.Success(response.body())
            return ApiResult.Failure(JSONObject().apply {
                put("cause", "sna_http_error")
                put("brief", "Silent auth URL answered ${response.code()}")
            })
        } finally {
            if (cellular != null) manager.bindProcessToNetwork(previous)
        }
    }
}

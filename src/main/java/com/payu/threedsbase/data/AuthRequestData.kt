package com.payu.threedsbase.data

/**
 * The 3DS SDK's device data for one transaction, as PayU sends it on: SDK app id, the encrypted
 * device data, the ephemeral public key (curve, key type, x, y), SDK transaction id and reference
 * number.
 */
class AuthRequestData(
    val sdkAppId: String?,
    val sdkEncData: String?,
    val crv: String?,
    val kty: String?,
    val x: String?,
    val y: String?,
    val sdkTransId: String?,
    val sdkReferenceNumber: String?
)

package com.payu.base.models

/**
 * A bank branch as the gateway's IFSC lookup gives it.
 */
class IFSCDetails(
    val bankName: String?,
    val bank: String?,
    val address: String?,
    val micr: String?,
    val branch: String?,
    val contact: String?,
    val ifscCode: String?,
    val city: String?,
    val std: String?,
    val state: String?
)

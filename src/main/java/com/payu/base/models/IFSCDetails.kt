package com.payu.base.models

/**
 * A bank branch as the gateway's IFSC lookup gives it.
 */
class IFSCDetails(
    val bankName: String?,
    val bank: String?,
    val address: String?,
    val mICR: String?,
    val bRANCH: String?,
    val contact: String?,
    val iFSCCODE: String?,
    val cITY: String?,
    val sTD: String?,
    val sTATE: String?
)

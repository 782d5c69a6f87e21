package com.payu.threedsbase.data

import com.payu.threedsbase.enums.Severity

/** A device warning from the 3DS SDK: its code, what was found and how serious it is. */
class SecurityWarning(val id: String, val message: String, val severity: Severity)

package com.payu.threedsbase.data

/** A 3DS step's outcome: status 0 with its result, or 1 with the error message. */
class ThreeDsResult(val status: Int, val errorMessage: String?, val result: Any?)

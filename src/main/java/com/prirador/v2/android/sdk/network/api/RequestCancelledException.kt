package com.prirador.v2.android.sdk.network.api

import java.io.IOException

/** Thrown when a newer call to the same URL replaced this one. */
class RequestCancelledException : IOException("Request cancelled: a newer request to the same endpoint replaced it")

/*
 * Gson type token for Any, letting JSON be read without a fixed model class.
 */
package com.prirador.v2.android.sdk.utils

import com.google.gson.reflect.TypeToken

internal class UntypedObjectTypeToken : TypeToken<Any>()

/*
 * Gson type token for Any, so parsed JSON comes back as plain maps, lists and primitives.
 */
package com.prirador.v2.android.sdk.utils

import com.google.gson.reflect.TypeToken

        internal class RawObjectTypeToken : TypeToken<Any>()

/*
 * Gives Gson a TypeToken whose captured type is Any.
 */
package com.prirador.v2.android.sdk.utils

import com.google.gson.reflect.TypeToken

class ObjectListTypeToken : TypeToken<Any>()

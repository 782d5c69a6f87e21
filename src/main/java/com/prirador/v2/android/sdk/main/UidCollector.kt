/*
 * Saves each non-empty emitted UID to LongClawManager storage. An empty string, or null storage,
 * skips the write.
 */
package com.prirador.v2.android.sdk.main

import kotlinx.coroutines.flow.FlowCollector

internal object UidCollector : FlowCollector<String> {

    override suspend fun emit(value: String) = saveUid(value)

    private fun saveUid(uid: String) {
        if (uid.isNotEmpty()) LongClawManager.storage?.putString("prirador_longclaw_uid", uid)
    }
}

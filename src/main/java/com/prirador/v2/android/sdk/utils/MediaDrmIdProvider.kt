/*
 * Reads the device unique id property from a DRM session, releases the session, and returns the
 * id's SHA-256 digest as lowercase hex under "mediaId". Any failure instead yields a fixed message
 * under "mediaIdError".
 */
package com.prirador.v2.android.sdk.utils

import android.media.MediaDrm
import android.os.Build
import java.security.MessageDigest
import java.util.UUID

/**
 * Retrieves a SHA-256 hash of the MediaDrm device unique id
 */
internal class MediaDrmIdProvider {

    @Throws(Exception::class)
    private fun queryMediaDrmId(): Map<String, String> {
        val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
        // The session is released in finally, so it is freed even when reading the property
        // throws.
        val mediaDrm = MediaDrm(WIDEVINE_UUID)
        val mediaId = try {
            mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
        } finally {
            releaseMediaDrm(mediaDrm)
        }
        val hasher = MessageDigest.getInstance("SHA-256")
        hasher.update(mediaId)
        val digest = hasher.digest()
        val hash = HexUtils.toHexString(digest)
        return mapOf("mediaId" to hash)
    }

    private fun releaseMediaDrm(mediaDrm: MediaDrm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mediaDrm.release()
        } else {
            mediaDrm.release()
        }
    }

    /**
     * runCatching turns any thrown error into the fallback map, so callers always get a one-entry
     * map and never an exception.
     */
    suspend fun fetchMediaDrmId(): Map<String, String> =
        runCatching { queryMediaDrmId() }
            .getOrDefault(mapOf("mediaIdError" to "Failed to fetch media drm id"))


    companion object
}

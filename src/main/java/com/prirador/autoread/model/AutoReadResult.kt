package com.prirador.autoread.model

/** What an auto-read hands back: the code it read, or why it read none. */
data class AutoReadResult(val tokenId: String? = null, val exception: String? = null)

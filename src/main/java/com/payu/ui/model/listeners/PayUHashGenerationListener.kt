package com.payu.ui.model.listeners

/**
 * The merchant's reply channel: the hashes it computed, keyed by hashName.
 */
interface PayUHashGenerationListener {
    fun onHashGenerated(map: HashMap<String?, String?>)
}

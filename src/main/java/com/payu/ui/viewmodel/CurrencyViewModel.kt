package com.payu.ui.viewmodel

/**
 * The MCP currency list is BankViewModel's (loadCurrencies, for the MCP payment state).
 */
typealias CurrencyViewModel = BankViewModel

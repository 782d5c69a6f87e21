package com.payu.base.models

/**
 * A merchant note, shown for the payment types it names.
 */
class CustomNote(val customNote: String?, val customNoteCategory: ArrayList<PaymentType>?)

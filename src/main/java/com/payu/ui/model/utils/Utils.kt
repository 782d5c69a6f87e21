package com.payu.ui.model.utils

import android.content.Context
import android.os.Parcelable
import com.payu.base.models.CardScheme
import com.payu.base.models.CustomNote
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The checkout's rules on payment options, offers, input and formatting, and the global vault's
 * stored user token.
 */
object Utils {

    private const val GLOBAL_VAULT_PREFS = "payu_global_vault"

    /** The standing-instruction params of the current payment, if any. */
    val SIParams: PayUSIParams?
        get() = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams

    /** The EMI tenures offered: each option's inner options, or the option itself. */
    fun getEligibleEmiTenuresList(list: ArrayList<PaymentOption>?): ArrayList<PaymentOption>? =
        list?.flatMapTo(ArrayList()) { it.optionList ?: arrayListOf(it) }

    fun isEligibleForEMI(list: ArrayList<PaymentOption>): Boolean =
        list.any { it !is EMIOption || it.isEligible }

    /** Bajaj Finserv EMI cards are 16 digits starting 203040. */
    fun isValidBajajcardNumber(number: String): Boolean = number.length == 16 && number.startsWith("203040")

    fun luhn(number: String): Boolean {
        if (number.length < 12 || !number.all { it.isDigit() }) return false
        var sum = 0
        for ((i, c) in number.reversed().withIndex()) {
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }

    /** The merchant's note for the payment type, or a note without category. */
    fun getCustomeNoteDetails(paymentType: PaymentType?, customNotes: ArrayList<CustomNote>?): String? =
        customNotes?.firstOrNull { it.customNoteCategory?.contains(paymentType) == true }?.customNote
            ?: customNotes?.firstOrNull { it.customNoteCategory.isNullOrEmpty() }?.customNote

    /** The merchant's note that is for no particular payment type. */
    fun getCustomNote(): String? =
        SdkUiInitializer.getApiLayer()?.config?.customNoteDetails?.firstOrNull { it.customNoteCategory.isNullOrEmpty() }?.customNote

    /** True when one of the notes is for no particular payment type (a note for the header). */
    fun isCustomeNoteCategoryNull(customNotes: ArrayList<CustomNote>?): Boolean =
        customNotes?.any { it.customNoteCategory.isNullOrEmpty() } == true

    fun getValueFromPaymentOption(key: String, otherParams: HashMap<String, Any?>?): Any? = otherParams?.get(key)

    fun isPaymentTypeAvailable(list: ArrayList<PaymentOption>?, paymentType: PaymentType): Boolean =
        list?.any { it.paymentType == paymentType } == true

    fun isPaymentOptionAvailable(list: ArrayList<PaymentOption>?, bankCode: String): Boolean =
        list?.any { bankCodeOf(it) == bankCode } == true

    private fun bankCodeOf(option: PaymentOption): String? =
        option.bankCode ?: (option.otherParams as? HashMap<*, *>)?.get("bankCode") as? String

    /** The UPI apps to pay by intent: the UPI options that name an app package. */
    fun getIntentAppsList(list: ArrayList<PaymentOption>?): ArrayList<PaymentOption> =
        ArrayList(list.orEmpty().filter { it is UPIOption && !it.packageName.isNullOrEmpty() })

    fun getPaymentOptionList(modes: ArrayList<PaymentMode>?, paymentType: PaymentType?): ArrayList<PaymentOption>? =
        modes?.firstOrNull { it.type == paymentType }?.optionDetail

    /** The saved (quick) options of the type, for the list screen's saved section. */
    fun getSavedOptionsList(modes: ArrayList<PaymentMode>?, paymentType: PaymentType?): ArrayList<Parcelable>? {
        val options = modes?.filter { it.type == paymentType }?.flatMap { it.optionDetail.orEmpty() } ?: return null
        return ArrayList(options)
    }

    fun getSodexoPaymentOptionList(modes: ArrayList<PaymentMode>?): ArrayList<PaymentMode>? =
        modes?.filter { it.type == PaymentType.SODEXO }?.let { ArrayList(it) }

    fun isNonSodexoCardPresent(modes: ArrayList<PaymentMode>?): Boolean =
        modes?.any { mode -> mode.type == PaymentType.CARD && mode.optionDetail.orEmpty().any { it is SavedCardOption && it !is SodexoCardOption } } == true

    fun getPaymentOptionFromModeList(modes: ArrayList<PaymentMode>?, paymentType: PaymentType?): PaymentOption? =
        getPaymentOptionList(modes, paymentType)?.firstOrNull()

    /** The UPI collect option (one without an app package). */
    fun getUpiCollectPaymentOption(list: ArrayList<PaymentOption>?): PaymentOption? =
        list?.firstOrNull { it.paymentType == PaymentType.UPI && (it !is UPIOption || it.packageName.isNullOrEmpty()) }

    fun isUpiIntentAvailable(list: ArrayList<PaymentOption>?): Boolean = getIntentAppsList(list).isNotEmpty()

    fun isEnachPayment(paymentType: PaymentType): Boolean = paymentType.name == "ENACH"

    fun getPaymentModel(paymentOption: PaymentOption?, paymentFlowState: PaymentFlowState?): PaymentModel {
        val model = PaymentModel()
        model.paymentOption = paymentOption
        model.paymentFlowState = paymentFlowState
        return model
    }

    /** True when an offer is given for the bank code (or for any UPI payment). */
    fun isOfferAvailable(bankCode: String, paymentType: PaymentType): Boolean =
        InternalConfig.payuOfferArrayList.orEmpty().any { offer ->
            (offer.creditCardOptions.orEmpty() + offer.debitCardOptions.orEmpty() + offer.netBankingOptions.orEmpty())
                .any { it.paymentCode == bankCode || (paymentType == PaymentType.UPI && it.category == "upi") } ||
                offer.emiOptions.orEmpty().any { it.paymentCode == bankCode }
        }

    fun isOfferSelected(): Boolean = InternalConfig.offerInfo != null

    /** The offer category of a pg or card type code (CC, DC, NB, EMI, UPI). */
    fun getCategoryForOffer(code: String?): String? = when (code?.uppercase(Locale.ROOT)) {
        "CC" -> "creditcard"
        "DC" -> "debitcard"
        "NB" -> "netbanking"
        "EMI" -> "emi"
        "UPI" -> "upi"
        else -> null
    }

    /** True when the selected offer is given for cards of the issuing bank or the scheme. */
    fun isOfferAvailableForCards(issuingBank: String, scheme: String): Boolean {
        val offer = InternalConfig.offerInfo ?: return false
        return (offer.creditCardOptions.orEmpty() + offer.debitCardOptions.orEmpty())
            .any { it.title.equals(issuingBank, true) || it.title.equals(scheme, true) }
    }

    fun getOfferDiscountAmount(): Double? {
        val offer = InternalConfig.offerInfo ?: return null
        val amount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull() ?: return null
        return offer.discountDetailsofOffers?.let { amount - it.discountedAmount }
    }

    /** Ten digits, the first 6 to 9 (an Indian mobile number). */
    fun isValidPhoneNumber(phone: String): Boolean = Regex("[6-9][0-9]{9}").matches(phone)

    fun isValidNumber(text: String): Boolean = text.isNotEmpty() && text.all { it.isDigit() } && isValidPhoneNumber(text)

    /** name@handle, as UPI IDs are written. */
    fun isValidVPA(vpa: String): Boolean = Regex("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z][a-zA-Z0-9]{1,64}").matches(vpa)

    /** The label of the phone field for the payment type. */
    fun phoneNumberLabel(paymentType: PaymentType?): String =
        if (paymentType == PaymentType.WALLET) "Wallet mobile number" else "Mobile number"

    fun convertBillingCycle(cycle: PayUBillingCycle?): String = when (cycle) {
        PayUBillingCycle.DAILY -> "day"
        PayUBillingCycle.WEEKLY -> "week"
        PayUBillingCycle.MONTHLY -> "month"
        PayUBillingCycle.YEARLY -> "year"
        else -> ""
    }

    fun getFormattedAmount(amount: Double?, context: Context): String =
        context.getString(R.string.amount_with_rupee_symbol, String.format(Locale.ROOT, "%.2f", amount ?: 0.0))

    /** The card number as shown: the last four digits after the scheme. */
    fun getFormattedString(cardNumber: String?, cardScheme: CardScheme?): String =
        listOfNotNull(cardScheme?.name, cardNumber?.takeLast(4)?.let { "•••• $it" }).joinToString(" ")

    fun convertYYYYMMDDTODDMMYYYY(date: String?): String? = date?.let {
        runCatching { SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(it)!!) }
            .getOrDefault(it)
    }

    fun isCvvLessCard(cardScheme: CardScheme?): Boolean = false

    fun getCvvInputLength(cardScheme: CardScheme?): Int = if (cardScheme == CardScheme.AMEX) 4 else 3

    /** The stored global vault user token (first) and its mobile number (second), empty when none. */
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String, String> {
        val prefs = context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE)
        return Pair(prefs.getString("userToken", "") ?: "", prefs.getString("mobileNumber", "") ?: "")
    }

    fun storeGlobalVaultUserToken(context: Context, userToken: String, mobileNumber: String) {
        context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE).edit()
            .putString("userToken", userToken).putString("mobileNumber", mobileNumber).apply()
    }

    fun removeUserToken(context: Context) {
        context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}

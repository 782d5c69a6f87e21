/*
 * Holds one authentication request's identifier (phone, email or an OAuth provider), its OTP and
 * its delivery settings, and turns them into outgoing payloads. The three identifier setters
 * exclude each other: each sets identifierType and clears the other identifiers, so the last one
 * called decides the request's shape. PriradorResponse.invalidRequest reads validation helpers
 * such as isValidPhone and isValidEmail to build error details. toRequestMap builds a map body and
 * toJson builds a JSON body. When contactData is set, toJson ignores the manual identifier and
 * emits a one-tap button payload instead.
 */
package com.prirador.v2.android.sdk.dto

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.prirador.v2.android.sdk.main.LongClawManager
import com.prirador.v2.android.sdk.utils.PriradorLogger
import com.prirador.v2.android.sdk.view.models.ContactType
import org.json.JSONObject

class AuthRequestData {
    var identifierType: AuthMethod? = null
        private set
    var mobile: String? = null
        private set
    private var email: String? = null
    private var otp: String? = null
    private var code: String? = null
    var channel: AuthProvider? = null
        private set
    private var countryCode: String? = null
    private var otpLength: String? = null
    private var expiry: String? = null
    private var deliveryChannel: String? = null
    private val locale: String? = null
    val extras: Map<*, *>? = null
    /**
     * When non-null, this switches toJson to its one-tap branch and lets isPhoneIdentifier answer
     * from the verified contact's type.
     */
    internal var contactData: OnetapRequestData? = null
    private var tid: String? = null
    val isIntelligenceRequested: Boolean

    constructor() {
        this.isIntelligenceRequested = false
    }

    fun getOtpDigits(): Int {
        // Only the strings "4" and "6" map to a digit count. Null, "8" or " 6" all yield -1, which
        // initiateSuccess treats as a reason to omit otpLength.
        return if (otpLength == "4") 4 else if (otpLength == "6") 6 else -1
    }

    fun setOauthChannel(channel: AuthProvider) {
        this.channel = channel
        this.identifierType = AuthMethod.OAUTH
        // countryCode is left as it was. toRequestMap and isReadyForChannel key on mobile, which
        // is cleared here.
        this.mobile = null
        this.email = null
    }

    fun setDeliveryChannel(deliveryChannel: String?) {
        this.deliveryChannel = deliveryChannel
    }

    fun setEmail(email: String?) {
        this.email = email
        this.identifierType = AuthMethod.EMAIL
        this.mobile = null
        this.channel = null
    }

    fun setExpiry(expiryAfter: String?) {
        this.expiry = expiryAfter
    }

    fun setOtp(otp: String?) {
        this.otp = otp
    }

    fun setOtpLength(otpLength: String?) {
        this.otpLength = otpLength
    }

    fun setPhone(mobile: String?, countryCode: String?) {
        this.mobile = mobile
        this.countryCode = countryCode
        // Marks the phone identifier and clears the others. countryCode may carry a leading '+',
        // which the payload builders strip.
        this.identifierType = AuthMethod.PHONE
        this.channel = null
        this.email = null
    }

    fun setTid(tid: String?) {
        this.tid = tid
    }

    // check if phone number details were provided
    fun isPhoneIdentifier(): Boolean {
        return (mobile != null && countryCode != null)
                || contactData?.verifiedContact?.contactType == ContactType.PHONE
    }

    fun toRequestMap(): Map<String, String> {
        val map = HashMap<String, String>()
        // otp is always present, as an empty string when unset.
        map.put("otp", otp ?: "")
        if (mobile != null) {
            map.put("mobile", mobile!!)
            // Example: countryCode "+44" and mobile "7700900123" give selectedCountryCode "44" and
            // value "447700900123". A null countryCode gives an empty dial code, so value is just
            // the mobile.
            val dialCode = countryCode?.removePrefix("+") ?: ""
            map.put("selectedCountryCode", dialCode)
            map.put("value", "$dialCode$mobile")
        } else {
            // With no mobile, email fills both keys, each as "" if email is null too.
            map.put("email", email ?: "")
            map.put("value", email ?: "")
        }
        return map
    }

    fun hasOtp(): Boolean {
        return otp != null
    }

    fun hasDeliveryInfo(): Boolean {
        // True if any one of the three delivery settings holds a non-blank value; blank strings
        // count as absent.
        return deliveryChannel.isNullOrBlank().not()
                || expiry.isNullOrBlank().not()
                || otpLength.isNullOrBlank().not()
    }

    fun hasEmail(): Boolean {
        return email != null
    }

    fun isValidEmail(): Boolean {
        return !email.isNullOrBlank() && Regex(
            "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$"
        ).matches(email!!)
    }

    fun hasNoOtp(): Boolean {
        return otp == null
    }

    fun isReadyForChannel(): Boolean {
        // Phone details, or either of the two listed providers, count as ready. invalidRequest
        // uses this to decide whether to run the phone check.
        return (mobile != null && countryCode != null) || channel == AuthProvider.TRUECALLER || channel == AuthProvider.WHATSAPP
    }

    fun isValidPhone(): Boolean {
        var isValid = false
        val phone = mobile
        val code = countryCode
        // A blank mobile or country code skips parsing and leaves the result false.
        if (!phone.isNullOrBlank() && !code.isNullOrBlank()) {
            val phoneUtil = PhoneNumberUtil.getInstance()
            try {
                // The calling code is countryCode with '+' removed, so "+44" becomes 44. A
                // non-numeric value throws NumberFormatException, which is caught below and leaves
                // the result false.
                val callingCode: Int? = countryCode?.removePrefix("+")?.toInt()
                val regionCode = phoneUtil.getRegionCodeForCountryCode(callingCode ?: 91)
                // The national number is parsed in the region mapped from the calling code, then
                // checked against that region's numbering rules.
                val phoneNumber = phoneUtil.parse(phone, regionCode)
                isValid = phoneUtil.isValidNumber(phoneNumber)
            } catch (ex: NumberParseException) {
                PriradorLogger.instance.logException(ex)
            } catch (ex: NumberFormatException) {
                PriradorLogger.instance.logException(ex)
            }
        }
        return isValid
    }

    fun toJson(): JSONObject {
        // The one-tap branch returns early. Only channel, type, tid and the intelligence flag are
        // sent; otp, expiry and the other fields are not.
        if (contactData != null) {
            val contactType = contactData!!.verifiedContact.contactType
            val json = JSONObject()
            when (contactType) {
                ContactType.PHONE -> json.put("channel", LongClawManager.mobileInput)
                ContactType.EMAIL -> json.put("channel", LongClawManager.emailInput)
                else -> {}
            }
            json.put("type", "BUTTON")
            // Here tid must be non-empty, unlike the plain non-null check at the end of the manual
            // branch.
            if (!tid.isNullOrEmpty()) {
                json.put("tid", tid)
            }
            if (this.isIntelligenceRequested) {
                json.put("isIntelligenceRequested", "true")
            }
            return json
        }
        val json = JSONObject()
        this.identifierType?.let {
            when (it) {
                AuthMethod.PHONE -> {
                    // countryCode keeps its '+', while mobile gets the digits joined: "+44" and
                    // "7700900123" give "447700900123".
                    json.put("countryCode", this.countryCode)
                    json.put(
                        "mobile",
                        countryCode?.removePrefix("+").plus(this.mobile)
                    )
                    json.put(
                        "identifierType",
                        "MOBILE"
                    )
                    json.put("type", "INPUT")
                    json.put("channel", LongClawManager.mobileInput)
                }

                AuthMethod.EMAIL -> {
                    email?.let {
                        json.put("email", it)
                        json.put("value", it)
                    }
                    json.put("identifierType", "EMAIL")
                    json.put(
                        "type",
                        "INPUT"
                    )
                    json.put("channel", LongClawManager.emailInput)
                }

                AuthMethod.OAUTH -> {
                    this.channel?.let { provider ->
                        json.put("channel", provider.getChannelTypeName())
                    }
                    json.put("type", "BUTTON")
                    json.put(
                        "value",
                        "",
                    )
                    // The two phone-based providers are tagged MOBILE; every other provider is
                    // tagged EMAIL.
                    if (channel == AuthProvider.WHATSAPP || channel == AuthProvider.TRUECALLER) {
                        json.put("identifierType", "MOBILE")
                    } else {
                        json.put("identifierType", "EMAIL")
                    }
                }

                else -> {}
            }
        }
        // Optional fields are added only when set, so an absent value produces no key rather than
        // a null entry.
        if (otp != null) {
            json.put("otp", otp)
        }
        if (code != null) {
            json.put("code", code)
        }
        if (otpLength != null) {
            json.put("otpLength", otpLength)
        }
        if (expiry != null) {
            json.put("expiry", expiry)
        }
        if (deliveryChannel != null) {
            json.put("deliveryChannel", deliveryChannel)
        }
        if (locale != null) {
            json.put("locale", locale)
        }

        if (tid != null) {
            json.put("tid", tid)
        }
        if (this.isIntelligenceRequested) {
            json.put("isIntelligenceRequested", "true")
        }

        return json
    }
}

/*
 * Holds the literal strings and integers shared by the checkout module: preference names, JSON
 * keys, API command names, bank and payment-mode codes, display names, error codes and fully
 * qualified class names. Every member is a const val, so the compiler inlines its value wherever
 * it is used, and changing a value means recompiling the code that reads it. Several members hold
 * identical text, so comparing against one also matches the other. CheckoutProConfigUtils reads
 * SHARED_PREFERENCE_KEY, SP_CONFIG_KEY and CONFIG_RESPONSE_KEY, and UpiAppsHelper reads
 * CP_UPI_INTENT_PREFIX.
 */
package com.payu.checkoutpro.utils

object PayUCheckoutProConstants {

    // Bank Names
    const val CP_HDFC = "Hdfc"
    /**
     * Pairs named with _CC and _DC suffixes follow one pattern: the _DC value is the _CC value
     * plus a trailing D, for example "HDFC" and "HDFCD".
     */
    const val HDFC_CC = "HDFC"
    const val HDFC_DC = "HDFCD"
    /**
     * The CP_ bank names are mixed case, while the codes are upper case. A case-sensitive
     * comparison between them fails: "Icici" does not equal "ICICI".
     */
    const val CP_ICICI = "Icici"
    const val ICICI_CC = "ICICI"
    const val ICICI_DC = "ICICID"
    const val CP_KOTAK = "Kotak"
    const val KOTAK_CC = "KOTAK"
    const val KOTAK_DC = "KOTAKD"
    const val CP_BOB = "Bob"
    const val PNBB = "PNBB"
    /**
     * Unlike the other pairs, SBI_CC and SBI_DC hold the same text, so the two cannot be told
     * apart by value.
     */
    const val SBI_CC ="SBI"
    const val SBI_DC ="SBI"
    const val CP_INDUSIND = "Indusind"
    const val CP_INDUS = "INDUS"
    const val CP_AXIS = "Axis"
    /**
     * AXIS_DC and CP_AXISD both equal "AXISD". The same holds for HDFC_DC and CP_HDFCD, ICICI_DC
     * and CP_ICICID, and KOTAK_DC and CP_KOTAKD, so either name matches the same code.
     */
    const val AXIS_DC ="AXISD"
    const val AXIS_CC = "AXIS"
    const val CP_AXISD = "AXISD"
    const val CP_FED = "Federal"
    const val CP_BOBD = "BOBD"
    const val CP_FEDD = "FEDED"

    //Network Code
    const val PAY = "PAY"

    //Bank Names for Netbanking Encrypted Flow
    const val CLW = "CLW"
    const val HDFCENCC = "HDFCENCC"
    const val ICICENCC = "ICICENCC"
    const val KKBKENCC = "KKBKENCC"
    const val MC = "MC"
    const val PUNBENCC = "PUNBENCC"
    const val SBINENCC = "SBINENCC"
    const val UTIBENCC = "UTIBENCC"
    const val AXIB = "AXIB"
    const val SBIB = "SBIB"
    const val HDFB = "HDFB"
    const val ICIB = "ICIB"

    //Auto Pay Messages
    const val CP_AUTO_PAY_VALIDATE_ERROR_MESSAGE = "Auto Pay is not supported on this VPA"
    const val CP_VALIDATE_VPA_ERROR_MESSAGE = "Invalid VPA"

    const val MAKEPAYMENTAPIOBJECT = "MakePaymentApiObject"
    const val WEBSERVICEAPIOBJECT = "WebServiceApiObject"
    const val PARSERUTILS = "ParserUtils"
    const val COMMONUTILS = "CommonUtils"
    const val PAYUBIZAPILAYER = "PayUbizApiLayer"
    /**
     * These codes differ only in their last two characters, and CP_BAJFIN holds their shared
     * prefix, so a startsWith check on CP_BAJFIN matches all five.
     */
    const val CP_BAJAJ_2_BANKCODE = "BAJFIN02"
    const val CP_BAJAJ_3_BANKCODE = "BAJFIN03"
    const val CP_BAJAJ_6_BANKCODE = "BAJFIN06"
    const val CP_BAJAJ_9_BANKCODE = "BAJFIN09"
    const val CP_BAJAJ_12_BANKCODE = "BAJFIN12"
    const val CP_PPINTENT = "PPINTENT"
    const val CP_PPINAPP = "PPINAPP"
    const val CP_PPSDKLES = "PPSDKLES"
    const val CP_PAYTM = "PAYTM"
    const val CP_LAZYPAY = "LAZYPAY"
    const val PHONEPE = "PHONEPE"

    // Payment types
    const val CP_NB = "nb"
    const val CP_CC = "cc"
    const val CP_DC = "dc"
    const val CP_PG = "pg"

    //Bank codes
    const val CP_OLAMONEY = "OlaMoney"
    /**
     * This equals PHONEPE above, whereas the mixed-case CP_PHONEPE is a different string.
     */
    const val CP_PHONEPE_BANKCODE = "PHONEPE"
    const val CP_PAYZAPP_BANKCODE = "PAYZ"

    // Mobile package constants
    const val CP_UPI_PACKAGE_NAME = "com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment"
    const val CP_OLAMONEY_CLASS_NAME = "com.payu.olamoney.OlaMoney"

    //Wallets
    const val CP_PAYTM_NAME = "Paytm"
    const val CP_PHONEPE = "PhonePe"
    const val CP_BHIM = "BHIM"

    const val CP_OLA_MONEY_ELIGIBILITY = "get_eligible_payment_options"

    //Error Codes
    const val CP_DEFAULT_ERROR_CODE = 111
    const val CP_ERROR_PAYMENT_MODE_NOT_ALLOWED = 19
    const val CP_ERROR_SIGNATURE_MISMATCHED = "Signature Mismatched"
    const val CP_ERROR_INVALID_MERCHANT_ACCESS_KEY_CODE = 18
    const val CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE =
        "No Ola Money account found with this number"

    //Constants
    const val CP_TRUE = "true"
    /**
     * UpiAppsHelper parses this into the URI it uses to ask the package manager which activities
     * handle UPI pay links. The scheme and host must stay as they are, or that query matches
     * nothing.
     */
    const val CP_UPI_INTENT_PREFIX = "upi://pay?"

    /** The request code of the UPI app that the checkout opens with the gateway's intent. */
    const val CP_UPI_APP_REQUEST_CODE = 1001
    const val CP_BASE_CURRENCY_VALUE = "INR"
    const val CP_NAME_VALUE = "PayUCheckoutPro"
    const val CP_VAS_FOR_MOBILE_SDK = "vas_for_mobile_sdk"
    const val CP_PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK =
        "payment_related_details_for_mobile_sdk"
    const val SDK_CONFIGURATION = "get_sdk_configuration"
    const val CP_MOBILE_SOURCE = "mobile_footer"
    /**
     * This is the JSON key of the array that applyMerchantConfig iterates.
     */
    const val CONFIG_RESPONSE_KEY = "result"

    /**
     * This is the text "null", not a Kotlin null. It matches values such as a JSON null that has
     * been turned into text with toString.
     */
    const val CP_NULL = "null"
    const val CP_EMI = "emi"
    const val CP_DEFAULT = "default"
    const val CP_SUCCESS = "success"
    const val CP_FAILURE = "failure"
    const val CP_OTHER = "other"

    const val CP_GET_EMI_AMOUNT_ACCORDING_TO_INTEREST = "getEmiAmountAccordingToInterest"
    const val CP_ELIGIBLE_BINS_FOR_EMI = "eligibleBinsForEMI"

    //To check the status of the transaction
    const val VERIFY_PAYMENT = "verify_payment"

    const val CP_KEY_EMI_CODE = "emiCode"

    const val CP_VALIDATE_OFFER_DETAILS = "validate_offer_details"
    const val CP_CHECK_OFFER_DETAILS = "check_offer_details"
    const val CP_GET_OFFER_DETAILS = "get_all_offer_details"
    const val CP_FETCH_OFFERS = "fetch_offers"
    const val CP_ANALYTICS_DATA = "analyticsData"
    const val CP_USERTOKEN = "userToken"
    const val CP_VALIDATE_AUTO_PAY_VPA = "validateautopayvpa"
    const val CP_VPA_VALIDATION = "validateVPA"
    const val CP_GET_CHECKOUT_DETAILS = "get_checkout_details"

    const val CP_IS_AUTO_PAY_VALID = "isAutoPayVPAValid"
    const val CP_IS_L1_OPTION = "isL1Option"
    const val CP_IS_UPISI = "isUPISI"
    const val CP_IS_VPA_VALID = "isVPAValid"
    const val CP_CHECK_BALANCE = "check_balance"
    /**
     * Each _VAR1 constant is its base command name plus a "_var1" suffix. Both forms exist side by
     * side, so callers must choose one explicitly.
     */
    const val CP_GET_CHECKOUT_DETAILS_VAR1 = "get_checkout_details_var1"
    const val CP_CHECK_BALANCE_VAR1 = "check_balance_var1"
    const val CP_CHECK_ELIGIBILITY_VAR1 = "check_eligibility_var1"
    /**
     * Because this begins with "&", it can only be appended to a query string that already holds
     * at least one parameter.
     */
    const val CP_RETRY_SDK = "&sdk_retry=1"

    //Utils
    const val CP_EMAIL = "email"
    const val CP_UDF1 = "udf1"
    const val CP_UDF2 = "udf2"
    const val CP_UDF3 = "udf3"
    const val CP_UDF4 = "udf4"
    const val CP_UDF5 = "udf5"

    const val PAYU_162B = "162B"
    const val ENFORCED_IBIBOCODE = "enforce_ibiboCode"
    const val IBIBO_CODE = "ibibo_code"

    const val CP_PAYMENT_HASH = "payment_source"
    const val CP_SI_PAYMENT_HASH = "si_payment_source"
    /**
     * This equals CP_CHECK_BALANCE, so the same text serves both as a command name and as a hash
     * name.
     */
    const val CP_CHECK_BALANCE_HASH = "check_balance"

    const val REQUEST_TYPE = "quickpay"

    const val CP_OFFER_KEYS = "offerKeys"
    const val CP_RESPONSE_CODE = "responseCode"
    const val CP_RESPONSE_MESSAGE = "responseMessage"
    const val CP_CLICK_EVENT = "click"

    // Tags
    const val QUICKPAY_EVENT = "quickPayEvent"

    const val PAYMENT_PARAM_MISSING = "Payment param missing"

    //AssistWrapper
    const val CP_OTP_ASSIST_PACKAGE_NAME = "com.payu.otpassist.OtpAssistFragment"
    const val CP_CBPACKAGE_NAME = "com.payu.custombrowser.CBFragment"

    const val CP_UNKNOWN = "unknown"
    const val CP_NOT_FOUND = "Not Found"
    const val CP_NA = "NA"

    //Keys
    const val CP_UUID = "uuid"
    const val CP_PAYMENT_OPTIONS = "payment_options"
    const val CP_MERCHANT_RESPONSE = "merchantResponse"
    const val CP_UPI_APP_NAME = "upiAppName"

    // BNPL Constants
    const val CP_BNPL_CODE = "bnpl"
    const val CP_BNPL = "Buy Now Pay Later"

    //Cardless EMI and Other PaymentModes
    const val CP_LAZYPAY_NAME = "LazyPay"
    const val CP_CARD_LESS = "cardless"
    const val CP_BAJFIN = "BAJFIN"
    const val CP_BAJFINSERV  = "Bajaj Finserv"
    const val CP_OLAM = "OLAM"
    const val CP_ZEST = "ZEST"
    const val CP_CARDLESS = "Cardless EMI"
    const val CP_BAJFINSERV_EMI_CARD = "Bajaj Finserv EMI Card"

    // Buy Now Pay Later
    const val CP_AUSF = "AUSF"
    const val CP_AMAZON_PAY = "Amazon Pay"
    const val CP_PAYZAPP = "PayZapp"
    const val CP_TWID = "TWID"

    // Wallet
    const val CP_AUBANK = "AU Bank"
    const val CP_WALLETS = "Wallets"

    //Checkout
    const val CP_LOOKUP_API_HASH = "lookup_api_hash"
    const val CP_FURL = "furl"
    const val CP_SURL = "surl"
    const val CP_NETBANKING = "NETBANKING"
    const val CP_ENACH_AMOUNT = "enach_amount"

    //Payment Modes
    const val CP_CARD_SCHEME = "card_scheme"
    const val CP_CARD_TYPE = "card_type"
    const val CP_TOKEN = "token"
    const val CP_BANK_CODE = "bankCode"

    //CB Params
    const val CP_GET = "GET"
    const val CP_POST_SALT = "postSalt"
    const val CP_LOOKUP_API_POST_DATA = "lookup_post_data"
    const val CP_PAYU_RESPONSE = "payuResponse"
    const val CP_MERCHANT_ACCESS_KEY = "merchantAccessKey"
    const val CP_MOBILE_NUMBER = "mobileNumber"
    const val CP_HASH_STRING = "hashString"
    const val MOBILE = "mobile"
    const val CP_PAYMENT_TYPE = "payment_type"

    //QuickPay Constants
    const val CP_HASH_NAME = "hashName"
    const val CP_HASH_TYPE = "hashType"

    // Google Pay Constants
    const val WALLET_IDENTIFIER = "walletIdentifier"
    const val WALLET_URN = "walletUrn"
    const val CP_KEY_SUB_TYPE = "subType"
    const val CP_PAYER_ACCOUNT_NAME = "payerAccountName"

    //V2Hash
    const val CP_V2_HASH = "V2"

    /**
     * These are the preference file name and key used by getValidStoredConfig. Renaming either one
     * orphans any config stored under the old name, and that config is then never read.
     */
    const val SHARED_PREFERENCE_KEY = "CheckoutProPreference"
    const val SP_CONFIG_KEY = "checkoutpro_config"
    const val PAYU_SIGNING_STRING = "signing_string"

    //Sodexo Checkout
    const val SODEXO_SOURCE_ID = "SodexoSourceId"
    const val SODEXO = "SODEXO"
    const val CP_SODEXO_NAME = "Sodexo"
    const val SODEXO_CARD = "Sodexo Card"

    const val CP_DEBIT_CARD = "Debit Card"
    const val CP_CREDIT_CARD = "Credit Card"
    const val CP_WALLET ="Wallet"

    /**
     * This is an Int whose unit is set by the call that receives it, not by this declaration.
     */
    const val SODEXO_CHECK_BALANCE_API_TIMEOUT = 8000
    const val CP_KEY_ASSET_GOOGLE_PAY = "google_pay"

    const val CP_ONEC = "ONEC"
    const val CP_ONECARD = "One Card"

    // CREDIT & DEBIT CARD LIST
    const val CP_HDFCD = "HDFCD"
    const val CP_ICICID = "ICICID"
    const val CP_KOTAKD = "KOTAKD"

    // GOOGLEPAY
    const val CP_GPAY = "GPay"
    const val GOOGLE_PAY = "Google Pay"
    /**
     * This holds the same text as GOOGLE_PAY.
     */
    const val CP_GOOGLE_PAY = "Google Pay"
    const val CP_OTP = "otp"


    const val CP_STATUS = "status"

    const val CP_PHONEPE_CLASS_NAME = "com.payu.phonepe.PhonePeWrapper"
    /**
     * This and CP_GOOGLE_PAY_PACKAGE_NAME are application ids, while the _CLASS_NAME constants
     * beside them are fully qualified class names, so the two kinds cannot stand in for each
     * other.
     */
    const val CP_PHONEPE_PACKAGE_NAME = "com.phonepe.app"
    const val CP_GOOGLE_PAY_CLASS_NAME = "com.payu.gpay.GPayWrapper"
    const val CP_GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"

    const val CP_FIRST_NAME = "first_name"
}

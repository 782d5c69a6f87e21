/*
 * The params of one payment: the merchant's and payer's details that HashBuilder joins into hash
 * strings, and what PaymentPostParamsBuilder posts to the gateway for a payment type.
 */
package com.payu.paymentparamhelper;

/**
 * A plain holder with no checks of its own: what is required is decided only when
 * PaymentPostParamsBuilder reads it, where key, txnId, amount, productInfo, firstName, email,
 * surl, furl and hash must each be non-empty or the build throws IllegalArgumentException naming
 * the missing param.
 */
public class PaymentParams {

    /** Merchant key. */
    private String key;
    private String txnId;
    /**
     * Kept as text and posted as given after URL encoding, so for example 10.50 goes out
     * unchanged; nothing here checks that it is a number.
     */
    private String amount;
    private String productInfo;
    private String firstName;
    private String email;
    /**
     * Optional for every payment type but OLA_MONEY, where an empty phone makes the build throw.
     */
    private String phone;
    /**
     * The udf fields start empty rather than null, and the builder skips any empty udf, so an
     * unset one is simply left out of the post; setting one to null has the same effect.
     */
    private String udf1 = "";
    private String udf2 = "";
    private String udf3 = "";
    private String udf4 = "";
    private String udf5 = "";
    /** Where the gateway posts a success. */
    private String surl;
    /** Where the gateway posts a failure. */
    private String furl;
    /** The merchant's hash of the payment hash string. */
    private String hash;
    /**
     * Optional; posted as offer_key only when non-empty.
     */
    private String offerKey;
    /** The merchant's user credentials, which saved cards are stored under. */
    private String userToken;
    /**
     * Posted as splitRequest when set; the builder URL-encodes it but does not check its content.
     */
    private String splitPaymentDetails;
    /**
     * When non-null, the post gains si=1 and si_details, and its billing details must then be set
     * too: null billing details give a null si_details, which the mandatory check rejects.
     */
    private SIParams siParams;
    /** JSON array of the SDKs taking part: name, platform, version. */
    private String sdkPlatformData;
    private com.payu.paymentparamhelper.threeDS2Params.SdkInfo sdkInfo;
    /**
     * Read per payment type: CARD ignores it and sends CC, EMI sends it as the plan, NB, BNPL and
     * the cash-card types require it, UPI treats empty or UPI as a collect and otherwise sends the
     * code itself (for example INTENT), and OLA_MONEY always sends OLAM.
     */
    private String bankCode;
    /**
     * For CARD without a cardToken it is required together with cvv, expiryMonth and expiryYear;
     * for EMI those four are sent only when a number is given, so a cardless EMI leaves them all
     * unset.
     */
    private String cardNumber;
    /**
     * Optional even when the card number is sent.
     */
    private String nameOnCard;
    /**
     * Required with a card number, but with a cardToken it is sent only if non-empty.
     */
    private String cvv;
    private String expiryMonth;
    /**
     * Both expiry parts are posted as given, as ccexpmon and ccexpyr; their format is not checked
     * here.
     */
    private String expiryYear;
    /** Token of a saved card, sent instead of the card number. */
    private String cardToken;
    /**
     * Required only for a UPI collect, that is, when bankCode is empty or UPI; with another bank
     * code it is sent only if set.
     */
    private String vpa;
    /** First digits of a card, whose BIN details are asked for. */
    private String cardBin;
    /** Category and payment code of the option an offer is validated for. */
    private String category;
    private String paymentCode;
    private String cardTokenType;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUdf1() {
        return udf1;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public String getUdf3() {
        return udf3;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public String getUdf4() {
        return udf4;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public String getUdf5() {
        return udf5;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getOfferKey() {
        return offerKey;
    }

    public void setOfferKey(String offerKey) {
        this.offerKey = offerKey;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getSplitPaymentDetails() {
        return splitPaymentDetails;
    }

    public void setSplitPaymentDetails(String splitPaymentDetails) {
        this.splitPaymentDetails = splitPaymentDetails;
    }

    public SIParams getSiParams() {
        return siParams;
    }

    public void setSiParams(SIParams siParams) {
        this.siParams = siParams;
    }

    public String getSdkPlatformData() {
        return sdkPlatformData;
    }

    public void setSdkPlatformData(String sdkPlatformData) {
        this.sdkPlatformData = sdkPlatformData;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getCardBin() {
        return cardBin;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getCardTokenType() {
        return cardTokenType;
    }

    public void setCardTokenType(String cardTokenType) {
        this.cardTokenType = cardTokenType;
    }

    public com.payu.paymentparamhelper.threeDS2Params.SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    public void setSdkInfo(com.payu.paymentparamhelper.threeDS2Params.SdkInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }
}

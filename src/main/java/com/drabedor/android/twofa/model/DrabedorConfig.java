/*
 * Holds the IDs, token, customer, order and partner details that DrabedorSdk.validateConfig checks
 * and setConfig hands to the JavaScript bridge. The constructor sets the three final identifiers
 * and copies the partner and customer objects through their setters. The order starts null and has
 * to be set with setOrderInfo.
 */
package com.drabedor.android.twofa.model;

public class DrabedorConfig {

    public final String id;
    public final String token;
    public final String merchantCustomerId;
    /**
     * The setters below replace this with a new object holding the fields copied from the caller's
     * object, so later changes to the caller's fields do not reach the config.
     */
    public CustomerInfo customerInfo;
    public OrderInfo orderInfo;
    public PartnerInfo partnerInfo;
    public String environment;

    public boolean debugMode = false;
    /**
     * DrabedorSdk.initialize reads this through isSkipUserAgent, and when it is true the WebView
     * user agent is left unchanged.
     */
    public boolean skipUserAgent = false;

    public static DrabedorConfig create(
            String id,
            String token,
            String merchantCustomerId,
            PartnerInfo partnerInfo,
            CustomerInfo customerInfo)
    {
        return new DrabedorConfig(id, token, merchantCustomerId, partnerInfo, customerInfo);
    }

    /**
     * orderInfo is not set here, so validateConfig fails with MK109 unless setOrderInfo is called
     * first.
     */
    public DrabedorConfig(
            String id,
            String token,
            String merchantCustomerId,
            PartnerInfo partnerInfo,
            CustomerInfo customerInfo)
    {
        this.id = id;
        this.token = token;
        this.merchantCustomerId = merchantCustomerId;

        setPartnerInfo(partnerInfo);
        setCustomerInfo(customerInfo);
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public String getId() {
        return id;
    }

    public String getMerchantCustomerId() {
        return merchantCustomerId;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }


    public PartnerInfo getPartnerInfo() {
        return partnerInfo;
    }

    /**
     * Only a value equal to "sandbox", ignoring case and surrounding spaces, is kept, and it is
     * trimmed but keeps its case: " SandBox " gives "SandBox". Null or any other value gives
     * "production".
     */
    public String getEnvironment() {
        if(environment != null && environment.trim().equalsIgnoreCase("sandbox")) {
            return environment.trim();
        }
        return "production";
    }

    public String getToken() {
        return token;
    }

    public boolean isSkipUserAgent() {
        return skipUserAgent;
    }

    /**
     * Clears the field first, so passing null leaves no customer. The copy shares the caller's
     * ExtraInfo object rather than cloning it.
     */
    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = null;

        if(customerInfo != null)
        {
            this.customerInfo = new CustomerInfo();
            this.customerInfo.setFirstName(customerInfo.getFirstName());
            this.customerInfo.setLastName(customerInfo.getLastName());
            this.customerInfo.setEmail(customerInfo.getEmail());
            this.customerInfo.setPhone(customerInfo.getPhone());
            this.customerInfo.setExtraInfo(customerInfo.getExtraInfo());
        }
    }


    /**
     * Passing null clears the order. Otherwise the three order fields are copied into a new
     * OrderInfo.
     */
    public void setOrderInfo(OrderInfo orderInfo){
        this.orderInfo = null;

        if(orderInfo != null) {
            this.orderInfo = new OrderInfo();
            this.orderInfo.setOrderId(orderInfo.getOrderId());
            this.orderInfo.setOrderCurrency(orderInfo.getOrderCurrency());
            this.orderInfo.setOrderAmount(orderInfo.getOrderAmount());
        }
    }

    /**
     * Builds a new PartnerInfo from the merchant id, name and info of the given one, or leaves
     * null when given null.
     */
    public void setPartnerInfo(PartnerInfo partnerInfoObj) {

        this.partnerInfo = null;

        if(partnerInfoObj != null) {
            this.partnerInfo = new PartnerInfo(
                                                    partnerInfoObj.getMerchantId(),
                                                    partnerInfoObj.getMerchantName(),
                                                    partnerInfoObj.getMerchantInfo()
                                               );
        }
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}

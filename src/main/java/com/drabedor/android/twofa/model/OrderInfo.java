/*
 * Serializable holder for an order's id, amount and currency, with plain getters and setters.
 * DrabedorConfig.setOrderInfo copies these three fields, and validateConfig requires only a
 * non-empty id.
 */
package com.drabedor.android.twofa.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    public String orderId;
    /**
     * Kept as text. Nothing here parses the amount or checks it.
     */
    public String orderAmount;
    public String orderCurrency;

    public OrderInfo() {

    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

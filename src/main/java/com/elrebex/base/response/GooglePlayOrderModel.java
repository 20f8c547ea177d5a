/*
 * Wraps a single pay order id string, which stays null until it is set.
 */
package com.elrebex.base.response;

public class GooglePlayOrderModel {
    private String payOrderId;

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }
}

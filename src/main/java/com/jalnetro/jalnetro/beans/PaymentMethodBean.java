package com.jalnetro.jalnetro.beans;

import java.io.Serializable;

/**
 * A way of paying that a restaurant accepts. The type is 0 for card, 1 for cash and 2 for
 * MobilePay.
 */
public class PaymentMethodBean implements Serializable {

    /**
     * There are no setters, so the name and type are set only in the constructor. Serializable
     * lets the bean travel in a Bundle or an Intent.
     */
    private String mPaymentMethodName;
    private int mPaymentMethodType;

    public PaymentMethodBean(String paymentMethodName, int paymentMethodType) {
        mPaymentMethodName = paymentMethodName;
        mPaymentMethodType = paymentMethodType;
    }

    public String getPaymentMethodName() {
        return mPaymentMethodName;
    }

    public int getPaymentMethodType() {
        return mPaymentMethodType;
    }
}

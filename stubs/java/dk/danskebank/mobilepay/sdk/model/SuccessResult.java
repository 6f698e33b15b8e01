/*
 * Stand-in for dk.danskebank.mobilepay.sdk.model.SuccessResult (MobilePay SDK), which no package
 * registry serves; only the members this app calls.
 */
package dk.danskebank.mobilepay.sdk.model;

/**
 * A completed payment as the MobilePay app reports it.
 */
public class SuccessResult {

    private final String mSignature;
    private final String mOrderId;
    private final String mTransactionId;

    public SuccessResult(String signature, String orderId, String transactionId) {
        mSignature = signature;
        mOrderId = orderId;
        mTransactionId = transactionId;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }
}

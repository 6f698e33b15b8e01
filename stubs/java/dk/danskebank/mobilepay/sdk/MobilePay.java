/*
 * Stand-in for dk.danskebank.mobilepay.sdk.MobilePay (MobilePay SDK), which no package registry
 * serves; only the members this app calls. It hands payments to the MobilePay app and reads what
 * that app returns; it never reports a payment as made by itself.
 */
package dk.danskebank.mobilepay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

/**
 * The way into the MobilePay app: checks that it is installed, sends it a payment and reads the
 * result it returns.
 */
public class MobilePay {

    /** The package of the MobilePay app. */
    private static final String MOBILEPAY_PACKAGE = "dk.danskebank.mobilepay";
    private static final String ACTION_PAYMENT = MOBILEPAY_PACKAGE + ".action.PAYMENT";

    private static final String EXTRA_MERCHANT_ID = "merchant_id";
    private static final String EXTRA_PRODUCT_PRICE = "product_price";
    private static final String EXTRA_PRODUCT_NAME = "product_name";
    private static final String EXTRA_RECEIPT_MESSAGE = "receipt_message";
    private static final String EXTRA_ORDER_ID = "order_id";
    private static final String EXTRA_RETURN_SECONDS = "return_seconds";
    private static final String EXTRA_TRANSACTION_ID = "transaction_id";
    private static final String EXTRA_SIGNATURE = "signature";
    private static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static MobilePay sInstance;

    private String mMerchantId;
    private int mReturnSeconds;

    private MobilePay() {
    }

    public static synchronized MobilePay getInstance() {
        if (sInstance == null) {
            sInstance = new MobilePay();
        }
        return sInstance;
    }

    /**
     * Sets the merchant id that every payment is made to.
     */
    public void init(String merchantId) {
        mMerchantId = merchantId;
    }

    /**
     * Seconds the MobilePay app waits on its receipt before it returns to this app.
     */
    public void setReturnSeconds(int returnSeconds) {
        mReturnSeconds = returnSeconds;
    }

    /**
     * True when the MobilePay app is installed on the device.
     */
    public boolean isMobilePayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MOBILEPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An intent for startActivityForResult that asks the MobilePay app to take the payment.
     */
    public Intent createPaymentIntent(Payment payment) {
        Intent intent = new Intent(ACTION_PAYMENT);
        intent.setPackage(MOBILEPAY_PACKAGE);
        intent.putExtra(EXTRA_MERCHANT_ID, mMerchantId);
        intent.putExtra(EXTRA_PRODUCT_PRICE, payment.getProductPrice() != null
                ? payment.getProductPrice().toPlainString()
                : null);
        intent.putExtra(EXTRA_PRODUCT_NAME, payment.getProductName());
        intent.putExtra(EXTRA_RECEIPT_MESSAGE, payment.getReceiptMessage());
        intent.putExtra(EXTRA_ORDER_ID, payment.getOrderId());
        intent.putExtra(EXTRA_RETURN_SECONDS, mReturnSeconds);
        return intent;
    }

    /**
     * An intent that opens the MobilePay app's page in the app store.
     */
    public Intent createDownloadMobilePayIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + MOBILEPAY_PACKAGE));
        // The context may be the application's, which can only start activities in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Reads the result the MobilePay app returned. Success needs RESULT_OK and the order id,
     * transaction id and signature in the result's extras; RESULT_CANCELED is a cancel; anything
     * else is a failure.
     */
    public void handleResult(int resultCode, Intent data, ResultCallback callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String orderId = data != null ? data.getStringExtra(EXTRA_ORDER_ID) : null;
        String transactionId = data != null ? data.getStringExtra(EXTRA_TRANSACTION_ID) : null;
        String signature = data != null ? data.getStringExtra(EXTRA_SIGNATURE) : null;
        if (resultCode == Activity.RESULT_OK
                && orderId != null && transactionId != null && signature != null) {
            callback.onSuccess(new SuccessResult(signature, orderId, transactionId));
            return;
        }
        String errorMessage = data != null ? data.getStringExtra(EXTRA_ERROR_MESSAGE) : null;
        if (errorMessage == null) {
            errorMessage = resultCode == Activity.RESULT_OK
                    ? "No payment data was returned"
                    : "Payment ended with result code " + resultCode;
        }
        callback.onFailure(new FailureResult(errorMessage));
    }
}

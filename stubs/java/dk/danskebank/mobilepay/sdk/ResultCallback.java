/*
 * Stand-in for dk.danskebank.mobilepay.sdk.ResultCallback (MobilePay SDK), which no package
 * registry serves; only the members this app calls.
 */
package dk.danskebank.mobilepay.sdk;

import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

/**
 * Told by MobilePay.handleResult how a payment ended.
 */
public interface ResultCallback {

    void onSuccess(SuccessResult result);

    void onFailure(FailureResult result);

    void onCancel();
}

/*
 * Stand-in for dk.danskebank.mobilepay.sdk.model.FailureResult (MobilePay SDK), which no package
 * registry serves; only the members this app calls.
 */
package dk.danskebank.mobilepay.sdk.model;

/**
 * A payment that did not go through, with the reason.
 */
public class FailureResult {

    private final String mErrorMessage;

    public FailureResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

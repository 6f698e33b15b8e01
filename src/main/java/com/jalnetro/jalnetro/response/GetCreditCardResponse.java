/*
 * Filled through ServerResponse.build(), which first reads the result fields and then calls the
 * parse overload that fits the answer's form; only the object form stores anything here.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of User/GetCreditCard: the user's saved card as a masked number, e.g.
 * "************1111", or null when no card is saved.
 */
public class GetCreditCardResponse extends ServerResponse {

    private final String TAG = "GetCreditCardResponse";
    private String mCreditCardNumber;

    @Override
    public void parse(String response) {
        IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        IWLogs.i(TAG, "Respond = JSONArray. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject, resultIsOK = " + isResultIsOK());
        // A missing or JSON-null field leaves mCreditCardNumber null, so an answer without a card
        // looks the same as one that never sent the field.
        if (jsonObject.has("creditCardNumber") && !jsonObject.isNull("creditCardNumber"))
            mCreditCardNumber = jsonObject.optString("creditCardNumber");
    }

    /**
     * Stays null when the answer was text or an array, since those overloads only log.
     */
    public String getCreditCardNumber() {
        return mCreditCardNumber;
    }
}

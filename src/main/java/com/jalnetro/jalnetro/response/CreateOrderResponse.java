package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of Order/CreateOrderAndPayBill and Order/Create. Only the result is read: on a
 * declined payment, errorString holds the gateway's text, e.g. "Gateway Rejected: cvv".
 */
public class CreateOrderResponse extends ServerResponse {

    private final String TAG = "CreateOrderResponse";

    /**
     * build() has already marked a text answer as an error with the text as errorString.
     */
    @Override
    public void parse(String response) {
        IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        IWLogs.i(TAG, "Respond = JSONArray. JSONObject is expected, nothing to do.");
    }

    /**
     * The result is the isResultIsOK() and getErrorString() values that build() sets before
     * calling this.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject, resultIsOK = " + isResultIsOK()
                + ", errorString = " + getErrorString());
    }
}

package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of User/UpdateUserInfo, which also takes the device token and the log-out. It holds
 * only the result, {resultIsOK, errorString}, read by ServerResponse.
 */
public class UpdateUserInfoResponse extends ServerResponse {

    private final String TAG = "UpdateUserInfoResponse";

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
        // There is nothing of its own to read here; only the outcome is logged.
        IWLogs.i(TAG, "Respond = JSONObject, resultIsOK = " + isResultIsOK());
    }
}

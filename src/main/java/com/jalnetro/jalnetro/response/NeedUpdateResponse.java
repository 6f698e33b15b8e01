package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of User/CheckVersion: whether a newer version exists (needUpdate) and whether this
 * version is below the minimum still served (needForceUpdate). User/UpdateBundleId answers in the
 * same form, with the result only.
 */
public class NeedUpdateResponse extends ServerResponse {

    private final String TAG = "NeedUpdateResponse";
    /**
     * Both flags start false, so a string answer, an array answer or an unread answer all mean no
     * update.
     */
    private boolean mNeedUpdate = false;
    private boolean mNeedForceUpdate = false;

    @Override
    public void parse(String response) {
        IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        // The array form leaves both flags false.
        IWLogs.i(TAG, "Respond = JSONArray. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject");
        // Missing flags mean no update is needed.
        mNeedUpdate = jsonObject.optBoolean("needUpdate", false);
        // The two flags are read independently, so needForceUpdate may be true while needUpdate is
        // false.
        mNeedForceUpdate = jsonObject.optBoolean("needForceUpdate", false);
    }

    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    public boolean isNeedForceUpdate() {
        return mNeedForceUpdate;
    }
}

/*
 * Reads the login answer object into a token and five profile strings, each through getString,
 * which maps a missing key or an explicit JSON null to a Java null. The string and array forms
 * only log, leaving every field null.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of User/Login: the user's token, sent back later in the Authorization-Token header,
 * and the profile the server keeps. A JSON null or a missing field comes back as null.
 */
public class UserLoginResponse extends ServerResponse {

    private final String TAG = "UserLoginResponse";
    private String mToken;
    private String mEmail;
    private String mName;
    private String mAddress;
    private String mPhone;
    private String mPostcode;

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
        mToken = getString(jsonObject, "token");
        mEmail = getString(jsonObject, "email");
        mName = getString(jsonObject, "name");
        mAddress = getString(jsonObject, "address");
        mPhone = getString(jsonObject, "phone");
        mPostcode = getString(jsonObject, "postcode");
    }

    /**
     * isNull is tested as well as has, so a key present with JSON null becomes null like a missing
     * key rather than text; any other value goes through optString, so a numeric postcode such as
     * 12345 comes back as "12345".
     */
    private String getString(JSONObject jsonObject, String field) {
        return jsonObject.has(field) && !jsonObject.isNull(field) ? jsonObject.optString(field) : null;
    }

    public String getToken() {
        return mToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPostcode() {
        return mPostcode;
    }
}

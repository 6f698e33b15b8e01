/*
 * Turns the zip-code answer, a JSON array, into a string array that getZipCodes hands out; the
 * string and object forms only log. mZipCodes starts as a zero-length array and is replaced only
 * once every element has been read.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of Restaurant/GetRestaurantZipCodesById: the restaurant's zip codes as an array of
 * strings. Any other form leaves the list empty.
 */
public class GetRestaurantZipCodesByIdResponse extends ServerResponse {

    private final String TAG = "GetRestaurantZipCodes";
    private String[] mZipCodes = new String[0];

    @Override
    public void parse(String response) {
        IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        IWLogs.i(TAG, "Respond = JSONArray");
        // Filled in a local first, so a JSONException partway leaves mZipCodes as it was (empty on
        // a fresh instance) rather than half filled; an empty array yields a zero-length result.
        String[] zipCodes = new String[jsonArray.length()];
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                zipCodes[i] = jsonArray.getString(i);
            }
            mZipCodes = zipCodes;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");
    }

    public String[] getZipCodes() {
        return mZipCodes;
    }
}

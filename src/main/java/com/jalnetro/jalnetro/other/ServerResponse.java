package com.jalnetro.jalnetro.other;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The base of every parsed server answer. build() hands the answer to the parse method that fits
 * its form (object, array or plain text). An object answer may carry the result fields
 * "resultIsOK" and "errorString"; an array answer counts as OK, and a text answer (anything that is
 * not JSON) as an error with that text.
 */
public abstract class ServerResponse {

    private static final String TAG = "ServerResponse";

    /**
     * The defaults mean an object answer without the result fields counts as success with no error
     * text.
     */
    private boolean mResultIsOK = true;
    private String mErrorString = "";

    public abstract void parse(String response);

    public abstract void parse(JSONArray jsonArray);

    public abstract void parse(JSONObject jsonObject);

    /**
     * Returns null when there is no answer, which IWaiterRequest shows as a connection error.
     * Otherwise returns this response, filled from the answer.
     */
    public ServerResponse build(String response) {
        if (response == null)
            return null;

        Object json;
        try {
            // Text that is not JSON can come back as a plain string or throw; both cases end in
            // the text branch below. The same goes for numbers and a bare null.
            json = new JSONTokener(response).nextValue();
        } catch (JSONException e) {
            IWLogs.e(TAG, "Could not parse server answer: " + e.getMessage());
            json = response;
        }

        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            // An explicit JSON null keeps the default instead of being read as a value.
            if (jsonObject.has("resultIsOK") && !jsonObject.isNull("resultIsOK"))
                mResultIsOK = jsonObject.optBoolean("resultIsOK");
            if (jsonObject.has("errorString") && !jsonObject.isNull("errorString"))
                mErrorString = jsonObject.optString("errorString");
            // The result fields are set before parse(), so subclasses can read them inside it.
            parse(jsonObject);
        } else if (json instanceof JSONArray) {
            parse((JSONArray) json);
        } else {
            mResultIsOK = false;
            // The whole raw answer becomes the error text.
            mErrorString = response;
            parse(response);
        }
        return this;
    }

    public boolean isResultIsOK() {
        return mResultIsOK;
    }

    public boolean hasError() {
        return !mResultIsOK;
    }

    /**
     * The server's error text, or an empty string when it sent none.
     */
    public String getErrorString() {
        return mErrorString;
    }
}

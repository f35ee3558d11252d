package com.hs.frmwk.json;

/**
 * The JSONException is thrown by the JSON classes when things are amiss; it is org.json's JSONException.
 */
public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }
}

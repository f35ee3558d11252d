package com.hs.frmwk.json;

/**
 * A JSONObject is an unordered collection of name/value pairs; it is org.json's JSONObject.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }
}

package com.hs.frmwk.json;

import java.io.Writer;

/**
 * JSONWriter writes JSON text to a stream; it is org.json's JSONWriter.
 */
public class JSONWriter extends org.json.JSONWriter {

    public JSONWriter(Writer w) {
        super(w);
    }
}

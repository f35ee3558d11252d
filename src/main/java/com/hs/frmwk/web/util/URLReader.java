/*
 * Applet helper that reads a path resolved against the page's document base and maps each byte to
 * one char without charset decoding; on any error it returns what was read so far.
 */
package com.hs.frmwk.web.util;

import java.applet.Applet;
import java.io.InputStream;
import java.net.URL;

public class URLReader extends Applet {
	public void init() {
	}
	
	public String readFromURL(String path) {
		StringBuffer result = new StringBuffer();
		try {
			URL url = new URL(getDocumentBase(), path);
			InputStream is = url.openStream();
			int b;
			while (-1 != (b=is.read())) {
				result.append((char)b);
			}	
		} catch(Exception e) {
		}
		return result.toString();
	}
}

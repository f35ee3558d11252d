/*
 * Copies bytes from a file or stream to an output stream, and writes an AgentException to a stream
 * as a small XML fault document.
 */
package com.hs.bf.web.wih.agent.util;

import com.hs.bf.web.wih.agent.AgentException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * IOUtil is responsible for the convenient utilities of stream. 
 *
 */

public class IOUtil {
	
	/**
	 * When true, every write is followed by a flush, so the receiver sees data as each buffer is
	 * copied.
	 */
	static boolean AUTO_FLUSH = true;
	static int BUFFER_LEN = 1024;
	
	public static void serialize(OutputStream os, File source) throws IOException {
		FileInputStream fis = new FileInputStream(source);
		try {
			serialize(os, fis);
		} finally {
			// The file stream is closed here even if copying fails; the stream overload closes its
			// buffered wrapper itself only on success.
			fis.close();
		}
	}
	
	public static void serialize(OutputStream os, InputStream source) throws IOException {
		final BufferedInputStream bis = new BufferedInputStream(source);
		
		byte [] bytes = new byte[BUFFER_LEN];
		int readLen = 0;
		// Reads up to 1024 bytes at a time until read returns -1 at end of stream, writing only
		// the readLen bytes actually filled.
		while(-1 != (readLen = bis.read(bytes))) {
			os.write(bytes,0,readLen);
			if (AUTO_FLUSH) os.flush();
		}
		bis.close();
	}
	
	public static void serialize(OutputStream os, AgentException e) throws IOException {
		// Output is UTF-8 to match the XML declaration; the writer wraps os but never closes it.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<WIHAGENTFAULT>");
		out.print("<FAULTCODE>");
		out.print(e.getNumber());
		out.println("</FAULTCODE>");
		out.print("<FAULTSTRING>");
		// Only the message is escaped; a null message prints as the text null.
		out.print(escapeXml(e.getMessage()));
		out.println("</FAULTSTRING>");
		out.print("<FAULTACTOR>");
		out.print(e.getActor());
		out.println("</FAULTACTOR>");
		out.println("</WIHAGENTFAULT>");
		if (AUTO_FLUSH) out.flush();
	}
	
	// escapes markup characters so the text stays well-formed element content
	private static String escapeXml(String text) {
		if (text == null) return "null";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

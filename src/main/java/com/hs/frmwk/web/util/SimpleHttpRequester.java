package com.hs.frmwk.web.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * host:port 의 path 를 HTTP GET 으로 요청하고 응답 본문을 읽어 버린다 (페이지 미리 읽기용).
 */
public class SimpleHttpRequester {

	private String host = "localhost";
	private int port = 80;
	private String path = "/";

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 요청을 보내고 응답을 끝까지 읽는다.
	 * @throws IOException 연결하지 못하거나 응답이 오류 (4xx, 5xx) 일 때
	 */
	public void openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http", host, port, path).openConnection();
		try {
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " " + path);
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			while (in.read(buffer) != -1) {
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}

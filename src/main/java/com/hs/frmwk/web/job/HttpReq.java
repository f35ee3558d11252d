package com.hs.frmwk.web.job;

/**
 * HttpReqs task 의 &lt;httpreq path="..."/&gt; 요소
 */
public class HttpReq {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

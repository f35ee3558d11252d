/*
 * STAND-IN: part of the stand-in for the BizFlow server client library (com.hs.bf.web.beans),
 * which cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.Serializable;

/**
 * A user out-parameter (the user who holds a check-out); "" when nobody.
 */
public class HWUser implements Serializable {

	private String userID = "";

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String toString() {
		return userID;
	}
}

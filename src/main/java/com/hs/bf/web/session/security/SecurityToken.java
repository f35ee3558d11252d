/*
 * Value object for a per-user token: a UUID string, creation time, user id and client IP, plus an
 * optional issuing URI and a list of URIs. toTokenString joins the UUID, the time in hex, and the
 * id, IP and issued URI each passed through SecurityTokenUtil.encryptString, with "^" between
 * fields. The String constructor splits and reverses this. The valid URI list and the dirty flag
 * are not carried in the token string. The dirty flag is only stored and exposed.
 */
package com.hs.bf.web.session.security;

import com.hs.ja.string.StringTokener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class SecurityToken implements Serializable {

	private final String TOKEN_DELIMITER = "^";
	
	private String userId;
	private String userClientIp;
	private long time;
	private String uuidString;
	private String issuedUri;
	private List validUriList;
	private boolean dirty = false;
	
	public SecurityToken(String userId, String userClientIp, String uuidString) {
		this.userId = userId;
		this.userClientIp = userClientIp;
		// Creation time in milliseconds, written in hex by toTokenString.
		this.time = System.currentTimeMillis();
		this.uuidString = uuidString;
	}
	
	public SecurityToken(String userId, String userClientIp, String uuidString, String issuedUri) {
		this(userId, userClientIp, uuidString);
		this.issuedUri = issuedUri;
	}
	
	public static SecurityToken createDummySecurityToken() {
	
		// Every field is empty, so toTokenString of this token returns an empty string.
		return new SecurityToken("", "", "", "");
	}
	
	public SecurityToken(String userId, String userClientIp, String uuidString, String issuedUri, String[] validUris) {
		this(userId, userClientIp, uuidString, issuedUri);
		// Arrays.asList gives a fixed-size list backed by the passed array.
		if (null != validUris) this.validUriList = Arrays.asList(validUris);

	}
	
	public SecurityToken(String userId, String userClientIp, String uuidString, String issuedUri, List validUriList) {
		this(userId, userClientIp, uuidString, issuedUri);
		this.validUriList = validUriList;
	}

	/**
	 * Fewer than four fields leaves every field at its default, null or 0. A fifth field sets
	 * issuedUri. The time field is read as hex, so "abc^18f^X^Y" gives time 399. A non-hex time
	 * throws NumberFormatException.
	 */
	public SecurityToken(String tokenString) {
		String[] tokens = StringTokener.get(tokenString, TOKEN_DELIMITER); 

		if (null != tokens && tokens.length > 3) {
			this.uuidString = tokens[0];
			this.time = Long.parseLong(tokens[1], 16);
			this.userId = SecurityTokenUtil.decryptString(tokens[2]);
			this.userClientIp = SecurityTokenUtil.decryptString(tokens[3]);
			
			if (tokens.length > 4) this.issuedUri = SecurityTokenUtil.decryptString(tokens[4]); 
		}
	}
	
	public String toTokenString() {
		StringBuffer tokenBuffer = new StringBuffer();
		
		// With no UUID the result is empty, with no delimiters at all.
		if (null != this.uuidString && this.uuidString.length() > 0) {
			tokenBuffer.append(this.uuidString); 
			tokenBuffer.append(TOKEN_DELIMITER); 
			// Hex without prefix, matching the radix-16 parse in the String constructor.
			tokenBuffer.append(Long.toHexString(time));
			tokenBuffer.append(TOKEN_DELIMITER);
			tokenBuffer.append(SecurityTokenUtil.encryptString(userId));
			tokenBuffer.append(TOKEN_DELIMITER);
			tokenBuffer.append(SecurityTokenUtil.encryptString(userClientIp));
			
			if (null != this.issuedUri) {
				tokenBuffer.append(TOKEN_DELIMITER);
				tokenBuffer.append(SecurityTokenUtil.encryptString(this.issuedUri));
			}
		}
		
		return tokenBuffer.toString();
	}
	
	@Override
	public String toString() {
		return "SecurityToken{" +
				"token='" + toTokenString() + '\'' + 
				", dirty='" + dirty + '\'' +
				", userId='" + userId + '\'' +
				", userClientIp='" + userClientIp + '\'' +
				", time=" + time +
				", uuidString='" + uuidString + '\'' +
				", issuedUri='" + issuedUri + '\'' +
				", validUriList=" + validUriList +
				'}';
	}

	public String getUserId() {
		return userId;
	}
	
	public String getUserClientIp() {
		return userClientIp;
	}

	public long getTime() {
		return time;
	}

	public String getUuidString() {
		return uuidString;
	}
	
	public String getIssuedUri() {
		return issuedUri;
	}

	public List getValidUriList() {
		return validUriList;
	}

	public void setValidUriList(List validUriList) {
		this.validUriList = validUriList;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}

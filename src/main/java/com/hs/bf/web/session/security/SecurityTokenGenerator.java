/*
 * Singleton factory for SecurityToken instances. Each token gets a fresh random UUID written as 32
 * hex digits. The formatting follows the UUID layout of 8-4-4-4-12 hex digit groups. Every public
 * method passes a null delimiter, so the groups are joined with nothing between them.
 */
package com.hs.bf.web.session.security;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SecurityTokenGenerator implements Serializable {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static SecurityTokenGenerator instance = new SecurityTokenGenerator();
	
	public static SecurityTokenGenerator getInstance() {
		return instance;
	}
	
	// Formats the UUID bits as hex groups 
	private String toUuidString(long mostSigBits, long leastSigBits){
		return toUuidString(mostSigBits, leastSigBits, "-");
	}
	
	/**
	 * Groups come from bits 63-32, 31-16 and 15-0 of the high word, then bits 63-48 and 47-0 of
	 * the low word. A null delimiter joins them directly.
	 */
	private String toUuidString(long mostSigBits, long leastSigBits, String delimiter){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( digits(mostSigBits >> 32, 8));
		if(null != delimiter) buffer.append(delimiter);
		buffer.append(digits(mostSigBits >> 16, 4));
		if(null != delimiter) buffer.append(delimiter);
		buffer.append(digits(mostSigBits, 4));
		if(null != delimiter) buffer.append(delimiter);
		buffer.append(digits(leastSigBits >> 48, 4));
		if(null != delimiter) buffer.append(delimiter);
		buffer.append(digits(leastSigBits, 12));
		
		return buffer.toString();
	}
	
	/** Returns val represented by the specified number of hex digits. */
	 private static String digits(long val, int digits) {
		 // hi is one bit just above the requested width. OR-ing it in keeps the leading zeros, and
		 // substring(1) drops that bit's "1". Example: val 0xA with 4 digits gives 0x1000A, then
		 // "1000a", then "000a".
		 long hi = 1L << (digits * 4);
		 return Long.toHexString(hi | (val & (hi - 1))).substring(1);
	 }
	 
	 private String getUuidString(String delimiter) {
		UUID uuid = UUID.randomUUID();
		Long msb = uuid.getMostSignificantBits();
		Long lsb = uuid.getLeastSignificantBits();
		
		return toUuidString(msb.longValue(), lsb.longValue(), delimiter);
	}

	public SecurityToken getSecurityToken(String userId, String clientIp) {
		return new SecurityToken(userId, clientIp, getUuidString(null));
	}

	public SecurityToken getSecurityToken(String userId, String clientIp, String uri) {
		return new SecurityToken(userId, clientIp, getUuidString(null), uri);
	}

	public SecurityToken getSecurityToken(String userId, String clientIp, String uri, String[] validUris) {
		return new SecurityToken(userId, clientIp, getUuidString(null), uri, validUris);
	}

	public SecurityToken getSecurityToken(String userId, String clientIp, String uri, List validUriList) {
		return new SecurityToken(userId, clientIp, getUuidString(null), uri, validUriList);
	}
}

/*
 * Settings for one URI: whether a token may be issued, whether and how it is verified, under what
 * condition, whether it is removed after verifying, a URI pattern kind, whether session tokens are
 * cleared, and extra valid URIs. The class only stores and reports these values. Only the valid
 * URI list has logic, in its add methods, and the verifying method is read through
 * isVerifyingMethodAuto.
 */
package com.hs.bf.web.session.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecurityTokenPolicy implements Serializable {

	private String uri;
	private boolean issuable = false;
	private boolean verifying = false;
	private boolean clearSessionTokens = false;
	private String verifyingMethod = null;
	private String verifyingCondition = null;
	/**
	 * The only constructor sets every field except validUriList, so these initial values are
	 * always replaced.
	 */
	private boolean removeTokenAfterVerifying = true;
	private String uriPattern = null;
	/**
	 * Stays null until one of the add methods runs; getValidUriList can therefore return null.
	 */
	private List<String> validUriList = null;

	public final static String VerifyingMethodManual = "manual";
	public final static String UriPatternRegEx = "regex";

	public SecurityTokenPolicy(String uri, boolean issuable, boolean verifying,
			String verifyingMethod, String verifyingCondition, boolean removeTokenAfterVerifying,
			String uriPattern, boolean clearSessionTokens) {
		this.uri = uri;
		this.issuable = issuable;
		this.verifying = verifying;
		this.verifyingMethod = verifyingMethod;
		this.verifyingCondition = verifyingCondition;
		this.removeTokenAfterVerifying = removeTokenAfterVerifying;
		this.uriPattern = uriPattern;
		this.clearSessionTokens = clearSessionTokens;
	}

	public void addValidUri(String uri) {
		// The list is created even when uri is null or empty. After any call, getValidUriList
		// returns a list rather than null.
		if (null == this.validUriList) this.validUriList = new ArrayList<String>();
		if (null != uri && uri.length() > 0) this.validUriList.add(uri);
	}
	
	public void addValidUris(String uris){
		// Splits on commas without trimming, so "/a, /b" stores "/a" and " /b". A null or empty
		// string adds nothing and creates no list.
		if (null != uris && uris.length() > 0) addValidUris(Arrays.asList(uris.split(",")));
	}
	
	public void addValidUris(List list) {
		if (null == validUriList) validUriList = new ArrayList<String>();
		// Takes a raw List, so its elements are not checked to be Strings.
		if (null != list && list.size() > 0) validUriList.addAll(list);
	}

	@Override
	public String toString() {
		return "SecurityTokenPolicy{" +
				"uri='" + uri + '\'' +
				", issuable=" + issuable +
				", verifying=" + verifying +
				", uriPattern='" + uriPattern + '\'' +
				", verifyingMethod='" + verifyingMethod + '\'' +
				", verifyingCondition='" + verifyingCondition + '\'' +
				", removeTokenAfterVerifying=" + removeTokenAfterVerifying +
				", clearSessionTokens=" + clearSessionTokens +
				", validUriList=" + validUriList +
				'}';
	}

	public List getValidUriList() {
		return validUriList;
	}

	public boolean isIssuable() {
		return issuable;
	}

	public void setIssuable(boolean issue) {
		this.issuable = issue;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isVerifying() {
		return verifying;
	}

	public void setVerifying(boolean verifying) {
		this.verifying = verifying;
	}

	public boolean isVerifyingMethodAuto() {
		// Any value except "manual", in any letter case, counts as automatic, including null.
		// "Manual" returns false, while "auto" or null return true.
		return !(VerifyingMethodManual.equalsIgnoreCase(verifyingMethod)); 
	}
	
	public String getVerifyingMethod() {
		return verifyingMethod;
	}

	public void setVerifyingMethod(String verifyingMethod) {
		this.verifyingMethod = verifyingMethod;
	}

	public String getVerifyingCondition() {
		return verifyingCondition;
	}

	public void setVerifyingCondition(String verifyingCondition) {
		this.verifyingCondition = verifyingCondition;
	}

	public boolean isRemoveTokenAfterVerifying() {
		return removeTokenAfterVerifying;
	}

	public void setRemoveTokenAfterVerifying(boolean removeTokenAfterVerifying) {
		this.removeTokenAfterVerifying = removeTokenAfterVerifying;
	}

	public String getUriPattern() {
		return uriPattern;
	}

	public void setUriPattern(String uriPattern) {
		this.uriPattern = uriPattern;
	}

	public boolean isClearSessionTokens() {
		return clearSessionTokens;
	}

	public void setClearSessionTokens(boolean clearSessionTokens) {
		this.clearSessionTokens = clearSessionTokens;
	}
}

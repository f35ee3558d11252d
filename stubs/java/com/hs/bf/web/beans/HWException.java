/*
 * STAND-IN: part of the stand-in for the BizFlow server client library (com.hs.bf.web.beans),
 * which cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

/**
 * An error reported by the BizFlow server, with its number.
 */
public class HWException extends Exception {

	private int number;

	public HWException(int number) {
		this(number, "BizFlow server error " + number);
	}

	public HWException(int number, String message) {
		super(message);
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}

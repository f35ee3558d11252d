/*
 * STAND-IN: part of the stand-in for the BizFlow server client library (com.hs.bf.web.beans),
 * which cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.Serializable;

/**
 * An int out-parameter of the server calls.
 */
public class HWInteger implements Serializable {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}

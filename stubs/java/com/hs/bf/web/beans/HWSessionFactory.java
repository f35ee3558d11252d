/*
 * STAND-IN: part of the stand-in for the BizFlow server client library (com.hs.bf.web.beans),
 * which cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.Serializable;

/**
 * Makes sessions to the BizFlow server (here the in-process stand-in).
 */
public class HWSessionFactory implements Serializable {

	public HWSession newInstance() {
		return new HWSession();
	}
}

/*
 * STAND-IN: part of the stand-in for the BizFlow server client library (com.hs.bf.web.beans),
 * which cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.Serializable;

/**
 * The cursor of a paged query (the ...Ex calls): the query it was opened for and when.
 */
public class HWQueryHandle implements Serializable {

	String query;
	long openedAt;
}

/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis.pipeline;

public interface PipeLineManagerMBean {

	String getPipeLineList() throws Exception;

	void addPipeLine(String pipeLine) throws Exception;

	void removePipeLine(String id);
}

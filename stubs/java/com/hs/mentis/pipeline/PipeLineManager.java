/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis.pipeline;

import com.hs.mentis.ManagerSupport;
import com.hs.mentis.XMLList;

/**
 * The pipelines of the ERA server (&lt;pipeline id=".."&gt;), kept in memory.
 */
public class PipeLineManager extends ManagerSupport implements PipeLineManagerMBean {

	private final XMLList pipeLines = new XMLList("pipelines");

	public PipeLineManager() {
		super(PipeLineManagerMBean.class);
	}

	public String getPipeLineList() throws Exception {
		return pipeLines.toEncodedString();
	}

	public void addPipeLine(String pipeLine) throws Exception {
		pipeLines.add(pipeLine);
	}

	public void removePipeLine(String id) {
		pipeLines.remove(id);
	}
}

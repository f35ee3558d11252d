package com.hs.bf.web.admin.webservice.config;

/**
 * An operation of the web service: &lt;activity name="submitOrder"&gt;&lt;variables&gt;...&lt;/variables&gt;&lt;/activity&gt;.
 * It starts the process with the values of its variables.
 */
public class Activity {

	private String name;
	private Variables variables;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Variables getVariables() {
		return variables;
	}

	public void setVariables(Variables variables) {
		this.variables = variables;
	}
}

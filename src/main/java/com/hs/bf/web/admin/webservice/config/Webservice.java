/*
 * Plain holder of one service mapping. XML2Source uses the service name as the generated class
 * name, the process definition name as the process each operation starts, and the activities as
 * its operations.
 */
package com.hs.bf.web.admin.webservice.config;

/**
 * The mapping of a process to a web service, read by Castor:
 * &lt;webservice service-name="OrderService" process-definition-name="Purchase Request"
 * WSDLStyle="rpc" WSDLUse="encoded"&gt;&lt;activities&gt;...&lt;/activities&gt;&lt;/webservice&gt;
 */
public class Webservice {

	private String serviceName;
	private String processDefinitionName;
	/**
	 * These default to rpc and encoded when the mapping sets no other value.
	 */
	private String WSDLStyle = "rpc";
	private String WSDLUse = "encoded";
	/**
	 * May stay null, in which case the generated class has no operations.
	 */
	private Activities activities;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

	public String getWSDLStyle() {
		return WSDLStyle;
	}

	public void setWSDLStyle(String style) {
		this.WSDLStyle = style;
	}

	public String getWSDLUse() {
		return WSDLUse;
	}

	public void setWSDLUse(String use) {
		this.WSDLUse = use;
	}

	public Activities getActivities() {
		return activities;
	}

	public void setActivities(Activities activities) {
		this.activities = activities;
	}
}

package com.hs.bf.web.admin.webservice.config;

/**
 * A parameter of an operation, set into the process variable of the same name:
 * &lt;variable name="Amount" type="int"/&gt; (string, int, long, double, boolean), or a type of an
 * external schema: &lt;variable name="Address" xsd="http://.../address.wsdl" subtype="Address"/&gt;
 * (its value is stored as the type's text).
 */
public class Variable {

	private String name;
	private String type = "string";
	private String xsd;
	private String subtype;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getXsd() {
		return xsd;
	}

	public void setXsd(String xsd) {
		this.xsd = xsd;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
}

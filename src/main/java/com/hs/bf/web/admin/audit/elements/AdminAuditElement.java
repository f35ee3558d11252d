/*
 * Keeps the element itself and serializes it twice: once at construction into the base string, and
 * again each time getComparedString is called. The two strings therefore differ by whatever was
 * changed in that same element object in between, which the inherited buildAudit turns into the
 * difference.
 */
package com.hs.bf.web.admin.audit.elements;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.SerializerImpl;

/**
 * Audit of a change to an XML element (a configuration): its XML when the audit is made and
 * when it is written.
 */
public class AdminAuditElement extends AdminAudit {

	private Element element;

	public AdminAuditElement(Element element, AdminAudit adminAudit) {
		super(adminAudit);
		initialize(element);
	}

	public AdminAuditElement(Element element, HttpServletRequest request) {
		super(request);
		initialize(element);
	}

	public AdminAuditElement(Element element, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request, event, objectID, objectType, objectName);
		initialize(element);
	}

	public AdminAuditElement(Element element, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request, event, objectID, objectType, objectName, description);
		initialize(element);
	}

	/**
	 * Each constructor calls this last, after the superclass has filled the audit, so the base is
	 * taken before the caller modifies the element.
	 */
	private void initialize(Element element) {
		this.element = element;
		setBaseString(toXML(element));
	}

	public String getComparedString() throws Exception {
		return toXML(element);
	}

	private static String toXML(Element element) {
		// A null element gives null for both the base and the compared string.
		if (null == element) {
			return null;
		}
		StringWriter out = new StringWriter();
		new SerializerImpl().serialize(out, element);
		return out.toString();
	}
}

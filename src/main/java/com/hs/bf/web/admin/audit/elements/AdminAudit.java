package com.hs.bf.web.admin.audit.elements;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.util.AdminAuditDiffUtil;
import com.hs.bf.web.beans.HWSessionInfo;

/**
 * One audit of an administrator's action: who (the user of the request's hwSessionInfo, the
 * client address), what (event, object ID, type and name, description, detail) and the
 * difference of the audited object between its base and compared text.
 */
public class AdminAudit implements AdminAuditItem {

	private String userID = "";
	private String userName = "";
	private String clientIP = "";
	private Date auditTime = new Date();
	private AuditEvent auditEvent = null;
	private String objectID = null;
	private AuditObjectType objectType = null;
	private String objectName = null;
	private String description = null;
	private String detail = null;
	private String baseString = null;
	private String difference = null;

	/**
	 * A new audit of the same action (user, event, object) as another.
	 */
	public AdminAudit(AdminAudit adminAudit) {
		this.userID = adminAudit.userID;
		this.userName = adminAudit.userName;
		this.clientIP = adminAudit.clientIP;
		this.auditEvent = adminAudit.auditEvent;
		this.objectID = adminAudit.objectID;
		this.objectType = adminAudit.objectType;
		this.objectName = adminAudit.objectName;
		this.description = adminAudit.description;
	}

	/**
	 * An audit by the user of the request.
	 */
	public AdminAudit(HttpServletRequest request) {
		this.clientIP = request.getRemoteAddr();
		HttpSession session = request.getSession(false);
		HWSessionInfo sessionInfo = null == session ? null : (HWSessionInfo) session.getAttribute("hwSessionInfo");
		if (null != sessionInfo) {
			this.userID = sessionInfo.get("USERID");
			this.userName = sessionInfo.get("NAME");
		}
	}

	public AdminAudit(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		this(request);
		this.auditEvent = event;
		this.objectID = objectID;
		this.objectType = objectType;
		this.objectName = objectName;
	}

	public AdminAudit(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		this(request, event, objectID, objectType, objectName);
		this.description = description;
	}

	public String getBaseString() {
		return baseString;
	}

	public void setBaseString(String baseString) {
		this.baseString = baseString;
	}

	/**
	 * @return the audited text now; an audit of an action alone has none
	 */
	public String getComparedString() throws Exception {
		return null;
	}

	/**
	 * Works out the difference between the base and the compared text.
	 */
	public void buildAudit() throws Exception {
		difference = AdminAuditDiffUtil.generateDifference(this, auditEvent);
	}

	public String getDifference() {
		return difference;
	}

	protected void setDifference(String difference) {
		this.difference = difference;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getClientIP() {
		return clientIP;
	}

	public Date getAuditTime() {
		return auditTime;
	}

	public AuditEvent getAuditEvent() {
		return auditEvent;
	}

	public void setAuditEvent(AuditEvent auditEvent) {
		this.auditEvent = auditEvent;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public AuditObjectType getObjectType() {
		return objectType;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getDescription() {
		return description;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}

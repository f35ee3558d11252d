/*
 * Collects audit items, and in buildAudit asks AdminAuditDiffUtil for each item's difference under
 * this audit's event. It strips any leading XML declaration from each result and joins the results
 * in insertion order inside one root element, which becomes this audit's difference.
 */
package com.hs.bf.web.admin.audit.elements;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.hs.bf.web.admin.audit.constants.AdminAuditConstant;
import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.util.AdminAuditDiffUtil;
import com.hs.bf.web.xmlrs.XMLResultSet;

/**
 * One audit of several items (files, record-set rows): their differences under &lt;ADMINAUDIT&gt;.
 */
public class AdminAuditItemList extends AdminAudit {

	/**
	 * Raw list; buildAudit casts each entry to AdminAuditItem, so only items added through the add
	 * methods belong here.
	 */
	private List items = new ArrayList();

	public AdminAuditItemList(AdminAudit adminAudit) {
		super(adminAudit);
	}

	public AdminAuditItemList(HttpServletRequest request) {
		super(request);
	}

	public AdminAuditItemList(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request, event, objectID, objectType, objectName);
	}

	public AdminAuditItemList(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request, event, objectID, objectType, objectName, description);
	}

	public void add(AdminAuditItem item) {
		items.add(item);
	}

	/**
	 * Adds a row of a record set, as it is now.
	 * @param flag not used
	 */
	public void add(XMLResultSet resultSet, int row, int flag) {
		items.add(new AdminAuditRecordItem(resultSet, row));
	}

	public void buildAudit() throws Exception {
		StringBuffer xml = new StringBuffer("<").append(AdminAuditConstant.XMLRootName).append('>');
		for (int i = 0; i < items.size(); i++) {
			String difference = AdminAuditDiffUtil.generateDifference((AdminAuditItem) items.get(i), getAuditEvent());
			// Items with no difference are skipped, so an audit whose items all yield null still
			// gets an empty root element, not null.
			if (null != difference) {
				// The declaration may only open a document, so it is cut from each part, e.g. "
				// <?xml version="1.0"?><FILE/>" becomes "<FILE/>".
				xml.append(difference.replaceFirst("^\\s*<\\?xml[^>]*\\?>", ""));
			}
		}
		setDifference(xml.append("</").append(AdminAuditConstant.XMLRootName).append('>').toString());
	}
}

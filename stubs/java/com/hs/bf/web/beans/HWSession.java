/*
 * STAND-IN: the client session of the BizFlow server, answering from the in-process
 * stand-in store (HWServer). The real server cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

/**
 * A session to the BizFlow server. Every call takes the session information that logIn gave
 * (except logIn, downloadSystemIniFile and getTerminology) and refuses an unknown session.
 */
public class HWSession implements Serializable {

	private static final long QUERY_HANDLE_LIFETIME = 10 * 60 * 1000;

	private static HWServer server() {
		return HWServer.getInstance();
	}

	private static String[] kv(Object... pairs) {
		String[] where = new String[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			where[i] = String.valueOf(pairs[i]);
		}
		return where;
	}

	/* ======================= session, system ======================= */

	public String logIn(String serverIP, int serverPort, String loginId, String password, boolean force) throws HWException {
		return server().logIn(loginId, password);
	}

	public void logOut(String sessionInfo) throws HWException {
		server().logOut(sessionInfo);
	}

	public String getCurrentServerTime(String sessionInfo) throws HWException {
		server().user(sessionInfo);
		return HWServer.now();
	}

	public void uploadUserINIFile(String sessionInfo) throws HWException {
		server().user(sessionInfo);
	}

	/**
	 * @return the path of a fresh copy of the system INI file
	 */
	public String downloadSystemIniFile(String serverIP, int serverPort) throws HWException {
		try {
			return HWServer.tempFile(".ini", Files.readAllBytes(server().dataFile("system.ini").toPath())).getAbsolutePath();
		} catch (IOException e) {
			throw new HWException(HWServer.ERR_NOT_FOUND, "No system INI: " + e.getMessage());
		}
	}

	public void setAlternativeServer(int availableCount, String[] serverIPs, String[] serverPorts) throws HWException {
		String[] servers = new String[Math.min(availableCount, serverIPs.length)];
		for (int i = 0; i < servers.length; i++) {
			servers[i] = serverIPs[i] + ":" + serverPorts[i];
		}
		server().setAlternativeServers(servers);
	}

	/**
	 * Writes one terminology file per locale (root, ITEMS, ITEM with NAME and VALUE) and returns
	 * &lt;TERMINOLOGIES&gt;&lt;TERMINOLOGY LOCALE=".." PATH=".."/&gt;...; outLocales gets the locales, comma-separated.
	 */
	public InputStream getTerminology(String serverIP, int serverPort, String scope, HWString outLocales) throws HWException {
		XMLResultSetImpl terms = server().select("HWTerminology", new String[0]);
		Map byLocale = new LinkedHashMap();
		for (int r = 0; r < terms.getRowCount(); r++) {
			String locale = terms.getFieldValueAt(r, "LOCALE");
			StringBuffer items = (StringBuffer) byLocale.get(locale);
			if (null == items) byLocale.put(locale, items = new StringBuffer());
			items.append("<ITEM><NAME>").append(HWServer.escape(terms.getFieldValueAt(r, "NAME")))
					.append("</NAME><VALUE>").append(HWServer.escape(terms.getFieldValueAt(r, "VALUE"))).append("</VALUE></ITEM>");
		}
		StringBuffer result = new StringBuffer("<TERMINOLOGIES>");
		StringBuffer locales = new StringBuffer();
		for (Object locale : byLocale.keySet()) {
			File file = HWServer.tempFile(".xml", HWServer.bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?><TERMINOLOGY LOCALE=\""
					+ locale + "\"><ITEMS>" + byLocale.get(locale) + "</ITEMS></TERMINOLOGY>"));
			result.append("<TERMINOLOGY LOCALE=\"").append(locale).append("\" PATH=\"").append(HWServer.escape(file.getAbsolutePath())).append("\"/>");
			locales.append(locales.length() > 0 ? "," : "").append(locale);
		}
		outLocales.setValue(locales.toString());
		return new ByteArrayInputStream(HWServer.bytes(result.append("</TERMINOLOGIES>").toString()));
	}

	/** one-way encryption of a password (SHA-256, Base64) */
	public void encryptString(String plain, HWString out) throws HWException {
		try {
			out.setValue(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(HWServer.bytes(plain))));
		} catch (Exception e) {
			throw new HWException(HWServer.ERR_NOT_ALLOWED, e.getMessage());
		}
	}

	/** the authority bits of the user on a folder (HWAuthorities: USERID, FOLDERID, AUTHORITY) */
	public int getAuthority(String sessionInfo, String serverId, int folderId) throws HWException {
		String userId = server().user(sessionInfo);
		String authority = server().getWhere("HWAuthorities", kv("USERID", userId, "FOLDERID", folderId), "AUTHORITY");
		return authority.length() == 0 ? 0 : Integer.parseInt(authority);
	}

	/* ======================= lists ======================= */

	private InputStream list(String sessionInfo, String table, byte[] filter) throws HWException {
		server().user(sessionInfo);
		return HWServer.stream(server().select(table, HWFilter.parse(filter)));
	}

	public InputStream getWorkitems(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWWorkitems", filter);
	}

	public InputStream getProcessDefinitions(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWProcessDefinitions", filter);
	}

	public InputStream getProcesses(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWProcesses", filter);
	}

	public InputStream getDMDocumentLists(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWDMDocuments", filter);
	}

	public InputStream getAppDefinitions(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWAppDefinitions", filter);
	}

	public InputStream getLDAPImportHistory(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWLDAPImportHistory", filter);
	}

	public InputStream getAttachments(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWAttachments", filter);
	}

	public InputStream getComments(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWComments", filter);
	}

	public InputStream getActivities(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWActivities", filter);
	}

	public InputStream getCustomAttributes(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWMData", filter);
	}

	public InputStream getRelevantDataCollection(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWRelData", filter);
	}

	public InputStream getManageMembers(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWOrgManagers", filter);
	}

	public InputStream getCheckOutList(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWCheckOutUsers", filter);
	}

	public InputStream getCoveList(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWCoveLists", filter);
	}

	public InputStream getJobTitles(String sessionInfo) throws HWException {
		return list(sessionInfo, "HWJobTitles", null);
	}

	/** licence counts as NAME/VALUE rows; each USED_ row counts the users of that licence type */
	public InputStream getLicenseInfoXML(String sessionInfo) throws HWException {
		server().user(sessionInfo);
		XMLResultSetImpl licenses = server().select("HWLicenses", new String[0]);
		XMLResultSetImpl users = server().select("HWUsers", new String[0]);
		for (int r = 0; r < licenses.getRowCount(); r++) {
			String name = licenses.getFieldValueAt(r, "NAME");
			if (!name.startsWith("USED_")) continue;
			int used = 0;
			for (int u = 0; u < users.getRowCount(); u++) {
				if (name.substring(5).equals(HWServer.value(users, u, "LICENSETYPE"))) used++;
			}
			licenses.setFieldValueAt(r, "VALUE", String.valueOf(used), false);
		}
		return HWServer.stream(licenses);
	}

	/**
	 * The participants of an activity (HWParticipant), or group memberships (HWGroupParticipant):
	 * there TYPE A or L asks for the authority groups or the licence groups (licsgrp...) that
	 * MEMBERID belongs to; another TYPE is the member's own (U, G), and ID the group.
	 */
	public InputStream getParticipants(String sessionInfo, byte[] filter) throws HWException {
		HWFilter f = HWFilter.parse(filter);
		String table = f.getName().toUpperCase().startsWith("HWGROUPPARTICIPANT") ? "HWGroupParticipants" : "HWParticipants";
		server().user(sessionInfo);
		String kind = null;
		HWFilter where = new HWFilter();
		for (int i = 0; i < f.getFilterItemCount(); i++) {
			String value = f.getFilterItemValue(i);
			if ("TYPE".equalsIgnoreCase(f.getFilterItemName(i)) && ("A".equals(value) || "L".equals(value))) kind = value;
			else where.addFilter(f.getFilterItemName(i), "E", value);
		}
		XMLResultSetImpl rows = server().select(table, where);
		if (null == kind) return HWServer.stream(rows);
		XMLResultSetImpl groups = HWServer.emptyLike(rows);
		for (int r = 0; r < rows.getRowCount(); r++) {
			String groupId = HWServer.value(rows, r, "USERGROUPID");
			if ("L".equals(kind) ? groupId.startsWith("licsgrp") : -1 != HWServer.find(server().table("HWAuthorityGroups"), kv("ID", groupId))) {
				HWServer.copyRow(rows, r, groups);
			}
		}
		return HWServer.stream(groups);
	}

	/** users; a filter on ID with "=" is the same as "E" */
	public InputStream getUsers(String sessionInfo, byte[] filter) throws HWException {
		return list(sessionInfo, "HWUsers", filter);
	}

	/**
	 * Departments; the pseudo-fields MyParentDeptIDForChildren (the children of a department)
	 * and MyDeptIDForParentsSiblingChildren (the children of a department and of each of its
	 * ancestors) select by the tree.
	 */
	public InputStream getDepartments(String sessionInfo, byte[] filter) throws HWException {
		server().user(sessionInfo);
		return HWServer.stream(tree("HWDepartments", "PARENTDEPTID", HWFilter.parse(filter),
				"MyParentDeptIDForChildren", "MyDeptIDForParentsSiblingChildren"));
	}

	/**
	 * Groups: hierarchies (HWUserGroupHierarchy), authority groups (HWAuthorityGroup), or user
	 * groups (HWUserGroup), by the tree (MyParentGroupIDForChildren,
	 * MyGroupIDForParentsSiblingChildren) or by a member (USERID).
	 */
	public InputStream getGroups(String sessionInfo, byte[] filter) throws HWException {
		server().user(sessionInfo);
		HWFilter f = HWFilter.parse(filter);
		String name = f.getName().toUpperCase();
		if (name.startsWith("HWUSERGROUPHIERARCHY")) {
			return HWServer.stream(server().select("HWUserGroupHierarchies", f));
		}
		if (name.startsWith("HWAUTHORITYGROUP")) {
			return HWServer.stream(server().select("HWAuthorityGroups", f));
		}
		for (int i = 0; i < f.getFilterItemCount(); i++) {
			if ("USERID".equalsIgnoreCase(f.getFilterItemName(i))) {
				XMLResultSetImpl groups = server().table("HWUserGroups");
				XMLResultSetImpl result = HWServer.emptyLike(groups);
				for (int r = 0; r < groups.getRowCount(); r++) {
					if (-1 != HWServer.find(server().table("HWGroupParticipants"),
							kv("USERGROUPID", HWServer.value(groups, r, "ID"), "PARTICIPANTID", f.getFilterItemValue(i)))) {
						HWServer.copyRow(groups, r, result);
					}
				}
				return HWServer.stream(result);
			}
		}
		return HWServer.stream(tree("HWUserGroups", "PARENTID", f, "MyParentGroupIDForChildren", "MyGroupIDForParentsSiblingChildren"));
	}

	private XMLResultSetImpl tree(String tableName, String parentField, HWFilter filter, String childrenOf, String siblingsOf) {
		HWServer s = server();
		synchronized (s) {
			XMLResultSetImpl table = s.table(tableName);
			List parents = null;
			for (int i = 0; i < filter.getFilterItemCount(); i++) {
				String item = filter.getFilterItemName(i);
				String id = filter.getFilterItemValue(i);
				if (childrenOf.equalsIgnoreCase(item)) {
					parents = new ArrayList();
					parents.add(id);
				} else if (siblingsOf.equalsIgnoreCase(item)) {
					parents = new ArrayList();
					for (String at = id; at.length() > 0 && !parents.contains(at); at = s.getWhere(tableName, kv("ID", at), parentField)) {
						parents.add(at);
					}
					parents.add(s.getWhere(tableName, kv("ID", parents.get(parents.size() - 1)), parentField));
				}
			}
			String[] where = HWServer.where(table, filter);
			XMLResultSetImpl result = HWServer.emptyLike(table);
			for (int r = 0; r < table.getRowCount(); r++) {
				if (HWServer.matches(table, r, where)
						&& (null == parents || parents.contains(HWServer.value(table, r, parentField)))) {
					HWServer.copyRow(table, r, result);
				}
			}
			return result;
		}
	}

	/* ======================= paged lists ======================= */

	private XMLResultSetImpl page(String sessionInfo, String table, byte[] filter, HWQueryHandle handle,
			int pageSize, int absolutePage, HWInteger pageCount, HWInteger recordCount) throws HWException {
		server().user(sessionInfo);
		String query = table + new String(null == filter ? new byte[0] : filter);
		long now = System.currentTimeMillis();
		if (null != handle.query && (!handle.query.equals(query) || now - handle.openedAt > QUERY_HANDLE_LIFETIME)) {
			handle.query = null;
			throw new HWException(HWServer.ERR_QUERY_EXPIRED, "The query handle has expired.");
		}
		handle.query = query;
		handle.openedAt = now;
		XMLResultSetImpl all = server().select(table, HWFilter.parse(filter));
		int size = pageSize > 0 ? pageSize : Math.max(1, all.getRowCount());
		int pages = (all.getRowCount() + size - 1) / size;
		pageCount.setValue(pages);
		int page = Math.max(1, absolutePage);
		if (page > Math.max(1, pages)) {
			throw new HWException(HWServer.ERR_NO_MORE_PAGES, "No more pages.");
		}
		XMLResultSetImpl result = HWServer.emptyLike(all);
		for (int r = (page - 1) * size; r < Math.min(all.getRowCount(), page * size); r++) {
			HWServer.copyRow(all, r, result);
		}
		// the rows of this page: the caller adds the pages before it
		recordCount.setValue(result.getRowCount());
		return result;
	}

	public InputStream getWorkitemsEx(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, HWInteger pageCount, HWInteger recCount) throws HWException {
		return HWServer.stream(page(si, "HWWorkitems", filter, qh, pageSize, absPage, pageCount, recCount));
	}

	public InputStream getProcessDefinitionsEx(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, HWInteger pageCount, HWInteger recCount) throws HWException {
		return HWServer.stream(page(si, "HWProcessDefinitions", filter, qh, pageSize, absPage, pageCount, recCount));
	}

	public InputStream getProcessesEx(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, HWInteger pageCount, HWInteger recCount) throws HWException {
		return HWServer.stream(page(si, "HWProcesses", filter, qh, pageSize, absPage, pageCount, recCount));
	}

	/**
	 * The file of a page: the record set as it is (the raw file), or, when xml is asked, the
	 * bf:recordset form whose fields have the short lower-case IDs (svrid, procid, witemseq,
	 * actseq, passwdflag, ...), a workitem's process variables in rlvntdatalist.
	 */
	private File pageFile(XMLResultSetImpl page, boolean xml) throws HWException {
		if (!xml) {
			return HWServer.tempFile(".xml", page.toByteArray());
		}
		String name = page.getProperty("NAME");
		String[] fields = page.getFieldNames();
		StringBuffer bf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		bf.append("<bf:recordset xmlns:bf=\"http://www.handysoft.com/bizflow\" name=\"").append(name).append("\">\n");
		bf.append("<bf:fields name=\"").append(name).append("\" count=\"").append(fields.length).append("\">");
		for (int i = 0; i < fields.length; i++) {
			bf.append("<bf:field id=\"").append(bfId(name, fields[i])).append("\"/>");
		}
		bf.append("</bf:fields>\n<bf:recs name=\"").append(name).append("\" count=\"").append(page.getRowCount()).append("\">\n");
		for (int r = 0; r < page.getRowCount(); r++) {
			bf.append("<bf:rec>");
			for (int i = 0; i < fields.length; i++) {
				bf.append("<bf:fld id=\"").append(bfId(name, fields[i])).append("\" val=\"")
						.append(HWServer.escape(page.getFieldValueAt(r, fields[i]))).append("\"/>");
			}
			if ("HWWorkitems".equalsIgnoreCase(name)) {
				XMLResultSetImpl vars = server().select("HWRelData", kv("PROCESSID", page.getFieldValueAt(r, "PROCESSID")));
				StringBuffer list = new StringBuffer();
				for (int v = 0; v < vars.getRowCount(); v++) {
					list.append(vars.getFieldValueAt(v, "NAME")).append('=').append(vars.getFieldValueAt(v, "VALUE")).append("~\\_");
				}
				bf.append("<bf:fld id=\"rlvntdatalist\" val=\"").append(HWServer.escape(list.toString())).append("\"/>");
			}
			bf.append("</bf:rec>\n");
		}
		bf.append("</bf:recs>\n</bf:recordset>\n");
		return HWServer.tempFile(".xml", HWServer.bytes(bf.toString()));
	}

	/** the short ID of a field in the bf:recordset form */
	private static String bfId(String setName, String field) {
		if ("SERVERID".equals(field)) return "svrid";
		if ("PROCESSID".equals(field)) return "procid";
		if ("ACTIVITYSEQUENCE".equals(field)) return "actseq";
		if ("PASSWORDFLAG".equals(field)) return "passwdflag";
		if ("SEQUENCE".equals(field) && "HWWorkitems".equalsIgnoreCase(setName)) return "witemseq";
		return field.toLowerCase();
	}

	public File getWorkitemsExFile(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, boolean xml, HWInteger pageCount, HWInteger recCount) throws HWException {
		return pageFile(page(si, "HWWorkitems", filter, qh, pageSize, absPage, pageCount, recCount), xml);
	}

	public File getProcessDefinitionsExFile(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, boolean xml, HWInteger pageCount, HWInteger recCount) throws HWException {
		return pageFile(page(si, "HWProcessDefinitions", filter, qh, pageSize, absPage, pageCount, recCount), xml);
	}

	public File getProcessesExFile(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, boolean xml, HWInteger pageCount, HWInteger recCount) throws HWException {
		return pageFile(page(si, "HWProcesses", filter, qh, pageSize, absPage, pageCount, recCount), xml);
	}

	public File getGlobalRelevantDataCollectionExFile(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, boolean xml, HWInteger pageCount, HWInteger recCount) throws HWException {
		return pageFile(page(si, "HWGRelData", filter, qh, pageSize, absPage, pageCount, recCount), xml);
	}

	public File getGlobalRelevantDataHistoryExFile(String si, byte[] filter, HWQueryHandle qh, int pageSize, int absPage, boolean xml, HWInteger pageCount, HWInteger recCount) throws HWException {
		return pageFile(page(si, "HWGRelAudits", filter, qh, pageSize, absPage, pageCount, recCount), xml);
	}

	/* ======================= workitems and processes ======================= */

	/** the row of a workitem in the store, or HWException 4341 */
	private static int workitem(HWServer s, int processId, int workitemSeq) throws HWException {
		return HWServer.row(s.table("HWWorkitems"), kv("PROCESSID", processId, "SEQUENCE", workitemSeq),
				"Workitem " + processId + "/" + workitemSeq);
	}

	/** refuses a workitem that another user holds checked out */
	private static void notHeldByOther(HWServer s, int row, String userId) throws HWException {
		String holder = HWServer.value(s.table("HWWorkitems"), row, "CHECKOUTUSERID");
		if (holder.length() > 0 && !holder.equals(userId)) {
			throw new HWException(HWServer.ERR_CHECKED_OUT, "The workitem is checked out by " + s.userName(holder) + ".");
		}
	}

	public Map<String, InputStream> getWorkitemInfoEx(String sessionInfo, int processId, int workitemSeq, boolean archived, long mode) throws HWException {
		HWServer s = server();
		s.user(sessionInfo);
		synchronized (s) {
			int row = workitem(s, processId, workitemSeq);
			XMLResultSetImpl workitems = s.table("HWWorkitems");
			Map<String, InputStream> info = new HashMap<String, InputStream>();
			info.put("HWProcesses", HWServer.stream(s.select("HWProcesses", kv("ID", processId))));
			info.put("HWWorkitems", HWServer.stream(s.select("HWWorkitems", kv("PROCESSID", processId, "SEQUENCE", workitemSeq))));
			info.put("HWRelData", HWServer.stream(s.select("HWRelData", kv("PROCESSID", processId))));
			info.put("HWResponses", HWServer.stream(s.select("HWResponses",
					kv("RESPONSEGROUPID", HWServer.value(workitems, row, "RESPONSEGROUPID")))));
			info.put("HWApplications", HWServer.stream(s.select("HWApplications", kv("PROCESSID", processId, "WORKITEMSEQUENCE", workitemSeq))));
			info.put("HWAttachments", HWServer.stream(s.select("HWAttachments", kv("PROCESSID", processId))));
			info.put("HWComments", HWServer.stream(s.select("HWComments", kv("PROCESSID", processId))));
			return info;
		}
	}

	public void checkOutWorkitem(String sessionInfo, String serverId, int processId, int workitemSeq, boolean force, HWString checkOutUserId) throws HWException {
		HWServer s = server();
		String userId = s.user(sessionInfo);
		synchronized (s) {
			int row = workitem(s, processId, workitemSeq);
			XMLResultSetImpl workitems = s.table("HWWorkitems");
			String holder = HWServer.value(workitems, row, "CHECKOUTUSERID");
			if (holder.length() > 0 && !holder.equals(userId) && !force) {
				checkOutUserId.setValue(holder);
				return;
			}
			workitems.setFieldValueAt(row, "CHECKOUTUSERID", userId, false);
			if ("I".equals(HWServer.value(workitems, row, "STATE"))) {
				workitems.setFieldValueAt(row, "STATE", "R", false);
			}
			checkOutUserId.setValue(userId);
		}
	}

	public void checkInWorkitem(String sessionInfo, String serverId, int processId, int workitemSeq) throws HWException {
		HWServer s = server();
		String userId = s.user(sessionInfo);
		synchronized (s) {
			int row = workitem(s, processId, workitemSeq);
			notHeldByOther(s, row, userId);
			s.table("HWWorkitems").setFieldValueAt(row, "CHECKOUTUSERID", "", false);
		}
	}

	public void updateWorkitemStartDate(String sessionInfo, String serverId, int processId, int activitySeq, int workitemSeq) throws HWException {
		HWServer s = server();
		s.user(sessionInfo);
		synchronized (s) {
			s.table("HWWorkitems").setFieldValueAt(workitem(s, processId, workitemSeq), "STARTDATE", HWServer.now(), false);
		}
	}

	/** writes the changed applications, attachments, comments and variables a workitem sends; new rows get their creator */
	private static void applyWork(HWServer s, String userId, byte[] apps, String[] appFiles, byte[] atts, String[] attFiles,
			byte[] comments, byte[] vars, String[] varFiles) throws HWException {
		String name = s.userName(userId);
		String now = HWServer.now();
		s.apply("HWApplications", apps, new String[] { "PROCESSID", "WORKITEMAPPSEQUENCE" }, appFiles);
		s.apply("HWAttachments", stamp(atts, kv("CREATOR", userId, "CREATORNAME", name, "CREATIONDATE", now)), new String[] { "PROCESSID", "ID" }, attFiles);
		s.apply("HWComments", stamp(comments, kv("CREATORID", userId, "CREATORNAME", name, "CREATIONDATE", now)), new String[] { "PROCESSID", "ID" }, null);
		s.apply("HWRelData", vars, new String[] { "PROCESSID", "NAME" }, varFiles);
	}

	/** the record set with the empty fields of its added rows set to those values */
	private static byte[] stamp(byte[] xml, String[] values) throws HWException {
		if (null == xml || xml.length == 0) return xml;
		XMLResultSetImpl rs = changes(xml);
		for (int r = 0; r < rs.getRowCount(); r++) {
			if ('A' != rs.getRowDirty(r)) continue;
			for (int i = 0; i + 1 < values.length; i += 2) {
				if (HWServer.value(rs, r, values[i]).length() == 0) rs.setFieldValueAt(r, values[i], values[i + 1], false);
			}
		}
		return rs.toByteArray();
	}

	/** all rows of a record set that was sent, with their flags */
	private static XMLResultSetImpl changes(byte[] xml) throws HWException {
		XMLResultSetImpl rs = new XMLResultSetImpl();
		if (null != xml && xml.length > 0) rs.parse(new ByteArrayInputStream(xml));
		rs.setFilter(15);
		return rs;
	}

	/**
	 * Refuses to complete a workitem whose mandatory applications are not completed, or whose
	 * activity asks for a comment (ACTIVITYINFO bit 16) that the user has not written.
	 */
	private static void checkRequired(HWServer s, int row, String userId, byte[] apps, byte[] comments) throws HWException {
		XMLResultSetImpl workitems = s.table("HWWorkitems");
		String processId = HWServer.value(workitems, row, "PROCESSID");
		String workitemSeq = HWServer.value(workitems, row, "SEQUENCE");
		XMLResultSetImpl sentApps = changes(apps);
		XMLResultSetImpl stored = s.select("HWApplications", kv("PROCESSID", processId, "WORKITEMSEQUENCE", workitemSeq));
		for (int r = 0; r < stored.getRowCount(); r++) {
			if (!"M".equals(HWServer.value(stored, r, "MANDATORY"))) continue;
			String appSeq = HWServer.value(stored, r, "WORKITEMAPPSEQUENCE");
			int sent = HWServer.find(sentApps, kv("WORKITEMAPPSEQUENCE", appSeq));
			String state = -1 == sent ? HWServer.value(stored, r, "STATE") : HWServer.value(sentApps, sent, "STATE");
			if (!"C".equals(state)) {
				throw new HWException(HWServer.ERR_MANDATORY_APPLICATION, "The mandatory application " + HWServer.value(stored, r, "NAME") + " is not completed.");
			}
		}
		String info = HWServer.value(workitems, row, "ACTIVITYINFO");
		if (info.length() > 0 && 16 == (Integer.parseInt(info) & 16)) {
			boolean written = -1 != HWServer.find(s.table("HWComments"),
					kv("PROCESSID", processId, "WORKITEMSEQUENCE", workitemSeq, "CREATORID", userId));
			XMLResultSetImpl sentComments = changes(comments);
			for (int r = 0; r < sentComments.getRowCount(); r++) {
				written |= 'A' == sentComments.getRowDirty(r) && workitemSeq.equals(HWServer.value(sentComments, r, "WORKITEMSEQUENCE"))
						&& HWServer.value(sentComments, r, "CONTENTS").trim().length() > 0;
			}
			if (!written) {
				throw new HWException(HWServer.ERR_COMMENT_REQUIRED, "A comment is required to complete this workitem.");
			}
		}
	}

	public void completeWorkitem(String si, String serverId, int processId, int activitySeq, int workitemSeq, int responseId,
			int completeOption, int priority, byte[] apps, String[] appFiles, byte[] atts, String[] attFiles, String subProcInfoFile,
			String signFile, byte[] comments, String sqlParameters, byte[] vars, String[] varFiles) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			int row = workitem(s, processId, workitemSeq);
			notHeldByOther(s, row, userId);
			XMLResultSetImpl workitems = s.table("HWWorkitems");
			if ("C".equals(HWServer.value(workitems, row, "STATE"))) {
				throw new HWException(HWServer.ERR_NOT_ALLOWED, "The workitem is already completed.");
			}
			checkRequired(s, row, userId, apps, comments);
			applyWork(s, userId, apps, appFiles, atts, attFiles, comments, vars, varFiles);
			s.update("HWWorkitems", kv("PROCESSID", processId, "SEQUENCE", workitemSeq), kv("STATE", "C",
					"COMPLETIONDATE", HWServer.now(), "RESPONSEID", responseId, "CHECKOUTUSERID", ""));
			route(s, processId, activitySeq, workitemSeq);
		}
	}

	public void completeWorkitemBySync(String si, String serverId, int processId, int activitySeq, int workitemSeq, int responseId,
			int completeOption, int priority, byte[] apps, String[] appFiles, byte[] atts, String[] attFiles, String subProcInfoFile,
			String signFile, byte[] comments, String sqlParameters, byte[] vars, String[] varFiles) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			notHeldByOther(s, workitem(s, processId, workitemSeq), userId);
			applyWork(s, userId, apps, appFiles, atts, attFiles, comments, vars, varFiles);
		}
	}

	/**
	 * After an activity completes: a workitem for the next activity of the definition, or the
	 * process completes when there is none.
	 */
	private static void route(HWServer s, int processId, int activitySeq, int fromWorkitemSeq) {
		String definitionId = s.getWhere("HWProcesses", kv("ID", processId), "DEFINITIONID");
		String next = s.getWhere("HWActivityDefinitions", kv("PROCESSDEFINITIONID", definitionId, "SEQUENCE", activitySeq), "NEXTSEQUENCE");
		s.update("HWActivities", kv("PROCESSID", processId, "SEQUENCE", activitySeq), kv("STATE", "C"));
		if (next.length() == 0) {
			s.update("HWProcesses", kv("ID", processId), kv("STATE", "C", "COMPLETIONDATE", HWServer.now()));
		} else {
			createWorkitem(s, processId, definitionId, next, null, fromWorkitemSeq);
		}
	}

	/**
	 * Adds a workitem for an activity of the definition; its participant is the definition's
	 * (INITIATOR: the process initiator) unless one is given.
	 */
	private static int createWorkitem(HWServer s, int processId, String definitionId, String activitySeq, String participant, int fromWorkitemSeq) {
		XMLResultSetImpl activities = s.table("HWActivityDefinitions");
		int act = HWServer.find(activities, kv("PROCESSDEFINITIONID", definitionId, "SEQUENCE", activitySeq));
		if (null == participant) {
			participant = HWServer.value(activities, act, "PARTICIPANT");
			if ("INITIATOR".equals(participant)) {
				participant = s.getWhere("HWProcesses", kv("ID", processId), "INITIATORID");
			}
		}
		int seq = 1;
		XMLResultSetImpl workitems = s.table("HWWorkitems");
		for (int r = 0; r < workitems.getRowCount(); r++) {
			if (String.valueOf(processId).equals(HWServer.value(workitems, r, "PROCESSID"))) {
				seq = Math.max(seq, Integer.parseInt(HWServer.value(workitems, r, "SEQUENCE")) + 1);
			}
		}
		String activityName = HWServer.value(activities, act, "NAME");
		s.insert("HWWorkitems", kv("SERVERID", s.serverId(), "PROCESSID", processId, "SEQUENCE", seq,
				"ACTIVITYSEQUENCE", activitySeq, "ACTIVITYNAME", activityName, "ACTIVITYTYPE", HWServer.value(activities, act, "TYPE"),
				"STATE", "I", "PARTICIPANT", participant, "PARTICIPANTNAME", s.userName(participant), "PARTICIPANTTYPE", "U",
				"PROCESSNAME", s.getWhere("HWProcesses", kv("ID", processId), "NAME"), "PRIORITY", "0",
				"RESPONSEGROUPID", HWServer.value(activities, act, "RESPONSEGROUPID"), "RESPONSEID", "0",
				"CREATIONDATE", HWServer.now(), "COMPLETIONDATE", "", "REPLYFROMSEQUENCE", fromWorkitemSeq, "CHECKOUTUSERID", "",
				"ACTIVITYINFO", HWServer.value(activities, act, "ACTIVITYINFO")));
		XMLResultSetImpl appDefs = s.table("HWActivityApplications");
		for (int r = 0; r < appDefs.getRowCount(); r++) {
			if (!HWServer.matches(appDefs, r, kv("PROCESSDEFINITIONID", definitionId, "ACTIVITYSEQUENCE", activitySeq))) continue;
			String appSeq = s.nextId("HWApplications", "WORKITEMAPPSEQUENCE");
			int app = s.insert("HWApplications", kv("SERVERID", s.serverId(), "PROCESSID", processId, "WORKITEMSEQUENCE", seq,
					"ACTIVITYSEQUENCE", activitySeq, "WORKITEMAPPSEQUENCE", appSeq, "STATE", "N", "CHECKOUTUSERID", "", "MAPID", "1",
					"INITOPTION", "N", "COMPLETIONCOUNT", "0", "DIGITALSIGNATURE", "F", "UPDATABLE", "T", "INVOKEDMETHOD", "",
					"INRLVNTDATASEQ", "0", "OUTRLVNTDATASEQ", "0"));
			String[] fields = { "APPDEFINITIONID", "NAME", "MANDATORY", "TYPE", "EXTNAME", "CONTENT" };
			for (int i = 0; i < fields.length; i++) {
				s.table("HWApplications").setFieldValueAt(app, fields[i], HWServer.value(appDefs, r, fields[i]), false);
			}
		}
		if (0 == s.update("HWActivities", kv("PROCESSID", processId, "SEQUENCE", activitySeq), kv("STATE", "R"))) {
			s.insert("HWActivities", kv("SERVERID", s.serverId(), "PROCESSID", processId, "SEQUENCE", activitySeq,
					"NAME", activityName, "STATE", "R"));
		}
		return seq;
	}

	/** the workitem goes back to the participant of the workitem it came from */
	public void rejectWorkitem(String si, String serverId, int processId, int activitySeq, int workitemSeq,
			byte[] apps, String[] appFiles, byte[] atts, String[] attFiles, byte[] comments) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			int row = workitem(s, processId, workitemSeq);
			notHeldByOther(s, row, userId);
			XMLResultSetImpl workitems = s.table("HWWorkitems");
			String from = HWServer.value(workitems, row, "REPLYFROMSEQUENCE");
			int previous = HWServer.find(workitems, kv("PROCESSID", processId, "SEQUENCE", from));
			if (from.length() == 0 || "0".equals(from) || -1 == previous) {
				throw new HWException(HWServer.ERR_NOT_ALLOWED, "The first activity of a process cannot be rejected.");
			}
			applyWork(s, userId, apps, appFiles, atts, attFiles, comments, null, null);
			String prevActivity = HWServer.value(workitems, previous, "ACTIVITYSEQUENCE");
			String prevParticipant = HWServer.value(workitems, previous, "PARTICIPANT");
			String prevFrom = HWServer.value(workitems, previous, "REPLYFROMSEQUENCE");
			s.update("HWWorkitems", kv("PROCESSID", processId, "SEQUENCE", workitemSeq),
					kv("STATE", "D", "COMPLETIONDATE", HWServer.now(), "CHECKOUTUSERID", ""));
			s.update("HWActivities", kv("PROCESSID", processId, "SEQUENCE", activitySeq), kv("STATE", "J"));
			createWorkitem(s, processId, s.getWhere("HWProcesses", kv("ID", processId), "DEFINITIONID"), prevActivity,
					prevParticipant, prevFrom.length() == 0 ? 0 : Integer.parseInt(prevFrom));
		}
	}

	public void forwardWorkitem(String si, String serverId, int processId, int activitySeq, int workitemSeq,
			String targetServerId, String targetMemberId) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			int row = workitem(s, processId, workitemSeq);
			notHeldByOther(s, row, userId);
			String name = s.userName(targetMemberId);
			if (name.length() == 0) {
				throw new HWException(HWServer.ERR_NOT_FOUND, "No member " + targetMemberId + ".");
			}
			s.update("HWWorkitems", kv("PROCESSID", processId, "SEQUENCE", workitemSeq),
					kv("PARTICIPANT", targetMemberId, "PARTICIPANTNAME", name, "STATE", "I", "CHECKOUTUSERID", ""));
		}
	}

	/**
	 * Takes back a completed workitem of the caller while the workitems that followed it have
	 * not been started: those are removed and it runs again.
	 */
	public void recallWorkitem(String si, String serverId, int processId, int activitySeq, int workitemSeq) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			int row = workitem(s, processId, workitemSeq);
			XMLResultSetImpl workitems = s.table("HWWorkitems");
			if (!"C".equals(HWServer.value(workitems, row, "STATE")) || !userId.equals(HWServer.value(workitems, row, "PARTICIPANT"))) {
				throw new HWException(HWServer.ERR_NOT_ALLOWED, "Only a workitem you completed can be recalled.");
			}
			String[] following = kv("PROCESSID", processId, "REPLYFROMSEQUENCE", workitemSeq);
			for (int r = 0; r < workitems.getRowCount(); r++) {
				if (HWServer.matches(workitems, r, following) && !"I".equals(HWServer.value(workitems, r, "STATE"))) {
					throw new HWException(HWServer.ERR_NOT_ALLOWED, "The next activity has already started.");
				}
			}
			for (int r = 0; r < workitems.getRowCount(); r++) {
				if (HWServer.matches(workitems, r, following)) {
					s.update("HWActivities", kv("PROCESSID", processId, "SEQUENCE", HWServer.value(workitems, r, "ACTIVITYSEQUENCE")), kv("STATE", "N"));
				}
			}
			s.delete("HWWorkitems", following);
			s.update("HWWorkitems", kv("PROCESSID", processId, "SEQUENCE", workitemSeq), kv("STATE", "I", "COMPLETIONDATE", ""));
			s.update("HWActivities", kv("PROCESSID", processId, "SEQUENCE", activitySeq), kv("STATE", "R"));
			s.update("HWProcesses", kv("ID", processId), kv("STATE", "R", "COMPLETIONDATE", ""));
		}
	}

	/**
	 * Starts a process of a definition: its variables from the definition (then the values
	 * sent), a workitem of the first activity. Returns that workitem when asked.
	 */
	public InputStream startProcess(String si, String defServerId, int definitionId, String name, boolean urgent, boolean usePassword,
			int instanceFolderId, int archiveFolderId, String description, byte[] attributes, byte[] variables, String[] variableFiles,
			byte[] attachments, String[] attachFiles, boolean needWorkitem, HWInteger processIdOut) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			HWServer.row(s.table("HWProcessDefinitions"), kv("ID", definitionId), "Process definition " + definitionId);
			String processId = s.nextId("HWProcesses", "ID");
			s.insert("HWProcesses", kv("SERVERID", s.serverId(), "ID", processId, "NAME", name, "DEFINITIONID", definitionId,
					"STATE", "R", "URGENT", urgent ? "T" : "F", "INITIATORID", userId, "INITIATORNAME", s.userName(userId),
					"DESCRIPTION", null == description ? "" : description, "CREATIONDATE", HWServer.now(), "DEADLINEDTIME", "", "COMPLETIONDATE", ""));
			XMLResultSetImpl defs = s.select("HWRelDataDefinitions", kv("PROCESSDEFINITIONID", definitionId));
			for (int r = 0; r < defs.getRowCount(); r++) {
				s.insert("HWRelData", kv("SERVERID", s.serverId(), "PROCESSID", processId, "SEQUENCE", r + 1,
						"NAME", defs.getFieldValueAt(r, "NAME"), "SCOPE", "I", "VALUETYPE", defs.getFieldValueAt(r, "VALUETYPE"),
						"VALUE", defs.getFieldValueAt(r, "VALUE"), "DISPLAYVALUE", defs.getFieldValueAt(r, "VALUE")));
			}
			s.apply("HWRelData", withProcess(variables, processId), new String[] { "PROCESSID", "NAME" }, variableFiles);
			s.apply("HWAttachments", withProcess(attachments, processId), new String[] { "PROCESSID", "ID" }, attachFiles);
			XMLResultSetImpl activities = s.select("HWActivityDefinitions", kv("PROCESSDEFINITIONID", definitionId));
			String first = activities.getRowCount() == 0 ? "" : activities.getFieldValueAt(0, "SEQUENCE");
			for (int r = 1; r < activities.getRowCount(); r++) {
				if (Integer.parseInt(activities.getFieldValueAt(r, "SEQUENCE")) < Integer.parseInt(first)) first = activities.getFieldValueAt(r, "SEQUENCE");
			}
			int pid = Integer.parseInt(processId);
			processIdOut.setValue(pid);
			XMLResultSetImpl result;
			if (first.length() > 0) {
				int seq = createWorkitem(s, pid, String.valueOf(definitionId), first, null, 0);
				result = s.select("HWWorkitems", kv("PROCESSID", pid, "SEQUENCE", seq));
			} else {
				result = HWServer.emptyLike(s.table("HWWorkitems"));
			}
			return HWServer.stream(needWorkitem ? result : HWServer.emptyLike(result));
		}
	}

	/** the rows of a record set with PROCESSID set to that process */
	private static byte[] withProcess(byte[] xml, String processId) throws HWException {
		if (null == xml || xml.length == 0) return xml;
		XMLResultSetImpl rs = new XMLResultSetImpl();
		rs.parse(new ByteArrayInputStream(xml));
		rs.setFilter(15);
		for (int r = 0; r < rs.getRowCount(); r++) {
			char dirty = rs.getRowDirty(r);
			rs.setFieldValueAt(r, "PROCESSID", processId, false);
			rs.setRowDirty(r, 'N' == dirty ? 'M' : dirty);
		}
		return rs.toByteArray();
	}

	public InputStream getSubProcesses(String si, String subProcServerId, String serverId, int processId, int activitySeq) throws HWException {
		server().user(si);
		return HWServer.stream(server().select("HWProcesses", kv("PARENTPROCESSID", processId, "PARENTACTIVITYSEQUENCE", activitySeq)));
	}

	/** the activity information file of a subprocess activity: the attributes of its definition */
	public String downloadActivity(String si, String subProcDefServerId, int processId, int activitySeq) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			String definitionId = s.getWhere("HWProcesses", kv("ID", processId), "DEFINITIONID");
			String subDef = s.getWhere("HWActivityDefinitions", kv("PROCESSDEFINITIONID", definitionId, "SEQUENCE", activitySeq), "SUBPROCDEFID");
			int def = HWServer.find(s.table("HWProcessDefinitions"), kv("ID", subDef));
			if (subDef.length() == 0 || -1 == def) {
				throw new HWException(HWServer.ERR_NOT_FOUND, "Activity " + activitySeq + " has no subprocess.");
			}
			XMLResultSetImpl defs = s.table("HWProcessDefinitions");
			return HWServer.tempFile(".xml", HWServer.bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ACTIVITY Name=\""
					+ HWServer.escape(HWServer.value(defs, def, "NAME")) + "\" Urgent=\"F\" InstFldrID=\"" + HWServer.value(defs, def, "INSTANCEFOLDERID")
					+ "\" ArchiveFldrID=\"" + HWServer.value(defs, def, "ARCHIVEFOLDERID") + "\" Dscpt=\""
					+ HWServer.escape(HWServer.value(defs, def, "DESCRIPTION")) + "\"/>")).getAbsolutePath();
		}
	}

	/* ======================= applications, attachments, variables ======================= */

	public InputStream getApplications(String si, String serverId, int processId, int activitySeq, int workitemSeq, boolean b) throws HWException {
		server().user(si);
		return HWServer.stream(server().select("HWApplications", kv("PROCESSID", processId, "WORKITEMSEQUENCE", workitemSeq)));
	}

	/** checks out an application and writes its file; checkOutUser gets the other user who holds it, else "" */
	public String downloadApplication(String si, String serverId, int processId, int activitySeq, int workitemSeq, int workitemAppSeq,
			int appDefinitionId, int mapId, char state, char type, char initOption, int completionCount, boolean readOnly,
			boolean forceCheckOut, String extension, HWUser checkOutUser) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			XMLResultSetImpl apps = s.table("HWApplications");
			int row = HWServer.row(apps, kv("PROCESSID", processId, "WORKITEMAPPSEQUENCE", workitemAppSeq), "Application " + workitemAppSeq);
			String holder = HWServer.value(apps, row, "CHECKOUTUSERID");
			if (holder.length() > 0 && !holder.equals(userId) && !forceCheckOut) {
				checkOutUser.setUserID(holder);
			} else if (!readOnly) {
				apps.setFieldValueAt(row, "CHECKOUTUSERID", userId, false);
			}
			return HWServer.contentFile(apps, row, extension.startsWith(".") ? extension : "." + extension);
		}
	}

	public void checkInApplication(String si, String serverId, int processId, int workitemSeq, int workitemAppSeq, int mapId) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		s.update("HWApplications", kv("PROCESSID", processId, "WORKITEMAPPSEQUENCE", workitemAppSeq, "CHECKOUTUSERID", userId), kv("CHECKOUTUSERID", ""));
	}

	public String downloadAttachment(String si, String serverId, int processId, int attachmentId, String extension) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			XMLResultSetImpl atts = s.table("HWAttachments");
			return HWServer.contentFile(atts, HWServer.row(atts, kv("PROCESSID", processId, "ID", attachmentId), "Attachment " + attachmentId), extension);
		}
	}

	public String downloadDMDocument(String si, String serverId, String dmServerId, String dmDocumentId, String version, String extension) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			XMLResultSetImpl docs = s.table("HWDMDocuments");
			return HWServer.contentFile(docs, HWServer.row(docs, kv("DMSERVERID", dmServerId, "DMDOCUMENTID", dmDocumentId), "Document " + dmDocumentId), extension);
		}
	}

	public String getRelevantDataFile(String si, String serverId, int processId, String scope, String name, String x) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			XMLResultSetImpl data = s.table("HWRelData");
			return HWServer.contentFile(data, HWServer.row(data, kv("PROCESSID", processId, "NAME", name), "Variable " + name), ".dat");
		}
	}

	public void updateRelevantData(String si, byte[] relData, String[] files) throws HWException {
		server().user(si);
		server().apply("HWRelData", relData, new String[] { "PROCESSID", "NAME" }, files);
	}

	public InputStream getResponses(String si, String serverId, int processId, int responseGroupId) throws HWException {
		server().user(si);
		return HWServer.stream(server().select("HWResponses", kv("RESPONSEGROUPID", responseGroupId)));
	}

	/* ======================= organisation ======================= */

	/**
	 * Checks out the organisation under a department. reason: 0 done, 1 another user holds it
	 * (or a department above or below it).
	 */
	public InputStream checkOutOrg(String si, boolean force, String deptId, HWInteger reason) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			XMLResultSetImpl held = s.table("HWCheckOutUsers");
			for (int r = 0; r < held.getRowCount(); r++) {
				String holder = HWServer.value(held, r, "USERID");
				String heldDept = HWServer.value(held, r, "ID");
				if (!holder.equals(userId) && !force && (isUnder(s, deptId, heldDept) || isUnder(s, heldDept, deptId))) {
					reason.setValue(1);
					return HWServer.stream(s.select("HWCheckOutUsers", new String[0]));
				}
			}
			s.delete("HWCheckOutUsers", kv("TYPE", "O", "ID", deptId));
			s.insert("HWCheckOutUsers", kv("SERVERID", s.serverId(), "TYPE", "O", "ID", deptId, "USERID", userId, "USERNAME", s.userName(userId)));
			reason.setValue(0);
			return HWServer.stream(s.select("HWCheckOutUsers", new String[0]));
		}
	}

	/** true when dept is ancestor itself or below it */
	private static boolean isUnder(HWServer s, String dept, String ancestor) {
		List seen = new ArrayList();
		for (String at = dept; at.length() > 0 && !seen.contains(at); at = s.getWhere("HWDepartments", kv("ID", at), "PARENTDEPTID")) {
			if (at.equals(ancestor)) return true;
			seen.add(at);
		}
		return false;
	}

	public void checkInOrg(String si, String rootDeptId) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		if (0 == s.delete("HWCheckOutUsers", kv("TYPE", "O", "ID", rootDeptId, "USERID", userId))) {
			throw new HWException(HWServer.ERR_NOT_ALLOWED, "The department is not checked out by you.");
		}
	}

	/**
	 * Saves the changed departments, users, group memberships and managers of the organisation.
	 * A new department or user comes with a temporary ID ("_DEPT1", "_USER1"): it gets its ID
	 * here, and so do the rows that name it.
	 */
	public void updateOrg(String si, byte[] depts, byte[] users, byte[] authGroups, byte[] licenseGroups, byte[] orgManagers, byte[] userGroupParticipants) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			Map ids = new HashMap();
			newIds(s, "HWDepartments", depts, ids);
			newIds(s, "HWUsers", users, ids);
			depts = withIds(depts, ids);
			users = withIds(users, ids);
			authGroups = withIds(authGroups, ids);
			licenseGroups = withIds(licenseGroups, ids);
			orgManagers = withIds(orgManagers, ids);
			userGroupParticipants = withIds(userGroupParticipants, ids);
			s.apply("HWDepartments", depts, new String[] { "ID" }, null);
			s.apply("HWUsers", users, new String[] { "ID" }, null);
			String[] memberKey = { "USERGROUPID", "PARTICIPANTID" };
			s.apply("HWGroupParticipants", authGroups, memberKey, null);
			s.apply("HWGroupParticipants", licenseGroups, memberKey, null);
			s.apply("HWGroupParticipants", userGroupParticipants, memberKey, null);
			s.apply("HWOrgManagers", orgManagers, new String[] { "MANAGERID", "MEMBERID" }, null);
		}
	}

	/** gives the added rows whose ID is temporary ("_...") a new ID of the table */
	private static void newIds(HWServer s, String table, byte[] xml, Map ids) throws HWException {
		XMLResultSetImpl rows = changes(xml);
		long next = Long.parseLong(s.nextId(table, "ID"));
		for (int r = 0; r < rows.getRowCount(); r++) {
			String id = HWServer.value(rows, r, "ID");
			if ('A' == rows.getRowDirty(r) && id.startsWith("_") && !ids.containsKey(id)) {
				ids.put(id, String.format("%010d", next++));
			}
		}
	}

	/** the record set with every field that names a temporary ID naming the new one */
	private static byte[] withIds(byte[] xml, Map ids) throws HWException {
		if (null == xml || xml.length == 0 || ids.isEmpty()) return xml;
		XMLResultSetImpl rows = changes(xml);
		String[] fields = rows.getFieldNames();
		for (int r = 0; r < rows.getRowCount(); r++) {
			char dirty = rows.getRowDirty(r);
			for (int i = 0; i < fields.length; i++) {
				String id = (String) ids.get(rows.getFieldValueAt(r, fields[i]));
				if (null != id) rows.setFieldValueAt(r, fields[i], id, false);
			}
			rows.setRowDirty(r, dirty);
		}
		return rows.toByteArray();
	}

	/** refuses a user who still has workitems to do, or a group that still has members */
	public void isRemovable(String si, byte[] filter) throws HWException {
		HWServer s = server();
		s.user(si);
		HWFilter f = HWFilter.parse(filter);
		String member = "";
		for (int i = 0; i < f.getFilterItemCount(); i++) {
			if ("MEMBERID".equalsIgnoreCase(f.getFilterItemName(i))) member = f.getFilterItemValue(i);
		}
		synchronized (s) {
			if (f.getName().toUpperCase().matches("HWUSERS?")) {
				XMLResultSetImpl workitems = s.table("HWWorkitems");
				for (int r = 0; r < workitems.getRowCount(); r++) {
					if (member.equals(HWServer.value(workitems, r, "PARTICIPANT")) && "IRV".indexOf(HWServer.value(workitems, r, "STATE")) >= 0) {
						throw new HWException(HWServer.ERR_IN_USE, "The user has workitems to do.");
					}
				}
			} else if (-1 != HWServer.find(s.table("HWGroupParticipants"), kv("USERGROUPID", member))) {
				throw new HWException(HWServer.ERR_IN_USE, "The group has members.");
			}
		}
	}

	/* ======================= user and role groups ======================= */

	private static String groupTable(String mode) {
		return "ROLEGROUP".equalsIgnoreCase(mode) ? "HWRoleGroups" : "HWUserGroups";
	}

	/** checks out the groups listed (ID); returns those another user holds (not checked out then) */
	public InputStream checkOutGroups(String si, String mode, byte[] ids, boolean force) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			XMLResultSetImpl wanted = new XMLResultSetImpl();
			wanted.parse(new ByteArrayInputStream(ids));
			wanted.setFilter(15);
			XMLResultSetImpl groups = s.table(groupTable(mode));
			XMLResultSetImpl held = HWServer.emptyLike(groups);
			for (int r = 0; r < wanted.getRowCount(); r++) {
				int row = HWServer.find(groups, kv("ID", HWServer.value(wanted, r, "ID")));
				if (-1 == row) continue;
				String holder = HWServer.value(groups, row, "CHECKOUTUSERID");
				if (holder.length() > 0 && !holder.equals(userId) && !force) HWServer.copyRow(groups, row, held);
			}
			if (held.getRowCount() == 0) {
				for (int r = 0; r < wanted.getRowCount(); r++) {
					s.update(groupTable(mode), kv("ID", HWServer.value(wanted, r, "ID")),
							kv("CHECKOUTUSERID", userId, "CHECKOUTUSERNAME", s.userName(userId)));
				}
			}
			return HWServer.stream(held);
		}
	}

	public void checkInGroups(String si, String mode, byte[] ids) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			XMLResultSetImpl wanted = new XMLResultSetImpl();
			wanted.parse(new ByteArrayInputStream(ids));
			wanted.setFilter(15);
			for (int r = 0; r < wanted.getRowCount(); r++) {
				s.update(groupTable(mode), kv("ID", HWServer.value(wanted, r, "ID"), "CHECKOUTUSERID", userId),
						kv("CHECKOUTUSERID", "", "CHECKOUTUSERNAME", ""));
			}
		}
	}

	public void modifyGroup(String si, String mode, byte[] groups, byte[] members) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			s.apply(groupTable(mode), groups, new String[] { "ID" }, null);
			s.apply("HWGroupParticipants", members, new String[] { "USERGROUPID", "PARTICIPANTID" }, null);
		}
	}

	public void deleteGroup(String si, String mode, byte[] groups) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			XMLResultSetImpl deleted = new XMLResultSetImpl();
			deleted.parse(new ByteArrayInputStream(groups));
			deleted.setFilter(15);
			for (int r = 0; r < deleted.getRowCount(); r++) {
				String id = HWServer.value(deleted, r, "ID");
				s.delete(groupTable(mode), kv("ID", id));
				s.delete("HWGroupParticipants", kv("USERGROUPID", id));
			}
		}
	}

	/** checks out any object; returns the ID of the user who holds it then */
	public String checkOutObject(String si, String serverId, int objectType, String objectId, boolean force) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		synchronized (s) {
			String holder = s.getWhere("HWCheckOutObjects", kv("OBJECTTYPE", objectType, "OBJECTID", objectId), "USERID");
			if (holder.length() > 0 && !holder.equals(userId) && !force) return holder;
			s.delete("HWCheckOutObjects", kv("OBJECTTYPE", objectType, "OBJECTID", objectId));
			s.insert("HWCheckOutObjects", kv("OBJECTTYPE", objectType, "OBJECTID", objectId, "USERID", userId));
			return userId;
		}
	}

	public void checkInObject(String si, String serverId, int objectType, String objectId) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		s.delete("HWCheckOutObjects", kv("OBJECTTYPE", objectType, "OBJECTID", objectId, "USERID", userId));
	}

	public void checkInUserGroup(String si, String serverId, String groupId, String mode) throws HWException {
		HWServer s = server();
		String userId = s.user(si);
		s.update(groupTable(mode), kv("ID", groupId, "CHECKOUTUSERID", userId), kv("CHECKOUTUSERID", "", "CHECKOUTUSERNAME", ""));
	}

	/** copies a hierarchy and its groups (with their members) under a new name */
	public void copyUserGroupHierarchy(String si, String serverId, String hierarchyId, String newName) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			XMLResultSetImpl hierarchies = s.table("HWUserGroupHierarchies");
			int row = HWServer.row(hierarchies, kv("ID", hierarchyId), "Hierarchy " + hierarchyId);
			if (-1 != HWServer.find(hierarchies, kv("NAME", newName))) throw new HWException(HWServer.ERR_DUPLICATE_NAME, "The name is taken.");
			String newId = s.nextId("HWUserGroupHierarchies", "ID");
			int copy = s.insert("HWUserGroupHierarchies", new String[0]);
			String[] fields = hierarchies.getFieldNames();
			for (int i = 0; i < fields.length; i++) {
				hierarchies.setFieldValueAt(copy, fields[i], hierarchies.getFieldValueAt(row, fields[i]), false);
			}
			hierarchies.setFieldValueAt(copy, "ID", newId, false);
			hierarchies.setFieldValueAt(copy, "NAME", newName, false);
			hierarchies.setFieldValueAt(copy, "CHECKOUTUSERID", "", false);
			Map newIds = new HashMap();
			XMLResultSetImpl groups = s.select("HWUserGroups", kv("HIERARCHYID", hierarchyId));
			for (int r = 0; r < groups.getRowCount(); r++) {
				newIds.put(groups.getFieldValueAt(r, "ID"), s.nextId("HWUserGroups", "ID") + "");
				String id = (String) newIds.get(groups.getFieldValueAt(r, "ID"));
				int g = s.insert("HWUserGroups", kv("ID", id));
				XMLResultSetImpl table = s.table("HWUserGroups");
				String[] gf = groups.getFieldNames();
				for (int i = 0; i < gf.length; i++) {
					if (!"ID".equals(gf[i])) table.setFieldValueAt(g, gf[i], groups.getFieldValueAt(r, gf[i]), false);
				}
				table.setFieldValueAt(g, "HIERARCHYID", newId, false);
				table.setFieldValueAt(g, "CHECKOUTUSERID", "", false);
				XMLResultSetImpl members = s.select("HWGroupParticipants", kv("USERGROUPID", groups.getFieldValueAt(r, "ID")));
				for (int m = 0; m < members.getRowCount(); m++) {
					s.insert("HWGroupParticipants", kv("USERGROUPID", id, "PARTICIPANTID", members.getFieldValueAt(m, "PARTICIPANTID"),
							"TYPE", members.getFieldValueAt(m, "TYPE")));
				}
			}
			XMLResultSetImpl table = s.table("HWUserGroups");
			for (int r = 0; r < table.getRowCount(); r++) {
				String parent = (String) newIds.get(HWServer.value(table, r, "PARENTID"));
				if (newId.equals(HWServer.value(table, r, "HIERARCHYID")) && null != parent) table.setFieldValueAt(r, "PARENTID", parent, false);
			}
		}
	}

	public void updateUserGroupHierarchy(String si, String serverId, byte[] hierarchies, byte[] authGroup, byte[] adminGroup) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			s.apply("HWUserGroupHierarchies", hierarchies, new String[] { "ID" }, null);
			s.apply("HWGroupParticipants", authGroup, new String[] { "USERGROUPID", "PARTICIPANTID" }, null);
			s.apply("HWOrgManagers", adminGroup, new String[] { "MANAGERID", "MEMBERID" }, null);
		}
	}

	/** saves user groups; new groups get their IDs as in updateOrg */
	public void updateUserGroup(String si, String serverId, byte[] userGroups, byte[] users, byte[] auth, byte[] admins) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			Map ids = new HashMap();
			newIds(s, "HWUserGroups", userGroups, ids);
			userGroups = withIds(userGroups, ids);
			users = withIds(users, ids);
			auth = withIds(auth, ids);
			admins = withIds(admins, ids);
			s.apply("HWUserGroups", userGroups, new String[] { "ID" }, null);
			String[] memberKey = { "USERGROUPID", "PARTICIPANTID" };
			s.apply("HWGroupParticipants", users, memberKey, null);
			s.apply("HWGroupParticipants", auth, memberKey, null);
			s.apply("HWOrgManagers", admins, new String[] { "MANAGERID", "MEMBERID" }, null);
		}
	}

	/**
	 * Refuses a duplicate in a hierarchy: kind 0x47 a group name (value) in hierarchy id,
	 * 0x55 a user (value) who is already a member of a group of hierarchy id (5930).
	 */
	public void checkDuplicateInHierarchy(String si, int kind, String hierarchyId, String value) throws HWException {
		HWServer s = server();
		s.user(si);
		synchronized (s) {
			if (0x47 == kind) {
				if (-1 != HWServer.find(s.table("HWUserGroups"), kv("HIERARCHYID", hierarchyId, "NAME", value))) {
					throw new HWException(HWServer.ERR_DUPLICATE_NAME, "The group name " + value + " is taken in this hierarchy.");
				}
			} else {
				XMLResultSetImpl groups = s.select("HWUserGroups", kv("HIERARCHYID", hierarchyId));
				for (int r = 0; r < groups.getRowCount(); r++) {
					if (-1 != HWServer.find(s.table("HWGroupParticipants"), kv("USERGROUPID", groups.getFieldValueAt(r, "ID"), "PARTICIPANTID", value))) {
						throw new HWException(HWServer.ERR_DUPLICATE_USER, "The user is already in this hierarchy.");
					}
				}
			}
		}
	}

	/* ======================= web admin files ======================= */

	/** saves a cove (web service); returns the ID of an added one */
	public String updateCoveList(String si, String serverId, byte[] cove, String webDataDir, String[] files) throws HWException {
		server().user(si);
		List added = server().apply("HWCoveLists", cove, new String[] { "ID" }, null);
		return added.isEmpty() ? "" : (String) added.get(0);
	}

	/** the server's web folder for a client's base folder (named by its last part) */
	private static File webDir(String baseDir) {
		return new File(server().webDir(), new File(baseDir).getName());
	}

	/** copies the files (&lt;FILES&gt;&lt;FILE PATH=".."/&gt;) into the server's web folder baseDir */
	public void addWebFiles(String si, String baseDir, String filesXml) throws HWException {
		server().user(si);
		File dir = webDir(baseDir);
		dir.mkdirs();
		List paths = filePaths(filesXml);
		for (int i = 0; i < paths.size(); i++) {
			File file = new File((String) paths.get(i));
			copy(file, new File(dir, file.getName()));
		}
	}

	/** copies the files of the server's web folder baseDir to the paths named (by their file names) */
	public void getWebFiles(String si, String baseDir, String filesXml) throws HWException {
		server().user(si);
		File dir = webDir(baseDir);
		List paths = filePaths(filesXml);
		for (int i = 0; i < paths.size(); i++) {
			File target = new File((String) paths.get(i));
			File source = new File(dir, target.getName());
			if (!source.exists()) throw new HWException(HWServer.ERR_NOT_FOUND, "No web file " + baseDir + "/" + target.getName());
			target.getParentFile().mkdirs();
			copy(source, target);
		}
	}

	private static List filePaths(String filesXml) throws HWException {
		NodeList list = HWServer.parseXml(HWServer.bytes(filesXml)).getElementsByTagName("FILE");
		List paths = new ArrayList();
		for (int i = 0; i < list.getLength(); i++) {
			paths.add(((Element) list.item(i)).getAttribute("PATH"));
		}
		return paths;
	}

	private static void copy(File source, File target) throws HWException {
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new HWException(HWServer.ERR_NOT_FOUND, "Cannot copy " + source + ": " + e.getMessage());
		}
	}
}

package com.hs.bf.web.admin.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.logger.AdminAuditElementLogger;
import com.hs.bf.web.admin.audit.logger.AdminAuditFileLogger;
import com.hs.bf.web.admin.audit.logger.AdminAuditRecordLogger;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.test.PageSession;
import com.hs.webadk.util.DataSourceUtil;

/** The admin pages' audit trail, stored in the application's database. */
public class AdminAuditTest {

	/** the stored audit row of an object: event, user, IP, difference */
	static String[] stored(String objectId) throws Exception {
		Connection connection = DataSourceUtil.getConnection();
		try {
			PreparedStatement query = connection.prepareStatement(
					"SELECT EVENT, USERID, USERNAME, CLIENTIP, OBJECTTYPE, OBJECTNAME, DIFFERENCE FROM ADMINAUDIT WHERE OBJECTID = ? ORDER BY AUDITID DESC");
			query.setString(1, objectId);
			ResultSet row = query.executeQuery();
			assertTrue("an audit row for " + objectId, row.next());
			String[] values = new String[7];
			for (int i = 0; i < values.length; i++) values[i] = row.getString(i + 1);
			return values;
		} finally {
			connection.close();
		}
	}

	@Test
	public void recordElementAndFileChangesAreStoredWithTheirDifference() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		String id = "audit-" + System.nanoTime();

		XMLResultSet users = new XMLResultSetImpl();
		users.parse(new ByteArrayInputStream(("<HWRECORDSET NAME=\"HWUsers\" RECORD=\"HWUSER\"><HWRECBODY>"
				+ "<HWUSER><ID>0000000101</ID><NAME>John Smith</NAME><EMAIL>jsmith@example.com</EMAIL></HWUSER>"
				+ "</HWRECBODY></HWRECORDSET>").getBytes("UTF-8")));
		AdminAuditRecordLogger record = new AdminAuditRecordLogger(users, 0, admin.request(), AuditEvent.Modify, id + "-user",
				AuditObjectType.BizFlowServer, "John Smith");
		users.setFieldValueAt(0, "EMAIL", "john.smith@example.com");
		record.writeLog();
		String[] row = stored(id + "-user");
		assertEquals("Modify", row[0]);
		assertEquals(admin.userId(), row[1]);
		assertEquals("Administrator", row[2]);
		assertEquals("127.0.0.1", row[3]);
		assertEquals("BizFlowServer", row[4]);
		assertTrue(row[6], row[6].contains("<xdf:insert>john.smith@example.com</xdf:insert>"));
		assertTrue(row[6], row[6].contains("<xdf:delete>jsmith@example.com</xdf:delete>"));

		ParserImpl parser = new ParserImpl();
		parser.parse(new StringReader("<server><option name=\"port\" value=\"7201\"/><option name=\"debug\" value=\"off\"/></server>"));
		Element config = parser.getDocumentElement();
		AdminAuditElementLogger element = new AdminAuditElementLogger(config, admin.request(), AuditEvent.ServerConfigurationModify,
				id + "-config", AuditObjectType.BizFlowServer, "server");
		config.childAt(0).setAttribute("value", "7202");
		config.removeChild(config.childAt(1));
		element.writeLog();
		row = stored(id + "-config");
		assertTrue(row[6], row[6].contains("7202") && row[6].contains("xdf:delete=\"true\""));

		File file = File.createTempFile("policy", ".xml");
		Files.write(file.toPath(), "<policy><rule>allow</rule></policy>".getBytes());
		AdminAuditFileLogger fileAudit = new AdminAuditFileLogger(file, admin.request(), AuditEvent.Modify, id + "-file",
				AuditObjectType.BizFlowServer, file.getName());
		Files.write(file.toPath(), "<policy><rule>deny</rule></policy>".getBytes());
		fileAudit.writeLog();
		row = stored(id + "-file");
		assertTrue(row[6], row[6].startsWith("<FILE name=\"" + file.getName() + "\">"));
		assertTrue(row[6], row[6].contains("<xdf:insert>deny</xdf:insert>") && row[6].contains("<xdf:delete>allow</xdf:delete>"));

		// an added object is stored whole
		AdminAuditElementLogger added = new AdminAuditElementLogger(config, admin.request(), AuditEvent.Add, id + "-add",
				AuditObjectType.BizFlowServer, "server");
		added.writeLog();
		assertEquals("<server><option name=\"port\" value=\"7202\"/></server>", stored(id + "-add")[6]);
	}
}

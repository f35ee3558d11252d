/*
 * Deploys a process as a SOAP web service through the AdminWebService bean, calls it, renames it
 * and undeploys it. The helpers build the mapping XML, which names the service, the process
 * definition and each activity's variables. They also set the bean up the way the admin page does
 * for definition 200, and read the server's list of deployed services. The first test runs against
 * a proxy ServletContext over a temporary folder and checks the generated files, the list entry,
 * the audit row, the refused duplicate and the removal. The other tests deploy onto the running
 * test server and post rpc/encoded envelopes to it.
 */
package com.hs.bf.web.admin.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.Test;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.test.PageSession;
import com.hs.test.TestServer;
import com.hs.webadk.util.DataSourceUtil;

/** The web service page: a process published as a SOAP service with Axis 1.4. */
public class AdminWebServiceTest {

	/**
	 * A WSDL that holds only a types section, declaring the complex type Address (street, city) in
	 * urn:example:address. The first test writes it to a file and points ShipTo's xsd attribute at
	 * that file; the generated source then refers to the class address.example.Address.
	 */
	static final String ADDRESS_WSDL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
			+ " xmlns:tns=\"urn:example:address\" targetNamespace=\"urn:example:address\">"
			+ "<types><xsd:schema targetNamespace=\"urn:example:address\">"
			+ "<xsd:complexType name=\"Address\"><xsd:sequence>"
			+ "<xsd:element name=\"street\" type=\"xsd:string\"/><xsd:element name=\"city\" type=\"xsd:string\"/>"
			+ "</xsd:sequence></xsd:complexType></xsd:schema></types></definitions>";

	/**
	 * Two activities: requestPurchase takes a string Item, an int Amount and a ShipTo of the
	 * schema type Address read from wsdlUrl, and requestItem lists Item with no type. The first
	 * test expects one wsdd operation for each activity.
	 */
	static String mapping(String wsdlUrl) {
		return "<webservice service-name=\"PurchaseService\" process-definition-name=\"Purchase Request\" WSDLStyle=\"rpc\" WSDLUse=\"encoded\">"
				+ "<activities>"
				+ "<activity name=\"requestPurchase\"><variables>"
				+ "<variable name=\"Item\" type=\"string\"/><variable name=\"Amount\" type=\"int\"/>"
				+ "<variable name=\"ShipTo\" xsd=\"" + wsdlUrl + "\" subtype=\"Address\"/>"
				+ "</variables></activity>"
				+ "<activity name=\"requestItem\"><variables><variable name=\"Item\"/></variables></activity>"
				+ "</activities></webservice>";
	}

	/** a service that starts Purchase Request with its Item and Amount */
	static String requestMapping(String serviceName) {
		// Unlike mapping, this has no schema-typed variable and no second activity. The service
		// name is a parameter so that each test can deploy under its own name.
		return "<webservice service-name=\"" + serviceName + "\" process-definition-name=\"Purchase Request\" WSDLStyle=\"rpc\" WSDLUse=\"encoded\">"
				+ "<activities><activity name=\"requestPurchase\"><variables><variable name=\"Item\" type=\"string\"/><variable name=\"Amount\" type=\"int\"/>"
				+ "</variables></activity></activities></webservice>";
	}

	/** the bean as the administrator's page sets it up for process definition 200 */
	static AdminWebService service(PageSession admin, ServletContext context, String contextUrl, String mapping) throws Exception {
		// The returned bean is ready for deploy. Tests that edit an existing service call
		// setWebServiceID on it before deploying.
		AdminWebService service = new AdminWebService(admin.hwSession, context, contextUrl, mapping, true, null);
		service.setSessionInfo(admin.info);
		service.setResourceBag("en", new ResourceBag());
		// The list entry of a deployed service carries this definition ID: the first test expects
		// ETCINFO to end in ".200".
		service.setProcessDefinitionID(200);
		return service;
	}

	/** the deployed web services on the server */
	static XMLResultSet webServices(PageSession admin) throws Exception {
		// Asks the server for its cove list, filtered on TYPE. The tests look up rows by NAME and
		// read ID and ETCINFO from them.
		HWFilter filter = new HWFilter();
		filter.setName("HWCOVELIST");
		filter.addFilter("TYPE", "E", "Q");
		XMLResultSet coves = new XMLResultSetImpl();
		// The filter is sent as bytes together with the session info string, and the bytes that
		// come back are parsed into the result set.
		coves.parse(admin.hwSession.getCoveList(admin.info.toString(), filter.toByteArray()));
		return coves;
	}

	@Test
	public void deployRefuseADuplicateAndUndeploy() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		// the application's folders: data/ in a temporary folder, WEB-INF/ as shipped
		final File webapp = Files.createTempDirectory("webapp").toFile();
		// Only getRealPath is answered; every other ServletContext method returns null. Paths
		// under WEB-INF resolve into src/main/webapp and all others into the temporary folder, so
		// generated files land where the test can find them and shipped files are read in place.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
				(proxy, method, args) -> {
					if (!"getRealPath".equals(method.getName())) return null;
					// The leading slash is dropped so that File(parent, child) stays inside the
					// parent, e.g. "/data/webservice" becomes <temp>/data/webservice and
					// "/WEB-INF/x" becomes src/main/webapp/WEB-INF/x.
					String path = ((String) args[0]).replaceFirst("^/", "");
					return new File(path.startsWith("WEB-INF") ? new File("src/main/webapp") : webapp, path).getPath();
				});
		File wsdl = new File(webapp, "address.wsdl");
		Files.write(wsdl.toPath(), ADDRESS_WSDL.getBytes("UTF-8"));

		// Nothing in this test goes over HTTP, so a fixed context URL is enough. deploy returns
		// null on success and a list of messages otherwise; String.valueOf puts those messages
		// into the failure text.
		AdminWebService service = service(admin, context, "http://127.0.0.1:8080", mapping(wsdl.toURI().toString()));
		service.setModifierName("Administrator");
		List errors = service.deploy(admin.request());
		assertNull(String.valueOf(errors), errors);

		File dir = new File(webapp, "data/webservice");
		// Each deploy writes these four files into data/webservice, all named after the service.
		String[] kinds = { "xml", "hws", "wsdd", "jar" };
		for (int i = 0; i < kinds.length; i++) {
			assertTrue(kinds[i], new File(dir, "PurchaseService." + kinds[i]).exists());
		}
		String source = new String(Files.readAllBytes(new File(dir, "PurchaseService.hws").toPath()));
		// The generated method takes loginID and password first, then the activity's variables in
		// order: Amount as int and ShipTo as the generated Address class.
		assertTrue(source, source.contains("public int requestPurchase(String loginID, String password, String Item, int Amount, address.example.Address ShipTo)"));
		String wsdd = new String(Files.readAllBytes(new File(dir, "PurchaseService.wsdd").toPath()));
		assertTrue(wsdd, wsdd.contains("<operation name=\"requestPurchase\"") && wsdd.contains("<operation name=\"requestItem\""));

		XMLResultSet coves = webServices(admin);
		int row = coves.lookupField("NAME", "PurchaseService");
		assertTrue(-1 != row);
		// Only the ".200" ending is tied to this test's setup: it is the process definition set in
		// service().
		assertEquals("0000001001.200", coves.getFieldValueAt(row, "ETCINFO"));
		Connection connection = DataSourceUtil.getConnection();
		try {
			// The WebServiceAdd audit row is matched by the ID the list gave the service and by
			// its name, and its DIFFERENCE must mention the name.
			ResultSet audit = connection.createStatement().executeQuery("SELECT OBJECTTYPE, DIFFERENCE FROM ADMINAUDIT WHERE EVENT = 'WebServiceAdd' AND OBJECTID = '"
					+ coves.getFieldValueAt(row, "ID") + "' AND OBJECTNAME = 'PurchaseService'"); // target/h2 outlives a run
			assertTrue("the deploy is audited", audit.next());
			assertTrue(audit.getString(2), audit.getString(2).contains("PurchaseService"));
		} finally {
			connection.close();
		}

		// the same name again
		long written = new File(dir, "PurchaseService.xml").lastModified();
		AdminWebService again = service(admin, context, "http://127.0.0.1:8080", mapping(wsdl.toURI().toString()));
		errors = again.deploy(admin.request());
		// A refusal comes back as a message list instead of null, and the duplicate name is the
		// first message.
		assertEquals("A web service with this name already exists.", errors.get(0));
		assertEquals(written, new File(dir, "PurchaseService.xml").lastModified());

		// undeploy is static and needs only the context, the context URL and the name; the loop
		// below expects all four files to be gone.
		AdminWebService.undeploy(context, "http://127.0.0.1:8080", "PurchaseService");
		for (int i = 0; i < kinds.length; i++) {
			assertFalse(kinds[i], new File(dir, "PurchaseService." + kinds[i]).exists());
		}
	}

	/** a SOAP (rpc/encoded) call of requestPurchase at a service's address */
	private static HttpURLConnection requestPurchase(String address, String password) throws Exception {
		HttpURLConnection conn = TestServer.open(address.substring(address.indexOf("/data/")));
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"\"");
		conn.getOutputStream().write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soapenv:Body>"
				+ "<ns1:requestPurchase soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://" + address.replaceAll(".*/(\\w+)\\.hws", "$1") + "\">"
				+ "<loginID xsi:type=\"xsd:string\">jsmith</loginID><password xsi:type=\"xsd:string\">" + password + "</password>"
				+ "<Item xsi:type=\"xsd:string\">Desk lamp</Item><Amount xsi:type=\"xsd:int\">420</Amount>"
				+ "</ns1:requestPurchase></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
		// The body is written here; reading the response code or the body sends the request.
		return conn;
	}

	@Test
	public void aDeployedProcessAnswersSoapCallsUntilItIsUndeployed() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		ServletContext application = TestServer.context();
		String contextUrl = TestServer.url("");
		// A deploy onto the test server's own context makes the .hws address answer straight away.
		assertNull(service(admin, application, contextUrl, requestMapping("OrderService")).deploy(admin.request()));
		String address = contextUrl + "/data/webservice/OrderService.hws";
		try {
			HttpURLConnection conn = requestPurchase(address, "smith");
			String answer = new String(TestServer.read(conn), "UTF-8");
			assertEquals(answer, 200, conn.getResponseCode());
			// The greedy (?s).* keeps the digits of the last element typed xsd:int in the reply,
			// which is the started process's ID.
			String processId = answer.replaceAll("(?s).*xsi:type=\"xsd:int\"[^>]*>(\\d+)<.*", "$1");
			HWFilter filter = new HWFilter();
			filter.setName("HWProcessVariable");
			// Variables of that process only; Amount comes back as the text "420".
			filter.addFilter("PROCESSID", "E", processId);
			XMLResultSet variables = new XMLResultSetImpl();
			variables.parse(admin.hwSession.getRelevantDataCollection(admin.info.toString(), filter.toByteArray()));
			assertEquals("420", variables.getFieldValueAt(variables.lookupField("NAME", "Amount"), "VALUE"));
			assertEquals("Desk lamp", variables.getFieldValueAt(variables.lookupField("NAME", "Item"), "VALUE"));

			conn = requestPurchase(address, "wrong");
			// A wrong password gives HTTP 500 and a SOAP fault naming the login failure.
			assertEquals(500, conn.getResponseCode());
			answer = new String(TestServer.read(conn), "UTF-8");
			assertTrue(answer, answer.contains("<soapenv:Fault>") && answer.contains("Invalid login ID or password."));
		} finally {
			// Undeploying in finally keeps OrderService from staying deployed after a failed
			// assertion.
			AdminWebService.undeploy(application, contextUrl, "OrderService");
		}
		// After undeploy, the same call gets a fault instead of starting a process.
		HttpURLConnection conn = requestPurchase(address, "smith");
		assertTrue(new String(TestServer.read(conn), "UTF-8").contains("<soapenv:Fault>"));
	}

	@Test
	public void editingTheSecondServiceRenamesIt() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		ServletContext application = TestServer.context();
		String contextUrl = TestServer.url("");
		// The first two names are new services. The third carries SvcB's ID and so edits SvcB,
		// renaming it to SvcC.
		String[] names = { "SvcA", "SvcB", "SvcC" };
		for (int i = 0; i < names.length; i++) {
			AdminWebService service = service(admin, application, contextUrl, requestMapping(names[i]));
			if (2 == i) {
				// the page edits SvcB: its ID from the list
				XMLResultSet coves = webServices(admin);
				service.setWebServiceID(Integer.parseInt(coves.getFieldValueAt(coves.lookupField("NAME", "SvcB"), "ID")));
			}
			List errors = service.deploy(admin.request());
			assertNull(String.valueOf(errors), errors);
		}
		// On the test server, getRealPath gives the real data folder.
		File dir = new File(application.getRealPath("/data/webservice"));
		try {
			assertTrue(new File(dir, "SvcC.hws").exists() && new File(dir, "SvcC.wsdd").exists());
			// The rename removes SvcB's files, and SvcC answers calls at its new address.
			assertFalse(new File(dir, "SvcB.hws").exists());
			HttpURLConnection conn = requestPurchase(contextUrl + "/data/webservice/SvcC.hws", "smith");
			assertEquals(new String(TestServer.read(conn), "UTF-8"), 200, conn.getResponseCode());
			// renaming SvcC to the name of SvcA is refused, and SvcC stays
			AdminWebService rename = service(admin, application, contextUrl, requestMapping("SvcA"));
			XMLResultSet coves = webServices(admin);
			rename.setWebServiceID(Integer.parseInt(coves.getFieldValueAt(coves.lookupField("NAME", "SvcC"), "ID")));
			assertNotNull(rename.deploy(admin.request()));
			assertTrue(new File(dir, "SvcC.hws").exists());
		} finally {
			// After the rename only SvcA and SvcC exist, so undeploying these two removes
			// everything the test made.
			AdminWebService.undeploy(application, contextUrl, "SvcA");
			AdminWebService.undeploy(application, contextUrl, "SvcC");
		}
	}
}

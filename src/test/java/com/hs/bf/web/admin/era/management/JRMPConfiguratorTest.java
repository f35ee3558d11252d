package com.hs.bf.web.admin.era.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.frmwk.xml.dom.util.XPathUtil;
import com.hs.mentis.ERAServer;
import com.hs.test.TestServer;

/** The ERA service pages: services, pipelines and connections of the ERA server over JMX. */
public class JRMPConfiguratorTest {

	static final String HTTP_URL = "http://127.0.0.1:8099";
	static ERAServer era;

	@BeforeClass
	public static void startERAServer() throws Exception {
		TestServer.url("/");
		era = new ERAServer();
		era.start(1099, 8099);
	}

	/** the page's configurator, after the application has read its settings (null: web.xml's) */
	static JRMPConfigurator connect(String providerURL) throws Exception {
		if (null == providerURL) {
			System.clearProperty("com.hs.jndi.providerurl");
		} else {
			System.setProperty("com.hs.jndi.providerurl", providerURL);
		}
		ServletContextHandler app = (ServletContextHandler) ((ContextHandler.Context) TestServer.context()).getContextHandler();
		Servlet registered = app.getServletHandler().getServlet("JRMPConfigurator").getServlet();
		registered.init(registered.getServletConfig());
		JRMPConfigurator page = new JRMPConfigurator();
		page.connect();
		return page;
	}

	static Element pipemap(String id, String name, String kind) throws Exception {
		String xml = "<pipemap xmlns=\"http://workflow.example/bizflow/mentis\"><connections>"
				+ "<connection id=\"" + id + "_" + kind + "\" type=\"" + kind + "\"><parameter name=\"url\" value=\"jdbc:h2:mem:orders\"/></connection>"
				+ "<connection id=\"" + id + "_BIZFLOW\" type=\"BIZFLOW\"><parameter name=\"server\" value=\"127.0.0.1\"/></connection>"
				+ "</connections><service id=\"" + id + "\" name=\"" + name + "\"><observe><parameter name=\"interval\" value=\"60\"/></observe></service>"
				+ "<pipeline id=\"" + id + "\"><stage name=\"startProcess\"/></pipeline></pipemap>";
		Parser parser = new ParserImpl();
		parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		return parser.getDocumentElement();
	}

	static List<String> ids(Element list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ids.add(list.childAt(i).getAttribute("id"));
		}
		return ids;
	}

	void serviceLifeCycle(JRMPConfigurator page, String kind) throws Exception {
		String id = page.getNewID();
		page.addService(pipemap(id, "Order watch", kind));
		assertTrue(ids(page.getServiceList()).contains(id));

		Element pipemap = page.getService(id);
		Element connections = pipemap.getChild("connections");
		assertEquals(id + "_" + kind, connections.childAt(0).getAttribute("id"));
		assertEquals(id + "_BIZFLOW", connections.childAt(1).getAttribute("id"));
		assertEquals(id, pipemap.getChild("pipeline").getAttribute("id"));
		// the service and each connection are marked encrypted
		assertEquals("true", XPathUtil.selectSingleElement(pipemap.getChild("service").getChild("observe"),
				"parameter[@name='Encrypted']").getAttribute("value"));
		assertEquals("true", XPathUtil.selectSingleElement(connections.childAt(0), "parameter[@name='Encrypted']").getAttribute("value"));

		page.modifyService(pipemap(id, "Order watch 2", kind), id);
		assertEquals("Order watch 2", page.getService(id).getChild("service").getAttribute("name"));
		assertEquals("RUNNING", page.getServiceStatus(id));

		era.getServiceManager().executed(id);
		era.getServiceManager().executed(id);
		assertEquals("2", page.getExcutedCount(id));
		page.resetExcutedCount(id);
		assertEquals("0", page.getExcutedCount(id));

		page.removeService(id);
		assertFalse(ids(page.getServiceList()).contains(id));
		assertFalse(ids(page.getPipeLineList()).contains(id));
		assertFalse(ids(page.getConnectionList()).contains(id + "_BIZFLOW"));
		assertFalse(ids(page.getConnectionList()).contains(id + "_" + kind));
	}

	@Test
	public void serviceLifeCycleOverJRMP() throws Exception {
		JRMPConfigurator page = connect(null);
		assertTrue(page.isConnected());
		serviceLifeCycle(page, "SHAREPOINT");
	}

	@Test
	public void serviceLifeCycleOverHTTP() throws Exception {
		serviceLifeCycle(connect(HTTP_URL), "SQL");
	}

	@Test
	public void validationsAnswerFromWhatTheyAreGiven() throws Exception {
		for (String providerURL : new String[] { null, HTTP_URL }) {
			JRMPConfigurator page = connect(providerURL);
			assertEquals("true", page.validateDBConnection("jdbc:h2:./target/h2/bizflowdb", "sa", "", "org.h2.Driver"));
			assertEquals("false", page.validateDBConnection("jdbc:h2:./target/h2/bizflowdb", "sa", "wrong", "org.h2.Driver"));
			assertTrue(page.existFileDirectory("src/main/webapp/WEB-INF"));
			assertFalse(page.existFileDirectory("src/main/webapp/NO SUCH FOLDER"));
		}
		// the timeout travels as a Long over HTTP too
		assertEquals("true", connect(HTTP_URL).validateSharePointConnection(TestServer.url("/login.jsp"), "admin", "admin", "",
				"NTLM", 5000L, ""));
	}
}

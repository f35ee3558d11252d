/*
 * Prints one Java class to the given stream in a single pass. generate writes the imports, a class
 * comment and the process-name constant, then one method per activity through writeOperation, then
 * fixed helper methods through writeHelpers. Parameter types come from javaType, which maps simple
 * types directly and looks up external-schema types by simple name in the optional jar.
 * setExternalJarFile must therefore be called before generate for those types to resolve.
 */
package com.hs.bf.web.admin.webservice;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.hs.bf.web.admin.webservice.config.Activities;
import com.hs.bf.web.admin.webservice.config.Activity;
import com.hs.bf.web.admin.webservice.config.Variable;
import com.hs.bf.web.admin.webservice.config.Variables;
import com.hs.bf.web.admin.webservice.config.Webservice;

/**
 * Writes the Java source of a web service from its mapping: a class (default package) named
 * after the service with one public operation per activity. An operation takes the login ID
 * and password of a BizFlow user and the activity's variables, starts the mapped process with
 * those values, and returns the new process ID.
 * <p>
 * The source is compiled for Java 1.8 and read by Axis 1.4, so it holds no lambda, method
 * reference or other invokedynamic construct.
 */
public class XML2Source {

	private Webservice webservice;
	private PrintStream out;
	/**
	 * Optional; while null, every variable with an xsd is typed String.
	 */
	private JarFile externalJarFile;

	public XML2Source(Webservice webservice, PrintStream out) {
		this.webservice = webservice;
		this.out = out;
	}

	/**
	 * The jar of the classes generated from the external schemas (the types of the variables
	 * that name an xsd).
	 */
	public void setExternalJarFile(JarFile externalJarFile) {
		this.externalJarFile = externalJarFile;
	}

	public void generate() throws Exception {
		// Quoted once and reused in the class comment and as the value of PROCESS_DEFINITION_NAME,
		// which the generated startProcess filters on.
		String processName = literal(webservice.getProcessDefinitionName());
		out.println("import com.hs.bf.web.beans.HWException;");
		out.println("import com.hs.bf.web.beans.HWFilter;");
		out.println("import com.hs.bf.web.beans.HWInteger;");
		out.println("import com.hs.bf.web.beans.HWSession;");
		out.println("import com.hs.bf.web.beans.HWSessionFactory;");
		out.println("import com.hs.bf.web.props.Properties;");
		out.println("import com.hs.bf.web.xmlrs.XMLResultSet;");
		out.println("import com.hs.bf.web.xmlrs.XMLResultSetImpl;");
		out.println();
		out.println("/**");
		out.println(" * Web service " + webservice.getServiceName() + ", generated from its mapping by XML2Source:");
		out.println(" * each operation starts the process " + processName + ".");
		out.println(" */");
		out.println("public class " + webservice.getServiceName() + " {");
		out.println();
		out.println("\tprivate static final String PROCESS_DEFINITION_NAME = " + processName + ";");
		Activities activities = webservice.getActivities();
		// A webservice with no activities element yields a class with only the helpers.
		for (int a = 0; null != activities && a < activities.getActivityCount(); a++) {
			writeOperation(activities.getActivity(a));
		}
		writeHelpers();
		out.println("}");
		out.flush();
	}

	private void writeOperation(Activity activity) throws Exception {
		Variables variables = activity.getVariables();
		// An activity without a variables element gets an operation that takes only loginID and
		// password.
		int count = null == variables ? 0 : variables.getVariableCount();
		out.println();
		// Every operation returns the int process ID, e.g. activity submitOrder with variable
		// Amount of type int gives "public int submitOrder(String loginID, String password, int
		// Amount)".
		out.print("\tpublic int " + activity.getName() + "(String loginID, String password");
		for (int i = 0; i < count; i++) {
			Variable variable = variables.getVariable(i);
			out.print(", " + javaType(variable) + " " + variable.getName());
		}
		out.println(") throws Exception {");
		// Each generated call builds a fresh HWRelData result set, with one row per variable,
		// whose bytes startProcess passes to the session.
		out.println("\t\tXMLResultSetImpl variables = new XMLResultSetImpl();");
		out.println("\t\tvariables.createResultSet(\"HWRelData\", \"HWRELDATUM\");");
		for (int i = 0; i < count; i++) {
			Variable variable = variables.getVariable(i);
			// Simple types, and external types whose class was not found, are converted with
			// String.valueOf. A resolved external bean goes through the generated text helper,
			// e.g. an Address with city and zip becomes "city=...,zip=...".
			String value = null == variable.getXsd() || "String".equals(javaType(variable)) ? "String.valueOf(" + variable.getName() + ")" : "text(" + variable.getName() + ")";
			out.println("\t\tsetVariable(variables, " + literal(variable.getName()) + ", " + value + ");");
		}
		out.println("\t\treturn startProcess(loginID, password, variables);");
		out.println("\t}");
	}

	private void writeHelpers() {
		String[] lines = {
			"",
			"\tprivate static void setVariable(XMLResultSetImpl variables, String name, String value) {",
			"\t\tint row = variables.add();",
			"\t\tvariables.setFieldValueAt(row, \"NAME\", name);",
			"\t\tvariables.setFieldValueAt(row, \"VALUE\", value);",
			"\t\tvariables.setRowDirty(row, 'M');",
			"\t}",
			"",
			"\t/** the properties of a bean of an external schema: name=value,... */",
			"\tprivate static String text(Object value) throws Exception {",
			"\t\tStringBuffer text = new StringBuffer();",
			"\t\tif (null == value) return \"\";",
			"\t\tjava.beans.PropertyDescriptor[] properties = java.beans.Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors();",
			"\t\tfor (int i = 0; i < properties.length; i++) {",
			"\t\t\tif (null == properties[i].getReadMethod()) continue;",
			"\t\t\tif (text.length() > 0) text.append(',');",
			"\t\t\ttext.append(properties[i].getName()).append('=').append(properties[i].getReadMethod().invoke(value, new Object[0]));",
			"\t\t}",
			"\t\treturn text.toString();",
			"\t}",
			"",
			"\tprivate static int startProcess(String loginID, String password, XMLResultSetImpl variables) throws Exception {",
			"\t\tString serverIP = Properties.instance.getProperty(\"com.hs.bf.web.serverIP\", \"127.0.0.1\");",
			"\t\tint serverPort = Properties.instance.getIntProperty(\"com.hs.bf.web.serverPort\", 7201);",
			"\t\tHWSession session = new HWSessionFactory().newInstance();",
			"\t\tString sessionInfo = session.logIn(serverIP, serverPort, loginID, password, true);",
			"\t\ttry {",
			"\t\t\tHWFilter filter = new HWFilter();",
			"\t\t\tfilter.setName(\"HWProcessDefinition\");",
			"\t\t\tfilter.addFilter(\"NAME\", \"E\", PROCESS_DEFINITION_NAME);",
			"\t\t\tXMLResultSet definitions = new XMLResultSetImpl();",
			"\t\t\tdefinitions.parse(session.getProcessDefinitions(sessionInfo, filter.toByteArray()));",
			"\t\t\tif (0 == definitions.getRowCount()) throw new HWException(4341, \"No process definition \".concat(PROCESS_DEFINITION_NAME));",
			"\t\t\tHWInteger processId = new HWInteger();",
			"\t\t\tsession.startProcess(sessionInfo, definitions.getFieldValueAt(0, \"SERVERID\"), Integer.parseInt(definitions.getFieldValueAt(0, \"ID\")),",
			"\t\t\t\t\tPROCESS_DEFINITION_NAME, false, \"T\".equals(definitions.getFieldValueAt(0, \"PASSWORDFLAG\")),",
			"\t\t\t\t\tInteger.parseInt(definitions.getFieldValueAt(0, \"INSTANCEFOLDERID\")), Integer.parseInt(definitions.getFieldValueAt(0, \"ARCHIVEFOLDERID\")),",
			"\t\t\t\t\tdefinitions.getFieldValueAt(0, \"DESCRIPTION\"), null, variables.toByteArray(), new String[variables.getRowCount()],",
			"\t\t\t\t\tnull, null, false, processId);",
			"\t\t\treturn processId.getValue();",
			"\t\t} finally {",
			"\t\t\tsession.logOut(sessionInfo);",
			"\t\t}",
			"\t}",
		};
		for (int i = 0; i < lines.length; i++) {
			out.println(lines[i]);
		}
	}

	/** the Java type of a variable: its simple type, or the class of its external type */
	private String javaType(Variable variable) {
		// A variable with an xsd is an external type whatever its type attribute says; if its
		// class is not found, the parameter falls back to String.
		if (null != variable.getXsd()) {
			String className = findExternalClass(variable.getSubtype());
			return null == className ? "String" : className;
		}
		// Type names are matched ignoring case, so "Int" gives int; any other value, including
		// "string", becomes String.
		String type = null == variable.getType() ? "string" : variable.getType().toLowerCase();
		if ("int".equals(type) || "long".equals(type) || "double".equals(type) || "boolean".equals(type)) {
			return type;
		}
		return "String";
	}

	/** the class of the external jar whose simple name is the subtype */
	private String findExternalClass(String subtype) {
		// Without a jar or a subtype no lookup is done, and the caller uses String.
		if (null == externalJarFile || null == subtype) {
			return null;
		}
		for (Enumeration entries = externalJarFile.entries(); entries.hasMoreElements();) {
			String name = ((JarEntry) entries.nextElement()).getName();
			// Matches the simple name in the default package or any package, and the first match
			// in jar order wins, e.g. "com/x/Address.class" gives "com.x.Address".
			if (name.equals(subtype + ".class") || name.endsWith("/" + subtype + ".class")) {
				return name.substring(0, name.length() - ".class".length()).replace('/', '.');
			}
		}
		return null;
	}

	private static String literal(String value) {
		// Backslashes are escaped before quotes so the added escapes are not doubled; e.g.
		// Purchase "A" becomes "Purchase \"A\"", and null becomes "".
		return "\"" + (null == value ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}
}

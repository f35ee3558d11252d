/*
 * Writes WSDL files containing the given schema types and checks that getTypeDimension maps each
 * complexType name to its array dimension. One WSDLUtils instance handles both files, showing that
 * the second answer holds only the second file's types.
 */
package com.hs.frmwk.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class WSDLUtilsTest {

	/**
	 * Wraps the types in a minimal definitions/types/schema document whose target namespace is
	 * bound to the tns prefix, and returns the file's URI. deleteOnExit removes the file when the
	 * JVM ends.
	 */
	private static String wsdl(String types) throws Exception {
		File file = File.createTempFile("service", ".wsdl");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:tns=\"urn:shop\" targetNamespace=\"urn:shop\"><types><xsd:schema targetNamespace=\"urn:shop\">" + types
				+ "</xsd:schema></types></definitions>").getBytes("UTF-8"));
		return file.toURI().toString();
	}

	@Test
	public void eachWsdlAnswersTheDimensionsOfItsOwnSchemaTypes() throws Exception {
		WSDLUtils utils = new WSDLUtils();
		Map expected = new HashMap();
		expected.put("ArrayOfString", Integer.valueOf(1));
		expected.put("Customer", Integer.valueOf(0));
		expected.put("Matrix", Integer.valueOf(2));
		expected.put("Order", Integer.valueOf(1));
		// An element with maxOccurs="unbounded" and a simple type gives ArrayOfString 1. An
		// unbounded element whose type already has dimension 1 gives Matrix 2. Customer repeats
		// nothing, so it gives 0. Order gives 1, because a bounded maxOccurs of 5 also counts and
		// the Customer element adds nothing.
		assertEquals(expected, utils.getTypeDimension(wsdl(
				"<xsd:complexType name=\"ArrayOfString\"><xsd:sequence><xsd:element name=\"item\" type=\"xsd:string\" maxOccurs=\"unbounded\"/></xsd:sequence></xsd:complexType>"
				+ "<xsd:complexType name=\"Customer\"><xsd:sequence><xsd:element name=\"name\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType>"
				+ "<xsd:complexType name=\"Matrix\"><xsd:sequence><xsd:element name=\"row\" type=\"tns:ArrayOfString\" maxOccurs=\"unbounded\"/></xsd:sequence></xsd:complexType>"
				+ "<xsd:complexType name=\"Order\"><xsd:sequence><xsd:element name=\"customer\" type=\"tns:Customer\"/>"
				+ "<xsd:element name=\"lines\" type=\"xsd:string\" maxOccurs=\"5\"/></xsd:sequence></xsd:complexType>")));

		Map address = new HashMap();
		address.put("Address", Integer.valueOf(0));
		// Called on the same instance, the second file's map holds only Address, with nothing
		// carried over from the first call.
		assertEquals(address, utils.getTypeDimension(wsdl(
				"<xsd:complexType name=\"Address\"><xsd:sequence><xsd:element name=\"city\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType>")));
	}
}

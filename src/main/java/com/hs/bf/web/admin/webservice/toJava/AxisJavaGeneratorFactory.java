package com.hs.bf.web.admin.webservice.toJava;

import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;

/**
 * The generator factory of WSDL2Java for the external schemas of a web service: Axis's own.
 */
public class AxisJavaGeneratorFactory extends JavaGeneratorFactory {
}

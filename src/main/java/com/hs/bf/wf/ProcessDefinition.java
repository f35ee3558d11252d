/*
 * Loads a process definition file into an XML DOM root element and reads or writes attributes on
 * that element by name. The constructor parses the file and stores the password flag as the
 * PasswdFlag attribute. If any step fails, root stays null, so getValue returns an empty string
 * and setValue does nothing.
 */
package com.hs.bf.wf;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;

import java.io.FileInputStream;

import org.apache.log4j.Category;

public class ProcessDefinition implements java.io.Serializable {
	static Category cat = Category.getInstance(ProcessDefinition.class.getName());
	Element root = null;
	
	public ProcessDefinition(String procName, String passwordFlag) {
		Parser parser;
		try {
			parser = new ParserImpl();
			FileInputStream in = new FileInputStream(procName);
			
			parser.parse(in);
	
			in.close();
			root = parser.getDocumentElement();
			root.setAttribute("PasswdFlag", passwordFlag);
		} catch (Exception e) {
		}
    }
	
	public String getValue(String key) {
		
		String value = "";
		
		if(null != root) {
			value = root.getAttribute(key);	
		}
		
		return value;
	}
	
	public void setValue(String key, String value) {
		
		if(null != root) {
			root.setAttribute(key, value);
		}
		
	}
}

/*
 * Parses an XML document into a flat Hashtable keyed by node-name paths joined with slashes. Only
 * nodes with a non-null value are stored, such as text, so the text of <a><b>x</b></a> lands under
 * "/a/b/#text". When a path repeats, the first value wins.
 */
package com.hs.frmwk.util;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XML2Map {

	/**
	 * Attributes are not child nodes, so they are never stored.
	 */
	private static void parseThemeXML(Hashtable themeMap,String parentXPath, Node node) {
		NodeList list = node.getChildNodes();
		
		if(null != list) {
			int len = list.getLength();
			for(int i=0;i<len;i++) {
				Node childNode = list.item(i);
				String name = childNode.getNodeName();
				String value = childNode.getNodeValue();	
				String xpath = parentXPath+"/"+name;
				if(!themeMap.containsKey(xpath) && null != value){
					themeMap.put(xpath, value);	
				}			
				parseThemeXML(themeMap,xpath,childNode);
			}
		}
	}
	
	
	/**
	 * The xml argument goes to DocumentBuilder.parse(String), which reads it as a URI, not as XML
	 * text. External entities and external DTD loading are turned off.
	 */
	public static Map parseThemeXML(String name, String xml) throws IOException,SAXException,ParserConfigurationException {
		DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
		dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
		Document xmlDoc = dBuilder.parse(xml);
		Hashtable map = new Hashtable();
		parseThemeXML(map,"",xmlDoc);
		return map;
	}

}

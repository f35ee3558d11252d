/*
 * Reads an XML file of input size limits into a static root element and answers lookups by section
 * and item name. init takes the "xconfPath" init parameter, resolves it to a real path and calls
 * loadInputLimit; getLimit reads from whatever root that load left.
 */
package com.hs.frmwk.web.util;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.frmwk.xml.dom.util.XPathUtil;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.FileInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class InputLimit extends HttpServlet {    
    private static Element root;
    
    @Override
    public void init() {
        try {
            String xconfPath = getInitParameter("xconfPath");
            ServletContext context = getServletContext();
            loadInputLimit(ServletUtil.getRealPath(context, xconfPath));
        } catch(Exception e) {
            System.out.println("Input Limit class has failed to load.");
            System.out.println(e.toString());
        }
    }

    public static void loadInputLimit(String path) throws Exception {
        FileInputStream fis = new FileInputStream(path);
        Parser parser = new ParserImpl();
        parser.parse(fis);
        fis.close();
        // root is assigned only after parsing succeeds, so a failed load keeps the previous root.
        root = parser.getDocumentElement();
    }
    
    public static String getLimit(String section, String name) {
        try {
            // Section and item names are lowercased before matching, so the XML attributes must be
            // lowercase. A null section or name throws inside the try and yields "0".
            Element elem = XPathUtil.selectSingleElement(root, "section[@name=\'"+section.toLowerCase()+"']");
            Element child = XPathUtil.selectSingleElement(elem, "item[@name=\'"+name.toLowerCase()+"']");
            return child.getAttribute("size");
        } catch(Exception e) {
            return "0";
        }
    }
}

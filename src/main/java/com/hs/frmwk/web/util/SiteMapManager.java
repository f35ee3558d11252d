/*
 * Holds one sitemap XML document in memory and edits its map:match entries, each keyed by the
 * pattern portal/startpage_ plus a screen id plus suffix. parse must run first, because it fills
 * document, root and serializer, which the editing and serializing methods use. Before that, or
 * after dispose, those methods hit a null field, and the exception is caught and printed. A
 * typical edit is createMatch to build an element from the same document, then addMatch or
 * removeMatch to change the tree, then serialize to write it out. Removing the object from an HTTP
 * session clears all fields through dispose.
 */
package com.hs.frmwk.web.util;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SiteMapManager implements Serializable,HttpSessionBindingListener
{
    Document document = null;
    Element root = null;
    XMLSerializer serializer = null;
    /**
     * Appended after the id by both createMatch and removeMatch, so a match can only be removed
     * under the suffix it was created with.
     */
    String suffix = "";
    
    /**
     * Sets the suffix of the match statement. default is "".
     * @param suffix The suffix
     */
    public void setSuffix(String suffix){
        this.suffix = suffix;
    }
    
    /**
     * Returns the suffix
     * @return The suffix 
     */
    public String getSuffix(){
        return (suffix);
    }
    
    /**
     * Parses the sitemap.xmap file.
     * @param reader
     */
    public void parse(Reader reader){
        try{
            DOMParser parser = new DOMParser();
            // external entities and DTDs are never loaded
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(new InputSource(reader));
            document = parser.getDocument();
            root = document.getDocumentElement();	
            // Output is UTF-8 with four-space indenting, and this one serializer is reused by
            // every later serialize call.
            OutputFormat of = new OutputFormat(document, "UTF-8",true);
            of.setIndenting(true);
            of.setIndent(4);
            serializer = new org.apache.xml.serialize.XMLSerializer(of);
        }catch (Exception e){e.printStackTrace();}
    }
    
    /**
     * Serialize the sitemap.xmap xml document
     * @param writer A writer for writing the string
     */ 							
    public void serialize(Writer writer){
        try{
            serializer.setOutputCharStream(writer);
            serializer.serialize(document);
        }catch (Exception e){e.printStackTrace();}
    }
    
    /**
     * Removes a match statement from the xml document
     * @param id The screen id
     */
    public void removeMatch(String id){
        try{
            String pattern = "portal/startpage_" + id + suffix;
            NodeList list = root.getElementsByTagName("map:pipeline");
            int len = list.getLength();
            boolean found = false;
            // Pipelines are walked last to first, and the matches inside each last to first, and
            // the first equal pattern is removed. After a removal, each earlier pipeline checks
            // only its last match and removes it if it also matches. removeChild throws for a
            // match nested below a direct child, and the catch below then ends the whole search.
            for (int i = len -1; i >= 0;i--){
                Element pipeline = (Element) list.item(i);
                NodeList match = pipeline.getElementsByTagName("map:match");
                int mlen = match.getLength();
                for (int j = mlen -1; j >= 0;j--){
                    Element m = (Element) match.item(j);		
                    if (pattern.equals(m.getAttribute("pattern"))){
                        found = true;
                        pipeline.removeChild(m);
                        break;
                    }
                    else if (found) break;
                }
            }
        }
        catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Adds a match statement to sitemap.xmap xml document
     * @param match A Element that represents a matched statement.
     */    
    public void addMatch(Element match){
        try{
            NodeList list = root.getElementsByTagName("map:pipeline"); 
            // The new match goes into the last pipeline ahead of its first map:match, so it is
            // tried first; with no match there, item(0) is null and insertBefore appends at the
            // end.
            Element pipe = (Element)list.item(list.getLength() - 1);
            Element m = (Element) pipe.getElementsByTagName("map:match").item(0);
            pipe.insertBefore(match,m);
        }catch(Exception e){
            e.printStackTrace();
        }						
    }
    
    /**
     * Creates a map:match Element
     * @param id Screen Id
     * @param tds Vector which contain a set of 'td'(source catalog)
     */							
    public Element createMatch(String id, Vector tds){
        // Returns an element of this document that is not yet attached, ready for addMatch. Each
        // tds entry must be a com.hs.frmwk.xml.dom.Element, and its src, element and ns are copied
        // into one map:part. If a step throws, the partly built element is returned, or null if
        // nothing was built.
        Element match = null;
        try{
            match = document.createElement("map:match");
            match.setAttribute("pattern","portal/startpage_" + id + suffix);
            Element aggr = document.createElement("map:aggregate");
            aggr.setAttribute("element", "portal-page");
            aggr.setAttribute("ns", "http://www.vendor.example/portal");
            for (int i = 0; i < tds.size(); i++){
              com.hs.frmwk.xml.dom.Element tdd = (com.hs.frmwk.xml.dom.Element) tds.elementAt(i);
                Element part = document.createElement("map:part");
                part.setAttribute("src", tdd.getAttribute("src"));
                part.setAttribute("element", tdd.getAttribute("element"));
                part.setAttribute("ns", tdd.getAttribute("ns"));
                aggr.appendChild(part);
            }
            match.appendChild(aggr);
            Element transform = document.createElement("map:transform");
            // The stylesheet name uses the id without the suffix, so matches that differ only by
            // suffix share one stylesheet.
            transform.setAttribute("src", "stylesheets/portal/startpage_" + id + ".xsl");
            match.appendChild(transform);
            Element serialize = document.createElement("map:serialize");
            match.appendChild(serialize);
        }catch(Exception e){e.printStackTrace();}
        return match;
    }
    
    public void valueBound(HttpSessionBindingEvent e) {
		// DO NOTHING
    }
		
    /**
     * After this the object must be parsed again before it can be used.
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
        dispose();
    }
    
    public void dispose() {
        this.document = null;
        this.root = null;
        this.serializer = null;
        this.suffix = null;
    }
}

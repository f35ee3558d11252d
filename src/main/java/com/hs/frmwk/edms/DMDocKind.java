/*
 * Maps a server ID plus a file extension to a document-kind string read from XML, and keeps a
 * login and a password per server ID. parse reads the EXTNAME and DMDOCKIND texts of each
 * HWDMDOCKIND element through makeHashTable into hashDMKinds, and getDocKind looks them up there.
 * Login data is set and cleared separately from parsing. When the object leaves a servlet session,
 * valueUnbound calls dispose, which nulls all three tables, so no other method may be called
 * afterwards.
 */
package com.hs.frmwk.edms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DMDocKind implements Serializable, HttpSessionBindingListener{

	private final String HW_HWDM_DOCKIND="HWDMDOCKIND";
	private final String HW_DM_EXT="EXTNAME";
	private final String HW_DM_DOCKIND="DMDOCKIND";
	/**
	 * Keys are serverID followed directly by the upper-cased extension, with no separator.
	 */
	private Hashtable hashDMKinds = new  Hashtable();
	private Hashtable hashLogins = new Hashtable();
	private Hashtable hashPasswords = new Hashtable();
	/**
	 * Static, so every instance shares it, and it becomes true once any instance finishes a parse;
	 * nothing here sets it back to false.
	 */
	public static boolean isLoaded= false;
	
	public void DMDocumentKind(){
		
	} 
	
	/**
	 * Tries serverID+EXT first, then serverID alone, then returns "unknown". For serverID "S1" and
	 * extension "pdf" the key is "S1PDF"; an entry whose EXTNAME was missing or empty is stored
	 * under "S1" alone and so acts as that server's default.
	 */
	public String getDocKind(String serverID, String extension){
		String dmdockindValue = (String)hashDMKinds.get(serverID+extension.toUpperCase());	
		
		if (null == dmdockindValue)
			dmdockindValue = (String)hashDMKinds.get(serverID);
		
		if (null == dmdockindValue)
			dmdockindValue = "unknown"; 
		return dmdockindValue;
	}
	public String getLoginID(String serverID) throws Exception{
		return (String)hashLogins.get(serverID);
	}

	public String getPassword(String serverID) throws Exception{
		
		return (String)hashPasswords.get(serverID);
	}
	
	public void parse(String serverID, String dockindPath) throws Exception,IOException {
		try {
			FileInputStream fins = new FileInputStream(dockindPath);
			parse(serverID, fins);
		}catch(IOException ei){
			throw ei;
		} catch (Exception e) {
			throw e;
		}
		
	}
	/** 
	 * Parses the doc-kind XML from the stream and fills the extension-to-doc-kind
	 * table for the given server.
     */ 	
	
	public void parse (String serverID, InputStream dockindStream) throws Exception,IOException {
		
		try {
			Document document = null; 
			InputSource insrc = null;
			DOMParser parser = null; 
					
		
			insrc = new InputSource(dockindStream);
			parser = new DOMParser();		
			// External entities and external DTD loading are turned off, so parsing reads only the
			// given stream.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			parser.parse(insrc); 
			
			document = parser.getDocument();		
			
			this.makeHashTable(serverID, document);
			
			isLoaded = true;
		}catch(IOException ei){
			throw ei;
		}catch(Exception e){
			throw e;
		}
	}
	    
	private void makeHashTable(String serverID, Document resDoc){
		
		NodeList items = resDoc.getElementsByTagName(HW_HWDM_DOCKIND); 
		Element listElement=null;
		int cnt = items.getLength(); 
		String dk_key = null;
		String dk_extension= null;

		for (int i = 0; i < cnt; i++) {			
			
			listElement = (Element)items.item(i); 
						
			dk_key = serverID + this.getNodeValue(listElement.getElementsByTagName(HW_DM_EXT)).toUpperCase();
			dk_extension = this.getNodeValue(		listElement.getElementsByTagName(HW_DM_DOCKIND));
			
			// When several entries give the same extension, the first one in document order is
			// kept.
			if (dk_key != null && dk_extension != null && hashDMKinds.get(dk_key)==null)
				hashDMKinds.put(dk_key, dk_extension);
		
			dk_key = "";
			dk_extension= "";
		}
	
	}

    /**
     * Hashtable rejects null, so a null login or password throws NullPointerException; a null
     * password throws only after the login is already stored.
     */
    public void addLoginInfo(String serverID, String login, String password) throws Exception {
	
    	hashLogins.put(serverID, login);
		hashPasswords.put(serverID, password); 
	    
    }
    
    public void resetLoginInfo(){
    	hashLogins.clear();
    	hashPasswords.clear();
    }
    
    /**
     * Returns the value of the first child of the first matching element, normally its text, or ""
     * when there is no such element or it has no children.
     */
    private String getNodeValue(NodeList nodeList){
    	Node node = null;
    	NodeList valueNodeList = null;
    	
    	if (nodeList.getLength() == 0) return "";
    	
    	node = nodeList.item(0);
    	valueNodeList = node.getChildNodes();
    	
    	if (valueNodeList.getLength() == 0) return "";
    	
    	return valueNodeList.item(0).getNodeValue();
    	
    }
	/*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
     */
    public void valueBound(HttpSessionBindingEvent e) {   	
    }
	/*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
    	dispose();
    }
    
    public void dispose () {
		hashDMKinds     = null;
		hashLogins      = null;
		hashPasswords   = null;        
	}
	
	
}

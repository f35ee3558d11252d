package com.hs.bf.web.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Keeps a per-user index file <xmlFilePath>/<userID>.XML. It lists stored files as PATH elements
 * with FILENAME and ISDELDIR attributes, and the listed files and the index are deleted when this
 * object is unbound from its session.
 */
public class HWStorageFile implements Serializable, HttpSessionBindingListener{

    static final String encoding = "UTF-8";
    static final String xmlDir = "<?xml version=\"1.0\" encoding=\"" +encoding+ "\"?>";
    static final String tagOpen = "<";
    
    static final String INDEX = "INDEX"; 
    
    /**
     * These element and attribute names are the on-disk format. Changing them hides the PATH
     * entries of existing index files from makeIndexRow, so those files are no longer removed.
     */
    static final String SF_ROOT = "HWSTORAGEFILE";
    static final String SF_PATH = "PATH";

    static final String SFA_FILENAME = "FILENAME";
    static final String SFA_ISDELDIR = "ISDELDIR";

    static final String EX_INVALID_USERID = "Invalid userID";    
    static final String EX_INVALID_XMLFILEPATH = "Invalid xmlFilePath";
    static final String EX_INVALID_FILENAME = "Invalid fileName";
    
    
    
    /**
     *      1) handling #1 or #2: create storage.xml file if not exists or load storage.xml document instance. <br>
     *          document instance variable. <br>
     *          
     *      2) handling #3 or #4: make or delete file. <br>
     *      3) handling #3 or #4: add or remove row into document instance. <br>
     *      4) handling #6: save it. <br>
     */
    protected Document document = null;
    
    /**
     * userID.
     *      1) handling #1 or #2, #3, #4: creating or loading storage.xml file <br>
     */
    protected String userID = "";
    
    /**
     * xmlFilePath.
     *      1) handling #1 or #2, #3, #4, #6: creating or loading storage.xml file <br>
     */
    protected String xmlFilePath = "";        
    
    /**
     * xmlFile. <br>
     *      1) handling #1 or #2, #3, #4, #6: renewal and saving storage.xml file <br>
     */
    protected transient File xmlFile = null;
    
    /**
     * fileName(filePath). <br>
     *      1) handling #1 or #2, #3, #4, #6: creating or loading storage.xml file <br>
     *      2) handling #3 or #4: makeing or deleting file <br>
     *      3) handling #5: reading file <br>
     */
    protected String fileName = "";
    
    /**
     * isDelDir(exported). <br>
     *      1) handling #1 or #2, #3, #4, #6: storage.xml file <br>
     */
    protected String isDelDir = "N";

    /**
     * pathRowVector. <br>
     *      1) handling storage xml. <br>
     */
    protected Vector pathRowVector = null;

    
    /** Default constructor. */
    public HWStorageFile() {
        // nothing
    }
    
    
    /********* handling #1, #2 *******************************/

    /**
     * set userID. <br>
     *      1) handling #1, #2. <br>
     */
    public void setUserID(String userID) {
        this.userID = userID;                
    }

    /**
     * set xmlFilePath. <br>
     *      1) handling #1, #2, #3, #4. <br>
     */
    public void setXmlFilePath(String xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }
    
    /**
     * parse document. <br>
     * 
     *      1) handling #1, #2. <br>
     */    
    public void parse() throws Exception {
        InputStream is = null;
        
        
        // Both values are required because together they form the index path. For example
        // "/tmp/st" and "u1" give "/tmp/st/u1.XML" on a '/' separator system.
        if(null == userID || "".equals(userID)) throw new IllegalArgumentException(EX_INVALID_USERID);

        if(null == xmlFilePath || "".equals(xmlFilePath)) throw new IllegalArgumentException(EX_INVALID_XMLFILEPATH);

        
        is = loadXmlFile();     
        InputSource source = new InputSource(is);        
        parse(source);         
    }
    
    
    /**
     * parse document. <br>
     * 
     *      1) handling #1, #2. <br>
     */    
    private void parse(InputSource source) throws Exception {
        
        DOMParser parser = null;    

        
        parser = new DOMParser();
        // the storage file never carries a DOCTYPE, so external entities are refused
        parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

        // Every call rereads the file from disk and replaces both document and pathRowVector.
        parser.parse(source);
        document = parser.getDocument();

        // create pathRowVector
        makeIndexRow();

        
    }
    
    
    /********* handling #3, #4 *******************************/

    /**
     * set file path. <br>
     *      1) handling #1, #2, #3, #4. <br>
     */
    public void setFilePath(String fileName, String isDelDir) {
        this.fileName = fileName;
        this.isDelDir = isDelDir;        
    }    
    
    /**
     * creat file for inputStream. <br>
     * postcondition : 
     *      1) handling #3. <br>
     */
    public void createFile(InputStream is) throws Exception { 

        
        if(null == fileName || "".equals(fileName)) throw new IllegalArgumentException(EX_INVALID_FILENAME);

        // parse when first access
        if (null == document) parse();
        
        // add path into xml if invalid path row index
        if (getPathRow() < 0) addPathToXml();

        // save xmlFile 
        saveXmlFile();        
                
        // create file  
        makeFile(is);
        
    }
    
    
    /**
     * registration file path. <br>
     * 
     * postcondition : 
     *      1) handling #4. <br>
     */
    public void registerFile() throws Exception { 
        
        
        // Precondition: parse() or createFile() has already run. This method does not parse, and
        // getPathRow needs pathRowVector.
        if(null == fileName || "".equals(fileName)) throw new IllegalArgumentException(EX_INVALID_FILENAME);
        
        // add path into xml if invalid path row index
        if (getPathRow() < 0) addPathToXml();

        // save xmlFile 
        saveXmlFile();        
                                
    }
    
    
    /**
     * read file for FileInputStream. <br>
     * 
     * postcondition : 
     *      1) handling #5. <br>
     */
    public InputStream readFile() throws Exception { 
        
        
        InputStream is = null;
        // Reads whatever path is set, without checking that it is listed in the index.
        String filePath = fileName;
                 
        try { 
            is = new FileInputStream(filePath);            
        } catch ( java.io.IOException ei ) {            
            throw ei;        
        } catch ( Exception e ) {
            throw e;
        }
        
        return is;
    }
    
    
    /**
     * remove storage file for all file. <br>
     * 
     *      1) handling #2. <br>
     */
    public void removeAllFile() {        
        Hashtable ht;
        
        
        try {
            // parse document
            parse();

            for ( int i=0; i < pathRowVector.size(); i++) { 
                ht = new Hashtable();
                ht = (Hashtable) pathRowVector.elementAt(i);        
                deleteFile((String)ht.get(SFA_FILENAME));                                        
            }
                                                
            // The result of delete is ignored, and ISDELDIR is not consulted here.
            if (xmlFile.exists())  if (xmlFile.delete())  ;            
        }
        catch ( Exception e ) {            
            // Any exception ends cleanup silently, and entries after the failing one stay on disk.
            return;
        }
        
    }      
    
    
    /**
     * call by HttpSession if object binds to HttpSession. <br>
     * 
     * postcondition : 
     *      1) nothing is done. <br>
     */
    public void valueBound(HttpSessionBindingEvent e) {
        // nothing
    }
    
    
    /**
     * call by HttpSession if object unbinds from HttpSession. <br>
     * 
     * postcondition : 
     *      1) delete All File. <br>
     *      2) clear pathRowVector. <br>
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
        
        removeAllFile();

        // clear pathRowVector
        if (null != pathRowVector) pathRowVector.clear();
        
    }
    
        
    /**
     * get row of filePath into xml. <br>
     * 
     *      1) handling #1 or #2, #3, #4, #6: creating or loading storage.xml file <br>
     */    
    private int getPathRow() {
        Hashtable ht;
        
        
        for ( int i=0; i < pathRowVector.size(); i++) {            
            ht = new Hashtable();
            ht = (Hashtable) pathRowVector.elementAt(i);        
            // Returns the position of the first row whose FILENAME equals fileName, or -1 if none.
            if (fileName.equals((String)ht.get(SFA_FILENAME))) return i;                            
        }
        
        return -1;
    }
    
    
    /**
     * make storage file. <br>
     *     1) copies the input stream byte by byte into fileName. <br> 
     */
    private void makeFile(InputStream is) throws Exception {
        
        // fileName must contain File.separator, otherwise substring(0, -1) throws. For example
        // "/data/u1/a.txt" gives the directory "/data/u1".
        String storageDirPath = fileName.substring(0, fileName.lastIndexOf( File.separator ));
        String storageFilePath = fileName;
                
        boolean existsTempDir = true;

        File tempDirectory = new File(storageDirPath); // get directory
        File tempFile =null;           
        if(!tempDirectory.exists()) existsTempDir = tempDirectory.mkdirs(); //mkdirs : directory created
        if (existsTempDir) tempFile = new File(storageFilePath); // get file

        FileOutputStream fos = new FileOutputStream(tempFile);
        int b;

        
        // Copies one byte per read call. The input stream is not closed here.
        while(-1 != (b = is.read())) {                                
            fos.write(b);
        } 
                
        fos.close();
    } 
    
    
    /**
     * delete storage file. <br>
     */
    private void deleteFile(String fileName) throws Exception { 
        
        String filePath = fileName;
        File tempFile = new File(filePath);
        
        if ( (null != tempFile) && (tempFile.exists()) ) if (tempFile.delete())   ;
        
    }        
  
    
    /**
     * load xmlFile with inputStream. <br>
     * 
     *      1) handling #1 or #2, #3, #4, #6: creating or loading storage.xml file <br>
     */
    private InputStream loadXmlFile() throws Exception, IOException {
        boolean existsDir = true;
        
        InputStream is = null;        
        
        try {
            File directory = new File(xmlFilePath); //get directory
            if(!directory.exists()) existsDir = directory.mkdirs(); //mkdirs : directory created
            String filePath = xmlFilePath + File.separator + userID + ".XML" ;
                    
            //create xmlFile if not exists - storage.xml
            if(existsDir){
            	xmlFile = new File(filePath);
                String xmlHeader = "";
                
                // A missing or zero-length index is replaced by an empty root element, so the
                // parser always finds a root. An existing non-empty file is kept as it is.
                if (!xmlFile.exists() || xmlFile.length() <= 0) {
                      
                    
                    FileOutputStream fos = new FileOutputStream(xmlFile);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, HWStorageFile.encoding);
                    
                    /* <?xml version="1.0" encoding="UTF-8"?><HWSTORAGEFILE></HWSTORAGEFILE> */
                    //생성
                    xmlHeader = HWStorageFile.xmlDir 
                                    + HWStorageFile.tagOpen + SF_ROOT + ">" + HWStorageFile.tagOpen + '/' + SF_ROOT + ">";
                    writer.write(xmlHeader);
                    writer.flush();
                    fos.close();
                } 
                
                //load xmlFile stream
                is = new FileInputStream(xmlFile); //xmlFile load                                                
                
            }
        }   catch(java.io.IOException ei) { 
			throw ei;
		} catch(Exception e) { 
			throw e;
		}            
            
            return is;

    }
    

    /**
     * make index row of Vector of pathRowVector variable with document. <br>
     * 
     *      1) handling #1 or #2, #3, #4, #6: creating or saving storage.xml file <br>
     */    
    private void makeIndexRow() {
        
        Node pathNode;
        NamedNodeMap pathAttr;
        NodeList pathNodeList;
        
        
        // create vector for storing row index orders        
        pathRowVector = new Vector();
        pathNodeList = document.getElementsByTagName(SF_PATH);
        
        for (int i = 0; i < pathNodeList.getLength(); i++) {
            pathNode = pathNodeList.item(i);
            pathAttr = pathNode.getAttributes();
            
            // Each PATH must carry both attributes; a missing one makes getNamedItem return null
            // and this call throws.
            addPathRowVector(i,                
                            pathAttr.getNamedItem(SFA_FILENAME).getNodeValue(), 
                            pathAttr.getNamedItem(SFA_ISDELDIR).getNodeValue());            
        }    
                
    }    

    
    /**
     * add file path info into Vector of pathRowVector. <br>
     * 
     *      1) handling #1 or #2, #3, #4, #6: creating or saving storage.xml file <br>
     */    
    private void addPathRowVector(int idx, String fileName, String isDelDir) {
        
        Hashtable hashContents = new Hashtable();        
        
        
        // INDEX is the row's position in document order, equal to its place in pathRowVector.
        hashContents.put(INDEX, new Integer(idx));
        hashContents.put(SFA_FILENAME, fileName);
        hashContents.put(SFA_ISDELDIR, isDelDir);
        pathRowVector.addElement(hashContents);        
    }

    
    /**
     * insert file path into xml. <br>
     * 
     *      1) handling #3. <br>
     */    
    private void addPathToXml() {
        Element elemRoot = document.getDocumentElement();
        Node pathNode = document.createElement(SF_PATH);
        Element elemPath = (Element) pathNode;
                

        elemPath.setAttribute(SFA_FILENAME, fileName);
        elemPath.setAttribute(SFA_ISDELDIR, isDelDir);
        elemRoot.appendChild(pathNode);                

        // add into pathRowVector
        addPathRowVector(pathRowVector.size(), fileName, isDelDir);        

    }

    
    /**
     * save document instance to xmlFile. <br>
     * 
     *      1) handling #1 or #2, #3, #4, #6: creating or saving storage.xml file <br>
     */
    private void saveXmlFile() throws Exception, IOException {
        
        String filePath;
        FileOutputStream fos;
        
        
        try {
        	
            // Must build the same path as loadXmlFile, or the saved index and the loaded one
            // differ.
            filePath = xmlFilePath + File.separator + userID + ".XML" ;
            fos = new FileOutputStream(filePath);

            // The whole document is rewritten on each save.
            XMLSerializer serializer = new XMLSerializer(fos, new OutputFormat(document));            
            serializer.serialize(document);            
            fos.close();
        } 
        catch(java.io.IOException ei) { 
			throw ei;
		} 
		catch(Exception e) { 
			throw e;
		}                       
    }
    
    
    protected void finalize() { 
    }    

}

package com.hs.frmwk.web.resource;

import com.hs.bf.web.beans.HWException;
import com.hs.frmwk.util.StringUtils;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.frmwk.xml.dom.Serializer;
import com.hs.frmwk.xml.dom.SerializerImpl;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ResourceBag is a servlet that keeps the resource.
 * <p/> <p/>For the faster access of the client, the resources are stored in the
 * main memory.
 */
public class ResourceBag extends HttpServlet implements Serializable
{
    /** The tag name indicating the resources dir uri with initParameter */
    public final static String RESOURCES_DIR_URI = "resources-dir-uri";
    
    /** The tag name indicating the resources file prefix with initParameter */
    public final static String RESOURCES_FILE_PREFIX = "resources-file-prefix";
    
    /** The tag name indicating the resources file suffix with initParameter */
    public final static String RESOURCES_FILE_SUFFIX = "resources-file-suffix";
    
    /** The tag name indicating the resources file applied from branding with initParameter. Multiple values are separated by "," */
    public final static String RESOURCES_MIDDLE_AFFIX = "resources-middle-affix";
    
    /** The init parameter that turns the terminology on or off */
    public final static String SET_TERMINOLOGY = "set-terminology";
    
    /** The property name of the bf server IP in bf.properties */
    public final static String SERVERIP_NAME = "com.hs.bf.web.serverIP";
    
    /** The property name of the bf server port in bf.properties */
    public final static String SERVERPORT_NAME = "com.hs.bf.web.serverPort";
    
    /** The tag name of property tag */
    public final static String PROPERTY_TAG = "property";
    
    /** The attribute with name of property tag */
    public final static String PROPERTY_NAME = "name";
    
    /** The attribute with value of property tag */
    public final static String PROPERTY_VALUE = "value";
    
    /** The tag name indicating sectionid */
    public final static String SECTION_ID = "sectionid";
    
    /** The tag name indicating itemid */
    public final static String ITEM_ID = "itemid";
    
    /** The tag name that has text */
    public final static String TEXT_ATTR = "text";
    
    /** The delimeter between sectionid and itemid */
    public final static String KEY_DELIM = ".";
    
    /** The Variable string start with */
    public final static String VAR_START = "${";
    
    /** The Variable string end with */
    public final static String VAR_END = "}";
    
    /**
     * The xml open
     */
    final static String TAG_OPEN = "<";
    
    /**
     * The xml close
     */
    final static String TAG_CLOSE = ">";
    
    /**
     * The equal sign
     */
    final static String EQUAL = "=";
    
    /**
     * The quote
     */
    final static String QUOTE = "\"";
    
    /**
     * The space
     */
    final static String SPACE = " ";
    
    /**
     * The slash
     */
    final static String SLASH = "/";
    
    /** The encoding of the xml directive */
    private static final String XML_ENCODING = "UTF-8";
    
    /** The xml directive string */
    private static final String XML_DIRECTIVE = new StringBuffer().
    append(TAG_OPEN).append("?xml version=\"1.0\" encoding=\"").
    append(XML_ENCODING).append("\"").append("?").append(TAG_CLOSE).toString();
    
    /** The indentation of the properties xml */
    private static final String XML_INDENT = "   ";
    
    /** Maximum number of replaced variable */    
    private static final int MAX_VAR_COUNT_IN_ITEM = 10;
    
    /**
     * Key - Language Value - Resources Root element
     */
    private static Hashtable resourceRootElems;
    
    /**
     * Key - Language Value - Resources Properties Hashtable
     */
    private static Hashtable resourceProperties;
    
    /**
     * Key - Language Value - Resources Hashtable (key : sectionid.itemid)
     */
    private static Hashtable resourceTables;
    
    /** The number of total languages whose resources are loaded */
    private static int languageCount;
    
    /** The List of languages whose resources are loaded */
    private static ArrayList languages;
    
    /** The path of resources dir */
    private static String resourcesDirPath;
    
    /** The prefix of the resources file name */
    private static String resourcesPrefix;
    
    /** The suffix of the resources file name */
    private static String resourcesSuffix;
    
    /** The MiddleAffix of the resources file name */
    private static String[] resourcesMiddleAffixes;
    
    /** Snapshot for staging information */
    private static String serverIP;
    
    /** Snapshot for staging information */
    private static int serverPort;
    
    /** Snapshot for staging information turn on/off */
    private static boolean terminologyFlag;
    
    /** Snapshot for staging information */
    private static com.hs.bf.web.beans.HWSession hwSession;
    
    /** Using label accessibility */
    private static boolean useAccessibility;
    
    /**
     * Initialize the resource bag
     */
    static
    {
        // All state is static, so every ResourceBag instance and every static caller share one set
        // of tables.
        resourceRootElems = new Hashtable();
        resourceProperties = new Hashtable();
        resourceTables = new Hashtable();
        languageCount = 0;
        languages = new ArrayList();
        resourcesDirPath = "";
        resourcesPrefix = "";
        resourcesSuffix = "";
        resourcesMiddleAffixes = null;
        serverIP = "";
        // Same port as the fallback used when bf.properties-auto has no port entry.
        serverPort = 7201;
        terminologyFlag = true;
        hwSession = null;
        useAccessibility = false;
    }
    
    /**
     * Constructor of ResourceBag
     */
    public ResourceBag()
    {
    }
    
    /**
     * Constructor with useAccessibility
     * 
     * @param useAccessibility boolean
     */
    public ResourceBag(boolean useAccessibility)
    {
        // The field is static, so this constructor switches trailing-ellipsis trimming for every
        // caller, not just this instance.
        this.useAccessibility = useAccessibility;
    }
    
    /**
     * Reads the init parameters and loads the resources.
     */
    public void init()
    {
        System.out.println("[ResourceBag] initiate");
        
        try
        {
            ServletContext context = getServletContext();
            // Publishes a different ResourceBag class under "res"; it is set before loading, so it
            // is present even if loading fails below.
            context.setAttribute("res", new com.hs.bf.web.xslt.resource.ResourceBag());
            
            resourcesDirPath = ServletUtil.getRealPath(context, getInitParameter(RESOURCES_DIR_URI));
            resourcesPrefix = getInitParameter(RESOURCES_FILE_PREFIX);
            resourcesSuffix = getInitParameter(RESOURCES_FILE_SUFFIX);
            String resourcesMiddleAffix  = getInitParameter(RESOURCES_MIDDLE_AFFIX);
            if( null != resourcesMiddleAffix)
            {
                // Pieces are not trimmed; empty pieces are skipped when the overrides are applied.
                resourcesMiddleAffixes = resourcesMiddleAffix.split(",");
            }
            String flag = getInitParameter(SET_TERMINOLOGY);
            // Terminology stays on unless the parameter is "false" in any letter case; a missing
            // parameter means on.
            terminologyFlag = !"false".equalsIgnoreCase(flag);
            
            File resourcesDir = new File(resourcesDirPath);
            
            if (terminologyFlag)
            {
                Properties prop = new Properties();
                BufferedInputStream bis = new BufferedInputStream(
                        new FileInputStream(ServletUtil.getRealPath(context, "/WEB-INF/bf.properties-auto")));
                prop.load(bis);
                bis.close();
                
                serverIP = prop.getProperty(SERVERIP_NAME, "localhost");
                // A non-numeric port throws into the catch below, and then no resources are
                // loaded.
                serverPort = Integer.parseInt(prop.getProperty(SERVERPORT_NAME, "7201"));
                
                com.hs.bf.web.beans.HWSessionFactory factory = new com.hs.bf.web.beans.HWSessionFactory();
                hwSession = factory.newInstance();
                
                // Created empty; after getTerminology its value is read as the comma-separated
                // list of locales.
                com.hs.bf.web.beans.HWString locales = new com.hs.bf.web.beans.HWString("");
                InputStream is = hwSession.getTerminology(serverIP, serverPort, "all", locales);
                
                Parser parser = new ParserImpl();
                parser.parse(is);
                is.close();
                
                Element root = parser.getDocumentElement();
                // paths[i] is paired by index with the i-th entry of locales, so the child order
                // must match the locale order.
                String paths[] = new String[root.getChildCount()];
                for (int i = 0; i < root.getChildCount(); i++)
                {
                    Element child = root.childAt(i);
                    paths[i] = child.getAttribute("PATH");
                }
                
                // Without the resources directory nothing is loaded and the files named in paths
                // are left in place.
                if (resourcesDir.exists() && resourcesDir.isDirectory())
                {
                    reloadAllResources(resourcesDirPath, resourcesPrefix,
                                       resourcesSuffix, paths, locales.getValue());
                }
            }
            else
            {
                if (resourcesDir.exists() && resourcesDir.isDirectory())
                {
                    reloadAllResources(resourcesDirPath, resourcesPrefix,
                                       resourcesSuffix);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure keeps whatever was loaded so far; the servlet still starts.
            e.printStackTrace();
        }
    }
    
    /**
     * doGet method
     * 
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    {
        // GET and POST are handled the same way.
        doPost(req, res);
    }
    
    /**
     * doPost method
     * 
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
    {
        String lang = req.getParameter("lang");
        String sectionId = req.getParameter("section");
        String itemId = req.getParameter("item");
        
        try
        {
            if (null != lang)
            {
                // With both section and item, answers one string as a line of HTML; otherwise the
                // whole resource XML for lang.
                if (null != sectionId && null != itemId)
                {
                    res.setContentType("text/html");
                    PrintWriter out = new PrintWriter(res.getWriter());
                    out.println("<html>");
                    out
                            .println(encodeXMLString(sectionId) + "." + encodeXMLString(itemId) + ": "
                                    + getResourceString(lang, sectionId, itemId));
                    out.println("</html>");
                    out.close();
                }
                else
                {
                    // An unknown lang gives an empty text/xml body, since serializeResources
                    // writes nothing then.
                    res.setContentType("text/xml");
                    OutputStream os = res.getOutputStream();
                    serializeResources(lang, os);
                    os.close();
                }
            }
            else
            {
                res.setContentType("text/html");
                PrintWriter out = new PrintWriter(res.getWriter());
                out.println("<html>");
                out.println("<h1>You should put some parameters!</h1>");
                out.println("<hr>");
                // The ampersands are escaped because the example is written into HTML.
                out
                        .println("Example: /servlet/resources?lang=en&amp;section=stringtable&amp;item=WORKAREA");
                out.println("</html>");
                out.close();
            }
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * getLanguageCount
     * 
     * @return int
     */
    public static int getLanguageCount()
    {
        return languageCount;
    }
    
    /**
     * getLanguages
     * 
     * @return List
     */
    public static List getLanguages()
    {
        // Returns the live list, not a copy; changing it puts it out of step with languageCount.
        return languages;
    }
    
    /**
     * Currently does nothing.
     * 
     * @param serverIP String
     * @param serverPort int
     * @throws HWException
     * @throws Exception
     */
    public void refreshProperty(String serverIP, int serverPort)
            throws HWException, Exception
    {
        
    }
    
    /**
     * Currently does nothing.
     * 
     * @param lang String
     */
    public void updateProperty(String lang)
    {
        
    }
    
    /**
     * Add resources for the specified language.
     * 
     * @param lang Language
     * @param root Element for Resource
     * @param termRoot Element for Terminology
     */
    public static void addResources(String lang, Element root, Element termRoot)
    {
        Hashtable resourceTable = null;
        // The first call for a language registers its root and table; later calls for that
        // language, such as branding overrides, merge items into the same table and keep the first
        // root, which is what serializeResources writes.
        resourceTable = (Hashtable)resourceTables.get(lang);
                
        if (null == resourceTable)         
        {
            resourceTable = new Hashtable();                        
            resourceRootElems.put(lang, root);
            resourceTables.put(lang, resourceTable);
            languages.add(lang);
            ++languageCount;
        }
       
        Hashtable properties = null;       
        if( null != termRoot)
        {
            // Terminology properties also accumulate per language; a repeated NAME replaces the
            // earlier element.
            properties = (Hashtable) resourceProperties.get(lang);
            if(null == properties)
            {
                properties = new Hashtable();
                resourceProperties.put(lang,properties);
            }
            
            int length = termRoot.getChildCount();
            for(int i = 0; i < length; ++i)
            {
                Element child = termRoot.childAt(i);
                properties.put(child.getChildText("NAME"),child);
            }
        }
        
        int childCount = root.getChildCount();
        for (int i = 0; i != childCount; ++i)
        {
            Element child = root.childAt(i);
            String sectionId = child.getAttribute(SECTION_ID);
            int itemCount = child.getChildCount();
            for (int j = 0; j != itemCount; ++j)
            {
                Element item = child.childAt(j);
                String text = item.getText();
                // Only text containing ${ is scanned for variables.
                if(-1 != text.indexOf(VAR_START))
                {
                    String varName = getFirstVariableName(text);
                    int from = 0;
                
                    int cnt = 0;
                    while( null != varName)
                    {
                        // The count covers resolved and unresolved variables alike; past the limit
                        // the item is printed and the rest of its variables stay as written. The
                        // limit also stops a value that contains its own ${name}, which would
                        // otherwise be expanded again on every pass.
                        if( ++cnt > MAX_VAR_COUNT_IN_ITEM)
                        {
                            try
                            {
                                StringWriter sw = new StringWriter();
                                Serializer tmpSer = new SerializerImpl();
                                tmpSer.serialize(sw,item);
                                sw.flush();                
                                System.out.println("ResourceBag found a misconfiguration: " + sw.toString() );
                                sw.close();
                            }
                            catch(Exception e)
                            {
                            }                        
                            break;
                        }                    
                        
                        if( null != termRoot)
                        {
                            Element prop = (Element)properties.get(varName);
                            //If null, no changes to ${varName}
                            String propValue = (null != prop)
                                                ? prop.getChildText("VALUE")
                                                : VAR_START + varName + VAR_END;                                                                
                            // Example with doc=file: in "Open ${doc} in ${app}" pos is 5, the text
                            // becomes "Open file in ${app}" and scanning resumes at 5, so
                            // variables inside a value are expanded too. If doc is unknown the
                            // text stays and scanning resumes at 11, just past "${doc}".
                            int pos = text.indexOf(VAR_START + varName + VAR_END, from);
                            text = replaceVariable(text,varName, propValue);
                            from = (null != prop) ? pos : pos + propValue.length();
                            varName = getVariableNameFrom(text, from);
                        }
                        else
                        {
                            //If TermRoot is null then terminology is not used.
                            String propValue = VAR_START + varName + VAR_END;                            
                            int pos = text.indexOf(propValue, from);
                            // replaceVariable puts back the same text, so nothing changes; the
                            // loop only steps past each variable.
                            text = replaceVariable(text,varName,propValue);
                            from = pos + propValue.length();
                            varName = getVariableNameFrom(text, from);
                        }
                    }                                
                }
                // The text attribute holds the resolved string for lookups; the element text keeps
                // the source with ${...}, which serialize writes back.
                item.setAttribute(TEXT_ATTR,text);
                String itemId = item.getAttribute(ITEM_ID);
                // A later item with the same section and item id replaces the earlier one. A
                // section id containing a period cannot be reached by the key-based lookups, which
                // split at the first period.
                resourceTable.put(sectionId + KEY_DELIM + itemId, item);
            }
        }
    }
    
    /**
     * Add resources for the specified language.
     * 
     * @param lang Language
     * @param is InputStream of XML File
     * @param propis InputStream of Properties XML File
     */
    public static void addResources(String lang, InputStream is,
                                    InputStream propis)
    {
        // An IOException leaves the language without resources from this stream and is not
        // reported.
        try
        {
            Parser parser = new ParserImpl();
            BufferedInputStream bis = new BufferedInputStream(is);
            parser.parse(bis);
            // Both streams are closed here after parsing, so callers hand over ownership of them.
            bis.close();
            
            if( null == propis)
            {
                //No staging!
                addResources(lang, parser.getDocumentElement(),null);
            } 
            else
            {
                Parser parser2 = new ParserImpl();
                parser2.parse(propis);
                propis.close();
                
                // Terminology entries are the children of the first child of the properties
                // document root.
                addResources(lang,parser.getDocumentElement(),parser2.getDocumentElement().
                                                            childAt(0));
            }
        }
        catch (IOException e)
        {
        }
    }
    
    /**
     * addResourcesFromDir
     * 
     * @param dir String
     * @param prefix String
     * @param suffix String
     * @param paths String[]
     * @param locales String
     */
    public static void addResourcesFromDir(String dir, String prefix,
                                           String suffix, String paths[],
                                           String locales)
    {
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isDirectory())
        {
            // File.list gives no fixed order, so the order of languages follows the file system.
            String[] fileNames = dirFile.list();
            for (int i = 0; i != fileNames.length; ++i)
            {
                if (fileNames[i].startsWith(prefix)
                        && fileNames[i].endsWith(suffix))
                {
                    // Example: prefix "res_" and suffix ".xml" turn "res_en.xml" into language
                    // "en".
                    int start = prefix.length();
                    int end = fileNames[i].length() - suffix.length();
                    String lang = fileNames[i].substring(start, end);
                    String filePath = dir + File.separator + fileNames[i];
                    
                    // Files load only for languages listed in locales, each with the properties
                    // file at the same index in paths.
                    String[] termLangs = StringUtils.split(locales, ",");
                    
                    int langIndex = 0;
                    for (langIndex = 0; langIndex < termLangs.length; langIndex++)
                    {
                        if (lang.equals(termLangs[langIndex]))
                        {
                            try
                            {
                                addResources(lang, new FileInputStream(filePath),
                                             new FileInputStream(paths[langIndex]));
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Add the resources files that are contained in the specified directory.
     * The file name should start with prefix, and end with suffix, and the
     * value between prefix and suffix will be used as the language name.
     * 
     * @param dir Directory that contains the resources
     * @param prefix The prefix of the resources file name
     * @param suffix The suffix of the resources file name
     */
    public static void addResourcesFromDir(String dir, String prefix,
                                           String suffix)
    {
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isDirectory())
        {
            String[] fileNames = dirFile.list();
            for (int i = 0; i != fileNames.length; ++i)
            {
                if (fileNames[i].startsWith(prefix)
                        && fileNames[i].endsWith(suffix))
                {
                    int start = prefix.length();
                    int end = fileNames[i].length() - suffix.length();
                    String lang = fileNames[i].substring(start, end);
                    String filePath = dir + File.separator + fileNames[i];
                    try
                    {
                        // Every matching file loads without terminology, so ${...} stays as
                        // written.
                        addResources(lang, new FileInputStream(filePath), null);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }
    
    /**
     * Remove the resources table for the language.
     * 
     * @param lang Language
     */
    public static void removeResources(String lang)
    {
        Hashtable resourceTable = (Hashtable)resourceTables.get(lang);
        if (null != resourceTable)
        {
            // Nothing changes, and the count stays the same, when the language is not loaded.
            resourceTable.clear();
            resourceProperties.remove(lang);
            resourceRootElems.remove(lang);
            resourceTables.remove(lang);
            languages.remove(lang);
            --languageCount;
        }
    }
    
    /**
     * Remove all resources.
     */
    public static void removeAllResources()
    {
        if (0 != languageCount)
        {
            // Walks backwards because removeResources takes each entry out of languages; going
            // forward by index would skip entries.
            for (int i = languageCount - 1; i != -1; --i)
            {
                String lang = (String)languages.get(i);
                removeResources(lang);
            }
            resourceProperties.clear();
            resourceRootElems.clear();
            resourceTables.clear();
            languages.clear();
        }
    }
    
    /**
     * Reload the resources for the specified language.
     * 
     * @param lang Language
     * @param is InputStream of XML File
     * @param pis InputStream of Properties XML File
     */
    public static void reloadResources(String lang, InputStream is,
                                       InputStream pis)
    {
        // Between these calls, lookups for lang fall back to the two-letter or en table.
        removeResources(lang);
        addResources(lang, is, pis);
    }
    
    /**
     * Reload all the resources files that are contained in the specified
     * directory. The file name should start with prefix, and end with suffix,
     * and the value between prefix and suffix will be used as the language
     * name. It deletes properties file if it is not null.
     * 
     * @param dir Directory that contains the resources
     * @param prefix The prefix of the resources file name
     * @param suffix The suffix of the resources file name
     * @param paths Properties file to be deleted
     * @param locales Locales set as properties
     */
    public static void reloadAllResources(String dir, String prefix,
                                          String suffix, String paths[],
                                          String locales)
    {
        //Default Resources
        removeAllResources();
        // Base files load first; each affix then loads files named prefix + affix + "_" + language
        // + suffix, replacing items with the same key, so the last listed affix wins.
        addResourcesFromDir(dir, prefix, suffix, paths, locales);

        if( null != resourcesMiddleAffixes)       
        {
            for (int r = 0; r < resourcesMiddleAffixes.length; r++)
            {
                String affix = resourcesMiddleAffixes[r];
                //Apply branding overrides                                
                if( null != affix && affix.length() > 0)
                {                    
                    addResourcesFromDir(dir,prefix + affix + "_", suffix, paths, locales);    
                }
            }
        }
        
        if (null != paths)
        {
            // The property files are deleted after loading; failures are ignored, and File.delete
            // reports them only by returning false.
            for (int p = 0; p < paths.length; p++)
            {
                try 
                {                  
                    File f = new File(paths[p]);
                    f.delete();
                }
                catch (Exception ex)
                {                  
                }
            }
        }
    }
    
    /**
     * Reload all the resources files that are contained in the specified
     * directory. The file name should start with prefix, and end with suffix,
     * and the value between prefix and suffix will be used as the language
     * name.
     * 
     * @param dir Directory that contains the resources
     * @param prefix The prefix of the resources file name
     * @param suffix The suffix of the resources file name
     */
    public static void reloadAllResources(String dir, String prefix, String suffix)
    {
        //Default Reources
        removeAllResources();
        addResourcesFromDir(dir, prefix, suffix);


        if( null != resourcesMiddleAffixes)       
        {
            for (int r = 0; r < resourcesMiddleAffixes.length; r++)
            {
                String affix = resourcesMiddleAffixes[r];
                //Apply branding overrides                                
                if( null != affix && affix.length() > 0)
                {                    
                    addResourcesFromDir(dir,prefix + affix + "_", suffix);    
                }
            }
        }        
    }
    
    /**
     * getResourceElement
     * 
     * @param lang String
     * @param sectionId String
     * @param itemId String
     * @return Element
     */
    public static Element getResourceElement(String lang, String sectionId,
                                             String itemId)
    {
        Element resourceElement = null;
        // Null lang or section id gives null; a null item id becomes part of the key as "null".
        if (null != lang && null != sectionId)
        {
            Hashtable resourceTable = (Hashtable)resourceTables.get(lang);
            if( null == resourceTable)
            {
                // Falls back only when no table exists for lang: "fr_CA" tries "fr" and then "en".
                // A missing item in a table that exists gives null.
                if( lang.length() > 2)
                {
                    resourceTable = (Hashtable)resourceTables.get(lang.substring(0,2));
                }
                
                if( null == resourceTable)
                {
                    resourceTable = (Hashtable)resourceTables.get("en");
                }
            }
            
            if (null != resourceTable)
            {
                resourceElement = (Element)resourceTable.get(sectionId + KEY_DELIM + itemId);
            }
        }
        
        return resourceElement;
    }    
    
    /**
     * Get the String for the language, sectionId and itemId.
     * 
     * @param lang Language
     * @param sectionId SectionId of the resource
     * @param itemId ItemId of the resource
     * @return Resource for the specified parameter
     */
    public static String getResourceString(String lang, String sectionId,
                                           String itemId)
    {
        // A missing resource gives an empty string, never null.
        String resourceString = "";
        Element resourceElement = getResourceElement(lang,sectionId,itemId);
        if (null != resourceElement)
        {
            resourceString = resourceElement.getAttribute(TEXT_ATTR);
        }                
        
        // With accessibility on, a trailing "..." is dropped: "Save As..." becomes "Save As"; a
        // string of only "..." is kept.
        if (useAccessibility &&
            (null != resourceString) &&
            (resourceString.endsWith("..."))) {
          if (resourceString.length() > 3)
            return resourceString.substring(0, resourceString.length() - 3);
          else return resourceString;
        } else {
          return resourceString;
        }
    }
    
    /**
     * Get the String for the language, and key. The key is sectionId.itemId
     * style, which has period('.') between sectionId and itemId.
     * 
     * @param lang Language
     * @param key Key of the resource, that has sectionId.itemId style.
     * @return Resource for the specified parameter
     */
    public static String getResourceString(String lang, String key)
    {
        String text = "";
        // Splits at the first period: "a.b.c" gives section "a" and item "b.c"; a key without a
        // period gives an empty string.
        int offset = key.indexOf(KEY_DELIM);
        if (-1 != offset)
        {
            String sectionId = key.substring(0, offset);
            String itemId = key.substring(offset + 1);
            text = getResourceString(lang, sectionId, itemId);
        }
        return text;
    }
    
    /**
     * Set the String for the language, sectionId and itemId.
     * 
     * @param lang Language
     * @param sectionId Section ID of the resource
     * @param itemId Item ID of the resource
     * @param resourceString String to be set
     */
    public static void setResourceString(String lang, String sectionId,
                                         String itemId, String resourceString)
    {
        Element resourceElement = getResourceElement(lang,sectionId,itemId);
       
        if (null != resourceElement)
        {
            // The element text takes the new source so serialize writes it; the text attribute
            // takes the resolved form below.
            resourceElement.setText(resourceString);
            
            // Properties are looked up for the requested lang even when the element came from a
            // fallback table; without them the string is stored unresolved.
            Hashtable properties = (Hashtable)resourceProperties.get(lang);
            if(null != properties)
            {
                if(-1 != resourceString.indexOf(VAR_START))
                {                
                    String textAttr = new String(resourceString);
                    String varName = getFirstVariableName(textAttr);
                    int from = 0;
                                    
                    int cnt = 0;
                    while( null != varName)
                    {
                        if( ++cnt > MAX_VAR_COUNT_IN_ITEM)
                        {
                            try
                            {                            
                                System.out.println("ResourceBag found a misconfiguration: " + resourceString );
                            }
                            catch(Exception e)
                            {
                            }                        
                            break;
                        }                                
            
                        Element prop = (Element)properties.get(varName);
                        //If null, no changes to ${varName}
                        String propValue = (null != prop)
                                            ? prop.getChildText("VALUE")
                                            : VAR_START + varName + VAR_END;                
                       
                        // Same stepping as in addResources: resume at the replaced value when
                        // found, past the literal variable when not.
                        int pos = textAttr.indexOf(VAR_START + varName + VAR_END, from);
                        textAttr = replaceVariable(textAttr,varName, propValue);
                        from = (null != prop) ? pos : pos + propValue.length();
                        varName = getVariableNameFrom(textAttr, from);
                    }
                    
                    resourceElement.setAttribute(TEXT_ATTR, textAttr);    
                }
                else
                {
                   resourceElement.setAttribute(TEXT_ATTR, resourceString);
                }
            } 
            else
            {
                resourceElement.setAttribute(TEXT_ATTR, resourceString);
            }               
        }
    }
    
    /**
     * Set the String for the language, and key. The key is sectionId.itemId
     * style, which has period('.') between sectionId and itemId.
     * 
     * @param lang Language
     * @param key Key of the resource
     * @param resourceString String to be set
     */
    public static void setResourceString(String lang, String key,
                                         String resourceString)
    {
        // A key without a period changes nothing.
        int offset = key.indexOf(KEY_DELIM);
        if (-1 != offset)
        {
            String sectionId = key.substring(0, offset);
            String itemId = key.substring(offset + 1);
            setResourceString(lang, sectionId, itemId, resourceString);
        }
    }
    
    /**
     * Serialize the resources XML for the language.
     * 
     * @param lang Language
     * @param os OutputStream to write
     */
    public static void serializeResources(String lang, OutputStream os)
            throws IOException
    {
        Hashtable resourceTable = (Hashtable)resourceTables.get(lang);
        if (null != resourceTable)
        {
            Element root = (Element)resourceRootElems.get(lang);
            if (null != root)
            {
                // The writer encoding and the XML declaration both come from XML_ENCODING, so the
                // two always agree.
                PrintWriter out = new PrintWriter(new OutputStreamWriter(os,
                        XML_ENCODING));
                out.println(XML_DIRECTIVE);
                serialize(out, root, 0);
                // Flushed but not closed; the caller owns the stream.
                out.flush();
            }
        }
    }
    
    /**
     * Serialize the resources file that are for all the languages. These files
     * will be saved in the specified directory, and the file name will start
     * with prefix, and end with suffix, with the language between the prefix
     * and suffix.
     * 
     * @param dir Directory that contains the resources
     * @param prefix The prefix of the resources file name
     * @param suffix The suffix of the resources file name
     */
    public static void serializeAllResources(String dir, String prefix,
                                             String suffix) throws IOException
    {
        if (0 != languageCount)
        {
            File dirFile = new File(dir);
            if (!dirFile.exists())
            {
                dirFile.mkdirs();
            }
            
            for (int i = 0; i != languageCount; ++i)
            {
                String lang = (String)languages.get(i);
                File resourceFile = new File(dir + File.separator + prefix
                        + lang + suffix);
                // Files are named prefix + language + suffix; an existing file is deleted and
                // rewritten.
                if (resourceFile.exists())
                {
                    resourceFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(resourceFile);
                serializeResources(lang, fos);
                fos.close();
            }
        }
    }
    
    /**
     * Get the Hashtable that contains the resource Hashtable for each
     * language. The key of the Hashtable is a String that has the language,
     * and the value of the Hashtable is another Hashtable, which has the
     * Element for each sectionId:itemId.
     * 
     * @return Hashtable that contains resources
     */
    public static Hashtable getResourceTables()
    {
        // Returns the live table; callers see, and can change, the loaded resources.
        return resourceTables;
    }
    
    /**
     * Get the resources root Element for the language.
     * 
     * @param lang Language
     * @return Root Element of the resources XML for the language
     */
    public static Element getResourcesRootElement(String lang)
    {
        return (Element)resourceRootElems.get(lang);
    }
    
    /**
     * Write the specified element to the writer
     * 
     * @param out Writer to be used for serialize
     * @param element Element to serialize
     * @param indentCount Indentation count
     */
    private static void serialize(PrintWriter out, Element element,
                                  int indentCount)
    {
        // Any exception ends this element's output silently, leaving what was already printed.
        try
        {
            String name = element.getName();                        
            int i;
            for (i = 0; i != indentCount; ++i)
            {
                out.print(XML_INDENT);
            }
            out.print(TAG_OPEN);
            out.print(name);
                        
            // text is skipped because it is the resolved copy rebuilt on every load.
            String[] attrNames = element.getAttributeNames();
            if (null != attrNames)
            {
                out.print(SPACE);
                // Each attribute is followed by a space, giving output such as <item itemid="X" >.
                for (i = 0; i != attrNames.length; ++i)
                {
                    String attribute = attrNames[i];
                    if (!TEXT_ATTR.equals(attribute))
                    {
                        out.print(attrNames[i]);
                        out.print(EQUAL);
                        out.print(QUOTE);
                        out.print(encodeXMLString(element.getAttribute(attrNames[i])));
                        out.print(QUOTE);
                        out.print(SPACE);
                    }
                }
            }            
                     
            String text = element.getText();           
            int childCount = element.getChildCount();                        
            // An element with children gets its text after the children; a leaf with text gets it
            // XML-encoded; a leaf with neither is self-closed.
            if (childCount != 0)
            {
                out.println(TAG_CLOSE);
                for (i = 0; i != childCount; ++i)
                {
                    Element child = element.childAt(i);
                    serialize(out, child, indentCount + 1);
                }             
                
                if (null != text)
                {               
                    out.print(text);
                }                                
                
                for (i = 0; i != indentCount; ++i)
                {
                    out.print(XML_INDENT);
                }
                out.print(TAG_OPEN);
                out.print(SLASH);
                out.print(element.getName());
                out.print(TAG_CLOSE);
            }
            else if (null != text)
            {
                // The text is written XML-encoded
                out.print(TAG_CLOSE);
                out.print(encodeXMLString(text));
                out.print(TAG_OPEN);
                out.print(SLASH);
                out.print(name);
                out.print(TAG_CLOSE);
            }
            else
            {
                out.print(SLASH);
                out.print(TAG_CLOSE);
            }
            out.println("");
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Change double quotes, ampersands, less-than and greater-than characters
     * in a string to &quot; &amp; &lt; and &gt;, so that the string can be
     * written as XML text or attribute value.
     * 
     * @param source original text value
     * @return modified token that will pass xml parsing correctly
     */
    private static String encodeXMLString(String source)
    {
        // Apostrophes pass through, so values must go inside double quotes, as serialize does.
        // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        StringBuffer sb = new StringBuffer(source.length());
        int len = source.length();
        
        for (int i = 0; i < len; i++)
        {
            char ch = source.charAt(i);
            switch (ch)
            {
            case '"':
                sb.append("&quot;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            default:
                sb.append(ch);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * getFirstVariableName
     * @param s String
     * @return String
     */
    private static String getFirstVariableName(String s)
    {
        String varName = null;
        
        int start = s.indexOf(VAR_START);
        if( -1 != start)
        {
            int end = s.indexOf(VAR_END, start);
                        
            // Needs at least one character between ${ and the next }: "${}" gives null, as does a
            // ${ with no } after it, and either way the scan stops there.
            if( start + 2 < end)
            {
                varName = s.substring(start + 2,end);
            }
        }                
        
        return varName;
    }
    
    /**
     * Get the first variable name at or after the given index
     * @param s String
     * @param from int
     * @return String
     */
    private static String getVariableNameFrom(String s, int from)
    {
        // from must not exceed the length of s; callers pass an index inside the text or at its
        // end.
        return getFirstVariableName(s.substring(from));
    }
    
    /**
     * replaceVariable
     * @param s String
     * @param variable String
     * @param value String
     * @return String
     */
    private static String replaceVariable(String s,String variable,String value)
    {
        StringBuffer sb = new StringBuffer(s);
        
        int varNameLen = variable.length();                
        StringBuffer varNameText = new StringBuffer(varNameLen + 3).
                                                        append(VAR_START).
                                                        append(variable).
                                                        append(VAR_END);
                
        // Only the first occurrence anywhere in s is replaced.
        int offset = s.indexOf(varNameText.toString());
                
        if( -1 != offset)
        {
            // 3 is the length of ${ plus }. Example: "Hi ${n}!" with n=Bo deletes indices 3 to 6
            // and gives "Hi Bo!".
            sb.delete(offset,offset + varNameLen +3);
            sb.insert(offset,value);
        }
                
        return sb.toString();
    }
    
    /**
     * Get string
     * 
     * @param lang String
     * @param section String
     * @param item String
     * @return String
     */
    public String getString(String lang, String section, String item)
    {
        // Instance form of the static lookup, for code holding a ResourceBag object.
        return getResourceString(lang, section, item);
    }
}

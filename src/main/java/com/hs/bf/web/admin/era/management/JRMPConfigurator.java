/*
 * Connects an admin web tier to a remote server's management beans for connections, pipelines and
 * services, and forwards list, add, remove, status and validation calls to them. The provider URL
 * chosen in init decides the route for every call: a URL starting with "rmi" goes through an MX4J
 * JRMP connector and RemoteMBeanServer.invoke/getAttribute, and any other URL gets HTTP GET
 * requests of the form /invoke?operation=..&objectname=.. with typeN/valueN pairs. Over HTTP, each
 * reply is XML whose document element's first child carries the result in its "return" attribute.
 * init must run before connect, and connect must run before any RMI-route call, because connect
 * fills in the MBean server and ObjectName fields. List results are URL-encoded XML that is
 * decoded and parsed again into Elements, and getService, removeService and modifyService are
 * built from the list and add calls.
 */
package com.hs.bf.web.admin.era.management;

import com.hs.frmwk.web.locale.HWURLEncoder;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.frmwk.xml.dom.Serializer;
import com.hs.frmwk.xml.dom.SerializerImpl;
import com.hs.frmwk.xml.dom.util.XPathUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

import mx4j.connector.RemoteMBeanServer;
import mx4j.connector.rmi.jrmp.JRMPConnector;

import org.xml.sax.InputSource;

/**
 * A servlet subclass used here as a client object; it defines no request handlers of its own, and
 * its state comes from init and connect.
 */
public class JRMPConfigurator extends HttpServlet
{
	/**
	 * JNDI initial context factory that connect passes to the JRMP connector, so the RMI registry
	 * at the provider URL is used for the lookup.
	 */
	private final static String InitialContextFactory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
	/**
	 * Key looked up first as a system property and then as a servlet init parameter in init.
	 */
	private final static String JNDI_NAME = "com.hs.jndi.jndiname";
    private final static String PROVIDER_URL = "com.hs.jndi.providerurl";
    
    /**
     * Static, so every instance of this servlet shares one provider URL and the last init call
     * sets it for all of them. A null value makes each startsWith check throw a
     * NullPointerException. Inside the try blocks this is wrapped as ManagementException, but
     * connect has no such wrapping.
     */
    private static String _providerURL = null;
    private static String _jndiName = null;
    /**
     * Set only by connect. isConnected reports false until then.
     */
    private boolean _initialized 					= false;
    private ObjectName _objNameConnectionMgr 		= null;
    private ObjectName _objNamePipeLineMgr 			= null;
    private ObjectName _objNameServiceMgr 			= null;
	/**
	 * Null until connect succeeds on the RMI route, and never set on the HTTP route, which uses
	 * the URL directly instead.
	 */
	private RemoteMBeanServer _mbeanServer 			= null;
	/**
	 * These names serve as ObjectNames on the RMI route and as the objectname query value on the
	 * HTTP route. There they are appended without encoding.
	 */
	public final static String OBJECT_NAME_CONNECTION_MGR 	= "Mentis:type=com.hs.mentis.connection.ConnectionManager";
	public final static String OBJECT_NAME_PIPELINE_MGR 	= "Mentis:type=com.hs.mentis.pipeline.PipeLineManager";
	public final static String OBJECT_NAME_SERVICE_MGR 		= "Mentis:type=com.hs.mentis.service.ServiceManager";
	
	/**
	 * Written as the xmlns attribute of the pipemap element that getService builds.
	 */
	public final static String MENTIS_NAMESPACE = "http://workflow.example/bizflow/mentis";
	public final static String XMLNS = "xmlns";
	
	/**
	 * Java type names used both as MBean invoke signatures and as typeN query values. BOOL_TYPE
	 * names the primitive, so the remote operation must take a primitive boolean.
	 */
	public final static String STRING_TYPE 	= "java.lang.String";
	public final static String LONG_TYPE 	= "java.lang.Long";
	public final static String BOOL_TYPE	= "boolean";
	
    /**
     * init
     */
    public void init()
    {
        // The system property takes priority over the servlet init parameter for both the JNDI
        // name and the provider URL. A value is taken from the servlet config only if the property
        // is absent.
        ServletConfig config = getServletConfig();

        // check jndi name system property.
        _jndiName = System.getProperty(JNDI_NAME);        
        _providerURL = System.getProperty(PROVIDER_URL);        
        if(null == _jndiName)
        {
            // system property not exists, so use jndi name in servlet config.
            _jndiName = config.getInitParameter(JNDI_NAME);
        }
        if(null == _providerURL)
            _providerURL = config.getInitParameter(PROVIDER_URL);
    }
    
    /**
     * getERAHome
     * @return
     */
    public String getERAHome() throws ManagementException
    {
    	// Stays "" only if no exception occurs and the reply has no usable value. Any failure is
    	// rethrown instead of returned.
    	String eraHome 	= "";
    	try
		{
	    	if(!_providerURL.startsWith("rmi"))
	    	{
	    		String address 	= _providerURL + "/invoke?operation=getERAHome&objectname=" +OBJECT_NAME_SERVICE_MGR;
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser 		= new ParserImpl();
				parser.parse(is);
				is.close();
				
				// The result is read from the first child of the reply's document element. A reply
				// with no child element fails here and is reported as ManagementException.
				Element root 			= parser.getDocumentElement().childAt(0);
				eraHome 	= root.getAttribute("return");
				
	    	}
	    	else
	    	{
	    		// Requires connect to have run, otherwise _mbeanServer is null and the call fails
	    		// into the catch below.
	    		eraHome = (String) _mbeanServer.invoke(_objNameServiceMgr, "getERAHome", new Object[0], new String[0]);
	    	}
		}
    	catch(Exception ex)
    	{
    		throw new ManagementException("Fail to get ERA_Home : " + ex.toString());
    	}
    	return eraHome;
    }
	
	/**
	 * connect
	 * @throws ManagementException
	 */
    public void connect() throws ManagementException
    {
    	// On a non-"rmi" URL nothing is looked up: the HTTP route needs no connection object, so
    	// only the flag is set.
    	if (_providerURL.startsWith("rmi"))
		{
			JRMPConnector connector = new JRMPConnector();
			Hashtable props = new Hashtable();
			// Standard JNDI environment keys (Context.INITIAL_CONTEXT_FACTORY and PROVIDER_URL)
			// written as literal strings.
			props.put("java.naming.factory.initial", InitialContextFactory);
			props.put("java.naming.provider.url", _providerURL);
			try
			{
				connector.connect(_jndiName, props);
			}
			catch (NamingException nex)
			{
				throw new ManagementException("Fail to connect to Server : " + nex.toString());
			}
			// The server is taken only after connect returns without a NamingException, so a
			// failed lookup leaves the field unchanged.
			_mbeanServer = connector.getRemoteMBeanServer();
			try
			{
				// Built once per connect and reused by every RMI-route call. A malformed constant
				// would stop connect before _initialized is set.
				_objNameConnectionMgr 	= new ObjectName(OBJECT_NAME_CONNECTION_MGR);
				_objNamePipeLineMgr 	= new ObjectName(OBJECT_NAME_PIPELINE_MGR);
				_objNameServiceMgr 		= new ObjectName(OBJECT_NAME_SERVICE_MGR);
			}
			catch (MalformedObjectNameException moex)
			{
				throw new ManagementException("Fail to create ObjectNames : " + moex.toString());
			}
		}
    	// Reached on both routes, so after a successful connect the HTTP route also counts as
    	// initialized.
    	_initialized = true;
    }
    
    /**
     * isConnected
     * @return
     */
    public boolean isConnected()
    {
    	// Probes the server by fetching service IDs. On the HTTP route getServiceIDs makes no
    	// request and returns null, so the result there is true whenever connect has run.
    	if(_initialized)
        {
        	boolean isConnected 	= true;     
        	try
			{
        		// Only whether this throws matters; the returned IDs are discarded.
        		getServiceIDs();
			}
			catch(Exception e)
			{
				isConnected 			= false;	
			}
    		return isConnected;
    	}
		return false;
    }
    
	/**
	 * getServiceIDs
	 * @return
	 * @throws ManagementException
	 */
	public String[] getServiceIDs() throws ManagementException
	{
		// Stays null on the HTTP route, because only the RMI branch reads the serviceIDs
		// attribute.
		String[] services 			= null;
		try
		{
			if(_providerURL.startsWith("rmi"))
				services = (String[])(String[]) _mbeanServer.getAttribute(_objNameServiceMgr, "serviceIDs");
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to get service IDs : " + ex.toString());
		}
		return services;
	}
	
	/**
	 * getServiceList
	 * @return
	 * @throws ManagementException
	 */
	public Element getServiceList() throws ManagementException
	{
		Element serviceElement		= null;
		try
		{
			// Over HTTP the list arrives twice wrapped: an outer reply XML whose "return"
			// attribute holds URL-encoded XML. That inner XML is decoded and parsed a second time.
			if(!_providerURL.startsWith("rmi"))
			{
				String address 	= _providerURL + "/invoke?operation=getList&objectname=" +OBJECT_NAME_SERVICE_MGR;
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser 		= new ParserImpl();
				parser.parse(is);
				is.close();
				
				Element root = parser.getDocumentElement().childAt(0);
				
				String value 		= root.getAttribute("return");
				
				// URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters. For
				// example, "%3Cservices%2F%3E" becomes "<services/>" before it is parsed.
				value = URLDecoder.decode(value, "UTF-8");
				
				ByteArrayInputStream  bais = new ByteArrayInputStream(value.getBytes("UTF-8"));
				parser = new ParserImpl();
				parser.parse(bais);
				serviceElement = parser.getDocumentElement();
				
			}
			else
			{
				// On the RMI route the operation returns the same URL-encoded XML text directly,
				// without the outer reply.
				String serviceList = (String) _mbeanServer.invoke(_objNameServiceMgr, "getList", new Object[0], new String[0]);
				serviceList = URLDecoder.decode(serviceList, "UTF-8");
				// An empty list string leaves the result null instead of parsing empty input, so
				// callers must handle null.
				if(!"".equals(serviceList))
				{
			 		// Encodes with the platform default charset, while the pipeline and connection
			 		// lists use UTF-8 here.
			 		byte[] bytes = serviceList.getBytes();
					ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(bytes);
					
					Parser parser = new ParserImpl();
					parser.parse(new InputSource(byteArrayInput));
					
					serviceElement = parser.getDocumentElement();
				}
			}
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to get Service List : " + ex.toString());
		}
		return serviceElement;
	}
	
	/**
	 * getPipeLineList
	 * @return
	 * @throws ManagementException
	 */
	public Element getPipeLineList() throws ManagementException
	{
		Element pipeLineElement = null;
		try
		{
			if(!_providerURL.startsWith("rmi"))
			{
				// Same two-stage decode as getServiceList, against the pipeline manager.
				String address = _providerURL + "/invoke?operation=getPipeLineList&objectname="+OBJECT_NAME_PIPELINE_MGR;				
				URL pipeLineURL = new URL(address);
				InputStream is = pipeLineURL.openStream();
				Parser parser = new ParserImpl();
				parser.parse(is);
				is.close();
				if(null != is)
				{
					Element root = parser.getDocumentElement().childAt(0);
					
					String value 		= root.getAttribute("return");
					value = URLDecoder.decode(value, "UTF-8");
				
					ByteArrayInputStream  bais = new ByteArrayInputStream(value.getBytes("UTF-8"));
					parser = new ParserImpl();
					parser.parse(bais);
					pipeLineElement = parser.getDocumentElement();
				}
			}
			else
			{
				// An empty decoded string leaves the result null.
				String pipeLineList = (String) _mbeanServer.invoke(_objNamePipeLineMgr, "getPipeLineList", new Object[0], new String[0]);
				pipeLineList = URLDecoder.decode(pipeLineList, "UTF-8");
				if(!"".equals(pipeLineList))
				{
			 		byte[] bytes = pipeLineList.getBytes("UTF-8");
					ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(bytes);
					
					Parser parser = new ParserImpl();
					parser.parse(new InputSource(byteArrayInput));
					
					pipeLineElement = parser.getDocumentElement();
				}
			}
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to get PipeLine List : " + ex.toString());
		}
		return pipeLineElement;
	}
	
	/**
	 * getConnectionList
	 * @return
	 * @throws ManagementException
	 */
	public Element getConnectionList() throws ManagementException
	{
		Element connectionElement = null;
		try
		{
			if(!_providerURL.startsWith("rmi"))
			{
				// Same two-stage decode against the connection manager. getService and
				// removeService both rely on this list to find connections by id suffix.
				String address = _providerURL + "/invoke?operation=getConnectionList&objectname="+OBJECT_NAME_CONNECTION_MGR;
				URL connectionURL = new URL(address);
				InputStream is = connectionURL.openStream();
				Parser parser = new ParserImpl();
				parser.parse(is);
				is.close();
				
				if(null != is)
				{
					Element root = parser.getDocumentElement().childAt(0);
					
					String value 		= root.getAttribute("return");
					
					value = URLDecoder.decode(value, "UTF-8");
					ByteArrayInputStream  bais = new ByteArrayInputStream(value.getBytes("UTF-8"));
					parser = new ParserImpl();
					parser.parse(bais);
					connectionElement = parser.getDocumentElement();
				}
			}
			else
			{
				// An empty decoded string returns null. The XPath lookups in getService and
				// removeService then run on a null node.
				String connectionList = (String) _mbeanServer.invoke(_objNameConnectionMgr, "getConnectionList", new Object[0], new String[0]);
				connectionList = URLDecoder.decode(connectionList, "UTF-8");
				if(!"".equals(connectionList))
				{
			 		byte[] bytes = connectionList.getBytes("UTF-8");
					ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(bytes);
					
					Parser parser = new ParserImpl();
					parser.parse(new InputSource(byteArrayInput));
					
					connectionElement = parser.getDocumentElement();
				}
			}
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to get Connection List : " + ex.toString());
		}
		return connectionElement;
	}
	
	/**
	 * writeToString
	 * @param element
	 * @return
	 */
	public String writeToString(Element element)
	{
		// If serialization throws, the exception is swallowed and "" is returned, so callers send
		// an empty value instead of failing. If only the encoding step throws, the unencoded XML
		// text is returned.
		String elementText 	= "";
		try
		{
		    Serializer ser     	= new SerializerImpl();
		    StringWriter sWriter = new StringWriter();
		    // No indentation, so the serialized XML adds no whitespace-only text between elements.
		    ser.setIndenting(false);
		    ser.serialize(sWriter, element);
		    elementText 		= sWriter.toString();
			// The XML is URL-encoded with UTF-8, for example "<a/>" becomes "%3Ca%2F%3E". Callers
			// on the HTTP route encode this result again with HWURLEncoder, while RMI calls send
			// it as is.
			elementText = URLEncoder.encode(elementText, "UTF-8");
			
		}catch(Exception ex){}
		return elementText;
	}
	
	/**
	 * addService
	 * @param pipeMapConfiguration
	 * @throws ManagementException
	 */
	public void addService(Element pipeMapConfiguration) throws ManagementException
	{
		try
		{
			// Passed as the second argument of addService on both routes, so every added service
			// is asked to start immediately.
			boolean startService 	= true;
			// Expects a pipemap-shaped element like the one getService builds: service and
			// pipeline children plus either a single connection child or a connections wrapper.
			Element serviceElem 	= pipeMapConfiguration.getChild("service");
			Element pipelineElem 	= pipeMapConfiguration.getChild("pipeline");
			Element connectionsElem = pipeMapConfiguration.getChild("connections");
			
			Element observElem = serviceElem.getChild("observe");
			// Finds an existing Encrypted parameter under service/observe. A missing observe
			// element makes the lookup or addChild fail, which is reported as ManagementException.
			Element encryptElem = XPathUtil.selectSingleElement(observElem, "parameter[@name='Encrypted']");
			// When the parameter is absent, it is created as Encrypted=true and kept under
			// observe. The same element object is then appended to each connection below.
			if(null == encryptElem)
			{
				encryptElem = new ElementImpl("parameter");
				encryptElem.setAttribute("name", "Encrypted");
				encryptElem.setAttribute("value", "true");
				observElem.addChild(encryptElem);
			}
		
			// Registration order is connections, then pipeline, then service, and the same order
			// is used on both routes. Each request only opens and closes the reply stream, so its
			// content is ignored.
			if (!_providerURL.startsWith("rmi"))
			{
				// Without a connections wrapper, exactly one direct connection child is required.
				// If it is missing, addChild throws and the whole add is reported as failed.
				if(null == connectionsElem)
				{
					Element connectionElem = pipeMapConfiguration.getChild("connection");
					connectionElem.addChild(encryptElem);
					String address = _providerURL + "/invoke?operation=addConnection&objectname="+OBJECT_NAME_CONNECTION_MGR
					+"&type0="+STRING_TYPE
					+"&value0="+HWURLEncoder.encode(writeToString(connectionElem));
					
					URL connectionURL = new URL(address);
					InputStream is = connectionURL.openStream();
					is.close();
				}
				else
				{
					// Each child of connections is sent in its own addConnection request. For
					// example, two children (one _SQL and one _BIZFLOW, as getService builds them)
					// give two requests before the pipeline is added.
					int connectionCount 	= connectionsElem.getChildCount();
					for(int i=0; i < connectionCount; i++)
					{
						Element connectionElem = connectionsElem.childAt(i);
						connectionElem.addChild(encryptElem);
						String address = _providerURL + "/invoke?operation=addConnection&objectname="+OBJECT_NAME_CONNECTION_MGR
						+"&type0="+STRING_TYPE
						+"&value0="+HWURLEncoder.encode(writeToString(connectionElem));
						
						URL connectionURL = new URL(address);
						InputStream is = connectionURL.openStream();
						is.close();
					}
				}
								
				String pipelineAddress = _providerURL + "/invoke?operation=addPipeLine&objectname="+OBJECT_NAME_PIPELINE_MGR
					+"&type0="+STRING_TYPE
					+"&value0="+HWURLEncoder.encode(writeToString(pipelineElem));				
				URL pipeLineURL = new URL(pipelineAddress);
				InputStream pipeLineIS = pipeLineURL.openStream();
				pipeLineIS.close();
				
				// Two typed arguments: the service XML as type0 and startService as type1, written
				// as the text "true".
				String serviceAddress = _providerURL + "/invoke?operation=addService&objectname="+OBJECT_NAME_SERVICE_MGR
					+"&type0="+STRING_TYPE + "&type1="+BOOL_TYPE 
					+"&value0="+HWURLEncoder.encode(writeToString(serviceElem))+"&value1="+startService;
				URL serviceURL = new URL(serviceAddress);
				InputStream serviceIS = serviceURL.openStream();
				serviceIS.close();
			}
			else
			{
				// Same steps through MBean invoke, with signatures taken from the type constants.
				if(null == connectionsElem)
				{
					Element connectionElem = pipeMapConfiguration.getChild("connection");
					connectionElem.addChild(encryptElem);
					_mbeanServer.invoke(_objNameConnectionMgr, "addConnection", new Object[]{writeToString(connectionElem)}, new String[]{STRING_TYPE});
				}
				else
				{
					int connectionCount 	= connectionsElem.getChildCount();
					for(int i=0; i < connectionCount; i++)
					{
						Element connectionElem = connectionsElem.childAt(i);
						connectionElem.addChild(encryptElem);
						_mbeanServer.invoke(_objNameConnectionMgr, "addConnection", new Object[]{writeToString(connectionElem)}, new String[]{STRING_TYPE});
					}
				}
				
				_mbeanServer.invoke(_objNamePipeLineMgr, "addPipeLine", new Object[]{writeToString(pipelineElem)}, new String[]{STRING_TYPE});
				// The Boolean is unboxed by the MBean server to match the "boolean" signature.
				_mbeanServer.invoke(_objNameServiceMgr, "addService", new Object[]{writeToString(serviceElem), new Boolean(startService)},new String[]{STRING_TYPE, BOOL_TYPE});
			}			
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to add service : " + ex.toString());
		}
	}
		
	/**
	 * getService
	 * @param id
	 * @return
	 * @throws ManagementException
	 */
	public Element getService(String id) throws ManagementException
	{
		// Builds the same pipemap shape that addService accepts, so a result can be edited and
		// passed to modifyService.
		Element pipeMapConfigElem = new ElementImpl("pipemap");
		pipeMapConfigElem.setAttribute(XMLNS, MENTIS_NAMESPACE);
		
		try
		{
			Element serviceList = getServiceList();
			// Predicates are built by string concatenation. For id "7" the service query is
			// service[@id='7'], and the connection ids looked up are 7_BIZFLOW, 7_SQL and
			// 7_SHAREPOINT.
			Element service = XPathUtil.selectSingleElement(serviceList, "service[@id='"+id+"']");
						
			Element connectionList 		= getConnectionList();
			Element connections_BizFlow = XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_BIZFLOW'"+"]");
			Element connections_SQL 	= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_SQL'"+"]");
			Element connections_SharePoint 	= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_SHAREPOINT'"+"]");

			
			Element pipeLineList 		= getPipeLineList();
			Element pipeLine = XPathUtil.selectSingleElement(pipeLineList, "pipeline[@id='"+id+"']");
						
			// A _BIZFLOW connection paired with _SQL or with _SHAREPOINT is wrapped in a
			// connections element, with the paired connection first and _BIZFLOW second. If all
			// three exist, the _SQL pair is chosen and _SHAREPOINT is left out.
			if(null != connections_BizFlow && null != connections_SQL)
			{
				Element connections = new ElementImpl();
				connections.setName("connections");
				connections.addChild(connections_SQL);
				connections.addChild(connections_BizFlow);
				pipeMapConfigElem.addChild(connections);
			}
			else if(null != connections_BizFlow && null != connections_SharePoint)
			{
				Element connections = new ElementImpl();
				connections.setName("connections");
				connections.addChild(connections_SharePoint);
				connections.addChild(connections_BizFlow);
				pipeMapConfigElem.addChild(connections);
			}
			else
			{
				// With no pair, at most one connection is added directly, chosen in the order
				// _BIZFLOW, _SQL, _SHAREPOINT. So _SQL plus _SHAREPOINT without _BIZFLOW yields
				// only the _SQL one.
				if(null != connections_BizFlow)
					pipeMapConfigElem.addChild(connections_BizFlow);
				else if(null != connections_SQL)
					pipeMapConfigElem.addChild(connections_SQL);
				else if(null != connections_SharePoint)
					pipeMapConfigElem.addChild(connections_SharePoint);
					

			}
			// Service and pipeline are appended after the connections. A missing id gives null
			// here, and what addChild then does decides whether this fails.
			pipeMapConfigElem.addChild(service);
			pipeMapConfigElem.addChild(pipeLine);						
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to get Service : " + ex.toString());
		}
		return pipeMapConfigElem;
	}
	
	/**
	 * removeService
	 * @param id
	 * @throws ManagementException
	 */
	public void removeService(String id) throws ManagementException
	{
		try
		{
			// Removal runs in reverse dependency order: service (with the flag true), then
			// pipeline, then connections. The connection list is read after the service and
			// pipeline are removed.
			if (!_providerURL.startsWith("rmi"))
			{
				String address = _providerURL + "/invoke?operation=removeService&objectname="+OBJECT_NAME_SERVICE_MGR
				+"&type0="+STRING_TYPE
				+ "&value0="+HWURLEncoder.encode(id)
				+"&type1="+BOOL_TYPE
				+"&value1=true";
				
				URL removeServiceURL = new URL(address);
				InputStream serviceIS = removeServiceURL.openStream();
				Parser serviceParser = new ParserImpl();
				// Each reply is parsed only so the request completes; the parsed content is not
				// inspected.
				serviceParser.parse(serviceIS);
				serviceIS.close();
				
				String pipeLineAddress = _providerURL + "/invoke?operation=removePipeLine&objectname="+OBJECT_NAME_PIPELINE_MGR
				+"&type0="+STRING_TYPE+ "&value0="+HWURLEncoder.encode(id);
				
				URL removePipeLIneURL = new URL(pipeLineAddress);
				InputStream pipeLineIS = removePipeLIneURL.openStream();
				Parser pipeLineParser = new ParserImpl();
				pipeLineParser.parse(pipeLineIS);
				pipeLineIS.close();
				
				// The list is fetched so that the optional _SQL or _SHAREPOINT connection is
				// removed only if it exists.
				Element connectionList				= getConnectionList();
				Element connections_BizFlow 		= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_BIZFLOW'"+"]");
				Element connections_SQL 			= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_SQL'"+"]");
				Element connections_SHAREPOINT 		= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_SHAREPOINT'"+"]");

				// The _BIZFLOW connection is removed without checking that it exists. A remote
				// error there aborts before the other connections are removed.
				String bizConnAddress = _providerURL + "/invoke?operation=removeConnection&objectname="+OBJECT_NAME_CONNECTION_MGR
				+"&type0="+STRING_TYPE+ "&value0="+HWURLEncoder.encode(id +"_BIZFLOW");
				
				URL removeBizConnectionURL = new URL(bizConnAddress);
				InputStream bizConnIS = removeBizConnectionURL.openStream();
				Parser bizConnParser = new ParserImpl();
				bizConnParser.parse(bizConnIS);
				bizConnIS.close();
				
				// At most one of _SQL and _SHAREPOINT is removed, and _SQL wins when both exist.
				if(null != connections_SQL)
				{
					String sqlConnAddress = _providerURL + "/invoke?operation=removeConnection&objectname="+OBJECT_NAME_CONNECTION_MGR
					+"&type0="+STRING_TYPE+ "&value0="+HWURLEncoder.encode(id+"_SQL");
					
					URL removeSQLConnectionURL = new URL(sqlConnAddress);
					InputStream sqlIS = removeSQLConnectionURL.openStream();
					Parser sqlConnParser = new ParserImpl();
					sqlConnParser.parse(sqlIS);
					sqlIS.close();
				}
				else if(null != connections_SHAREPOINT)
				{
					String sharePointConnAddress = _providerURL + "/invoke?operation=removeConnection&objectname="+OBJECT_NAME_CONNECTION_MGR
					+"&type0="+STRING_TYPE+ "&value0="+HWURLEncoder.encode(id+"_SHAREPOINT");
					
					URL removeSharePointConnectionURL = new URL(sharePointConnAddress);
					InputStream inputStream = removeSharePointConnectionURL.openStream();
					Parser parser = new ParserImpl();
					parser.parse(inputStream);
					inputStream.close();
				}
			}
			else
			{
				// Same order through MBean invoke, with the second removeService argument fixed to
				// true.
				_mbeanServer.invoke(_objNameServiceMgr, "removeService", new Object[]{id, new Boolean(true)}, new String[]{STRING_TYPE, BOOL_TYPE});
				_mbeanServer.invoke(_objNamePipeLineMgr, "removePipeLine", new Object[]{id}, new String[]{STRING_TYPE});
				Element connectionList 				= getConnectionList();
				Element connections_BizFlow 		= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_BIZFLOW'"+"]");
				Element connections_SQL 			= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_SQL'"+"]");
				Element connections_SHAREPOINT 		= XPathUtil.selectSingleElement(connectionList, "connection[@id='"+id+"_SHAREPOINT'"+"]");
				// Removed unconditionally, as on the HTTP route.
				_mbeanServer.invoke(_objNameConnectionMgr, "removeConnection", new Object[]{id+"_BIZFLOW"}, new String[]{STRING_TYPE});
				
				if(null != connections_SQL)
				{
					_mbeanServer.invoke(_objNameConnectionMgr, "removeConnection", new Object[]{id+"_SQL"}, new String[]{STRING_TYPE});
				}
				else if(null != connections_SHAREPOINT)
				{
					_mbeanServer.invoke(_objNameConnectionMgr, "removeConnection", new Object[]{id+"_SHAREPOINT"}, new String[]{STRING_TYPE});
				}
			}			
		}catch(Exception ex)
		{
			throw new ManagementException("Fail to Remove Event Service : " + ex.toString());
		}
	}

	/**
	 * modifyService
	 * @param pipeMapConfiguration
	 * @param id
	 * @throws ManagementException
	 */
	public void modifyService(Element pipeMapConfiguration, String id) throws ManagementException
	{
		try
		{
			// Implemented as remove then add, so the id must name the existing service, while the
			// new one takes its ids from the configuration. If addService fails, the old service
			// stays removed.
			removeService(id);
			addService(pipeMapConfiguration);
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to modify service : " + ex.toString());
		}
	}
	
	/**
	 * getERAServerIP
	 * @return
	 * @throws ManagementException
	 */
	public String getERAServerIP() throws ManagementException
	{
		String serverIP = "";
		try
		{
			// Same single-value pattern as getERAHome: the HTTP reply's "return" attribute or the
			// MBean operation's String result.
			if(!_providerURL.startsWith("rmi"))
	    	{
				String address = _providerURL + "/invoke?operation=getERAServerIP&objectname=" +OBJECT_NAME_SERVICE_MGR;
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser = new ParserImpl();
				parser.parse(is);
				is.close();
				
				Element root = parser.getDocumentElement().childAt(0);
				serverIP = root.getAttribute("return");
			}
			else
			{
				serverIP = (String) _mbeanServer.invoke(_objNameServiceMgr, "getERAServerIP", new Object[0], new String[0]);
			}
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to get ERA Server IP : " + ex.toString());
		}
		return serverIP;
	}
	
	/**
	 * getNewID
	 * @return
	 * @throws ManagementException
	 */
	public String getNewID() throws ManagementException
	{
		String eraID = "";
		try
		{
			if(!_providerURL.startsWith("rmi"))
	    	{
				// The remote operation is getNewERAID on both routes, although this method is
				// named getNewID.
				String address = _providerURL + "/invoke?operation=getNewERAID&objectname=" +OBJECT_NAME_SERVICE_MGR;
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser = new ParserImpl();
				parser.parse(is);
				is.close();
				
				Element root = parser.getDocumentElement().childAt(0);
				eraID = root.getAttribute("return");
			}
			else
			{
				eraID = (String) _mbeanServer.invoke(_objNameServiceMgr, "getNewERAID", new Object[0], new String[0]);
			}
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to get ERA ID : " + ex.toString());
		}
		return eraID;
	}
	
	/**
	 * getDBColumnNames
	 * @param dbURL
	 * @param id
	 * @param password
	 * @param driverName
	 * @param queryString
	 * @return
	 * @throws ManagementException
	 */
	public String getDBColumnNames(String dbURL, String id, String password, String driverName, String queryString) throws ManagementException
	{
		String columnNames = "";
		try
		{
			// The '+' replacement happens only on the HTTP route; the RMI route sends the query
			// text unchanged.
			if(!_providerURL.startsWith("rmi"))
			{
				// keep '+' and '&' of the query from being taken as URL syntax
				queryString = queryString.replaceAll("\\+", "__PLUS__");
				// Database URL, user id, password, driver name and query go as value0 to value4,
				// all typed as String, in query-string parameters.
				String address = _providerURL + "/invoke?operation=getDBColumnNames&objectname=" +OBJECT_NAME_SERVICE_MGR
				+"&value0="+HWURLEncoder.encode(dbURL) +"&type0="+STRING_TYPE
				+"&value1="+HWURLEncoder.encode(id) +"&type1="+STRING_TYPE
				+"&value2="+HWURLEncoder.encode(password) +"&type2="+STRING_TYPE
				+"&value3="+HWURLEncoder.encode(driverName) +"&type3="+STRING_TYPE
				+"&value4="+HWURLEncoder.encode(queryString) +"&type4="+STRING_TYPE;
				// Any space still in the built address, including one left by HWURLEncoder,
				// becomes '+', which the receiving side decodes as a space.
				address = address.replace(' ', '+');
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser 		= new ParserImpl();
				parser.parse(is);
				is.close();
				
				Element root = parser.getDocumentElement().childAt(0);
				columnNames = root.getAttribute("return");
			}
			else
			{
				// The same five arguments are passed to the MBean in the same order.
				columnNames = (String) _mbeanServer.invoke(_objNameServiceMgr, "getDBColumnNames", new Object[]{dbURL, id, password, driverName, queryString}, new String[]{STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE});
			}
		}catch(Exception ex)
		{
			throw new ManagementException("Fail to get DB Column Names : " + ex.toString());
		}
		return columnNames;	
	}
	
	/**
	 * validateDBConnection
	 * @param dbURL
	 * @param id
	 * @param password
	 * @param driverName
	 * @return
	 * @throws ManagementException
	 */
	public String validateDBConnection(String dbURL, String id, String password, String driverName) throws ManagementException
	{
		String returnVal = "";
		try
		{
			if(!_providerURL.startsWith("rmi"))
				{
					// Four String arguments in the order URL, user id, password, driver name. The
					// password travels in the request URL on the HTTP route.
					String address = _providerURL + "/invoke?operation=validateDBConnection&objectname=" +OBJECT_NAME_SERVICE_MGR
					+"&value0="+HWURLEncoder.encode(dbURL) +"&type0="+STRING_TYPE
					+"&value1="+HWURLEncoder.encode(id) +"&type1="+STRING_TYPE
					+"&value2="+HWURLEncoder.encode(password) +"&type2="+STRING_TYPE
					+"&value3="+HWURLEncoder.encode(driverName) +"&type3="+STRING_TYPE;
					address = address.replace(' ', '+');
					URL eraURL 			= new URL(address);
					InputStream is 		= eraURL.openStream();
					Parser parser = new ParserImpl();
					parser.parse(is);
					is.close();
					
					Element root = parser.getDocumentElement().childAt(0);
					returnVal = root.getAttribute("return");
				}
				else
				{
					returnVal = (String) _mbeanServer.invoke(_objNameServiceMgr, "validateDBConnection", new Object[]{dbURL, id, password, driverName}, new String[]{STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE});
				}
		}catch(Exception ex)
		{
			throw new ManagementException("Fail to validate DB connection : " + ex.toString());
		}
		return returnVal;		
	}
	
	/**
	 * validateSharePointConnection
	 * @param siteUrl
	 * @param loginId
	 * @param password
	 * @param domainName
	 * @param authenticationMode
	 * @param timeOutInMilliSeconds
	 * @param claimBasedAuthUrl
	 * @return
	 * @throws ManagementException
	 */
	public String validateSharePointConnection(String siteUrl, String loginId, String password, String domainName, String authenticationMode, long timeOutInMilliSeconds, String claimBasedAuthUrl) throws ManagementException
	{
		String returnVal = "";
		try
		{
			if(!_providerURL.startsWith("rmi"))
				{
					String address = _providerURL + "/invoke?operation=validateSharePointConnection&objectname=" +OBJECT_NAME_SERVICE_MGR
					+"&value0="+HWURLEncoder.encode(siteUrl) +"&type0="+STRING_TYPE
					+"&value1="+HWURLEncoder.encode(loginId) +"&type1="+STRING_TYPE
					+"&value2="+HWURLEncoder.encode(password) +"&type2="+STRING_TYPE
					+"&value3="+HWURLEncoder.encode(domainName) +"&type3="+STRING_TYPE
					+"&value4="+HWURLEncoder.encode(authenticationMode) +"&type4="+STRING_TYPE
					+"&value5="+timeOutInMilliSeconds+"&type5="+LONG_TYPE
					+"&value6="+HWURLEncoder.encode(claimBasedAuthUrl)+"&type6="+STRING_TYPE;
					address = address.replace(' ', '+');
					URL eraURL 			= new URL(address);
					InputStream is 		= eraURL.openStream();
					Parser parser = new ParserImpl();
					parser.parse(is);
					is.close();
					
					Element root = parser.getDocumentElement().childAt(0);
					
					returnVal = root.getAttribute("return");
				}
				else
				{
					// timeOutInMilliSeconds is autoboxed to Long, matching the LONG_TYPE entry in
					// the signature.
					returnVal = (String) _mbeanServer.invoke(_objNameServiceMgr, "validateSharePointConnection", new Object[]{siteUrl, loginId, password, domainName, authenticationMode, timeOutInMilliSeconds, claimBasedAuthUrl}, new String[]{STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE, LONG_TYPE, STRING_TYPE});
				}
		}catch(Exception ex)
		{
			throw new ManagementException("Fail to validate SharePoint connection : " + ex.toString());
		}
		return returnVal;		
	}
	
	/**
	 * validateEmailInfo
	 * @param userID
	 * @param password
	 * @param port
	 * @param host
	 * @param protocol
	 * @param security
	 * @return
	 * @throws ManagementException
	 */
	public String validateEmailInfo(String userID, String password, String port, String host, String protocol, String security) throws ManagementException
	{
		String returnVal = "";
		try
		{
			if(!_providerURL.startsWith("rmi"))
				{
					// All six arguments, port included, are sent as Strings in the order user id,
					// password, port, host, protocol, security.
					String address = _providerURL + "/invoke?operation=validateEmailInfo&objectname=" +OBJECT_NAME_SERVICE_MGR
					+"&value0="+HWURLEncoder.encode(userID) +"&type0="+STRING_TYPE
					+"&value1="+HWURLEncoder.encode(password) +"&type1="+STRING_TYPE
					+"&value2="+HWURLEncoder.encode(port) +"&type2="+STRING_TYPE
					+"&value3="+HWURLEncoder.encode(host) +"&type3="+STRING_TYPE
					+"&value4="+HWURLEncoder.encode(protocol) +"&type4="+STRING_TYPE
					+"&value5="+HWURLEncoder.encode(security) +"&type5="+STRING_TYPE;
					address = address.replace(' ', '+');
					URL eraURL 			= new URL(address);
					InputStream is 		= eraURL.openStream();
					Parser parser = new ParserImpl();
					parser.parse(is);
					is.close();
					
					Element root = parser.getDocumentElement().childAt(0);
					returnVal = root.getAttribute("return");
				}
				else
				{
					returnVal = (String) _mbeanServer.invoke(_objNameServiceMgr, "validateEmailInfo", new Object[]{userID, password, port, host, protocol, security}, new String[]{STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE, STRING_TYPE});
				}
		}catch(Exception ex)
		{
			throw new ManagementException("Fail to validate eMail connection : " + ex.toString());
		}
		return returnVal;		
	}
	
	/**
	 * getServiceStatus
	 * @param id
	 * @return
	 * @throws ManagementException
	 */
	public String getServiceStatus(String id) throws ManagementException
	{
		String status = "";
		try
		{
			if(!_providerURL.startsWith("rmi"))
			{
				// Returns the raw status string from the remote side, without interpreting it.
				String address = _providerURL + "/invoke?operation=getServiceStatus&objectname=" +OBJECT_NAME_SERVICE_MGR
				+"&value0="+HWURLEncoder.encode(id) +"&type0="+STRING_TYPE;
				address = address.replace(' ', '+');
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser 		= new ParserImpl();
				parser.parse(is);
				is.close();
				
				Element root = parser.getDocumentElement().childAt(0);
				
				status = root.getAttribute("return");
			}
			else
			{
				status = (String) _mbeanServer.invoke(_objNameServiceMgr, "getServiceStatus", new Object[]{id}, new String[]{STRING_TYPE});
			}
		}catch(Exception ex)
		{
			throw new ManagementException("Fail to get Service Status : " + ex.toString());
		}
		return status;	
	}
	
	/**
	 * existFileDirectory
	 * @param filePath
	 * @return
	 * @throws ManagementException
	 */
	public boolean existFileDirectory(String filePath) throws ManagementException
	{
		// Defaults to true. Only a null result or exactly "false" turns it off, so "", "FALSE" or
		// "no" all count as existing.
		boolean existDirectory = true;
		try
		{
			String valid ="";
			if(!_providerURL.startsWith("rmi"))
			{
				String address = _providerURL + "/invoke?operation=existFileDirectory&objectname=" +OBJECT_NAME_SERVICE_MGR
				+"&value0="+HWURLEncoder.encode(filePath) +"&type0="+STRING_TYPE;
				address = address.replace(' ', '+');
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser 		= new ParserImpl();
				parser.parse(is);
				is.close();
				
				Element root = parser.getDocumentElement().childAt(0);
				valid = root.getAttribute("return");
				// Example: a reply with return="false" gives false, and a reply with no return
				// attribute yields whatever getAttribute returns for a missing attribute.
				if(null == valid || "false".equals(valid))
					existDirectory = false;
			}
			else
			{
				valid = (String) _mbeanServer.invoke(_objNameServiceMgr, "existFileDirectory", new Object[]{filePath}, new String[]{STRING_TYPE});
				
				if(null == valid || "false".equals(valid))
					existDirectory = false;
			}
		}
		catch(Exception ex)
		{
			throw new ManagementException("Fail to validate File Directory : " + ex.toString());
		}
		return existDirectory;	
	}

	
	/**
	 * getExcutedCount
	 * @param id
	 * @return
	 * @throws ManagementException
	 */
	public String getExcutedCount(String id) throws ManagementException
	{
		String excutedCount = "";
		try
		{
			if(!_providerURL.startsWith("rmi"))
			{
				// The count comes back as a String and is not parsed into a number here.
				String address = _providerURL + "/invoke?operation=getExcutedCount&objectname=" +OBJECT_NAME_SERVICE_MGR
				+"&value0="+HWURLEncoder.encode(id) +"&type0="+STRING_TYPE;
				address = address.replace(' ', '+');
				URL eraURL 			= new URL(address);
				InputStream is 		= eraURL.openStream();
				Parser parser 		= new ParserImpl();
				parser.parse(is);
				is.close();
				
				Element root = parser.getDocumentElement().childAt(0);
				
				excutedCount = root.getAttribute("return");
			}
			else
			{
				excutedCount = (String) _mbeanServer.invoke(_objNameServiceMgr, "getExcutedCount", new Object[]{id}, new String[]{STRING_TYPE});
			}
		}catch(Exception ex)
		{
			throw new ManagementException("Fail to get excuted Count : " + ex.toString());
		}
		return excutedCount;	
	}
	
	/**
	 * resetExcutedCount
	 * @param ids
	 * @throws ManagementException
	 */
	public void resetExcutedCount(String ids) throws ManagementException
	{
		try
		{
			if(!_providerURL.startsWith("rmi"))
			{
				// Calls the remote resetExecutionCount operation with the whole ids string as one
				// argument, so any list format is up to the remote side.
				String address = _providerURL + "/invoke?operation=resetExecutionCount&objectname=" +OBJECT_NAME_SERVICE_MGR
				+"&value0="+HWURLEncoder.encode(ids) +"&type0="+STRING_TYPE;
				address = address.replace(' ', '+');
				URL eraURL 			= new URL(address);
				// The reply is opened only so the request is sent, then closed unread.
				InputStream is 		= eraURL.openStream();
				is.close();
			}
			else
			{
				_mbeanServer.invoke(_objNameServiceMgr, "resetExecutionCount", new Object[]{ids}, new String[]{STRING_TYPE});
			}
		}catch(Exception ex)
		{
			// Unlike the other messages, this one puts a newline before the cause.
			throw new ManagementException("Fail to reset excuted Count\n" + ex.toString());
		}
	}
}

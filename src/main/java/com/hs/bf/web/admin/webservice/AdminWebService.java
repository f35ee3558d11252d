/*
 * Turns a web-service mapping document, or ready Java source for the system API, into an Axis
 * service under data/webservice and records it with the server session. The constructor parses the
 * mapping with Castor, fixes the service name and creates a fresh temporary work tree. deploy then
 * runs three guarded phases: it checks and stores the mapping; it generates code (WSDL-to-Java for
 * each referenced XSD location, compile, jar, source generation, then Java-to-WSDL and back to
 * obtain deploy.wsdd); and it moves the files in and adds or updates the service's row in the
 * server list. Failures come back as a list of messages rather than exceptions, and null means
 * success. Session info, the resource bag and, for an existing service, the web-service ID must be
 * set before deploy.
 */
package com.hs.bf.web.admin.webservice;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.elements.AdminAuditFileItem;
import com.hs.bf.web.admin.audit.logger.AdminAuditItemListLogger;
import com.hs.bf.web.admin.webservice.config.Activities;
import com.hs.bf.web.admin.webservice.config.Activity;
import com.hs.bf.web.admin.webservice.config.Variable;
import com.hs.bf.web.admin.webservice.config.Variables;
import com.hs.bf.web.admin.webservice.config.Webservice;
import com.hs.bf.web.admin.webservice.toJava.AxisJavaGeneratorFactory;
import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.bf.wf.util.FileUtils;
import com.hs.bf.wf.util.JarUtils;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;
import org.exolab.castor.xml.Unmarshaller;

public class AdminWebService implements Serializable
{
	/**
	 * Resolved against the web app root; read by initWSDL2JavaOptions only when the constructor
	 * gets no keyword set.
	 */
	public static final String DEFAULT_WSDL_OPTION_PROPERTIES = "WEB-INF" + File.separator  + "wsdlcompileoption.properties";
	
	/**
	 * Keys in that option file: the first turns array wrapping on when its value is on in any
	 * case, the second holds comma-separated subtype keywords.
	 */
	public static final String WSDL_OPTION_WRAP_ARRAYS = "wrapArrays";
	public static final String WSDL_OPTION_WRAP_ARRAY_KEYWORDS = "wrapArrayKeywords";
	
	/**
	 * Scratch tree made per instance by the constructor: src holds WSDL-to-Java output and the
	 * compiled classes, wsdd holds the emitted WSDL and the generated deploy files.
	 */
	private String tempWorkDir = null;
	private String tempSrcDir = null;
	private String tempClassDir = null;
	private String tempWsddDir = null;
	private String serviceName = null;
	private String classPath = null;
	/**
	 * Generated or supplied implementation source, kept with the .hws extension and copied to
	 * .java only for compilation.
	 */
	private String tempImplSourcePath = null;
	private String tempWsddFilePath = null;
	private String hwsClassPath = null;
	private String webDataDir = null;
	private String webServiceDir = null;
	/**
	 * Parsed mapping; null when the constructor gets no mapping XML, and deploy and
	 * getMapInfoFileDirPath read it without a null check, so those need a mapping.
	 */
	private Webservice wsConfig = null;
	private ServletContext bizflowContext = null;
	private boolean keepingFiles4Debug = false;
	/**
	 * Set only when external WSDLs were compiled into a jar; then the jar joins the class path for
	 * source generation and WSDD creation, and deployFiles moves it into place.
	 */
	private String tempJarFilePath = null;
	/**
	 * Both use -1 as unset: a webserviceID of -1 makes deploy add a new list row instead of
	 * updating one, and an unset process definition ID is read back from the existing row's
	 * ETCINFO.
	 */
	private int processDefinitionID = -1;
	private int webserviceID = -1;
	private HWSessionInfo hwSessionInfo = null;
	private HWSession hwSession = null;
	private ResourceBag resourceBag = null;
	private String mappingXML = null;
	private String modifierName = null;
	private String implClass = null;
	private String locationUrl = null;
	private String typeMappingUse = "literal";
	private String language = "en";
	
	public static String TYPE_MAPPING_VERSION = "1.1";
	public static String SYSTEM_SERVICE_NAME = "BizFlow";
	
	private String javaCompileOptionProperties = null;
	
	/**
	 * useWrapArrays and wrapArrayKeywords decide in getXSD whether wsdlWrapArrays turns on; that
	 * flag is then passed to every WSDL-to-Java run.
	 */
	private boolean useWrapArrays = true;
	private Set wrapArrayKeywords = null;
	private boolean wsdlWrapArrays = false;
	
	/**
	 * The service name must be settled first, because the location URL, the implementation class
	 * name and the temporary source path are all built from it. Example: a bizflowContextURL of B
	 * and a service named Orders give the location B/data/webservice/Orders.hws. Each call creates
	 * a new temporary directory.
	 */
	public AdminWebService(HWSession hwSession, ServletContext context , String bizflowContextURL, String mappingXML, boolean useWrapArrays, Set wrapArrayKeywords) throws Exception
	{
		this.hwSession = hwSession;
		this.bizflowContext = context;
		this.mappingXML = mappingXML;
		
		if ( null != this.mappingXML )
		{
			this.wsConfig = this.unmarshal( this.mappingXML );
			this.serviceName = wsConfig.getServiceName();
		}
		else
		{
			// 시스템 오퍼레이션 관리에 사용되는 경우
			this.serviceName = SYSTEM_SERVICE_NAME;
		}

		this.webDataDir =  ServletUtil.getRealPath( context, "data" );
		this.webServiceDir = ServletUtil.getRealPath( context , "data/webservice" );
		
		this.locationUrl = bizflowContextURL + "/data/webservice/" + this.serviceName + ".hws";
		this.implClass = this.serviceName;
		
		this.tempWorkDir = FileUtils.createTempDir("BFWEB");
		this.tempSrcDir = this.mkdir(this.tempWorkDir + File.separator + "src");
		this.tempWsddDir = this.mkdir(this.tempWorkDir + File.separator + "wsdd");
		// Classes compile into the source directory, so the jar built from tempSrcDir carries both
		// the generated sources and their classes.
		this.tempClassDir = this.tempSrcDir;
		this.classPath = this.getClassPathString( ServletUtil.getRealPath(this.bizflowContext, "/WEB-INF/lib") );
		this.hwsClassPath = ServletUtil.getRealPath(context, "/WEB-INF/jwsClasses/data/webservice"); // Axis keeps the service's path
		this.tempImplSourcePath = this.tempWorkDir + File.separator + serviceName + ".hws";
		
		this.javaCompileOptionProperties = ServletUtil.getRealPath( context , EclipseJavaCompiler.DEFAULT_COMPILE_OPTION_PROPERTIES );
		
		this.useWrapArrays = useWrapArrays;
		this.wrapArrayKeywords = wrapArrayKeywords;
		// Only a null keyword set triggers reading the option file; an empty set passed in is
		// kept, so no subtype ever matches.
		if (null == this.wrapArrayKeywords)
			this.initWSDL2JavaOptions();
	}
	
	/**
	 * When the option file exists, it overrides the constructor's useWrapArrays: a missing or
	 * non-on value turns wrapping off, and a missing keyword list becomes an empty set. Keywords
	 * are split on commas without trimming, so "a, b" yields "a" and " b". When the path cannot be
	 * resolved or the file is absent, both fields keep their constructor values.
	 */
	private void initWSDL2JavaOptions() throws IOException
	{
		String optionPath = ServletUtil.getRealPath( this.bizflowContext , DEFAULT_WSDL_OPTION_PROPERTIES );
		
		if (null != optionPath)
		{
			File optionFile = new File( optionPath );
			if (optionFile.exists())
			{
				FileInputStream in = new FileInputStream(optionFile);
				
				try
				{
					Properties props = new Properties();
					props.load( in );
					
					this.useWrapArrays = "on".equalsIgnoreCase( props.getProperty(WSDL_OPTION_WRAP_ARRAYS) );
					
					String keywords = props.getProperty( WSDL_OPTION_WRAP_ARRAY_KEYWORDS );
					if (null != keywords)
						this.wrapArrayKeywords = new HashSet( Arrays.asList( keywords.split(",") ) );
					else
						this.wrapArrayKeywords = new HashSet();
				}
				finally
				{
					in.close();
				}
			}
		}
	}

	public String getTypeMappingUse() {
		return typeMappingUse;
	}

	/**
	 * Only literal or encoded is accepted; any other value, null included, throws
	 * IllegalArgumentException and leaves the field unchanged.
	 */
	public void setTypeMappingUse(String typeMappingUse) {
		if (!"literal".equals(typeMappingUse) && !"encoded".equals(typeMappingUse))
			throw new IllegalArgumentException();

		this.typeMappingUse = typeMappingUse;
	}

	/**
	 * Replaces any file at filePath with the contents encoded as UTF-8; a failure is printed and
	 * rethrown unchecked, with the original exception as cause.
	 */
	private void save( String contents , String filePath )
	{
		try
		{
			File fp = new File(filePath);
			
			if ( fp.exists() )
				fp.delete();
			
			OutputStreamWriter osw = null;
			try
			{
				osw = new OutputStreamWriter(new FileOutputStream(fp),"UTF-8");
				osw.write( contents );
			}
			finally
			{
				if (osw != null)
					osw.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a code from style then use, matched ignoring case: rpc, document and wrapped give R,
	 * D and W, and literal and encoded append L and E. So document with literal gives DL and
	 * wrapped with encoded gives WE; an unmatched use appends nothing, as in rpc with an empty use
	 * giving R. deploy stores the result in the SUBCLASS column.
	 */
	private String getWSDLModelID(String style, String use)
	{
		String id = null;
		if ("rpc".equalsIgnoreCase(style))
		{
			id = "R";
		}
		else if ("document".equalsIgnoreCase(style))
		{
			id = "D";
		}
		else if ("wrapped".equalsIgnoreCase(style))
		{
			id = "W";
		}
		if ("literal".equalsIgnoreCase(use))
		{
			id += "L";
		}
		else if ("encoded".equalsIgnoreCase(use))
		{
			id += "E";
		}
		return id;
	}

	/**
	 * Path of the saved mapping XML, data/webservice/<service name>.xml.
	 */
	public String getMapInfoFileDirPath()
	{
		return this.webServiceDir + File.separator + this.wsConfig.getServiceName() + ".xml";
	}

	/**
	 * Deploys without an HTTP request, so no audit records are written.
	 */
	public List deploy() throws Exception
	{
		return this.deploy(null);
	}
	
	/**
	 * Each of the three phases has its own catch, which returns the error list instead of
	 * throwing. A failure in the first phase leaves the temporary tree in place. The later phases
	 * delete it, and a failure in the third also removes the service files already moved into
	 * data/webservice.
	 */
	public List deploy(HttpServletRequest request) throws Exception
	{
		XMLResultSet wsResultSet = null;
		List err = new ArrayList();
		String currentServiceName = null;
		AdminAuditItemListLogger auditLogger = null;
		
		// Auditing starts as a modification; for a new service it is switched to an add event once
		// the server returns the ID.
		if (null != request)
		{
			auditLogger = new AdminAuditItemListLogger(request, AuditEvent.WebServiceModify, Integer.toString(this.webserviceID), 
										AuditObjectType.WebService4Definition, wsConfig.getServiceName());
		}
		
		try 
		{
			// The process definition ID and the current name are read from this service's existing
			// row, so for a new service they stay -1 and empty. A malformed ETCINFO fails here in
			// parseInt and comes back as an error message.
			wsResultSet = getWebServices();
			if (-1 == this.processDefinitionID)
				this.processDefinitionID = getProcessDefinitionID( wsResultSet );
			currentServiceName = getWebserviceName( wsResultSet );

			// webservice 매핑 정보(*.xml) 파일을 data/webservice 아래에 저장한다.
			File fp = new File( this.webServiceDir );
			if (!fp.exists())
				fp.mkdirs();
			
			String mapInfoFileDirPath = this.getMapInfoFileDirPath();
			File wsMapInfoFile = new File(mapInfoFileDirPath);
			
			if (null != auditLogger)
			{
				auditLogger.add( new AdminAuditFileItem(wsMapInfoFile) );	// 기존 파일을 삭제하기 전에 감사 로그에 기록한다.
			}
			
			// isUniqueServiceName leaves NAME as the lookup field, and the name lookup just below
			// relies on that.
			boolean isUnique = isUniqueServiceName( wsResultSet ,  wsConfig.getServiceName() );
			if ( !isUnique )
			{
				int dup = wsResultSet.lookupField( "NAME" , wsConfig.getServiceName() );
				// A name clash is allowed only when the row holding the name is the service being
				// edited. Example: editing ID 12 while the Orders row has ID 12 passes; a new
				// service, or an Orders row with ID 15, returns the localized duplicate-name
				// message.
				if (-1 == this.webserviceID || !String.valueOf(this.webserviceID).equals( wsResultSet.getFieldValueAt( dup , "ID" ) ))
				{
					err.add( this.resourceBag.getString( this.language , "MSG_WEBSERVICE_DUPLICATE_NAME" ) );
					return err;
				}
			}
			
			// The old mapping is replaced only after the name check passes, so a rejected deploy
			// keeps the previous file.
			if( wsMapInfoFile.exists() )
				wsMapInfoFile.delete();
			this.save( this.mappingXML, mapInfoFileDirPath );
		}
		catch(Exception e)
		{
			err.add( e.getMessage() );
			return err;
		}

		try 
		{
			// Each distinct XSD location named by activity variables is converted to Java once.
			// This call also sets wsdlWrapArrays, so it must come before wsdl2java and createWSDD.
			Collection wsdls =  this.getExternalWSDL(); 
			if ( null != wsdls && 0 < wsdls.size() )
			{	
				Iterator itr = wsdls.iterator();
				while( itr.hasNext() )
				{
					this.wsdl2java((String) itr.next());
				}
					
				// class compile
				err = compileExternalJava();
				// compileExternalJava returns null on success, so err can be null from here on,
				// and the catches below recreate a list when needed.
				if ( err!= null && err.size() > 0 )
					return err;	
						
				// make jar file
				tempJarFilePath = tempWorkDir + File.separator + this.serviceName + ".jar";
				// The jar is built only when external WSDLs exist; its path later joins the class
				// path and deployFiles moves it into data/webservice.
				JarUtils.makeJar( tempSrcDir , tempJarFilePath );
			}
			
			// *.hws 생성
			generateImplSource();
			
			// wsdd파일이 생성된 곳의 경로를 얻어온다.
			tempWsddFilePath = createWSDD();
		} 
		catch(Exception e) 
		{
			if (null == err)
				err = new ArrayList();
			err.add( e.getMessage() );
			this.clearTemporaryWorkingDirectory();
			return err;
		}

		try
		{
			// Files are moved in first, so the listing below, which is sent with the list update,
			// includes the new .hws, .wsdd and optional .jar as well as the saved .xml.
			deployFiles();
			List fileList = FileUtils.getFileList( new File(this.webServiceDir) , Pattern.compile("(.*)" + this.serviceName + "\\.(.*)") , null );
			
			String[] resultFiles = new String[ fileList.size() ];
			String[] filePaths = (String[]) fileList.toArray( resultFiles );
			
			int r = -1;
			// New service: a row of type Q is added, the type getWebServices filters on, and the
			// server's reply to the update is the new ID.
			if( -1 == this.webserviceID )
			{
				if ( 0 == wsResultSet.getRowCount() )
					wsResultSet.createResultSet("HWCoveLists", "HWCOVELIST");
				
				r = wsResultSet.add();
				wsResultSet.setFieldValueAt( r, "TYPE", "Q" );
				wsResultSet.setFieldValueAt( r, "NAME", wsConfig.getServiceName() );
				wsResultSet.setFieldValueAt( r, "CREATIONDATE", "" );
				wsResultSet.setFieldValueAt( r, "CREATOR", hwSessionInfo.get("USERID") );
				wsResultSet.setFieldValueAt( r, "CREATORNAME", this.modifierName );
				wsResultSet.setFieldValueAt( r, "MODIFICATIONDATE", "" );
				wsResultSet.setFieldValueAt( r, "MODIFIER", hwSessionInfo.get("USERID") );
				wsResultSet.setFieldValueAt( r, "MODIFIERNAME", this.modifierName );
				// ETCINFO joins the server ID and the process definition ID with a dot, e.g.
				// S1.42; getProcessDefinitionID reads back the part after the first dot.
				wsResultSet.setFieldValueAt( r, "ETCINFO", hwSessionInfo.get("SERVERID") + "." + this.processDefinitionID );
				wsResultSet.setFieldValueAt( r, "DESCRIPTION", wsConfig.getProcessDefinitionName() );
				wsResultSet.setFieldValueAt( r, "SUBCLASS", this.getWSDLModelID(wsConfig.getWSDLStyle(), wsConfig.getWSDLUse()));

				wsResultSet.setFilter(2);
				String newID = hwSession.updateCoveList( hwSessionInfo.toString(), hwSessionInfo.get("SERVERID") , wsResultSet.toByteArray() , this.webDataDir, filePaths);
				wsResultSet.setFilter(7); // r counts the live rows, as before the filter
				
				if (null != auditLogger)
				{
					// The ID is written into the row only now, so the audit entry carries the ID
					// the server assigned.
					wsResultSet.setFieldValueAt( r, "ID", newID );
					auditLogger.add(wsResultSet, r, 0);
					auditLogger.setAuditEvent(AuditEvent.WebServiceAdd);
					auditLogger.setObjectID(newID);
					auditLogger.writeLog();
				}
			}
			else
			{
				// Resets the lookup field to ID, because isUniqueServiceName switched it to NAME.
				wsResultSet.setLookupField( "ID" );
				r = wsResultSet.lookupField( "ID" , String.valueOf(this.webserviceID) ); 
				// If no row has this ID, nothing is updated, checked in or audited, and deploy
				// still returns null.
				if( -1 != r )
				{
					wsResultSet.setFieldValueAt( r, "NAME", wsConfig.getServiceName() );
					wsResultSet.setFieldValueAt( r, "MODIFIER", hwSessionInfo.get("USERID") );
					wsResultSet.setFieldValueAt( r, "MODIFIERNAME", this.modifierName );
					wsResultSet.setFieldValueAt( r, "ETCINFO", hwSessionInfo.get("SERVERID") + "." + this.processDefinitionID );
					wsResultSet.setFieldValueAt( r, "DESCRIPTION", wsConfig.getProcessDefinitionName() );
					wsResultSet.setFieldValueAt( r, "SUBCLASS", this.getWSDLModelID(wsConfig.getWSDLStyle(), wsConfig.getWSDLUse()));

					wsResultSet.setFilter(4);
					hwSession.updateCoveList( hwSessionInfo.toString(), hwSessionInfo.get("SERVERID") , wsResultSet.toByteArray() , this.webDataDir , filePaths );
					wsResultSet.setFilter(7); // r counts the live rows, as before the filter
					
					if (null != auditLogger)
					{
						auditLogger.add(wsResultSet, r, 0);
						auditLogger.writeLog();
					}
					
					hwSession.checkInObject( hwSessionInfo.toString(), hwSessionInfo.get("SERVERID"), 81,
							String.valueOf(this.webserviceID) );

					// The names are compared ignoring case, so a change only in letter case
					// deletes no files.
					if ( !wsConfig.getServiceName().equalsIgnoreCase(currentServiceName) ) 
					{
						// 이름이 바뀐 경우 이전 이름의 파일들을 삭제한다.
						String base = this.webServiceDir + File.separator + currentServiceName;
						deleteFile( new File(base + ".xml") );
						deleteFile( new File(base + ".hws") );
						deleteFile( new File(base + ".jar") );
						deleteFile( new File(base + ".wsdd") );
						String hwsClass = this.hwsClassPath + File.separator + currentServiceName + ".class";
						deleteFile( new File(hwsClass) );
					}
				}
			}
		}
		catch(Exception e)
		{
			if (null == err)
				err = new ArrayList();
			err.add( e.getMessage() );
			// Removes the service files already moved into place, the new mapping XML included,
			// unless they are kept for debugging.
			deleteDummyFiles();
			return err;
		}
		finally
		{
			this.clearTemporaryWorkingDirectory();
		}
		
		return null;
	}

	/**
	 * Deploys caller-supplied Java source as the service, skipping the mapping, the name check,
	 * external WSDLs and source generation. Instead of a list row update, the deployed file paths
	 * go to addWebFiles as an XML document of the form <FILES><FILE PATH="..."/></FILES>, with the
	 * data directory as base. Returns null on success, otherwise the error messages. The temporary
	 * tree is deleted in every outcome.
	 */
	public List deploySystemAPI(String javaSourceCode) throws Exception
	{
		XMLResultSet wsResultSet = null;
		List err = new ArrayList();
		String currentServiceName = null;

		try 
		{
			// *.hws 생성
			save( javaSourceCode, this.tempImplSourcePath);
			
			// wsdd파일이 생성된 곳의 경로를 얻어온다.
			this.tempWsddFilePath = createWSDD();
		} 
		catch(Exception e) 
		{
			if (null == err)
				err = new ArrayList();
			err.add( e.getMessage() );
			this.clearTemporaryWorkingDirectory();
			return err;
		}

		try
		{
			deployFiles(); // HWebService deployment
			List fileList = FileUtils.getFileList( new File(this.webServiceDir) , Pattern.compile("(.*)" + this.serviceName + "\\.(.*)") , null );
			
			String path = ServletUtil.getRealPath( this.bizflowContext , "/data" );
			
			StringBuffer fileListXML = new StringBuffer(100);
			fileListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			fileListXML.append("<FILES>");
			for (int i = 0; i < fileList.size(); ++i)
			{
				fileListXML.append("<FILE PATH=\"").append( (String)fileList.get(i) ).append("\"/>");
			}
			fileListXML.append("</FILES>");
			
			this.hwSession.addWebFiles( this.hwSessionInfo.toString(), path, fileListXML.toString() );
		}
		catch(Exception e)
		{
			if (null == err)
				err = new ArrayList();
			err.add( e.getMessage() );
			deleteDummyFiles();
			return err;
		}
		finally
		{
			this.clearTemporaryWorkingDirectory();
		}
		
		return null;
	}
	
	/**
	 * Compiles the one source file, with tempWorkDir as source root, into tempClassDir. Returns
	 * the path where the class named after the service is expected, directly in tempClassDir as a
	 * default-package class. Compiler errors are examined only when that class file is absent;
	 * they are then thrown as one Exception whose message is the list's text.
	 */
	private String compileForWSDD(String src , String classPaths) throws Exception
	{
		List err = new ArrayList();
		String cls = null;
		
		// 생성된 java 소스들을 컴파일 한다.

		EclipseJavaCompiler javac = new EclipseJavaCompiler();
		
		javac.setSource(this.tempWorkDir);
		javac.addSourceFile(src);
		javac.setClasspath(classPaths);
		javac.setDestination(tempClassDir);
		
		javac.setCompileOptions(javaCompileOptionProperties);
		
		javac.compile();
		
		cls = tempClassDir + File.separator + serviceName + ".class";
		
		if ( !new File(cls).exists() )
		{
			List compileErrors = javac.getErrors();
			  
			if( compileErrors != null && compileErrors .size() > 0 )
			{
				for (int i = 0; i < compileErrors .size(); i++) 
				{
					err.add(compileErrors.get(i));
				}

				if( err.size() > 0 )
					throw new Exception(err.toString());
			}
		}
		
		return cls;
	}
	
	/*********************************************************
	 * WSDL 파일을 생성하기 위해서 wsdd파일이 필요하다
	 * wsdd파일을 생성하기 위해서는
	 * WSDL을 임시로 생성하고, WSDL에 매칭되는 server-side
	 * stub를 생성한 뒤에 wsdd파일만 생성하도록 해야한다.
	 * 
	 * @return String - 생성된 deploy.wsdd 파일의 경로.
	 * 
	 * @throws Exception
	 ********************************************************/
	private String createWSDD() throws Exception
	{
		String wsdlFilename = tempWsddDir + File.separator + serviceName + ".wsdl";
		// Swaps the four-character .hws suffix for .java, e.g. Orders.hws becomes Orders.java, so
		// the compiler accepts the file.
		String javaSourcePath = tempImplSourcePath.substring(0, tempImplSourcePath.length() - 4) + ".java";
		
		// *.hws 파일을 *.java로 복사함
		FileUtils.copy( new File(this.tempImplSourcePath) , new File(javaSourcePath) );

		// ClassLoader설정
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		ArrayList urls = new ArrayList();
		String classPaths = this.classPath;
		
		// An external jar goes both into the loader's URLs and in front of the compile class path,
		// joined with the same semicolon separator that getClassPathString uses.
		if (null != this.tempJarFilePath)
		{
			URL url = new File(this.tempJarFilePath).toURI().toURL();
			urls.add( url );
			classPaths = this.tempJarFilePath + ";" + classPaths;
		}
		
		URLClassLoader newCL = null;
		// This first loader is installed only when a jar exists, so compilation-time loading can
		// see the generated types.
		if(urls.size() > 0)
		{
			URL[] arrayURLs = new URL[urls.size()];
			urls.toArray(arrayURLs);
			newCL = new URLClassLoader(arrayURLs , this.getClass().getClassLoader() );
			Thread.currentThread().setContextClassLoader( newCL );
		}

		// *.java 를 컴파일 한다.
		String cls = compileForWSDD( javaSourcePath , classPaths );
		// The directory holding the compiled class is added, so the Emitter below can load
		// implClass by name through the context class loader.
		URL implUrl = new File(cls.substring(0 , cls.lastIndexOf( File.separatorChar ) )).toURI().toURL();
		urls.add( implUrl );
		URL[] arrayURLs = new URL[urls.size()];
		urls.toArray(arrayURLs);

		newCL = new URLClassLoader(arrayURLs , this.getClass().getClassLoader());
		Thread.currentThread().setContextClassLoader( newCL );
		
		// WSDL 생성 및 그에 대한 server-side stub 생성
		try
		{
			Emitter j2w = new Emitter();
			j2w.setCls( this.implClass );
			j2w.setLocationUrl( this.locationUrl );
			j2w.setIntfNamespace( "http://" + this.serviceName );
			if ( null != this.wsConfig ) // the system API has no mapping: the Emitter's rpc/encoded
			{
				j2w.setStyle( this.wsConfig.getWSDLStyle() );
				j2w.setUse( this.wsConfig.getWSDLUse() );
			}
			// MODE_ALL writes interface and implementation into one WSDL file in the wsdd
			// directory; generateServerSide reads it back from there.
			j2w.emit(wsdlFilename, Emitter.MODE_ALL);

			this.generateServerSide(j2w, wsdlFilename);
		}
		catch ( Exception e )
		{
			throw e;
		}
		finally
		{
			// Restores the caller's loader whether emission succeeds or fails.
			Thread.currentThread().setContextClassLoader(oldCL);
		}
		// The include pattern would also match undeploy.wsdd, hence the exclude pattern; exactly
		// one deploy.wsdd must remain, or the deploy fails.
		List wsdds = FileUtils.getFileList(new File( this.tempWsddDir ) , Pattern.compile("(.*)deploy\\.wsdd$") , Pattern.compile("(.*)undeploy\\.wsdd$") );
		if (null == wsdds || 1 != wsdds.size())
			throw new Exception( "Not found deploy.wsdd files" );
		
		return (String) wsdds.get(0);
	}

	/**
	 * Runs Axis WSDL-to-Java in server-side mode on the WSDL just emitted. It reuses the emitter's
	 * service description and type mappings, so the generated files agree with the compiled class.
	 * With deploy on, Axis writes deploy.wsdd beside the WSDL and names the compiled class as the
	 * implementation.
	 */
	private void generateServerSide(Emitter j2w , String wsdlFileName) throws Exception
	{
		org.apache.axis.wsdl.toJava.Emitter w2j = new org.apache.axis.wsdl.toJava.Emitter();
		File wsdlFile = new File(wsdlFileName);
		w2j.setServiceDesc(j2w.getServiceDesc());
		w2j.setQName2ClassMap(j2w.getQName2ClassMap());
		w2j.setOutputDir(wsdlFile.getParent());
		w2j.setServerSide(true);
		w2j.setHelperWanted(true);
		w2j.setWrapArrays(wsdlWrapArrays);
		String ns = j2w.getIntfNamespace();
		String pkg = "dummy";
		// The service's own namespace maps to the package dummy, because the Java generated there
		// serves only to produce the WSDD.
		w2j.getNamespaceMap().put(ns, pkg);
		Map nsmap = j2w.getNamespaceMap();
		if (nsmap != null)
		{
			// The Java-to-WSDL map is keyed by package with namespaces as values, so it is
			// inverted into the namespace-to-package map that WSDL-to-Java expects.
			Iterator i = nsmap.keySet().iterator();
			while (i.hasNext())
			{
				pkg = (String) i.next();
				ns = (String) nsmap.get(pkg);
				w2j.getNamespaceMap().put(ns, pkg);
			}
		}
		w2j.setDeploy(true);
		w2j.setImplementationClassName(j2w.getCls().getName());
		w2j.run(wsdlFileName);
	}

	/**
	 * Deletes the service's files from data/webservice and its compiled class; the server's
	 * service list is not changed here.
	 */
	public static void undeploy(ServletContext context , String bizflowContextURL , String serviceName ) throws Exception
	{
		deleteServiceFiles(context , serviceName);
	}

	/**
	 * Throws when mkdirs returns false, which also happens when the directory already exists; the
	 * constructor passes paths inside a freshly created temporary directory.
	 */
	private String mkdir(String path) throws Exception
	{
		File fp = new File(path);
		
		if ( !fp.mkdirs() )
			throw new Exception("Cannot make directory:" + path );
		
		return fp.getPath();
	}

	/**
	 * Generates Java types for one WSDL location into tempSrcDir through the custom generator
	 * factory; factory and emitter are linked both ways before the run. It uses type mapping
	 * version 1.1 and the wrapping flag settled by getExternalWSDL.
	 */
	private void wsdl2java(String URL) throws Exception
	{
		JavaGeneratorFactory factory = new AxisJavaGeneratorFactory();
		org.apache.axis.wsdl.toJava.Emitter w2j = new org.apache.axis.wsdl.toJava.Emitter();
		w2j.setFactory(factory);
		factory.setEmitter(w2j);
		w2j.setTypeMappingVersion( TYPE_MAPPING_VERSION );
		w2j.setWrapArrays(this.wsdlWrapArrays);
		w2j.setOutputDir(this.tempSrcDir);

		try
		{
			w2j.run(URL);
		}
		catch ( Exception e)
		{
			throw e;
		}
	}

	/**
	 * Writes the implementation source generated from the mapping into the temporary .hws file,
	 * opened in append mode. When a jar of external types exists, it is handed to the generator as
	 * a JarFile. Exceptions from generation are printed and not rethrown, so deploy goes on to
	 * createWSDD with whatever was written.
	 */
	private void generateImplSource( ) throws Exception
	{
		PrintStream stream = null;
		
		try
		{
			stream = new PrintStream( new FileOutputStream( this.tempImplSourcePath, true ) );
			XML2Source xml2webservice = new XML2Source(this.wsConfig  , stream );

			if (null != tempJarFilePath)
			{
				xml2webservice.setExternalJarFile( new JarFile(this.tempJarFilePath) );
			}
			
			xml2webservice.generate();
		}
		catch ( Exception e)
		{
			e.printStackTrace( );
		}
		finally
		{
			try{ if ( null != stream ) { stream.flush(); stream.close(); } }catch(Exception e) {}
		}
	}

	/**
	 * Compiles every .java file that wsdl2java wrote under tempSrcDir into the same directory.
	 * Returns null when there are no sources or no errors, otherwise the compiler's error entries,
	 * which deploy returns as its result.
	 */
	private List compileExternalJava() throws Exception
	{
		List err = new ArrayList();					
		EclipseJavaCompiler javac = new EclipseJavaCompiler();
		javac.setSource(tempSrcDir);
		javac.setClasspath(this.classPath);
		List files = FileUtils.getFileList( new File(tempSrcDir) , Pattern.compile("(.*)\\.java$") , null );
		if (null == files || 0 == files.size())
			return null;

		for (int i = 0; i < files.size(); i++) 
		{
			javac.addSourceFile((String)files.get(i));
		}
		javac.setDestination(tempClassDir);
		javac.setCompileOptions(javaCompileOptionProperties);
		
		javac.compile();
		
		List compileErrors = javac.getErrors();
		  
		if( compileErrors != null && compileErrors .size() > 0 )
		{
			for (int i = 0; i < compileErrors .size(); i++) 
			{
				err.add(compileErrors.get(i));
			}

			if( err.size() > 0 )
				return err;			
		}
		return null;
	}
	
	/**
	 * Deletes the .xml, .hws, .jar and .wsdd files named after the service in data/webservice,
	 * plus its class under WEB-INF/jwsClasses/data/webservice; missing files are skipped.
	 */
	private static void deleteServiceFiles(ServletContext bizflowContext , String serviceName) throws Exception
	{
		String base = ServletUtil.getRealPath( bizflowContext , "/data/webservice") + File.separator + serviceName;
					
		deleteFile( new File(base + ".xml") );
		deleteFile( new File(base + ".hws") );
		deleteFile( new File(base + ".jar") );
		deleteFile( new File(base + ".wsdd") );
		
		String hwsClass = ServletUtil.getRealPath(bizflowContext, "/WEB-INF/jwsClasses/data/webservice") + File.separator + serviceName + ".class";
		
		deleteFile( new File(hwsClass) );
	}
	
	/**
	 * Deletes depth-first: the files and, recursively, the subdirectories, then the directory
	 * itself; a null or missing directory is left alone.
	 */
	private static void deleteDirectory( File source ) throws Exception
	{
		if( null == source )
			return;

		if( !source.exists() )
			return;

		String[] filelist = source.list();

		for (int i=0; i<filelist.length; i++)
		{
			File current_file = new File( source.getAbsolutePath() + File.separator + filelist[i] );
			if (current_file.isDirectory())
			{
				deleteDirectory( current_file );
			}
			else
			{
				deleteFile( current_file );
			}
		}
		
		deleteFile( source );
	}
	
	/**
	 * Missing files are ignored; a file that cannot be deleted now is scheduled for deletion when
	 * the JVM exits.
	 */
	private static void deleteFile( File fp )
	{
		if ( fp.exists() )
		{
			if ( false == fp.delete() )
				fp.deleteOnExit();
		}
	}
	
	/**
	 * Collects the distinct non-null XSD locations of the variables. As a side effect, when
	 * wrapping is enabled the first subtype found in the keyword set turns wsdlWrapArrays on, and
	 * it stays on for later variables and activities. Example: the keywords {List} and a variable
	 * with subtype List turn it on.
	 */
	private Set getXSD( Variables vars )
	{
		Set list = new HashSet();
		if ( null != vars )
		{
			for ( int i = 0; i < vars.getVariableCount(); i++ )
			{
				Variable var = vars.getVariable( i );
				String xsd = var.getXsd();
				if ( xsd != null ) 
				{
					list.add(xsd);
					
					String subType = var.getSubtype();
					if (null != subType && this.useWrapArrays && false == this.wsdlWrapArrays)
						this.wsdlWrapArrays = this.wrapArrayKeywords.contains(subType);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Unions the XSD locations over all activities, so a location used by several activities is
	 * converted only once.
	 */
	private Collection getExternalWSDL() throws Exception
	{
		Set set = new HashSet();
		
		Activities acts = this.wsConfig.getActivities();
		if ( null != acts )
		{
			for( int i = 0; i < acts.getActivityCount(); ++i )
			{
				Activity act = acts.getActivity( i );
				Variables vars = act.getVariables();
				set.addAll( this.getXSD(vars) );
			}
		}
		
		return set;
	}

	/**
	 * Moves the temporary .hws, the generated deploy.wsdd and, when present, the jar into
	 * data/webservice, each renamed to the service name, e.g. deploy.wsdd becomes Orders.wsdd.
	 */
	private void deployFiles() throws Exception
	{
		File targetFile = new File(this.webServiceDir+ File.separator + this.serviceName + ".hws");
		FileUtils.moveFile( new File(this.tempImplSourcePath) , targetFile );

		targetFile = new File(this.webServiceDir+ File.separator + this.serviceName + ".wsdd");
		FileUtils.moveFile( new File(this.tempWsddFilePath) , targetFile );
		
		if (null != this.tempJarFilePath)
		{
			File jarFile = new File(this.tempJarFilePath);			
			if ( jarFile.exists() )
			{
				targetFile = new File(this.webServiceDir + File.separator + this.serviceName + ".jar");
				FileUtils.moveFile( jarFile , targetFile );
			}
		}
	}

	/**
	 * Cleanup after a failed file phase; its own errors are ignored, so the caller receives the
	 * original error message.
	 */
	private void deleteDummyFiles()
	{
		try
		{
			if ( !keepingFiles4Debug )
				deleteServiceFiles(this.bizflowContext, this.serviceName);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Errors are ignored so that cleanup never replaces the result of a deploy.
	 */
	private void clearTemporaryWorkingDirectory()
	{
		try
		{
			if ( !keepingFiles4Debug )
				FileUtils.deleteDirectory(new File(this.tempWorkDir));
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Joins the jar paths under libDir with semicolons and leaves a trailing one, e.g.
	 * a.jar;b.jar;.
	 */
	private String getClassPathString( String libDir )
	{
		StringBuffer path = new StringBuffer(300);
		
		List jars = FileUtils.getFileList( new File(libDir) , Pattern.compile("(.*)\\.jar$") , null);
		for (int i = 0; i < jars.size(); i++) 
		{
			path.append( (String)jars.get(i) ).append(";");
		}
	
		return path.toString();
	}
	
	/*
	 * If set to true, the generated files are not deleted, default value is false. Use this for debug
	 */
	public void setKeepingFiles4Debug(boolean keepingFiles4Debug)
	{
		this.keepingFiles4Debug = keepingFiles4Debug;
	}

	public int getProcessDefinitionID() {
		return processDefinitionID;
	}

	public void setProcessDefinitionID(int processDefinitionID) {
		this.processDefinitionID = processDefinitionID;
	}

	public int getWebServiceID() {
		return webserviceID;
	}

	/**
	 * Leave at -1 to add a new service; set it to update that service's existing row.
	 */
	public void setWebServiceID(int webserviceID) {
		this.webserviceID = webserviceID;
	}

	public HWSessionInfo getSessionInfo() {
		return hwSessionInfo;
	}

	/**
	 * Must be set before deploy, which takes from it the session string, the user ID and the
	 * server ID.
	 */
	public void setSessionInfo( HWSessionInfo sessionInfo) {
		this.hwSessionInfo = sessionInfo;
	}
	
	/**
	 * Fetches the server's list, filtered on TYPE Q, the type deploy writes for web services, and
	 * parses it with ID as the lookup field.
	 */
	private XMLResultSet getWebServices() throws IOException, HWException
	{
		HWFilter filter = new HWFilter();
		filter.setName( "HWCOVELIST" );
		filter.addFilter( "TYPE", "E", "Q");
		
		InputStream is = hwSession.getCoveList(	hwSessionInfo.toString(), filter.toByteArray());
		XMLResultSetImpl webserviceListXRS = new XMLResultSetImpl();
		webserviceListXRS.setLookupField( "ID" );
		webserviceListXRS.parse(is);
		is.close();
		
		return webserviceListXRS;
	}

	/**
	 * Returns -1 for a new service, an empty list, an unknown ID or a row without ETCINFO;
	 * otherwise the number after the first dot, e.g. S1.42 gives 42. A non-numeric tail throws
	 * NumberFormatException.
	 */
	private int getProcessDefinitionID(XMLResultSet wsResultSet)
	{
		if ( -1 == this.webserviceID )
			return -1;
		
		if ( wsResultSet.getRowCount() > 0 )
		{
			wsResultSet.setLookupField( "ID" );
			int r = wsResultSet.lookupField( "ID" , String.valueOf(this.webserviceID) );
			if ( -1 != r )
			{
				String etcInfo = wsResultSet.getFieldValueAt( r , "ETCINFO" );
				if (null != etcInfo)
				{
					String id = etcInfo.substring(etcInfo.indexOf(".") +1);
					return Integer.parseInt(id);
				}
			}
		}
		return -1;
	}

	/**
	 * Empty for a new service or an ID not found; deploy compares the result with the new name to
	 * detect a rename.
	 */
	private String getWebserviceName(XMLResultSet wsResultSet)
	{
		if ( -1 == this.webserviceID )
			return "";
		
		String name = "";
		if ( wsResultSet.getRowCount() > 0 )
		{
			wsResultSet.setLookupField( "ID" );
			int r = wsResultSet.lookupField( "ID" , String.valueOf(this.webserviceID) );
			if ( -1 != r )
			{
				name = wsResultSet.getFieldValueAt( r , "NAME" );
			}
		}
		return name;
	}

	/**
	 * Unique when the list is empty or no row has this exact name; NAME stays set as the lookup
	 * field afterwards.
	 */
	private boolean isUniqueServiceName( XMLResultSet wsResultSet , String serviceName ) throws HWException,IOException
	{
		if ( wsResultSet.getRowCount() > 0 )
		{
			// registered name check
			wsResultSet.setLookupField( "NAME" );
			int r = wsResultSet.lookupField( "NAME" , serviceName );
			if ( -1 == r )
				return true;
			else
				return false;
		}
		return true;
	}
	
	/**
	 * deploy reads its duplicate-name message from this bag in this language, so set both before
	 * deploy.
	 */
	public void setResourceBag( String language, ResourceBag resourceBag )
	{
		this.language = language;
		this.resourceBag = resourceBag;
	}
	
	/**
	 * Parses the mapping XML into the Castor-bound Webservice object; parse errors propagate to
	 * the constructor.
	 */
	private Webservice unmarshal( String mappingXML ) throws Exception
	{
		Webservice webserviceObject = null;
		
		try
		{
			StringReader reader = new StringReader( mappingXML );
			webserviceObject = (Webservice)Unmarshaller.unmarshal( Webservice.class,reader);
			reader.close();
			
			return webserviceObject;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	public String getModifierName() {
		return modifierName;
	}

	/**
	 * The name written to the CREATORNAME and MODIFIERNAME columns by deploy.
	 */
	public void setModifierName(String modifierName) {
		this.modifierName = modifierName;
	}
}

/*
 * Runs per-activity validation hooks when a work-item action such as complete, save or reject
 * happens. `init` loads event definitions once from `customWorkItemActionHandler.xml` into the
 * static `eventMap`, after first fetching the file through the shared engine session. `invoke`
 * picks the events whose `invokeMethod` matches the requested method ID. For each, it reads the
 * activity's custom attribute of the same name to choose a validator, then runs it as a Java class
 * or an HTTP POST on a separate thread under a timeout. The first error result stops the chain;
 * `reset` clears the loaded definitions so the next `invoke` reloads them.
 */
package com.hs.bf.web.wih;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.frmwk.xml.dom.util.XPathUtil;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Instances hold no fields of their own; event definitions, file paths and the engine session are
 * static, so every instance shares them.
 */
public class CustomWorkItemActionHandler implements Serializable {

	////////////////////////////////////////////////////////////////////
	// Constants...
	
	/** 클래스 */
	public static final String TYPE_CLASS = "class"; //$NON-NLS-1$
	/** URL */
	public static final String TYPE_URL = "url"; //$NON-NLS-1$
	/** 호출 안함 */
	public static final String TYPE_NONE = "none"; //$NON-NLS-1$
	
	/** 작업완료 */
	public static final String METHOD_ONCOMPLETE = "onComplete"; //$NON-NLS-1$
	/** 저장작업 */
	public static final String METHOD_ONSAVE = "onSave"; //$NON-NLS-1$
	/** 작업반려 */
	public static final String METHOD_ONREJECT = "onReject"; //$NON-NLS-1$

	/** 문자열 타입 */
	private final static char STRING = 's';
	/** 숫자 타입 */
	private final static char INT = 'i';
	
	////////////////////////////////////////////////////////////////////
	// User Parameter Constants...
	//

	/** 서버 아이디 */
	public static final String PARAM_SERVER_ID = "svrid";//$NON-NLS-1$
	/** 프로세스 아이디 */
	public static final String PARAM_PROCESS_ID = "procid";//$NON-NLS-1$
	/** 액티비티 시퀀스 */
	public static final String PARAM_ACTIVITY_SEQ = "actseq";//$NON-NLS-1$
	/** 작업항목 시퀀스 */
	public static final String PARAM_WORK_ITEM_SEQ = "workid";//$NON-NLS-1$
	/** 세션 정보 XML */
	public static final String PARAM_SESSION_INFO_XML = "sessionInfoXML";//$NON-NLS-1$
	
	/** 메소드 아이디 */
	public static final String PARAM_METHOD_ID = "methodID";//$NON-NLS-1$
	
	/** customWorkItemActionHandler.xml 정보 */
	private static HashMap eventMap = null;
	
	/** 엔진과의 연동을 위한 세션객체 */
	private static HWSession hwSession;
	
	/** customWorkItemActionHandler.xml의 physical path */
	private static String xmlFileFullPath = null;
	
	/** 루트디렉토리 패스 */
	private static String baseDir = null;
	
	/** customWorkItemActionHandler.xml 이름 */
	private static final String XML_FILE_NAME = "customWorkItemActionHandler.xml";
	
	/** 로그객체 */
	static Logger logger = Logger.getLogger(CustomWorkItemActionHandler.class);
	
	static {
		// One `HWSession` is built when the class loads and is used by `init`, `save` and custom
		// attribute lookups alike.
		HWSessionFactory factory = new HWSessionFactory();
		hwSession = factory.newInstance();
	}
	
	/**
	 * One `<validator>` element of an event, naming how to run it (`class`, `url` or `none`), its
	 * class name or URL, and a timeout in milliseconds.
	 */
	private class Validator {
		public String name = null;
		public String handlerType = null;
		public String handlerURI = null;
		public int timeout = 1000;
		
		public Validator(String name, String handlerType, String handlerURI, String timeout) {
			this.handlerURI = handlerURI;
			this.name = name;
			this.handlerType = handlerType;
			try {
				// Parsed timeouts below 1000 are raised to 1000; for example, `"300"` becomes 1000
				// ms.
				this.timeout = Integer.parseInt(timeout);
				if(this.timeout < 1000) {
					this.timeout = 1000;
				}
			} 
			catch (NumberFormatException e) {
				// A non-numeric timeout leaves 0, so in `invoke` a runner still alive after its
				// first 500 ms join is reported as TIMEOUT.
				this.timeout = 0;
			}
		}
	}
	
	/**
	 * One `<event>` element: the method ID it reacts to and its validators keyed by name.
	 */
	private class Event {
		/** 이벤트 이름 */
		public String name = null;
		/** 메소드 아이디 */
		public String invokeMethod = null;		
		/** validator들을 이름별로 담음 */
		public HashMap vMap = null;
		
		public Event(String name, String invokeMethod) {
			this.name = name;
			this.invokeMethod = invokeMethod;
		}
		
		public void addValidator(Validator validator) {
			if(null == vMap) {
				vMap = new HashMap();	
			}
			// A second validator with the same name replaces the first.
			vMap.put(validator.name, validator);
		}
		
		public Validator getValidator(String validatorName) {
			if(null != vMap) {
				return (Validator)vMap.get(validatorName);
			}
			
			return null;
		}
	}
	
	/**
	 * Carries one validator call onto a worker thread; the constructor used decides whether `run`
	 * calls `callClass` or `callURL`, and the outcome is left in `result` for `invoke` to read
	 * after the thread ends.
	 */
	private class ActionRunner implements Runnable {
		String handlerType = CustomWorkItemActionHandler.TYPE_CLASS;
		/** 클래스의 이름 또는 웹 URL 경로 */
		String handlerUri = null;
		/** 메소드 이름 */
		String invokeMethod = null;
		/** 파라미터 */
		Param [] param = null;
		/** URL인 경우 전달 */
		Map properties = null;
		/** 결과객체 */
		ActionResult result = null;
		/** HttpServletRequest 객체 */
		HttpServletRequest request = null;
		/** 엔진 세션에 대한 정보 객체 */
		HWSessionInfo sessionInfo = null; 
		
		public ActionRunner(HttpServletRequest request, HWSessionInfo sessionInfo, String className, String invokeMethod, Param [] param) {
			this.request = request;
			handlerType = CustomWorkItemActionHandler.TYPE_CLASS;
			this.handlerUri = className;
			this.invokeMethod = invokeMethod;
			this.param = param;
			this.sessionInfo = sessionInfo;
		}
		
		public ActionRunner(String url, Map properties) {
			handlerType = CustomWorkItemActionHandler.TYPE_URL;
			this.handlerUri = url;
			this.properties = properties;
		}
		
		/** 결과객체를 리턴한다. */
		public ActionResult getResult() {
			return result;
		}
		
		/**
		 * Every outcome becomes an `ActionResult`, so `invoke` sees failures as results rather
		 * than exceptions from the thread.
		 */
		public void run() {
			try {
				if(CustomWorkItemActionHandler.TYPE_CLASS.equals(handlerType)) {
					result = callClass(request, sessionInfo, this.handlerUri, this.invokeMethod, param);
				}
				else if(CustomWorkItemActionHandler.TYPE_URL.equals(handlerType)) {
					result = callURL(this.handlerUri, this.properties);
				}
			} 
			catch (InterruptedException e) {
				// An interrupt while the call is blocking is reported as the same TIMEOUT result
				// that `invoke` returns on its own timeout.
				result = new ActionResult('E',"TIMEOUT");
			}
			catch (Exception e1) {
				result = new ActionResult(e1);
			}
		}
	}	
	
	/**
	 * One argument of a reflective class call: the property it is read from and a type code that
	 * fixes the parameter type used to look up the method.
	 */
	private class Param {
		String name = null;
		char type;
		Object value = null;
		
		/**
		 * The value is taken from `properties` when the `Param` is built, so later changes to the
		 * map do not reach it.
		 */
		public Param(Map properties, String name, char type) {
			this.name = name;
			this.type = type;
			if(null != properties) {
				value = properties.get(name);
			}
		}
		
		/**
		 * `INT` maps to primitive `int`; every other code maps to `String`, which is how
		 * `callClass` matches signatures such as `onComplete(String, int, int, int)`.
		 */
		public Class clazz() {
			switch(type) {
			case INT:
				return int.class;
			default:
				return String.class;
			}
		}
	}

	/**
	 * 메서드 아이디에 해당되는 이벤트의 이름을 찾는다.
	 * 
	 * @param context		the ServletContext instance.
	 * @param request		The HttpServletRequest instance.
	 * @param sessionInfo	components.
	 * @param invokeMethodID The methodID.
	 * @throws Exception
	 */
	private ArrayList getEventNamesByMethodID(ServletContext context, HttpServletRequest request, HWSessionInfo sessionInfo, String invokeMethodID) 
	throws Exception {
		// Scans every loaded event and collects the names whose `invokeMethod` equals the ID
		// ignoring case; sorting makes events run in name order.
		ArrayList names = new ArrayList();
		Iterator itr = eventMap.values().iterator();
		while(itr.hasNext()) {
			Event event = (Event)itr.next();
			if(event.invokeMethod.equalsIgnoreCase(invokeMethodID)) {
				names.add(event.name);
			}
		}
		//이름순 정렬
		Collections.sort(names);
		
		return names;
	}
		
	/**
	 * 액티비티의 인스턴스 범위 Custom 속성 값을 이름으로 조회한다.
	 * 해당 속성이 없으면 null을 리턴한다.
	 */
	private String getCustomAttributeValue(HWSessionInfo sessionInfo, int processId, int objectSeq, String attributeName) 
	throws HWException {
		// Selects instance-scope custom attributes of the activity (object type A) in the given
		// process and server whose name equals `attributeName`.
		HWFilter custAttrFilter = new HWFilter();
		custAttrFilter.setName("HWMData");
		custAttrFilter.addFilter("SERVERID", "E", sessionInfo.get("SERVERID"));
		custAttrFilter.addFilter("PROCESSID", "E",  Integer.toString(processId));
		custAttrFilter.addFilter("NAME", "E", attributeName);
		custAttrFilter.addFilter("OBJECTTYPE", "E", "A");
		custAttrFilter.addFilter("OBJECTSEQUENCE", "E",  Integer.toString(objectSeq));
		custAttrFilter.addFilter("SCOPE", "E", "I");
		if(logger.isDebugEnabled()) {
			logger.debug("custom attribute filter: " + custAttrFilter.toString());
		}
		
		int rowCount = 0;
		XMLResultSet xrsCustomAttrs = new XMLResultSetImpl();
		xrsCustomAttrs.setLookupField("NAME");				
		xrsCustomAttrs.parse(hwSession.getCustomAttributes(sessionInfo.toString(), custAttrFilter.toByteArray()));
		rowCount = xrsCustomAttrs.getRowCount();
		if(logger.isDebugEnabled()) {
			logger.debug("custom attributes rowcount: " + rowCount);
		}
		
		// With exactly one row, that row's value is returned without checking its name; otherwise
		// the row is found through the NAME lookup field set above.
		if(rowCount == 1) {
			return xrsCustomAttrs.getFieldValueAt(0, "VALUE");
		}
		else {
			int r = xrsCustomAttrs.lookupField("NAME", attributeName);
			if( -1 != r) {
				return xrsCustomAttrs.getFieldValueAt(r, "VALUE");
			}
		}
		
		return null;
	}
	
	/**
	 * Invoke custom work item action class.
	 * 
	 * @param context		the ServletContext instance.
	 * @param request		The HttpServletRequest instance.
	 * @param sessionInfo	components.
	 * @param invokeMethodID The methodID.
	 * @param processId		The process ID.
	 * @param activitySeq	The activity sequence.
	 * @param workItemSeq	The workItem sequence.
	 * @param properties	The value map.
	 * @return	ActionResult
	 * @throws  Exception
	 */
	public ActionResult invoke(ServletContext context, HttpServletRequest request, HWSessionInfo sessionInfo, String invokeMethodID, int processId, int activitySeq, int workItemSeq, Map properties) 
	throws Exception {
		
		// Stays the return value if no event has a validator to run.
		ActionResult result = new ActionResult('S', null); 
		try {
			// A failure while loading definitions is returned as an error result instead of being
			// thrown.
			init(context, sessionInfo);
		}
		catch(Exception e) {
			return new ActionResult(e);
		}
		
		try {
			List eventNames = getEventNamesByMethodID(context, request, sessionInfo, invokeMethodID);
			
			// An empty match is success, so actions with no configured event go ahead.
			if((null == eventNames) || (0 == eventNames.size())) {
				return new ActionResult('S', "Did not defined " + invokeMethodID + " event");
			}

			// properties내에 각종 기본값을 세팅해준다.
			properties.put(PARAM_SERVER_ID, sessionInfo.get("SERVERID"));
			// These entries are written into the caller's map, and they are what `Param` and the
			// URL form body read later.
			properties.put(PARAM_ACTIVITY_SEQ, new Integer(activitySeq));
			properties.put(PARAM_PROCESS_ID, new Integer(processId));
			properties.put(PARAM_WORK_ITEM_SEQ, new Integer(workItemSeq));
			properties.put(PARAM_SESSION_INFO_XML, sessionInfo.toString());
			
			String eventName = null;
			String validatorName = null;
			
			for(int i = 0; i < eventNames.size(); i++) {
				eventName = (String)eventNames.get(i);
				
				// The activity's custom attribute named after the event holds the validator name;
				// with no such attribute the event is skipped for this activity.
				validatorName = getCustomAttributeValue(sessionInfo, processId, activitySeq, eventName);
				if(null != validatorName) {
					Event event = (Event)eventMap.get(eventName);
					if(null != event) {
						Validator validator = event.getValidator(validatorName);
						if(null == validator) {
							return new ActionResult('E', "Not found a such validator name:" + validatorName); 
						}
						
						// Type `none` is configured but runs nothing, and `result` is left as it
						// was.
						if(!CustomWorkItemActionHandler.TYPE_NONE.equalsIgnoreCase(validator.handlerType)) {							
							Thread thread = null;
							ActionRunner actionRunner = null;
							long startTime = System.currentTimeMillis();
							if(CustomWorkItemActionHandler.TYPE_CLASS.equalsIgnoreCase(validator.handlerType)) {
								try {
									//onComplete, onReject, onSave메소드는 파라매터 Signature가 완전히 동일 해야 하므로 여기서 구분지어 수행한다.
									if(CustomWorkItemActionHandler.METHOD_ONCOMPLETE.equals(event.invokeMethod) ||
									   CustomWorkItemActionHandler.METHOD_ONREJECT.equals(event.invokeMethod) ||
									   CustomWorkItemActionHandler.METHOD_ONSAVE.equals(event.invokeMethod)) {
										// The three action methods share one signature: server ID
										// as `String`, then process ID, activity sequence and
										// work-item sequence as `int`, in that order.
										Param[] param = new Param[4];
										param[0] = new Param(properties, PARAM_SERVER_ID, CustomWorkItemActionHandler.STRING);
										param[1] = new Param(properties, PARAM_PROCESS_ID, CustomWorkItemActionHandler.INT);
										param[2] = new Param(properties, PARAM_ACTIVITY_SEQ, CustomWorkItemActionHandler.INT);
										param[3] = new Param(properties, PARAM_WORK_ITEM_SEQ, CustomWorkItemActionHandler.INT);
										actionRunner = new ActionRunner(request, sessionInfo, validator.handlerURI, event.invokeMethod, param);
									}
								}
								catch(Exception e1) { return new ActionResult(e1);}
							}
							//Type이 url인 경우
							else if(CustomWorkItemActionHandler.TYPE_URL.equalsIgnoreCase(validator.handlerType)) {
								//Properties에 메소드명 추가
								try {
									// Tells the URL handler which action fired, since all handler
									// calls share the same form fields.
									properties.put(PARAM_METHOD_ID, event.invokeMethod);
									actionRunner = new ActionRunner(validator.handlerURI, properties);
								}
								catch(Exception e1) {return new ActionResult(e1);}
							}
							else {
								return new ActionResult('E',"Unknown handler type:"+validator.handlerType);
							}
							// Reached when a `class` validator belongs to an event whose method is
							// not one of the three supported ones.
							if(null == actionRunner) return new ActionResult('E',"Not found a executable validator");
							
							// Running on its own thread lets `invoke` stop waiting once the
							// timeout passes.
							thread = new Thread(actionRunner);
							thread.start();
							
							// Checks the elapsed time every 500 ms at most, so the limit is
							// enforced only to that step; with a 1000 ms timeout, a hung call is
							// seen after about 1500 ms, interrupted, and reported as TIMEOUT.
							while(thread.isAlive()) {
								thread.join(500);
								if(((System.currentTimeMillis() - startTime) > validator.timeout) && thread.isAlive()) {
									thread.interrupt();
									return new ActionResult('E',"TIMEOUT");
								}
							}
							
							// An error result ends the chain at once; a success is kept and
							// replaced by the next event's result.
							result = actionRunner.getResult();
							if (null != result) {
								if(result.isError())
									return result;
							}						
						}
					}
				}
			}
			
		} 
		catch (Exception e) {
			return new ActionResult(e);
		}
		
		// Returns the result of the last validator that ran, or the initial success if none ran.
		return result;
	}
	
	/**
	 * URL를 호출한다.
	 */
	private ActionResult callURL(String handlerURI, Map properties) {
		// The default only survives if parsing finds a root element, and in that case it is always
		// replaced.
		ActionResult result = new ActionResult('E', null); 
		OutputStreamWriter writer = null;
		try {
			StringBuffer data = new StringBuffer(128);
			Iterator itr = properties.keySet().iterator();
			while(itr.hasNext()) {
				String key = (String)itr.next();
				properties.get(key);
				String value = String.valueOf(properties.get(key));
				// Builds a form body from every property, with values URL-encoded as UTF-8 and
				// joined by `&`; for example, `{procid=5}` becomes `procid=5&`. A null value is
				// sent as the text `null`.
				data.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			//Url로 접근
			URLConnection conn = null;
			try {			
				URL url = new URL(handlerURI); 
				conn = url.openConnection(); 
				// Enabling output makes the connection send the form body as a request body.
				conn.setDoOutput(true); 
			
				writer = new OutputStreamWriter(conn.getOutputStream()); 
				writer.write(data.toString()); 
				writer.flush();
			}
			catch(ConnectException ce) {
				// Code `X` separates "could not connect" from validator errors (`E`).
				return new ActionResult('X',"Connection Fail");
			}
			catch(Exception e) {
				return new ActionResult(e);
			}	
			
			//결과 파싱
			try {
				Parser parser = new ParserImpl();
				parser.parse(new InputStreamReader(conn.getInputStream()));
				Element resultElem = parser.getDocumentElement();
				if(null != resultElem) {
					char cr = 'E';				
					// The reply must be XML whose root has `result` and `message` children; only a
					// leading `E` or `S` in `result` is taken as given, and anything else counts
					// as `E`.
					String r = resultElem.getChild("result").getText();
					if((r.length() != 0) && (('E' == r.charAt(0)) || ('S' == r.charAt(0)))) {
						cr = r.charAt(0);
					}
					
					String msg = resultElem.getChild("message").getText();
					result = new ActionResult(cr, msg);
				}
				else {
					// A reply with no root element is reported with code `X`.
					result = new ActionResult('X', "Please, check the validator '"+handlerURI+"'");
				}
			}
			catch(Exception e) {
				return new ActionResult(e);
			}
		}
		catch(Exception e2) {
			return new ActionResult(e2);
		}
		finally {
			if(null != writer) {
				try {
					writer.close();
				} 
				catch (Exception e) { }
			}
		}

		return result;
	}	
	
	/**
	 * Class를 호출한다.
	 */
	private ActionResult callClass(HttpServletRequest request, HWSessionInfo sessionInfo, String className, String invokeMethod, Param [] param) 
	throws Exception {
		// Loads the named class and builds a fresh instance for each call with its no-argument
		// constructor; it must implement `CustomWorkItemAction`.
		Class validatorClass = Class.forName(className);
		CustomWorkItemAction action = (CustomWorkItemAction)validatorClass.newInstance();
		action.initialize(request, sessionInfo);
		
		Class[] parameters = new Class[param.length];
		Object[] arguments = new Object[param.length];			
		for(int i = 0; i < param.length; i++) {
			// Boxed `Integer` values are accepted by reflection for `int` parameters, so the
			// values placed in `properties` by `invoke` fit.
			parameters[i] = param[i].clazz();
			arguments[i] = param[i].value;
		}

		// The method must be public and match the parameter types exactly, or lookup fails and
		// `run` turns the exception into an error result.
		Method method = validatorClass.getMethod(invokeMethod, parameters);
		return (ActionResult)method.invoke(action, arguments);	
	}
	
	/**
	 * customWorkItemActionHandler.xml파일을 저장한다.
	 */	
	public synchronized void save(String sessionInfoXML) 
	throws HWException {
		// Uploads the local definitions file back through the engine; both paths are set only by
		// `init`, so `save` depends on an earlier `invoke`.
		String fileXML = "<FILES><FILE PATH=\"" + xmlFileFullPath + "\"/></FILES>";		 //$NON-NLS-1$ //$NON-NLS-2$
		hwSession.addWebFiles(sessionInfoXML, baseDir, fileXML);
	}
	
	/**
	 * Reset validators.
	 */
	public synchronized void reset()
	throws Exception {
		// The next `invoke` sees a null map and reloads definitions from the engine copy of the
		// file.
		eventMap = null;
	}
	
	/**
	 * customWorkItemActionHandler.xml을 읽어 이벤트 정보를 초기화한다.
	 */
	private synchronized void init(ServletContext context, HWSessionInfo sessionInfo) 
	throws Exception {
		// Loads definitions only while `eventMap` is null, so the file is read once until `reset`.
		if(null == eventMap) {
			// xml 파일을 얻어오기전에 베이스 디렉토리 구하기
			String realPath = ServletUtil.getRealPath(context, "data/wih/"); //$NON-NLS-1$
			// `baseDir` is `realPath` cut before the first separator-plus-`wih`, i.e. the data
			// directory that the engine's web-file calls treat as the root.
			baseDir = realPath.substring(0,realPath.indexOf(File.separator + "wih")); //$NON-NLS-1$
			xmlFileFullPath = realPath + File.separator + XML_FILE_NAME;
			String fileXML = "<FILES><FILE PATH=\"" + xmlFileFullPath + "\"/></FILES>";		 //$NON-NLS-1$ //$NON-NLS-2$
			// 웹디렉토리내에 파일 받아오기
			eventMap = new HashMap();
			try {
				// Fetch errors are ignored, so the last local copy of the file, if any, is used
				// instead.
				hwSession.getWebFiles(sessionInfo.toString(), baseDir, fileXML);
			} catch (HWException e) { }

			// 받아온 파일 읽기
			File fp = new File(xmlFileFullPath);
			// With no file on disk the map stays empty, and every `invoke` returns success without
			// running anything.
			if(fp.exists()) {
				Parser p = new ParserImpl();
				p.parse(new FileInputStream(fp));
				Element root = p.getDocumentElement();
				Element [] eventElem = XPathUtil.selectElements(root, "event");
				for(int i = 0; i <eventElem.length; i++) {
					String eventName = eventElem[i].getAttribute("name");
					Event event = new Event(eventName, eventElem[i].getAttribute("invokeMethod"));
					
					Element [] validatorElem = XPathUtil.selectElements(eventElem[i], "validator");
					// An event with no `<validator>` children is never stored, and an event name
					// that appears twice keeps the later definition.
					if(0 < validatorElem.length) {
						for(int k = 0; k < validatorElem.length; k++) {
							Validator validator = new Validator(validatorElem[k].getAttribute("name")
								, validatorElem[k].getAttribute("handlerType")
								, validatorElem[k].getAttribute("handlerURI")
								, validatorElem[k].getAttribute("timeout"));
														
							event.addValidator(validator);
						}
						eventMap.put(eventName, event);
					}
				}
			}
		}
	}
}

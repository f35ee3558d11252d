/*
 * Models one workflow work item for a web session and keeps its data in shared XML result sets.
 * getData asks the engine for the item, its process and its related data, responses, applications,
 * attachments and comments in one call, and wraps each row in a record object that edits that same
 * result set. checkOut makes the item editable and checkIn makes it read-only again, passing the
 * flag to every child record. save and reject send the dirty rows, plus the local file paths to
 * upload, back through the session. The session, session info, server id, process id and work id
 * must be set before getData, and getData must run before the edit, save or reject calls.
 * clearData deletes the local files, and dispose drops every reference when the object leaves the
 * HTTP session.
 */
package com.hs.bf.wf;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.beans.HWString;
import com.hs.bf.web.wih.WorkListCheckOutCacheHandler;
import com.hs.bf.web.xmlrs.SimpleXMLDataSet;
import com.hs.bf.web.xmlrs.XMLRecordProperties;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.json.JSONException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Also acts as an HTTP session binding listener, so removing it from the session or letting the
 * session expire runs dispose through valueUnbound.
 */
public class Work extends XMLRecord implements HttpSessionBindingListener
{
	static Logger logger = Logger.getLogger(Work.class);
	
	/**
	 * Server id, process id and work id together name the work item in every engine call and
	 * filter below, so they must be set before getData.
	 */
	private String serverId = null;
	private int processId = 0;
	private int workId = 0;
	/**
	 * Forward, reply-from and reply-to sequences are read from the work item row by getData and
	 * stay 0 until then.
	 */
	private int forwardWorkId = 0;
	private int replyFromWorkId = 0;
	private int replyToWorkId = 0;
	private int activityId = 0;
	private String activityName = null;
	/**
	 * Set by getData: 'B' or 'T' marks an activity with a subprocess, and 'R' switches save to
	 * masking the complete option.
	 */
	private char activityType;
	/**
	 * Bit mask read from ACTIVITYAUTHORITY and tested by checkActivityAuthority.
	 */
	private int activityAuthority = 0;
	private Date activityDeadline = null;
	private ProcessDefinition subprocessDefinition = null;
	private int responseGroupId = 0;
	private int responseId = 0;
	private int priority = 0;
	private boolean archived = false;
	private boolean completed = false;
	private boolean checkedOut = false;
	private boolean hasSubProcess = false;
	/**
	 * Passed unchanged to both engine complete calls in save; clearData resets it to "" and
	 * dispose to null.
	 */
	private String sqlParameters = "";
	
	
	private char subprocessType;
	/**
	 * Filled in by the engine through checkOutWorkitem as an output holder, or set directly by
	 * checkOut with an explicit user.
	 */
	HWString checkOutUserID = null;
	
	
	private ProcessInstance processInstance = null;
	/**
	 * Variable wrappers keyed by NAME followed by scope, for example "AMOUNTI" for variable AMOUNT
	 * in the default scope "I".
	 */
	private Map variables = null;
	private List userResponses = null;
	private List applications = null;
	private List attachments = null;
	private List comments = null;
	/**
	 * Maps the SEQUENCE text of each related data row to its NAME; applications refer to variables
	 * by this sequence.
	 */
	private Hashtable variables4Seq = null;
	/**
	 * Local file paths for file-type variables, keyed like variables (name + scope), split into
	 * the copies applications read and the ones they write; clearData deletes every file listed.
	 */
	private Hashtable inVariableFile = null; 
	private Hashtable outVariableFile = null; 
	private XMLResultSet xrsVars = null;
	private XMLResultSet xrsResps = null;
	private XMLResultSet xrsApps = null;
	private XMLResultSet xrsAtts = null;
	private XMLResultSet xrsComms = null;
	private XMLResultSet xrsActPrtcps = null;
	private XMLResultSet xrsCustomAttrs = null;
	
	
	/**
	 * -1 means not yet computed; getAvailableCompleteOptions fills it in and save uses it as a bit
	 * mask for review activities.
	 */
	private int availableCompleteOptions = -1;
	private String signFileName = null;
	private String[] varFileNames = null;
	
	
	private HWSession hwSession = null;
	private HWSessionInfo hwSessionInfo = null;
	private HWFilter hwFilter = null;
	
	/**
	 * Reset to null by getData and clearData, so form data set earlier does not survive a reload.
	 */
	private String formData = null;

	private static final String RS_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HWRECORDSET ";
	private static final String RS_DELIMETER = "<HWRECORDSET ";

	public Work()
	{
	}

	/**
	 * Wraps an existing row but always starts read-only whatever readOnly was passed; only
	 * checkOut makes the item editable.
	 */
	public Work(XMLResultSet xrsSource, int rowIndex, boolean readOnly)
	{
		super(xrsSource, rowIndex, readOnly);
		super.readOnly = true;
	}

	public void setHWSession(HWSession hwSession)
	{
		this.hwSession = hwSession;
	}

	public void setHWSessionInfo(HWSessionInfo hwSessionInfo)
	{
		this.hwSessionInfo = hwSessionInfo;
	}

	public HWSessionInfo getHWSessionInfo()
	{
		return hwSessionInfo;
	}

	public int getForwardWorkId() {
		return  forwardWorkId;
	}
	
	public int getReplyFromWorkId() {
		return replyFromWorkId;
	}
	
	public int getReplyToWorkId() {
		return replyToWorkId;
	}

	public void setProcessInstance(ProcessInstance processInstance)
	{
		this.processInstance = processInstance;
	}

	public ProcessInstance getProcessInstance() {
		return processInstance;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
	}

	@Override
	public void setXMLResultSet(XMLResultSet xrsSource) {
		super.setXMLResultSet(xrsSource);
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public int getProcessId() {
		return processId;
	}

	public void setWorkId(int workId)
	{
		this.workId = workId;
	}
	
	public int getWorkId() {
		return workId;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	public boolean getArchived() {
		return archived;
	}
	
	public boolean getCompleted() {
		return completed;
	}

	public int getActivityId() {
		return activityId;
	}
	
	public String getActivityName() {
		return activityName;
	}

	public char getActivityType() {
		return activityType;
	}
	
	public int getActivityAuthority() {
		return activityAuthority;
	}

	public Date getActivityDeadline() {
		return activityDeadline;
	}

	public ProcessDefinition getSubprocessDefinition() {
		return subprocessDefinition;
	}

	/**
	 * True only when every bit of authority is also set in activityAuthority: with
	 * activityAuthority 5 (binary 101), authority 4 gives 4 & 5 = 4, which is true, while
	 * authority 6 gives 6 & 5 = 4, which is false.
	 */
	public boolean checkActivityAuthority(int authority) {
		return (authority == (authority & activityAuthority));
	}

	public int getResponseGroupId() {
		return responseGroupId;
	}

	public void setResponseId(int responseId) {
		this.responseId = responseId;
	}

	public int getResponseId() {
		return responseId;
	}
	
	public void setSqlParameters(String sqlParameters)
	{
		this.sqlParameters = sqlParameters;
	}

	public String getSqlParameters()
	{
		return sqlParameters;
	}

	/**
	 * Gives "" when no related data rows were ever loaded (the table is null), and null when the
	 * table exists but holds no entry for the sequence.
	 */
	public String getVariableName(int variableSeq)
	{
		String returnValue = "";

		if (null != variables4Seq)
			returnValue = (String)variables4Seq.get(String.valueOf(variableSeq));

		return returnValue;
	}

	/**
	 * Always looks in the default scope "I"; any exception is swallowed, so callers get "" instead
	 * of an error.
	 */
	public String getInVariableFile(int variableSeq)
	{
		String returnValue = "";

		try
		{
			String variName = this.getVariableName(variableSeq);
			if(!"".equals(variName)){
				returnValue = getInVariableFile(variName, "I");
			}
		}
		catch(Exception ignore) {}

		return returnValue;
	}

	/**
	 * Key is name followed by scope, so "DOC" and "I" look up "DOCI"; if inVariableFile is null
	 * the lookup throws, the exception is swallowed and "" is returned.
	 */
	public String getInVariableFile(String varName, String varScope)
	{
		String returnValue = "";
		try
		{
			String variFilePath = (String)inVariableFile.get(varName+varScope);
			if(null != variFilePath){
				returnValue = variFilePath;
			}
		}
		catch(Exception ignore) {}

		return returnValue;
	}

	/**
	 * Like getInVariableFile(int): resolves the name from the sequence, always uses scope "I", and
	 * gives "" on any failure.
	 */
	public String getOutVariableFile(int variableSeq)
	{
		String returnValue = "";
		try
		{
			String variName = this.getVariableName(variableSeq);
			if(!"".equals(variName)){
				returnValue = getOutVariableFile(variName, "I");
			}
		}
		catch(Exception ignore) {}

		return returnValue;
	}

	/**
	 * Same key rule as getInVariableFile; a missing entry or a null table gives "".
	 */
	public String getOutVariableFile(String varName, String varScope)
	{
		String returnValue = "";
		try
		{
			String variFilePath = (String)outVariableFile.get(varName+varScope);
			if(null != variFilePath){
				returnValue = variFilePath;
			}
		}
		catch(Exception ignore) {}

		return returnValue;
	}

	/**
	 * Resolves the variable name from its sequence and uploads its output file in scope "I".
	 */
	public void updateOutVariableFile(int variableSeq, boolean isSameName) throws HWException
	{
		String variName = this.getVariableName(variableSeq);
		updateOutVariableFile(variName, "I", isSameName);
	}

	/**
	 * Uploads the local output file of a file-type variable together with a one-row modified
	 * related data record, then points the input entry at the uploaded file, so later reads see
	 * the new content. Does nothing when varName is null or empty. Needs hwSession, hwSessionInfo
	 * and both file tables to be set, which getData does when the item has related data rows.
	 */
	public void updateOutVariableFile(String varName, String varScope, boolean isSameName) throws HWException
	{
		String varKey = null;
		if(null != varName && !"".equals(varName)){
			// A null scope falls back to "I", for example "DOC" and null give the key "DOCI".
			varKey = varName + ((varScope == null) ? "I" : varScope);
		}
		if(logger.isDebugEnabled())logger.debug("workitems updateOutVariableFile variName : ["+varName+"], varScope : ["+varScope+"]");
		if((varKey != null) && ! "".equals(varKey)){
			
			String outFileFullName = (String)outVariableFile.get(varKey);
			if(logger.isDebugEnabled())logger.debug("workitems updateOutVariableFile outFileFullName : ["+outFileFullName+"]");
			String [] upFilePath = {outFileFullName};
			// When no row matches name and scope, getUpdatedRS gives null and that null is what
			// the engine receives as the recordset.
			byte[] updateRelevantOneRS = getUpdatedRS(varName, varScope);
			hwSession.updateRelevantData (hwSessionInfo.toString(), updateRelevantOneRS, upFilePath);
			
			String inFileFullName = (String)inVariableFile.get(varKey);
			if(logger.isDebugEnabled())logger.debug("workitems updateOutVariableFile inFileFullName : ["+inFileFullName+"]");
			// The input entry is only replaced when one already exists; isSameName below forces
			// the replacement even when none does.
			if((null != inFileFullName) && ! "".equals(inFileFullName)){
				
				try{
					// The old input copy is removed only when it is a different file that exists
					// and is not empty; any failure while deleting is ignored.
					if(!outFileFullName.equals(inFileFullName)){
						File tmpInFile = new File(inFileFullName);
						if(tmpInFile.exists() && 0L < tmpInFile.length()) {
							tmpInFile.delete();
						}
					}
				}catch(Exception e){}
				inVariableFile.put(varKey, outFileFullName);
			}
			if(isSameName){
				inVariableFile.put(varKey, outFileFullName);
			}
			
		}
	}

	private byte[] getUpdatedRS(String name)
	{
		return getUpdatedRS(name, "I");
	}

	/**
	 * Finds the first related data row whose NAME and effective scope match, by a linear scan, and
	 * copies its columns into a new single-row HWRelData result set with ten fields. EXISTDATAFILE
	 * is forced to "T" and the row is marked modified ('M'), so the engine treats it as an update
	 * that comes with a data file. Returns null when no row matches.
	 */
	private byte[] getUpdatedRS(String name, String scope)
	{
		byte[] returnValue = null;

		int nameIndex = -1;
		int rowCount = xrsVars.getRowCount();
		for(int r=0; r!=rowCount; r++)
		{
			if(name.equals(xrsVars.getFieldValueAt(r, "NAME")) && scope.equals(getRowScope(r)))
			{
				nameIndex = r;
				break;
			}
		}
		if(-1 != nameIndex)
		{
			XMLResultSet tmpRS = new XMLResultSetImpl();
			tmpRS.createResultSet("HWRelData", "HWRELDATUM");
			tmpRS.addField("SERVERID");
			tmpRS.addField("PROCESSID");
			tmpRS.addField("SEQUENCE");
			tmpRS.addField("ISPUBLIC");
			tmpRS.addField("VALUETYPE");
			tmpRS.addField("NAME");
			tmpRS.addField("DISPLAYVALUE");
			tmpRS.addField("DESCRIPTION");
			tmpRS.addField("VALUE");
			tmpRS.addField("EXISTDATAFILE");

			int tmpIndex = tmpRS.add();
			tmpRS.setFieldValueAt(tmpIndex, "SERVERID",					xrsVars.getFieldValueAt(nameIndex, "SERVERID"));
			tmpRS.setFieldValueAt(tmpIndex, "PROCESSID",				xrsVars.getFieldValueAt(nameIndex, "PROCESSID"));
			tmpRS.setFieldValueAt(tmpIndex, "SEQUENCE",					xrsVars.getFieldValueAt(nameIndex, "SEQUENCE"));
			tmpRS.setFieldValueAt(tmpIndex, "ISPUBLIC",					xrsVars.getFieldValueAt(nameIndex, "ISPUBLIC"));
			tmpRS.setFieldValueAt(tmpIndex, "VALUETYPE",				xrsVars.getFieldValueAt(nameIndex, "VALUETYPE"));
			tmpRS.setFieldValueAt(tmpIndex, "NAME",						xrsVars.getFieldValueAt(nameIndex, "NAME"));
			tmpRS.setFieldValueAt(tmpIndex, "DISPLAYVALUE",				xrsVars.getFieldValueAt(nameIndex, "DISPLAYVALUE"));
			tmpRS.setFieldValueAt(tmpIndex, "DESCRIPTION",				xrsVars.getFieldValueAt(nameIndex, "DESCRIPTION"));
			tmpRS.setFieldValueAt(tmpIndex, "VALUE",					xrsVars.getFieldValueAt(nameIndex, "VALUE"));
			tmpRS.setFieldValueAt(tmpIndex, "EXISTDATAFILE",			"T");

			tmpRS.setRowDirty(tmpIndex, 'M');

			returnValue = tmpRS.toByteArray();
		}

		return returnValue;
	}

	/**
	 * An empty or missing SCOPE counts as "I", so rows with no scope and rows with an explicit "I"
	 * share the same map keys.
	 */
	private String getRowScope(int r)
	{
		String rowScope = xrsVars.getFieldValueAt(r, "SCOPE");
		return (null == rowScope || "".equals(rowScope)) ? "I" : rowScope;
	}

	/**
	 * Uses the default scope "I" for both sequences.
	 */
	private void setVariable4TypeFile(int inRelevantSeq, int outRelevantSeq) throws HWException
	{
		setVariable4TypeFile(inRelevantSeq, outRelevantSeq, "I");
	}

	/**
	 * Called for each application while getData runs. For each sequence above 0, it finds the
	 * matching related data row and, if its VALUETYPE is "F", gets a local file for it only once
	 * per key. It needs variables4Seq, inVariableFile and outVariableFile, which getData creates
	 * only when the item has related data rows.
	 */
	private void setVariable4TypeFile(int inRelevantSeq, int outRelevantSeq, String scope) throws HWException
	{
		if(0 < inRelevantSeq)
		{
			String variName = (String)variables4Seq.get(String.valueOf(inRelevantSeq));
			String varKey = variName+scope;
			
			int nameIndex = -1;
			int rowCount = xrsVars.getRowCount();
			for(int r=0; r!=rowCount; r++)
			{
				if(variName.equals(xrsVars.getFieldValueAt(r, "NAME")) && scope.equals(getRowScope(r)))
				{
					nameIndex = r;
					break;
				}
			}
			if(logger.isDebugEnabled()){
				logger.debug("workitems in variName: ["+variName+"]");
				logger.debug("workitems in nameIndex: ["+nameIndex+"]");
				logger.debug("workitems in varScope: ["+scope+"]");
			}
			if(-1 != nameIndex)
			{
				String variType = xrsVars.getFieldValueAt(nameIndex, "VALUETYPE");
				if(logger.isDebugEnabled())logger.debug("workitems in variType: ["+variType+"]");
				// The input copy is downloaded only if the key has no path yet, so two
				// applications reading the same variable share one download.
				if("F".equals(variType))
				{
					String tmpFilePath = (String)inVariableFile.get(varKey);
					if(null == tmpFilePath || "".equals(tmpFilePath))
					{
						String variableFile = downloadVariableFile(variName, serverId, processId, scope);
						if(logger.isDebugEnabled())logger.debug("workitems in variableFile: ["+variableFile+"]");
						inVariableFile.put(varKey, variableFile);
					}
				}
			}
		}
		if(0 < outRelevantSeq)
		{
			String variName = (String)variables4Seq.get(String.valueOf(outRelevantSeq));
			String varKey = variName+scope;
			int nameIndex = -1;
			int rowCount = xrsVars.getRowCount();
			for(int r=0; r!=rowCount; r++)
			{
				if(variName.equals(xrsVars.getFieldValueAt(r, "NAME")) && scope.equals(getRowScope(r)))
				{
					nameIndex = r;
					break;
				}
			}
			if(logger.isDebugEnabled()){
				logger.debug("workitems out variName: ["+variName+"]");
				logger.debug("workitems out nameIndex: ["+nameIndex+"]");
				logger.debug("workitems out varScope: ["+scope+"]");
			}
			if(-1 != nameIndex)
			{
				String variType = xrsVars.getFieldValueAt(nameIndex, "VALUETYPE");
				if(logger.isDebugEnabled())logger.debug("workitems out variType: ["+variType+"]");
				if("F".equals(variType))
				{
					String variableFile = "";
					String tmpFilePath = (String)outVariableFile.get(varKey);

					// An output file is also downloaded, so the application starts from the
					// current value; an existing entry is kept as it is.
					if(null == tmpFilePath || "".equals(tmpFilePath))
					{
						variableFile = downloadVariableFile(variName, serverId, processId, scope);
						// When the engine gives no file, an empty temp file is created so the
						// application still has a path to write to; if that fails too, "" is
						// stored.
						if(null == variableFile || "".equals(variableFile))
						{
							try
							{
								variableFile = File.createTempFile("_hwjwf", ".tmp").getAbsolutePath();
							}
							catch(IOException ioe){}
						}
						if(logger.isDebugEnabled())logger.debug("workitems out variableFile: ["+variableFile+"]");
						outVariableFile.put(varKey, variableFile);
					}
				}
			}
		}
	}
	
	/**
	 * Parses the named stream from the bundle and closes it; a missing name gives an empty result
	 * set with the record name from XMLRecordProperties. Parse errors are logged and the partly
	 * filled set is returned, so callers never get null.
	 */
	private XMLResultSet getXMLResultSet(Map<String, InputStream> xrsInfo, String name) throws Exception {
		
		XMLResultSet xrs = new XMLResultSetImpl();
		
		try {
			InputStream is = xrsInfo.get(name);
			
			if(is != null){
				xrs.parse(is);
				
				is.close();
			} else {
				xrs.createResultSet(name, XMLRecordProperties.getRecordName(name));
			}
			
		} catch (Exception e) {
			logger.error("EXCEPTION: Work.getXMLResultSet, processID=" + processId+", name=" + name, e);
		}
		
		return xrs;
	}

	/**
	 * Queries the attachments again on their own, outside getData, and refills the same list
	 * object, so code already holding the list sees the new entries. Old Attachment wrappers are
	 * dropped without deleting their local files.
	 */
	public List reloadAttachment() throws HWException {
		if (null == attachments)
		{
			attachments = new ArrayList();
		}
		else
		{
			attachments.clear();
		}

		HWFilter attsFilter = new HWFilter();
		attsFilter.setName("HWATTACHMENT");
		attsFilter.addFilter("SERVERID", "E", serverId);
		attsFilter.addFilter("PROCESSID", "E", Integer.toString(processId));
		if(archived) attsFilter.addFilter("ISARCHIVE", "E", "TRUE");

		xrsAtts = new XMLResultSetImpl();
		xrsAtts.setLookupField("ID");
		xrsAtts.parse(hwSession.getAttachments(hwSessionInfo.toString(),attsFilter.toByteArray()));
		// An empty server answer has no columns; adding the standard attachment columns lets
		// addAttachment and the field getters still work.
		if (0 == xrsAtts.getFieldCount())
		{
			xrsAtts.addFields(Constants.HWATTACHMENT_COLS);
		}
		xrsAtts.setFilter(15);

		int rowCount = xrsAtts.getRowCount();
		for(int r=0; r!=rowCount; r++)
		{
			Attachment att = new Attachment(xrsAtts, r, super.readOnly);
			att.setHWSession(hwSession);
			att.setHWSessionInfo(hwSessionInfo);
			attachments.add(att);
		}

		return attachments;
	}
	
	
	/**
	 * Loads the whole work item from the engine in one getWorkitemInfoEx call and rebuilds every
	 * child collection from it. The last argument is 0 when the item is read-only and 1 when it is
	 * checked out. It is also called by save after a complete option of 0, to reload the engine's
	 * state.
	 */
	public void getData() throws Exception
	{
		long t1 = System.currentTimeMillis();
		if(logger.isDebugEnabled())
		{
			logger.debug("getData started: "+hwSessionInfo.toString());
		}
		
		// get all data
		Map<String, InputStream> xrsInfo = hwSession.getWorkitemInfoEx(hwSessionInfo.toString(), processId, workId, archived, readOnly ? 0L : 1L); //0: read only // 1: update 
		if(logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.info(
					"BasicHandler.getData"+hwSessionInfo.get("UserID")
					+" "+processId
					+" "+workId
					+" getWorkitemInfo "+(t2-t1)+" ms");
			t1=t2;
		}
		

		// process
		XMLResultSet xrsProc = getXMLResultSet(xrsInfo, "HWProcesses");
		// The process row is wrapped read-only whatever the item's own read-only flag is.
		processInstance = new ProcessInstance(xrsProc, 0, true);

		if(null == hwFilter)
		{
			hwFilter = new HWFilter();
			hwFilter.setName("HWWORKITEM");
		}
		else
		{
			// Clearing and refilling the kept filter stops conditions from piling up when getData
			// runs again.
			hwFilter.removeAllFilters();
		}

		hwFilter.addFilter("SERVERID", "E", serverId);
		hwFilter.addFilter("PROCESSID", "E", Integer.toString(processId));
		hwFilter.addFilter("WORKITEMSEQUENCE", "E", Integer.toString(workId));
		if(archived) hwFilter.addFilter("ISARCHIVE", "E", "TRUE");

		super.xrsSource = new XMLResultSetImpl();
		
		if (logger.isDebugEnabled()) {
			logger.debug("workitems filter: " + hwFilter.toString());
		}

		super.xrsSource = getXMLResultSet(xrsInfo, "HWWorkitems");

		// A bundle with no work item row is reported as HWException 4341, before any field is
		// read.
		if(0 == super.xrsSource.getRowCount()) throw new HWException(4341); 

		// Points this record at row 0, so the field getters below and later calls such as
		// getParticipantName read the work item row.
		super.rowIndex = 0;
		activityName = super.getFieldValue("ACTIVITYNAME");
		activityId = super.getIntFieldValue("ACTIVITYSEQUENCE");
		subprocessType = super.getCharFieldValue("SUBPROCESSTYPE");
		activityAuthority = super.getIntFieldValue("ACTIVITYAUTHORITY");
		activityType = super.getCharFieldValue("ACTIVITYTYPE");
		// Only activity types 'B' and 'T' load a subprocess definition, and getSubProcessInfoFile
		// checks this flag.
		hasSubProcess = ('B' == activityType || 'T' == activityType);
		responseGroupId = super.getIntFieldValue("RESPONSEGROUPID");
		responseId = super.getIntFieldValue("RESPONSEID");
		priority = super.getIntFieldValue("PRIORITY");
		activityDeadline = super.getDateFieldValue("DEADLINEDTIME");
		forwardWorkId = super.getIntFieldValue("FORWARDFROMSEQUENCE");
		replyFromWorkId = super.getIntFieldValue("REPLYFROMSEQUENCE");
		replyToWorkId = super.getIntFieldValue("REPLYTOSEQUENCE");
		if(logger.isDebugEnabled())
		{
			logger.debug("activityId:"+activityId+",activityType:"+activityType+",responseGroupId:"+responseGroupId+",responseId:"+responseId+",priority:"+priority);
		}	
	
		int rowCount = 0;

		// subprocess
		if (hasSubProcess)
		{
			// The definition lookup may find nothing; the password flag then stays "F" and the
			// server id falls back to the one in the work item row.
			String infoFilePath = hwSession.downloadActivity(hwSessionInfo.toString(), super.getFieldValue("SUBPROCDEFSERVERID"), processId, activityId);
			HWFilter defFilter = new HWFilter();
			defFilter.setName("HWProcessDefinition");
			defFilter.addFilter("SERVERID", "E", super.getFieldValue("SUBPROCDEFSERVERID"));
			defFilter.addFilter("PROCESSDEFINITIONID", "E", super.getFieldValue("SUBPROCDEFID"));
			XMLResultSet xrsSubProcDef = new XMLResultSetImpl();
			xrsSubProcDef.parse(hwSession.getProcessDefinitions(hwSessionInfo.toString(), defFilter.toByteArray()));
			String flag = "F";
			String subProcServerId = super.getFieldValue("SUBPROCDEFSERVERID");
			if (xrsSubProcDef.getRowCount() > 0){
				flag = xrsSubProcDef.getFieldValueAt(0, "PASSWORDFLAG");
				subProcServerId = xrsSubProcDef.getFieldValueAt(0, "SERVERID");
			}	
			subprocessDefinition = new ProcessDefinition(infoFilePath, flag);
			subprocessDefinition.setValue("ServerID", subProcServerId);
		}
		// variables
		if (null == variables)
		{
			variables = new HashMap();
		}
		else
		{
			variables.clear();
		}

		xrsVars = getXMLResultSet(xrsInfo, "HWRelData");
		xrsVars.setLookupField("NAME");
		rowCount = xrsVars.getRowCount();
		if(logger.isDebugEnabled()) logger.debug("variables rowcount: " + rowCount);
		
		// The lookup tables are replaced only when there are related data rows; otherwise tables
		// from an earlier load (or null on the first load) stay in place.
		if( 0 < rowCount ) {
			variables4Seq = new Hashtable<String, String>();
			inVariableFile = new Hashtable();
			outVariableFile = new Hashtable();
		}

		String varName = null;
		String varSequence = null;
		String varScope = null;
		String varKey = null;
		
		for(int r=0; r!=rowCount; r++) {
			
			varName = xrsVars.getFieldValueAt(r, "NAME");
			varSequence = xrsVars.getFieldValueAt(r, "SEQUENCE");
			varScope = getRowScope(r);
			varKey = varName+varScope;
			if(logger.isDebugEnabled()){
				logger.debug("workitems varName: ["+varName+"], varSequence: ["+varSequence+"], varScope: ["+varScope+"]");
			}
			// A repeated SEQUENCE keeps the name of the last row; two rows with the same name but
			// different scopes become two map entries, for example "DOCI" and "DOCP".
			variables4Seq.put(varSequence, varName);
			variables.put(varKey, new Variable(xrsVars, r, super.readOnly));
		}

		// userResponses
		if (null == userResponses){
			userResponses = new ArrayList();
		} else {
			userResponses.clear();
		}
		
		xrsResps = getXMLResultSet(xrsInfo, "HWResponses");
		rowCount = xrsResps.getRowCount();
		for(int r=0; r<rowCount; r++) {
			userResponses.add(new UserResponse(xrsResps, r, super.readOnly));
		}
		
		// applications
		if (null == applications) {
			applications = new ArrayList();
		} else {
			applications.clear();
		}

		// Applications must be built after xrsVars and the file tables exist, because
		// setVariable4TypeFile looks up each application's in and out variable in them.
		xrsApps = getXMLResultSet(xrsInfo, "HWApplications");
		xrsApps.setLookupField("WORKITEMAPPSEQUENCE");

		rowCount = xrsApps.getRowCount();
		for(int r=0; r<rowCount; r++) {
			Application app = new Application(xrsApps, r, super.readOnly);
			app.setActivityId(activityId);
			app.setHWSession(hwSession);
			app.setHWSessionInfo(hwSessionInfo);;
			
			int inRelevantSeq = app.getInVairableSequence();
			int outRelevantSeq = app.getOutVairableSequence();
			
			setVariable4TypeFile(inRelevantSeq, outRelevantSeq);
			
			applications.add(app);
		}
		
		// attachments
		if (null == attachments) {
			attachments = new ArrayList();
		} else {
			attachments.clear();
		}

		// Attachments come from the same bundle as in reloadAttachment, with the same column
		// fallback and filter 15.
		xrsAtts = getXMLResultSet(xrsInfo, "HWAttachments");
		xrsAtts.setLookupField("ID");
		if (0 == xrsAtts.getFieldCount()) {
			xrsAtts.addFields(Constants.HWATTACHMENT_COLS);
		}
		
		xrsAtts.setFilter(15);
		
		rowCount = xrsAtts.getRowCount();
		for(int r=0; r!=rowCount; r++) {
			Attachment att = new Attachment(xrsAtts, r, super.readOnly);
			att.setHWSession(hwSession);
			att.setHWSessionInfo(hwSessionInfo);
			attachments.add(att);
		}

		// comments
		comments = getComments(getXMLResultSet(xrsInfo, "HWComments"), true);
		
		// setting form data
		formData = null;
	}

	/**
	 * Releases the session objects and deletes every local file the item created: application
	 * files, attachment files and all in and out variable files. The lists are cleared in place
	 * instead of replaced. After this, checkIn does nothing and any call that reaches the engine
	 * needs setHWSession and setHWSessionInfo first.
	 */
	public void clearData() {
		hwSession = null;
		hwSessionInfo = null;

		if (null != applications)
		{
			//removes all local application file
			Iterator it = applications.iterator();
			while(it.hasNext())
			{
				Application app = (Application)it.next();
				app.deleteLocalFile();
			}
			applications.clear();
		}

		if(null != attachments)
		{	
			// removes all local attachment file
			Iterator it = attachments.iterator();
			while(it.hasNext())
			{
				Attachment att = (Attachment)it.next();
				att.deleteLocalFile();
			}
			attachments.clear();
		}

		sqlParameters = "";
		if (null != variables) { 
			variables.clear(); 
		}
		
		if (null != userResponses) { 
			userResponses.clear(); 
		}
		
		if (null != comments) { 
			comments.clear(); 
		}

		xrsVars = null;
		xrsResps = null;
		xrsApps = null;
		xrsAtts = null;
		xrsComms = null;
		signFileName = null;
		xrsCustomAttrs = null;

		if( null != inVariableFile ){
			Enumeration e = inVariableFile.elements();
			while(e.hasMoreElements()) {
				new File((String)e.nextElement()).delete(); 
			}
		}
		
		if( null != outVariableFile ){
			Enumeration e = outVariableFile.elements();
			while(e.hasMoreElements()) { 
				new File((String)e.nextElement()).delete(); 
			}
		}
		
		formData = null;
	}

	/**
	 * Sends the item to the engine. It gathers the application and attachment files to upload,
	 * drops added related data rows that were never changed, and picks the complete option from
	 * the activity type. A non-zero option completes the item through completeWorkitem and marks
	 * it completed in the check-out cache. Option 0 saves through completeWorkitemBySync and then
	 * reloads everything with getData.
	 */
	public void save(int completeOption) throws HWException {
		// applications.xrsSource
		ArrayList appFileNameList = new ArrayList();
		if (null != applications)
		{
			Iterator it = applications.iterator();
			while(it.hasNext())
			{
				Application app = (Application)it.next();
				try
				{
					// application to be uploaded?
					if('M' == app.getRowDirty() && app.getCompleted())
						appFileNameList.add(app.getLocalPath());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// A failure reading an application's state becomes HWException 2000 and
					// nothing is sent to the engine.
					throw new HWException(2000);
				}
			}
		}
		int count = appFileNameList.size();
		// The engine gets null instead of an empty array when there are no files to upload.
		String[] appFileNames = (0 < count) ? new String[count] : null;
		if (null != appFileNames)
		{
			for(int i=0; i!=count; i++)
			{
				appFileNames[i] = (String)(appFileNameList.get(i));
			}
		}

		if (null != xrsApps)
		{
			xrsApps.setFilter(4);
		}

		// attachments.xrsSource
		if (null != xrsAtts)
		{
			count = xrsAtts.getRowCount();
		}
		

		ArrayList attFileNameList = new ArrayList();
		// One path entry is made for each added row, each deleted row, and each modified row whose
		// SIZE field changed, in row order, so the array lines up with those attachment rows; rows
		// with no new file get "".
		for(int i=0; i!=count; i++)
		{
			char rowDirty = xrsAtts.getRowDirty(i);
			// insert?
			if('A' == rowDirty)
			{
				int attId = 0;
				try
				{
					attId = Integer.parseInt(xrsAtts.getFieldValueAt(i, "ID"));
				}
				catch(Exception e){}
	
				// An ID that is missing or not a number parses as 0 and, like an attachment not
				// found in the list, gives an empty path.
				if(0 == attId)
					attFileNameList.add("");
				else
				{
					Attachment att = getAttachment(attId);
					if(null != att)
					{
						File attFile = att.getLocalFile();
						attFileNameList.add((null != attFile) ? attFile.getAbsolutePath() : "");
					}
					else
						attFileNameList.add("");			
				}	
			}
			else if(('M' == rowDirty) && ('T' == xrsAtts.getFieldDirty(i, "SIZE")))
			{
				int attId = 0;
				try
				{
					attId = Integer.parseInt(xrsAtts.getFieldValueAt(i, "ID"));
				}
				catch(Exception e){}
	
				if(0 == attId)
					attFileNameList.add("");
				else
				{
					Attachment att = getAttachment(attId);
					if(null != att)
					{
						File attFile = att.getLocalFile();
						attFileNameList.add((null != attFile) ? attFile.getAbsolutePath() : "");
					}
					else
						attFileNameList.add("");			
				}				
			}
			else if('D' == rowDirty)
			{
				attFileNameList.add("");
			}
	
		}// end of for
		
				
		count = attFileNameList.size();
		String [] attFileNames = (0 < count ) ? new String[count] : null;
		
		// Empty paths are left as null entries in the array rather than "".
		if(null != attFileNames)
		{
			for(int i=0; i!=count; i++)
			{
				String fileName = (String)attFileNameList.get(i);
				if(!"".equals(fileName))
					attFileNames[i] = fileName;
			}
		}

		// subprocessfile
		File subProcessFile = getSubProcessInfoFile();

		// relevant data
		int varCount = 0;
		int varFieldCount = 0;
		if(null != xrsVars)
		{
			varCount = xrsVars.getRowCount();
			varFieldCount = xrsVars.getFieldCount();
		}
		// Walks backwards so that removing row i does not shift the rows still to be checked.
		for(int i=varCount-1; i!=-1; i--)
		{
			if('A' == xrsVars.getRowDirty(i))
			{
				boolean anyFieldModified = false;
				for(int j=0; j!=varFieldCount; j++)
				{
					if('T' == xrsVars.getFieldDirty(i, j))
					{
						anyFieldModified = true;
						break;
					}
				}
				// An added row with no dirty field carries nothing new, so it is removed before
				// upload.
				if(!anyFieldModified)
					xrsVars.remove(i);
			}
		}
		if (null != xrsAtts)
		{
			xrsAtts.setFilter(14);
		}
		if (null != xrsComms)
		{
			xrsComms.setFilter(14);
		}
		if (null != xrsVars)
		{
			xrsVars.setFilter(6);
		}

		// completeOption
		if( 'R' != activityType ) // not review
		{
			if( 0 != completeOption )
        	{                                                                                                                                                              
            	completeOption = 1;
        	}

		}
		else // review
		{
			if( 0 != completeOption )
			{
				// For review, the option is masked with getAvailableCompleteOptions' result: 2 & 3
				// = 2 is kept, 2 & 1 = 0 falls back to 1. If the options were never computed, the
				// mask is -1, which has all bits set and keeps the value.
				completeOption = completeOption & availableCompleteOptions;
				if( 0 == completeOption ) completeOption = 1;
			}
		}

		if(completeOption != 0)
		{
			hwSession.completeWorkitem(
				hwSessionInfo.toString(),
				serverId,
				processId,
				activityId,
				workId,
				responseId,
				completeOption,
				priority,
				(null != xrsApps) ? xrsApps.toByteArray() : null,
				appFileNames,
				(null != xrsAtts) ? xrsAtts.toByteArray() : null,
				attFileNames,
				((null != subProcessFile) ? subProcessFile.getAbsolutePath() : ""),
				signFileName,
				(null != xrsComms) ? xrsComms.toByteArray() : null,
				sqlParameters,
				(null != xrsVars) ? xrsVars.toByteArray() : null,
				varFileNames);

			try
			{
				// Failures updating the check-out cache are only logged, because the engine has
				// already completed the item.
				WorkListCheckOutCacheHandler.getInstance().setCompletedWorkItem(serverId, processId, activityId, workId, "");
			}catch(Exception e){
				logger.error(e);
			}
			
		} else
		{
			hwSession.completeWorkitemBySync(
					hwSessionInfo.toString(),
					serverId,
					processId,
					activityId,
					workId,
					responseId,
					completeOption,
					priority,
					(null != xrsApps) ? xrsApps.toByteArray() : null,
					appFileNames,
					(null != xrsAtts) ? xrsAtts.toByteArray() : null,
					attFileNames,
					((null != subProcessFile) ? subProcessFile.getAbsolutePath() : ""),
					signFileName,
					(null != xrsComms) ? xrsComms.toByteArray() : null,
					sqlParameters,
					(null != xrsVars) ? xrsVars.toByteArray() : null,
					varFileNames);
		}
		// process complete
		completed = (completeOption != 0);

		// The subprocess info file is a temp file only needed for the engine call, so it is
		// removed afterwards.
		if(null != subProcessFile && subProcessFile.exists())
		{
			subProcessFile.delete();
		}

		// retrieve data from engine
		if (0 == completeOption) {
			try {
				getData();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the item through rejectWorkitem with its applications, attachments and comments.
	 * Unlike save, it uses applications, xrsApps, xrsAtts and xrsComms directly, so getData must
	 * have loaded them. For attachments it sends paths only for added and deleted rows, not for
	 * rows whose size changed.
	 */
	public void reject() throws HWException {
		ArrayList appFileNameList = new ArrayList();
		
		Iterator it = applications.iterator();
		while(it.hasNext())
		{
			Application app = (Application)it.next();

			if('M' == app.getRowDirty() && app.getCompleted())
			{
				// application to be uploaded?
				appFileNameList.add(app.getLocalPath());
			}
		}// end of while
		
		int count = appFileNameList.size();
		String[] appFileNames = (0 < count) ? new String[count] : null;	
		if (null != appFileNames)
		{
			for(int i=0; i!=count; i++)
			{
				appFileNames[i] = (String)(appFileNameList.get(i));
			}
		}

		xrsApps.setFilter(4);

		// attachments.xrsSource
		count = xrsAtts.getRowCount();
		ArrayList attFileNameList = new ArrayList();
		
		for(int i=0; i!=count; i++)
		{
			char rowDirty = xrsAtts.getRowDirty(i);
			// insert?
			if('A' == rowDirty)
			{
				int attId = 0;
				try
				{
					attId = Integer.parseInt(xrsAtts.getFieldValueAt(i, "ID"));
				}
				catch(Exception e){}
	
				if(0 == attId)
					attFileNameList.add("");
				else
				{
					Attachment att = getAttachment(attId);
					if(null != att)
					{
						File attFile = att.getLocalFile();
						attFileNameList.add((null != attFile) ? attFile.getAbsolutePath() : "");
					}
					else
						attFileNameList.add("");			
				}				
			}
			else if('D' == rowDirty)
			{
				attFileNameList.add("");
			}
	
		}

		count = attFileNameList.size();
		String[] attFileNames = (0 < count) ? new String[count] : null;
		
		if(null != attFileNames)
		{
			for(int i=0; i!=count; i++)
			{
				String fileName = (String)attFileNameList.get(i);
				if(!"".equals(fileName))
					attFileNames[i] = fileName;
			}
		}
		xrsAtts.setFilter(14);
		xrsComms.setFilter(14);

		hwSession.rejectWorkitem(
			hwSessionInfo.toString(),
			serverId,
			processId,
			activityId,
			workId,
			xrsApps.toByteArray(),
			appFileNames, 
			xrsAtts.toByteArray(),
			attFileNames,
			xrsComms.toByteArray());

		// After the call, the filters used by getData and reloadAttachment are set back, so the
		// wrappers again read the result sets as they did before.
		xrsApps.setFilter(7);
		xrsAtts.setFilter(15);
		xrsComms.setFilter(15);
	}
	
	/**
	 * serverId is passed twice: once as the work item's server and once as the server of the
	 * target member.
	 */
	public void forward(String memberId) throws HWException {
		hwSession.forwardWorkitem(hwSessionInfo.toString(), serverId, processId, activityId, workId, serverId, memberId);
	}
	
	/**
	 * With no user given, this does a real check-out through the engine. With a user, it only
	 * records that id: no engine call is made, and the read-only flags stay as they are.
	 */
	public void checkOut(boolean forceCheckout, String checkOutUser) throws HWException {
		if(null == checkOutUser || "".equals(checkOutUser)){
			checkOut(forceCheckout);
		}else{
			this.checkOutUserID = new HWString(checkOutUser);
		}
	}
	
	/**
	 * The engine writes the id of the user holding the item into checkOutUserID. The flags are
	 * changed only after checkOutWorkitem returns, so a thrown HWException leaves the item
	 * read-only.
	 */
	public void checkOut(boolean forceCheckout) throws HWException {
		checkOutUserID = new HWString();
		hwSession.checkOutWorkitem(hwSessionInfo.toString(), serverId, processId, workId, forceCheckout, checkOutUserID);
		// set read only and check out flag
		checkedOut = true;
		super.readOnly = false;
		updateReadOnlyFlags(super.readOnly);
	}
	
	public String getCheckOutUserId() {
		String returnValue = null;

		if(null != checkOutUserID)
		{
			returnValue = checkOutUserID.getValue();
		}

		return returnValue;
	}

	/**
	 * Checks in any applications this user checked out before the item itself. It does nothing
	 * when the session was cleared by clearData or dispose.
	 */
	public void checkIn() throws HWException
	{
		if(hwSession != null)
		{
			checkInApplications();
			hwSession.checkInWorkitem(hwSessionInfo.toString(), serverId, processId, workId);

			// set read only and check in flag
			checkedOut = false;
			super.readOnly = true;
			updateReadOnlyFlags(super.readOnly);
		}
	}

	public void undoCheckOut() throws HWException
	{
		checkIn();
	}

	public Variable getVariable(String varName) { 
		return getVariable(varName, "I"); 
	}
	
	/**
	 * Looks up the key name followed by scope; gives null when the variable is unknown or when
	 * getData has not built the map yet, since that exception is swallowed.
	 */
	public Variable getVariable(String varName, String varScope) {
		Variable var = null;
		try{
			var = (Variable)variables.get(varName+varScope);
		}catch(Exception e){}

		return var;
	}

	public Map getVariables() { 
		return variables; 
	}
	
	/**
	 * Reads one custom attribute for this process. Object types starting with 'A' or 'T' also
	 * filter by objectSeq, so objectType must not be empty. Gives an attribute only when exactly
	 * one row matches; zero or several rows give null. The raw result set stays available through
	 * getCustomAttributeResultSet.
	 */
	public CustomAttribute getCustomAttribute(String objectType, int objectSeq, String attributeName) throws HWException {
		CustomAttribute customAttribute = null;
		HWFilter custAttrFilter = new HWFilter();
		custAttrFilter.setName("HWMData");
		custAttrFilter.addFilter("SERVERID", "E", serverId);
		custAttrFilter.addFilter("PROCESSID", "E", Integer.toString(processId));
		custAttrFilter.addFilter("NAME", "E", attributeName);
		custAttrFilter.addFilter("OBJECTTYPE", "E", objectType);
		if('A' == objectType.charAt(0) || 'T' == objectType.charAt(0)){
			custAttrFilter.addFilter("OBJECTSEQUENCE", "E", Integer.toString(objectSeq));
		}
		if (logger.isDebugEnabled()) {
			logger.debug( "custom attribute filter: " + custAttrFilter.toString());
		}
		
		int rowCount = 0;

		xrsCustomAttrs = new XMLResultSetImpl();
		xrsCustomAttrs.parse(hwSession.getCustomAttributes(hwSessionInfo.toString(), custAttrFilter.toByteArray()));
		rowCount = xrsCustomAttrs.getRowCount();
		if(logger.isDebugEnabled()) logger.debug( "custom attributes rowcount: " + rowCount);
		if(rowCount == 1){
			customAttribute = new CustomAttribute(xrsCustomAttrs, 0, true);
		}

		return customAttribute;
	}

	public XMLResultSet getVariablesResultSet() { 
		return xrsVars; 
	}
	
	/**
	 * Replacing the result set does not rebuild the variables map; call reconstructVariablesMap
	 * afterwards so getVariable sees the new rows.
	 */
	public void setVariablesResultSet(XMLResultSet xrsVars) { 
		this.xrsVars = xrsVars; 
	}
	
	/**
	 * Rebuilds the variables map from xrsVars using the same name-plus-scope keys as getData;
	 * variables4Seq and the file tables are not touched. Needs getData to have created the map.
	 */
	public void reconstructVariablesMap()
	{
		variables.clear();
		String varName = null;
		String varScope = null;
		String varKey = null;

		int rowCount = xrsVars.getRowCount();
		if(logger.isDebugEnabled()) logger.debug( "variables rowcount: " + rowCount);
		for(int r=0; r!=rowCount; r++)
		{
			varName = xrsVars.getFieldValueAt(r, "NAME");
			varScope = getRowScope(r);
			varKey = varName+varScope;
			variables.put(varKey, new Variable(xrsVars, r, super.readOnly));
		}
	}

	public XMLResultSet getResponsesResultSet() { return xrsResps; }
	public XMLResultSet getApplicationsResultSet() { return xrsApps; }
	public XMLResultSet getAttachmentsResultSet() { return xrsAtts; }
	public XMLResultSet getCommentsResultSet() { return xrsComms; }
	public XMLResultSet getCustomAttributeResultSet() { return xrsCustomAttrs; }

	public List getUserResponses() { return userResponses; }

	/**
	 * Linear search for the first application with the given id; gives null when none matches or
	 * when applications were never loaded.
	 */
	public Application getApplication(int appId)
	{
		Application app = null;		
		
		if(applications == null){
			logger.error("[Error]work.applications is null.");
			return null;
		}
		
		Iterator it = applications.iterator();
		while(it.hasNext())
		{
			Application temp = (Application)it.next();
			if(appId == temp.getId())
			{
				app = temp;
				break;
			}
		}
		
		return app;
	}

	public List getApplications() { return applications; }

	/**
	 * Matches on the ID field of each attachment's row and gives null if none matches; needs the
	 * attachment list to be loaded.
	 */
	public Attachment getAttachment(int attId)
	{
		Attachment att = null;

		Iterator it = attachments.iterator();
		while(it.hasNext())
		{
			Attachment temp = (Attachment)it.next();
			if(attId == temp.getIntFieldValue("ID"))
			{
				att = temp;
				break;
			}
		}

		return att;
	}
	
	/**
	 * Deletes the attachment with the given ID, removes its local file and drops it from the list.
	 * For a row added in this session ('A'), every later attachment in the list has its ID and row
	 * index lowered by one, keeping the numbering addAttachment gives (ID = row + 1). For example,
	 * with new IDs 1, 2 and 3 at rows 0, 1 and 2, removing ID 2 makes the third attachment ID 2 at
	 * row 1.
	 */
	public void removeAttachment(int attId)
	{
		int index = 0;
		int selectedIndex = -1;
		char dirty = 'N';
		
		Iterator it = attachments.iterator();
		while(it.hasNext())
		{
			Attachment att = (Attachment)it.next();
			if(attId == att.getIntFieldValue("ID"))
			{
				selectedIndex = index;
				dirty = att.getRowDirty();
				if('A' == dirty)
				{
					int size = attachments.size();
					for(int i=selectedIndex+1; i!=size; i++)
					{
						Attachment attTmp = (Attachment)attachments.get(i);
						int id = attTmp.getIntFieldValue("ID");
						attTmp.setFieldValue("ID", id-1);
						attTmp.update();
						attTmp.setRowIndex(attTmp.getRowIndex()-1);
					}
				}
				att.deleteLocalFile();
				att.delete();
				break;
			}
			index++;
		}

		if(-1 != selectedIndex)
		{
			attachments.remove(selectedIndex);
		}
	}

	public List getAttachments() { return attachments; }

	/**
	 * Appends a row to the shared attachment result set and wraps it. The ID is the row index plus
	 * one, so the row added at index 4 gets ID 5. The wrapper is editable only if the item is
	 * checked out. Needs xrsAtts and the attachment list from getData or reloadAttachment.
	 */
	public Attachment addAttachment() {

		if(logger.isDebugEnabled()) 
		{
			logger.debug("start addAttachment...");
		}

		int r = xrsAtts.add();

		Attachment att = new Attachment(xrsAtts, r, super.readOnly);

		att.setFieldValue("SERVERID", serverId);
		att.setFieldValue("ACTIVITYSEQUENCE", super.getFieldValue("ACTIVITYSEQUENCE"));
		att.setFieldValue("ACTIVITYNAME", super.getFieldValue("ACTIVITYNAME"));
		att.setFieldValue("PROCESSID", Integer.toString(processId));
		att.setFieldValue("TYPE", 'G');
		att.setFieldValue("INTYPE", 'C');
		att.setFieldValue("ID", r+1);
		if(logger.isDebugEnabled())
		{
			logger.debug("new ID is "+(r+1));
		}
		att.setFieldValue("MAPID", 0);
		att.setFieldValue("DIGITALSIGNATURE", 'N');
		att.setHWSession(hwSession);
		att.setHWSessionInfo(hwSessionInfo);
		attachments.add(att);
		
		return att;
	}

	/**
	 * Matches on the ID field of each comment's row; gives null when none matches.
	 */
	public Comment getComment(int commId)
	{
		Comment comm = null;

		Iterator it = comments.iterator();
		while(it.hasNext())
		{
			Comment temp = (Comment)it.next();
			if(commId == temp.getIntFieldValue("ID"))
			{
				comm = temp;
				break;
			}
		}

		return comm;
	}
	
	/**
	 * Every comment whose ID matches is deleted, and the list entry at the last matching index is
	 * removed. For a newly added comment ('A'), the row indices of later comments are lowered by
	 * one, but unlike removeAttachment their IDs are not renumbered.
	 */
	public void removeComment(int commId)
	{
		int index = 0;
		int selectedIndex = -1;
		char dirty = 'N';
		
		Iterator it = comments.iterator();
		while(it.hasNext())
		{
			Comment comm = (Comment)it.next();
			if(commId == comm.getIntFieldValue("ID"))
			{
				selectedIndex = index;
				dirty = comm.getRowDirty();
				comm.delete();
			}
			index++;
		}

		if(-1 != selectedIndex)
		{
			if('A' == dirty)
			{
				int size = comments.size();
				for(int i=selectedIndex+1; i!=size; i++)
				{
					Comment comm = (Comment)comments.get(i);
					comm.setRowIndex(comm.getRowIndex()-1);
				}
			}
			comments.remove(selectedIndex);
		}
	}

	public List getComments() { return comments; }

	/**
	 * With reload false, returns the cached list unchanged. With reload true, it uses the given
	 * result set or, when that is null, queries the comments from the server, then replaces the
	 * comments field with a new list. Code still holding the old list therefore no longer sees
	 * updates. An HWException becomes a RuntimeException that carries only its message.
	 */
	private List getComments(XMLResultSet xrs, boolean reload) {

		if (reload) {
			List cmms = new ArrayList();
			try {
				HWFilter commFilter = new HWFilter();
				commFilter.setName("HWCOMMENT");
				commFilter.addFilter("SERVERID", "E", serverId);
				commFilter.addFilter("PROCESSID", "E", Integer.toString(processId));
				if(archived) commFilter.addFilter("ISARCHIVE", "E", "TRUE");

				if(xrs == null){
					xrsComms = new XMLResultSetImpl();
					xrsComms.parse(hwSession.getComments(hwSessionInfo.toString(), commFilter.toByteArray()));
					
					if (0 == xrsComms.getFieldCount()) {
						xrsComms.addFields(Constants.HWCOMMENT_COLS);
					}
					
				}else{
					xrsComms = xrs;
				}
				
				xrsComms.setLookupField("ID");
				if (logger.isDebugEnabled()) {
					logger.debug( "will call updateWorkitemStartDate..." );
					logger.debug( "sessionInfo: " + hwSessionInfo.toString());
					logger.debug( "serverId: " + serverId);
					logger.debug( "processId: " + processId);
					logger.debug( "activityId: " + activityId);
					logger.debug( "workId: " + workId);
				}
				// CONTENTS gets data type 'R', set before the wrappers are built so they read the
				// field with it.
				xrsComms.setFieldDataType("CONTENTS", 'R');
				xrsComms.setFilter(15);
				int rowCount = xrsComms.getRowCount();
				for(int r=0; r!=rowCount; r++) {
					cmms.add(new Comment(xrsComms, r, super.readOnly));
				}
			} catch (HWException e) {
				throw new RuntimeException(e.getMessage());
			}
			comments = cmms;
		}

		return comments;
	}
	
	public List getComments(boolean reload) {
		return getComments(null, reload);
	}

	/**
	 * Appends a row to the shared comment result set with ID = row index + 1 and INTYPE 'C', for
	 * example ID 3 for row 2. Needs xrsComms and comments from getData.
	 */
	public Comment addComment()
	{
		int r = xrsComms.add();
		Comment comm = new Comment(xrsComms, r, super.readOnly);
		comm.setFieldValue("SERVERID", serverId);
		comm.setFieldValue("PROCESSID", Integer.toString(processId));
		comm.setFieldValue("WORKITEMSEQUENCE", Integer.toString(workId));
		comm.setFieldValue("ACTIVITYNAME", super.getFieldValue("ACTIVITYNAME"));
		comm.setFieldValue("ID", r+1);
		comm.setFieldValue("INTYPE", 'C');
		comments.add(comm);
		return comm;
	}

	/**
	 * True as soon as one application has MANDATORY 'M' and is not completed; false when there are
	 * no applications.
	 */
	public boolean hasIncompletedMandatoryApplication()
	{
		if(applications == null) return false;
		boolean incompletedMandatoryApplication = false;
		Iterator it = applications.iterator();
		while(it.hasNext())
		{
			Application app = (Application)it.next();
			if(!app.getCompleted() && 'M' == app.getCharFieldValue("MANDATORY"))
			{
				incompletedMandatoryApplication = true;
				break;
			}
		}
		return incompletedMandatoryApplication;
	}

	/**
	 * Same scan as the mandatory check, but for applications whose MANDATORY flag is 'W'.
	 */
	public boolean hasIncompletedApplicationToBeWarned()
	{
		if(applications == null) return false;
		boolean incompletedApplicationToBeWarned = false;
		Iterator it = applications.iterator();
		while(it.hasNext())
		{
			Application app = (Application)it.next();
			if(!app.getCompleted() && 'W' == app.getCharFieldValue("MANDATORY"))
			{
				incompletedApplicationToBeWarned = true;
				break;
			}
		}
		return incompletedApplicationToBeWarned;
	}

	/**
	 * The required count of attachments is stored in the work item row's ATTACHMENTADDCOUNT field.
	 */
	public int getMandatoryAttachmentCount()
	{
		return super.getIntFieldValue("ATTACHMENTADDCOUNT");
	}

	public void setMandatoryAttachmentCount(int count)
	{
		super.setFieldValue("ATTACHMENTADDCOUNT", count);
	}

	/**
	 * Counts the attachments still in the list whose ACTIVITYSEQUENCE is this activity, which
	 * includes new ones added in this session.
	 */
	public int getAttachmentCountOnTheActivity()
	{
		int curActivityAttachmentCount = 0;
		Iterator it = attachments.iterator();
		while(it.hasNext())
		{
			Attachment att = (Attachment)it.next();
			if(att.getIntFieldValue("ACTIVITYSEQUENCE") == activityId) curActivityAttachmentCount++;
		}
		return curActivityAttachmentCount;
	}

	/**
	 * With ATTACHMENTADDCOUNT 2 and three attachments on this activity, 2 <= 3 gives true; a count
	 * of 0 always gives true.
	 */
	public boolean getMandatoryAttachmentsAdded()
	{
		int mandatoryAttachmentCount = super.getIntFieldValue("ATTACHMENTADDCOUNT");
		return mandatoryAttachmentCount <= getAttachmentCountOnTheActivity();
	}

	/**
	 * Writes a SubProc XML data set, built from the subprocess definition plus this item's
	 * PARTICIPANT as Creator, to a new temp file for save to send. Gives null when the activity
	 * has no subprocess. Errors are only logged at debug level: if the temp file was created
	 * before the failure, it is still returned.
	 */
	private File getSubProcessInfoFile() {

		File subProcessInfoFile = null;

		try {
			// subprocess에 대한 파일 생성	
			if(logger.isDebugEnabled()) 
			{
				logger.debug("hasSubProcess?: " + hasSubProcess);
				logger.debug("null != this.subprocessDefinition ? : " + (null != subprocessDefinition));
			}

			if(hasSubProcess && null != subprocessDefinition)
			{			
				SimpleXMLDataSet sxds = new SimpleXMLDataSet();
				sxds.setName("SubProc");
				sxds.setAttribute("Name", 			subprocessDefinition.getValue("Name"));
				sxds.setAttribute("Urgent", 		subprocessDefinition.getValue("Urgent"));
				sxds.setAttribute("PasswdFlag", 	subprocessDefinition.getValue("PasswdFlag"));
				sxds.setAttribute("InstFldrID", 	subprocessDefinition.getValue("InstFldrID"));
				sxds.setAttribute("ArchiveFldrID", 	subprocessDefinition.getValue("ArchiveFldrID"));
				sxds.setAttribute("Creator", 		super.getFieldValue("PARTICIPANT"));
				sxds.setAttribute("Dscpt", 			subprocessDefinition.getValue("Dscpt"));
				
				subProcessInfoFile = File.createTempFile("_hwjwf", ".tmp");
				if(logger.isDebugEnabled()) 
				{
					logger.debug("subProcessInfoFile: " + subProcessInfoFile);
				}

				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(subProcessInfoFile));
				sxds.serialize(bos);
				bos.flush();
				bos.close();
				if(logger.isDebugEnabled()) 
				{
					logger.debug("subprocessfile: " + sxds.toString());
				}
			}
		}
		catch(Exception e) 
		{
			if(logger.isDebugEnabled()) 
			{	

				logger.debug("Exception occurred: " + e.toString());
				e.printStackTrace();
			}
		}

		return subProcessInfoFile;
	}

	public int getActivityInfo()
	{
		return super.getIntFieldValue("ACTIVITYINFO");
	}

	public Date getDeadline() {
		return super.getDateFieldValue("DEADLINEDTIME");
	}

	public String getParticipantName() {
		return super.getFieldValue("PARTICIPANTNAME");
	}

	public String getProcessName() {
		return super.getFieldValue("PROCESSNAME");
	}

	/**
	 * Caches the participants of this activity. A refresh parses the new server answer into the
	 * same result set object; a failed query is ignored and the set keeps its earlier or empty
	 * contents.
	 */
	public XMLResultSet getActivityParticipantsResultSet(boolean refresh) {
		
		if(null == xrsActPrtcps || refresh)
		{
			if(null == xrsActPrtcps)
			{
				xrsActPrtcps = new XMLResultSetImpl();
			}
			
			HWFilter filter = new HWFilter();
			filter.setName("HWParticipant");
			filter.addFilter("SERVERID", "E", serverId);
			filter.addFilter("PROCESSID", "E", Integer.toString(processId));
			filter.addFilter("ACTIVITYSEQUENCE", "E", Integer.toString(activityId));
		
			try
			{
				xrsActPrtcps.parse(hwSession.getParticipants(hwSessionInfo.toString(), filter.toByteArray()));
			}
			catch(Exception e) {}
		}

		return xrsActPrtcps;
	}

	/**
	 * Works out which complete options a review may use. With fewer than two participants the
	 * result is 2. Otherwise it finds the first 'P' participant whose USEFLAG is not "T". When
	 * that participant is at index 1 or later, the participant just before it decides: bit 1 set
	 * in its PARTICIPANTAUTHORITY gives 3, otherwise 1. For example, rows [P used, authority 5]
	 * and [P unused] give 5 & 1 = 1, so the result is 3. No unused participant, or one at index 0,
	 * gives 2.
	 */
	public int getAvailableCompleteOptions(boolean refresh)
	{
		if( (-1 == availableCompleteOptions) || refresh )
		{
			XMLResultSet xrsPrtcps = getActivityParticipantsResultSet(refresh);          
			int prtcpCount = xrsPrtcps.getRowCount();
			
			if( prtcpCount >= 2 ){

				int	indexFound = 0;

				for( int i = 0; i != prtcpCount; i++ )
				{
					String kind = xrsPrtcps.getFieldValueAt(i, "KIND"); 
					boolean isKindParticipant = (kind.length() > 0 && 'P' == kind.charAt(0));
					if(isKindParticipant)
					{
						boolean used = "T".equalsIgnoreCase(xrsPrtcps.getFieldValueAt(i, "USEFLAG"));
						if(!used)
						{
							indexFound = i;
							break;
						}
					}
				}

				if( 0 != indexFound )
				{
					// A PARTICIPANTAUTHORITY that is not a number throws NumberFormatException
					// here.
					int auth = Integer.parseInt(xrsPrtcps.getFieldValueAt(indexFound-1, "PARTICIPANTAUTHORITY"));

					if( 1 == (1 & auth) )
					{
						availableCompleteOptions = 3;
					}
					else
					{
						availableCompleteOptions = 1;
					}

				}
				else
				{
					availableCompleteOptions = 2;
				}
			}
			else
			{
				availableCompleteOptions = 2;
			}			
		}
		return availableCompleteOptions;
	}

	/**
	 * Passes the item's read-only flag to every variable, response, application, attachment and
	 * comment wrapper, so editing rules follow check-out state.
	 */
	private void updateReadOnlyFlags(boolean readOnly)
	{
		// variables
		if(null != variables)
		{
			Collection vars = variables.values();
			Iterator it = vars.iterator();
			while(it.hasNext())
			{
				Variable var = (Variable)it.next();
				var.setReadOnly(readOnly);
			}
		}

		// userResponses
		if(null != userResponses)
		{
			Iterator it = userResponses.iterator();
			while(it.hasNext())
			{
				UserResponse ur = (UserResponse)it.next();
				ur.setReadOnly(readOnly);
			}
		}

		// applications
		if(null != applications)
		{
			Iterator it = applications.iterator();
			while(it.hasNext())
			{
				Application app = (Application)it.next();
				app.setReadOnly(readOnly);
			}
		}

		// attachments
		if(null != attachments)
		{
			Iterator it = attachments.iterator();
			while(it.hasNext())
			{
				Attachment att = (Attachment)it.next();
				att.setReadOnly(readOnly);
			}
		}

		// comments
		if(null != comments)
		{
			Iterator it = comments.iterator();
			while(it.hasNext())
			{
				Comment comm = (Comment)it.next();
				comm.setReadOnly(readOnly);
			}
		}

	}

	/**
	 * Only applications checked out by the current user are checked in; those held by others are
	 * skipped.
	 */
	private void checkInApplications() throws HWException {

		if (null == applications) {
			return;
		}

		Iterator it = applications.iterator();
		while(it.hasNext()) {
			Application app = (Application)it.next();
			if(app.isCheckOutByCurrentUser())
			{
				app.checkIn();
			}
		}
	}

	private void undoCheckOutApplications() throws HWException
	{
		checkInApplications();
	}

	private String downloadVariableFile(String variName, String serverId, int processId) throws HWException {

		return downloadVariableFile(variName, serverId, processId, "I");
	}

	/**
	 * Asks the engine for a local copy of the variable's data file in the given scope and gives
	 * back its path.
	 */
	private String downloadVariableFile(String variName, String serverId, int processId, String varScope) throws HWException {

		String downFile = hwSession.getRelevantDataFile (hwSessionInfo.toString(), serverId, processId, varScope, variName, null);

		return downFile;
	} 
	
	@Override
	public void valueBound(HttpSessionBindingEvent e) {
	}
	
	/**
	 * Called by the servlet container when the object is removed from the session or the session
	 * ends; it drops references but, unlike clearData, deletes no local files.
	 */
	@Override
	public void valueUnbound(HttpSessionBindingEvent e) {
		dispose();
	}
	
	public void setFormData(String formDataString) throws JSONException {
		this.formData = formDataString;
	}

	/**
	 * Sets every reference to null without clearing the lists, so other code still holding a list
	 * keeps its contents. Before getData can run again, the session, session info and server id
	 * must be set again.
	 */
	@Override
	public void dispose() {
		serverId = null;
		subprocessDefinition = null;
		sqlParameters = null;
		checkOutUserID = null;
		processInstance = null;
		variables = null;
		userResponses = null;
		applications = null;
		attachments = null;
		comments = null;
		variables4Seq = null;
		inVariableFile = null;
		outVariableFile = null;
		xrsVars = null;
		xrsResps = null;
		xrsApps = null;
		xrsAtts = null;
		xrsComms = null;
		xrsActPrtcps = null;
		signFileName = null;
		varFileNames = null;
		hwSession = null;
		hwSessionInfo = null;
		hwFilter = null;
	}
}

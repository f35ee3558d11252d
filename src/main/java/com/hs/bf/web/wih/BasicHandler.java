/*
 * Holds the state of one open work item for a web session and wraps a Work object, to which most
 * methods delegate. The request constructor reads language, date format, resources and the login
 * user from the HTTP session and servlet context, and caches the user record back into the
 * session. getData loads the item and works out whether the next user or application can be
 * picked. save first merges edits made through two temp files, a serialized variables XML and a
 * persisted Work, when their timestamps are newer than the recorded baselines. Around this it
 * derives UI and action switches from mode strings, builds a required-actions map, substitutes
 * reserved words in text, and builds JSON context. Removal from the session deletes the temp files
 * and drops references.
 */
package com.hs.bf.web.wih;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.bf.wf.Application;
import com.hs.bf.wf.Attachment;
import com.hs.bf.wf.Comment;
import com.hs.bf.wf.CustomAttribute;
import com.hs.bf.wf.Participant;
import com.hs.bf.wf.ProcessDefinition;
import com.hs.bf.wf.ProcessInstance;
import com.hs.bf.wf.UserResponse;
import com.hs.bf.wf.Variable;
import com.hs.bf.wf.Work;
import com.hs.frmwk.common.ini.IniFile;
import com.hs.frmwk.json.JSONException;
import com.hs.frmwk.json.JSONObject;
import com.hs.frmwk.util.StringUtils;
import com.hs.frmwk.web.util.DateFormatUtil;
import com.hs.frmwk.web.util.HtmlUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Session-scoped handler: it is Serializable, and as a binding listener it is notified when it is
 * put into or taken out of an HTTP session, which is what triggers cleanup in valueUnbound.
 */
public class BasicHandler implements HttpSessionBindingListener, Serializable {
    
    static Logger logger = Logger.getLogger(BasicHandler.class);
   
    /**
     * Server session used for remote calls such as user and subprocess lookups; setHWSession also
     * hands it to curWork, so the two always share one session object.
     */
    private HWSession hwSession = null;
    /**
     * Session info passed to every server call; its get("UserID") / get("USERID") values stamp new
     * attachments and comments.
     */
    private HWSessionInfo hwSessionInfo = null;
    /**
     * serverId, processId and workId are copies of the values pushed into curWork by their
     * setters, kept here so getters and getCacheKey need not ask the Work.
     */
    private String serverId = null;
    private int processId = 0;
    private int workId = 0;
    /**
     * The wrapped work item; created eagerly so the setters can forward values to it before any
     * data is loaded, and nulled only by dispose.
     */
    private Work curWork = new Work();
    private String userName = null;
    private String jobTitle = null;
    private String departmentName = null;
    /**
     * Time zone id stored for callers; nothing in this class reads it for date formatting.
     */
    private String timeZoneId = "GMT+00:00";
    private boolean archived = false;
    /**
     * Bit mask tested by checkAuthority; isActionEnabled requires the 2097152 bit of it before
     * allowing save.
     */
    private int authority = 2146959359;
    /**
     * Both flags are recomputed by each getData call from the item's instance-scope variables and
     * stay false until then.
     */
    private boolean nextUserAssignable = false;
    private boolean nextApplicationAssignable = false;
    /**
     * Mirrored into curWork by setReadOnly; when true, isActionEnabled refuses every action once a
     * disabled-action list exists, and isEnabledUI hides the app button, instruction and
     * completion window.
     */
    private boolean readOnly = false;
    private boolean needToCheckPassword = false;
    private char objectType;
    private int objectSeq = 0;
    private String attributeName = null;
    /**
     * Resource lookup for titles and summaries; the request constructor replaces this default with
     * the "res" attribute of the servlet context, which may be null.
     */
    private ResourceBag res = new ResourceBag();
    private String language = "en";
    /**
     * Session-supplied formatter used by getInstructionSummary; it stays null when the default
     * constructor is used.
     */
    private DateFormatUtil dateFormat = null;
    /**
     * Parsed user record of the logged-in user; getWorkitemContext reads its first row.
     */
    private XMLResultSet loginUser = null;
    
    /**
     * Temp file holding the serialized variables XML; lastVariablesSerialized is the modification
     * time recorded after writing or reading it, so a later, newer timestamp means someone edited
     * the file and its content must be read back.
     */
    private File variablesFile = null;
    private long lastVariablesSerialized = 0;
    /**
     * File written by WorkPersistUtil.saveWorkToFile; lastPersisted is its baseline timestamp,
     * compared by save and the incomplete-application checks to detect newer content.
     */
    private File workPersistFile = null;
    private long lastPersisted = 0;
    
    private static final String LEFT_PARENTHESIS = "(";
    private static final String RIGHT_PARENTHESIS = ")";
    /**
     * Shared, read-only table of reserved words that replaceReservedWord scans for; filled once in
     * the static block.
     */
    private static ArrayList reservedWords = null;
    
    /**
     * Attachments of linked processes, supplied by callers and searched by getAttachment(procId,
     * attId) when procId is non-zero.
     */
    private List<Attachment> relatedAttachments = null;

    static final String SERVER_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    
    static {
        // Words flagged true take a parenthesized parameter, such as $$Variable(name). The three
        // variable forms are the only ones with that flag, and replaceReservedWord recognises them
        // by the substring "Variable".
        reservedWords = new ArrayList();
        reservedWords.add(new ReservedWord("$$Initiator", false));
        reservedWords.add(new ReservedWord("$$Variable", true));
        reservedWords.add(new ReservedWord("$$DVariable", true));
        reservedWords.add(new ReservedWord("$$GVariable", true));
        reservedWords.add(new ReservedWord("$$ProcName", false));
        reservedWords.add(new ReservedWord("$$ProcDscpt", false));
        reservedWords.add(new ReservedWord("$$ActDeadlineDTime", false));
        reservedWords.add(new ReservedWord("$$ActName", false));
        reservedWords.add(new ReservedWord("$$ProcDeadlineDTime", false));
        reservedWords.add(new ReservedWord("$$[Activity.Description]", false));
    }

    public BasicHandler() {

    }
    
    /**
     * Builds a handler from the current request. Session info must be set before the login-user
     * query, because that query reads UserID from it. The setters also push session objects into
     * curWork. Missing session or context attributes simply leave the matching fields null.
     */
    public BasicHandler(HttpServletRequest request) 
    {
        this.language = (String)request.getSession().getAttribute("Language");
        this.dateFormat = (DateFormatUtil)request.getSession().getAttribute("dateFormat");
        ServletContext application = request.getSession().getServletContext();
        this.res = (ResourceBag)application.getAttribute("res");
        this.loginUser = (XMLResultSet)request.getSession().getAttribute("LoginUser");
        setHWSessionInfo((HWSessionInfo)request.getSession().getAttribute("hwSessionInfo"));
        setHWSession(new HWSessionFactory().newInstance());
        // Only the first handler in a session queries the server for the user; the parsed result
        // is stored as "LoginUser" so later handlers reuse it.
        if(this.loginUser == null ) {
            try {
                  HWFilter hwXMLFilter = new HWFilter();
                  hwXMLFilter.setName("HWUsers");
                  // Filters the user list to the row whose ID equals the session's UserID, so the
                  // result set is expected to hold one row.
                  hwXMLFilter.addFilter("ID", "=", this.hwSessionInfo.get("UserID"));    
                InputStream resultStream = this.hwSession.getUsers(this.hwSessionInfo.toString(), hwXMLFilter.toByteArray());
                this.loginUser = new XMLResultSetImpl();
                this.loginUser.parse(resultStream);
                request.getSession().setAttribute("LoginUser", this.loginUser);
            }catch (HWException e) {
                logger.trace(e);    
            }
        }        
    }
    
    public void setHWSession(HWSession hwSession) 
    {
        this.hwSession = hwSession;
        this.curWork.setHWSession(this.hwSession);
    }
    
    public HWSession getHWSession() 
    {
        return hwSession;
    }
    
    public void setHWSessionInfo(HWSessionInfo hwSessionInfo) 
    {
        this.hwSessionInfo = hwSessionInfo;
        this.curWork.setHWSessionInfo(this.hwSessionInfo);
    }
    
    public HWSessionInfo getHWSessionInfo() 
    {
        return hwSessionInfo;
    }
    
    public void setUserName(String userName) 
    {
        this.userName = userName;
    }
    
    public String getUserName() 
    {
        return this.userName;
    }
    
    public void setJobTitle(String jobTitle) 
    {
        this.jobTitle = jobTitle;
    }
    
    public String getJobTitle() 
    {
        return this.jobTitle;
    }

    public void setDepartmentName(String departmentName) 
    {
        this.departmentName = departmentName;
    }
    
    public String getDepartmentName() 
    {
        return this.departmentName;
    }
    
    public void setTimeZoneId(String timeZoneId) 
    {
        this.timeZoneId = timeZoneId;
    }
    
    public String getTimeZoneId() 
    {
        return this.timeZoneId;
    }
    
    public ProcessInstance getProcessInstance() 
    {
        return curWork.getProcessInstance();
    }
    
    public Work getWork() {
        return this.curWork;
    }
    
    /**
     * The assignment inside the call stores the value in this handler and forwards the same value
     * to curWork in one step; setProcessId, setWorkId and setReadOnly follow the same pattern.
     */
    public void setServerId(String serverId) 
    {
        this.curWork.setServerId(this.serverId = serverId);
    }
    
    public String getServerId() 
    {
        return serverId;
    }
    
    public void setProcessId(int processId) 
    {
        this.curWork.setProcessId(this.processId = processId);
    }
    
    public int getProcessId() 
    {
        return processId;
    }
    
    public void setWorkId(int workId) 
    {
        this.curWork.setWorkId(this.workId = workId);
    }
    
    public int getWorkId() 
    {
        return workId;
    }
    
    public void setArchived(boolean archived) 
    {
        this.archived = archived;
    }
    
    public boolean getArchived() 
    {
        return archived;
    }
    
    public boolean getCompleted() 
    {
        return curWork.getCompleted();
    }
    
    public int getActivityId() 
    {
        return curWork.getActivityId();
    }
    
    public char getActivityType() 
    {
        return curWork.getActivityType();
    }
    
    public int getActivityAuthority() 
    {
        return curWork.getActivityAuthority();
    }
    
    public boolean checkActivityAuthority(int authority) 
    {
        return curWork.checkActivityAuthority(authority);
    }
    
    public ProcessDefinition getSubprocessDefinition() 
    {
        return curWork.getSubprocessDefinition();
    }
    
    public int getResponseGroupId() 
    {
        return curWork.getResponseGroupId();
    }
    
    public void setResponseId(int responseId) 
    {
        curWork.setResponseId(responseId);
    }
    
    public int getResponseId() 
    {
        return curWork.getResponseId();
    }
    
    public void setSqlParameters(String sqlParameters) 
    {
        this.curWork.setSqlParameters(sqlParameters);
    }
    
    public String getSqlParameters() 
    {
        return this.curWork.getSqlParameters();
    }

    public void setAuthority(int authority) 
    {
        this.authority = authority;
    }
    
    public int getAuthority() 
    {
        return authority;
    }
    
    /**
     * True only when every bit of the argument is set in the handler mask. Example: mask 6 (binary
     * 110) and argument 4 gives 4 & 6 = 4, so true; argument 5 gives 5 & 6 = 4, which differs from
     * 5, so false.
     */
    public boolean checkAuthority(int authority) 
    {
        return (authority == (authority & this.authority));
    }
    
    public void setReadOnly(boolean readOnly) 
    {
        this.curWork.setReadOnly(this.readOnly = readOnly);
    }
    
    public boolean getReadOnly() 
    {
        return this.readOnly;
    }
    
    public String getVariableName(int variableSeq) 
    {
        return curWork.getVariableName(variableSeq);
    }
    
    public String getInVariableFile(int variableSeq) 
    {
        return curWork.getInVariableFile(variableSeq);
    }
    
    public String getInVariableFile(String varName, String varScope) 
    {
        return curWork.getInVariableFile(varName, varScope);
    }
    
    public String getOutVariableFile(int variableSeq) 
    {
        return curWork.getOutVariableFile(variableSeq);
    }
    
    public String getOutVariableFile(String varName, String varScope) 
    {
        return curWork.getOutVariableFile(varName, varScope);
    }

    public void updateOutVariableFile(int variableSeq, boolean isSameName) throws HWException 
    {
        curWork.updateOutVariableFile(variableSeq, isSameName);
    }
    
    public void updateOutVariableFile(String varName, String varScope, boolean isSameName) throws HWException 
    {
        curWork.updateOutVariableFile(varName, varScope, isSameName);
    }
    
    /**
     * Loads the work item into curWork, then scans its variables to set the two next-assignable
     * flags. The archived flag is copied into curWork first so the load reads the right store.
     */
    public void getData() throws HWException 
    {
        curWork.setArchived(archived);
        try {
            // Clears the cached required-actions map so it is rebuilt from the newly loaded
            // activity info on next access.
            this.requiredActions = null;
            curWork.getData();
        }
        catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("exception occurred during Work.getData");
                e.printStackTrace();
            }
        }
        
        Collection vars = curWork.getVariables().values();
        Iterator it = vars.iterator();
        // Both flags are reset before the scan so a reload never keeps values from a previous
        // item.
        this.nextApplicationAssignable = false;
        this.nextUserAssignable = false;
        while (it.hasNext()) {
            Variable var = (Variable) it.next();
            Class type = var.getType();
            // Only instance-scope ("I") variables count; a Participant-typed one makes the next
            // user assignable, an Application-typed one the next application.
            if (!"I".equals(var.getScope())) {
                continue;
            }
            if (Participant.class == type) {
                nextUserAssignable = true;
            }
            if (Application.class == type) {
                this.nextApplicationAssignable = true;
            }
            // Stops early once both flags are true, since later variables cannot change the
            // outcome.
            if (nextUserAssignable && this.nextApplicationAssignable) {
                break;
            }
        }
    }

    public void reject() throws HWException 
    {
        curWork.reject();
    }
    
    public void forward(String memberId) throws HWException 
    {
        curWork.forward(memberId);
    }
    
    /**
     * Folds file-based edits into curWork before saving. The persisted Work file is merged only
     * when its timestamp is newer than lastPersisted. The variables file is always offered,
     * because updateVariableDataFromSerialization does its own timestamp check. Both merges must
     * run before curWork.save, or edits made only in the files would be lost.
     */
    public void save(int completeOption) throws HWException 
    {
        if ((null != workPersistFile) && (workPersistFile.lastModified() > this.lastPersisted)) {
            updateWorkDataFromPersistence();
        }
        if (null != variablesFile) {
            updateVariableDataFromSerialization();
        }
        curWork.save(completeOption);
    }
    
    public void checkOut(boolean forceCheckout) throws HWException 
    {
        curWork.checkOut(forceCheckout);
    }
    
    public void checkOut(boolean forceCheckout, String checkOutUser) throws HWException 
    {
        curWork.checkOut(forceCheckout, checkOutUser);
    }
    
    public String getCheckOutUserId() 
    {
        return curWork.getCheckOutUserId();
    }
    
    public void undoCheckOut() throws HWException 
    {
        curWork.undoCheckOut();
    }
    
    public void checkIn() throws HWException 
    {
        curWork.checkIn();
    }
    
    /**
     * Looks up a variable in instance scope ("I"), the same scope replaceReservedWord maps
     * $$Variable to.
     */
    public Variable getVariable(String varName) {
        return this.getVariable(varName, "I");
    }
    
    public Variable getVariable(String varName, String varScope) {
        Variable ret = curWork.getVariable(varName, varScope);
        return ret;
    }
    
    public Map getVariables() 
    {
        return curWork.getVariables();
    }
    
    /**
     * Lazily writes the current variables result set to a new temp file, named with prefix
     * "_hwjwf" and suffix ".tmp", and returns it. Later calls return the same file without
     * rewriting it.
     */
    public File getVariablesFile() {
        if (this.variablesFile == null) {
            XMLResultSet xrsVars = curWork.getVariablesResultSet();
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("will make variables file...");
                }
                // A fresh temp file is created only on first use; clearData deletes it, but the
                // field keeps pointing at it until dispose.
                this.variablesFile = File.createTempFile("_hwjwf", ".tmp");
                if (logger.isDebugEnabled()) {
                    logger.debug("variables file: " + this.variablesFile);
                    logger.debug("will serialize variables xml...");
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(this.variablesFile));
                xrsVars.serialize(bos);
                bos.flush();
                bos.close();
                // The file's own modification time becomes the baseline, so only writes made after
                // this one count as external edits in updateVariableDataFromSerialization.
                this.lastVariablesSerialized = this.variablesFile.lastModified();
                if (logger.isDebugEnabled()) {
                    logger.debug("finished serializing variables xml...");
                }
            }
            catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("exception occurred during serialization of variables xml...");
                    e.printStackTrace();
                }
            }
        }
        return this.variablesFile;
    }
    
    public List getUserResponses() 
    {
        return curWork.getUserResponses();
    }

    /**
     * Linear scan of the item's user responses for the one whose integer ID field matches; returns
     * null when none matches.
     */
    public UserResponse getUserResponse(int responseId) 
    {
        Iterator it = curWork.getUserResponses().iterator();
        while (it.hasNext()) {
            UserResponse ur = (UserResponse) ((UserResponse) it.next());
            if (responseId == ur.getIntFieldValue("ID")) {
                return ur;
            }
        }
        return null;
    }
    
    /**
     * Returns the response-information value of the matching response, or -1 when the id is
     * unknown.
     */
    public int getUserResponseInfo(int responseId) 
    {
        UserResponse ur = getUserResponse(responseId);
        if (ur != null) {
            return ur.getResponseInformation();
        }
        return -1;
    }

    /**
     * Same scan as getUserResponse but returns the NAME field; an unknown id yields an empty
     * string rather than null.
     */
    public String getUserResponseName(int responseId) 
    {
        Iterator it = curWork.getUserResponses().iterator();
        while (it.hasNext()) {
            UserResponse ur = (UserResponse) ((UserResponse) it.next());
            if (responseId == ur.getIntFieldValue("ID")) {
                return ur.getFieldValue("NAME");
            }
        }
        return "";
    }
    
    public Application getApplication(int appId) 
    {
        return curWork.getApplication(appId);
    }

    public List getApplications() 
    {
        return curWork.getApplications();
    }

    public Attachment getAttachment(int attId) 
    {
        return curWork.getAttachment(attId);
    }
        
    public void removeAttachment(int attId) 
    {
        curWork.removeAttachment(attId);
    }
    
    public List getAttachments() 
    {
        return curWork.getAttachments();
    }
    
    /**
     * With forceLoad the attachment list is reloaded from the work item first, so newly added
     * server-side attachments appear.
     */
    public List getAttachments(boolean forceLoad) throws Exception {
        if(forceLoad) reloadAttachment();
        return getAttachments();
    }

    /**
     * Creates an attachment on curWork and stamps it with the creator id from session info key
     * "UserID", the creator name when known, and DIGITALSIGNATURE 'N'. A null result from curWork
     * is returned unchanged.
     */
    public Attachment addAttachment() 
    {
        Attachment att = curWork.addAttachment();
        if(null != att) {
            att.setFieldValue("CREATOR", hwSessionInfo.get("UserID"));
            if (null != userName)
                att.setFieldValue("CREATORNAME", userName);
            att.setFieldValue("DIGITALSIGNATURE", 'N');
        }
        return att;
    }
    
    /**
     * True when a freshly reloaded comment list contains a comment on the current work item whose
     * creator equals userID.
     */
    public boolean existsComment(String userID) {
        try {
            // Passing true forces a reload, so comments added by other sessions are seen.
            List commList = getComments(true);
            for(Iterator it = commList.iterator(); it.hasNext(); ) {
                Comment comm = (Comment)it.next();
                if(this.getWorkId() == comm.getWorkitemSeq() && userID.equals(comm.getCreatorID())) {
                    return true;
                }
            }
            return false;
        }catch(Exception e) {
            // Any exception during reload or matching is reported as false, so callers cannot tell
            // a failure from "no comment".
            return false;
        }
    }

    public Comment getComment(int commId) {
        return curWork.getComment(commId);
    }
    
    public void removeComment(int commId) {
        curWork.removeComment(commId);
    }
    
    public List getComments() {
        return curWork.getComments();
    }
    
    public List getComments(boolean reload) {
        return curWork.getComments(reload);
    }
    
    /**
     * Returns the first comment of the given type that belongs to the current work item, using the
     * cached list without reloading; null when none matches or the list is null.
     */
    public Comment getDraftComment(String type)
    {
        List comments = getComments();
        if(comments != null) {
            for(int i=0;i<comments.size();i++) {
                Comment comment = (Comment)comments.get(i);
                if(type.equals(comment.getType()) && comment.getWorkitemSeq() == getWorkId())
                    return comment;
            }
        }
        return null;
    }
    
    /**
     * Creates a comment and stamps it from handler state: creator id from session info key
     * "USERID", plus job title, department and creator name only when they are set.
     */
    public Comment addComment() 
    {
        Comment comm = curWork.addComment();
        if (null != comm) {
            comm.setFieldValue("CREATORID", hwSessionInfo.get("USERID"));
            if (null != jobTitle)
                comm.setFieldValue("JOBTITLE", jobTitle);
            if (null != departmentName)
                comm.setFieldValue("DEPTNAME", departmentName);
            if (null != userName)
                comm.setFieldValue("CREATORNAME", userName);
        }
        return comm;
    }
    
    /**
     * Starts from curWork's own answer. When that answer is true and the persisted Work file is
     * newer than its baseline, it re-checks using the file's completion states. The result stays
     * true only if some incomplete mandatory, updatable application is missing from the file or is
     * also incomplete there.
     */
    public boolean hasIncompletedMandatoryApplication() 
    {
        boolean incompletedMandatoryApplication = curWork.hasIncompletedMandatoryApplication();
        
        if(incompletedMandatoryApplication && (null != workPersistFile) && (workPersistFile.lastModified() > this.lastPersisted)) {
            // If the file cannot be loaded, the original answer from curWork is kept.
            Work serWork = WorkPersistUtil.loadWorkFromFile(workPersistFile);
            if(null != serWork) {
                boolean newIncompletedMandatoryApplication = false;
                List applications = curWork.getApplications();
                for (Iterator it = applications.iterator(); it.hasNext(); ) {
                    Application app = (Application) it.next();
                    if (app.getCompleted()) {
                        continue;
                    }
                    
                    // Type is Mandatory and Updatable
                    if ('M' != app.getCharFieldValue("MANDATORY")) {
                        continue;
                    }
                    if ('U' != app.getCharFieldValue("UPDATABLE")) {
                        continue;
                    }
                    
                    // Applications are matched by id between the live Work and the one loaded from
                    // the file.
                    Application serApp = serWork.getApplication(app.getId());
                    if(null == serApp) {
                        newIncompletedMandatoryApplication = true;
                        break;
                    } else {
                        if(!(serApp.getCompleted())) {
                            newIncompletedMandatoryApplication = true;
                            break;
                        }
                    }
                }
                // Reached only with a loaded file: false here means every candidate application
                // was completed in the file.
                incompletedMandatoryApplication = newIncompletedMandatoryApplication;
            }
        }
        return incompletedMandatoryApplication;
    }
    
    /**
     * Same re-check as hasIncompletedMandatoryApplication, but for applications whose MANDATORY
     * field is 'W'. A newer persisted file can turn a true from curWork into false when all such
     * updatable applications are completed there.
     */
    public boolean hasIncompletedApplicationToBeWarned() 
    {
        boolean incompletedAppToBeWarned = curWork.hasIncompletedApplicationToBeWarned();

        if(incompletedAppToBeWarned && (null != workPersistFile) && (workPersistFile.lastModified() > this.lastPersisted)) {
            Work serWork = WorkPersistUtil.loadWorkFromFile(workPersistFile);
            if(null != serWork) {
                boolean newIncompletedAppToBeWarned = false;
                List applications = curWork.getApplications();
                for (Iterator it = applications.iterator(); it.hasNext(); ) {
                    Application app = (Application) it.next();
                    if (app.getCompleted()) {
                        continue;
                    }
                    
                    // Type is warnable and Updatable
                    if ('W' != app.getCharFieldValue("MANDATORY")) {
                        continue;
                    }
                    if ('U' != app.getCharFieldValue("UPDATABLE")) {
                        continue;
                    }
                    
                    Application serApp = serWork.getApplication(app.getId());
                    if(null == serApp) {
                        newIncompletedAppToBeWarned = true;
                        break;
                    } else {
                        if(!(serApp.getCompleted())) {
                            newIncompletedAppToBeWarned = true;
                            break;
                        }
                    }
                }
                incompletedAppToBeWarned = newIncompletedAppToBeWarned;
            }
        }
        return incompletedAppToBeWarned;
    }
    
    /**
     * Returns the first application of type 'H' whose INVOKEDMETHOD matches compareUrl, or null.
     * With wantPartialMatch it accepts any URL containing compareUrl; otherwise the URL must be
     * exactly equal.
     */
    public Application lookupUrlApplication(String compareUrl, boolean wantPartialMatch) 
    {
        List applications = curWork.getApplications();
        if (null != applications) {
            for (int i = 0; i < applications.size(); i++) {
                Application app = (Application) applications.get(i);
                if ('H' == app.getCharFieldValue("TYPE")) {
                    String url = app.getFieldValue("INVOKEDMETHOD");
                    // Example: URL "/forms/a.jsp?x=1" matches compareUrl "a.jsp" in partial mode
                    // but not in exact mode.
                    if(wantPartialMatch) {
                        if(-1 < url.indexOf(compareUrl))
                            return app;
                    } else {
                        if (url.equals(compareUrl)) 
                            return app;
                    }
                }
            }
        }
        return null;
    }
    
    public int getMandatoryAttachmentCount() 
    {
        return curWork.getMandatoryAttachmentCount();
    }
    
    public void setMandatoryAttachmentCount(int count) 
    {
        curWork.setMandatoryAttachmentCount(count);
    }

    public int getAttachmentCountOnTheActivity() 
    {
        return curWork.getAttachmentCountOnTheActivity();
    }
    
    public boolean getMandatoryAttachmentsAdded() 
    {
        return curWork.getMandatoryAttachmentsAdded();
    }
    
    /**
     * Releases the loaded data and deletes both temp files if they exist. The File fields
     * themselves are left set, and dispose clears them.
     */
    public void clearData() 
    {
        if (null != curWork) {
            curWork.clearData();
        }
        if (null != variablesFile && variablesFile.exists()) {
            variablesFile.delete();
            
        }
        if (null != workPersistFile && workPersistFile.exists()) {
            workPersistFile.delete();
        }
        // Dropping the cache forces the required-actions map to be rebuilt for whatever data is
        // loaded next.
        this.requiredActions = null;
    }
    
    public boolean getNextUserAssignable() 
    {
        return this.nextUserAssignable;
    }
    
    public boolean getNextApplicationAssignable() 
    {
        return this.nextApplicationAssignable;
    }

    /**
     * Writes curWork through WorkPersistUtil and records the file's timestamp as the baseline;
     * only a later modification of that file makes save and the incomplete-application checks read
     * it back.
     */
    public void saveWorkToFile() {
        this.workPersistFile = WorkPersistUtil.saveWorkToFile(this.curWork);
        this.lastPersisted = this.workPersistFile.lastModified();
    }
    
    public File getWorkPersistFile() {
        return this.workPersistFile;
    }

    public void setNeedToCheckPassword(boolean needToCheckPassword) {
        this.needToCheckPassword = needToCheckPassword;
    }
    
    public boolean getNeedToCheckPassword() {
        return this.needToCheckPassword;
    }

    /**
     * Reads the variables file back into curWork when it changed after the last write or read: it
     * parses the XML keyed on NAME, installs it as the variables result set and rebuilds the
     * variable map from it.
     */
    public void updateVariableDataFromSerialization() {
        if (null == this.variablesFile) {
            return;
        }
        // An unchanged file (timestamp not after the baseline) means no external edits, so the
        // current variables are kept.
        if (this.variablesFile.lastModified() <= this.lastVariablesSerialized) {
            return;
        }
        XMLResultSet xrsVars = new XMLResultSetImpl();
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(this.variablesFile));
            // The lookup field is set before parsing so the result set can be addressed by
            // variable name when the map is rebuilt.
            xrsVars.setLookupField("NAME");
            xrsVars.parse(bis);
            bis.close();
            
            curWork.setVariablesResultSet(xrsVars);
            curWork.reconstructVariablesMap();
        }
        catch (Exception e) {
        }
        // The baseline moves to the current time even if parsing failed above, so the same file
        // version is not parsed again on the next save.
        this.lastVariablesSerialized = System.currentTimeMillis();
    
    }

    public int getAvailableCompleteOptions(boolean refresh) 
    {
        return curWork.getAvailableCompleteOptions(refresh);
    }

    public void valueBound(HttpSessionBindingEvent event)
    {
    }

    /**
     * Called by the servlet container when this object leaves the session. clearData must run
     * before dispose, since dispose nulls curWork and the File fields that clearData uses.
     */
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        clearData();
        dispose();
    }

    /**
     * Drops references to session objects, the work item and temp files; after this the handler
     * cannot be used for work-item calls.
     */
    public void dispose() {
        this.hwSession = null;
        this.hwSessionInfo = null;
        this.serverId = null;
        this.curWork = null;
        this.userName = null;
        this.jobTitle = null;
        this.departmentName = null;
        this.timeZoneId = null;
        this.variablesFile = null;
        this.workPersistFile = null;
        this.requiredActions = null;
    }

    /**
     * Merges the persisted Work file into curWork. It copies each variable whose saved value is
     * non-null and differs from the live one, and marks 'H'-type applications completed when the
     * file says so. Each change is written with update(). Completion only ever moves from false to
     * true here.
     */
    private void updateWorkDataFromPersistence() {
        Work serWork = WorkPersistUtil.loadWorkFromFile(this.workPersistFile);
        if(null == serWork) {
            return;
        }

        Map varMap = curWork.getVariables();
        for(Iterator it = varMap.values().iterator(); it.hasNext();) {
            Variable var = (Variable) it.next();
            // Variables are paired by both name and scope, so a same-named variable in another
            // scope is not affected.
            Variable serVar = serWork.getVariable(var.getName(), var.getScope());
            if(null != serVar) {
                Object serVarValue = serVar.getValue();
                if(null != serVarValue && !(serVarValue.equals(var.getValue()))) {
                    var.setValue(serVarValue);
                    var.update();
                }
            }
        }
        
        List appList = curWork.getApplications();
        for(Iterator it = appList.iterator(); it.hasNext();) {
            Application app = (Application) it.next();
            if('H' == app.getCharFieldValue("TYPE")) {
                Application serApp = serWork.getApplication(app.getId());
                if(null != serApp) {
                    if(serApp.getCompleted() && !(app.getCompleted())) {
                        app.setCompleted(true);
                        app.update();
                    }
                }
            }
        }
        // Advancing the baseline to now stops the same file content from being merged again on the
        // next save.
        this.lastPersisted = System.currentTimeMillis();
    }
    
    public CustomAttribute getCustomAttribute(String objectType, int objectSeq, String attributeName) throws Exception {
        return this.curWork.getCustomAttribute(objectType, objectSeq, attributeName);
    }
    
    /**
     * Replaces reserved words in str with item data. First it collects every occurrence of each
     * reserved word, then it substitutes each collected occurrence by kind. A null str is returned
     * as is, and text without "$$" is returned untouched without scanning.
     */
    public String replaceReservedWord(String str)
    {
        String replacedString = str;
        List reservedWordInfos = new ArrayList();
        if (null != str) {
            
            if(-1 == str.indexOf("$$")){
                return str;
            }
            
            // All occurrences are collected before any replacement, so positions refer to the
            // original string.
            for(int i=0;i<reservedWords.size();i++) {
                gathering(reservedWordInfos, str, (ReservedWord)reservedWords.get(i));
            }
            
            ReservedWordInfo info = null;
            String replaceValue = null;
            for(int i=0;i<reservedWordInfos.size();i++) {
                replaceValue = null;
                info = (ReservedWordInfo)reservedWordInfos.get(i);
                // Covers $$Variable, $$DVariable and $$GVariable; the parameter in parentheses is
                // the variable name and the word itself picks the scope. Example:
                // "$$GVariable(total)" looks up variable "total" in scope "G".
                if(info.reservedWord.indexOf("Variable") > -1) {       
                    replaceValue = this.findVariableValue(info.param, info.getVariableScope());
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);                                
                }
                else if ("$$ProcName".equalsIgnoreCase(info.reservedWord)) {
                    replaceValue = this.getProcessInstance().getFieldValue("NAME");
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);
                }
                else if("$$ProcDscpt".equalsIgnoreCase(info.reservedWord)) {
                    replaceValue = this.getProcessInstance().getFieldValue("DESCRIPTION");
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);
                }
                else if ("$$ProcDeadlineDTime".equalsIgnoreCase(info.reservedWord)) {
                    // The deadline is formatted with a new DateFormatUtil in server format. A
                    // formatting error prints the stack trace and substitutes an empty string,
                    // while a missing deadline leaves replaceValue null.
                    Date deadline = this.getProcessInstance().getDateFieldValue("DEADLINEDTIME");
                    if (null != deadline) {
                        try {
                            replaceValue = (new DateFormatUtil()).formatToServer(deadline);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            replaceValue = "";
                        }
                    }
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);
                }
                else if("$$ActName".equalsIgnoreCase(info.reservedWord)) {
                    replaceValue = this.curWork.getActivityName();
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);
                }
                else if ("$$ActDeadlineDTime".equalsIgnoreCase(info.reservedWord)) {
                    Date deadline = this.curWork.getActivityDeadline();
                    if (null != deadline) {
                        try {
                            replaceValue = (new DateFormatUtil()).formatToServer(deadline);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            replaceValue = "";
                        }
                    }
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);
                }
                else if("$$Initiator".equalsIgnoreCase(info.reservedWord)) {
                    replaceValue = this.getProcessInstance().getFieldValue("INITIATORID");
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);
                }
                else if("$$[Activity.Description]".equalsIgnoreCase(info.reservedWord)) {
                    replaceValue = this.getWork().getFieldValue("DESCRIPTION");
                    replacedString = StringUtils.replace(replacedString, info.tobeReplacedWord, replaceValue);
                }
            }
            return replacedString;
        }
        return str;
    }
    
    
    
    /**
     * Returns the variable's original value, or an empty string when no variable of that name
     * exists in the scope.
     */
    private String findVariableValue(String variableName, String scope)
    {
        Variable var = this.getVariable(variableName, scope);
        if (null == var) {
            return "";
        }
        return var.getOrininalValue();
    }
    
    /**
     * Appends every occurrence of one reserved word to the list, resuming each search just past
     * the previous match's end so overlapping or repeated matches are found in order.
     */
    private void gathering(List reservedWordInfos, String originalStr, ReservedWord reservedWord)
    {
        int startOffset = 0;
        
        ReservedWordInfo item = null;
        do {
            item = getReplaceInfo(originalStr, reservedWord, startOffset);
            if(null != item) {
                reservedWordInfos.add(item);
                startOffset = item.endPos + 1;
            }
        } while(null != item);
    }
    
    /**
     * Finds the next occurrence of a reserved word at or after startOffset and records its span,
     * with endPos inclusive, and its parameter. Returns null when the word is absent, or when a
     * parameterized word has no ")" after it.
     */
    private ReservedWordInfo getReplaceInfo(String originalStr, ReservedWord reservedWord, int startOffset)
    {
        ReservedWordInfo info = null;
        int start = originalStr.indexOf(reservedWord.word, startOffset);
        if(-1 == start){
            return null;
        }
        
        String param = null;
        // Without a parameter the span is just the word. Example: "$$ActName" at index 0 gives end
        // 0 + 9 - 1 = 8.
        int end = start + reservedWord.word.length() - 1;
        if(reservedWord.hasParam) {
            // For parameterized words the span extends to the first ")" after the word, and the
            // parameter is the trimmed text between the first "(" after the word and that ")".
            // Example: in "Hi $$Variable( amount ) now", start is 3, "(" is at 13, ")" at 22,
            // param is "amount", and the replaced text is "$$Variable( amount )".
            end = originalStr.indexOf(RIGHT_PARENTHESIS, start);
            if(-1 == end) {
                return null;
            }
            int leftParenthesis = originalStr.indexOf(LEFT_PARENTHESIS, start);
            param = originalStr.substring(leftParenthesis + 1, end).trim();
        }
        info = new ReservedWordInfo();
        info.reservedWord = reservedWord.word;
        info.startPos = start;
        info.endPos = end;
        // The exact original text is kept, including spaces inside the parentheses, so
        // substitution matches what the user typed.
        info.tobeReplacedWord = originalStr.substring(start, end + 1);
        info.param = param;
        
        return info;
    }
    
    public void setFormData(String formDataString) throws JSONException {
        this.curWork.setFormData(formDataString);
    }
    
    /**
     * A reserved word and whether it is followed by a parenthesized parameter.
     */
    private static class ReservedWord
    {
        String word = null;
        boolean hasParam = false;
        
        
        public ReservedWord(String word, boolean hasParam)
        {
            this.word = word;
            this.hasParam = hasParam;
        }
        
    }
    
    /**
     * One located occurrence of a reserved word in the source string, with inclusive start and end
     * positions, the literal text to replace and the parameter if any.
     */
    private class ReservedWordInfo
    {
        int startPos = -1;
        int endPos = -1;
        String reservedWord = null;
        String tobeReplacedWord = null;
        String param = null;
        
        /**
         * Maps a variable reserved word to its scope code, ignoring case: $$GVariable to "G",
         * $$DVariable to "D", $$Variable to "I", and anything else to an empty string.
         */
        public String getVariableScope()
        {
            if (null == this.reservedWord) {
                return "";
            }
            if (this.reservedWord.equalsIgnoreCase("$$gvariable")) {
                return "G";
            }
            if (this.reservedWord.equalsIgnoreCase("$$dvariable")) {
                return "D";
            }
            if (this.reservedWord.equalsIgnoreCase("$$variable")) {
                return "I";
            }
            return "";
        }
    }
    
    

    
    /**
     * True when bit 2 of the activity info is set and the work item has a positive reply-to work
     * id; isActionEnabled uses it for the reply action.
     */
    public boolean replyable(){
        return (2 == (this.getActivityInfo() & 2)) && (0 < this.curWork.getReplyToWorkId());
    }
    
    public Date getDeadline(){
        return this.curWork.getDeadline();
    }
    
    public String getParticipantName(){
        return this.curWork.getParticipantName();
    }
    
    public String getProcessName(){
        return this.curWork.getProcessName();
    }

    public String getActivityName(){
        return this.curWork.getActivityName();
    }
    
    public int getActivityInfo(){
        return this.curWork.getActivityInfo();
    }
    
    /**
     * Lazily built cache of required actions keyed by the REQ_ constants; reset to null by
     * getData, clearData and dispose.
     */
    private Map requiredActions = null;
    
    /**
     * Builds the map once from the activity info bits, the mandatory attachment count and the
     * mandatory applications, then returns the cached map. The setters below change it in place
     * until it is reset.
     */
    public Map getRequiredActions() {
    	if (requiredActions == null) {
            int activityInfo = getActivityInfo();
            requiredActions = new HashMap();
            
            // Example: activity info 22 (16 + 4 + 2) adds REQ_ADD_COMMENT and
            // REQ_ADD_COMMENT_FOR_REJECTION, but not REQ_READ_COMMENT because 22 & 8 is 0.
            if(8 == (activityInfo & 8))
                requiredActions.put(REQ_READ_COMMENT, new Boolean(true));
            if(16 == (activityInfo & 16))
                requiredActions.put(REQ_ADD_COMMENT, new Boolean(true));
            if((2 == (activityInfo & 2)) && (4 == (activityInfo & 4)))
                requiredActions.put(REQ_ADD_COMMENT_FOR_REJECTION, new Boolean(true));
            // The attachment entry stores the required count as an Integer rather than a Boolean.
            if(0 < getMandatoryAttachmentCount())
                requiredActions.put(REQ_ADD_ATTACHMENT, new Integer(getMandatoryAttachmentCount()));
            
            // Mandatory applications are stored as a list under REQ_VIW_APPS only when there is at
            // least one.
            List<Application> mandatoryApps = new ArrayList<Application>();
            List applications = curWork.getApplications();
            Iterator it = applications.iterator();
            while (it.hasNext()) {
                Application app = (Application) it.next();
                if (app.isMandatory())
                	mandatoryApps.add(app);
            }
            if (0 < mandatoryApps.size())
                requiredActions.put(REQ_VIW_APPS,mandatoryApps);
        }
        return requiredActions;
    }
    
    /**
     * Builds the map if needed, then tests key presence only; the stored value is never read here.
     */
    public boolean isRequiredAction(String reqID) {
    	getRequiredActions();
    	return requiredActions.containsKey(reqID);
    }

    /**
     * Only four keys count here; REQ_ADD_COMMENT_FOR_REJECTION alone does not make this true.
     */
    public boolean hasRequiredAction() {
    	return
    	isRequiredAction(REQ_ADD_ATTACHMENT) || 
    	isRequiredAction(REQ_ADD_COMMENT) ||
    	isRequiredAction(REQ_READ_COMMENT) || 
    	isRequiredAction(REQ_VIW_APPS);
    }

    public static final String REQ_ADD_COMMENT = "REQ_ADD_COMMENT";
    public static final String REQ_READ_COMMENT = "REQ_READ_COMMENT";
    public static final String REQ_ADD_ATTACHMENT = "REQ_ADD_ATTACHMENT";
    public static final String REQ_VIW_APPS = "REQ_VIW_APPS";
    public static final String REQ_ADD_COMMENT_FOR_REJECTION = "REQ_ADD_COMMENT_FOR_REJECTION";
    /**
     * Builds the map first so the override lands in the cached map and is not replaced by a later
     * lazy build. false removes the key, because presence alone marks an action as required.
     */
    public void setCommentRequired(boolean val) {
    	getRequiredActions();
    	if (val)
    		requiredActions.put(REQ_ADD_COMMENT,val);
    	else
    		requiredActions.remove(REQ_ADD_COMMENT);
	}
    public void setReadCommentRequired(boolean val) {
    	getRequiredActions();
    	if (val)
    		requiredActions.put(REQ_READ_COMMENT,val);
    	else
    		requiredActions.remove(REQ_READ_COMMENT);
	}
    /**
     * Keeps the map and curWork's mandatory attachment count in step; a count of zero or less
     * removes the requirement and sets the count to 0.
     */
    public void setAttachmentRequired(int count) {
    	getRequiredActions();
    	if (count > 0) {
    		requiredActions.put(REQ_ADD_ATTACHMENT,new Integer(count));
    		setMandatoryAttachmentCount(count);
    	} else {
    		requiredActions.remove(REQ_ADD_ATTACHMENT);
    		setMandatoryAttachmentCount(0);
    	}
	}

    public void reloadAttachment() throws HWException 
    {
    	curWork.reloadAttachment();
    }
    
    
    /**
     * Translates a legacy mode name beginning with "BASIC_NO" (case-sensitive prefix) into the
     * list of new mode tokens; the name itself is compared ignoring case. Any other input returns
     * null, and a matching prefix with an unknown name returns an empty list.
     */
    public ArrayList<String> convertOldWihmode(String wihmode) throws Exception {

        if (wihmode != null && wihmode.startsWith("BASIC_NO")) {
            ArrayList<String> newWihmode = new ArrayList();

            // Example: "BASIC_NOAPPTOOLBAR" becomes ["noapptab", "notoolbar"], and "BASIC_NONE"
            // becomes ["none"].
            if (BasicHandler.BASIC_NOAPP.equalsIgnoreCase(wihmode))
                newWihmode.add(BasicHandler.noapptab);
            else if (BasicHandler.BASIC_NOATTACH.equalsIgnoreCase(wihmode))
                newWihmode.add(BasicHandler.noattachment);
            else if (BasicHandler.BASIC_NOTOOLBAR.equalsIgnoreCase(wihmode))
                newWihmode.add(BasicHandler.notoolbar);
            else if (BasicHandler.BASIC_NOAPPTOOLBAR.equalsIgnoreCase(wihmode)) {
                newWihmode.add(BasicHandler.noapptab);
                newWihmode.add(BasicHandler.notoolbar);
            } else if (BasicHandler.BASIC_NOATTACHTOOLBAR
                    .equalsIgnoreCase(wihmode)) {
                newWihmode.add(BasicHandler.noattachment);
                newWihmode.add(BasicHandler.notoolbar);
            } else if (BasicHandler.BASIC_NOAPPBTNNOATTACH
                    .equalsIgnoreCase(wihmode)) {
                newWihmode.add(BasicHandler.noappbutton);
                newWihmode.add(BasicHandler.noattachment);
            } else if (BasicHandler.BASIC_NOAPPBTN.equalsIgnoreCase(wihmode))
                newWihmode.add(BasicHandler.noappbutton);
            else if (BasicHandler.BASIC_NOAPPATTACH.equalsIgnoreCase(wihmode)) {
                newWihmode.add(BasicHandler.noapptab);
                newWihmode.add(BasicHandler.noattachment);
            } else if (BasicHandler.BASIC_NONE.equalsIgnoreCase(wihmode))
                newWihmode.add(BasicHandler.none);
            return newWihmode;
        }
        return null;
    }
    
    /**
     * Current UI mode tokens; null until setWihMode is called, and every isEnabledUI check treats
     * null as nothing disabled.
     */
    private ArrayList<String> wihmodeList = null;
    /**
     * Replaces the mode list on each call. null gives an empty list; legacy names are converted;
     * otherwise the string is lowercased, stripped of spaces and split on ";".
     */
    public ArrayList<String> setWihMode(String wihmode) throws Exception {
        wihmodeList = new ArrayList<String>();
        if(wihmode == null){
            return wihmodeList;
        }
        ArrayList<String> wlist = convertOldWihmode(wihmode);
        if (wlist == null) {
            // Example: "NoAppTab; noToolbar" becomes "noapptab;notoolbar" and then the list
            // ["noapptab", "notoolbar"].
            wihmode = wihmode.toLowerCase().replace(" ", "");     
            Collections.addAll(wihmodeList, wihmode.split(";"));
        }
        else {
            wihmodeList = wlist;
        }
        return wihmodeList;
    }
    
    public ArrayList<String> getWihmodeList() {
        return this.wihmodeList;
    }
    
    
    /**
     * Requires activity authority 1 in every case. Beyond that it is true when either the mode
     * list or the disabled-action list is unset, or when the mode list lacks "noattachment".
     */
    public boolean isEnabledAttachment() {
        return ((wihmodeList == null) || 
                ((disabledActionList == null) || (wihmodeList == null)) || 
                ((wihmodeList != null) && (!wihmodeList.contains(BasicHandler.noattachment)))
                ) && 
                this.checkActivityAuthority(1);

    }
      
    /**
     * True only when the mode list contains "none", which makes isEnabledUI return false for every
     * UI part.
     */
    public boolean isNoneUI() {
        return (wihmodeList != null && wihmodeList.contains(BasicHandler.none));
    }
    
    /**
     * Answers whether a UI part, named by a UI_ constant and compared ignoring case, should be
     * shown, mostly by checking for the matching "no..." token in the mode list. Unknown names are
     * shown.
     */
    public boolean isEnabledUI(String ui) {
        if(isNoneUI()) {
            return false;
        }
        if (BasicHandler.UI_Atachment.equalsIgnoreCase(ui)) {
            return isEnabledAttachment();
        } else if (BasicHandler.UI_AppButton.equalsIgnoreCase(ui)) {
            if(readOnly) 
                return false;
            else 
                return ((wihmodeList == null) || (!wihmodeList.contains(BasicHandler.noappbutton)));
        } else if(BasicHandler.UI_AppTab.equalsIgnoreCase(ui)) {
            return ((wihmodeList == null) || (!wihmodeList.contains(BasicHandler.noapptab)));
        } else if (BasicHandler.UI_Context.equalsIgnoreCase(ui)) {
            return (wihmodeList == null || !wihmodeList.contains(BasicHandler.nocontext));
        } else if (BasicHandler.UI_ProcessMap.equalsIgnoreCase(ui)) {
            return (wihmodeList == null || !wihmodeList.contains(BasicHandler.noprocessmap));
        } else if (BasicHandler.UI_Toolbar.equalsIgnoreCase(ui)) {
            return (wihmodeList == null || !wihmodeList.contains(BasicHandler.notoolbar));
        } else if(BasicHandler.UI_Comment.equalsIgnoreCase(ui)) {
            // The comment panel follows the action rules. A null IniFile is passed because the
            // comment action, mapped to discussion, never reaches the branches that read it.
            return isActionEnabled(BasicHandler.ACTION_comment, null);
        }else if (BasicHandler.UI_Instruction.equalsIgnoreCase(ui)){
            if(readOnly) 
                return false;
            else
                return (wihmodeList == null || !wihmodeList.contains(BasicHandler.noinstruction));
        }
        else if (BasicHandler.UI_CompletionWindow.equalsIgnoreCase(ui)){
            if(readOnly) 
                return false;
            else 
                return (wihmodeList == null || !wihmodeList.contains(BasicHandler.nocompletionwindow));
        }
        return true;
    }
    
    
    
    
    // WIH SET BASE MODE
    public static final String BASIC_NOAPP = "BASIC_NOAPP";
    /**
     * Legacy mode names accepted by convertOldWihmode.
     */
    public static final String BASIC_NOAPPATTACH = "BASIC_NOAPPATTACH";
    public static final String BASIC_NOAPPBTNNOATTACH = "BASIC_NOAPPBTNNOATTACH";
    public static final String BASIC_NOAPPBTN = "BASIC_NOAPPBTN";
    public static final String BASIC_NOAPPTOOLBAR = "BASIC_NOAPPTOOLBAR";
    public static final String BASIC_NOATTACH = "BASIC_NOATTACH";
    public static final String BASIC_NOATTACHTOOLBAR = "BASIC_NOATTACHTOOLBAR";
    public static final String BASIC_NONE = "BASIC_NONE";
    public static final String BASIC_NOTOOLBAR = "BASIC_NOTOOLBAR";    
    
    /**
     * Lowercase mode tokens stored in the mode list and looked up by isEnabledUI and
     * isEnabledAttachment.
     */
    public static final String noappbutton = "noappbutton";
    public static final String noapptab = "noapptab";
    public static final String noattachment = "noattachment";
    public static final String nocontext = "nocontext";
    public static final String none = "none";
    public static final String noprocessmap = "noprocessmap";
    public static final String notoolbar = "notoolbar"; 
    public static final String noinstruction = "noinstruction"; 
    public static final String nocompletionwindow = "nocompletionwindow"; 
    
    // WIH USER INTERFACE
    public static final String UI_AppButton = "UI_appbutton";
    /**
     * UI part names accepted by isEnabledUI.
     */
    public static final String UI_AppTab = "UI_apptab";
    public static final String UI_Atachment = "UI_attachment";
    public static final String UI_Context = "UI_context";
    public static final String UI_ProcessMap = "UI_processmap";
    public static final String UI_Toolbar = "UI_toolbar";
    public static final String UI_Comment = "UI_comment";
    public static final String UI_Instruction = "UI_instruction";
    public static final String UI_CompletionWindow = "UI_CompletionWindow"; 
    
    // DISABLED ACTION OPTIONS   
    public static final String ACTION_complete = "complete";
    /**
     * Action names stored lowercase in the disabled-action list; comment, reject and attachadd are
     * rewritten as discussion, reply and attachment both when stored and when queried.
     */
    public static final String ACTION_response = "response";
    public static final String ACTION_reject = "reject";
    public static final String ACTION_monitor = "monitor";
    public static final String ACTION_adhoc = "adhoc";
    
    public static final String ACTION_selectnextuser = "selectnextuser";
    public static final String ACTION_selectnextapplication = "selectnextapplication";
    public static final String ACTION_comment = "comment";
    public static final String ACTION_discussion = "discussion";
    public static final String ACTION_generalinfo = "generalinfo";
    public static final String ACTION_save = "save";
    
    public static final String ACTION_exit = "exit";
    public static final String ACTION_reply = "reply";
    public static final String ACTION_forward = "forward";
    public static final String ACTION_suggest = "suggest";
    public static final String ACTION_attachadd = "attachadd";
    
    public static final String ACTION_attachment = "attachment";
    
    /**
     * Disabled actions; while null, isActionEnabled allows every action without any further
     * checks.
     */
    private ArrayList<String> disabledActionList = null;
    
    /**
     * Replaces the list from a ";"-separated string, lowercased, and rewrites the legacy names so
     * lookups in isActionEnabled match. Example: "Reject;Save" becomes ["reject", "save"] and then
     * ["save", "reply"].
     */
    public ArrayList<String> setDisabledActionList(String wihnoactions) throws Exception {
        this.disabledActionList = new ArrayList<String>();
        if(wihnoactions == null) {
            return this.disabledActionList;
        }
        Collections.addAll(this.disabledActionList, wihnoactions.toLowerCase().split(";"));
        // List.remove(Object) drops only the first occurrence, so a name listed twice keeps one
        // copy next to its replacement.
        if(this.disabledActionList.contains(ACTION_comment)){
             this.disabledActionList.remove(ACTION_comment);
             this.disabledActionList.add(ACTION_discussion);
        }
        if(this.disabledActionList.contains(ACTION_reject)){
            this.disabledActionList.remove(ACTION_reject);
            this.disabledActionList.add(ACTION_reply);
       }
        if(this.disabledActionList.contains(ACTION_attachadd)){
            this.disabledActionList.remove(ACTION_attachadd);
            this.disabledActionList.add(ACTION_attachment);
       }
              
        return  this.disabledActionList;
    }
    
    public ArrayList<String> getDisabledActionList() {
        return this.disabledActionList;
    }
    
    /**
     * Decides whether an action may be offered. The IniFile is read only for the reply and
     * selectnextuser actions, so callers asking about other actions may pass null.
     */
    public boolean isActionEnabled(String action, IniFile hwiniSystem){
        // Without a disabled-action list no rule below applies, not even the read-only check.
        if(disabledActionList == null) 
            return true;
        
        // Legacy names are mapped the same way setDisabledActionList stored them.
        if (ACTION_comment.equals(action))
            action = ACTION_discussion;
        else if (ACTION_reject.equals(action)) 
            action = ACTION_reply;
        else if (ACTION_attachadd.equals(action))
            action = ACTION_attachment;
        
        if(this.getReadOnly() || disabledActionList.contains(action))
            return false;
        
        // Complete and response are mutually exclusive. When the item has user responses only
        // response is allowed, otherwise only complete, and disabling complete also disables
        // response.
        if (ACTION_complete.equals(action) || ACTION_response.equals(action)) {
            
            if(disabledActionList.contains(ACTION_complete)) {
                return false;
            }
            
            List responses = this.getUserResponses();
            if (responses != null && (0 < responses.size())){
                if (ACTION_complete.equals(action)) {
                    return false;
                }
                else {
                    return true;
                }
            }
            else {
                if (ACTION_complete.equals(action)) {
                   return true;
                }
                else {
                   return false;
                }
            }
        }
        else if (ACTION_reply.equals(action)) {
            // Reply needs a replyable item and the INI setting WORKITEMRECALLREJECTION/ENABLED,
            // which defaults to true.
            return (this.replyable() &&             
                   hwiniSystem.getBoolValue("WORKITEMRECALLREJECTION", "ENABLED", true));
        }
        else if(ACTION_adhoc.equals(action)) {
            // Ad hoc actions are offered only for activity type 'R'.
            return ('R' == this.getActivityType());
        }
        else if (ACTION_selectnextuser.equals(action)) {
            // Uses the flag computed by getData plus the INI switch
            // WORK_AREA_DEFAULT/SHOW_SELECT_NEXT_USER, defaulting to true.
            return (this.getNextUserAssignable() && 
                    hwiniSystem.getBoolValue("WORK_AREA_DEFAULT", "SHOW_SELECT_NEXT_USER", true));
        }
        else if (ACTION_selectnextapplication.equals(action)) {
            return this.getNextApplicationAssignable();
        }            
        else if (ACTION_save.equals(action)) {
           // Save is refused for activity types 'B' and 'T', the same types isSubprocessActivity
           // reports; otherwise the handler mask must include the 2097152 bit.
           if('B' == this.getActivityType() ||
              'T' == this.getActivityType())
               return false;
           else 
               return this.checkAuthority(2097152);          
        }
        else if(ACTION_suggest.equals(action)) {
            // Suggest is never enabled, whatever the lists say.
            return false;
        }
        else if(ACTION_forward.equals(action)){
            return true;
        }
        else if(ACTION_attachment.equals(action)){
            // The attachment action needs activity authority 4, while isEnabledAttachment tests
            // authority 1.
            return this.checkActivityAuthority(4);
        }
        // Any action not named above is enabled once it passes the read-only and list checks.
        return true;
    }
    
    public static final int SUBPROC_STATUS_NONE = -1;
    public static final int SUBPROC_STATUS_RUNNING = 0;
    public static final int SUBPROC_STATUS_COMPLETED = 1;
    
    /**
     * Reports the state of subprocesses started by the current activity. It returns NONE unless
     * the activity type is 'B' and a subprocess definition exists, and also when the server
     * returns no rows.
     */
    public int getSubProcessStatus() throws HWException
    {
        int status = SUBPROC_STATUS_NONE;
        
        if('B' != this.getActivityType()){
            return SUBPROC_STATUS_NONE;
        }
        
        ProcessDefinition subprocessDefinition = this.getSubprocessDefinition();
        if(null != subprocessDefinition) {
            // Queries the subprocesses of this process and activity on the subprocess definition's
            // server, passing the current server id as well.
            InputStream in = this.hwSession.getSubProcesses(this.hwSessionInfo.getSessionInfo(), subprocessDefinition.getValue("ServerID"),
                    this.getServerId() , this.getProcessId(), this.getActivityId());
            
            XMLResultSetImpl rset = new XMLResultSetImpl();
            rset.parse(in);
            try {
                int count = rset.getRowCount();
                for (int i = 0; i < count; i++) {
                    // States R, V and S count as running, and any one such row makes the whole
                    // result RUNNING. Example: rows with states "C" then "R" set COMPLETED, then
                    // RUNNING and stop.
                    String state = rset.getFieldValueAt(i, "STATE");
                    if(("R".equals(state))
                            ||("V".equals(state))
                            ||("S".equals(state))
                        ) {
                        status = SUBPROC_STATUS_RUNNING;
                        break;
                    }
                    status = SUBPROC_STATUS_COMPLETED;
                }
            }
            finally {
                if (in != 
                    null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return status;
    }
    
    /**
     * Types 'B' and 'T' both count as subprocess activities, though getSubProcessStatus queries
     * only for 'B'.
     */
    public boolean isSubprocessActivity(){
        char activityType = this.getActivityType();
        return ('B' == activityType )
                  || ('T' == activityType);
    }
    
    /**
     * Returns the first FORWARD comment written on the work item this one was forwarded from, or
     * null. Uses the cached comment list.
     */
    public Comment getForwardedComment() throws Exception {
        int targetWorkitemSeq = getForwardWorkId();
        Comment c = null;
        List list = getComments();
        if(list != null) {
            for(int i=0;i<list.size();i++) {
                c = (Comment)list.get(i);
                if(c.getWorkitemSeq() == targetWorkitemSeq && "FORWARD".equals(c.getType()))
                    return c;
            }
        }
        return null;
    }
    /**
     * Returns the first REPLY comment on the work item this one was replied from, or null.
     */
    public Comment getRepliedComment() throws Exception {
        int targetWorkitemSeq = getRepliedWorkId();
        Comment c = null;
        List list = getComments();
        if(list != null) {
            for(int i=0;i<list.size();i++) {
                c = (Comment)list.get(i);
                if(c.getWorkitemSeq() == targetWorkitemSeq && "REPLY".equals(c.getType()))
                    return c;
            }
        }
        return null;
    }
    
    /**
     * Collects the attachments added on the replied-from work item; returns null rather than an
     * empty list when there are none.
     */
    public List<Attachment> getRepliedAttachments() throws Exception {
        int targetWorkitemSeq = getRepliedWorkId();
        List<Attachment> ret = new ArrayList<Attachment>();
        Attachment att = null;
        List list = getAttachments();
        if(list != null) {
            for(int i=0;i<list.size();i++) {
                att = (Attachment)list.get(i);
                if(att.getWorkitemSeq() == targetWorkitemSeq)
                    ret.add(att);
            }
        }
        return (0 < ret.size()) ? ret : null;
    }
    

    public boolean isForwardedWork() {
        return 0 < this.curWork.getForwardWorkId();
    }
    
    public int getForwardWorkId() {
        return this.curWork.getForwardWorkId();
    }
    
    public boolean isRepliedWork() {
        return 0 < this.curWork.getReplyFromWorkId();
    }
    
    public int getRepliedWorkId() {
        return this.curWork.getReplyFromWorkId();
    }  

    /**
     * Key built from process, activity and work item ids, for example "12-3-7".
     */
    public String getCacheKey() {
        return this.getProcessId()+"-"+this.getActivityId()+"-"+this.getWorkId();
    }
    
    
    /**
     * Converts a date to epoch milliseconds, using 0 for a missing date so JSON fields are always
     * numeric.
     */
    private long getTime(Date d) {
        if(d != null) {
            try {
                return d.getTime();
            }catch(Exception e) {
                return 0L;
            }
        }else {
            return 0L;
        }        
    }
    
    /**
     * Formats the wih TITLE resource with the activity and process names. It throws when the
     * resource bag or language is null, as after the request constructor found no such attribute.
     */
    public String getTitle() throws Exception {
        if(res != null && this.language != null) {
            return res.getString(this.language, "wih", "TITLE", new Object[]{this.getActivityName(), this.getProcessName()});
        }else {
            throw new RuntimeException("This instance was not created with BasicHandler(HttpServletRequest).");
        }
    }
    
    /**
     * Builds the instruction text from participant name, activity name and deadline date, choosing
     * the resource by which parts apply and appending the requirements hint when actions are
     * required.
     */
    public String getInstructionSummary() {
        Date deadlineDtime = this.getDeadline();
        String deadlineStr = "";
        if(deadlineDtime != null) {
            deadlineStr = dateFormat.formatDateOnlyToClient(deadlineDtime);            
        }
        Object[] infoArgs = new Object[] {
                                HtmlUtils.getHtmlText(this.getParticipantName()), 
                                HtmlUtils.getHtmlText(this.getActivityName()),
                                deadlineStr};
                                
        // Resource choice: deadline and required actions give SUMMARY_DR, deadline only SUMMARY_D,
        // required actions only SUMMARY_R, neither SUMMARY.
        String resID = "SUMMARY";
        String summary = "";
        boolean hasDeadline = deadlineDtime != null;
        boolean hasRequriedAction = this.hasRequiredAction();
        if (hasDeadline) {
            resID = "SUMMARY_D";
            if (hasRequriedAction) {
                resID = "SUMMARY_DR";
            }
        } else {
            if (hasRequriedAction) {
                resID = "SUMMARY_R";
            }
        }
        summary += res.getString(language, "wihinstruction", resID, infoArgs);

        if (hasRequriedAction) {
            summary += " " + res.getString(language, "wihinstruction", "CLICK_REQUIREMENTS");
        }
        return summary;
    }
    
    /**
     * Builds a JSON object with the session info XML and four nested objects, Process, Activity,
     * Workitem and User, read from the loaded item and the login user record. Dates are epoch
     * milliseconds, 0 when absent.
     */
    public JSONObject getWorkitemContext() throws Exception {        
        ProcessInstance p = this.getProcessInstance();
        JSONObject po = new JSONObject();
        po.put("ID", p.getIntFieldValue("ID"));
        po.put("Name", p.getFieldValue("NAME"));
        po.put("Description", p.getFieldValue("DESCRIPTION"));
        po.put("ProcessState", p.getFieldValue("STATE"));
        po.put("ProcessDefinitionID", p.getIntFieldValue("PROCESSDEFINITIONID"));
        po.put("Initiator", p.getFieldValue("INITIATORID"));
        po.put("InitiatorName", p.getFieldValue("INITIATORNAME"));
        po.put("CreationDateTime", getTime(p.getDateFieldValue("CREATIONDATE")));
        po.put("CompleteDateTime", getTime(p.getDateFieldValue("COMPLETIONDATE")));
        JSONObject ao = new JSONObject();
        ao.put("Sequence", this.getActivityId());
        ao.put("Name", this.getActivityName());        
        
        JSONObject wo = new JSONObject();
        wo.put("Sequence", this.curWork.getIntFieldValue("SEQUENCE"));
        wo.put("ParticipantName", this.curWork.getFieldValue("PARTICIPANTNAME"));
        wo.put("ParticipantType", this.curWork.getFieldValue("PARTICIPANTTYPE"));
        wo.put("State", this.curWork.getFieldValue("STATE"));
        wo.put("CreationDateTime", getTime(this.curWork.getDateFieldValue("CREATIONDATE")));       
        wo.put("StartDateTime", getTime(this.curWork.getDateFieldValue("COMPLETIONDATE")));
        wo.put("DeadlineDateTime", getTime(this.curWork.getDateFieldValue("DEADLINEDTIME")));
        
        // Attributes of the logged-in user
        JSONObject uo = new JSONObject();
        // User fields come from the first row of the login user record; any failure there, such as
        // a null or empty record, is logged at trace and leaves User with the fields added so far.
        try{
            uo.put("MemberID", this.loginUser.getFieldValueAt(0, "ID"));
            uo.put("Name", this.loginUser.getFieldValueAt(0, "NAME"));
            uo.put("DepartmentId", this.loginUser.getFieldValueAt(0, "DEPTID"));
            uo.put("DepartmentName", this.loginUser.getFieldValueAt(0, "DEPTNAME"));
            uo.put("JobTitleName", this.loginUser.getFieldValueAt(0, "JOBTITLENAME"));
            uo.put("Email", this.loginUser.getFieldValueAt(0, "EMAIL"));
            uo.put("ManagerId", this.loginUser.getFieldValueAt(0, "MANAGERID"));
            uo.put("CustomA", this.loginUser.getFieldValueAt(0, "CUSTOMA"));
            uo.put("CustomB", this.loginUser.getFieldValueAt(0, "CUSTOMB"));
            uo.put("CustomC", this.loginUser.getFieldValueAt(0, "CUSTOMC"));
            uo.put("CustomD", this.loginUser.getFieldValueAt(0, "CUSTOMD"));
            uo.put("CustomE", this.loginUser.getFieldValueAt(0, "CUSTOME"));
        }catch(Exception e){
            logger.trace(e);
        }
        
        JSONObject jo = new JSONObject();
        jo.put("SessionInfoXML", this.hwSessionInfo.toString());
        jo.put("Process", po);
        jo.put("Activity", ao);
        jo.put("Workitem", wo);
        jo.put("User", uo);
        
        return jo;
                
    }

    /**
     * Stores the linked-process attachments that getAttachment(procId, attId) searches.
     */
    public void setRelatedAttachments(List<Attachment> relatedAttachments)
    {
        this.relatedAttachments = relatedAttachments;
    }

    /**
     * procId 0 means the current work item. Any other value searches the related attachments for
     * matching PROCESSID and ID, returning null when not found or when no list was set.
     */
    public Attachment getAttachment(int procId, int attId)
    {
        Attachment att = null;
        if(0 == procId) {
            return this.getAttachment(attId);
        }
        if(null != this.relatedAttachments) {
            Attachment temp = null;
            for(Iterator it = this.relatedAttachments.iterator(); it.hasNext(); ) {
                temp = (Attachment)it.next();
                
                if((procId == temp.getIntFieldValue("PROCESSID")) 
                        && (attId == temp.getIntFieldValue("ID"))) {
                    att = temp;
                    break;
                }
            }            
        }
        return att;
    }

    /**
     * Loads a helper class by its fully qualified name at run time and calls its
     * getAttachmentsWithLinkedProcess(int, boolean) with this process id and archived flag.
     * Class-loading and reflection failures propagate as exceptions.
     */
    public List<Attachment> getAttachmentsWithLinkedProcess() throws Exception{
        Class<?> c = Class.forName("com.hs.solutions.tasktracker117.util.TaskUtil");
        Method method = c.getDeclaredMethod( "getAttachmentsWithLinkedProcess", int.class, boolean.class );
        Object ret = method.invoke( c, this.processId, this.archived );
        return (List<Attachment>) ret;
    }
        
    
}

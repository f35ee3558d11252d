package com.hs.bf.web.wih.agent.service;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.wih.WorkPersistUtil;
import com.hs.bf.web.wih.agent.AgentException;
import com.hs.bf.web.wih.agent.AgentService;
import com.hs.bf.web.wih.agent.Constants;
import com.hs.bf.web.wih.agent.util.IOUtil;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.wf.Work;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 
 * The service class to get the applications data from the server
 */
public class GetApplicationsService
    implements AgentService, HttpSessionBindingListener {
    /**
     * An instance serves one request. Calls must come in the order setParameterMap,
     * setOutputStream, doService.
     */
    private Map params = null;
    private OutputStream out = null;
    private HWSessionInfo hwSessionInfo = new HWSessionInfo();
    private HWSession hwSession = null;
    private int processId = 0;
    private int workitemSeq = 0;
    private int activityId = 0;

    /**
     * The default constructor
     */
    public GetApplicationsService() {
    }

    /**
     * Whether need a call back for the customer to invoke the specified JSP
     *
     * @return The boolean value indicates the call back status
     */
    public boolean needCallBack() {
        return false;
    }

    /**
     * To setup the parameter map
     *
     * @param map The parameter map
     */
    public void setParameterMap(Map map) {
        this.params = map;
        // Parsing stops at the first missing or malformed value and the exception is discarded.
        // Fields not yet reached keep 0, and doService still runs with them.
        try {
            Object[] hwSessionParamArr = (Object[]) this.params.get(Constants.
                    HWSESSION_BEAN_ID);
            this.hwSession = (HWSession) hwSessionParamArr[0];

            String[] paramValues = (String[]) this.params.get(Constants.
                    PARAM_NAME_SESSION_INFO_XML);
            // The session info must be loaded here, because doService reads SERVERID and USERID
            // from it.
            this.hwSessionInfo.reset(paramValues[0]);
            paramValues = (String[]) this.params.get(Constants.
                                                     PARAM_NAME_PROCESS_ID);
            this.processId = Integer.parseInt(paramValues[0]);
            paramValues = (String[]) this.params.get(Constants.
                                                     PARAM_NAME_WORKITEM_SEQ);
            this.workitemSeq = Integer.parseInt(paramValues[0]);
            paramValues = (String[]) this.params.get(Constants.
                                                     PARAM_NAME_ACTIVITY_SEQ);
            // The activity id is used only for the server call, not for locating the persisted
            // file.
            this.activityId = Integer.parseInt(paramValues[0]);
        }
        catch (Exception e) {
            // All exceptions are ignored
        }
    }

    /**
     * To setup the output stream for the writing
     *
     * @param outputStream The output stream to write
     */
    public void setOutputStream(OutputStream outputStream) {
        this.out = outputStream;
    }

    /**
     * To do the service, and return the result to the specified output stream
     *
     * @throws AgentException exception which indicates the error
     */
    public void doService() throws AgentException {
        // A persisted Work file for this server, user, process and workitem takes precedence. When
        // it exists, the server is not queried.
        File workSerFile = WorkPersistUtil.getPersistFile(this.hwSessionInfo.
                get("SERVERID"), this.hwSessionInfo.get("USERID"),
                this.processId, this.workitemSeq);
        if (workSerFile.exists()) {
            Work work = WorkPersistUtil.loadWorkFromFile(workSerFile);
            if (null != work) {
                XMLResultSet xrs = work.getApplicationsResultSet();
                xrs.serialize(this.out); // output to the client
            }
            else {
                // A file that exists but cannot be loaded is an error, with no fallback to the
                // server.
                Exception ex = new RuntimeException(
                        "Cannot load from the serialized file.");
                throw new AgentException(ex);
            }
        }
        else {
            try {
                InputStream is = this.hwSession.getApplications(this.
                        hwSessionInfo.toString(), this.hwSessionInfo.get(
                                "SERVERID"), this.processId,
                        this.activityId, this.workitemSeq, false);

                IOUtil.serialize(this.out, is);

                is.close();
            }
            catch (HWException e) {
                // An HWException keeps its server error number. Other exceptions are reported as
                // 900.
                throw new AgentException(e);
            }
            catch (Exception e) {
                throw new AgentException(e);
            }
        }
    }

    /**
     * The valueBound method of the HttpSessionBindingListener. No
     * actual doings now
     *
     * @param e The HttpSessionBindingEvent
     */
    public void valueBound(javax.servlet.http.HttpSessionBindingEvent e) {
        // do nothing
    }

    /**
     * The valueUnbound method of the HttpSessionBindingListener, which
     * calls the dispose() method
     *
     * @param e The HttpSessionBindingEvent
     */
    public void valueUnbound(javax.servlet.http.HttpSessionBindingEvent e) {
        this.dispose();
    }

    /**
     * To dispose all the object references
     */
    public void dispose() {
        this.params = null;
        this.out = null;
        // After dispose, hwSessionInfo is null, so the instance cannot run doService again.
        this.hwSessionInfo = null;
        this.hwSession = null;
    }

}

/*
 * Writes changed process variables back for one work item, taking values from request parameters
 * whose names start with "PV.". setParameterMap must run before doService, because it fills in the
 * session, session info, process id, work item sequence and application index that doService
 * reads. doService takes one of two paths. If a persisted work file exists for the server, user,
 * process and work item, it edits the loaded Work and saves the file. Otherwise it fetches the
 * process's variable rows from the server, edits them in an XML result set and sends them back
 * only if something changed. dispose, also run when the object is unbound from an HTTP session,
 * drops the held references.
 */
package com.hs.bf.web.wih.agent.service;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.wih.WorkPersistUtil;
import com.hs.bf.web.wih.agent.AgentException;
import com.hs.bf.web.wih.agent.AgentService;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.wf.Application;
import com.hs.bf.wf.Variable;
import com.hs.bf.wf.Work;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * SaveApplicationService saves process variables and marks a work item application as completed.
 *
 */

public class SaveApplicationService implements AgentService, HttpSessionBindingListener {

    static Logger logger = Logger.getLogger(GetProcessVariablesService.class);

    private Map params = null;
    private OutputStream out = null;
    private HWSession hwSession = null;
    private HWSessionInfo hwSessionInfo = new HWSessionInfo();
    private int processId = 0;
    private int workitemSeq = 0;
    private int applicationId = 0;
    private boolean hasCache = false;


    /*
     *  methods of AgentService
     */

    public boolean needCallBack() {
        // Always reports true.
        return true;
    }

    public void setParameterMap(Map params) {
        this.params = params;
        // Parsing runs in order and any exception, such as a missing key or a non-numeric id, is
        // swallowed, so the fields after the failing one keep their earlier values (zero for the
        // ids).
        try {
            // Only the first element of each parameter array is used; the session object arrives
            // under "hwsession" as an Object array, and the rest arrive as String arrays.
            Object hwSessionParamArr[] = (Object [])this.params.get("hwsession");
            hwSession = (HWSession)hwSessionParamArr[0];

            String[] paramValues = (String[])this.params.get("sessioninfo");
            hwSessionInfo.reset(paramValues[0]);

            paramValues = (String[])this.params.get("procid");
            processId = Integer.parseInt(paramValues[0]);

            paramValues = (String[])this.params.get("workseq");
            workitemSeq = Integer.parseInt(paramValues[0]);

            paramValues = (String[])this.params.get("appidx");
            applicationId = Integer.parseInt(paramValues[0]);

        } catch (Exception e) {
        }
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    // saves into the persisted work file if one exists, otherwise updates the server directly
    public void doService() throws AgentException {
        // The persist file is located by server id and user id from the session info plus the
        // process id and work item sequence, so setParameterMap must have run first.
        File workSerFile = WorkPersistUtil.getPersistFile(hwSessionInfo.get("SERVERID"),
                                                                hwSessionInfo.get("USERID"),
                                                                processId, workitemSeq);
        // The prefix length is 3 and is used to strip the prefix, so a parameter "PV.amount" names
        // the variable "amount".
        int varPrefixLen = "PV.".length();
        // Set only once a variable value actually differs, so an unchanged submission neither
        // rewrites the file nor calls the server.
        boolean varChanged = false;
        if (workSerFile.exists()){
            Work work = WorkPersistUtil.loadWorkFromFile(workSerFile);
            if (null == work) {
                throw new AgentException(new RuntimeException("Cannot load from the serialized file."));
            }
            // save work item variables
            Iterator it = params.keySet().iterator();
            while(it.hasNext()) {
                String param = (String)it.next();
                if (param.startsWith("PV.")) {
                    String varName = param.substring(varPrefixLen);
                    Variable var = work.getVariable(varName);
                    if (null != var) {
                        String[] values = (String[])params.get(param);
                        // A variable is touched only when the first submitted value is non-null
                        // and differs from its current value; parameters naming variables the work
                        // lacks are ignored.
                        if (null != values[0] && !values[0].equals(var.getValue())) {
                            var.setValue(values[0]);
                            var.update();
                            varChanged = true;
                        }
                    }
                }
            }
            // save work item application
            Application app = work.getApplication(applicationId);
            if (null != app) {
                if(!app.getCompleted()) {
                    app.setCompleted(true);
                    WorkPersistUtil.saveWorkToFile(work);
                } else if (varChanged) {
                    WorkPersistUtil.saveWorkToFile(work);
                }
            } else if (varChanged) {
                WorkPersistUtil.saveWorkToFile(work);
            }
        } else {
            try {
                // save process variables
                XMLResultSet xrsProcVars = new XMLResultSetImpl();
                // Rows are indexed by NAME so each "PV." parameter can be matched with
                // lookupField, which returns -1 for an unknown name.
                xrsProcVars.setLookupField("NAME");
                HWFilter filter = new HWFilter();
                filter.setName("HWProcessVariable");
                // Restricts the query to the variables of this server and this process.
                filter.addFilter("SERVERID", "E", hwSessionInfo.get("SERVERID"));
                filter.addFilter("PROCESSID", "E", Integer.toString(processId));
                BufferedInputStream bis = new BufferedInputStream(
                        hwSession.getRelevantDataCollection(hwSessionInfo.toString(), filter.toByteArray()));
                xrsProcVars.parse(bis);
                bis.close();
                Iterator it = params.keySet().iterator();
                while(it.hasNext()) {
                    String param = (String)it.next();
                    if (param.startsWith("PV.")) {
                        String varName = param.substring(varPrefixLen);
                        int r = xrsProcVars.lookupField("NAME", varName);
                        if (-1 != r) {
                            String[] values = (String[])params.get(param);
                            // Only the VALUE field of a matching row is replaced, and only when
                            // the submitted value is non-null and differs from the stored one.
                            if (null != values[0] && !values[0].equals(xrsProcVars.getFieldValueAt(r, "VALUE"))) {
                                xrsProcVars.setFieldValueAt(r, "VALUE", values[0]);
                                varChanged = true;
                            }
                        }
                    }
                }
                // The server update is skipped entirely when no row changed.
                if (varChanged) {
                    String [] filePaths = new String[]{""};
                    xrsProcVars.setFilter(14);
                    hwSession.updateRelevantData(hwSessionInfo.toString(), xrsProcVars.toByteArray(), filePaths);
                }
            } catch (HWException e) {
                throw new AgentException(e);
            } catch (Exception e) {
                throw new AgentException(e);
            }
        }
    }

    /*
     *  methods of HttpSessionBindingListener
     */

    public void valueBound(HttpSessionBindingEvent e){
    }

    public void valueUnbound(HttpSessionBindingEvent e) {
        // Unbinding from the HTTP session releases the held references through dispose.
        dispose();
    }

    public void dispose(){
        params = null;
        out = null;
        hwSession = null;
        // hwSessionInfo is nulled here and setParameterMap only resets it, never recreates it, so
        // a disposed instance does not get usable session info back.
        hwSessionInfo = null;
    }
}

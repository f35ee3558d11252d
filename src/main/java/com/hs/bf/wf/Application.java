/*
 * Wraps one work item application row of an XMLRecord, keeping its ids, its in and out variable
 * sequences and a local copy of the downloaded file. The server calls download and checkIn need
 * setHWSession and setHWSessionInfo first. download fetches the file to a local path and records
 * the check-out user and the file's timestamp; comparing lastModified against lastDownloaded then
 * tells whether the local copy was edited since. Completion is stored in the STATE field as 'C',
 * and the MANDATORY, UPDATABLE and TYPE fields are read as single characters.
 */
package com.hs.bf.wf;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.beans.HWUser;
import com.hs.bf.web.xmlrs.XMLResultSet;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Application represents applications, which are priorly used to define process.
 *
 */

public class Application extends XMLRecord implements HttpSessionBindingListener {

    static Logger logger = Logger.getLogger(Application.class);
    private String localPath = null;
    private File localFile = null;
    private HWSession hwSession = null;
    private HWSessionInfo hwSessionInfo = null;
    private int id = 0;
    private int activityId = 0;
    private int inVariableSequence = 0;
    private int outVariableSequence = 0;
    /**
     * Passed to downloadApplication; if its user id is still empty afterwards, download sets it to
     * the session user.
     */
    private HWUser checkOutUserId = new HWUser();
    private boolean modified = false;
    private long lastDownloaded = 0L;
    private long lastModified = 0L;
    private String bffPublishURL = "";

    public Application() {
    }

    public Application(XMLResultSet xrsSource, int rowIndex, boolean readOnly) {
        super(xrsSource, rowIndex, readOnly);
        // The id and the in and out variable sequences are copied once from the row, so later
        // changes to those fields are not reflected here.
        id = super.getIntFieldValue("WORKITEMAPPSEQUENCE");
        inVariableSequence = super.getIntFieldValue("INRLVNTDATASEQ");
        outVariableSequence = super.getIntFieldValue("OUTRLVNTDATASEQ");
    }

    public void setHWSession(HWSession hwSession) {
        this.hwSession = hwSession;
    }

    public void setHWSessionInfo(HWSessionInfo hwSessionInfo) {
        this.hwSessionInfo = hwSessionInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityId() {
        return activityId;
    }

    void setInVairableSequence(int inVariableSequence) {
        this.inVariableSequence = inVariableSequence;
    }

    public int getInVairableSequence() {
        return inVariableSequence;
    }

    void setOutVairableSequence(int outVariableSequence) {
        this.outVariableSequence = outVariableSequence;
    }

    public int getOutVairableSequence() {
        return outVariableSequence;
    }

    public void setCompleted(boolean completed) {
        // Writes 'C' to STATE and pushes the row with update(true); getCompleted tests for the
        // same character.
        super.setFieldValue("STATE", 'C');
        super.update(true);
    }

    public boolean getCompleted() {
        return 'C' == super.getCharFieldValue("STATE");
    }

    public long getLastDownloaded() {
        return lastDownloaded;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isModifiedAfterDownload(){
        // True only when the local file's timestamp has moved past the one taken at download;
        // checkIn resets both to zero, which gives false.
        return lastModified > lastDownloaded;
    }

    public String getBffPublishURL(){
        return bffPublishURL;
    }

    public void setBffPublishURL(String value){
        bffPublishURL=value;
    }

    public void setLocalPath(String localPath) {
        // Any previous local file is deleted from disk before the new path is adopted, so this is
        // not a plain setter.
        deleteLocalFile();
        this.localPath = localPath;
        localFile = new File(this.localPath);
        if (localFile.exists()) {
            // lastModified is taken from the file only if it exists; otherwise the earlier value
            // stays.
            lastModified = localFile.lastModified();
        }
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalFile(File localFile) {
        deleteLocalFile();
        this.localFile = localFile;

        try {
            // A failing canonical path lookup is ignored, leaving localPath null as
            // deleteLocalFile left it.
            localPath = this.localFile.getCanonicalPath();
        } catch (IOException e) {
        } // quiet

        if (this.localFile.exists()) {
            lastModified = this.localFile.lastModified();
        }
    }

    public File getLocalFile() {
        return localFile;
    }

    public void deleteLocalFile() {
        if (null != localFile) {
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile = null;
        }
        // localPath is cleared even when no local file was set.
        localPath = null;
    }

    public void download(boolean forceCheckOut, String formStyle) throws HWException, Exception {
        String extension = getExtensionName();
        // For TYPE 'B' with the html form style, ".xml" is appended, so "frm" becomes "frm.xml",
        // or "frm.bsf.xml" when a signature type added ".bsf".
        if ('B' == super.getCharFieldValue("TYPE") && "html".equals(formStyle)){
            extension = extension + ".xml";
        }
        // The server returns the local path of the downloaded file; the row's ids, state, type,
        // init option and completion count, plus the read-only flag, are passed through as they
        // are.
        localPath = hwSession.downloadApplication(
                                hwSessionInfo.toString(),
                                super.getFieldValue("SERVERID"),
                                super.getIntFieldValue("PROCESSID"),
                                activityId,
                                super.getIntFieldValue("WORKITEMSEQUENCE"),
                                super.getIntFieldValue("WORKITEMAPPSEQUENCE"),
                                super.getIntFieldValue("APPDEFINITIONID"),
                                super.getIntFieldValue("MAPID"),
                                super.getCharFieldValue("STATE"),
                                super.getCharFieldValue("TYPE"),
                                super.getCharFieldValue("INITOPTION"),
                                super.getIntFieldValue("COMPLETIONCOUNT"),
                                super.readOnly,
                                forceCheckOut, extension,
                                checkOutUserId);

        // If the server left the check-out user empty, the current session user is recorded as the
        // holder.
        if ("".equals(checkOutUserId.getUserID())) {
            checkOutUserId.setUserID(hwSessionInfo.get("USERID"));
        }

        setCompleted(true);

        localFile = new File(localPath);
        if (localFile.exists()) {
            // Both timestamps start equal, so isModifiedAfterDownload stays false until the file
            // is written again.
            lastDownloaded = lastModified = localFile.lastModified();
        }
    }

    public String getCheckOutUserId() {
        return checkOutUserId.getUserID();
    }

    public boolean isCheckOutByCurrentUser(){
        // Compares the session's USERID with the recorded check-out user, so hwSessionInfo must be
        // set.
        return hwSessionInfo.get("USERID").equals(getCheckOutUserId());
    }

    public void checkIn() throws HWException {
        hwSession.checkInApplication(hwSessionInfo.toString(), super.getFieldValue("SERVERID"),
                        super.getIntFieldValue("PROCESSID"),
                        super.getIntFieldValue("WORKITEMSEQUENCE"),
                        super.getIntFieldValue("WORKITEMAPPSEQUENCE"),
                        super.getIntFieldValue("MAPID"));
        // After check-in both timestamps are zeroed, so isModifiedAfterDownload reports false.
        lastModified = 0;
        lastDownloaded =0;
    }

    public void undoCheckOut() throws HWException {
        // Undoing a check-out makes the same server call as checkIn.
        checkIn();
    }

    public String getExtensionName() {
        String ext = "";

        try{
           // A failure reading EXTNAME or DIGITALSIGNATURE is ignored, and the extension found so
           // far, possibly empty, is returned.
           ext = super.getFieldValue("EXTNAME");
           char signType = super.getCharFieldValue("DIGITALSIGNATURE");

           // Signature types 'B', 'E' and 'S' add ".bsf", so "doc" becomes "doc.bsf"; any other
           // value leaves the extension unchanged.
           switch (signType) {
              case 'B':
              case 'E':
              case 'S':
                              ext = new StringBuffer(ext).append(".bsf").toString();
           }
        }catch(Exception e){}

        return ext;
    }

    /*
    *  methods of HttpSessionBindingListener
    */

    public void valueBound(HttpSessionBindingEvent e){
       ;
    }

    public void valueUnbound(HttpSessionBindingEvent e) {
       dispose();
    }

    public void dispose(){
        // Only references are dropped here; unlike deleteLocalFile, the local file is left on
        // disk.
        localPath = null;
        localFile = null;
        hwSession = null;
        hwSessionInfo = null;
        checkOutUserId = null;
    }

    public String getName(){
        return getFieldValue("NAME");
    }

    public boolean isMandatory(){
        // The three checks test MANDATORY for 'M', 'W' and 'D'; any other character makes all
        // three false.
        return 'M' == getCharFieldValue("MANDATORY");
    }

    public boolean isWarning(){
        return 'W' == getCharFieldValue("MANDATORY");
    }

    public boolean isDontCare(){
        return 'D' == getCharFieldValue("MANDATORY");
    }

    public boolean isUpdatable(){
        return 'U' == getCharFieldValue("UPDATABLE");
    }

    public char getType(){
        return getCharFieldValue("TYPE");
    }

    public String getInvokedMethod(){
        return getFieldValue("INVOKEDMETHOD");
    }

}

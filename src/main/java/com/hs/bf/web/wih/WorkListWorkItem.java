package com.hs.bf.web.wih;

/**
 * The class contains properties related to a workitem on worklist and detailed methods about them.
 * Major elements are like below.
 * - server ID
 * - process ID
 * - activity sequence
 * - work item sequence
 * - check out user ID
 * - time stamp
 * - cached user ID and
 * - cache key
 */
public class WorkListWorkItem {
    private String serverId = null;
    private int processId = 0;
    private int activitySequence = 0;
    private int workItemSequence = 0;
    private String passwordFlag = null;
    private String checkOutUserId = null;
    /**
     * Stays 0 until setCurrentTimestamp is called.
     */
    private long timestamp = 0L;
    private String cachedUserId = null;
    /**
     * Set only by the full constructor, so it is null after the no-arg one. The setters for
     * process ID and the sequences do not recompute it.
     */
    private String cacheKey = null;
    /**
     * Can only change from false to true. No method resets it.
     */
    private boolean completedWorkItem = false;
    private int currentRowNum = 0;


    public WorkListWorkItem() {
    }


    public WorkListWorkItem(
            String serverId, int processId, int activitySequence,
            int workItemSequence, String passwordFlag,
            int currentRowNum) {
        this.serverId = serverId;
        this.processId = processId;
        this.activitySequence = activitySequence;
        this.workItemSequence = workItemSequence;
        this.passwordFlag = passwordFlag;

        // The key leaves out serverId, so the same three numbers on two servers give the same key.
        this.cacheKey = makeKey(processId, activitySequence, workItemSequence);
        this.currentRowNum = currentRowNum;
    }


    public String getPasswordFlag() {
        return passwordFlag;
    }

    public void setPasswordFlag(String passwordFlag) {
        this.passwordFlag = passwordFlag;
    }


    public int getCurrentRowNum() {
        return currentRowNum;
    }

    public void setCurrentRowNum(int currentRowNum) {
        this.currentRowNum = currentRowNum;
    }


    /**
     * makeKey(12, 3, 7) gives "12.3.7". The dots keep (1, 23, 4) and (12, 3, 4) apart as "1.23.4"
     * and "12.3.4".
     */
    public static String makeKey(int processId, int activitySequence, int workItemSequence) {
        return processId + "." + activitySequence + "." + workItemSequence;
    }


    public void setCompletedWorkItem() {
        this.completedWorkItem = true;
    }


    public boolean isCompletedWorkItem() {
        return completedWorkItem;
    }


    public String getCacheKey() {
        return cacheKey;
    }


    public String getServerId() {
        return serverId;
    }


    public void setServerId(String serverId) {
        this.serverId = serverId;
    }


    public int getProcessId() {
        return processId;
    }


    public void setProcessId(int processId) {
        this.processId = processId;
    }


    public int getActivitySequence() {
        return activitySequence;
    }


    public void setActivitySequence(int activitySequence) {
        this.activitySequence = activitySequence;
    }


    public int getWorkItemSequence() {
        return workItemSequence;
    }


    public void setWorkItemSequence(int workItemSequence) {
        this.workItemSequence = workItemSequence;
    }


    public String getCheckOutUserId() {
        return checkOutUserId;
    }


    public void setCheckOutUserId(String checkOutUserId) {
        this.checkOutUserId = checkOutUserId;
    }


    /**
     * Returns the time stamp last set by setCurrentTimestamp
     *
     * @return long
     */
    public long getTimestamp() {
        return timestamp;
    }


    /**
     * Sets the time stamp to the current time
     */
    public void setCurrentTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }


    public String getCachedUserId() {
        return cachedUserId;
    }


    public void setCachedUserId(String cachedUserId) {
        this.cachedUserId = cachedUserId;
    }


    /**
     * Returns property elements in String
     *
     * @return String
     */
    @Override
    public String toString() {
        // Leaves out passwordFlag, cacheKey, completedWorkItem and currentRowNum.
        return "WorkListWorkItem{" +
                "serverId='" + serverId + '\'' +
                ", processId=" + processId +
                ", activitySequence=" + activitySequence +
                ", workItemSequence=" + workItemSequence +
                ", checkOutUserId='" + checkOutUserId + '\'' +
                ", timestamp=" + timestamp +
                ", cachedUserId='" + cachedUserId + '\'' +
                '}';
    }


    /**
     * Check equality against another object. Objects are equal if server ID, process ID,
     * activity sequence and work item sequence are the same.
     * @param o
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        // Identity is serverId plus the three numbers. Cache key, users, timestamp, row and
        // password flag do not take part.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkListWorkItem that = (WorkListWorkItem) o;

        if (processId != that.processId) return false;
        if (workItemSequence != that.workItemSequence) return false;
        if (activitySequence != that.activitySequence) return false;
        if (serverId != null ? !serverId.equals(that.serverId) : that.serverId != null) return false;

        return true;
    }
}

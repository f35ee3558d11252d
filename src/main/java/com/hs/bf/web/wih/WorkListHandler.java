package com.hs.bf.web.wih;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.beans.HWString;
import com.hs.bf.web.pagination.PaginationList;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetBFImpl;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.ja.number.NumberUtil;

import java.io.IOException;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class manages checkout of workitems and making sure that the same workitem is not checked out to two or more
 * concurrent resource.
 */
public class WorkListHandler {
    static Logger logger = Logger.getLogger(WorkListHandler.class);

    private HWSession hwSession = null;
    private HWSessionInfo hwSessionInfo = null;
    private HttpSession httpSession;
    private String bizcoveId;
    private PaginationList bizcoveWorkList = null;
    private XMLResultSet xrs = null;
    /**
     * Counts only the check-outs that reach the server, because the cache must admit the item
     * first. It spans every getWorkItem call on this handler.
     */
    private int checkOutTryCount = 0;

    /**
     * Column names for a plain work list. initialize swaps them for the short BizCove names when
     * bizcoveId is not empty.
     */
    private String serverIDFieldName = "SERVERID";
    private String processIDFieldName = "PROCESSID";
    private String workItemSequenceFieldName = "SEQUENCE";
    private String activitySequenceFieldName = "ACTIVITYSEQUENCE";
    private String passwordFlagFieldName = "PASSWORDFLAG";


    public WorkListHandler(HWSession hwSession, HWSessionInfo hwSessionInfo,
                           HttpSession httpSession, String bizcoveId) {
        this.hwSession = hwSession;
        this.hwSessionInfo = hwSessionInfo;
        this.httpSession = httpSession;
        this.bizcoveId = bizcoveId;
        initialize();

    }


    /**
     * Only an empty bizcoveId selects the "workList" session attribute. A null id takes the
     * BizCove branch and looks up "bizCoveWorkListnull".
     */
    private void initialize() {
        // In case of not BizCove work.xml access
        if ("".equals(bizcoveId)) {
            // WorkListWorkItem retrieves WorkList PaginationList from HttpSession to use it as working buffer.
            bizcoveWorkList = (PaginationList) httpSession.getAttribute("workList");
            xrs = new XMLResultSetImpl();
        }
        else // In case of BizCove work.xml access
        {
            bizcoveWorkList = (PaginationList) httpSession.getAttribute("bizCoveWorkList" + bizcoveId);
            xrs = new XMLResultSetBFImpl();

            serverIDFieldName = "svrid";
            processIDFieldName = "procid";
            workItemSequenceFieldName = "witemseq";
            activitySequenceFieldName = "actseq";
            passwordFlagFieldName = "passwdflag";
        }
    }


    /**
     * Registers the workitem with the current user ID in the check-out cache and
     * returns whether it may be checked out.
     */
    private boolean isWorkItemCheckOutPossible(WorkListWorkItem workListWorkItem) {
        // The current user is stored on the item before caching, so the cache entry records who
        // claimed it.
        workListWorkItem.setCachedUserId(hwSessionInfo.get("USERID"));

        // A false result means no server call is made, and checkOut reports failure.
        return WorkListCheckOutCacheHandler.getInstance().cacheWorkListWorkItem(workListWorkItem);
    }


    /**
     * Check out a workitem
     *
     * @param workListWorkItem
     * @return true if checkout is succeeded
     * @throws HWException
     */
    private boolean checkOut(WorkListWorkItem workListWorkItem) throws HWException {
        boolean checkOutStatus = false;
        long startTime = System.currentTimeMillis();

        // Check whether it can be checked out or not
        if (isWorkItemCheckOutPossible(workListWorkItem)) {
            checkOutTryCount++;
            // Perform CheckOut
            HWString checkOutUserID = new HWString();
            // The server writes the user that now holds the item into checkOutUserID, whether or
            // not that is this user.
            hwSession.checkOutWorkitem(hwSessionInfo.toString(),
                    workListWorkItem.getServerId(), workListWorkItem.getProcessId(),
                    workListWorkItem.getWorkItemSequence(), false, checkOutUserID);
            workListWorkItem.setCheckOutUserId(checkOutUserID.getValue());

            // check checkOut status
            checkOutStatus = hwSessionInfo.get("USERID").equals(checkOutUserID.getValue());
            // debug log
            try {
                // Wrapped so that a logging failure can never change the check-out result.
                if (logger.isDebugEnabled()) {
                    long endTime = System.currentTimeMillis();
                    logger.debug(hwSessionInfo.get("USERID") + "| CheckOut-" + (checkOutStatus ? "success" : "fail") +
                            ", " + (endTime - startTime) + "ms: " + workListWorkItem.toString());
                }
            } catch (Exception e) {
            }
        }
        else // the workitem is already in the check-out cache
        {
            // debug log
            long endTime = System.currentTimeMillis();
            logger.debug(hwSessionInfo.get("USERID") + "| CheckOut-Hit" +
                    ", " + (endTime - startTime) + "ms: " + workListWorkItem.toString());
        }
        return checkOutStatus;
    }


    /**
     * Tries to check out the workitem passed as parameters. If it can not be checked out, or no process ID is given,
     * it tries to find the next workitem in WorkList (BizCove) then try again to check out.
     * If any unchecked out workitems can not be found, returns 'null'
     *
     * @return workListWorkItem bean containing information about the first checked out workitem after calling this method
     *         'null' is returned if any workitems could not be checked out
     * @throws HWException
     * @throws IOException
     */
    public WorkListWorkItem getWorkItem(
            String serverId, int processId, int activitySequence,
            int workItemSequence, String passwordFlag, int currentRowNum)
            throws HWException, IOException {
        long startTime = System.currentTimeMillis();
        WorkListWorkItem workListWorkItem = null;

        // Process ID 0 with a row of 0 or more means no specific item, so the search starts at
        // currentRowNum itself. Otherwise the given item is tried first.
        if (processId == 0 && -1 < currentRowNum) {
            workListWorkItem = getNextWorkItem(currentRowNum);
        }
        else {
            workListWorkItem = new WorkListWorkItem(serverId, processId, activitySequence, workItemSequence,
                    passwordFlag, currentRowNum);
            if (checkOut(workListWorkItem) == false) {
                // Resume one row past the failed item so it is not tried twice.
                workListWorkItem = getNextWorkItem(currentRowNum + 1);
            }
        }

        // debug log
        try {
            // workListWorkItem may be null here. The catch then drops the exception, so only the
            // debug line is skipped.
            if (logger.isDebugEnabled()) {
                long endTime = System.currentTimeMillis();
                logger.debug(hwSessionInfo.get("USERID") + "| GetWorkItem-Lapse time=" + (endTime - startTime) +
                        "ms, CheckOutTryCount=" + checkOutTryCount + ", " + workListWorkItem.toString());
            }
        } catch (Exception e) {
        }

        return workListWorkItem;
    }


    /**
     * Finds the next workitem in the list from the next row. When an unchecked out workitem will be found,
     * returns the bean with its information.
     * If any unchecked out workitems can not be found, returns 'null'
     *
     * @param rowNum the number of the first row to check out workitems
     * @return workListWorkItem bean containing information about the first checked out workitem after calling this method
     *         returns 'null' if any workitems could not be checked out
     * @throws HWException
     * @throws IOException
     */
    public WorkListWorkItem getNextWorkItem(int rowNum) throws HWException, IOException
    {
        long t1 = System.currentTimeMillis();
        long t2 = 0L;

        WorkListWorkItem workListWorkItem = null;

        // Check whether bizCoveWorkList and xrs is null or not.
        if (null == bizcoveWorkList) {
            return null;
        }

        // Read from the pagination list each call, so a page replaced by getData elsewhere is
        // seen.
        XMLResultSet xrs = bizcoveWorkList.getXMLResultSet();
        if (xrs == null) {
            return null;
        }

        // get RecordCount from XMLResultSet
        int recordCount = xrs.getRowCount();

        try {
            // A start row at or past the end fetches the next page and restarts at row 0. For
            // example, 20 rows and rowNum 20 gives rowNum 0. If getData throws, the old values
            // stay, the loop does not run, and null is returned.
            if (recordCount <= rowNum) {
                // get new WorkItem list with previous PaginationList
                bizcoveWorkList.getData();

                // update current values
                xrs = bizcoveWorkList.getXMLResultSet();
                rowNum = 0;
                recordCount = xrs.getRowCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        //Go to the RowNumber and check out workItem until it reaches the WorkItem list end.
        for (int currentRowNumber = rowNum; currentRowNumber < recordCount; currentRowNumber++) {

            // Interval timing is logged only from the third row examined onward.
            if (currentRowNumber > rowNum + 1) {
                if (logger.isDebugEnabled()) {
                    t2 = System.currentTimeMillis();
                    logger.debug("getNextWorkItem - - - mark0222 " + (t2 - t1) + " ms");
                    t1 = t2;
                }
            }

            // debug log
            if (logger.isDebugEnabled()) {
                logger.debug(hwSessionInfo.get("USERID") + "| GetNextWorkItem-currentRowNumber=" + currentRowNumber +
                        "/" + recordCount + ", tryCount=" + (currentRowNumber - rowNum + 1));
            }

            // Numeric fields that do not parse become 0, and such a row is still tried.
            workListWorkItem = new WorkListWorkItem(
                    xrs.getFieldValueAt(currentRowNumber, serverIDFieldName),
                    NumberUtil.parseInt(xrs.getFieldValueAt(currentRowNumber, processIDFieldName), 0),
                    NumberUtil.parseInt(xrs.getFieldValueAt(currentRowNumber, activitySequenceFieldName), 0),
                    NumberUtil.parseInt(xrs.getFieldValueAt(currentRowNumber, workItemSequenceFieldName), 0),
                    xrs.getFieldValueAt(currentRowNumber, passwordFlagFieldName),
                    currentRowNumber
            );

            if (logger.isDebugEnabled()) {
                t2 = System.currentTimeMillis();
                logger.debug("getNextWorkItem - - - mark0223 " + (t2 - t1) + " ms");
                t1 = t2;
            }

            // CheckOut and break after getting first checked out workitem
            if (!checkOut(workListWorkItem)) {
                // Clear returning workitem
                workListWorkItem = null;
                if (logger.isDebugEnabled()) {
                    t2 = System.currentTimeMillis();
                    logger.debug("getNextWorkItem - - - mark0224 " + (t2 - t1) + " ms");
                    t1 = t2;
                }
            }
            else {
                // debug log
                if (logger.isDebugEnabled()) {
                    logger.debug(hwSessionInfo.get("USERID") + "| GetNextWorkItem-NextWorkItem=" + workListWorkItem.toString());
                }

                // Normal end
                break;
            }
        }
        // Null when no row could be checked out, including an empty page.
        return workListWorkItem;
    }
}

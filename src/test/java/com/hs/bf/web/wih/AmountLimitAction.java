/*
 * Completion check run for a workitem: onComplete reads the process's Amount variable through a
 * new session with the inherited sessionInfo. It answers ERROR with a message when the amount is
 * over 1000 and SUCCESS otherwise. Any exception, such as a value that is not a number, comes back
 * as an ActionResult built from the exception.
 */
package com.hs.bf.web.wih;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

/** A customer's validator: an amount over 1000 is not completed here. */
public class AmountLimitAction extends CustomWorkItemAction {

	public ActionResult onComplete(String serverID, int processID, int activitySequence, int workItemSequence) {
		try {
			HWFilter filter = new HWFilter();
			filter.setName("HWProcessVariable");
			filter.addFilter("PROCESSID", "E", Integer.toString(processID));
			filter.addFilter("NAME", "E", "Amount");
			XMLResultSet amount = new XMLResultSetImpl();
			amount.parse(new HWSessionFactory().newInstance().getRelevantDataCollection(sessionInfo.toString(), filter.toByteArray()));
			// Only the first row is read; "1500" gives ERROR, while "1000" is not over the limit
			// and gives SUCCESS.
			if (Integer.parseInt(amount.getFieldValueAt(0, "VALUE")) > 1000) {
				return new ActionResult(ActionResult.ERROR, "Amounts over 1000 need a second approval.");
			}
			return new ActionResult(ActionResult.SUCCESS, null);
		} catch (Exception e) {
			return new ActionResult(e);
		}
	}
}

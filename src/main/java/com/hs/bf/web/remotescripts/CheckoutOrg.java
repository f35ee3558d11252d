package com.hs.bf.web.remotescripts;

import com.hs.bf.web.admin.organization.OrgManager;
import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.storage.HWStorageFile;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.common.tree.TreeViewModel;

import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * This class includes some operations of departments for the user's to access.
 *
 */
public class CheckoutOrg {
	private HttpSession session = null;
	private HWSessionInfo hwSessionInfo = null;
	private HWSessionFactory hwSessionFactory = null;
	private HWStorageFile hwStorageFile = null;
	private OrgManager orgMgm = null;
	private TreeViewModel tvDeptTreeModel = null;
	private XMLResultSetImpl xrsDeptList = null;
	private Vector addedLoginID = null;
	private Vector deletedLoginID = null;

	public CheckoutOrg(){}

	public CheckoutOrg( HttpSession httpSession,HWSessionInfo hwSessionInfoObj,
			HWSessionFactory hwSessionFactoryObj, HWStorageFile hwStorageFileObj,
			OrgManager orgMgmObj, TreeViewModel tvDeptTreeModelObj, XMLResultSetImpl xrsDeptListObj,
			Vector addedLoginIDObj, Vector deletedLoginIDObj){

		session = httpSession;
		hwSessionInfo = hwSessionInfoObj;
		hwSessionFactory = hwSessionFactoryObj;
		hwStorageFile = hwStorageFileObj;
		orgMgm = orgMgmObj;
		tvDeptTreeModel = tvDeptTreeModelObj;
		xrsDeptList = xrsDeptListObj;
		addedLoginID = addedLoginIDObj;
		deletedLoginID = deletedLoginIDObj;
	}

  /**
   * This method is used for processing check in
   *
   * @param deptid the department ID (not used)
   * @return the number of error code
   */
	public String checkin(String deptid){
		String msgError="";
        int errorNumber=0;
        msgError="";
        errorNumber=0;
        try {
			orgMgm.checkIn();
		} catch(HWException hwe){
			hwe.printStackTrace();
			msgError = hwe.toString();
			errorNumber = hwe.getNumber();
		} catch(Exception e){
			e.printStackTrace();
				msgError = e.toString();
				// Other failures map to -1 so that they return something other than "0".
				errorNumber = -1;
		}
		StringBuffer retMsg = new StringBuffer(50);
		retMsg.append(errorNumber);
		//Clear the addedLoginID and deletedLoginID when check in succeeds
		if("0".equals(retMsg.toString())){
			// These are the Vectors passed to the constructor. Clearing them empties them for
			// every holder of the same objects.
			deletedLoginID.clear();
			addedLoginID.clear();
		}
		return (retMsg.toString());
	}

  /**
   * This method is used for processing check out
   *
   * @param deptid the department to check out
   * @param forcecheckout "true" to force the check out
   * @return the error code, the reason number and the error message, separated by ";"
   */
	public String checkout(String deptid, String forcecheckout){
		String msgError="";
        int errorNumber=0;
        boolean isForceCheckOut = false;
        if ("true".equals(forcecheckout)) {
		    	isForceCheckOut = true;
		}
		// Filled by checkOut, and appended to the result even when checkOut throws.
		HWInteger reasonNumber=new HWInteger();
		try {
			orgMgm.checkOut(deptid, isForceCheckOut, reasonNumber);
		} catch(HWException hwe){
			msgError = hwe.toString();
			errorNumber = hwe.getNumber();
		} catch(Exception e){
				msgError = e.toString();
				errorNumber = -1;
		}
		// Returns "error;reason;message", with an empty message on success.
		StringBuffer retMsg = new StringBuffer(50);
		retMsg.append(errorNumber);
		retMsg.append(";");
		retMsg.append(reasonNumber);
		retMsg.append(";");
		retMsg.append(msgError);
		return ( retMsg.toString() );
	}
  /**
   * This method is used for processing undo check out
   *
   * @return the number of error code
   */
	public String undocheckout(){
		String msgError="";
	    int errorNumber=0;

	    try {
			orgMgm.undoCheckOut();
		} catch(HWException hwe){
			msgError = hwe.toString();
			errorNumber = hwe.getNumber();
		} catch(Exception e){
			msgError = e.toString();
			// Same rule as in checkin: only a result of exactly "0" clears the pending login IDs.
			errorNumber = -1;
		}
		StringBuffer retMsg = new StringBuffer(50);
		retMsg.append(errorNumber);
		//Clear the addedLoginID and deletedLoginID when undo check out succeeds
		if("0".equals(retMsg.toString())){
			deletedLoginID.clear();
			addedLoginID.clear();
		}
		return ( retMsg.toString() );
	}
}

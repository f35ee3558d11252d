/*
 * Removes departments or users from the organization model held by OrgManager and keeps the
 * caller's added and deleted login-ID vectors in step. deldept expands and looks up the
 * department, and removes it only if it is found. deluser works in two passes over the IDs: it
 * first asks the server whether each user not added in this edit can be removed, and then removes
 * all of them from the department and updates the vectors. Both methods return only an error
 * number as a string.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.admin.organization.Department;
import com.hs.bf.web.admin.organization.OrgException;
import com.hs.bf.web.admin.organization.OrgManager;
import com.hs.bf.web.admin.organization.User;
import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.web.util.StringUtility;

import java.io.InputStream;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class DelUser{

	private HttpSession session = null;
	private HWSessionInfo hwSessionInfo = null;
	private HWSessionFactory hwSessionFactory = null;
	private XMLResultSetImpl hwUserXML = null;
	private HWFilter hwUserFilterXML = null;
	private StringUtility strUtil = null;
	private OrgManager orgMgm = null;
	private Vector deletedLoginID = null;
	private Vector addedLoginID = null;

 public DelUser(){}
 public DelUser( HttpSession httpSession,HWSessionInfo hwSessionInfoObj,
 				HWSessionFactory hwSessionFactoryObj, XMLResultSetImpl hwUserXMLObj,
 				HWFilter hwUserFilterXMLObj, StringUtility strUtilObj, OrgManager orgMgmObj,
          		Vector addedLoginIDObj, Vector deletedLoginIDObj){

 	session = httpSession;
 	hwSessionInfo = hwSessionInfoObj;
 	hwSessionFactory = hwSessionFactoryObj;
 	hwUserXML = hwUserXMLObj;
 	hwUserFilterXML = hwUserFilterXMLObj;
 	strUtil = strUtilObj;
 	orgMgm = orgMgmObj;
 	addedLoginID = addedLoginIDObj;
 	deletedLoginID = deletedLoginIDObj;
 }
 public void checkIsRemovable(){

 }
 /**
  * This method is used for processing delete department
  *
  * @param deptID is to delete department's id
  * @return the number of error code
  */
 public String deldept(String deptID){
 		int errorNumber = 0;
 		String msgError="";

 		try{
	 			orgMgm.expand(deptID);
             		Department delDept = orgMgm.getDepartment(deptID);

             		// A department that cannot be found is not an error, so errorNumber stays 0.
             		if( delDept != null )
             			orgMgm.removeDepartment(deptID);
 		}catch(OrgException e){
       	// Exceptions other than OrgException leave errorNumber at 0, so those calls also return
       	// "0".
       	errorNumber = e.getNumber();
       	msgError=e.getMessage();
 		}catch(Exception e){
 			msgError = e.toString();
 		}

 		StringBuffer retMsg = new StringBuffer();
      retMsg.append(errorNumber);

 		return ( retMsg.toString() );
 }

/**
 * This method is used for processing delete user
 *
 * @param hUSERID is to delete department's user's id
 */
 public String deluser(String hUSERID, String count, String deptID) {
		HWSession hwSession = null;
		InputStream resultStream = null;
		String filterXML = "";
		String lang = null;
		String hTagProcessID = null;
		String language = null;
		String pagecount = null;
		String userid = null;
		User delUser = null;
		HWFilter filter = null;
		Department dept = null;

		int icount = 0;
		int errorNumber = 0;
		String msgError="";
		errorNumber = 0;
		int test = 0;

		try{
			hwSessionInfo.get("ServerID");
			// A count that is not a number throws NumberFormatException, which the generic catch
			// turns into -1. The array sized by count is then replaced by the split result.
			icount = Integer.parseInt(count);
			String[] arrUserID = new String[icount];
			arrUserID = strUtil.split(hUSERID, ";");
			int arrUserIDLen = arrUserID.length;
      dept = orgMgm.getDepartment(deptID);

      //checking whether a user is removable
      for(int i= arrUserIDLen-1; i >= 0; i--){
      	// Each ID is cut to its first 10 characters, for example "0123456789extra" becomes
      	// "0123456789". An entry shorter than 10 characters throws and returns -1.
      	arrUserID[i] = arrUserID[i].substring(0,10);
      	delUser = dept.getUser( arrUserID[i]);
      	String loginID = delUser.getFieldValue("LOGINID");
      	// Users whose login ID was added in this edit skip the server check.
      	if( !addedLoginID.contains(loginID)){
   	   	filter = new HWFilter();
   			filter.setName("HWUSER");
   			filter.addFilter("SERVERID", "E", hwSessionInfo.get("SERVERID"));
   			filter.addFilter("MEMBERID","E", arrUserID[i]);

   			hwSession = hwSessionFactory.newInstance();
   			// An HWException here ends the method before the second loop starts, so no user is
   			// removed when any single check fails.
   			hwSession.isRemovable(hwSessionInfo.toString(), filter.toByteArray());
   			filter = null;

      	}
      }

			for(int i= arrUserIDLen-1; i >= 0; i--){
      	// The IDs were already cut in the first pass, so cutting a 10-character ID again leaves it
      	// unchanged.
      	arrUserID[i] = arrUserID[i].substring(0,10);
      	delUser = dept.getUser( arrUserID[i]);
      	String loginID = delUser.getFieldValue("LOGINID");
	 		 	dept.removeUser( arrUserID[i]);
				// Removing a user that was added in this edit cancels the pending add. Otherwise
				// the login ID is queued in deletedLoginID, which CheckLoginID then treats as
				// free.
				if( addedLoginID.contains(loginID) ){
					addedLoginID.remove(loginID);
				}else{
					deletedLoginID.add(loginID);
				}
			}
		} catch(HWException hwe){
			msgError = hwe.toString();
			errorNumber = hwe.getNumber();
		} catch(Exception e){
				msgError = e.toString();
				errorNumber = -1;
		}

		// Only the error number is returned: 0 on success, the HWException number, or -1 for other
		// failures.
		StringBuffer retMsg = new StringBuffer();
      retMsg.append(errorNumber);

		return (retMsg.toString());
 }
}

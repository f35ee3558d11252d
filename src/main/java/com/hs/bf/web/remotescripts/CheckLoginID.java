/*
 * Reports whether a login ID is already in use by combining a server lookup with the caller's
 * pending edits. The ID is converted between the session's character sets, sent to the server as
 * an exact LOGINID filter, and the number of matching users is checked. The caller's addedLoginID
 * and deletedLoginID vectors then override the server result: an ID deleted in this edit counts as
 * free, and one added in this edit counts as taken. The answer is returned as "message;flag;".
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.admin.organization.OrgManager;
import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.storage.HWStorageFile;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.web.locale.HWEncoder;

import java.io.InputStream;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class CheckLoginID {

	private HttpSession session = null;
	private HWSessionInfo hwSessionInfo = null;
	private HWSessionFactory hwSessionFactory = null;
	private HWStorageFile hwStorageFile = null;
	private XMLResultSetImpl hwUserXML = null;
	private HWFilter hwUserFilterXML = null;
	private OrgManager orgMgm = null;
	private Vector addedLoginID = null;
	private Vector deletedLoginID = null;

	public CheckLoginID(){}

	public CheckLoginID( HttpSession httpSession,HWSessionInfo hwSessionInfoObj,
			HWSessionFactory hwSessionFactoryObj, HWStorageFile hwStorageFileObj,
			XMLResultSetImpl hwUserXMLObj, HWFilter hwUserFilterXMLObj,
			OrgManager orgMgmObj, Vector addedLoginIDObj, Vector deletedLoginIDObj){

		session = httpSession;
		hwSessionInfo = hwSessionInfoObj;
		hwSessionFactory = hwSessionFactoryObj;
		hwStorageFile = hwStorageFileObj;
		hwUserXML = hwUserXMLObj;
		hwUserFilterXML = hwUserFilterXMLObj;
		orgMgm = orgMgmObj;
		addedLoginID = addedLoginIDObj;
		deletedLoginID = deletedLoginIDObj;
	}

	public String checkloginid( String htxtLoginID){

		String serverid = "";
		String displayOrder=null;
		String checkLoginIDFlag="F";
		String msgError="";
		int errorNumber=0;
		checkLoginIDFlag = "F";

		String sFromCharSet = (String) session.getAttribute("FromCharSet");
		String sToCharSet = (String) session.getAttribute("ToCharSet");
		String charSet = (String) session.getAttribute("LangCharSet");
		try {
			serverid = hwSessionInfo.get("ServerID");
			// The encoded value is used both for the server filter and for the contains checks
			// below, so vector entries must be stored in the same encoding to match
			// (Vector.contains compares with equals).
			htxtLoginID = HWEncoder.encode(htxtLoginID,sFromCharSet,sToCharSet);
			HWSession hwSession = null;
			hwSession = hwSessionFactory.newInstance();
			hwUserFilterXML.setName("HWUsers");
			hwUserFilterXML.addFilter("LOGINID", "E", htxtLoginID);
			InputStream resultStream = hwSession.getUsers(hwSessionInfo.toString(), hwUserFilterXML.toByteArray());
			hwUserXML.parse(resultStream);
			int userCount = hwUserXML.getRowCount();
				// Example: the server has one user with this ID and it is not in deletedLoginID,
				// so the flag is T. If that ID is in deletedLoginID, the flag stays F unless the
				// ID was also added again in this edit.
				if (0<userCount && !(deletedLoginID.contains(htxtLoginID)) ) {
					checkLoginIDFlag="T" ;
				}else{
					if (addedLoginID.contains(htxtLoginID)) {
						checkLoginIDFlag="T" ;
					}
				}
		} catch(HWException hwe){
			msgError = hwe.toString();
			errorNumber = hwe.getNumber();
		} catch(Exception e){
				msgError = e.toString();
		}
		// On success the result is ";T;" for a taken ID or ";F;" for a free one. Any exception
		// leaves the flag at F, because the flag is only set after the parse, so the caller gets
		// the message followed by ";F;".
		StringBuffer retMsg = new StringBuffer(50);
		retMsg.append(msgError);
		retMsg.append(";");
		retMsg.append(checkLoginIDFlag);
		retMsg.append(";");
		return (retMsg.toString());
	}
}

/*
 * Performs check-out, undo check-out and check-in of user groups or role groups through a new
 * server session. The semicolon-separated group IDs become the rows of a one-column ID result set,
 * and its bytes are the payload for every mode. On check-in, the code first sends the member
 * additions and deletions taken from hwGroupMemberData. It then sends the modified and deleted
 * groups taken from xrsGroupList, and only after that checks the groups in. After an undo or a
 * check-in, the object's hwGroupMemberData field is replaced with a new empty result set. An
 * HWException is turned into its number in the result, while any other exception is rethrown.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.web.util.StringUtility;

import java.io.InputStream;

import javax.servlet.http.HttpSession;

/**
 * This class includes some operations of groups for the user's to access.
 *
 */
public class CheckOutInGroups {
	private HttpSession session = null;
	private HWSessionInfo hwSessionInfo = null;
	private HWSessionFactory hwSessionFactory = null;
	private XMLResultSetImpl xrsCheckOutGroup = null;
	private XMLResultSetImpl xrsGroupList = null;
	private XMLResultSetImpl hwGroupMemberData = null;
	private XMLResultSetImpl hwGroup = null;

	public CheckOutInGroups() {
	}

	public CheckOutInGroups( HttpSession httpSession,HWSessionInfo hwSessionInfoObj,
			HWSessionFactory hwSessionFactoryObj,
			XMLResultSetImpl xrsCheckOutGroupObj,
			XMLResultSetImpl xrsGroupListObj,
			XMLResultSetImpl hwGroupMemberDataObj) {

		session = httpSession;
		hwSessionInfo = hwSessionInfoObj;
		hwSessionFactory = hwSessionFactoryObj;
		xrsCheckOutGroup = xrsCheckOutGroupObj;
		xrsGroupList = xrsGroupListObj;
		hwGroupMemberData = hwGroupMemberDataObj;
		hwGroup =new XMLResultSetImpl();
	}

	/**
	 * This method is used for processing check out, undo check out and check in
	 *
	 * @param members semicolon-separated group IDs
	 * @return the error code, or -1 if groups are checked out by someone else
	 */
	public String groupcheckout(String members, String mode, String checkoutinmode, String sForceCheckOut) throws Exception{
		String[] memberIDs = null;
		HWSession hwSession = null;
		InputStream is = null;
		String participantID = null;
		String msgError = "";
		boolean forceCheckOut = false;
		if("true".equals(sForceCheckOut)){
			forceCheckOut =true;
		}
		int errorNumber = 0;
		int maxCount=0;
		byte[] participantXML = null;
		byte[] groupmemberXML = null;
		byte[] modgroupXML = null;
		byte[] delgroupXML = null;
		InputStream  checkoutUserResultStream= null;
		XMLResultSet xrsCheckedUser = null;
			// Only the exact lowercase names are mapped. Uppercase values pass through unchanged,
			// and the ID payload's result set is only created for USERGROUP or ROLEGROUP.
			if("usergroup".equals(mode)){
				mode ="USERGROUP";
			}
			else if("rolegroup".equals(mode)){
				mode="ROLEGROUP";
			}
		try {
			if ("USERGROUP".equals(mode)){
				xrsCheckOutGroup.createResultSet("HWUserGroups","HWUSERGROUP");
			}
			else if ("ROLEGROUP".equals(mode)){
				xrsCheckOutGroup.createResultSet("HWRoleGroups","HWROLEGROUP");
			}
			xrsCheckOutGroup.addField("ID");
			// Example: "G1;G2" gives two rows, with ID values G1 and G2.
			memberIDs =	StringUtility.split(members,";");
			for ( int i=0; i<memberIDs.length; i++){
				int index = xrsCheckOutGroup.add();
				xrsCheckOutGroup.setFieldValueAt(index, "ID", memberIDs[i]);
			}
			hwSession = hwSessionFactory.newInstance();
			participantXML = xrsCheckOutGroup.toByteArray();
			// An undo sends only the ID list to checkInGroups, so pending member changes are
			// dropped rather than sent.
			if ("undocheckout".equals(checkoutinmode)){
				hwGroupMemberData = null;
				hwGroupMemberData =new XMLResultSetImpl();
				hwSession.checkInGroups(hwSessionInfo.toString(), mode,participantXML);

			}
			else if ("checkout".equals(checkoutinmode)){
				// The returned stream is parsed only after the try block, where it decides the
				// return value for check-out.
				checkoutUserResultStream = hwSession.checkOutGroups(hwSessionInfo.toString(), mode,participantXML, forceCheckOut);
			}
			else if ("checkin".equals(checkoutinmode)){
				// Every check-in fills this result set, which the constructor created once, with
				// the five participant columns before any rows are added.
				hwGroup.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
				hwGroup.addField("USERGROUPID");
				hwGroup.addField("PARTICIPANTID");
				hwGroup.addField("TYPE");
				hwGroup.addField("INHERITABLE");
				hwGroup.addField("DISPORDER");
				//collect the added and deleted group members
				int cnthwGroupMemberData = hwGroupMemberData.getRowCount();
				// Rows with DIRTY "A" are copied as new rows. Rows with "D" are copied and then
				// marked dirty 'D'. Rows with any other DIRTY value are skipped. Both copied kinds
				// get INHERITABLE "F" and DISPORDER "0", whatever the source row held.
				for( int i = 0; i< cnthwGroupMemberData; i++ ){
					String sDirty=hwGroupMemberData.getFieldValueAt(i, "DIRTY");
					String sGroupID = null;
					String sParticipantID = null;
					String sType = null;
					if("A".equals(sDirty)){
						sGroupID=hwGroupMemberData.getFieldValueAt(i, "USERGROUPID");
						sParticipantID=hwGroupMemberData.getFieldValueAt(i, "PARTICIPANTID");
						sType=hwGroupMemberData.getFieldValueAt(i, "TYPE");
						int index = hwGroup.add();
						hwGroup.setFieldValueAt(index, "USERGROUPID", sGroupID);
						hwGroup.setFieldValueAt(index, "PARTICIPANTID", sParticipantID);
						hwGroup.setFieldValueAt(index, "TYPE", sType);
						hwGroup.setFieldValueAt(index, "INHERITABLE","F");
						hwGroup.setFieldValueAt(index, "DISPORDER","0");
					}
					else if("D".equals(sDirty)){
						sGroupID=hwGroupMemberData.getFieldValueAt(i, "USERGROUPID");
						sParticipantID=hwGroupMemberData.getFieldValueAt(i, "PARTICIPANTID");
						sType=hwGroupMemberData.getFieldValueAt(i, "TYPE");
						int index = hwGroup.add();
						hwGroup.setFieldValueAt(index, "USERGROUPID", sGroupID);
						hwGroup.setFieldValueAt(index, "PARTICIPANTID", sParticipantID);
						hwGroup.setFieldValueAt(index, "TYPE", sType);
						hwGroup.setFieldValueAt(index, "INHERITABLE","F");
						hwGroup.setFieldValueAt(index, "DISPORDER","0");
						hwGroup.setRowDirty(index, 'D');
					}
				}
				// The filter chosen here decides which rows getRowCount and toByteArray see.
				// modifyGroup is called with a null group payload and is skipped when no rows
				// pass.
				hwGroup.setFilter(14);
				if (hwGroup.getRowCount()>0) {
					groupmemberXML = hwGroup.toByteArray();
					hwSession.modifyGroup(hwSessionInfo.toString(), mode, null, groupmemberXML);
				}
				//check in modified group
				xrsGroupList.setFilter(4);
				if(xrsGroupList.getRowCount()>0){
					// Here only the group payload is sent and the member payload is null, the
					// reverse of the member call above.
					modgroupXML = xrsGroupList.toByteArray();
					//call for modifying group
					hwSession.modifyGroup(hwSessionInfo.toString(), mode, modgroupXML, null);
				}
				//check in deleted group
				xrsGroupList.setFilter(8);
				if(xrsGroupList.getRowCount()>0){
					delgroupXML = xrsGroupList.toByteArray();
					//call for deleting group
					hwSession.deleteGroup(hwSessionInfo.toString(), mode, delgroupXML);
				}
				// This reset affects only this object's field; the result set passed to the
				// constructor keeps its rows.
				hwGroupMemberData =null;
				hwGroupMemberData =new XMLResultSetImpl();
				// This line runs only if every modify and delete call above returned normally,
				// because any exception jumps to the catch blocks.
				hwSession.checkInGroups(hwSessionInfo.toString(), mode,participantXML);
			}
		} catch(HWException e){
			msgError = e.toString();
			errorNumber = e.getNumber();
		} catch(Exception e){
			msgError = e.toString();
			throw e;
		}
		// The stream is set only in checkout mode, so other modes fall through to the error-number
		// result.
		if ( null != checkoutUserResultStream ){
			xrsCheckedUser = new XMLResultSetImpl();
			xrsCheckedUser.parse(checkoutUserResultStream);
			// Any returned row means the server reported groups checked out by someone else. An
			// empty set returns its row count, which is "0".
			if( 0<xrsCheckedUser.getRowCount()){
				StringBuffer retMsg = new StringBuffer(50);
				retMsg.append("-1");  //send -1 to flag that user checked out by someone else
				return (retMsg.toString());
			}
			else{
				StringBuffer retMsg = new StringBuffer(50);
				retMsg.append(xrsCheckedUser.getRowCount());
				return(retMsg.toString());
			}
		}
		StringBuffer retMsg = new StringBuffer(50);
		retMsg.append(errorNumber);
		return (retMsg.toString());
	}
}

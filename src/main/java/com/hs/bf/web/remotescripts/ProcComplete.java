/*
 * Completes a batch of workitems given as parallel semicolon-separated lists, using one HWSession
 * for every item. For each position, checkMandatoryApplication first blocks the item if any of its
 * applications is marked "M". Otherwise, when the comment flag is "T", existsMyComment blocks it
 * unless the current user has commented on it. Only unblocked items get their start date updated
 * and are then completed. Complete returns "code;message", where "0;" means no item was blocked
 * and nothing failed.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

import java.io.InputStream;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

public class ProcComplete
{
	private HttpSession					session						= null;
	/**
	 * Its toString() is passed as the session argument on every server call, and its USERID entry
	 * filters the comment lookup.
	 */
	private HWSessionInfo				hwSessionInfo				= null;
	/**
	 * Complete draws a fresh HWSession from it on each call, so the instance must be built with
	 * the three-argument constructor.
	 */
	private HWSessionFactory			hwSessionFactory			= null;

	public ProcComplete()
	{
	}

	public ProcComplete(HttpSession p_session, HWSessionInfo sessionInfo, HWSessionFactory sessionFactory)
	{
		session = p_session;
		hwSessionInfo = sessionInfo;
		hwSessionFactory = sessionFactory;
	}

	/**
	 * Fetches the applications of one workitem and returns true when some row has MANDATORY equal
	 * to "M". An empty result returns false without any lookup, and a lookup that matches nothing
	 * returns -1, which also gives false.
	 */
	private boolean checkMandatoryApplication(HWSession p_hwSession, String ServerID, int processID, int activitySequence, int sequence) throws Exception 
	{
		InputStream resultStream = p_hwSession.getApplications(hwSessionInfo.toString(), ServerID, processID, activitySequence, sequence, false);
		XMLResultSet xrsApplications = new XMLResultSetImpl();
		xrsApplications.setLookupField("MANDATORY");
		xrsApplications.parse(resultStream);

		int cntApplication = xrsApplications.getRowCount();
		if( 0 < cntApplication )
		{
			// check to exist mandatory applications
			int appIndx = xrsApplications.lookupField("MANDATORY", "M");
			if( -1 != appIndx )
				return true;			
		}

		return false;
	}

	/**
	 * Returns true when the server holds at least one comment on this workitem by the logged-in
	 * user. The match uses server, process, creator and workitem sequence only, so the activity
	 * sequence plays no part.
	 */
	private boolean existsMyComment(HWSession p_hwSession, String ServerID, int processID, int sequence) throws Exception 
	{
		// Check to exists Mandatory comment
		HWFilter commFilter = new HWFilter();
		commFilter.setName("HWCOMMENT");
		commFilter.addFilter("SERVERID", "E", ServerID);
		commFilter.addFilter("PROCESSID", "E", Integer.toString(processID));
		commFilter.addFilter("CREATORID", "E", hwSessionInfo.get("USERID"));
		commFilter.addFilter("WORKITEMSEQUENCE", "E", Integer.toString(sequence));

		XMLResultSet xrsComms = new XMLResultSetImpl();
		xrsComms.setLookupField("ID");
		xrsComms.parse(p_hwSession.getComments(hwSessionInfo.toString(), commFilter.toByteArray()));
		if( 0 < xrsComms.getRowCount() )
		{
			return true;
		}

		return false;
	}

	/**
	 * The Nth tokens of all seven lists describe one workitem. For example, hProcessID "12;15"
	 * with hSeq "1;3" handles process 12 item 1 and then process 15 item 3. Tokens two to six must
	 * parse as int, and a seventh token of "T" (any case) demands a comment.
	 */
	public String Complete(String hServerID, String hProcessID, String hActSeq, String hSeq, String hRespID, String hPriority, String hCommentCheck)
	{
		HWSession hwSession 		= null;
		String errorCode			= "0";
		String errorMessage			= "";
		boolean isMandatoryApplication = false;

		try
		{
			// Passed unchanged as the completion flag to completeWorkitem for every item.
			int completed			= 1;	// confirm
			String[] 	variableFilesXML=	null;
			String[] 	attachFiles		=	null;  						
			String[] 	applicationFiles=	null;
			byte[]		attachXML		=	null;
			byte[]		variablesXML	=	null;
			byte[] 		applicationXML	=	null;
			byte[]		commentXML		=	null;
			String 		xmlSubProcInfoFile=null;
			String		signFilePath	=	null;
			String		sqlParameters	=	null;

			// Variable to be filled with workitem list.
			String ServerID = null;
			boolean requireComment = false;
			int processID = 0;
			int activitySequence = 0;
			int sequence = 0;
			int responseID = 0;
			int priority = 0;
			// end of variable
			StringTokenizer st1 = new StringTokenizer(hServerID,";",false);
			StringTokenizer st2 = new StringTokenizer(hProcessID,";",false);
			StringTokenizer st3 = new StringTokenizer(hActSeq, ";",false);
			StringTokenizer st4 = new StringTokenizer(hSeq, ";",false);
			StringTokenizer st5 = new StringTokenizer(hRespID,";",false);
			StringTokenizer st6 = new StringTokenizer(hPriority,";",false);
			StringTokenizer st7 = new StringTokenizer(hCommentCheck,";",false);

			/* create session */
			hwSession = hwSessionFactory.newInstance();

			/** No variables and files **/
			variableFilesXML=	new String[1];
			// Each file array holds a single null and each XML byte array stays null, so every
			// completion sends no variables, attachments, application files or comment.
			variableFilesXML[0]= null;

			/** No attachment **/
			attachFiles		=	new String[1];
			attachFiles[0]	= 	null;  //Initialize to no files

			/** No application files **/ 
			applicationFiles=new String[1];
			applicationFiles[0] = null;

			/** No xml file for subprocess info **/
			xmlSubProcInfoFile=	"";
			signFilePath	=	"";
			sqlParameters	=	"";

			// The loop stops at the shortest list, so surplus tokens in longer lists are ignored.
			// StringTokenizer skips empty tokens, so "1;;2" yields two items, not three.
			while(st1.hasMoreTokens() && st2.hasMoreTokens() && st3.hasMoreTokens() && st4.hasMoreTokens() && st5.hasMoreTokens() && st6.hasMoreTokens() && st7.hasMoreTokens())
			{

				String token1 = st1.nextToken();
				String token2 = st2.nextToken();
				String token3 = st3.nextToken(); 
				String token4 = st4.nextToken(); 
				String token5 = st5.nextToken(); 
				String token6 = st6.nextToken(); 
				String token7 = st7.nextToken(); 

				ServerID = token1;
				processID = Integer.parseInt(token2);
				activitySequence = Integer.parseInt(token3);
				sequence = Integer.parseInt(token4);
				responseID = Integer.parseInt(token5);
				priority = Integer.parseInt(token6);
				// Reset per item so that a comment demanded for the previous item cannot block
				// this one.
				requireComment = false;
				// for complete workitem
				isMandatoryApplication = checkMandatoryApplication(hwSession, ServerID, processID, activitySequence, sequence);
				// Setting the code does not stop the loop, so later items are still checked and
				// completed. Nothing resets the code, so one blocked item makes the whole batch
				// report "MSG" with the last blocking message.
				if( true==isMandatoryApplication )
				{
					// set error code and msg
					errorCode		=	"MSG";
					errorMessage	=	"MSG_PI_COMPLETE_BATCH_FAIL_FOR_MANDATORY_APP";
				}
				else if("T".equalsIgnoreCase(token7))
				{
					requireComment = !existsMyComment(hwSession, ServerID, processID, sequence);
					if( true == requireComment )
					{
						// set error code and msg
						errorCode		=	"MSG";
						errorMessage	=	"MSG_WIH_REQUIRE_COMMENT_RESPONSE";
					}
				}

				// Only items that passed both checks are touched, and the start date is written
				// before the completion call.
				if( false == isMandatoryApplication && false == requireComment )
				{
					hwSession.updateWorkitemStartDate(hwSessionInfo.toString(), ServerID, processID, activitySequence, sequence);

					// Complete workitem
					hwSession.completeWorkitem( hwSessionInfo.toString(),
												ServerID,
												processID,
												activitySequence, 
												sequence, 
												responseID,
												completed,
												priority,
												applicationXML,
												applicationFiles,
												attachXML,
												attachFiles,
												xmlSubProcInfoFile,
												signFilePath,
												commentXML,
												sqlParameters,
												variablesXML,
												variableFilesXML);
				}

			} //End of while
		}
		catch (HWException hwe)
		{
			// An exception ends the batch at the failing item, while items completed before it
			// stay completed.
			errorCode	= Integer.toString(hwe.getNumber());
			errorMessage= hwe.getMessage();
		}
		catch (Exception e)
		{
			// For example, a process token "x" raises NumberFormatException and the result becomes
			// "-1;" followed by its message.
			errorCode	= "-1";
			errorMessage= e.getMessage();
		}

		// A clean run gives "0;", and a blocked item gives a result such as
		// "MSG;MSG_WIH_REQUIRE_COMMENT_RESPONSE".
		StringBuffer errorReturnVal = new StringBuffer();

		errorReturnVal.append(errorCode)
					  .append(";")
					  .append(errorMessage);

		return errorReturnVal.toString();
	}
}

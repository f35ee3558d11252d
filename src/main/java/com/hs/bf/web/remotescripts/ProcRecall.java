/*
 * Recalls a batch of workitems described by four parallel semicolon-separated lists. It issues one
 * recallWorkitem per position through a single HWSession and reports the outcome as
 * "code;message".
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;

import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

public class ProcRecall
{
	private HttpSession					session						= null;
	private HWSessionInfo				hwSessionInfo				= null;
	private HWSessionFactory			hwSessionFactory			= null;

	public ProcRecall()
	{
	}

	public ProcRecall(HttpSession p_session, HWSessionInfo sessionInfo, HWSessionFactory sessionFactory)
	{
		session = p_session;
		hwSessionInfo = sessionInfo;
		hwSessionFactory = sessionFactory;
	}

	/**
	 * The Nth tokens of the four lists name one workitem. For example, "S1;S1", "10;11", "2;2" and
	 * "1;4" recall process 10 item 1 and then process 11 item 4. The loop stops at the shortest
	 * list, and StringTokenizer drops empty tokens.
	 */
	public String recall(String hServerID, String hProcessID, String hActSeq, String hSeq)
	{
		HWSession hwSession 		= null;
		String errorCode			= "0";
		String errorMessage			= "";

		try
		{
			String[] 	variableFilesXML=	null;
			String[] 	attachFiles		=	null;  						
			String[] 	applicationFiles=	null;

			// Variable to be filled with workitem list.
			String ServerID = null;
			int processID = 0;
			int activitySequence = 0;
			int sequence = 0;
			// end of variable
			StringTokenizer st1 = new StringTokenizer(hServerID,";",false);
			StringTokenizer st2 = new StringTokenizer(hProcessID,";",false);
			StringTokenizer st3 = new StringTokenizer(hActSeq, ";",false);
			StringTokenizer st4 = new StringTokenizer(hSeq, ";",false);

			/* create session */
			hwSession = hwSessionFactory.newInstance();

			/** No variables and files **/
			variableFilesXML=	new String[1];
			variableFilesXML[0]= null;

			/** No attachment **/
			attachFiles		=	new String[1];
			attachFiles[0]	= 	null;  //Initialize to no files

			/** No application files **/ 
			applicationFiles=new String[1];
			applicationFiles[0] = null;

			while(st1.hasMoreTokens() && st2.hasMoreTokens() && st3.hasMoreTokens() && st4.hasMoreTokens())
			{

				String token1 = st1.nextToken();
				String token2 = st2.nextToken();
				String token3 = st3.nextToken(); 
				String token4 = st4.nextToken(); 

				ServerID = token1;
				// A non-integer token raises NumberFormatException, which is caught below as "-1;"
				// followed by its message.
				processID = Integer.parseInt(token2);
				activitySequence = Integer.parseInt(token3);
				sequence = Integer.parseInt(token4);

				// recall workitem
				hwSession.recallWorkitem( hwSessionInfo.toString(), ServerID, processID, activitySequence, sequence);
			
			} //End of while
		}
		catch (HWException hwe)
		{
			errorCode	= Integer.toString(hwe.getNumber());
			errorMessage= hwe.getMessage();
		}
		catch (Exception e)
		{
			errorCode	= "-1";
			errorMessage= e.getMessage();
		}

		// The result is "0;" only when every recall succeeded.
		StringBuffer errorReturnVal = new StringBuffer();

		errorReturnVal.append(errorCode)
					  .append(";")
					  .append(errorMessage);

		return errorReturnVal.toString();
	}
}

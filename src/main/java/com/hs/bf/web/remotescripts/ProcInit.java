/*
 * Starts one process instance from a process definition ID. Initiate looks the definition up under
 * the session's ServerID and passes row 0's server, ID, name, password flag, folders and
 * description to startProcess. When a workitem is requested, it reads the first returned workitem
 * row into a semicolon-separated success string. Failures come back as a bare error number.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

import java.io.InputStream;

import javax.servlet.http.HttpSession;

public class ProcInit
{
	private HttpSession					session						= null;
	private HWSessionInfo				hwSessionInfo				= null;
	private HWSessionFactory			hwSessionFactory			= null;

	public ProcInit()
	{
	}

	public ProcInit(HttpSession p_session, HWSessionInfo sessionInfo, HWSessionFactory sessionFactory)
	{
		session = p_session;
		hwSessionInfo = sessionInfo;
		hwSessionFactory = sessionFactory;
	}

	/**
	 * Returns "0" when no workitem is wanted, or
	 * "0;server;process;sequence;activitysequence;priority;responseid" when one was created. It
	 * returns "19401" when the workitem result is empty and "1210" when the definition query
	 * returns null. Otherwise it returns the HWException number or "-1".
	 */
	public String Initiate(String ProcDefID, String OpenWorkitem)
	{
		HWSession hwSession= null;
		HWFilter hwXMLFilter = new HWFilter();
		String msgError = null;
		// Assigned only on the paths that reach the final return, because every success path
		// returns earlier.
		int errorNumber;

		try
		{
			HWInteger ProcessID = new HWInteger();
			InputStream resultStreamInitiate=null;
			InputStream resultStream=null;

			/* create session */
			hwSession = hwSessionFactory.newInstance();

			hwXMLFilter.setName("HWProcessDefinition");
			hwXMLFilter.addFilter("ServerID", "E", hwSessionInfo.get("ServerID"));
			hwXMLFilter.addFilter("ProcessDefinitionID", "E", ProcDefID);

			// The filter matches the session's ServerID and the given definition ID, and only row
			// 0 of the result is read below.
			resultStream = hwSession.getProcessDefinitions(hwSessionInfo.toString(), hwXMLFilter.toByteArray());

			if( resultStream != null )
			{
				int DefinitionID		= 0;
				String ProcName			= null;
				// Never changed, so every process is started non-urgent.
				boolean Urgent			= false;
				boolean UsePassword		= false;
				boolean needWorkitem	= true;
				boolean iniForceDescription = false;
				String Desc				= "";
				byte[] AttachXML		= null;
				byte[] VariableXML		= null;
				String[] AttachFileNames=null;
				String[] VariableFileNames=null;

				XMLResultSetImpl xrsDefList = new XMLResultSetImpl();
				xrsDefList.parse(resultStream);

				String DefServerID	= xrsDefList.getFieldValueAt(0,"SERVERID");
				DefinitionID		= Integer.parseInt(xrsDefList.getFieldValueAt(0,"ID"));
				ProcName	= xrsDefList.getFieldValueAt(0,"NAME");
				// The password is used only when PASSWORDFLAG is exactly "T", because equals is
				// case-sensitive.
				if ("T".equals(xrsDefList.getFieldValueAt(0,"PASSWORDFLAG")))
					UsePassword		= true;

				int InstanceFldrID	= Integer.parseInt(xrsDefList.getFieldValueAt(0,"INSTANCEFOLDERID"));
				int ArchiveFldrID	= Integer.parseInt(xrsDefList.getFieldValueAt(0,"ARCHIVEFOLDERID"));
				Desc		= xrsDefList.getFieldValueAt(0,"DESCRIPTION");

				VariableFileNames   = new String[1];
				VariableFileNames[0]= null;
				AttachFileNames=new String[1];
				AttachFileNames[0] = null;

				// null, "0" and "F" all mean no workitem, and any other value, such as "T" or "1",
				// asks startProcess to create one.
				if( null == OpenWorkitem || "0".equals(OpenWorkitem) || "F".equals(OpenWorkitem)) needWorkitem = false;
				// startProcess writes the new process ID into ProcessID, which is read back only
				// when building the success string.
				resultStreamInitiate = hwSession.startProcess(hwSessionInfo.toString(),			// String sSessionInfo,
															  DefServerID,	             	    // String sDefServerID,
															  DefinitionID,		    			// int iDefinitionID,
															  ProcName,							// String sName,
															  Urgent,							// boolean bUrgent,   
															  UsePassword,						// boolean bUsePassword,
															  InstanceFldrID,					// int iInstanceFolderID,
															  ArchiveFldrID,					// int iArchiveFolderID,
															  Desc,    							// String sDescription,
															  null,								// byte[] baAttributes,
															  VariableXML,						// byte[] baVariables,
															  VariableFileNames,				// String asVariableFiles[],
															  AttachXML,						// byte[] baAttachFiles, 
															  AttachFileNames,					// String asAttachFiles[],
															  needWorkitem,						// boolean bNeedWorkitem,
															  ProcessID); 						// HWInteger hwiProcessID

				// Without a workitem, the stream returned by startProcess is never parsed.
				if(true == needWorkitem)
				{
					// parsing stream to XML
					XMLResultSetImpl xrsWorkitem = new XMLResultSetImpl();
					xrsWorkitem.parse(resultStreamInitiate);

					int cnt = xrsWorkitem.getRowCount();

					// success condition
					if(cnt > 0)
					{
						String sequence = null;
						String activitysequence = null;
						String priority = null;
						String responseid = null;

						sequence = xrsWorkitem.getFieldValueAt(0,"SEQUENCE");
						activitysequence = xrsWorkitem.getFieldValueAt(0,"ACTIVITYSEQUENCE");
						priority = xrsWorkitem.getFieldValueAt(0,"PRIORITY");
						responseid = xrsWorkitem.getFieldValueAt(0,"RESPONSEID");

						StringBuffer sb = new StringBuffer(50);
						// Sequence comes before activity sequence here. For example, server "S1",
						// process 120, sequence 1, activity sequence 3, priority 1 and response 0
						// give "0;S1;120;1;3;1;0". The server part comes from session info, not
						// from the definition row.
						sb.append("0;")
								.append(hwSessionInfo.get("ServerID"))
								.append(";")
								.append(ProcessID.toString())
								.append(";")
								.append(sequence)
								.append(";")
								.append(activitysequence)
								.append(";")
								.append(priority)
								.append(";")
								.append(responseid);

						return sb.toString();
					}
					else
					{
						return "19401"; // Workitem not found
					}
				} // end send to myworklist
				else
				{
					return "0"; // BPM Send Request Success!!
				}
			}
			else
			{
				errorNumber = 1210; // Process Definition not found
			}
		}
		catch( HWException hwe )
		{
			msgError	= hwe.toString();
			errorNumber	= hwe.getNumber();
		}
		catch(Exception e)
		{
			msgError = e.toString();
			System.out.println("msgError => " + msgError);
			// The exception text only goes to standard output, and the caller receives just -1.
			errorNumber = -1;
		}
		return new Integer(errorNumber).toString();
	}
}

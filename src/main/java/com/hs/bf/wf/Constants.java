/*
 * Holds the shared codes of the workflow layer as compile-time constants: integer bit masks for
 * folder, item and attachment permissions, single-character codes for the kinds and states of
 * activities, processes, work items, applications, participants, variables and attachments, plus
 * date patterns, file-name parts, column-name lists and message-kind strings. The class has no
 * methods or state. Callers compare stored values against these fields or combine the masks with
 * bitwise operators. Each primitive and String field is a static final constant, so Java copies
 * its value into every class compiled against it, and changing a value means rebuilding those
 * classes too. Many letters recur across groups, so a character only has meaning next to the group
 * it was read for.
 */
package com.hs.bf.wf;

public class Constants {
	
		///////////////////////////////////////////////////////
		// Authority Identifier Bit Specification
		///////////////////////////////////////////////////////
	public final static int AUTHID_FOLDER_VIEW							= 0X00000001 ;// View This Folder, Full Permition On The Process
	public final static int AUTHID_FOLDER_CONTENTS_VIEW					= 0X00000002 ;// View All TaskItems In A Folder
	public final static int AUTHID_FOLDER_MEMBER_MANAGE					= 0X00000004 ;// Member Information And Authority
	public final static int AUTHID_FOLDER_MODIFY						= 0X00000008 ;// Modify A Folder
	public final static int AUTHID_FOLDER_SUBFOLDER_CREATE				= 0X00000010 ;// Create A Sub-Folder In This Folder
	public final static int AUTHID_FOLDER_SUBFOLDER_DELETE				= 0X00000020 ;// Delete Sub-Folders In This Folder
	public final static int AUTHID_FOLDER_SUBFOLDER_MODIFY				= 0X00000040 ;// Modify Sub-Folder In This Folder

	/**
	 * Item and view bits start at 0x100 and climb one bit at a time up to 0x04000000, which keeps
	 * them apart from the folder bits in the same mask.
	 */
	public final static int AUTHID_ITEM_VIEW							= 0X00000100 ;// View Working Items
	public final static int AUTHID_ITEM_CREATE							= 0X00000200 ;// Create A Working Item
	public final static int AUTHID_ITEM_DELETE							= 0X00000400 ;// Delete A Working Item
	public final static int AUTHID_ITEM_MODIFY							= 0X00000800 ;// Modify A Working Item
	public final static int AUTHID_ITEM_INITIATE						= 0X00001000 ;// Initiate A Process With The Working Item
	public final static int AUTHID_ITEM_CHANGE_STATE					= 0X00002000 ;// Change The State Of A Working Item.
	public final static int AUTHID_ITEM_RECREATE						= 0X00004000 ;// Recreate A Working Item.
	public final static int AUTHID_ITEM_COMPLETE						= 0X00008000 ;// Complete A Working Item.
	public final static int AUTHID_ITEM_FORWARD							= 0X00010000 ;// Forward A Working Item.
	public final static int AUTHID_ITEM_UPDATE_COMMENT					= 0X00020000 ;// Modify Comments Of A Process
	public final static int AUTHID_ITEM_UPDATE_ATTACH					= 0X00040000 ;// Modify(Add, Change, Remove) Attachments Of A Process
	public final static int AUTHID_ITEM_INITIATED_PROCESS				= 0X00080000 ;// View Process Initiated By User
	public final static int AUTHID_ITEM_COMPLETE_BY_USER				= 0X00080000 ;// View Process Initiated By User
	public final static int AUTHID_ITEM_MONITORING						= 0X00100000 ;// Monitor Current Process Status And Other Information
	public final static int AUTHID_ITEM_PARTIAL_COMPLETE				= 0X00200000 ;// Partialy Complete And Forward Or Complete With Abort
	public final static int AUTHID_VIEW_BIZCOVES						= 0X00400000 ;// Use Bizcoves.
	public final static int AUTHID_VIEW_TABULAR							= 0X00800000 ;// Use Tabular View.
	public final static int AUTHID_VIEW_REPORTS							= 0X01000000 ;// Access Reports.
	public final static int	AUTHID_ITEM_PROCESS_MODIFY					= 0X02000000 ;// Alter ProcessDefinition Information.
	public final static int	AUTHID_ITEM_VIEW_DEFINITION					= 0X04000000 ;// Can View Process Definition Information.
	/**
	 * Equals 0x7FFFFFFF with the single bit 0x00080000 cleared. Every bit from 0x1 to 0x40000000
	 * is set, including unnamed ones. But (AUTHID_FULL_AUTHORITY & AUTHID_ITEM_INITIATED_PROCESS)
	 * is 0, and so is the same test with AUTHID_ITEM_COMPLETE_BY_USER. Bit 31 stays clear, so the
	 * value is positive.
	 */
	public final static int AUTHID_FULL_AUTHORITY						= 0X7FF7FFFF ;// All Access Permition
	
		///////////////////////////////////////////////////////
		// Attachment Authority Identifier
		///////////////////////////////////////////////////////
	public final static int		AUTHID_ATTACHMENT_ENABLE						=	0X00000001;
	/**
	 * Attachment bits reuse the values 0x01 to 0x10 from the folder bits, so they need a mask of
	 * their own: AUTHID_ATTACHMENT_VIEW and AUTHID_FOLDER_CONTENTS_VIEW are both 0x02.
	 */
	public final static int		AUTHID_ATTACHMENT_VIEW							=	0X00000002;
	public final static int		AUTHID_ATTACHMENT_ADD							=	0X00000004;
	public final static int		AUTHID_ATTACHMENT_MODIFY						=	0X00000008;
	public final static int		AUTHID_ATTACHMENT_DELETE						=	0X00000010;
	
		///////////////////////////////////////////////////////
		// Options Of HWA_WORKSTATE
		///////////////////////////////////////////////////////
	
	public final static int WORK_COMPLETE_OPTION_UNKNOWN				=	-1;
	/**
	 * Completion options are plain values, not bits. NORMAL and NEXT_DESIGNEE are both 1, so
	 * comparing an option with either constant gives the same result. UNKNOWN is -1, below every
	 * other option listed here.
	 */
	public final static int WORK_COMPLETE_OPTION_PARTIAL                =	0;
	public final static int WORK_COMPLETE_OPTION_NORMAL					=	1;
	public final static int WORK_COMPLETE_OPTION_NEXT_DESIGNEE			=	1;
	public final static int WORK_COMPLETE_OPTION_ADHOC_ACTIVITY         =	2;

	/**
	 * Its value 0x1 matches AUTHID_FOLDER_VIEW and AUTHID_ATTACHMENT_ENABLE, so it cannot share an
	 * int mask with either of those groups.
	 */
	public final static int	AUTHID_ADHOC_COMPLETE_ACTIVITY				= 0X00000001 ;

	public final static char APPLICATION_UPDATABLE_CHAR                 =	'U';
	
		///////////////////////////////////////////////////////
		// Types For Adhoc Or BizFlow Process
		///////////////////////////////////////////////////////
	
	public final static char ADHOC_PKIND_PARTICIPANT			= 'P' ;
	public final static char ADHOC_PKIND_NEXTDESIGNEE			= 'D' ;
	public final static char ADHOC_PKIND_CMPLTDESIGNEE			= 'C' ;

		///////////////////////////////////////////////////////
		// Types For Variable
		///////////////////////////////////////////////////////
	
	public final static char VARIABLE_TYPE_STRING				=	'S';
	/**
	 * Array variable types use their own letters rather than a suffix on the scalar letter: string
	 * S becomes T, number N becomes O, participant P becomes Q and application A becomes B. The
	 * file type F has no array form here.
	 */
	public final static char VARIABLE_TYPE_NUMBER				=	'N';
	public final static char VARIABLE_TYPE_FILE					=	'F';
	public final static char VARIABLE_TYPE_PARTICIPANT			=	'P';
	public final static char VARIABLE_TYPE_APPLICATION			=	'A';
	public final static char VARIABLE_TYPE_STRING_ARRAY			=	'T';
	public final static char VARIABLE_TYPE_NUMBER_ARRAY			=	'O';
	public final static char VARIABLE_TYPE_PARTICIPANT_ARRAY	=	'Q';
	public final static char VARIABLE_TYPE_APPLICATION_ARRAY	=	'B';
	
	/**
	 * INTYPE and OUTTYPE share P for parent and S for subprocess, and OUTTYPE adds B for both and
	 * N for none. The attachment and comment column lists below each carry INTYPE and OUTTYPE
	 * columns.
	 */
	public final static char INTYPE_CURRENT						=	'C';
	public final static char INTYPE_PARENT						=	'P';
	public final static char INTYPE_SUBPROC						=	'S';
	
	public final static char OUTTYPE_BOTH						=	'B';
	public final static char OUTTYPE_PARENT						=	'P';
	public final static char OUTTYPE_SUBPROC					=	'S';
	public final static char OUTTYPE_NONE						=	'N';
	
		///////////////////////////////////////////////////////
		// Types For Participant
		///////////////////////////////////////////////////////
	
	public final static char PKI_NONE							=	'N';
	/**
	 * B stands for encryption and signing together, while E and S each stand for one of them
	 * alone.
	 */
	public final static char PKI_DIGITAL_SIGNED					=	'S';
	public final static char PKI_ENCRYPTED						=	'E';
	public final static char PKI_ENCRYPTED_DIGITAL_SIGNED		=	'B';
	
	/**
	 * Each INHERIT_TYPE_ letter equals the PARTICIPANT_TYPE_ constant for the same kind further
	 * down (M, D, U, S, G, A, V, R, L, B, J), so a stored value compares the same against either
	 * set.
	 */
	public final static char INHERIT_TYPE_SYTEM_ACCOUNT			=	'M';
	public final static char INHERIT_TYPE_DEPARTMENT			=	'D';
	public final static char INHERIT_TYPE_HUMAN					=	'U';
	public final static char INHERIT_TYPE_SERVER_USER			=	'S';
	public final static char INHERIT_TYPE_USER_GROUP			=	'G';
	public final static char INHERIT_TYPE_AUTHORITY_GROUP		=	'A';
	public final static char INHERIT_TYPE_RELEVANT_DATA			=	'V';
	public final static char INHERIT_TYPE_ROLE					=	'R';
	public final static char INHERIT_TYPE_RULE					=	'L';
	public final static char INHERIT_TYPE_PARTICIPANT_VBS		=	'B';
	public final static char INHERIT_TYPE_PARTICIPANT_JS		=	'J';
	
		///////////////////////////////////////////////////////
		// States Of HWA_ACTIVITY
		///////////////////////////////////////////////////////
				
	public final static char ACTIVITY_STATE_NOT_START           =   'N';
	/**
	 * Activity and process states use the same letters for the same states (N, R, S, A, T, C, D,
	 * J, V, E). Only activities add W for waiting.
	 */
	public final static char ACTIVITY_STATE_RUNNING				=	'R';
	public final static char ACTIVITY_STATE_SUSPENDED			=	'S';
	public final static char ACTIVITY_STATE_ABORTED				=	'A';
	public final static char ACTIVITY_STATE_TERMINATED			=	'T';
	public final static char ACTIVITY_STATE_COMPLETED			=	'C';
	public final static char ACTIVITY_STATE_DEAD				=	'D';
	public final static char ACTIVITY_STATE_REJECTED			=	'J';
	public final static char ACTIVITY_STATE_OVERDUE				=	'V';
	public final static char ACTIVITY_STATE_WAITING             =   'W';
	public final static char ACTIVITY_STATE_ERROR				=   'E';

		///////////////////////////////////////////////////////
		// States Of HWA_PROCESS
		///////////////////////////////////////////////////////

	public final static char PROCESS_STATE_NOT_STARTED          =   'N';
	public final static char PROCESS_STATE_RUNNING				=	'R';
	public final static char PROCESS_STATE_SUSPENDED			=	'S';
	public final static char PROCESS_STATE_ABORTED				=	'A';
	public final static char PROCESS_STATE_TERMINATED			=	'T';
	public final static char PROCESS_STATE_COMPLETED			=	'C';
	public final static char PROCESS_STATE_DEAD					=	'D';
	public final static char PROCESS_STATE_REJECTED				=	'J';
	public final static char	PROCESS_STATE_ERROR		    		=   'E';
	public final static char PROCESS_STATE_OVERDUE				=	'V';
				
		///////////////////////////////////////////////////////
		// States Of HWA_WORKSTATE
		///////////////////////////////////////////////////////

	public final static char	WORK_STATE_CREATED					=	'I';
	public final static char	WORK_STATE_STARTED					=	'R';
	public final static char	WORK_STATE_COMPLETED				=	'C';
	public final static char	WORK_STATE_ABORTED					=	'A';
	public final static char 	WORK_STATE_TERMINATED				=	'T';
	public final static char	WORK_STATE_SUSPENDED				=	'S';
	public final static char	WORK_STATE_PARTIAL					=	'P';
	public final static char	WORK_STATE_DEAD						=	'D';
	public final static char	WORK_STATE_FORWARDED				=	'W';
	public final static char	WORK_STATE_OVERDUE					=	'V';
	public final static char	WORK_STATE_ERROR					=	'E';

		///////////////////////////////////////////////////////
		// Types For Application
		///////////////////////////////////////////////////////
		
	public final static char	APPLICATION_TYPE_BIZFLOW_FORMS		=	'B';
	/**
	 * Application type letters overlap other groups. For example, P here is a server application,
	 * but P in ACTIVITY_TYPE_ is an application activity.
	 */
	public final static char	APPLICATION_TYPE_BIZEFORM			=	'F';
	public final static char	APPLICATION_TYPE_DOCUMENT			=	'D';
	public final static char	APPLICATION_TYPE_CLIENT_APP			=	'A';
	public final static char	APPLICATION_TYPE_SERVER_APP			=	'P';
	public final static char	APPLICATION_TYPE_SCRIPT_URL			=	'S';
	public final static char	APPLICATION_TYPE_JAVA_APP			=	'J';
	public final static char 	APPLICATION_TYPE_RELDATA_APP		=	'V';
	public final static char	APPLICATION_TYPE_URL_APP			=	'H';
	public final static char	APPLICATION_TYPE_WEBMAKER_APP		=	'M';
	
	public final static char	APPLICATION_STATE_NOT_RUNNING		=	'N';
	public final static char	APPLICATION_STATE_INIT_DATA			=	'I';
	public final static char	APPLICATION_STATE_RUNNING			=	'R';
	/**
	 * The end state is C, the same letter the activity, process and work-item groups use for
	 * completed.
	 */
	public final static char	APPLICATION_STATE_END				=	'C';

		///////////////////////////////////////////////////////
		// Types For Activity
		///////////////////////////////////////////////////////

	public final static char	ACTIVITY_TYPE_START					=	'S';
	public final static char	ACTIVITY_TYPE_END					=	'E';
	public final static char	ACTIVITY_TYPE_MAIL					=	'M';
	public final static char	ACTIVITY_TYPE_SUBPROCESS			=	'B';
	public final static char	ACTIVITY_TYPE_AGENT					=	'G';
	public final static char	ACTIVITY_TYPE_APPLICATION			=	'P';
	public final static char	ACTIVITY_TYPE_CONNECTOR				=	'C';
	public final static char	ACTIVITY_TYPE_WAIT					=	'W';
	public final static char	ACTIVITY_TYPE_SQL					=	'Q';
	/**
	 * R marks an ad hoc activity here, while R is the running state in the state groups, so read a
	 * letter only against the column it came from.
	 */
	public final static char	ACTIVITY_TYPE_ADHOC					=	'R';

		///////////////////////////////////////////////////////
		// Types For Subprocess
		///////////////////////////////////////////////////////

	public final static char	SUBPROCESS_TYPE_NONE				=	'N';
	public final static char	SUBPROCESS_TYPE_ASYNC				=	'A';
	public final static char	SUBPROCESS_TYPE_SYNC				=	'S';
	/**
	 * B and T are the manual counterparts of the asynchronous A and synchronous S types.
	 */
	public final static char	SUBPROCESS_TYPE_MANUAL_ASYNC		=	'B';
	public final static char	SUBPROCESS_TYPE_MANUAL_SYNC			=	'T';

		///////////////////////////////////////////////////////
		// Types For Attachment(Document)
		///////////////////////////////////////////////////////
	
	public final static char 	ATTACHMENT_TYPE_URL_FILE			=   'U';
	public final static char 	ATTACHMENT_TYPE_GENERAL_FILE		=   'G';
	public final static char 	ATTACHMENT_TYPE_GENERAL_MERGE		=   'M';
	public final static char 	ATTACHMENT_TYPE_SUB_GENERAL			=   'E';
	public final static char 	ATTACHMENT_TYPE_SUB_GENERAL_MERGE	=   'R';
	public final static char 	ATTACHMENT_TYPE_SUB_ATTACH			=   'A';

		///////////////////////////////////////////////////////
		// Types For Edms Interface
		///////////////////////////////////////////////////////
	
	public final static char	EDMS_ID_TYPE_CONSTANT				= 'C';
	public final static char	EDMS_ID_TYPE_VARIABLE				= 'V';
	
	public final static char	EDMS_REF_TYPE_LINK_MODIFIED			= 'M';
	public final static char	EDMS_REF_TYPE_COPY_MODIFIED			= 'D';
	public final static char	EDMS_REF_TYPE_NOT_USED				= 'N';
	public final static char	EDMS_REF_TYPE_LINK_TYPE				= 'L';
	public final static char	EDMS_REF_TYPE_COPY_TYPE				= 'C';
	public final static char	EDMS_REF_TYPE_NORMAL_META			= 'O';
	public final static char	EDMS_REF_TYPE_NORMAL_EDMS			= 'P';

	public final static char	EDMS_DOCUMENT_TYPE_ATTACHMENT		= 'T';
	public final static char	EDMS_DOCUMENT_TYPE_APPLICATION		= 'P';

		///////////////////////////////////////////////////////
		// Types For Participant
		///////////////////////////////////////////////////////
	public final static char	PARTICIPANT_TYPE_SYSTEM_ACCOUNT		=	'M';
	public final static char	PARTICIPANT_TYPE_DEPARTMENT			=	'D';
	public final static char	PARTICIPANT_TYPE_USER				=	'U';
	public final static char	PARTICIPANT_TYPE_SERVER_USER		=	'S';
	public final static char	PARTICIPANT_TYPE_USER_GROUP			=	'G';
	public final static char	PARTICIPANT_TYPE_AUTHORITY_GROUP	=	'A';
	public final static char	PARTICIPANT_TYPE_RELEVANT_DATA		=	'V';
	public final static char	PARTICIPANT_TYPE_ROLE				=	'R';
	public final static char	PARTICIPANT_TYPE_RULE				=	'L';
	public final static char	PARTICIPANT_TYPE_VBSCRIPT			=	'B';
	public final static char	PARTICIPANT_TYPE_JAVASCRIPT			=	'J';

		///////////////////////////////////////////////////////
		// Types For Mandatory
		///////////////////////////////////////////////////////
	public final static char	APPLICATION_MANDATORY_DONT_CARE		=	'D';
	public final static char	APPLICATION_MANDATORY_MANDATORY		=	'M';
	public final static char	APPLICATION_MANDATORY_WARNING		=	'W';

		///////////////////////////////////////////////////////
		// String Constants
		///////////////////////////////////////////////////////
	
	public final static String GMT_TIMEZONE_ID   					= "GMT+00:00" ;
	/**
	 * A SimpleDateFormat pattern with a four-digit year, slash-separated month and day, and a
	 * 24-hour clock (HH), so it needs no AM/PM marker. The _WITH_TIMEZONE form adds the zone name
	 * after a space through z.
	 */
	public final static String SERVER_DATE_FORMAT 					=	"yyyy/MM/dd HH:mm:ss" ;
	public final static String SERVER_DATE_FORMAT_WITH_TIMEZONE 	= 	"yyyy/MM/dd HH:mm:ss z" ;
	/**
	 * If passed to File.createTempFile, this six-character prefix clears that method's
	 * three-character minimum, and the suffix gives the same .tmp extension that method uses when
	 * the suffix is null.
	 */
	public final static String TEMP_FILE_PREFIX						=	"_hwjwf";
    public final static String TEMP_FILE_SUFFIX                     =	".tmp";
    public final static String BIZFLOW_SECURED_FILE_EXT	        	=	".bsf";
	public final static String VARIABLE_ARRAY_ITEM_PREFIX			=	"#";
	public final static char   REL_DATUM_NAME_ARRAY_ITEM_SEP		=   '.';
				
	/**
	 * Column names in a fixed order: 20 for attachments, 13 for comments and 16 for participants.
	 * final fixes only each array reference, so an element written by any code is seen by every
	 * other reader.
	 */
	public final static String[] HWATTACHMENT_COLS =
		{	
			"CREATOR", "SERVERID", "MAPID", "ACTIVITYNAME", "DISPLAYNAME",
			"FILENAME", "PROCESSID", "SIZE", "ID", "ACTIVITYSEQUENCE",
			"CREATIONDATE", "TYPE", "INTYPE", "OUTTYPE", "CREATORNAME",
			"DIGITALSIGNATURE","DMSERVERID", "DMDOCUMENTID", "DMDOCKIND", "DMDOCRTYPE"
		};

	public final static String[] HWCOMMENT_COLS = 
		{
			"SERVERID", "PROCESSID", "ID", "INTYPE", "OUTTYPE", "WORKITEMSEQUENCE",
			"CREATIONDATE", "CONTENTS", "CREATORID", "ACTIVITYNAME", "CREATORNAME",
            "JOBTITLE", "DEPTNAME"
		};
		
	public final static String[] HWPARTICIPANT_COLS = 
		{
			"SEQUENCE", "DISPORDER", "PARTICIPANTID", "NAME", "JOBTITLENAME", "DEPTNAME", "KIND",
			"USEFLAG", "TYPE", "ASSIGNRULE", "EXISTSCRIPTFILE", "MAPID", "SERVERID", "PROCESSID",
			"ACTIVITYSEQUENCE", "EXPRESSION"
		};

	public final static String		FORM_SCHEMA_VARIABLE_NAME		=	"xmlschema" ;
	public final static String		FORM_SCHEMA_EXT_VARIABLE_NAME	=	"xmlschemaExt" ;

	/**
	 * D here and OBJECT_TYPE_PROCDEF hold the same letter, but one is a String and the other a
	 * char, so "D".equals('D') boxes the char to a Character and returns false.
	 */
	public final static String		PROCESS_DEFINITION_VAR			=	"D" ;
	public final static String		PROCESS_INSTANCE_VAR			=	"I" ;
	
	public final static char 	OBJECT_TYPE_PROCDEF					=	'D' ;
	public final static char 	OBJECT_TYPE_ACTIVITY				=	'A' ;
	public final static char 	OBJECT_TYPE_TRANSITION				=	'T' ;
	
	/**
	 * Each draft kind is DRAFT followed by the first letter of its base kind: COMPLETE gives
	 * DRAFTC, REPLY gives DRAFTR, FORWARD gives DRAFTF and ENDPROCESS gives DRAFTE, while plain
	 * DRAFT has no base kind. These are Strings, so compare them with equals rather than ==.
	 */
	public final static String	MESSAGE_KIND_COMPLETE               =   "COMPLETE";
	public final static String	MESSAGE_KIND_REPLY					=   "REPLY";
	public final static String	MESSAGE_KIND_FORWARD				=   "FORWARD";
	public final static String	MESSAGE_KIND_ENDPROCESS		        =   "ENDPROCESS";
	public final static String	MESSAGE_KIND_COMPLETE_DRAFT 		=   "DRAFTC";
	public final static String	MESSAGE_KIND_REPLY_DRAFT			=   "DRAFTR";
	public final static String	MESSAGE_KIND_FORWARD_DRAFT			=   "DRAFTF";
	public final static String	MESSAGE_KIND_ENDPROCESS_DRAFT		=   "DRAFTE";
	public final static String	MESSAGE_KIND_DRAFT					=   "DRAFT";
	public final static String	MESSAGE_KIND_COMMENT				=   "COMMENT";
}

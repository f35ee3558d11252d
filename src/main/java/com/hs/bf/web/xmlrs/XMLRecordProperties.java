/*
 * Maps a record set name to the name of its record element. It looks the name up in a fixed table
 * without regard to case and, for unknown names, derives the record name from the set name.
 */
package com.hs.bf.web.xmlrs;

import java.util.HashMap;
import java.util.Map;

/**
 * record set 이름과 레코드 이름의 대응
 */
public class XMLRecordProperties {

	private static final Map RECORD_NAMES = new HashMap();

	static {
		String[][] names = {
			{ "HWWorkitems", "HWWORKITEM" },
			{ "HWProcesses", "HWPROCESS" },
			{ "HWProcessDefinitions", "HWPROCESSDEFINITION" },
			{ "HWRelData", "HWRELDATUM" },
			{ "HWGRelData", "HWGRELDATUM" },
			{ "HWGRelAudits", "HWGRELAUDIT" },
			{ "HWResponses", "HWRESPONSE" },
			{ "HWApplications", "HWAPPLICATION" },
			{ "HWAttachments", "HWATTACHMENT" },
			{ "HWComments", "HWCOMMENT" },
			{ "HWActivities", "HWACTIVITY" },
			{ "HWParticipants", "HWPARTICIPANT" },
			{ "HWGroupParticipants", "HWGROUPPARTICIPANT" },
			{ "HWOrgManagers", "HWORGMANAGER" },
			{ "HWDepartments", "HWDEPARTMENT" },
			{ "HWUsers", "HWUSER" },
			{ "HWUserGroups", "HWUSERGROUP" },
			{ "HWRoleGroups", "HWROLEGROUP" },
			{ "HWCoveLists", "HWCOVELIST" },
			{ "HWMData", "HWMDATUM" },
		};
		for (int i = 0; i < names.length; i++) {
			// Keys are stored upper-cased and getRecordName upper-cases its argument, so
			// hwworkitems and HWWorkitems both find HWWORKITEM.
			RECORD_NAMES.put(names[i][0].toUpperCase(), names[i][1]);
		}
	}

	/**
	 * @return record set 이름에 맞는 레코드 이름. 모르는 이름이면 끝의 's' 를 뗀 대문자 이름
	 */
	public static String getRecordName(String setName) {
		String recordName = (String) RECORD_NAMES.get(setName.toUpperCase());
		if (null != recordName) return recordName;
		String upper = setName.toUpperCase();
		// For an unknown name, HWNotes becomes HWNOTE, and a name without a trailing S is only
		// upper-cased. A null setName throws NullPointerException at the upper-casing above.
		return upper.endsWith("S") ? upper.substring(0, upper.length() - 1) : upper;
	}
}

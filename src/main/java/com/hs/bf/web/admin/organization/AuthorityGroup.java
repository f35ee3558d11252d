/*
 * Wraps one row of an authority-group record set; update runs the base update and then sets the
 * dirty flags of DEPTNAME, JOBTITLENAME and NAME to 'F'.
 */
package com.hs.bf.web.admin.organization;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.wf.XMLRecord;

public class AuthorityGroup extends XMLRecord {
	
	public AuthorityGroup() {
		super();
	}
	
	public AuthorityGroup(XMLResultSet xrsAuthGrps, int rowIndex, boolean readOnly) {
		super(xrsAuthGrps, rowIndex, readOnly);
	}

	public void update() {
		super.update();
		super.setFieldDirty("DEPTNAME",'F');
		super.setFieldDirty("JOBTITLENAME",'F');
		super.setFieldDirty("NAME",'F');
	}
}

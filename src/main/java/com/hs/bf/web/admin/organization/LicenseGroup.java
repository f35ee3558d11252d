/*
 * Wraps one row of a license-group record set; update runs the base update and then sets the dirty
 * flags of DEPTNAME, JOBTITLENAME and NAME to 'F'.
 */
package com.hs.bf.web.admin.organization;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.wf.XMLRecord;

public class LicenseGroup extends XMLRecord {

	public LicenseGroup(){
		super();
	}
	
	public LicenseGroup(XMLResultSet xrsLicGrps, int rowIndex, boolean readOnly) {
		super(xrsLicGrps, rowIndex, readOnly);
	}

	public void update() {
		super.update();
		super.setFieldDirty("DEPTNAME",'F');
		super.setFieldDirty("JOBTITLENAME",'F');
		super.setFieldDirty("NAME",'F');
	}
}

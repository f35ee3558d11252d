/*
 * Record wrapper for one user-group row, which User builds from its group result set; every member
 * only delegates to XMLRecord.
 */
package com.hs.bf.web.admin.organization;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.wf.XMLRecord;

public class UserGroup extends XMLRecord {
    public UserGroup() {
        super();
    }
    
    public UserGroup(XMLResultSet xrsUserGrps, int rowIndex, boolean readOnly) {
        super(xrsUserGrps, rowIndex, readOnly);
    }
    
    public void update() {
        super.update();
    }
}

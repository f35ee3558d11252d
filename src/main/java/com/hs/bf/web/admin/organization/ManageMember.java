/*
 * Wraps one row of an XMLResultSet as an XMLRecord; its constructors and update only delegate to
 * the superclass.
 */
package com.hs.bf.web.admin.organization;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.wf.XMLRecord;

public class ManageMember extends XMLRecord{
    public ManageMember() {
        super();
    }
    
    public ManageMember(XMLResultSet xrsLicGrps, int rowIndex, boolean readOnly) {
        super(xrsLicGrps, rowIndex, readOnly);
    }
    
    public void update() {
        super.update();
    }
}

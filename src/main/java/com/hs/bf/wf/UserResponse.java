/*
 * Exposes a user-response row from an XMLResultSet through typed getters for its ID, NAME and
 * RESPONSEINFORMATION fields.
 */
package com.hs.bf.wf;

import com.hs.bf.web.xmlrs.XMLResultSet;

import org.apache.log4j.Logger;

public class UserResponse extends XMLRecord {

	static Logger logger = Logger.getLogger(UserResponse.class ) ;
    


	public UserResponse() {
	}

	
	public UserResponse (XMLResultSet xrsSource, int rowIndex, boolean readOnly) {
		super(xrsSource, rowIndex, readOnly);
	} // end Constructor
	
    public int  getID() { return super.getIntFieldValue("ID") ; }
    public String getName() { return super.getFieldValue("NAME") ; }
    public int  getResponseInformation() { return super.getIntFieldValue("RESPONSEINFORMATION") ; }
  
    /**
     * Only a response-information value of exactly 2 requires a comment. Any other value, such as
     * 0 or 1, returns false.
     */
    public boolean mandatoryAddComment() {
        return (2 == getResponseInformation()) ;
    }
	
    

} // End Class Definition

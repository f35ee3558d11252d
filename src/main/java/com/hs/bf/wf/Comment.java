/*
 * Comment reads one row of a comment result set through XMLRecord's typed field accessors, looking
 * each value up by its column name. OUTTYPE is the one field it writes.
 */
package com.hs.bf.wf;

import com.hs.bf.web.xmlrs.XMLResultSet;

import org.apache.log4j.Logger;

public class Comment extends XMLRecord {

	static Logger logger = Logger.getLogger(Comment.class);
	
    public Comment() { }
    
    public Comment( XMLResultSet xrsSource, int rowIndex, boolean readOnly ) {
        
        super(xrsSource, rowIndex, readOnly);
    }
    
	public int getID() {

	    return super.getIntFieldValue("ID");
	}

	/**
	 * The new value goes through XMLRecord's setFieldValue, and unlike Attachment's SIZE change,
	 * no update() call follows here.
	 */
	public void setOutType( char outType ) {
		
		super.setFieldValue( "OUTTYPE", outType );
		
	}
	
	public char getOutType() {

	    return super.getCharFieldValue("OUTTYPE");
	}
	
	public int getWorkitemSeq() {

	    return super.getIntFieldValue("WORKITEMSEQUENCE");
	}
	
	public String getCreatorID() {

	    return super.getFieldValue("CREATORID");
	}

	public String getCreatorName() {

	    return super.getFieldValue("CREATORNAME");
	}

	public String getType() {

	    return super.getFieldValue("TYPE");
	}
    
    public String getContents() {

        return super.getFieldValue("CONTENTS");
    }
}

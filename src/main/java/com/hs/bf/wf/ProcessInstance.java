package com.hs.bf.wf;

import com.hs.bf.web.xmlrs.XMLResultSet;

import org.apache.log4j.Category;

/**
 * A thin wrapper. It declares no fields, so all its data goes through XMLRecord.
 */
public class ProcessInstance extends XMLRecord{
	static Category cat = Category.getInstance(ProcessInstance.class.getName());

	public ProcessInstance() {
	}
	
	/** 
	 * @param xrsSource XMLResultSet which defines the structure & state of the object 
	 * @param rowIndex Row reference for XMLResultSet or zero reference
	 * @param readOnly Boolean flagging this object as readOnly
	 */
	public ProcessInstance (XMLResultSet xrsSource, int rowIndex, boolean readOnly) {
		super(xrsSource, rowIndex, readOnly);
	} // end Constructor
	
}

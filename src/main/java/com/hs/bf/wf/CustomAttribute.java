/*
 * Wraps one row of an XMLResultSet as an XMLRecord and adds no behavior of its own beyond its two
 * constructors.
 */
package com.hs.bf.wf;

import com.hs.bf.web.xmlrs.XMLResultSet;

import org.apache.log4j.Logger;

public class CustomAttribute extends XMLRecord {

	static Logger logger = Logger.getLogger(Variable.class ) ;
    


	public CustomAttribute() {
	}

	public CustomAttribute(
			XMLResultSet xrsSource,
			int rowIndex,
			boolean readOnly
		) {
		super(
		    xrsSource,
		    rowIndex,
		    readOnly
		);
	} // end Constructor

} // End Class Definition

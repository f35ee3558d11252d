/*
 * Binds one participant row, picked by rowIndex from an XMLResultSet, to an XMLRecord, adding
 * nothing beyond passing the source, row and read-only flag to XMLRecord.
 */
package com.hs.bf.wf;

import com.hs.bf.web.xmlrs.XMLResultSet;

import org.apache.log4j.Logger;

public class Participant  extends XMLRecord  {
    
    
	static Logger logger = Logger.getLogger(Participant.class);    

	public Participant() {
	}

	public Participant( 
			XMLResultSet xrsSource, 
			int rowIndex,
			boolean readOnly 
		) {
		super(
		    xrsSource, 
		    rowIndex, 
		    readOnly 
		) ;
	} // end Constructor
    

    
    
} // End Class Definition

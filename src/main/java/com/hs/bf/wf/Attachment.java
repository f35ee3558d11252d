/*
 * Attachment represents one row of an attachment result set, read and written through XMLRecord's
 * field accessors, and it also manages a local cached copy of the file. The fields localPath and
 * localFile are shared by setLocalPath, setLocalFile, deleteLocalFile and download; both setters
 * delete the previously cached file before taking the new one. setHWSession and setHWSessionInfo
 * must be called before download, which picks either the EDMS document service or the attachment
 * service from DMDOCRTYPE and the row's dirty flag. toJSONObject collects the fields for the
 * client. When the object is unbound from an HTTP session, dispose clears its references but
 * leaves the cached file on disk.
 */
package com.hs.bf.wf;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.frmwk.json.JSONObject;
import com.hs.frmwk.web.util.DateFormatUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

public class Attachment extends XMLRecord implements HttpSessionBindingListener {

	static Logger logger = Logger.getLogger(Attachment.class);
	private HWSession hwSession = null;
	private HWSessionInfo hwSessionInfo = null;
	private String localPath = null;
	private File localFile = null;
	/**
	 * Set from DMDOCRTYPE only when the object is constructed and when download(true) runs, so a
	 * later setEDMSReferenceType does not change it.
	 */
	private boolean storedInEDMS = false;
	/**
	 * Passed unchanged to downloadDMDocument and null unless setEdmsFileVersion was called.
	 */
	private String edmsFileVersion = null;
	private String tag = null;
	private boolean modifiable = false;	
	
    public Attachment() { }
    
    public Attachment( XMLResultSet xrsSource, int rowIndex, boolean readOnly ) {
        
        super(xrsSource, rowIndex, readOnly);
        // A reference type of 'L' marks a document kept in EDMS, and any other value leaves
        // storedInEDMS false.
        char edmsType = super.getCharFieldValue("DMDOCRTYPE");
		storedInEDMS = ('L' == edmsType);
        
    }
    
    public void setHWSession( HWSession hwSession ) {
    	
    	this.hwSession = hwSession;
    	
    }
    
    public void setHWSessionInfo( HWSessionInfo hwSessionInfo ) {
    	
    	this.hwSessionInfo = hwSessionInfo;
    	
    }
    
    public boolean getStoredInEDMS() {
    	
    	return storedInEDMS;
    	
    }

	/**
	 * @param localPath set full path of the local cache for Attachment
	 */
	public void setLocalPath( String localPath ) {
		
		this.deleteLocalFile();
		
		this.localPath = localPath;
		this.localFile = new File( this.localPath );
		// When the file exists, SIZE is refreshed from its length, so a 2048-byte file stores
		// "2048", and update() writes that back to the row; when the path does not exist, SIZE
		// keeps its old value.
		if( this.localFile.exists() ) {
			
			super.setFieldValue("SIZE", Long.toString( this.localFile.length() ));
			super.update();
			
		}
	}
	
	/**
	 * @return full path of the local cache
	 */
	public String getLocalPath() {
		
		return this.localPath;
		
	}
	
	/**
	 * @param localFile set local file for Attachment
	 */
	public void setLocalFile( File localFile ) {
		
		this.deleteLocalFile();
		
		this.localFile = localFile;
		
		// If getCanonicalPath throws an IOException, localFile stays set but localPath remains
		// null from deleteLocalFile, and SIZE is not refreshed.
		try {
			localPath = this.localFile.getCanonicalPath();
			if ( this.localFile.exists() ) {
				
				super.setFieldValue("SIZE", Long.toString( this.localFile.length() ));
				super.update();
				
			}		
		} catch( IOException ioe ) { }
	}
	
	/**
	 * @return local file of the Attachment
	 */
	public File getLocalFile() {

		return this.localFile;
		
	}
	
	/**
	 * Removes the cached file from disk, if there is one, and clears both fields; with no cached
	 * file, only localPath is cleared.
	 */
	public void deleteLocalFile() {
		
		if (this.localFile != null) {
            // 기존에 Cache된 File이 있으면 삭제
			if(this.localFile.exists()) this.localFile.delete();
			this.localFile = null;
		}
		this.localPath = null;
		
	}
	
	/**
	 * @return full path of the downloaded file
	 */
	public String download( boolean setInnerLocalPath ) throws Exception {
		
		char edmsType = super.getCharFieldValue("DMDOCRTYPE");
		boolean l_storedInEDMS = ('L' == edmsType);
		
		// newly added rows of type 'C' are also fetched through the EDMS download
		boolean needToDownloadFromEDMS = ('C' == edmsType &&
											'A' == super.getRowDirty());
		String l_localPath = null;
		
		// Routing examples: 'L' goes to the EDMS service, and so does 'C' on a row whose dirty
		// flag is 'A'. 'C' on any other row, or any other type, goes to the attachment service
		// keyed by PROCESSID and ID.
		if(l_storedInEDMS || needToDownloadFromEDMS) {
			// EDMS 참조 문서인 경우 다운로드 서비스를 이용
			l_localPath = this.hwSession.downloadDMDocument( this.hwSessionInfo.toString(), 
														   super.getFieldValue("SERVERID"),
														   super.getFieldValue("DMSERVERID"),
														   super.getFieldValue("DMDOCUMENTID"),
														   this.edmsFileVersion,
														   this.getExtension() );
		} else { 
			l_localPath = this.hwSession.downloadAttachment( this.hwSessionInfo.toString(), 
														   super.getFieldValue("SERVERID"),
														   super.getIntFieldValue("PROCESSID"),
														   super.getIntFieldValue("ID"),
														   this.getExtension() );
		}
		
		// download 작업 성공 
		if( setInnerLocalPath ) {
			
			this.storedInEDMS = l_storedInEDMS;
			this.localPath = l_localPath;
			this.localFile = new File( this.localPath );
			
		}
		
		return l_localPath;
	}
	
	/**
	 * Same as download(true), so the downloaded path becomes the cached localPath and localFile.
	 */
	public void download() throws HWException, Exception {
		
		this.download( true );
		
	}
	
	public void setOutType( char outType ) {
		
		super.setFieldValue( "OUTTYPE", outType );
		
	}
	
	public char getOutType() {
		
		return super.getCharFieldValue("OUTTYPE");
		
	}
	
	public void setEdmsFileVersion(String edmsFileVersion) {
		
		this.edmsFileVersion = edmsFileVersion;
		
	}
	
	public String getEdmsFileVersion() {
		
		return this.edmsFileVersion;
		
	}
	
	/**
	 * Returns the FILENAME suffix including its dot, and for signature types B, E or S it appends
	 * ".bsf": "report.pdf" with 'S' gives ".pdf.bsf", and a name with no dot with 'B' gives
	 * ".bsf". If an exception is thrown, for example when FILENAME is null, the method returns
	 * whatever had been built by then.
	 */
	private String getExtension() {
		
		String ext = "";
		try {
			
			String fileName = super.getFieldValue("FILENAME");
			int offset = fileName.lastIndexOf('.');
			if( -1 != offset ) ext = fileName.substring( offset );
			
            char signType = super.getCharFieldValue("DIGITALSIGNATURE");
            switch( signType ) {
                
                case 'B': 
                case 'E':
                case 'S':
                    ext = new StringBuffer( ext ).append(".bsf" ).toString();
                    break;
                default:
            }
			
		} catch( Exception ex ) { }
		
		return ext;
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
	 */
	public void valueBound(HttpSessionBindingEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
	 */
	public void valueUnbound(HttpSessionBindingEvent e) {
		
		// Session unbinding releases this object's references through dispose, and the cached file
		// on disk is left in place.
		this.dispose();
	}
	
	/**
	 * After this call download cannot run until setHWSession and setHWSessionInfo are called
	 * again, because both references are null.
	 */
	public void dispose() {
		
		this.hwSession = null;
		this.hwSessionInfo = null;
		this.localPath = null;
		this.localFile = null;
		this.edmsFileVersion = null;
		
	}
    
	public int getID() {

	    return super.getIntFieldValue("ID");
		
	}
	
    public String getFileName() {

        return super.getFieldValue("FILENAME");
    }
    
    public String getDisplayName() {
    	return super.getFieldValue("DISPLAYNAME");
    }

    public void setDisplayName(String val) {
    	super.setFieldValue("DISPLAYNAME",val);
    }
    
    public void setFileName( String val ) {

        super.setFieldValue("FILENAME",val);
    }
    
    public void setExtraInformation( String val ) {
    	
    	super.setFieldValue( "ETCINFO", val );
    	
    }
    
    public void setDescription( String val ) {
    	
    	super.setFieldValue( "DESCRIPTION", val );
    	
    }

    public void setCategory( String val ) {
    	
    	super.setFieldValue( "CATEGORY", val );
    	
    }
    
    public String getCreator() {
    	
        return super.getFieldValue("CREATOR");
    }
	
    public String getCreatorName() {
    	
        return super.getFieldValue("CREATORNAME");
    }

    public String getType() {
    	
        return super.getFieldValue("TYPE");
    }
    
	public int getActivitySeq() {
		
		return super.getIntFieldValue("ACTIVITYSEQUENCE");
		
	}
	
	public int getWorkitemSeq() {
		
		return super.getIntFieldValue("WORKITEMSEQUENCE");
		
	}
	
	public int getProcessID() {
		
		return super.getIntFieldValue("PROCESSID");
		
	}
	
	public int getCorrespondenceSeq() {
		
		return super.getIntFieldValue("CORRESPONDENCESEQUENCE");
		
	}
	
	public String getCategory() {
		
		return super.getFieldValue("CATEGORY");
		
	}
	
	public String getExtraInformation() {
		
		return super.getFieldValue("ETCINFO");
		
	}
	
    public String getDescription() {

        return super.getFieldValue("DESCRIPTION");
    }
    
    public long getFileSize() {

        // Unit = Byte
        return super.getLongFieldValue("SIZE");
    }

    public String getActvityName() {

        return super.getFieldValue("ACTIVITYNAME");
    }
    
	public void setInType( char inType ) {
		
		super.setFieldValue( "INTYPE", inType );
		
	}
	
	public char getInType() {
		
		return super.getCharFieldValue("INTYPE");
		
	}
	
	public void setEDMSReferenceType( char type ) {
		
		super.setFieldValue("DMDOCRTYPE", type);
		
	}
	
	public char getEDMSReferenceType() {
		
		return super.getCharFieldValue("DMDOCRTYPE");
		
	}
	
	public char getEDMSServerID() {
		
		return super.getCharFieldValue("DMSERVERID");
		
	}
	
	public void setEDMSDocumentID( String documentID ) {
		
		super.setFieldValue("DMDOCUMENTID", documentID);
		
	}
	
	public String getEDMSDocumentID() {
		
		return super.getFieldValue("DMDOCUMENTID");
		
	}
    
    public String getCreationDate(String clientTimezoneID) {
        
        // CREATIONDATE is treated as GMT and converted to the zone ID supplied by the client.
        DateFormatUtil dfu = new DateFormatUtil();
        dfu.setServerZoneID("GMT");
        dfu.setClientZoneID(clientTimezoneID);
        return dfu.formatToClient(super.getFieldValue("CREATIONDATE"));
    }
    
    public JSONObject toJSONObject(String clientTimezoneID) {
    	
    	return toJSONObject(null, clientTimezoneID);
    	
    }
    
    /**
     * Any exception while filling the object makes the method return null instead of a partial
     * object. Null DESCRIPTION, CATEGORY and ETCINFO are sent as empty strings, and a null
     * httpSession makes MIME "application/octet-stream".
     */
    public JSONObject toJSONObject(HttpSession httpSession, String clientTimezoneID) {
    	
    	JSONObject jo = new JSONObject();
    	
    	try {
       		
       		String fileName = this.getFileName();
       		
       		jo.put("PROCESSID", this.getProcessID());
       		jo.put("TYPE"		, this.getType());
       		jo.put("ID"			, this.getID());
       		jo.put("FILENAME", fileName);
       		jo.put("CREATOR"	, this.getCreator());
       		jo.put("CREATORNAME", this.getCreatorName());
    		jo.put("CREATIONDATE"	, this.getCreationDate( clientTimezoneID ));
   			jo.put("DISPLAYNAME", this.getDisplayName());
   			jo.put("ACTIVITYSEQUENCE", this.getActivitySeq());
   			jo.put("WORKITEMSEQUENCE", this.getWorkitemSeq());
   			jo.put("ACTIVITYNAME", this.getActvityName());
   			jo.put("INTYPE"		, super.getFieldValue("INTYPE"));
   			jo.put("OUTTYPE"	, super.getFieldValue("OUTTYPE"));
   			jo.put("DMDOCRTYPE", super.getFieldValue("DMDOCRTYPE"));
   			jo.put("DMDOCUMENTID", super.getFieldValue("DMDOCUMENTID"));
   			jo.put("DMSERVERID", super.getFieldValue("DMSERVERID"));
			jo.put("SIZE",this.getFileSize());
	    	jo.put("DESCRIPTION", this.getDescription() == null ? "" : this.getDescription());
			jo.put("CORRESPONDENCESEQUENCE", this.getCorrespondenceSeq());
			jo.put("CATEGORY", this.getCategory() == null ? "" : this.getCategory());
			jo.put("ETCINFO", this.getExtraInformation() == null ? "" : this.getExtraInformation());
			jo.put("FILEEXTENSION", this.getFileExtension());			
			jo.put("MIME", this.getMimeType(httpSession, fileName));    		
    		jo.put("MODIFIABLE", this.isModifiable());    		
    		jo.put("TAG", this.getTag());
            	
    	} catch(Exception e) {
    		return null;
    	}
    	
    	return jo;
    }
    
    /**
     * Unlike getExtension, the result has no dot and no signature suffix: "a.tar.gz" gives "gz",
     * and a name without a dot gives "".
     */
    public String getFileExtension() {
    	
    	String fileExtension = "";
    	
    	int dotIndex = getFileName().lastIndexOf(".");
    	
		if (-1 != dotIndex) {
			fileExtension = getFileName().substring(dotIndex+1);
		}
    	
		return fileExtension;
    }
    
    /**
     * The servlet context maps the file name to a type, and a null or empty answer falls back to
     * "application/octet-stream", as does a null session.
     */
    public String getMimeType(HttpSession httpSession, String fileName) {           	
    	if(httpSession != null){
        	String mimeType = httpSession.getServletContext().getMimeType(fileName);		
    		if(null == mimeType || "".equals(mimeType)){
    			mimeType = "application/octet-stream";
    		}
    		return mimeType;
    	}else
    		return "application/octet-stream";
    }
    
    /**
     * A tag that was never set is returned as "" rather than null.
     */
    public String getTag() {
    	
    	if(null == this.tag)
    		return "";
    	else
    		return this.tag;
    }
    
    public void setTag(String tag) {
		this.tag = tag;
    }
    
    /**
     * Held only in memory, not in a record field, and sent to the client as MODIFIABLE.
     */
    public void setModifiable(boolean val) {
    	this.modifiable = val;
    }
    
    public boolean isModifiable() {
    	return this.modifiable;
    }
}

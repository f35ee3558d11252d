/*
 * Defines the audit object types as shared static instances, each wrapping a fixed name through
 * the AdminAuditConstant constructor. Unlike its parent, an instance also carries a mutable sub
 * type, and toString appends it after an underscore. The text an audit record gets therefore
 * depends on whether setSubType was called on that instance. Because the constants are static
 * singletons, a sub type set through one reference is seen by every other user of the same
 * instance until it is set back to null.
 */
package com.hs.bf.web.admin.audit.constants;

public class AuditObjectType extends AdminAuditConstant {

	// ~ Static fields/initializers
	// ------------------------------------------------------------

	public static final AuditObjectType BizFlowServer = new AuditObjectType(
			"BizFlowServer");

	public static final AuditObjectType EDMSServer = new AuditObjectType(
			"EDMSServer");

	public static final AuditObjectType EJBServer = new AuditObjectType(
			"EJBServer");

	public static final AuditObjectType LDAPServer = new AuditObjectType(
			"LDAPServer");

	public static final AuditObjectType TrustedServer = new AuditObjectType(
			"TrustedServer");

	public static final AuditObjectType BISServer = new AuditObjectType(
			"BISServer");

	public static final AuditObjectType ReportServer = new AuditObjectType(
			"ReportServer");

	public static final AuditObjectType WebMakerServer = new AuditObjectType(
			"WebMakerServer");

	public static final AuditObjectType WorkSpaceServer = new AuditObjectType(
			"WorkSpaceServer");

	public static final AuditObjectType MasterPassword = new AuditObjectType(
			"MasterPassword");

	public static final AuditObjectType LDAPPackage = new AuditObjectType(
			"LDAPPackage");

	public static final AuditObjectType AuthorityGroup = new AuditObjectType(
			"AuthorityGroup");

	public static final AuditObjectType EventResponse = new AuditObjectType(
			"EventResponse");

	/**
	 * Field names use 4 where the stored name uses an underscore, so EventResponse4File prints as
	 * EventResponse_File.
	 */
	public static final AuditObjectType EventResponse4File = new AuditObjectType(
			"EventResponse_File");

	public static final AuditObjectType EventResponse4EMail = new AuditObjectType(
			"EventResponse_EMail");

	public static final AuditObjectType EventResponse4CorrespondenceEMail = new AuditObjectType(
			"EventResponse_CorrespondenceEMail");

	public static final AuditObjectType EventResponse4SQL = new AuditObjectType(
			"EventResponse_SQL");

	public static final AuditObjectType EventResponse4HTTP = new AuditObjectType(
			"EventResponse_HTTP");

	public static final AuditObjectType EventResponse4SharePoint = new AuditObjectType(
			"EventResponse_SharePoint");

	public static final AuditObjectType WebService4Definition = new AuditObjectType(
			"WebService_Definition");

	/**
	 * BizCove with sub type Definition prints BizCove_Definition, the same text as the separate
	 * BizCove4Definition constant, so the two can't be told apart by string alone.
	 */
	public static final AuditObjectType BizCove = new AuditObjectType(
			"BizCove");

	public static final AuditObjectType BizCove4Definition = new AuditObjectType(
			"BizCove_Definition");

	public static final AuditObjectType BizCove4Worklist = new AuditObjectType(
			"BizCove_Worklist");

	public static final AuditObjectType BizCove4Monitor = new AuditObjectType(
			"BizCove_Monitor");

	public static final AuditObjectType BizCove4Report = new AuditObjectType(
			"BizCove_Report");

	public static final AuditObjectType BizCove4ReportList = new AuditObjectType(
			"BizCove_ReportList");

	public static final AuditObjectType BizCove4URLViewer = new AuditObjectType(
			"BizCove_URLViewer");

	public static final AuditObjectType BizCove4CustomReport = new AuditObjectType(
			"BizCove_CustomReport");

	public static final AuditObjectType BizCoveDefaultConfiguration = new AuditObjectType(
			"BizCove_DefaultConfiguration");

	public static final AuditObjectType BizCoveView = new AuditObjectType(
			"BizCoveView");

	public static final AuditObjectType GlobalOption = new AuditObjectType(
			"GlobalOption");

	public static final AuditObjectType Menu = new AuditObjectType("Menu");

	public static final AuditObjectType SystemUser = new AuditObjectType(
			"SystemUser");

	public static final AuditObjectType HttpRequestCSRF = new AuditObjectType(
			"HttpRequest_CSRF");

	// ~ Instance fields
	// --------------------------------------------------------------------

	/** Object Type SubType */
	private String subType = null;

	// ~ Constructors
	// -------------------------------------------------------------------

	/**
	 * Create a constant field for this class.
	 * 
	 * @param constant
	 *            <code>String</code> with the name of the constant. <null>(no
	 *            default)</null>
	 */
	protected AuditObjectType(String constant) {
		// Passes the fixed name up to AdminAuditConstant, which returns it from its toString.
		super(constant);
	}

	/**
	 * Getter for sub type
	 * 
	 * @return sub type for unique audit object type
	 */
	public String getSubType() {
		// Null for every constant until setSubType is called on it.
		return subType;
	}

	/**
	 * Setter for sub type
	 * 
	 * @param subType
	 *            (sub type for unique audit object type)
	 */
	public void setSubType(String subType) {
		// Passing null removes the suffix again; the change applies to this shared instance
		// everywhere it is referenced.
		this.subType = subType;
	}

	/**
	 * Get the object type constant value, followed by the sub type if set.
	 * 
	 * @return The name of the constant.
	 */
	@Override
	public String toString() {
		// Starts from the fixed base name held by AdminAuditConstant.
		StringBuffer buffer = new StringBuffer(super.toString());
		// Only a null sub type skips the suffix; for example, LDAPServer with sub type Primary
		// gives LDAPServer_Primary, and with null gives LDAPServer.
		if (null != this.subType) {
			buffer.append("_").append(subType);
		}
		return buffer.toString();
	}

}

package com.hs.bf.web.admin.audit.constants;

/**
 * Type-safe enumeration of audited operations. The class of each constant gives its kind:
 * AuditAddEvent, AuditModifyEvent, AuditDeleteEvent, AuditSetEvent or AuditResetEvent. Plain
 * AuditEvent is used for Get, Set, LogIn, LogOut, CheckIn, CheckOut and Security. Callers can
 * branch with instanceof instead of parsing names. toString returns the text given to the
 * constructor, which does not always match the field name, so stored or matched audit records must
 * use toString. BizCoveCopy is the same object as BizCoveAdd, so a copy is recorded and matched
 * exactly as an add. The PIV card, consolidate and clone constants are all AuditAddEvent
 * instances, failures included, so an AuditAddEvent check also selects them. equals is not
 * overridden, so constants compare by reference.
 */
public class AuditEvent extends AdminAuditConstant {

	/** insert operation */
	public static final AuditEvent Add = new AuditAddEvent("Add");

	/** update operation */
	public static final AuditEvent Modify = new AuditModifyEvent("Modify");

	/** delete operation */
	public static final AuditEvent Delete = new AuditDeleteEvent("Delete");

	/** get operation */
	public static final AuditEvent Get = new AuditEvent("Get");

	/** set operation */
	public static final AuditEvent Set = new AuditEvent("Set");

	/** user login operation */
	public static final AuditEvent LogIn = new AuditEvent("LogIn");

	/** user logout operation */
	public static final AuditEvent LogOut = new AuditEvent("LoginOut");

	/** checkin object operation */
	public static final AuditEvent CheckIn = new AuditEvent("CheckIn");

	/** checkout object operation */
	public static final AuditEvent CheckOut = new AuditEvent("CheckOut");

	/** insert operation */
	public static final AuditEvent ServerConfigurationAdd = new AuditAddEvent(
			"ServerConfigurationAdd");

	/** update operation */
	public static final AuditEvent ServerConfigurationModify = new AuditModifyEvent(
			"ServerConfigurationModify");

	/** delete operation */
	public static final AuditEvent ServerConfigurationDelete = new AuditDeleteEvent(
			"ServerConfigurationDelete");

	/** set Server Configuration */
	public static final AuditEvent ServerConfigurationSet = new AuditSetEvent(
			"ServerConfiguration");

	/** insert operation */
	public static final AuditEvent UserImportPackageAdd = new AuditAddEvent(
			"UserImportPackageAdd");

	/** update operation */
	public static final AuditEvent UserImportPackageModify = new AuditModifyEvent(
			"UserImportPackageModify");

	/** delete operation */
	public static final AuditEvent UserImportPackageDelete = new AuditDeleteEvent(
			"UserImportPackageDelete");

	/** insert operation */
	public static final AuditEvent AuthorityGroupAdd = new AuditAddEvent(
			"AuthorityGroupAdd");

	/** update operation */
	public static final AuditEvent AuthorityGroupModify = new AuditModifyEvent(
			"AuthorityGroupModify");

	/** delete operation */
	public static final AuditEvent AuthorityGroupDelete = new AuditDeleteEvent(
			"AuthorityGroupDelete");

	/** insert operation */
	public static final AuditEvent ERAAdd = new AuditAddEvent(
			"EventResponseAdd");

	/** update operation */
	public static final AuditEvent ERAModify = new AuditModifyEvent(
			"EventResponseModify");

	/** delete operation */
	public static final AuditEvent ERADelete = new AuditDeleteEvent(
			"EventResponseDelete");

	/** reset execution count operation */
	public static final AuditEvent ERAResetExecutionCount = new AuditResetEvent(
			"EventResponseResetExecutionCount");

	/** insert operation */
	public static final AuditEvent WebServiceAdd = new AuditAddEvent(
			"WebServiceAdd");

	/** update operation */
	public static final AuditEvent WebServiceModify = new AuditModifyEvent(
			"WebServiceModify");

	/** delete operation */
	public static final AuditEvent WebServiceDelete = new AuditDeleteEvent(
			"WebServiceDelete");

	/** insert operation */
	public static final AuditEvent BizCoveAdd = new AuditAddEvent("BizCoveAdd");

	/** update operation */
	public static final AuditEvent BizCoveModify = new AuditModifyEvent(
			"BizCoveModify");

	/** delete operation */
	public static final AuditEvent BizCoveDelete = new AuditDeleteEvent(
			"BizCoveDelete");

	/** copy operation */
	public static final AuditEvent BizCoveCopy = BizCoveAdd;

	/** update operation */
	public static final AuditEvent BizCoveConfigurationModify = new AuditModifyEvent(
			"BizCoveConfigurationModify");

	/** insert operation */
	public static final AuditEvent BizCoveViewAdd = new AuditAddEvent(
			"BizCoveViewAdd");

	/** update operation */
	public static final AuditEvent BizCoveViewModify = new AuditModifyEvent(
			"BizCoveViewModify");

	/** delete operation */
	public static final AuditEvent BizCoveViewDelete = new AuditDeleteEvent(
			"BizCoveViewDelete");

	/** update operation */
	public static final AuditEvent GlobalOptionModify = new AuditModifyEvent(
			"GlobalOptionModify");

	/** insert operation */
	public static final AuditEvent MenuAdd = new AuditAddEvent("MenuAdd");

	/** update operation */
	public static final AuditEvent MenuModify = new AuditModifyEvent(
			"MenuModify");

	/** delete operation */
	public static final AuditEvent MenuDelete = new AuditDeleteEvent(
			"MenuDelete");

	/** insert operation */
	public static final AuditEvent SystemUserAdd = new AuditAddEvent(
			"SystemUserAdd");

	/** update operation */
	public static final AuditEvent SystemUserModify = new AuditModifyEvent(
			"SystemUserModify");

	/** delete operation */
	public static final AuditEvent SystemUserDelete = new AuditDeleteEvent(
			"SystemUserDelete");

	/** security event */
	public static final AuditEvent Security = new AuditEvent("Security");

	/** insert operation */
	public static final AuditEvent PIVCardRegistrationRequest = new AuditAddEvent(
			"PIVCardRegistrationRequest");

	/** insert operation */
	public static final AuditEvent PIVCardAlreadyRegistered = new AuditAddEvent(
			"PIVCardAlreadyRegistered");

	/** insert operation */
	public static final AuditEvent PIVCardRegistered = new AuditAddEvent(
			"PIVCardRegistered");

	/** consolidate operation */
	public static final AuditEvent ConsolidateRequest = new AuditAddEvent(
			"ConsolidateRequest");

	/** consolidate operation */
	public static final AuditEvent ConsolidateDone = new AuditAddEvent(
			"ConsolidateDone");

	/** consolidate operation */
	public static final AuditEvent ConsolidateFailed = new AuditAddEvent(
			"ConsolidateFailed");

	/** clone operation */
	public static final AuditEvent CloneRequest = new AuditAddEvent(
			"CloneRequest");

	/** clone operation */
	public static final AuditEvent CloneDone = new AuditAddEvent("CloneDone");

	/** clone operation */
	public static final AuditEvent CloneFailed = new AuditAddEvent(
			"CloneFailed");

	/**
	 * Create a constant field for this class.
	 * 
	 * @param constant
	 *            <code>String</code> with the name of the constant. <null>(no
	 *            default)</null>
	 */
	protected AuditEvent(String constant) {
		// Protected, so values are created only here, in subclasses or within the package. Each
		// call makes a new value that is distinct by reference.
		super(constant);

	}
}

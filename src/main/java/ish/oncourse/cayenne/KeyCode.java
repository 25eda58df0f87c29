package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The access keys of a role: every action checks the current user's mask for one of these. Mask
 * bits: view 1, create 2, edit 4, delete 8, print 16. A key's always-allowed bits are the rights
 * its role line does not show, which come with the key; its never-allowed bits can't be granted.
 * The name (toString) is what access change events carry.
 */
public enum KeyCode implements DisplayableExtendedEnumeration {
	CONTACT(1, "Contacts", 0, 0),
	SYSTEMUSER(2, "Users", 0, 0),
	COURSE(3, "Courses", 0, 0),
	VET_COURSE(4, "VET course details", 0, 0),
	CLASS(5, "Classes", 0, 0),
	OUTCOMES(6, "Outcomes", 0, 0),
	BUDGET(7, "Budget", 0, 0),
	SESSION(8, "Sessions", 0, 0),
	WAITING_LIST(9, "Waiting lists", 0, 0),
	NTIS_DATA(10, "Training packages, qualifications and modules", 0, 0),
	CERTIFICATE(11, "Certificates", 0, 0),
	SITE(12, "Sites", 0, 0),
	ROOM(13, "Rooms", 0, 0),
	ENROLMENT(14, "Enrolments", 0, 0),
	ENROLMENT_DISCOUNT(15, "Enrolment discount override", 30, 0),
	DISCOUNT(16, "Discounts", 0, 0),
	CONCESSION_TYPE(17, "Concession types", 0, 0),
	TUTOR_ROLE(18, "Tutor roles", 0, 0),
	PAYSLIP(19, "Tutor pay", 0, 0),
	INVOICE(20, "Invoices", 0, 0),
	INVOICE_CREDIT(21, "Credit notes", 29, 0),
	PAYMENT_IN(22, "Payments in", 0, 4),
	PAYMENT_OUT(23, "Payments out", 0, 4),
	PURCHASE(24, "Purchases", 0, 0),
	PRODUCT(25, "Products", 0, 0),
	ACCOUNT(26, "Accounts", 0, 0),
	TRANSACTION(27, "Transactions", 0, 0),
	FINANCIAL_PREFERENCES(28, "Financial preferences", 0, 0),
	BANKING(29, "Banking", 30, 0),
	RECONCILIATION(30, "Reconciliation", 30, 0),
	SPECIAL_DUPLICATE(31, "Duplicate classes", 30, 0),
	SPECIAL_CLASS_CANCEL(32, "Cancel classes", 30, 0),
	SPECIAL_EXPORT_XML(33, "Export XML", 30, 0),
	SPECIAL_CERTIFICATE(34, "Create certificates", 30, 0),
	SPECIAL_DE_DUPE(35, "Merge contacts", 30, 0),
	SPECIAL_CANCEL_ENROLMENTS(36, "Cancel enrolments", 30, 0),
	SPECIAL_AVETMISS_EXPORT(37, "AVETMISS export", 30, 0),
	SPECIAL_IMPORT(38, "Import", 30, 0),
	SPECIAL_DET_EXPORT(39, "DET export", 30, 0),
	SPECIAL_OVERRIDE_TUTOR_PAYRATE(40, "Override tutor pay rates", 27, 0),
	SPECIAL_EMAIL_50(41, "Send email to up to 50 contacts", 30, 0),
	SPECIAL_EMAIL_MASS(42, "Send email to more than 50 contacts", 30, 0),
	SPECIAL_SMS_50(43, "Send SMS to up to 50 contacts", 30, 0),
	SPECIAL_SMS_MASS(44, "Send SMS to more than 50 contacts", 30, 0),
	MAILING_LIST(45, "Mailing lists", 0, 0),
	MESSAGE_TEMPLATE(46, "Message templates", 0, 0),
	ATTACHMENT_INFO(47, "Attachments", 0, 0),
	TAG(48, "Tags", 0, 0),
	WEBPAGE(49, "Web pages", 0, 0),
	REPORT(50, "Reports", 0, 0),
	EXPORTTEMPLATE(51, "Export templates", 0, 0),
	GENERAL_PREFERENCES(52, "General preferences", 0, 0),
	SPECIAL_CHANGE_ADMINISTRATION_CENTRE(53, "Change administration centre", 0, 0),
	ACL_ROLE(54, "Access roles", 0, 0),
	UNAVAILABLE_RULE(55, "Unavailable rules", 0, 0);

	private final Integer value;
	private final String displayName;
	private final int alwaysAllowedMask;
	private final int neverAllowedMask;

	private KeyCode(int value, String displayName, int alwaysAllowedMask, int neverAllowedMask) {
		this.value = value;
		this.displayName = displayName;
		this.alwaysAllowedMask = alwaysAllowedMask;
		this.neverAllowedMask = neverAllowedMask;
	}

	public Integer getDatabaseValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getAlwaysAllowedMask() {
		return alwaysAllowedMask;
	}

	public int getNeverAllowedMask() {
		return neverAllowedMask;
	}

	/**
	 * @return the key stored as the given value, or null if none is
	 */
	public static KeyCode getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (KeyCode e : values()) {
				if (e.value.intValue() == ((Number) value).intValue()) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to keys, in declaration order
	 */
	public static Map<String, KeyCode> getValuesAsMap() {
		Map<String, KeyCode> map = new LinkedHashMap<String, KeyCode>();
		for (KeyCode e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}
}

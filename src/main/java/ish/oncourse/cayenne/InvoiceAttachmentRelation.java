/*
 * Links an attachment to an invoice, so generic attachment code can read and set the attached
 * record as an Attachable and learn its entity name.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._InvoiceAttachmentRelation;

import java.util.Set;

public class InvoiceAttachmentRelation extends _InvoiceAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _InvoiceAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedInvoice();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// Throws ClassCastException for any Attachable that is not an Invoice.
		setAttachedInvoice((Invoice) attached);
	}

	@Override
	public String getEntityIdentifier() {
		// Gives "Invoice", the simple class name.
		return Invoice.class.getSimpleName();
	}
}

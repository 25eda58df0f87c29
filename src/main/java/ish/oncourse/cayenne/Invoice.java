package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Invoice;

import java.util.Set;

public class Invoice extends _Invoice {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Invoice._PropertyKeys;

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((InvoiceAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((InvoiceAttachmentRelation) relation);
	}
}

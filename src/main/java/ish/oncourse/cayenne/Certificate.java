/*
 * Extends _Certificate with allPropertyKeys and with attachment methods that cast any
 * AttachmentRelation to CertificateAttachmentRelation and call the overload taking that type.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Certificate;

import java.util.Set;

public class Certificate extends _Certificate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Certificate._PropertyKeys;

	/**
	 * Any non-null relation of another type fails the cast with a ClassCastException.
	 */
	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((CertificateAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((CertificateAttachmentRelation) relation);
	}
}

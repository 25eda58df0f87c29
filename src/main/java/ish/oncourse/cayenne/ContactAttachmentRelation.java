/*
 * Maps the general attached-relation accessors of _ContactAttachmentRelation onto its contact, and
 * gives Contact's simple class name as the entity identifier.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactAttachmentRelation;

import java.util.Set;

public class ContactAttachmentRelation extends _ContactAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedContact();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// Any non-null Attachable other than a Contact fails the cast with a ClassCastException;
		// null passes through.
		setAttachedContact((Contact) attached);
	}

	@Override
	public String getEntityIdentifier() {
		return Contact.class.getSimpleName();
	}
}

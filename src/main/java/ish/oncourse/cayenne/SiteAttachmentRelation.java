/*
 * Attachment link record for a Site that maps the generic attached-relation accessors to the
 * Site-typed ones.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SiteAttachmentRelation;

import java.util.Set;

public class SiteAttachmentRelation extends _SiteAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _SiteAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedSite();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// Throws ClassCastException for any Attachable that is not a Site.
		setAttachedSite((Site) attached);
	}

	@Override
	public String getEntityIdentifier() {
		// Gives "Site", the simple class name.
		return Site.class.getSimpleName();
	}
}

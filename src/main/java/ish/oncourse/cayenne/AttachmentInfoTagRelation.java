/*
 * Links a tag to an attachment info record, mapping the generic tagged relation onto the typed
 * attachment-info relation.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AttachmentInfoTagRelation;

import java.util.Set;

public class AttachmentInfoTagRelation extends _AttachmentInfoTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _AttachmentInfoTagRelation._PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.ATTACHMENT_INFO;
	}

	@Override
	public Taggable getTaggedRelation() {
		return getTaggedAttachmentInfo();
	}

	@Override
	public void setTaggedRelation(Taggable taggedRelation) {
		// The cast throws ClassCastException for any Taggable that is not an AttachmentInfo.
		setTaggedAttachmentInfo((AttachmentInfo) taggedRelation);
	}
}

/*
 * Links an attachment to a Tag, so the generic attachable accessors read and write the attachedTag
 * relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TagAttachmentRelation;

import java.util.Set;

public class TagAttachmentRelation extends _TagAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TagAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedTag();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// A non-Tag argument throws ClassCastException.
		setAttachedTag((Tag) attached);
	}

	@Override
	public String getEntityIdentifier() {
		// Answers the simple class name "Tag", not a TaggableClasses constant.
		return Tag.class.getSimpleName();
	}
}

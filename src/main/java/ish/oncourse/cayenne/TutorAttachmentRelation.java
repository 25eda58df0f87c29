/*
 * Links an attachment to a Tutor, so the generic attachable accessors read and write the
 * attachedTutor relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TutorAttachmentRelation;

import java.util.Set;

public class TutorAttachmentRelation extends _TutorAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TutorAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedTutor();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// A non-Tutor argument throws ClassCastException.
		setAttachedTutor((Tutor) attached);
	}

	@Override
	public String getEntityIdentifier() {
		// Answers the simple class name "Tutor", not a TaggableClasses constant.
		return Tutor.class.getSimpleName();
	}
}

/*
 * Links an attachment to an enrolment, so generic attachment code can read and set the attached
 * record as an Attachable and learn its entity name.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._EnrolmentAttachmentRelation;

import java.util.Set;

public class EnrolmentAttachmentRelation extends _EnrolmentAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _EnrolmentAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedEnrolment();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// Throws ClassCastException for any Attachable that is not an Enrolment.
		setAttachedEnrolment((Enrolment) attached);
	}

	@Override
	public String getEntityIdentifier() {
		// Gives "Enrolment", the simple class name.
		return Enrolment.class.getSimpleName();
	}
}

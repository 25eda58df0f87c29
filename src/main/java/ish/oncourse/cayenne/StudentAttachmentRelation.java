/*
 * Attachment link record for a Student that maps the generic attached-relation accessors to the
 * Student-typed ones.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._StudentAttachmentRelation;

import java.util.Set;

public class StudentAttachmentRelation extends _StudentAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _StudentAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedStudent();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// Throws ClassCastException for any Attachable that is not a Student.
		setAttachedStudent((Student) attached);
	}

	@Override
	public String getEntityIdentifier() {
		// Gives "Student", the simple class name.
		return Student.class.getSimpleName();
	}
}

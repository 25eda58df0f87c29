/*
 * Tag link record for a Student; it reports the STUDENT taggable class and maps the generic
 * tagged-relation accessors to the Student-typed ones.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._StudentTagRelation;

import java.util.Set;

public class StudentTagRelation extends _StudentTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _StudentTagRelation._PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.STUDENT;
	}

	@Override
	public Taggable getTaggedRelation() {
		return getTaggedStudent();
	}

	@Override
	public void setTaggedRelation(Taggable taggedRelation) {
		// Throws ClassCastException for any Taggable that is not a Student.
		setTaggedStudent((Student) taggedRelation);
	}
}

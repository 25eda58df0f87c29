/*
 * Binds the generic tag-relation contract to courses: it reports the COURSE taggable class and
 * routes the tagged-relation getter and setter to the tagged-course property of the generated
 * superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseTagRelation;

import java.util.Set;

public class CourseTagRelation extends _CourseTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CourseTagRelation._PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.COURSE;
	}

	@Override
	public Taggable getTaggedRelation() {
		return getTaggedCourse();
	}

	@Override
	public void setTaggedRelation(Taggable taggedRelation) {
		// The cast throws ClassCastException for any Taggable that is not a Course.
		setTaggedCourse((Course) taggedRelation);
	}
}

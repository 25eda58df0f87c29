/*
 * Tags a course class by mapping the generic tagged-relation accessors onto the class
 * relationship; the setter casts, so passing any other Taggable throws ClassCastException.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseClassTagRelation;

import java.util.Set;

public class CourseClassTagRelation extends _CourseClassTagRelation {

	private static final long serialVersionUID = 1L;
	
	public final static Set<String> allPropertyKeys = _PropertyKeys;

    @Override
    public TaggableClasses getTaggableClassesIdentifier() { return TaggableClasses.COURSE_CLASS; };
    
    @Override
    public Taggable getTaggedRelation() { return getTaggedCourseClass(); };
    @Override
    public void setTaggedRelation(Taggable t) { setTaggedCourseClass ( (CourseClass) t ); }
}

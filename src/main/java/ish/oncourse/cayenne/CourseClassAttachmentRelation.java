/*
 * Links an attachment to a course class by mapping the generic attached-relation accessors onto
 * the class relationship; the setter casts, so a non-CourseClass Attachable throws
 * ClassCastException.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseClassAttachmentRelation;

import java.util.Set;

public class CourseClassAttachmentRelation extends _CourseClassAttachmentRelation {

	private static final long serialVersionUID = 1L;
	
	public final static Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() { return getAttachedCourseClass(); }
	@Override
	public void setAttachedRelation(Attachable a) { setAttachedCourseClass( (CourseClass) a); }

	@Override
	public String getEntityIdentifier() { return CourseClass.class.getSimpleName(); };
}

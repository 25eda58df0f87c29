/*
 * Links an attachment to a course by mapping the generic attached-relation accessors onto the
 * course relationship; the setter casts, so a non-Course Attachable throws ClassCastException.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseAttachmentRelation;

import java.util.Set;

public class CourseAttachmentRelation extends _CourseAttachmentRelation {

	private static final long serialVersionUID = 1L;
	
	public final static Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() { return getAttachedCourse(); }
	@Override
	public void setAttachedRelation(Attachable a) { setAttachedCourse( (Course) a); }
	@Override
	public String getEntityIdentifier() { return Course.class.getSimpleName(); }
}

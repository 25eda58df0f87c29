/*
 * Tutor entity: tagged under TUTOR, and it supplies no related-tags expression. The generic
 * attachment add and remove calls are narrowed to tutor attachment relations. Key-value access
 * adds a derived "courseClasses" key, built from the tutor's class roles.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Tutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.exp.Expression;

public class Tutor extends _Tutor {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Tutor._PropertyKeys;

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.TUTOR;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// The cast throws ClassCastException for any other relation type; the call then resolves
		// to the typed overload.
		addToAttachmentRelations((TutorAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((TutorAttachmentRelation) relation);
	}

	@Override
	public Object getValueForKey(String key) {
		// "courseClasses" is derived rather than stored, so it is answered here before the
		// superclass lookup.
		if ("courseClasses".equals(key)) {
			return getCourseClasses();
		}
		return super.getValueForKey(key);
	}

	/**
	 * @return the classes this tutor has a role in
	 */
	public List<CourseClass> getCourseClasses() {
		List<CourseClass> classes = new ArrayList<CourseClass>();
		for (CourseClassTutor role : getCourseClassRoles()) {
			// A tutor with several roles in one class gets that class once. The order of the roles
			// sets the list order, and contains() rescans the list for each role.
			if (role.getCourseClass() != null && !classes.contains(role.getCourseClass())) {
				classes.add(role.getCourseClass());
			}
		}
		return classes;
	}
}

/*
 * Binds the generic unavailable-rule relation to courses: it names Course as the entity identifier
 * and routes the entity getter and setter to the course property of the generated superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseUnavailableRuleRelation;

import java.util.Set;

public class CourseUnavailableRuleRelation extends _CourseUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CourseUnavailableRuleRelation._PropertyKeys;

	@Override
	public String getEntityIdentifier() {
		return Course.class.getSimpleName();
	}

	@Override
	public CalendarEnabled getEntity() {
		return getCourse();
	}

	@Override
	public void setEntity(CalendarEnabled entity) {
		// The cast throws ClassCastException for any CalendarEnabled that is not a Course.
		setCourse((Course) entity);
	}
}

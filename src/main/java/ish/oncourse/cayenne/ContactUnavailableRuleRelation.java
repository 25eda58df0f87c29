/*
 * Maps the CalendarEnabled entity accessors of _ContactUnavailableRuleRelation onto its contact,
 * and gives Contact's simple class name as the entity identifier.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactUnavailableRuleRelation;

import java.util.Set;

public class ContactUnavailableRuleRelation extends _ContactUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactUnavailableRuleRelation._PropertyKeys;

	@Override
	public String getEntityIdentifier() {
		return Contact.class.getSimpleName();
	}

	@Override
	public CalendarEnabled getEntity() {
		return getContact();
	}

	@Override
	public void setEntity(CalendarEnabled entity) {
		// Any non-null CalendarEnabled other than a Contact, such as a CourseClass, fails the
		// cast.
		setContact((Contact) entity);
	}
}

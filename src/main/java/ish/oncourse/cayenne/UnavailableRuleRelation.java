/*
 * Base for links that tie an unavailability rule to one calendar-enabled record; each subclass
 * maps getEntity and setEntity onto its own relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._UnavailableRuleRelation;

import java.util.Set;

public abstract class UnavailableRuleRelation extends _UnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _UnavailableRuleRelation._PropertyKeys;

	public abstract CalendarEnabled getEntity();

	public abstract void setEntity(CalendarEnabled entity);
}

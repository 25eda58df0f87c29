/*
 * Link record between a Site and an unavailable rule, exposing the site through the generic
 * CalendarEnabled accessors.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SiteUnavailableRuleRelation;

import java.util.Set;

public class SiteUnavailableRuleRelation extends _SiteUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _SiteUnavailableRuleRelation._PropertyKeys;

	@Override
	public String getEntityIdentifier() {
		// Gives "Site", the simple class name.
		return Site.class.getSimpleName();
	}

	@Override
	public CalendarEnabled getEntity() {
		return getSite();
	}

	@Override
	public void setEntity(CalendarEnabled entity) {
		// Throws ClassCastException for any CalendarEnabled entity that is not a Site.
		setSite((Site) entity);
	}
}

/*
 * Site entity: it gives the tagging base its SITE identifier, narrows the generic attachment calls
 * to SiteAttachmentRelation, and looks sites up through the shared context from ContextManager.
 * Sessions are collected from the site's rooms, and unavailable rules are collected from its link
 * records. A site must have a name before it can be saved.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._Site;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;

public class Site extends _Site implements CalendarEnabled {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Site._PropertyKeys;

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.SITE;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// The cast throws ClassCastException when given any other AttachmentRelation type, so only
		// site attachments can be added or removed here.
		addToAttachmentRelations((SiteAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((SiteAttachmentRelation) relation);
	}

	/**
	 * @return all sites by name, in name order
	 */
	public static Map<String, Site> getSites() {
		SelectQuery query = new SelectQuery(Site.class);
		// Case-insensitive ascending name order; the LinkedHashMap keeps it, and a second site
		// with an equal name overwrites the first one's value in that first position.
		query.addOrdering(new Ordering(NAME_PROPERTY, SortOrder.ASCENDING_INSENSITIVE));
		List<Site> sites = ContextManager.getSharedContext().performQuery(query);
		Map<String, Site> map = new LinkedHashMap<String, Site>();
		for (Site site : sites) {
			map.put(site.getName(), site);
		}
		return map;
	}

	/**
	 * @return the sites which are administration centres
	 */
	public static List<Site> getAdministrationCentres() {
		// Matches only sites whose flag equals TRUE, so sites with false or no value are left out.
		SelectQuery query = new SelectQuery(Site.class, ExpressionFactory.matchExp(IS_ADMINISTRATION_CENTRE_PROPERTY, Boolean.TRUE));
		return ContextManager.getSharedContext().performQuery(query);
	}

	/**
	 * @return the sessions in the rooms of this site
	 */
	public List<Session> getSessions() {
		List<Session> sessions = new ArrayList<Session>();
		// Each call fills a new list from every room's sessions in turn, so changing the returned
		// list does not change the rooms.
		for (Room room : getRooms()) {
			sessions.addAll(room.getSessions());
		}
		return sessions;
	}

	public List<UnavailableRule> getUnavailableRules() {
		List<UnavailableRule> rules = new ArrayList<UnavailableRule>();
		// Each link record is replaced by the rule it points to, keeping the order of the
		// relation.
		for (SiteUnavailableRuleRelation r : getUnavailableRuleRelations()) {
			rules.add(r.getRule());
		}
		return rules;
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns early when an ish ValidationResult reports this object as already validated for
		// Site, so the checks run once per result.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Site.class)) {
			return;
		}
		super.validateForSave(result);
		// Null and empty names fail, while a name of spaces only passes this check.
		if (getName() == null || getName().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "A site must have a name."));
		}
	}

	@Override
	public String getShortRecordDescription() {
		return "site " + getName();
	}
}

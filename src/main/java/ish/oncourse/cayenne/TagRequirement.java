/*
 * Maps each taggable entity class to the identifier it is stored under, and finds the tag groups
 * whose requirements target given classes. getTagGroupsFor turns classes into identifiers through
 * TAGGABLE_CLASSES and runs one IN query on the shared context. getEntityClass reverses the same
 * map for a single requirement, so both directions depend on that one table.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._TagRequirement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

public class TagRequirement extends _TagRequirement {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TagRequirement._PropertyKeys;

	/**
	 * The taggable classes and the identifier each is stored under.
	 */
	public static final Map<Class<? extends Taggable>, TaggableClasses> TAGGABLE_CLASSES;

	static {
		// LinkedHashMap keeps insertion order, so iteration, including the reverse lookup in
		// getEntityClass, visits Contact first and AttachmentInfo last.
		Map<Class<? extends Taggable>, TaggableClasses> map = new LinkedHashMap<Class<? extends Taggable>, TaggableClasses>();
		map.put(Contact.class, TaggableClasses.CONTACT);
		map.put(Student.class, TaggableClasses.STUDENT);
		map.put(Tutor.class, TaggableClasses.TUTOR);
		map.put(Course.class, TaggableClasses.COURSE);
		map.put(CourseClass.class, TaggableClasses.COURSE_CLASS);
		map.put(Site.class, TaggableClasses.SITE);
		map.put(Report.class, TaggableClasses.REPORT);
		map.put(Tag.class, TaggableClasses.TAG);
		map.put(AttachmentInfo.class, TaggableClasses.ATTACHMENT_INFO);
		TAGGABLE_CLASSES = Collections.unmodifiableMap(map);
	}

	/**
	 * @return the class this requirement is for
	 */
	public Class<? extends Taggable> getEntityClass() {
		// Linear reverse lookup over the nine entries, comparing each identifier with equals
		// against this requirement's entity identifier.
		for (Map.Entry<Class<? extends Taggable>, TaggableClasses> e : TAGGABLE_CLASSES.entrySet()) {
			if (e.getValue().equals(getEntityIdentifier())) {
				return e.getKey();
			}
		}
		// Reached when the stored identifier is null or matches no entry.
		return null;
	}

	/**
	 * @return the tag groups which have a requirement for any of the classes
	 */
	public static Set<Tag> getTagGroupsFor(Class<?>... classes) {
		return getTagGroupsFor(Arrays.asList(classes));
	}

	/**
	 * @return the tag groups which have a requirement for any of the classes
	 */
	public static Set<Tag> getTagGroupsFor(Collection<?> classes) {
		List<TaggableClasses> identifiers = new ArrayList<TaggableClasses>();
		for (Object c : classes) {
			// Lookup is by exact Class key, so a subclass, or an element that is not a Class, gets
			// no identifier and is skipped silently.
			TaggableClasses identifier = TAGGABLE_CLASSES.get(c);
			if (identifier != null) {
				identifiers.add(identifier);
			}
		}
		Set<Tag> groups = new LinkedHashSet<Tag>();
		// Returning early avoids an IN query with an empty list; callers get an empty, modifiable
		// set.
		if (identifiers.isEmpty()) {
			return groups;
		}
		// One query covers all identifiers; for example, Student and Tutor give [STUDENT, TUTOR]
		// for the IN expression on the entity identifier.
		SelectQuery query = new SelectQuery(TagRequirement.class, ExpressionFactory.inExp(ENTITY_IDENTIFIER_PROPERTY, identifiers));
		List<TagRequirement> requirements = ContextManager.getSharedContext().performQuery(query);
		for (TagRequirement requirement : requirements) {
			// Requirements without a tag are skipped, and the LinkedHashSet keeps a group once
			// even when several requirements point to it, in query result order.
			if (requirement.getTag() != null) {
				groups.add(requirement.getTag());
			}
		}
		return groups;
	}
}

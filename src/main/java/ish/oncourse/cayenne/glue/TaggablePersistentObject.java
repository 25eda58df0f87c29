package ish.oncourse.cayenne.glue;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.TaggableClasses;
import ish.validation.ValidationFailure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.CayenneContext;
import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.collections.MapUtils;
import org.apache.log4j.Logger;

/**
 * This glue-based class (extending directly from @PersistentObject@) represents a superclass for all 'TaggableClasses'.
 */
public abstract class TaggablePersistentObject extends PersistentObject implements Taggable {

	private static final Logger logger = Logger.getLogger(TaggablePersistentObject.class);

	/**
	 * Find-property names accepted by createExpressionForKey and getDataTypeForKey; TAG_PROP is
	 * instead the key-value key for this object's tags.
	 */
	public static final String TAG_FIND_PROP = "tag_find_prop";
	public static final String ANY_TAG_FIND_PROP = "any_tag_find_prop";
	public static final String TAG_FIND_PROP_NEGATED = "tag_find_prop_negated";
	public static final String ANY_TAG_FIND_PROP_NEGATED = "any_tag_find_prop_negated";
	public static final String TAG_PROP = "tag_prop";

	/**
	 * This method returns an if-clause that should be used to select all records with the supplied Tag ID linked. If this tag has any ancestors then a different
	 * expression is returned.
	 * 
	 * @return @Expression@
	 */
	public static Expression createExpressionForKey(String value, Object tagIdField, Object tagIdValue, Class<? extends PersistentObject> entityClass) {
		Expression ifClause = null;
		// The '+' marks an outer join in Cayenne paths, so objects with no tagging relations still
		// join, with a null tag.
		String relationPath = "taggingRelations+.tag";

		// Each extra name n is searched through the path n+.taggingRelations+.tag.
		List<String> additionalTaggables = getAdditionalTaggables(entityClass);

		// match the tag directly
		if (TAG_FIND_PROP.equals(value) || (ANY_TAG_FIND_PROP.equals(value) && (tagIdValue == null))) {

			// ANY_TAG_FIND_PROP with a null id falls back here, as there is no tag to load
			// ancestors from. Paths are ORed, so a match on any one selects the record.
			ifClause = ExpressionFactory.matchExp(relationPath, tagIdValue);

			for (String taggableName : additionalTaggables) {
				ifClause = ifClause.orExp(ExpressionFactory.matchExp(taggableName + "+." + relationPath, tagIdValue));
			}

		} else if (ANY_TAG_FIND_PROP.equals(value)) {
			// 'any_tag_find_prop' specified instead
			Tag tag = DataObjectUtils.objectForPK(ContextManager.getSharedContext(), Tag.class, tagIdValue);
			// tagIdValue must be the key of an existing Tag in the shared context, or tag is null
			// and this loop throws NullPointerException. With no ancestors ifClause stays null.
			for (Tag ancestor : tag.getTagAncestors()) {
				// match the tag and each of its ancestors
				Expression tempExpression = ExpressionFactory.matchExp(relationPath, ancestor);
				if (ifClause == null) {
					ifClause = tempExpression;
				} else {
					ifClause = ifClause.orExp(tempExpression);
				}
				for (String taggableName : additionalTaggables) {
					ifClause = ifClause.orExp(ExpressionFactory.matchExp(taggableName + "+." + relationPath, ancestor));
				}
			}
		}

		// negated variants
		if (TAG_FIND_PROP_NEGATED.equals(value) || (ANY_TAG_FIND_PROP_NEGATED.equals(value) && (tagIdValue == null))) {

			// Matching a null tag keeps untagged records. Each extra path must also lack the tag,
			// so its clause is ANDed, not ORed.
			ifClause = ExpressionFactory.noMatchExp(relationPath, tagIdValue).orExp(ExpressionFactory.matchExp(relationPath, (Object) null));

			for (String taggableName : additionalTaggables) {
				ifClause = ifClause.andExp(ExpressionFactory.noMatchExp(taggableName + "+." + relationPath, tagIdValue).orExp(
						ExpressionFactory.matchExp(taggableName + "+." + relationPath, (Object) null)));
			}

		} else if (ANY_TAG_FIND_PROP_NEGATED.equals(value)) {
			// 'any_tag_find_prop_negated' specified instead
			Tag tag = DataObjectUtils.objectForPK(ContextManager.getSharedContext(), Tag.class, tagIdValue);
			// Same precondition as above. Every ancestor is excluded, so clauses are ANDed and a
			// record carrying any one of them is dropped.
			for (Tag ancestor : tag.getTagAncestors()) {
				// exclude the tag and each of its ancestors
				Expression tempExpression = ExpressionFactory.noMatchExp(relationPath, ancestor).orExp(ExpressionFactory.matchExp(relationPath, (Object) null));
				if (ifClause == null) {
					ifClause = tempExpression;
				} else {
					ifClause = ifClause.andExp(tempExpression);
				}
				for (String taggableName : additionalTaggables) {
					ifClause = ifClause.andExp(ExpressionFactory.noMatchExp(taggableName + "+." + relationPath, ancestor).orExp(
							ExpressionFactory.matchExp(taggableName + "+." + relationPath, (Object) null)));
				}
			}
		}

		// null when value names none of the four find properties, or when the tag has no
		// ancestors.
		return ifClause;
	}

	private static List<String> getAdditionalTaggables(Class<? extends PersistentObject> entityClass) {

		List<String> additionalTaggables = new ArrayList<String>();

		// A Taggable class may supply a static method called getAdditionalTaggables() which returns a list of String
		// naming further related entities whose tag relations should also be searched.
		if (entityClass != null) {
			try {
				logger.debug("executing reflection call");
				// Only a public static no-argument method works, since entityClass is passed as
				// the invoke target. Any failure below leaves the list empty, so only the object's
				// own tags are searched.
				Method method = entityClass.getMethod("getAdditionalTaggables");
				@SuppressWarnings("unchecked")
				List<String> tempTaggables = (List) method.invoke(entityClass);
				// Success
				additionalTaggables = tempTaggables;
			} catch (NoSuchMethodException e) {
				logger.warn("the getAdditionalTaggables method does not exist in " + entityClass, e);
			} catch (InvocationTargetException e) {
				// Something went wrong, but no big deal...
				logger.debug("InvocationTargetException when accessing 'getAdditionalTaggables' method in " + entityClass, e);
			} catch (IllegalArgumentException e) {
				// Something went wrong, but no big deal...
				logger.debug("IllegalArgumentException when accessing 'getAdditionalTaggables' method in " + entityClass, e);
			} catch (IllegalAccessException e) {
				// Something went wrong, but no big deal...
				logger.debug("IllegalArgumentException when accessing 'getAdditionalTaggables' method in " + entityClass, e);
			}
		}

		return additionalTaggables;
	}

	/**
	 * Returns the data type expected for a find/match expression for find properties defined by this class
	 * 
	 * @param findProperty a valid find property for this class
	 * @return @Class@ representing the data type expected for a find/match expression or @null@ if this find property is not recognised by this class
	 */
	public static Class<?> getDataTypeForKey(String findProperty) {
		if (TAG_FIND_PROP.equals(findProperty) || ANY_TAG_FIND_PROP.equals(findProperty) || TAG_FIND_PROP_NEGATED.equals(findProperty) || ANY_TAG_FIND_PROP_NEGATED.equals(findProperty)) {
			return Tag.class;
		} else {
			return null;
		}
	}

	/**
	 * @see ish.oncourse.cayenne.Taggable#addToTags(ish.oncourse.cayenne.Tag)
	 */
	public final void addToTags(Tag tag) {
		if (!getTags().contains(tag)) {
			// We are setting the joined relation manually here rather than
			// relying on the underlying framework to manage the relationships.
			Class<? extends Taggable> clazz = (Class<? extends Taggable>) MapUtils.invertMap(TagRequirement.TAGGABLE_CLASSES).get(getEntityIdentifier());
			ObjEntity clazzEntity = getContext().getEntityResolver().lookupObjEntity(clazz);

			// create the new TagRelation instance via the entity resolver
			ObjEntity schemaEntity = getContext().getEntityResolver().getObjEntity(clazzEntity.getName() + TagRelation.class.getSimpleName());
			// For an entity Course the relation entity is CourseTagRelation. getContext() must be
			// a CayenneContext or the cast throws ClassCastException.
			TagRelation taggingRelation = ((CayenneContext) getContext()).newObject((Class<TagRelation>) schemaEntity.getJavaClass());
			taggingRelation.setTag(tag);

			// set the link to this object which is joined
			taggingRelation.setTaggedRelation(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addValueForKey(final String key, final Object value) {
		// TAG_PROP with a non-Tag value goes to the superclass like any other key.
		if (TAG_PROP.equals(key) && value instanceof Tag) {
			addToTags((Tag) value);
		} else {
			super.addValueForKey(key, value);
		}
	}

	/**
	 * @see ish.oncourse.cayenne.Taggable#canAddToTags(ish.oncourse.cayenne.Tag)
	 */
	public boolean canAddToTags(Tag tag) {
		// A tag from another context throws; a null tag returns false.
		if ((tag != null) && (tag.getObjectContext() != getObjectContext())) {
			throw new RuntimeException("The tag is in a different context to this Taggable object.");
		}

		// An already applied tag returns false. Otherwise true only when the tag's root has a
		// TagRequirement for one of the classes from getClassesForTags.
		if ((tag != null) && !getTags().contains(tag)) {
			Tag root = tag.getRoot();

			for (Class<? extends Taggable> clazz : getClassesForTags()) {
				TagRequirement req = root.getTagRequirement(clazz);

				if (req != null) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This method returns a set of those classes which are considered Taggable by this class.
	 * 
	 * @return @Set&lt;Class&gt;@
	 */
	protected Set<Class<? extends Taggable>> getClassesForTags() {
		Set<Class<? extends Taggable>> classes = new HashSet<Class<? extends Taggable>>(3);
		// By default an object is tagged only as its runtime class; subclasses override this to
		// widen the set, which is returned unmodifiable.
		classes.add(this.getClass());
		return Collections.unmodifiableSet(classes);
	}

	protected abstract TaggableClasses getEntityIdentifier();

	/**
	 * @return the id
	 */
	public Long getId() {
		if (isNewRecord()) {
			return null;
		}
		return DataObjectUtils.longPKForObject(this);
	}

	protected abstract Expression getRelatedTagsExpression();

	/**
	 * This method returns a list of those core @Tag@ groups which are <strong>required</strong> by this class.
	 * 
	 * @return @List&lt;Tag&gt;@
	 */
	public List<Tag> getRequiredTagGroups() {
		List<Tag> requiredTags = new ArrayList<Tag>();

		// get those tags at the parent level which are marked as required for this class
		for (Tag tag : getTagGroups()) {
			// Checks only the runtime class, even when getClassesForTags returns more.
			if (tag.isRequiredFor(this.getClass())) {
				requiredTags.add(tag);
			}
		}

		return requiredTags;
	}

	public abstract List<? extends TagRelation> getTaggingRelations();

	/**
	 * This method returns the set of tag groups for those classes which this class is considered taggable for.
	 */
	public Set<Tag> getTagGroups() {
		return TagRequirement.getTagGroupsFor(getClassesForTags());

	}

	/**
	 * @see ish.oncourse.cayenne.Taggable#getTags()
	 */
	public List<Tag> getTags() {
		// tag relations without a tag are skipped
		List<Tag> tags = new ArrayList<Tag>();
		// Fresh list each call; a tag held by two relations appears twice.
		for (TagRelation rel : getTaggingRelations()) {
			if (rel.getTag() != null) {
				tags.add(rel.getTag());
			}

		}
		return tags;
	}

	@Override
	public Object getValueForKey(final String key) {
		if (TAG_PROP.equals(key)) {
			return getTags();
		} else if ("taggingRelations".equals(key)) {
			return getTaggingRelations();
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * This method tests whether supplied TagRelation is joined with current object
	 */
	protected boolean isJoinedWithTagRelation(TagRelation taggingRelation) {
		return taggingRelation.getTaggedRelation() == this;
	}

	/**
	 * Removes all tags from this object.
	 */
	public void removeAllTags() {
		// Iterates the list from getTags, built before any deletion, so deleting relations does
		// not disturb this loop.
		for (Tag tag : getTags()) {
			removeFromTags(tag);
		}
	}

	/**
	 * Removes a relationship between this taggable object and the provided tag. That is, this method deletes the tagging relation corresponding to this object and
	 * the provided tag.
	 */
	public final void removeFromTags(Tag tag) {
		// A tag from another context throws; a null tag, or one not applied, does nothing.
		if ((tag != null) && (tag.getObjectContext() != getObjectContext())) {
			throw new RuntimeException("The tag is in a different context to this Taggable object.");
		}

		if ((tag != null) && getTags().contains(tag)) {

			for (TagRelation taggingRelation : tag.getTagRelations()) {

				// delete the relation joined with this object
				if (isJoinedWithTagRelation(taggingRelation)) {
					// Every relation of this tag joined to this object is deleted in the object's
					// context.
					getObjectContext().deleteObject(taggingRelation);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeValueForKey(final String key, final Object value) {
		if (TAG_PROP.equals(key) && value instanceof Tag) {
			removeFromTags((Tag) value);
		} else {
			super.removeValueForKey(key, value);
		}
	}

	@Override
    public void setValueForKey(String key, Object value) {
        super.setValueForKey(key, value);
    }
	/**
	 * This code checks that you have set all the required tags and only set non-multiple ones once.
	 */
	@Override
	public void validateForSave(ValidationResult validationResult) {

		// When an ish ValidationResult already reports this object as validated for
		// TaggablePersistentObject, skip so the same failures are not added twice.
		if ((validationResult instanceof ish.validation.ValidationResult) && ((ish.validation.ValidationResult) validationResult).isValidated(this, TaggablePersistentObject.class)) {
			return;
		}

		// The following validations need to be done for each class that this class
		// wants to be tagged with
		List<Tag> multipleTags = new ArrayList<Tag>();
		// Counts tagging relations per root tag group. Required groups start at 0, so one still at
		// 0 after counting is required but unset.
		Map<Tag, Integer> requiredTags = new HashMap<Tag, Integer>();

		for (Class<? extends Taggable> clazz : getClassesForTags()) {
			// get the tag groups for THIS type of taggable and check each tags
			// relationship to this class.
			for (Tag parentTag : TagRequirement.getTagGroupsFor(Arrays.asList(new Class[] { clazz }))) {

				// check that if we have a required tags for this class set at
				// all
				if (parentTag.isRequiredFor(clazz)) {
					requiredTags.put(parentTag, 0);
				}

				// check to see if there can be multiple of this tag
				if (!parentTag.isMultipleFor(clazz)) {
					multipleTags.add(parentTag);
				}
			}
		}

		if ((requiredTags.size() == 0) && (multipleTags.size() == 0)) {
			// no tags required or non-multiple for this class
			return;
		}

		// check through all the tags once to see if all the required ones are
		// set and that no non-multiple ones are set twice.
		for (TagRelation taggingRelation : getTaggingRelations()) {
			// Every tagging relation must hold a tag here; a null tag throws NullPointerException,
			// unlike getTags which skips it.
			Tag root = taggingRelation.getTag().getRoot();

			if (requiredTags.get(root) == null) {
				// we haven't seen this one yet (or we've seen it and it is a tag
				// that isn't required) set the tag group to have one instance of
				// itself
				requiredTags.put(root, 1);
			} else {
				// increment the number of that tag in this object
				Integer numberOfTagInstances = requiredTags.get(root);
				// E.g. a required group seeded at 0 with two relations ends at 2; an unrequired
				// group seen first is put at 1.
				requiredTags.remove(root);
				requiredTags.put(root, numberOfTagInstances + 1);
			}
		}

		if (requiredTags != null) {
			for (Tag parentTag : requiredTags.keySet()) {
				if ((requiredTags.get(parentTag) == null) || (requiredTags.get(parentTag) == 0)) {
					// a required tag is not set
					validationResult.addFailure(ValidationFailure.validationFailure(this, "taggingRelations", "The " + parentTag.getName() + " tag group must be set."));
				}
			}
		}

		// iterate through the non multiple tags to ensure that they are not set
		// more than once.
		if (multipleTags != null && requiredTags != null) {
			// Non-multiple groups are read from the same count map, so a group with 2 or more
			// relations fails whether or not it is required.
			for (Tag parentTag : multipleTags) {
				// if the value in the requiredTags is greater than 1, then this
				// non-multiple tag is set more than once
				if ((requiredTags.get(parentTag) != null) && (requiredTags.get(parentTag) > 1)) {
					validationResult.addFailure(ValidationFailure.validationFailure(this, "taggingRelations", "The " + parentTag.getName()
							+ " tag group can be set only once."));
				}
			}
		}

	}

}

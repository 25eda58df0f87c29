package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Tag;
import ish.validation.ValidationFailure;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A tag, or a tag group when it has no parent. Tags form trees, shown as tree nodes.
 */
public class Tag extends _Tag implements MutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys of the mailing list windows: the number of contacts on a mailing list, and whether the
	 * list is for tutors only.
	 */
	public static final String SUBSCRIBERS_PROP = "subscribers";
	public static final String TUTORS_ONLY_PROP = "tutors_only";

	public static final Set<String> allPropertyKeys;
	static {
		Set<String> keys = new LinkedHashSet<String>(_Tag._PropertyKeys);
		keys.add(TUTORS_ONLY_PROP);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

	/**
	 * A new tag is no vocabulary until it is made a tag group.
	 */
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		setIsVocabulary(Boolean.FALSE);
	}

	/**
	 * Values of nodeType.
	 */
	public static final Integer NODE_TYPE_TAG = 1;
	public static final Integer NODE_TYPE_WEBPAGE = 2;

	/**
	 * Values of specialType of the special tag groups.
	 */
	public static final Integer NODE_SUBJECTS_TAGGROUP = 1;
	public static final Integer NODE_MAILING_LISTS_TAGGROUP = 2;

	/**
	 * Value of specialType of a mailing list for tutors only.
	 */
	public static final Integer NODE_TUTORS_ONLY_MAILING_LIST = 3;

	public static final DataFlavor NODE_FLAVOR = new DataFlavor(Tag.class, "Tag");

	private static final Map<String, Integer> WEIGHTS;
	static {
		Map<String, Integer> weights = new LinkedHashMap<String, Integer>();
		for (int i = 1; i <= 10; i++) {
			weights.put(String.valueOf(i), i);
		}
		WEIGHTS = Collections.unmodifiableMap(weights);
	}

	public static Map<String, ?> getChoicesForKey(String key) {
		if (WEIGHT_PROPERTY.equals(key)) {
			return WEIGHTS;
		}
		return null;
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.TAG;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((TagAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((TagAttachmentRelation) relation);
	}

	/**
	 * @return the mailing lists tag group, with its mailing lists read afresh: one may have been
	 *         added in another context
	 */
	public static Tag getMailingListNode(CayenneContext context) {
		SelectQuery query = new SelectQuery(Tag.class, ExpressionFactory.matchExp(SPECIAL_TYPE_PROPERTY, NODE_MAILING_LISTS_TAGGROUP).andExp(
				ExpressionFactory.matchExp(PARENT_TAG_PROPERTY, null)));
		List<Tag> tags = context.performQuery(query);
		context.invalidateObjects(tags);
		return tags.isEmpty() ? null : tags.get(0);
	}

	public boolean isTagGroup() {
		return getParentTag() == null;
	}

	public boolean isMailingListTagGroup() {
		return NODE_MAILING_LISTS_TAGGROUP.equals(getRoot().getSpecialType());
	}

	public boolean isRoot() {
		return getParentTag() == null;
	}

	public Tag getRoot() {
		Tag tag = this;
		while (tag.getParentTag() != null) {
			tag = tag.getParentTag();
		}
		return tag;
	}

	/**
	 * @return the number of parents above this tag: 0 for a tag group
	 */
	public int getGeneration() {
		int generation = 0;
		for (Tag tag = getParentTag(); tag != null; tag = tag.getParentTag()) {
			generation++;
		}
		return generation;
	}

	/**
	 * @return this tag and its parents up to the tag group
	 */
	public List<Tag> getTagAncestors() {
		List<Tag> ancestors = new ArrayList<Tag>();
		for (Tag tag = this; tag != null; tag = tag.getParentTag()) {
			ancestors.add(tag);
		}
		return ancestors;
	}

	/**
	 * @return true if this tag is the given tag or one of its parents
	 */
	public boolean isTagAncestor(Tag tag) {
		for (Tag t = tag; t != null; t = t.getParentTag()) {
			if (t == this) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the names from below the tag group down to this tag, e.g. "Art / Painting"
	 */
	public String getPathName() {
		StringBuilder path = new StringBuilder(getName() == null ? "" : getName());
		for (Tag tag = getParentTag(); tag != null && tag.getParentTag() != null; tag = tag.getParentTag()) {
			path.insert(0, tag.getName() + " / ");
		}
		return path.toString();
	}

	/**
	 * @return all tags below this one by path name, parents before their children
	 */
	public Map<String, Tag> getAllChildren() {
		Map<String, Tag> children = new LinkedHashMap<String, Tag>();
		for (Tag child : getChildTags()) {
			children.put(child.getPathName(), child);
			children.putAll(child.getAllChildren());
		}
		return children;
	}

	/**
	 * A name is valid when it is not empty and no sibling has the same one.
	 */
	public boolean hasValidName() {
		if (getName() == null || getName().trim().length() == 0) {
			return false;
		}
		if (getParentTag() != null) {
			for (Tag sibling : getParentTag().getChildTags()) {
				if (sibling != this && getName().equals(sibling.getName())) {
					return false;
				}
			}
		}
		return true;
	}

	public TagRequirement getTagRequirement(Class<?> clazz) {
		TaggableClasses identifier = TagRequirement.TAGGABLE_CLASSES.get(clazz);
		for (TagRequirement requirement : getTagRequirements()) {
			if (identifier != null && identifier.equals(requirement.getEntityIdentifier())) {
				return requirement;
			}
		}
		return null;
	}

	public TagRequirement createTagRequirement(Class<?> clazz) {
		TagRequirement requirement = getTagRequirement(clazz);
		if (requirement == null) {
			requirement = getObjectContext().newObject(TagRequirement.class);
			requirement.setEntityIdentifier(TagRequirement.TAGGABLE_CLASSES.get(clazz));
			requirement.setIsRequired(Boolean.FALSE);
			requirement.setManyTermsAllowed(Boolean.TRUE);
			requirement.setTag(this);
		}
		return requirement;
	}

	public void destroyTagRequirement(Class<?> clazz) {
		TagRequirement requirement = getTagRequirement(clazz);
		if (requirement != null) {
			removeFromTagRequirements(requirement);
			getObjectContext().deleteObject(requirement);
		}
	}

	public boolean isRequiredFor(Class<?> clazz) {
		TagRequirement requirement = getTagRequirement(clazz);
		return requirement != null && Boolean.TRUE.equals(requirement.getIsRequired());
	}

	public boolean isMultipleFor(Class<?> clazz) {
		TagRequirement requirement = getTagRequirement(clazz);
		return requirement == null || !Boolean.FALSE.equals(requirement.getManyTermsAllowed());
	}

	/**
	 * @return the records this tag is applied to whose class is one of the given ones
	 */
	public List<PersistentObject> getRelatedObjects(Class<?>... classes) {
		List<Class<?>> wanted = Arrays.asList(classes);
		List<PersistentObject> related = new ArrayList<PersistentObject>();
		for (TagRelation relation : getTagRelations()) {
			Taggable tagged = relation.getTaggedRelation();
			if (tagged != null && (wanted.isEmpty() || wanted.contains(tagged.getClass()))) {
				related.add((PersistentObject) tagged);
			}
		}
		return related;
	}

	public static boolean hasRelatedObjectsOfType(Tag tag, Class<?> clazz) {
		return !tag.getRelatedObjects(clazz).isEmpty();
	}

	/**
	 * @return true if a record carries more than one tag of this tag's tree
	 */
	public boolean hasRelatedObjectsWhichAreLinkedMultipleTimes() {
		Map<PersistentObject, Integer> counts = new HashMap<PersistentObject, Integer>();
		List<Tag> tags = new ArrayList<Tag>(getAllChildren().values());
		tags.add(this);
		for (Tag tag : tags) {
			for (PersistentObject tagged : tag.getRelatedObjects()) {
				Integer count = counts.get(tagged);
				if (count != null) {
					return true;
				}
				counts.put(tagged, 1);
			}
		}
		return false;
	}

	// TreeNode

	public TreeNode getChildAt(int childIndex) {
		return getChildTags().get(childIndex);
	}

	public int getChildCount() {
		return getChildTags().size();
	}

	public Tag getParent() {
		return getParentTag();
	}

	public int getIndex(TreeNode node) {
		return getChildTags().indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return getChildTags().isEmpty();
	}

	public Enumeration<Tag> children() {
		return Collections.enumeration(getChildTags());
	}

	// MutableTreeNode

	public void insert(MutableTreeNode child, int index) {
		((Tag) child).setParent(this);
	}

	public void remove(int index) {
		remove((MutableTreeNode) getChildAt(index));
	}

	public void remove(MutableTreeNode node) {
		((Tag) node).removeFromParent();
	}

	public void setUserObject(Object object) {
		setName(object == null ? null : object.toString());
	}

	public void removeFromParent() {
		if (getParentTag() != null) {
			getParentTag().removeFromChildTags(this);
			setParentTag(null);
		}
	}

	public void setParent(MutableTreeNode newParent) {
		removeFromParent();
		setParentTag((Tag) newParent);
		if (newParent != null) {
			((Tag) newParent).addToChildTags(this);
		}
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (SUBSCRIBERS_PROP.equals(key)) {
			return Integer.class;
		} else if (TUTORS_ONLY_PROP.equals(key)) {
			return Boolean.class;
		}
		return _Tag.getDataTypeForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (SUBSCRIBERS_PROP.equals(key)) {
			return getTagRelations().size();
		} else if (TUTORS_ONLY_PROP.equals(key)) {
			return NODE_TUTORS_ONLY_MAILING_LIST.equals(getSpecialType());
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (TUTORS_ONLY_PROP.equals(key)) {
			setSpecialType(Boolean.TRUE.equals(value) ? NODE_TUTORS_ONLY_MAILING_LIST : null);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Tag.class)) {
			return;
		}
		super.validateForSave(result);
		if (getName() == null || getName().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "A tag must have a name."));
		}
	}
}

/*
 * Base for relations that tie a tag to one taggable record; each subclass names its entity kind
 * and maps the generic tagged accessors onto its own typed relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TagRelation;

import java.util.Set;

public abstract class TagRelation extends _TagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TagRelation._PropertyKeys;

	public abstract TaggableClasses getTaggableClassesIdentifier();

	public abstract Taggable getTaggedRelation();

	public abstract void setTaggedRelation(Taggable taggedRelation);
}

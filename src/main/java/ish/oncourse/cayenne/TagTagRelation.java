/*
 * Tags a Tag itself: it reports TAG as its kind and maps the generic tagged accessors onto the
 * taggedTag relationship. Passing a non-Tag throws ClassCastException.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TagTagRelation;

import java.util.Set;

public class TagTagRelation extends _TagTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TagTagRelation._PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.TAG;
	}

	@Override
	public Taggable getTaggedRelation() {
		return getTaggedTag();
	}

	@Override
	public void setTaggedRelation(Taggable taggedRelation) {
		setTaggedTag((Tag) taggedRelation);
	}
}

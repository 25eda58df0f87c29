/*
 * Tag link record for a Site; it reports the SITE taggable class and maps the generic
 * tagged-relation accessors to the Site-typed ones.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SiteTagRelation;

import java.util.Set;

public class SiteTagRelation extends _SiteTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _SiteTagRelation._PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.SITE;
	}

	@Override
	public Taggable getTaggedRelation() {
		return getTaggedSite();
	}

	@Override
	public void setTaggedRelation(Taggable taggedRelation) {
		// Throws ClassCastException for any Taggable that is not a Site.
		setTaggedSite((Site) taggedRelation);
	}
}

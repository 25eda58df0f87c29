/*
 * Ties the general tagged-relation accessors of _ContactTagRelation to its contact, and reports
 * TaggableClasses.CONTACT as the tagged class.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactTagRelation;

import java.util.Set;

public class ContactTagRelation extends _ContactTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactTagRelation._PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.CONTACT;
	}

	@Override
	public Taggable getTaggedRelation() {
		return getTaggedContact();
	}

	@Override
	public void setTaggedRelation(Taggable taggedRelation) {
		// Any non-null Taggable other than a Contact fails the cast with a ClassCastException.
		setTaggedContact((Contact) taggedRelation);
	}
}

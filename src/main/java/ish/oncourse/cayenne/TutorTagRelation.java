/*
 * Tags a Tutor: it reports TUTOR as its kind and maps the generic tagged accessors onto the
 * taggedTutor relationship. Passing a non-Tutor throws ClassCastException.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TutorTagRelation;

import java.util.Set;

public class TutorTagRelation extends _TutorTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TutorTagRelation._PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.TUTOR;
	}

	@Override
	public Taggable getTaggedRelation() {
		return getTaggedTutor();
	}

	@Override
	public void setTaggedRelation(Taggable taggedRelation) {
		setTaggedTutor((Tutor) taggedRelation);
	}
}

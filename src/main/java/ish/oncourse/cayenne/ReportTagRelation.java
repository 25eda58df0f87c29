/*
 * Joins a tag to a Report. Its generic Taggable getter and setter map to the tagged report, so the
 * setter only accepts a Report and throws ClassCastException on any other Taggable.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ReportTagRelation;

import java.util.Set;

public class ReportTagRelation extends _ReportTagRelation {

    private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ReportTagRelation._PropertyKeys;

	public TaggableClasses getTaggableClassesIdentifier() {
		return ish.oncourse.cayenne.TaggableClasses.REPORT;
	}
	
	public Taggable getTaggedRelation() {
		return getTaggedReport();
	}
	
	public void setTaggedRelation(Taggable taggedRelation) {
		setTaggedReport((Report)taggedRelation);
	}
}

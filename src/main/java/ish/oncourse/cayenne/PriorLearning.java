/*
 * Persistent prior learning record whose generic attachment methods cast the relation to the prior
 * learning kind and pass it on to the typed overloads.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PriorLearning;

import java.util.Set;

public class PriorLearning extends _PriorLearning {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PriorLearning._PropertyKeys;

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// Throws ClassCastException for any other kind of relation.
		addToAttachmentRelations((PriorLearningAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((PriorLearningAttachmentRelation) relation);
	}
}

/*
 * Persistent link between an attachment and a prior learning record, presenting the typed prior
 * learning relationship through the generic attachable accessors.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PriorLearningAttachmentRelation;

import java.util.Set;

public class PriorLearningAttachmentRelation extends _PriorLearningAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PriorLearningAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedPriorLearning();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// The cast rejects any attachable that is not a PriorLearning.
		setAttachedPriorLearning((PriorLearning) attached);
	}

	@Override
	public String getEntityIdentifier() {
		return PriorLearning.class.getSimpleName();
	}
}

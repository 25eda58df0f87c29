package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Tag;

import java.util.Set;

import org.apache.cayenne.exp.Expression;

public class Tag extends _Tag {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Tag._PropertyKeys;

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
}

package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Student;

import java.util.Set;

import org.apache.cayenne.exp.Expression;

public class Student extends _Student {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Student._PropertyKeys;

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.STUDENT;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((StudentAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((StudentAttachmentRelation) relation);
	}
}

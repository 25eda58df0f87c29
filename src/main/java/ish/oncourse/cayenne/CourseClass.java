package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseClass;

import java.util.Set;

import org.apache.cayenne.exp.Expression;

public class CourseClass extends _CourseClass {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CourseClass._PropertyKeys;

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.COURSE_CLASS;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((CourseClassAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((CourseClassAttachmentRelation) relation);
	}
}

package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Site;

import java.util.Set;

import org.apache.cayenne.exp.Expression;

public class Site extends _Site {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Site._PropertyKeys;

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.SITE;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((SiteAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((SiteAttachmentRelation) relation);
	}
}

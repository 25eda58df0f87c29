/*
 * Metadata record of an attachment. It identifies itself as ATTACHMENT_INFO for tagging and
 * receives its content record when first created.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AttachmentInfo;

import java.util.Set;

import org.apache.cayenne.exp.Expression;

public class AttachmentInfo extends _AttachmentInfo implements AttachmentInfoI {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _AttachmentInfo._PropertyKeys;

	/**
	 * A new attachment gets its content record with it.
	 */
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// The content record is made only if none is set yet, so a record assigned beforehand is
		// kept; a new one lives in this object's context.
		if (getAttachmentData() == null) {
			setAttachmentData(getObjectContext().newObject(AttachmentData.class));
		}
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.ATTACHMENT_INFO;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}
}

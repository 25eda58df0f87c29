/*
 * Abstract base linking an attachment to its record; subclasses map the generic Attachable
 * accessors onto typed relations.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AttachmentRelation;

import java.util.Set;

public abstract class AttachmentRelation extends _AttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _AttachmentRelation._PropertyKeys;

	public abstract Attachable getAttachedRelation();

	public abstract void setAttachedRelation(Attachable attached);
}

/*
 * Links an attachment to a Session. It maps the generic attached-object accessors to the session,
 * so the setter accepts only a Session, and it reports "Session" as the entity name.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SessionAttachmentRelation;

import java.util.Set;

public class SessionAttachmentRelation extends _SessionAttachmentRelation {

    private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _SessionAttachmentRelation._PropertyKeys;

	public Attachable getAttachedRelation() {
		return getAttachedSession();
	}

	public void setAttachedRelation(Attachable attachedTutor) {
		setAttachedSession((Session)attachedTutor);
	}

	public String getEntityIdentifier() {
		return Session.class.getSimpleName();
	}
}

package ish.oncourse.cayenne;

import java.util.List;

/**
 * A record that attachments can be added to.
 */
public interface Attachable extends PersistentObjectI {

	List<? extends AttachmentInfoI> getAttachmentInfos();

	void addToAttachmentInfos(AttachmentInfoI info);
}

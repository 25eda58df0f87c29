/*
 * Marker type for attachment info records, as used by Attachable.
 */
package ish.oncourse.cayenne;

public interface AttachmentInfoI extends PersistentObjectI {
}

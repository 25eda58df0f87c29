/*
 * Marker interface for system users that adds no members to PersistentObjectI.
 */
package ish.oncourse.cayenne;

public interface SystemUserInterface extends PersistentObjectI {
}

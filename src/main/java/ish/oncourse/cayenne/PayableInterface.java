/*
 * Marker for persistent records that can be paid; it declares no members of its own.
 */
package ish.oncourse.cayenne;

public interface PayableInterface extends PersistentObjectI {
}

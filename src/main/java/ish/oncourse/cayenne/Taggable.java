/*
 * Marker for persistent objects that can carry tags; adds no methods.
 */
package ish.oncourse.cayenne;

public interface Taggable extends PersistentObjectI {
}

/*
 * Type of persistent objects that supply a full name, extending PersistentObjectI.
 */
package ish.oncourse.cayenne;

public interface ContactInterface extends PersistentObjectI {

	String getFullName();
}

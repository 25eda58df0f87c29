/*
 * Marker for persistent payment lines; it declares no members of its own.
 */
package ish.oncourse.cayenne;

public interface PaymentLineInterface extends PersistentObjectI {
}

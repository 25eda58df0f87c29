/*
 * Interface with no members, implemented by nothing shown here.
 */
package ish.oncourse.cayenne;

public interface AccountInterface {
}

/*
 * Lets a caller read an object's value by naming its key.
 */
package ish.foundation;

public interface KeyCoding {

	public Object getValueForKey(String key);
}

/*
 * Deprecated key-coding setter contract taking the key first, then the value.
 */
package ish.foundation;

@Deprecated
public interface AntiKeyValueCoding extends KeyCoding {

    public void setValueForKey(String key, Object value);
}

package ish.print;

/**
 * An object a report can print: the report reads its fields by name.
 */
public interface PrintableObject {

	/**
	 * @return the value of the report field of this name, or null
	 */
	Object getValueForKey(String key);

	/**
	 * @return a short description of the record, or null
	 */
	String getShortRecordDescription();
}

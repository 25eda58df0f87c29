package ish.export;

import java.util.List;
import java.util.Map;

/**
 * A record written as one XML element, with its properties and related records nested inside.
 */
public interface IExportableRecord extends IExportableRelations {

	/**
	 * @return the name of the element of this record
	 */
	String getExportableElementName();

	/**
	 * @return the record this one is nested under, or null for a top level record
	 */
	IExportableRecord getExportableParent();

	/**
	 * @return the categories referred to by this record, may be null
	 */
	List<? extends IExportableRecord> getExportableCategories();

	/**
	 * @return primary key column names with their values
	 */
	Map<String, ?> getPrimaryKeyMap();

	/**
	 * @return whether the element carries an id attribute
	 */
	boolean isExportableIDAttributeRequired();

	/**
	 * @return whether the record may be written as a reference to its id once it was written in full
	 */
	boolean isExportableReferencable();
}

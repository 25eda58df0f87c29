package ish.oncourse.cayenne;

import org.apache.cayenne.ExtendedEnumeration;

/**
 * An enumeration stored in the database by its integer value and shown to the user by its display
 * name. Each implementing enum also has static getEnumForDatabaseValue(Object) and
 * getValuesAsMap(), which are called by reflection.
 */
public interface DisplayableExtendedEnumeration extends ExtendedEnumeration {

	Integer getDatabaseValue();

	String getDisplayName();
}

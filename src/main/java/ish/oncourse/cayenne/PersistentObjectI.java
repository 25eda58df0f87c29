/*
 * Common contract for persistent records handled by generic lists, editors and tables: key-based
 * reading and changing of values, record state flags, validation, a cache key and table colours.
 */
package ish.oncourse.cayenne;

import ish.print.PrintableObject;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A record of the client's data model, as lists, editors and tables handle it. Records can be
 * dragged, carrying themselves as DATA_FLAVOUR.
 */
public interface PersistentObjectI extends Persistent, Transferable, PrintableObject {

	/**
	 * The flavour's representation class is this interface, so a dragged record of any entity type
	 * carries the same flavour.
	 */
	DataFlavor DATA_FLAVOUR = new DataFlavor(PersistentObjectI.class, "record");

	CayenneContext getContext();

	Object getValueForKey(String key);

	void setValueForKey(String key, Object value);

	void addValueForKey(String key, Object value);

	void removeValueForKey(String key, Object value);

	Expression getExpressionForKey(String key);

	boolean isNewRecord();

	boolean isModifiedRecord();

	boolean isValidRecord();

	boolean isNewAndEdited();

	void setIsNewAndEdited(boolean isNewAndEdited);

	void nullifyRelationships();

	void validateForSave(ValidationResult validationResult);

	String defaultCacheKeyForEntity();

	Color getSpecialColorForTableBackground();

	Color getSpecialColorForTableForeground();

	String getValidationTooltip();
}

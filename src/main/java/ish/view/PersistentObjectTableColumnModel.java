package ish.view;

import ish.event.CustomComponentListener;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.cayenne.query.Ordering;
import org.apache.log4j.Logger;

/**
 * Column model bound to one persistent class. Columns that are PersistentObjectTableColumn get a
 * renderer and editor on adding, and carry their own sort priority and direction.
 */
public class PersistentObjectTableColumnModel extends DefaultTableColumnModel {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger
			.getLogger(PersistentObjectTableColumnModel.class);

	private Class<? extends PersistentObjectI > persistentClass;
	private CustomComponentListener listener;

	/**
	 * Default PersistentObjectTableColumnModel constructor.
	 * 
	 * @param persistentClass
	 *            the persistent class that the columns reference.
	 */
	public PersistentObjectTableColumnModel(
			Class<? extends PersistentObjectI > persistentClass) {
		this(persistentClass, null);
	}

	/**
	 * PersistentObjectTableColumnModel constructor that takes a custom listener
	 * for editor/renderer customization.
	 * 
	 * @param persistentClass
	 *            the persistent class that the columns reference.
	 * @param listener
	 *            listener for renderer/editor customization.
	 */
	public PersistentObjectTableColumnModel(
			Class<? extends PersistentObjectI > persistentClass,
			CustomComponentListener listener) {
		this.persistentClass = persistentClass;
		this.listener = listener;
	}

	
	/**
	 * Creates a new PersistentObjectTableColumnModel with the persistent class
	 * and the columns of the given model, in the same order.
	 * 
	 * @param tableColumnModel
	 *            the model to copy.
	 */
	public PersistentObjectTableColumnModel(PersistentObjectTableColumnModel tableColumnModel) {
		
		this.persistentClass = tableColumnModel.getPersistentClass();
		
		// Only PersistentObjectTableColumn entries are copied, as new columns with the same
		// property key and header. Sort state, widths and renderers are not carried over. No
		// listener is set here, so addColumn falls back to the default renderer and editor.
		for ( TableColumn tc : tableColumnModel.getTableColumns()) {
			if ( tc instanceof PersistentObjectTableColumn )  {
				this.addColumn(new PersistentObjectTableColumn(((PersistentObjectTableColumn)tc).getPropertyKey(), (String)((PersistentObjectTableColumn)tc).getHeaderValue()));
			}
		}
	}
	
	/**
	 * returns an ordered list of orderings for sorted columns.
	 * 
	 * @return a list of ordering objects, which may be assigned to Datamap
	 *         queries.
	 */
	public List<Ordering> getOrderings() {
		List<Ordering> list = new ArrayList<Ordering>();
		// Sort columns come back in ascending priority, so priority 1 becomes the primary
		// ordering. A column can contribute several orderings or none.
		for (Integer i : getSortColumns()) {
			List<Ordering> orderings = getOrderings(i, ((PersistentObjectTableColumn) getColumn(i)).getSortAscending());
			if (orderings != null)
				list.addAll(orderings);
		}
		return list;
	}

	public List<Integer> getSortColumns() {
		// Keyed by priority so the values come out in priority order. If two columns share a
		// priority, only the later column index is kept.
		SortedMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
		for (int i = 0; i < getColumnCount(); i++) {
			if (getColumn(i) instanceof PersistentObjectTableColumn && ((PersistentObjectTableColumn) getColumn(i)).sortPriority != null)
				map.put(((PersistentObjectTableColumn) getColumn(i)).sortPriority, i);
		}
		return new ArrayList<Integer>(map.values());
	}
	
	private List<Ordering> getOrderings(int index, boolean ascending) {
		if (!(getColumn(index) instanceof PersistentObjectTableColumn))
			return null;
		PersistentObjectTableColumn column = (PersistentObjectTableColumn) getColumn(index);
		// May be null when the class defines no orderings for the key. Path exceptions are
		// suppressed so that in-memory ordering does not throw on objects where the path cannot be
		// resolved.
		List<Ordering> orderings = PersistentObject.getOrderingsForKey(persistentClass, column.getPropertyKey(), ascending);
		if (orderings != null) {
			for (Ordering ord : orderings) {
				ord.setPathExceptionSupressed(true);
			}
		}
		return orderings;
	}

	/**
	 * The direction is irrelevant here. A column is sortable exactly when its key maps to at least
	 * one ordering.
	 */
	public boolean isColumnSortable(int index) {
		List<Ordering> orderings = getOrderings(index, true);
		return orderings != null && orderings.size() > 0;
	}
	
	@Override
	public void addColumn(TableColumn column) {
		// The count is taken before adding, so the model index equals the column's position at the
		// time it was added. This overrides any model index the caller set.
		int columnIndex = getColumnCount();
		super.addColumn(column);

		column.setModelIndex(columnIndex);

		if (column instanceof PersistentObjectTableColumn) {
			String key = ((PersistentObjectTableColumn) column).getPropertyKey();
		
			// A renderer or editor already set by the caller is kept. Otherwise the listener, when
			// present, takes precedence over the class defaults.
			if (column.getCellRenderer() == null) {
			
				if (listener != null) {
					column.setCellRenderer(listener.getRendererForKey(persistentClass, key));
				} else {
					column.setCellRenderer(getDefaultRendererForKey(persistentClass, key));
				}
			}
			if (column.getCellEditor() == null) {
				if (listener != null) {
					column.setCellEditor(listener.getEditorForKey(persistentClass, key));
				} else {
					column.setCellEditor(getDefaultEditorForKey(persistentClass, key));
				}
			}
		}
	}

	/**
	 * get the default renderer for a key.
	 * 
	 * @param persClass
	 *            the class to which this column refers.
	 * @param key
	 *            the property key to which this column refers.
	 * @return the renderer for the given class and key.
	 */
	public TableCellRenderer getDefaultRendererForKey(Class persClass, String key) {
		return PersistentObject.getDefaultRendererForKey(persClass, key);
	}

	/**
	 * get the default editor for a key.
	 * 
	 * @param persClass
	 *            the class to which this column refers.
	 * @param key
	 *            the property key to which this column refers.
	 * @return the editor for the given class and key.
	 */
	public TableCellEditor getDefaultEditorForKey(Class persClass, String key) {
		return PersistentObject.getDefaultEditorForKey(persClass, key);
	}

	/**
	 * Gets whether or not the given column is sorted
	 * 
	 * @param index
	 *            the index of the column to check
	 * @return 1 if the column is sorted in ascending order, -1 if the column
	 *         is sorted in descending order, and 0 if the column is not sorted
	 */
	public int sortedDirection(int index) {
		// An out-of-range index reports "not sorted" rather than throwing.
		if (index < 0 || index >= getColumnCount())
			return 0;
		if (!(getColumn(index) instanceof PersistentObjectTableColumn))
			return 0;

		PersistentObjectTableColumn column = (PersistentObjectTableColumn) getColumn(index);
		if (column.sortPriority == null)
			return 0;
		else if (column.getSortAscending())
			return 1;
		else
			return -1;
	}

	/**
	 * Every column must be a PersistentObjectTableColumn, or the cast throws. Returns -1 when no
	 * column has the key.
	 */
	private int getColumnPosition(String propertyKey) {
		int position = 0;
		for (Enumeration<TableColumn> cols = getColumns(); cols.hasMoreElements(); position++) {
			if (((PersistentObjectTableColumn) cols.nextElement()).getPropertyKey().equals(propertyKey))
				return position;
		}
		return -1;
	}

	
	/**
	 * sets sorting of columns and returns true if the column will be now sorted
	 * in ascending order.
	 * 
	 * @param index
	 *            the index of the column.
	 * @param asSingleColumn
	 *            true if all other columns sorting should be overridden
	 * @return true if ascending sort on column, or false if descending.
	 */
	public boolean setSortColumn(int index, boolean asSingleColumn) {
		// An index at or past the end returns false. A negative index reaches getColumn and throws
		// there. Non-persistent columns report ascending and are left unchanged.
		if (index >= getColumnCount())
			return false;

		if (getColumn(index) == null) {
			throw new ArrayIndexOutOfBoundsException();
		}

		if (!(getColumn(index) instanceof PersistentObjectTableColumn))
			return true;

		PersistentObjectTableColumn column = (PersistentObjectTableColumn) getColumn(index);

		// Clicking an already sorted column flips its direction. A newly sorted column always
		// starts ascending.
		if (column.sortPriority != null)
			column.setSortAscending(!column.getSortAscending());
		else
			column.setSortAscending(true);

		// In single mode every priority is cleared, then this column becomes the only sort, with
		// priority 1.
		if (asSingleColumn) {
			for (TableColumn col : Collections.list(getColumns())) {
				if (col instanceof PersistentObjectTableColumn) {
					((PersistentObjectTableColumn) col).sortPriority = null;
				}
			}
			column.sortPriority = 1;
		} else if (column.sortPriority == null) {
			// A newly sorted column goes after the current lowest-ranked one. For example,
			// priorities 1 and 3 give the new column 4. An already sorted column keeps its
			// priority and only changes direction.
			int sortPriority = 0;
			for (TableColumn col : Collections.list(getColumns())) {
				if (col instanceof PersistentObjectTableColumn && ((PersistentObjectTableColumn) col).sortPriority != null && ((PersistentObjectTableColumn) col).sortPriority > sortPriority)
					sortPriority = ((PersistentObjectTableColumn) col).sortPriority;
			}
			column.sortPriority = sortPriority + 1;
		}
		return column.getSortAscending();
	}

	/**
	 * get a map of the columns in the model. The map keys are the column
	 * property keys in column order, the value is the width of the column.
	 * 
	 * @return a map of the columns in the model.
	 */
	public Map<String, Integer> getColumnOrder() {

		// LinkedHashMap keeps column order. Every column must be a PersistentObjectTableColumn. A
		// repeated key keeps its first position but takes the later width.
		Map<String, Integer> columnPositions = new LinkedHashMap<String, Integer>();

		PersistentObjectTableColumn col;
		for (int i = 0; i < this.getColumnCount(); i++) {
			col = (PersistentObjectTableColumn) getColumn(i);
			columnPositions.put(col.getPropertyKey(), col.getWidth());
		}

		return columnPositions;
	}

	/**
	 * set the position of the columns in the model, according to the given map.
	 * 
	 * @param columnPositions
	 *            the columns in the order they should be displayed, with their
	 *            preferred widths.
	 */
	public void setColumnOrder(Map<String, Integer> columnPositions) {
		// Each named column is moved into the next position, 0, 1, 2, and so on. Unnamed columns
		// end up after the named ones. An unknown key gives position -1, which moveColumn rejects.
		// A null width fails on unboxing.
		int index = 0;
		for (Map.Entry<String, Integer> entry : columnPositions.entrySet()) {
			moveColumn(getColumnPosition(entry.getKey()), index);
			getColumn(index).setPreferredWidth(entry.getValue());
			index++;
		}
	}

	/**
	 * @return the persistent class that this column model represents.
	 */
	public Class<? extends PersistentObjectI > getPersistentClass() {
		return persistentClass;
	}

	/**
	 * @return all table columns in the model.
	 */
	public List<TableColumn> getTableColumns() {
		// A snapshot: changing this list does not change the model.
		List<TableColumn> list = new ArrayList<TableColumn>();
		for (int i = 0; i < getColumnCount(); i++) {
			list.add(getColumn(i));
		}
		return list;
	}

}

package ish.view;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.ListController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Table model over the row list held by RunnableModel. Each row is a persistent object, and each
 * cell is read and written through the column's property key.
 */
public class PersistentObjectTableModel<T extends PersistentObjectI> extends RunnableModel implements TableModel {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PersistentObjectTableModel.class);

	public boolean displaysLink = false;

	private PersistentObjectTableColumnModel columnModel = null;
	private ListController<T> listController = null;

	/**
	 * Constructor that creates a table model without a list controller.
	 * 
	 * @param columns
	 */
	public PersistentObjectTableModel(PersistentObjectTableColumnModel columns) {
		this(null, columns);
	}

	/**
	 * Constructor that creates a table model using the shared context.
	 * 
	 * @param listController
	 * @param columns
	 */
	public PersistentObjectTableModel(ListController<T> listController, PersistentObjectTableColumnModel columns) {
		this.columnModel = columns;
		this.listController = listController;
	}

	/**
	 * @param listController
	 * @param columns
	 * @param context
	 */
	public PersistentObjectTableModel(ListController<T> listController, PersistentObjectTableColumnModel columns, CayenneContext context) {
		super(context);
		this.columnModel = columns;
		this.listController = listController;
	}

	
	public PersistentObjectTableColumnModel getColumnModel() {
		return columnModel;
	}

	/**
	 * The list is replaced and sorted under one lock so no reader sees it unsorted. sort(false)
	 * avoids a second event, and the single event fires outside the lock.
	 */
	public void updateWithList(List<T> list, boolean sort) {
		synchronized (lock) {
			setList(list);
			if (sort)
				sort(false);
		}
		fireTableDataChanged();
	}

	/**
	 * @param rowIndex
	 * @param columnIndex
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		PersistentObjectI o = getRow(rowIndex);
		// A row out of range gives null. A column that is not a PersistentObjectTableColumn passes
		// a null key.
		return (o == null) ? null : o.getValueForKey(getPropertyKey(columnIndex));
	}

	
	/**
	 * @param obj
	 * @param rowIndex
	 * @param columnIndex
	 */
	public void setValueAt(Object obj, int rowIndex, int columnIndex) {
		PersistentObjectI o = getRow(rowIndex);
		if (o != null)
			o.setValueForKey(getPropertyKey(columnIndex), obj);
		// The update event fires even when the row was out of range and nothing was set.
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	private String getPropertyKey(int columnIndex) {
		// The column is looked up by its current position in the column model.
		if (!(getColumnModel().getTableColumns().get(columnIndex) instanceof PersistentObjectTableColumn))
			return null;
		return ((PersistentObjectTableColumn) getColumnModel().getTableColumns().get(columnIndex)).getPropertyKey();
	}

	/**
	 * @return the number of rows in the table.
	 */
	public int getRowCount() {
		List<T> list = getList();
		return (list == null) ? 0 : list.size();
	}

	/**
	 * @param rowIndex
	 * @return the persistent object that represents the row at @param
	 *         rowIndex.
	 */
	public PersistentObjectI getRow(int rowIndex) {
		synchronized (lock) {
			// The bounds check and the get share the lock, so the list cannot be swapped between
			// them. Out-of-range rows are logged at info and give null.
			if (rowIndex < getRowCount() && rowIndex >= 0)
				return (PersistentObjectI) getList().get(rowIndex);
		}
		logger.info("getting row out of range (" + rowIndex + " of " + getRowCount() + ")");
		return null;
	}

	/**
	 * @param obj
	 * @return the index of a persistent object to which this row model refers.
	 */
	public int indexOfObject(PersistentObjectI obj) {
		synchronized (lock) {
			if (obj != null && getList() != null && getList().size() > 0) {
				// The argument is brought into the context of the first row before comparing, so
				// another instance of the same record still matches. This assumes all rows share
				// that context.
				PersistentObjectI o = ((PersistentObjectI) getList().get(0)).getContext().localObject(obj);
				for (int i = 0; i < getList().size(); i++) {
					if (o.equals(getList().get(i)))
						return i;
				}
			}
			return -1;
		}
	}

	/**
	 * sort this TableModel with the current column model ordering, if it is an
	 * instance of PersistentObjectTableColumnModel.
	 */
	public void sort() {
		sort(true);
	}

	private void sort(boolean notify) {
		boolean sorted = false;
		synchronized (lock) {
			List<T> list = getList();
			if (list != null && list.size() > 0) {
				List<Ordering> orderings = getColumnModel().getOrderings();
				// Orderings are applied from least to most significant. Each pass is a stable
				// sort, so earlier keys win and ties keep the previous order. For example, with
				// name at priority 1 and date at priority 2, rows are sorted by date and then by
				// name, and equal names stay in date order.
				Collections.reverse(orderings);
				for (Ordering ord : orderings) {
					// Each pass sorts a fresh copy and installs it, so the list previously
					// returned by getList is not reordered.
					ArrayList<T> input = new ArrayList<T>(getList());
					ord.orderList(input);
					setList(input);
				}
				sorted = true;
			}
		}
		// An empty or null list fires no event.
		if (notify && sorted)
			fireTableDataChanged();
	}

	/**
	 * @param rowIndex
	 * @param columnIndex
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean editable = false;
		// A cell is editable exactly when its column has an editor, which addColumn fills in
		// whenever the listener or the default supplies one.
		if (getColumnModel().getTableColumns().get(columnIndex) instanceof PersistentObjectTableColumn) {
			editable = ((PersistentObjectTableColumn) getColumnModel().getTableColumns().get(columnIndex)).getCellEditor() != null;
		}
		return editable;
	}

	
	/**
	 * @return the number of columns.
	 */
	public int getColumnCount() {
		return getColumnModel().getColumnCount();
	}

	public Class<?> getColumnClass(int columnIndex) {
		// Every column reports String, whatever the property type.
		return String.class;
	}

	public String getColumnName(int columnIndex) {
		return null;
	}

	/**
	 * @param listener
	 */
	public void addTableModelListener(TableModelListener listener) {
		synchronized (lock) {
			getListenerList().add(TableModelListener.class, listener);
		}
	}

	public void removeTableModelListener(TableModelListener listener) {
		synchronized (lock) {
			getListenerList().remove(TableModelListener.class, listener);
		}
	}

	/**
	 * @return the listener registered with this model.
	 */
	public TableModelListener[] getTableModelListeners() {
		synchronized (lock) {
			return getListenerList().getListeners(TableModelListener.class);
		}
	}

	/**
	 * Notify all listeners that the contents of the data in the table have
	 * changed.
	 * 
	 * @see TableModelEvent
	 */
	public void fireTableDataChanged() {
		// Rows 0 to Integer.MAX_VALUE mean "all rows changed" without needing the row count.
		// Column structure is unchanged.
		fireTableChanged(new TableModelEvent(this, 0, Integer.MAX_VALUE));
	}

	/**
	 * Notify all listeners that the table's structure has changed.
	 * 
	 * @see TableModelEvent
	 */
	public void fireTableStructureChanged() {
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	/**
	 * Notify all listeners that rows have been inserted into the table.
	 * 
	 * @param firstRow
	 *            the index of the first inserted row
	 * @param lastRow
	 *            the index of the last inserted row
	 */
	public void fireTableRowsInserted(int firstRow, int lastRow) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}

	/**
	 * Notify all listeners that rows in the table have been updated.
	 * 
	 * @param firstRow
	 *            the index of the first updated row
	 * @param lastRow
	 *            the index of the last updated row
	 */
	public void fireTableRowsUpdated(int firstRow, int lastRow) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
	}

	/**
	 * Notify all listeners that rows have been deleted from the table.
	 * 
	 * @param firstRow
	 *            the index of the first deleted row
	 * @param lastRow
	 *            the index of the last deleted row
	 */
	public void fireTableRowsDeleted(int firstRow, int lastRow) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
	}

	/**
	 * Notify all listeners that the value of the cell at
	 * <code>[row, column]</code> has been updated.
	 * 
	 * @param row
	 *            row of cell which has been updated
	 * @param column
	 *            column of cell which has been updated
	 * @see TableModelEvent
	 */
	public void fireTableCellUpdated(int row, int column) {
		fireTableChanged(new TableModelEvent(this, row, row, column));
	}

	//
	// Event firing methods
	//
	/**
	 * Forwards the given notification event to all
	 * <code>TableModelListeners</code> that registered themselves as listeners
	 * for this table model.
	 * 
	 * @param e
	 *            the event to be forwarded
	 * @see #addTableModelListener
	 * @see TableModelEvent
	 */
	public void fireTableChanged(TableModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners;
		synchronized (lock) {
			// The array is taken under the lock but listeners run outside it, so a listener may
			// call back into the model or change listeners. Table listeners are notified first to
			// last, while search events go last to first.
			listeners = getListenerList().getListenerList();
		}
		// The list is shared with other listener types, so only table listeners are notified
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	// Returns an array of all the listeners of the given type
	// registered on this model.
	//
	public <E extends EventListener> E[] getListeners(Class<E> listenerType) {
		synchronized (lock) {
			return getListenerList().getListeners(listenerType);
		}
	}

	public SelectQuery getSearchQuery() {
		// Requires a list controller. The constructor taking only columns leaves it null.
		return getListController().getSearchQuery();
	}

	public void searchCompleted() {
		// The fetched rows go to the controller's table model unsorted, before the selection
		// change, so the controller reacts to the new rows.
		getListController().getTableModel().updateWithList(getList(), false);
		getListController().setValueForKey("table_model", this);
		getListController().listSelectionChanged();
		getListController().setFrameTitle(getListController());
	}

	/**
	 * Perform any logic that needs to happen before a background search
	 * commences.
	 * 
	 */
	public void searchStarting() {
	}

	@Override
	public void onException(Throwable th, SelectQuery query) {
		// The query is null when getSearchQuery itself failed.
		if (query == null)
			logger.error("Performing select query failed: no qualifier", th);
		else
			logger.error("Performing select query failed. qualifier: " + query.getQualifier() + ", ordering: " + query.getOrderings(), th);
	}

	/**
	 * @return the listController
	 */
	private ListController<T> getListController() {
		return listController;
	}

}

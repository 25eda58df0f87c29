package ish.view;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A list column bound to a property key of the persistent class of its
 * {@link PersistentObjectTableColumnModel}; the header shows the title. It carries the sort state
 * the column model reads and sets: the priority (null when the column is not sorted) and the
 * direction.
 */
public class PersistentObjectTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	private String propertyKey;
	private boolean sortAscending = true;
	private boolean tooltipAllowed = false;

	/**
	 * Sort priority, 1 being the primary ordering; null when the column is not sorted.
	 */
	Integer sortPriority = null;

	/**
	 * @param propertyKey
	 *            the key of the value shown in the column
	 * @param title
	 *            the column header
	 */
	public PersistentObjectTableColumn(String propertyKey, String title) {
		super();
		this.propertyKey = propertyKey;
		setIdentifier(propertyKey);
		setHeaderValue(title);
	}

	/**
	 * @param tooltipAllowed
	 *            whether the table shows the row's validation tooltip over this column
	 */
	public PersistentObjectTableColumn(int modelIndex, int width, TableCellRenderer renderer, TableCellEditor editor,
			String propertyKey, String title, boolean tooltipAllowed) {
		super(modelIndex, width, renderer, editor);
		this.propertyKey = propertyKey;
		this.tooltipAllowed = tooltipAllowed;
		setIdentifier(propertyKey);
		setHeaderValue(title);
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public boolean getSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public boolean getTooltipAllowed() {
		return tooltipAllowed;
	}
}

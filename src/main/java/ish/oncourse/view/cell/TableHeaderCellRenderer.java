/*
 * Header renderer for the Table component: for each header cell it reads the column's sort
 * direction and column class, and returns a new TableHeader, right-aligned for Money and Number
 * columns and left-aligned otherwise.
 */
package ish.oncourse.view.cell;

import ish.math.Money;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

public class TableHeaderCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableHeaderCellRenderer.class);

	/**
	 * Compute the table header's cell. The value could be any String.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		logger.debug("Create TableCellRendererComponent. " + value);
		if (table instanceof Table) {
			Table t = (Table)table;
			int sortedDirection = t.sortedDirection(column);
			
			int alignment;
			// The table's model must be a PersistentObjectTableModel or this cast throws.
			Class clazz = ((PersistentObjectTableModel)t.getModel()).getColumnClass(column);
			// Identity comparison: only columns whose class is exactly Money or Number align
			// right, so a column declared as Integer stays left.
			if (clazz == Money.class || clazz == Number.class)
				alignment = SwingConstants.RIGHT;
			else
				alignment = SwingConstants.LEFT;
			
			return new TableHeader((String)value, sortedDirection, alignment, table);
		} else {
			throw new IllegalStateException("This renderer is designed to work with ish.component.Table");
		}
	}
}

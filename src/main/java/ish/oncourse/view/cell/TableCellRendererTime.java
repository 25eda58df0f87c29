/*
 * Renders a Date as left-aligned time text through TimeFormatter; with a key, the cell value is
 * read as a PersistentObject and the Date is taken from it by that key.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.TimeFormatter;

import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class TableCellRendererTime extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableCellRendererDate.class);

	/**
	 * Null means the cell value itself is the Date; otherwise the value must be a PersistentObject
	 * or the cast throws.
	 */
	String key;

	public TableCellRendererTime(String key) {
		logger.debug("init");
		this.key=key;

	}
	public TableCellRendererTime() {
		this(null);
	}


	public void setValue(Object value) {
		if(key == null) {
			setText(TimeFormatter.formatTime((java.util.Date) value));
		}
		else {
			setText(TimeFormatter.formatTime((java.util.Date)((PersistentObject)value).getValueForKey(key)));
		}
	}
	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		setOpaque(true);
		if(key == null) {
			// Unlike setValue, the text gets one leading space, which keeps it off the cell's left
			// edge.
			setText(" " + TimeFormatter.formatTime((java.util.Date) value));
		}
		else {
			setText(" " + TimeFormatter.formatTime((java.util.Date)((PersistentObject)value).getValueForKey(key)));
		}

		setHorizontalAlignment(SwingConstants.LEFT);
		return this;
	}

}

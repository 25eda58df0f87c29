/*
 * Renders a cell as a label showing the choice that matches a value, looked up through
 * PersistentObject.getChoiceForValue in the given map.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Component;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class TableCellRendererChoices extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;
	private Map<String, ?> values;
	private String propertyKey;

	public TableCellRendererChoices(Map<String, ?> values) {
		this(null, values);
	}

	public TableCellRendererChoices(String propertyKey) {
		this(propertyKey,null);
	}
	
	public TableCellRendererChoices(String propertyKey, Map<String, ?> values) {
		this.values = values;
		this.propertyKey = propertyKey;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		setOpaque(true);

		// With a property key, a persistent object cell is replaced by that property's value;
		// other values are looked up as they are.
		if (propertyKey != null && value instanceof PersistentObject) {
			value = ((PersistentObject) value).getValueForKey(propertyKey);
		}
		
		if (value != null) {
			// A leading space pads the text from the cell edge; the same label is reused and
			// returned for every cell.
			setText(" " + PersistentObject.getChoiceForValue(value, values));
		} else {
			// If the value is a null, show the empty string
			setText("");
		}

		setHorizontalAlignment(SwingConstants.LEFT);

		return this;
	}
}

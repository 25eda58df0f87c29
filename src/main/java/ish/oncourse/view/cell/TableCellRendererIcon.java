/*
 * Shows the cell value, cast to Icon, as the label's icon; a null value removes the icon.
 */
package ish.oncourse.view.cell;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellRendererIcon extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TableCellRendererIcon.class);

	public TableCellRendererIcon() {
		logger.debug("init") ;
	}
	
	public void setValue( Object value ) {
		setIcon((Icon)value) ;
	}
	
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		setOpaque(true) ;
		// The cast fails for any non-Icon value, and the label's text is never set here.
		setIcon((Icon)value) ;
		return this ;
	}
}

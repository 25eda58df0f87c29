/*
 * Shows any value through toString, right-aligned with a 2 px left inset, and shows null as empty
 * text.
 */
package ish.oncourse.view.cell;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class TableCellRendererNumber extends TableCellRenderer {

	private static final long serialVersionUID = 1L;
	
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		
		// Every property is set on each call because the method returns this same instance for
		// every cell.
		setOpaque(true) ;
		if( value == null ) setText("");
		else setText(value.toString()) ;
		setHorizontalAlignment(SwingConstants.RIGHT) ;
		setBorder(new EmptyBorder(0,2,0,0));
		return this ;
	}
}

/*
 * Shows a byte count from any Number as a right-aligned size in the largest fitting unit, using
 * whole-number division. Non-numbers and null show empty text.
 */
package ish.oncourse.view.cell;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class TableCellRendererFileSize extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TableCellRendererFileSize.class);

	public TableCellRendererFileSize() {
		super() ;
		
	}

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		if( value != null && value instanceof Number ) {
			long longVal = ((Number)value).longValue() ;
			// Thresholds are powers of 1024 and results truncate: 1536 gives "1 kb" and 5,000,000
			// gives "4 Mb". Negative values stay in bytes.
			if( longVal < 1024l ) setText(longVal+" b") ;
			else if( longVal < 1024l*1024l ) setText((longVal/1024)+" kb") ;
			else if( longVal < 1024l*1024l*1024l ) setText((longVal/(1024*1024))+" Mb") ;
			else setText((longVal/(1024*1024*1024))+" Gb") ;
		}
		else
			setText("") ;
		
		setHorizontalAlignment(SwingConstants.RIGHT) ;
		setOpaque(true) ;
		return this ;
				
	}

}

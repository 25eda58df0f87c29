/*
 * Renders a Long duration through DurationFormatter with a fixed format type. The value comes from
 * the cell itself or from the PersistentObject under key.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.DurationFormatter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class TableCellRendererDuration extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableCellRendererDuration.class);

	/**
	 * Format selector passed unchanged to DurationFormatter.formatDuration on every call.
	 */
	int type ;
	String key ;
	
	public TableCellRendererDuration( String key, int type ) {
		logger.debug("init") ;
		this.key = key ;
		this.type = type ;
	}
	
	public TableCellRendererDuration( int type ) {
		this(null,type) ;
	}
	
	/**
	 * Unlike the renderer method, this adds no leading space and sets no opacity or alignment.
	 */
	public void setValue( Object value ) {
		if( key == null ) setText(DurationFormatter.formatDuration((Long)value,type)) ;
		else setText(DurationFormatter.formatDuration(
				(Long)((PersistentObject)value).getValueForKey(key),type)) ;
	}
	
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		setOpaque(true) ;
		// There is no null check: the value, or the key lookup result, goes straight to the
		// formatter. The leading space pads the text off the left edge.
		if( key == null ) setText(" "+DurationFormatter.formatDuration((Long)value,type)) ;
		else setText(" "+DurationFormatter.formatDuration(
				(Long)((PersistentObject)value).getValueForKey(key),type)) ;
		setHorizontalAlignment(SwingConstants.LEFT) ;
		return this ;
	}
}

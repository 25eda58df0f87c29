/*
 * Works like the date renderer but appends the time. The text is DateFormatter's date, a space,
 * then TimeFormatter's time of the same Date. The Date is taken from the cell value or, with a
 * key, from the PersistentObject under that key.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.DateFormatter;
import ish.util.TimeFormatter;

import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererDateTime extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TableCellRendererDateTime.class);

	String key ;
	/**
	 * Placeholder for null cell values, defaulting to "not set".
	 */
	String displayStringWhenValueNull ;
	
	public TableCellRendererDateTime( String key, String displayStringWhenValueNull ) {
		logger.debug("init") ;
		this.key = key ;
		this.displayStringWhenValueNull = displayStringWhenValueNull ;
	}
	
	public TableCellRendererDateTime( String key ) {
		this(key,"not set") ;
	}
	
	public TableCellRendererDateTime() {
		this(null) ;
	}
	
	/**
	 * Produces the same text as the renderer method but applies no styling.
	 */
	public void setValue( Object value ) {
		if( value == null ) setText(displayStringWhenValueNull);
		else {
			// With a key, getValueForKey is called twice, once for the date part and once for the
			// time part.
			if( key == null ) setText(DateFormatter.formatDate((Date)value)+" "+TimeFormatter.formatTime((Date)value)) ;
			else setText(DateFormatter.formatDate(
					(Date)((PersistentObject)value).getValueForKey(key))+" "+TimeFormatter.formatTime((Date)((PersistentObject)value).getValueForKey(key))) ;
		}
	}
	
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		setOpaque(true) ;
		// A null cell value shows the placeholder. A null returned by the key lookup is not caught
		// here and goes to both formatters.
		if( value == null ) setText(displayStringWhenValueNull);
		else {
			if( key == null ) setText(DateFormatter.formatDate((Date)value) +" "+TimeFormatter.formatTime((Date)value)) ;
			else setText(DateFormatter.formatDate(
					(Date)((PersistentObject)value).getValueForKey(key))+" "+TimeFormatter.formatTime((Date)((PersistentObject)value).getValueForKey(key))) ;
		}
		setHorizontalAlignment(SwingConstants.LEFT) ;
		setBorder(new EmptyBorder(0,3,0,0));
		return this ;
	}
}

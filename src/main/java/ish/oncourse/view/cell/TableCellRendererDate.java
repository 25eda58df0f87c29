/*
 * Formats dates into left-aligned cells with a 3 px left inset. The Date comes either from the
 * cell value itself or, when a key is given, from the PersistentObject in the cell under that key.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.DateFormatter;

import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererDate extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TableCellRendererDate.class);

	String key ;
	/**
	 * Text shown for a null cell value: "not set" unless the two-argument constructor gives
	 * another.
	 */
	String displayStringWhenValueNull ;
	
	public TableCellRendererDate( String key, String displayStringWhenValueNull ) {
		logger.debug("init") ;
		this.key = key ;
		this.displayStringWhenValueNull = displayStringWhenValueNull ;
	}
	
	public TableCellRendererDate( String key ) {
		this(key,"not set") ;
	}
	
	public TableCellRendererDate() {
		this(null) ;
	}
	
	/**
	 * Applies the same text rule as getTableCellRendererComponent, but without the opacity,
	 * alignment and border settings.
	 */
	public void setValue( Object value ) {
		if( value == null ) setText(displayStringWhenValueNull);
		else {
			// Only a null cell value gets the placeholder. A non-null object whose key yields null
			// passes that null to DateFormatter.formatDate.
			if( key == null ) setText(DateFormatter.formatDate((Date)value)) ;
			else setText(DateFormatter.formatDate(
					(Date)((PersistentObject)value).getValueForKey(key))) ;
		}
	}
	
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		setOpaque(true) ;
		if( value == null ) setText(displayStringWhenValueNull);
		else {
			if( key == null ) setText(DateFormatter.formatDate((Date)value)) ;
			else setText(DateFormatter.formatDate(
					(Date)((PersistentObject)value).getValueForKey(key))) ;
		}
		setHorizontalAlignment(SwingConstants.LEFT) ;
		setBorder(new EmptyBorder(0,3,0,0));
		return this ;
	}
}

/*
 * Right-aligns monetary values. Money prints through its own toString, and other non-null values
 * get the short currency symbol prefixed. Null prints either Money.ZERO or nothing, depending on
 * displayNull.
 */
package ish.oncourse.view.cell;

import ish.math.Money;
import ish.oncourse.controller.preference.FinancialPreferenceController;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class TableCellRendererCurrency extends JLabel implements javax.swing.table.TableCellRenderer {

	/**
	 * Defaults to true, so null shows zero unless the one-argument constructor passes false.
	 */
	private boolean displayNull = true ;
	
	/**
	 * Variant that blanks null cells whatever displayNull says. It uses the no-argument
	 * constructor, so displayNull is true there, and the zero text the parent sets is replaced
	 * with empty text.
	 */
	public static class AllowsNullRenderer extends TableCellRendererCurrency {
			
	private static final long serialVersionUID = 3521547987597405559L;
		@Override
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, 
				int row, int column) {
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column) ;
			if( value == null ) setText("") ;
			return this;
		}
	}
	
	private static final Logger logger = Logger.getLogger(TableCellRendererCurrency.class);

	private static final long serialVersionUID = 1L;

	public TableCellRendererCurrency() {
		this(true) ;
	}
	
	public TableCellRendererCurrency( boolean displayNull ) {
		this.displayNull = displayNull ;
	}
	
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		if (value == null) {
			if (displayNull) {
				setText(Money.ZERO.toString());
			} else {
				setText("");
			}
		}
		else if (value instanceof Money) {
			setText(value.toString()) ;
		}
		else {
			setText(FinancialPreferenceController.currencySymbolShort() + value ) ;
		}
		setHorizontalAlignment(SwingConstants.RIGHT) ;
		setOpaque(true) ;
		return this ;
				
	}
}

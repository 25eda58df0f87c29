/*
 * Shows a cell value as right-aligned text produced by a PercentFormatter, either a default one or
 * one passed to the constructor; the same label is reused for each cell.
 */
package ish.oncourse.view.cell;

import ish.util.PercentFormatter;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class TableCellRendererPercentage extends JLabel implements javax.swing.table.TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(TableCellRendererPercentage.class);

    private final PercentFormatter formatter;

    public TableCellRendererPercentage() {
        this (new PercentFormatter());
    }
    
    public TableCellRendererPercentage(PercentFormatter formatter) {
    	this.formatter = formatter;
    	logger.debug("init");
    }


    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A null value is replaced by BigDecimal zero before formatting, so an empty cell shows
        // the formatter's zero instead of null being passed on.
        setText(formatter.valueToString((value == null) ? BigDecimal.valueOf(0):value));
		setHorizontalAlignment(SwingConstants.RIGHT);
        setOpaque(true);

        return this;
    }

}

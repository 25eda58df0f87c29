/*
 * Draws a table cell as a direction icon with no text: the exact string "paymentIn" gets the
 * pay-in icon and every other value, null included, gets the pay-out icon. The single label
 * instance is reconfigured and returned for each cell.
 */
package ish.oncourse.view.cell;

import ish.oncourse.common.ResourcesUtil;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellRendererPaymentInOut extends JLabel implements javax.swing.table.TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(TableCellRendererPaymentInOut.class);

    public static final ImageIcon PAY_IN = ResourcesUtil.imageIcon("/resources/images/paymentInIcon.png");
    public static final ImageIcon PAY_OUT = ResourcesUtil.imageIcon("/resources/images/paymentOutIcon.png");

    public TableCellRendererPaymentInOut() {
    }


    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        setOpaque(true);

        // The literal is the receiver, so a null cell value simply falls to the pay-out branch.
        if ("paymentIn".equals(value)) {
            setIcon(PAY_IN);
        } else {
            setIcon(PAY_OUT);
        }

        return this;
    }

}

/*
 * Shows, in one reused label, the name of the contact on the other side of a ContactRelation: the
 * to-contact when orginatingContactTo is set, otherwise the from-contact.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.ContactRelation;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererContactRelationContact extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableCellRendererContactRelationContact.class);

	
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
		this.setOpaque(true);

		this.setHorizontalAlignment(SwingConstants.LEFT);
		this.setBorder(new EmptyBorder(0,2,0,2));

		// A null value shows empty text, because this one label is reused for every cell.
		this.setText("");
		if (value != null) {
			// The cast assumes the column holds ContactRelation values; any other type throws
			// ClassCastException.
			ContactRelation c = (ContactRelation)value;
			// Companies show only their last name, and people show "last, first". A missing
			// contact on the chosen side shows "not selected".
			if (c.orginatingContactTo) {

				if (c.getToContact() == null)
					this.setText("not selected");
				else if (c.getToContact().getIsCompany())
					this.setText(c.getToContact().getLastName());
				else
					this.setText(c.getToContact().getLastName() + ", " + c.getToContact().getFirstName());
			}
			else {
				if (c.getFromContact() == null)
					this.setText("not selected");
				else if (c.getFromContact().getIsCompany()) 
					this.setText(c.getFromContact().getLastName());
				else 
					this.setText(c.getFromContact().getLastName() + ", " + c.getFromContact().getFirstName());
			}
		}

		return this;

	}
}

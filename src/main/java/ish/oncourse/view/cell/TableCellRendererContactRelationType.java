/*
 * Describes a ContactRelation in one reused label as "<role> of <name>", or "not selected" when no
 * relation type is set.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.ContactRelation;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererContactRelationType extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableCellRendererContactRelationType.class);

	
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
		this.setOpaque(true);

		this.setHorizontalAlignment(SwingConstants.LEFT);
		this.setBorder(new EmptyBorder(0,2,0,2));

		this.setText("");

		if (value != null) {
			ContactRelation c = (ContactRelation)value;

			if (c.getRelationType() != null)
			{
				// When orginatingContactTo is set and the to-contact exists, the from-side role
				// name is paired with the to-contact. Every other case falls to the from-contact
				// with the to-side role name, including orginatingContactTo with no to-contact. If
				// the from-contact is also null, the text stays empty.
				if (c.orginatingContactTo && c.getToContact() != null)
					this.setText(c.getRelationType().getFromContactName() + " of " + c.getToContact().getName());
				else if (c.getFromContact() != null)
					this.setText(c.getRelationType().getToContactName() + " of " + c.getFromContact().getName());
			}
			else
				this.setText("not selected");

		}

		return this;

	}
}

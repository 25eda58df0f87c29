package ish.oncourse.view.cell;

import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.components.Table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class TableCellRendererOutcome extends JLabel implements javax.swing.table.TableCellRenderer {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TableCellRendererOutcome.class);

	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		setOpaque(true) ;
		
		// A null value clears the text, so the label does not keep the previous cell's text.
		if( value == null ) { setText("") ; return this ; }
		
		// The status is read from the table's row, not from the cell value, which serves only as
		// the null check. The table must be a Table.
		Outcome outcome = (Outcome)((Table)table).getRow(row) ;
		
			// non-VET outcomes have no module and use a different status list
			if( outcome.getModule() == null ) {
				setText(""+PersistentObject.getChoiceForValue(outcome.getStatus(),
						OutcomeStatus.getNonVetStatuses()));
			}
			else {
				setText(""+PersistentObject.getChoiceForValue(outcome.getStatus(),
							OutcomeStatus.getVETStatuses()));
			}
		
		setHorizontalAlignment(SwingConstants.LEFT) ;
		return this ;
	}

}

package ish.oncourse.view.cell;

import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Cell editor to choose the status of an outcome from a combo box, offering
 * VET or non-VET statuses depending on whether the outcome has a module.
 * 
 */
public class TableCellEditorOutcomeStatus extends DefaultCellEditor {

    private static final long     serialVersionUID = 1L;
    private static final Logger   logger           = Logger.getLogger(TableCellEditorOutcomeStatus.class);
    
    public TableCellEditorOutcomeStatus() throws NullPointerException {
        super(new JComboBox());
        
        logger.debug("init");
        
    }
  
    /**
     * The row object must be an Outcome with a non-null status; the value argument is not used.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        
        ComboEditor editor = new ComboEditor(((PersistentObjectTableModel)table.getModel()).getRow(row));        

        editor.setFont(table.getFont());
        return editor;
    }
    
    /**
     * The status is written on each selection, so stopping only ends editing without JTable
     * calling setValueAt.
     */
    public boolean stopCellEditing() {
        cancelCellEditing();
        
        return true;
    }
    
    /**
     * Inner class to be the editor component for the cell editor.
     */
    protected class ComboEditor extends JComboBox implements ActionListener {

        private static final long serialVersionUID = 1L;
        Outcome                   outcome;
        
        /**
         * The choice set depends on whether the outcome has a module and is recomputed on each
         * call, so actionPerformed looks up in the set that applies at that moment.
         */
        private Map<String, OutcomeStatus> values(){
        	if (outcome.getModule() == null){
        		return OutcomeStatus.getNonVetStatuses();
        	}else{
        		return OutcomeStatus.getVETStatuses();
        	}
        }

        /**
         * Class constructor function.
         * @param po [Persistent object values for the combo box]
         */
        public ComboEditor(PersistentObjectI po) {
            super();
            outcome = (Outcome)po;

            setModel(new DefaultComboBoxModel(values().keySet().toArray()));
            // Items are display names, so the current status is matched by its display name.
            setSelectedItem(outcome.getStatus().getDisplayName());
            
            // The listener is added after the initial selection so that opening the editor does
            // not reset the status.
            this.addActionListener(this);
            
        }
               
        /**
         * Function to process the action event of the combo box.
         * 
         * @param e [ Event to handle]
         */
        public void actionPerformed(ActionEvent e) {
        	// Maps the chosen display name back to its status object.
        	outcome.setStatus(values().get(getSelectedItem()));            
        }

    } // end inner class

} // end class

package ish.oncourse.view.cell;

import ish.event.CustomComponentListener;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Cell editor to work with Boolean object checkbox display.
 *
 */
public class TableCellEditorCheckbox extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellEditorCheckbox.class);
	String property;
	CustomComponentListener listener;
	/**
	 * When set, a null property shows the half-ticked icon instead of an unticked box, and
	 * allowPartialSelection lets a click cycle back to null.
	 */
	private boolean displayNullAsPartial;
	private boolean allowPartialSelection;

	/**
	 * Creates a new <code>TableCellEditorCheckbox</code> for the boolean
	 * property, notifying the given listener of changes.
	 *
	 * @param property the Boolean property for this cell
	 */
	public TableCellEditorCheckbox(String property,
			CustomComponentListener listener) throws NullPointerException {
		super(new JCheckBox());
		this.property = property;
		// Changes reach the object only through the listener, so with a null listener a click
		// changes the checkbox but nothing is written.
		this.listener = listener;
	}
		
	public TableCellEditorCheckbox(String property,
			CustomComponentListener listener, boolean displayNullAsPartial, boolean allowPartialSelection) throws NullPointerException {
		super(new JCheckBox());
		this.property = property;
		this.listener = listener;
		this.displayNullAsPartial = displayNullAsPartial;
		this.allowPartialSelection = allowPartialSelection;
	}

	/**
	 * Creates a new <code>TableCellEditorCheckbox</code> for the boolean
	 * property.
	 *
	 * @param key the boolean property for this cell
	 */
	public TableCellEditorCheckbox(String key) throws NullPointerException {
		this(key, null);
	}

	/**
	 * Function to return the editing component of this editor.
	 *
	 * @param table [Table that this editor is being used for]
	 * @param value [Object that is currently being edited]
	 * @param isSelected [Whether this node is selected]
	 * @param row [The displayed row where this node appears]
	 * @param column [The displayed column where this node appears]
	 * @return [Our custom checkbox editor component]
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// A fresh editor is built for every edit from the row object rather than from the value
		// argument, so the table model must be a PersistentObjectTableModel.
		CheckboxEditor editor = new CheckboxEditor(((PersistentObjectTableModel)table.getModel()).getRow(row), table);
		editor.setFont(table.getFont());
		return editor;
	}

	/**
	 * Function to handle the editing event being stopped.
	 *
	 * @return [Always true]
	 */
	public boolean stopCellEditing() {
		// Values go to the listener on each click, so stopping only ends editing; cancelling keeps
		// JTable from also calling setValueAt with the delegate's value.
		cancelCellEditing();
		return true;
	}

	/**
	 * Inner class to be the editor component for the cell editor.
	 */
	protected class CheckboxEditor extends JCheckBox implements ActionListener {

		private static final long serialVersionUID = 1L;
		PersistentObjectI po;
		JTable table;

		/**
		 * Class constructor function.
		 *
		 * @param po [Persistent object value for the checkbox]
		 */
		public CheckboxEditor(PersistentObjectI po, JTable table) {
			super();
			this.table = table;
			
			// Without a row object no action listener is added, so clicks are not reported.
			if (po == null) return;
			
			// set the selected state to the value of this property
			Boolean valueForKey = (Boolean) po.getValueForKey(property);
			// Null is shown unticked here, and the partial icon is applied below.
			if (displayNullAsPartial){
				this.setSelected(valueForKey != null && valueForKey);
			}else{
				if (valueForKey == null)
					valueForKey = false;
				this.setSelected(valueForKey);
			}

			this.po = po;
			this.addActionListener(this);
			this.setOpaque(false);
		
			if (displayNullAsPartial){
				setIsUnknown(valueForKey == null);
			}
		}

		/**
		 * Function to process the action event of the checkbox.
		 *
		 * @param e [Event to handle]
		 */
		public void actionPerformed(ActionEvent e) {
			
			// On a disabled table the click is not reported, though the checkbox has already
			// toggled itself.
			if (table.isEnabled()) {
				// The click has already toggled isSelected. With partial selection the states
				// cycle false, null, true, false: from unticked the toggle gives
				// selected-but-not-partial, which becomes partial and null; from partial it
				// becomes true; from true it becomes false.
				if (displayNullAsPartial && allowPartialSelection) {
					if (this.isSelected() && !this.isUnknown()) {
						this.setSelected(false);
						this.setIsUnknown(true);
						if (getListener() != null)
							getListener().valueChanged(po, property, null);
					} else {
						this.setIsUnknown(false);
						if (getListener() != null)
							getListener().valueChanged(po, property, Boolean.valueOf(this.isSelected()));
					}
				} else {
					
					// Resetting the icon keeps it in step with the new selected state.
					this.setIsUnknown(false);
							
					if (getListener() != null)
						getListener().valueChanged(po, property, Boolean.valueOf(this.isSelected()));
				   
				}
			}
		}

		public void setIsUnknown(boolean unknown) {
			if (unknown)
				setIcon(TableCellRendererBoolean.ICON_PARTIALLY_SELECTED);
			else
				setIcon(isSelected() ? TableCellRendererBoolean.ICON_SELECTED
						: TableCellRendererBoolean.ICON_NOT_SELECTED);

		}

		/**
		 * The unknown state is held only in the icon, so it must be set through setIsUnknown with
		 * the shared icon from TableCellRendererBoolean.
		 */
		public boolean isUnknown() {
			return TableCellRendererBoolean.ICON_PARTIALLY_SELECTED
					.equals(getIcon());
		}

	} // end inner class

	/**
	 * @return the listener
	 */
	public CustomComponentListener getListener() {
		return listener;
	}

} // end class

package ish.oncourse.view.cell;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Cell editor that populates a combo box with the keys of a map of choices
 * and stores the mapped value of the selected key in the edited object.
 * 
 */
public class TableCellEditorComboBox extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger
			.getLogger(TableCellEditorComboBox.class);
	private String key;
	private Map<String, ?> choices;

	public TableCellEditorComboBox(String key, Map<String, ?> choices)
			throws NullPointerException {
		// The key set of choices fills the delegate box, so a null map throws
		// NullPointerException.
		super(new JComboBox(choices.keySet().toArray()));
		logger.debug("init");
		this.key = key;
		this.choices = choices;
	}

	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		Object selectedValue = null;
		ComboEditor editor;
		if (value instanceof PersistentObject)
			editor = new ComboEditor((PersistentObject)value, choices);
		else
			editor = new ComboEditor(((PersistentObjectTableModel)table.getModel()).getRow(row), choices);
		
		editor.setFont(table.getFont());
		return editor;
	}

	/**
	 * The chosen value is written to the object on each selection, so stopping only ends editing;
	 * cancelling keeps JTable from also calling setValueAt.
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
		PersistentObjectI po;
		Map<String, ?> values;

		/**
		 * Class constructor function.
		 * @param po [Persistent object values for the combo box]
		 */
		public ComboEditor(PersistentObjectI po, Map<String, ?> values) {
			super();
			this.po = po;
			this.values = values;

			// The box lists the keys, so the key whose mapped value equals the stored value is
			// selected; otherwise the first key stays selected.
			setModel(new DefaultComboBoxModel(values.keySet().toArray()));
			Object current = po.getValueForKey(key);
			for (Map.Entry<String, ?> entry : values.entrySet()) {
				Object mapped = entry.getValue();
				if (mapped == current || (mapped != null && mapped.equals(current))) {
					setSelectedItem(entry.getKey());
					break;
				}
			}

			// The listener is added after the initial selection so that showing the editor does
			// not write back.
			this.addActionListener(this);
			
			if (po instanceof Tag)
				setRenderer(new TreeNodeListCellRenderer());
		}

		/**
		 * Function to process the action event of the combo box.
		 * 
		 * @param e [ Event to handle]
		 */
		public void actionPerformed(ActionEvent e) {
			// Stores the mapped value of the chosen key; a key mapped to null stores null.
			po.setValueForKey(key, values.get(this.getSelectedItem()));
		}

	} // end inner class

	public class TreeNodeListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object object,
				int index, boolean selected, boolean hasFocus) {

			Object mapped = choices.get(object);
			if (!(mapped instanceof Tag))
				return super.getListCellRendererComponent(list, object, index, selected, hasFocus);
			Tag tag = (Tag)mapped;

			String name = tag.getName();

			// One space per ancestor plus one for the tag itself: a tag with two ancestors gets
			// three leading spaces.
			while (tag != null) {
				tag = tag.getParentTag();
				name = " " + name;
			}

			return super.getListCellRendererComponent(list, name, index, selected, hasFocus);
		}
	}

} // end class

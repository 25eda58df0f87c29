package ish.oncourse.view.cell;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.apache.log4j.Logger;

/**
 * This cell editor can handle formatter objects for complex object types.
 *
 */
public class TableCellEditorFormattedField extends DefaultCellEditor {
	

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellEditorFormattedField.class);

	String key;
	DefaultFormatter formatter;

	/**
	 * Class constructor to set the values of the editor
	 *
	 * @param key         [Key for the value of the editor]
	 * @param formatter   [Formatter to use with the object]
	 */
	public TableCellEditorFormattedField(String key, DefaultFormatter formatter) {
		super(new JFormattedTextField());

		logger.debug("init");

		this.key = key;	
		this.formatter = formatter;
	}

	/**
	 * Class constructor to set the values of the editor
	 *
	 * @param key         [Key for the value of the editor]
	 */
	public TableCellEditorFormattedField(String key) {
		// With no formatter, one is looked up for each edited object's class and key.
		this(key, null);
	}

	/**
	 * Function to return the editing component of this editor.
	 *
	 * @param tree 		[Tree that this editor is being used for]
	 * @param value 	[Object that is currently being edited]
	 * @param isSelected 	[Whether this node is selected]
	 * @param expanded 	[Whether this node is expanded]
	 * @param leaf 		[Whether the node is a leaf node]
	 * @param row 		[The displayed row where this node appears]
	 * @return [Our custom formatted field editor component]
	 */
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {

		// Tree nodes must be persistent objects; the value is cast without a check.
		FormattedEditor editor = new FormattedEditor((PersistentObject)value);
		editor.setFont(tree.getFont());

		return editor;
	}

	/**
	 * Function to return the editing component of this editor.
	 *
	 * @param table 	[Table that this editor is being used for]
	 * @param value 	[Object that is currently being edited]
	 * @param isSelected 	[Whether this node is selected]
	 * @param row 		[The displayed row where this node appears]
	 * @param column 	[The displayed column where this node appears]
	 * @return [Our custom formatted field editor component]
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		// The editor is built from the row object rather than the value argument, so the model
		// must be a PersistentObjectTableModel.
		FormattedEditor editor = new FormattedEditor(((PersistentObjectTableModel)table.getModel()).getRow(row));
		editor.setFont(table.getFont());

		return editor;
	}

	/**
	 * Function to handle the editing event being stopped.
	 *
	 * @return [Always true]
	 */
	public boolean stopCellEditing() {
		// The object is updated as the text changes, so stopping only ends editing; cancelling
		// keeps JTable from also calling setValueAt.
		cancelCellEditing();
		return true;
	}

	/**
	 * Inner class to be the editor component for the cell editor.
	 */
	protected class FormattedEditor extends JFormattedTextField implements DocumentListener {

		private static final long serialVersionUID = 1L;
		PersistentObjectI object;

		/**
		 * Class constructor function.
		 *
		 * @param object [Persistent object value for the field]
		 */
		public FormattedEditor(PersistentObjectI object) {
			super();

			this.object = object;

			if (formatter == null) {
				DefaultFormatter formatter = PersistentObject.getDefaultFormatterForKey(this.object.getClass(), key);	
				// The same formatter serves as default, display and edit formatter.
				setFormatterFactory(new DefaultFormatterFactory(formatter, formatter, formatter));
			} else {
				setFormatterFactory(new DefaultFormatterFactory(formatter, formatter, formatter));
			}

			// The value is set before the document listener is added so that loading it does not
			// write back to the object.
			setValue(this.object.getValueForKey(key));
			getDocument().addDocumentListener(this);
		}

		/**
		 * Event handler for update to the length of the field.
		 *
		 * @param e [Document event to process]
		 */
		public void insertUpdate(DocumentEvent e) {
			// Every insertion commits the text and writes the value it gives; text that does not
			// parse writes the last committed value. A replacement arrives as a removal and an
			// insertion, so it can write twice.
			try {
				commitEdit();
			} catch (ParseException ex) {
			}
			object.setValueForKey(key, getValue());
		}

		/**
		 * Event handler for update to the length of the field.
		 *
		 * @param e [Document event to process]
		 */
		public void removeUpdate(DocumentEvent e) {
			try {
				commitEdit();
			} catch (ParseException ex) {
			}
			object.setValueForKey(key, getValue());
		}

		/**
		 * Event handler for attribute changes of the field; ignored.
		 *
		 * @param e [Document event to process]
		 */
		public void changedUpdate(DocumentEvent e) {
		}

	} // end inner class

} // end class

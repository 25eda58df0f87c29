/*
 * Edits a tag relation in a table cell by offering, in a combo box, the children of the tag held
 * in the column to its left. Choosing an item writes that tag straight to the relation, and the
 * renderer indents each name by its depth in the tag tree.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Cell editor to work with tree nodes and populate combo boxes with the values
 * of their children.
 * 
 */
public class TableCellEditorTag extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;
    private static final Logger   logger           = Logger.getLogger(TableCellEditorTag.class);

    public TableCellEditorTag() throws NullPointerException {
        super(new JComboBox());

        logger.debug("init");
    }

    /**
     * A fresh combo is built for each edit; the cell value is cast to a tag relation and the
     * left-hand value to the parent tag.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        // the parent tag is taken from the column to the left
        if (value != null && table.getValueAt(row,column - 1) != null) {
            Tag parentTag = (Tag) table.getValueAt(row,column - 1);
            Map allChildren = parentTag.getAllChildren();
            return new ComboEditor((PersistentObject) value, allChildren);
        } else {
            // Without both values an empty combo with no listener is shown, so nothing is written.
            return new JComboBox();
        }
    }

    /**
     * The table never stores an editor value; changes reach the model only through setTag.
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
        TagRelation               tr;

        public ComboEditor(PersistentObject po, Map<String, Tag> children) {
            super(children.values().toArray());
            tr = (TagRelation) po;
            // The current tag is selected before the listener is added, so setup writes nothing
            // back.
            setSelectedItem(tr.getTag());
            this.addActionListener(this);
            setRenderer(new TreeNodeListCellRenderer());
        }

        public void actionPerformed(ActionEvent e) {
            tr.setTag((Tag) this.getSelectedItem());
        }

    }

    public class TreeNodeListCellRenderer extends DefaultListCellRenderer {
        
        private static final long serialVersionUID = 1L;
        public Component getListCellRendererComponent(JList list, Object object, int index, boolean selected, boolean hasFocus) {

            Tag tag = (Tag)object;

            String name = tag == null ? "" : tag.getName();

            // Two spaces are added per tag on the path to the root, the tag itself included: a
            // top-level tag gets two, its child four.
            while (tag != null) {
                tag = tag.getParentTag();
                name = "  " + name;
            }

            return super.getListCellRendererComponent(list, name, index, selected, hasFocus);
        }
    }

}

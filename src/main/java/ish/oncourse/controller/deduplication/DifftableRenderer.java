/*
 * Renders one cell of a comparison table as a JLabel in one of three modes, chosen by the
 * constructor: icon only, property-name column (the no-argument constructor), or value cell shaded
 * by its own selected flag. The value is first turned into text: null becomes empty, persistent
 * objects go through ContactDedupeController.getDisplayValue, and Booleans become Yes or No. Text
 * is wrapped in HTML so that long values wrap. Rendering also raises the table's row height
 * whenever the label's preferred height is larger, so rows can only grow.
 */
package ish.oncourse.controller.deduplication;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class DifftableRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(DifftableRenderer.class);

	/**
	 * Set by the constructor or setSelected rather than taken from the table's own selection, so
	 * highlighting stays fixed per renderer instance.
	 */
	boolean selected = false;
	boolean propertiesColumn = false;
	Icon icon;
	
	public DifftableRenderer() {
		propertiesColumn = true;
	}

	public DifftableRenderer(boolean selected) {
		this.selected = selected;
	}

	public DifftableRenderer(Icon icon) {
		this.icon = icon;
	}
	
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.TOP);
		
		if (value == null)
			value = "";
		else 
			if (value instanceof PersistentObject) {
				value = ContactDedupeController.getDisplayValue((PersistentObject) value);
			} else 
				if (value instanceof Boolean) {
					value = ((Boolean)value).booleanValue() ? "Yes" : "No";
				}
		
		// An icon takes priority over both other modes, and any text is cleared.
		if (icon != null) {
			setOpaque(false); 				
			setIcon(icon);
			setText("");
			setHorizontalAlignment(SwingConstants.CENTER);
		} else if (propertiesColumn) {
			setBackground(Color.WHITE);
			setText("<HTML>" + value.toString() + "</HTML>");
			
			// Rows start at the table's default height, so a multi-line HTML value would be
			// clipped unless the row is grown to the label's preferred height.
			int rowheight=table.getRowHeight(row);
			int prefheight=(int)getPreferredSize().getHeight();
			if(prefheight>rowheight) {
				table.setRowHeight(row, prefheight);
			}
		}
		else {
			// The isSelected argument from the table is ignored; only this flag picks the
			// light-blue highlight or the grey text.
			if (selected) {		
				this.setBackground(new Color(237, 243, 254));
				this.setForeground(Color.BLACK);
				this.setText("<HTML>" + value.toString() + "</HTML>");
			} else {
				setForeground(Color.DARK_GRAY);
				setBackground(Color.WHITE);
				setText("<HTML> " + value.toString() + "</HTML>");
			}
			
			int rowheight=table.getRowHeight(row);
			int prefheight=(int)getPreferredSize().getHeight();
			if(prefheight>rowheight) {
				table.setRowHeight(row, prefheight);
			}
		}
		

		return this;
	}
	
	/**
	 * Only affects later render calls, so the table has to repaint for the change to show.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Icon getIcon() {
		return icon;
	}	
}

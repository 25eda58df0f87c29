package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Renderer component for a checkbox value in a table cell.
 *
 */
public class TableCellRendererBoolean extends JCheckBox implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellRendererBoolean.class);

	private boolean reversed = false;
	private String propertyKey;
	private boolean displayNullAsPartial;

	public static final Icon ICON_NOT_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmall.png");
	public static final Icon ICON_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmallTicked.png");
	/**
	 * Shared with TableCellEditorCheckbox, whose isUnknown compares against this instance.
	 */
	public static final Icon ICON_PARTIALLY_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmallHalfTicked.png");

	/**
	 * Default class constructor.
	 */
	public TableCellRendererBoolean() {
		this(null, false);
	}

	/**
	 * Class constructor with reversed parameter.
	 *
	 * @param r [Whether the value is shown inverted]
	 */
	public TableCellRendererBoolean(boolean r) {
		this(null, r);
	}

	/**
	 * Class constructor with key parameter.
	 *
	 * @param k [Key for the checkbox item, as part of a persistent object]
	 */
	public TableCellRendererBoolean(String k) {
		this(k, false);
	}

	/**
	 * Class constructor with both a key and reversed parameter.
	 *
	 * @param k [Key for the checkbox item, as part of a persistent object]
	 * @param r [Whether the value is shown inverted]
	 */
	public TableCellRendererBoolean(String k, boolean r) {
		this(k, r, false);

		logger.debug("init");
	}
	
	
	/**
	 * reversed inverts the value, and displayNullAsPartial shows null with the partial icon.
	 */
	public TableCellRendererBoolean(String k, boolean r, boolean displayNullAsPartial) {
		this.reversed = r;
		this.propertyKey = k;
		this.displayNullAsPartial = displayNullAsPartial;
		
		logger.debug("init");	    
	}	


	/**
	 * Function to return the rendering component of this renderer.
	 *
	 * @param table [Table that this renderer is being used for]
	 * @param value [Object that is currently being rendered]
	 * @param isSelected [Whether this cell is selected]
	 * @param hasFocus [Whether this cell has focus]
	 * @param row [The displayed row where this cell appears]
	 * @param column [The displayed column where this cell appears]
	 * @return The component to be rendered
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// if there is a value for the key, then interpret its value
		// otherwise, if the value object is a Boolean or Integer, interpret its value
		// otherwise, don't use this value

		if (propertyKey != null && value instanceof PersistentObject) {
			// A PersistentObject cell is read through the key; any other value is interpreted
			// directly.
			value = ((PersistentObject) value).getValueForKey(propertyKey);
		}

		// Reversed: null, 0 and false tick the box. Normal: null, 0 and false leave it unticked.
		// Other types stay unticked in both modes.
		boolean mode = reversed;
		boolean b = false; // if the value isn't a valid boolean, the box stays unticked

		if (mode) {
			if (value == null) {
				b = true;
			} else if (value instanceof Integer) {
				b = ((Integer) value).intValue() == 0;
			} else if (value instanceof Boolean) {
				b = !((Boolean) value).booleanValue();
			}
		} else {
			if (value == null) {
				b = false;
			} else if (value instanceof Integer) {
				b = ((Integer) value).intValue() != 0;
			} else if (value instanceof Boolean) {
				b = ((Boolean) value).booleanValue();
			}
		}

		if (displayNullAsPartial){
			// Null shows unticked with the partial icon, whatever reversed says.
			this.setSelected(value != null && b);
			this.setIsUnknown(value == null);
		}else{
			// The icon is never set on this path, so the default checkbox look is used.
			this.setSelected(b);
		}

		this.setHorizontalAlignment(SwingConstants.LEFT);
		

		return this;
	}

	public void setIsUnknown(boolean unknown) {
		if (unknown)
			setIcon(ICON_PARTIALLY_SELECTED);
		else
			setIcon(isSelected() ? ICON_SELECTED : ICON_NOT_SELECTED);

	}
} // end class

package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * The Table Cell Renderer is fairly generalised - it can handle displaying any type
 * of persistent object. If no field key is set, the string representation of the
 * object is directly used. The keys are set in the constructor.
 *
 * If the value of the first key is not set, then a second key can be specified to
 * give an alternate value (such as contact to organisation).
 *
 * If both those are not set, the JLabel defaults to setting the string representation
 * of the object to the text of the label; a null object shows the text for null values.
 *
 */
public class TableCellRenderer extends JLabel implements javax.swing.table.TableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellRenderer.class);

	String textForNullValue = "";
	/**
	 * keyPath2 is used only when keyPath1 is unset or gives null.
	 */
	String keyPath1 = null;
	String keyPath2 = null;

	protected String keyPathPrefix;

	/**
	 * Constructor to render an object with one or two keys used to extract
	 * the string representation of the object.
	 *
	 * @param key1 [Key for a String type object]
	 * @param key2 [Key for a String type object. This value is only displayed if the value of key1 is null.]
	 */
	public TableCellRenderer(String key1, String key2) {
		super();
		logger.debug("init");
		keyPath1 = key1;
		keyPath2 = key2;
	}

	/**
	 * Class constructor to set the text to display for a null object.
	 *
	 * @param textForNullValue [Text shown when the value is null]
	 */
	public TableCellRenderer(String textForNullValue) {
		// The single String is the null text, not a key; no keys are set, so values render through
		// toString().
		super();
		logger.debug("init");
		this.textForNullValue = textForNullValue;
	}

	/**
	 * Default constructor.
	 */
	public TableCellRenderer() {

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
	* @return [Our custom renderer component. Returns itself always.]
	*/
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		// Opaque so that the label paints its own background.
		setOpaque(true);

		if (value == null) {
			// If the value is a null, return the text for a null value
			setText(textForNullValue);
		} else {
			String keyPath = null;
			if (keyPath1 != null) {
				keyPath = keyPath1;
			}

			// When either key is set, a non-null value must be a PersistentObject or the cast
			// fails; with no keys only toString() is used.
			if (keyPath != null && ((PersistentObject) value).getValueForKey(keyPath) != null) { // get primary key for value
				setText(((PersistentObject) value).getValueForKey(keyPath).toString());
			} else if (keyPath2 != null && ((PersistentObject) value).getValueForKey(keyPath2) != null) { // if primary key fails, get secondary key for value
				setText(((PersistentObject) value).getValueForKey(keyPath2).toString());
			} else { // if that fails, just use the object (don't forget!, the toString() of the object is rendered here!)
				// Both keys are missing or null, so fall back to the object's own text.
				setText(value.toString());
			}
		}

		setHorizontalAlignment(SwingConstants.LEFT);
		// A two-pixel left inset keeps the text off the cell edge.
		this.setBorder(new EmptyBorder(0, 2, 0, 0));

		return this;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public String toString() {
		return "[" + this.hashCode() + "] key:" + keyPath1 + ", alternateKey:" + keyPath2 + ", nullText:" + textForNullValue;
	}

	/**
	 * Each new prefix goes in front: adding a and then b gives b.a.
	 */
	public void addKeyPathPrefix(String fieldKeyPrefix) {
		if (keyPathPrefix == null) {
			keyPathPrefix = fieldKeyPrefix;
		} else {
			keyPathPrefix = fieldKeyPrefix + "." + keyPathPrefix;
		}
	}

} // end class

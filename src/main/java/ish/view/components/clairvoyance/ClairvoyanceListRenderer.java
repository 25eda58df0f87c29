/*
 * Turns each list value into a display string before handing it to the default list cell
 * rendering. Null rows show a loading text, the new-record placeholder shows "New...", and any
 * other value is read as a PersistentObject and shows its display property, or an empty string
 * when that property is null.
 */
package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.log4j.Logger;

/**
 * List Renderer object that shows the display field of each record.
 */
public class ClairvoyanceListRenderer extends DefaultListCellRenderer
		implements ListCellRenderer<Object> {

	private static final long serialVersionUID = 1L;

	private static Logger logger =
		Logger
	.getLogger(ClairvoyanceListRenderer.class);

	String displayFieldPropertyKey;

	ClairvoyanceField clairvoyance;

	public ClairvoyanceListRenderer(ClairvoyanceField clairvoyance,
			String displayFieldPropertyKey) {
		this.clairvoyance = clairvoyance;
		this.displayFieldPropertyKey = displayFieldPropertyKey;
	}

	public ClairvoyanceField getClairvoyance() {
		return clairvoyance;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		return super.getListCellRendererComponent(list, formatString(value,
				isSelected), index, isSelected, cellHasFocus);
	}

	/**
	 * Formats the value for display in the list.
	 * 
	 * @param value
	 * @param isSelected
	 * @return string
	 */
	protected String formatString(Object value, boolean isSelected) {
		// The selection state is ignored here, so both overloads give the same text.
		return formatString(value);
	}

	protected String formatString(Object value) {

		if (value == null) {
			// The list model returns null for rows not yet loaded or off screen.
			return "loading...";
		}
		
		if (value instanceof ClairvoyanceNewObjectPlaceholder) {
			return "New...";
		}

		// Any other value must be a PersistentObject, or this cast throws.
		Object returnValue = ((PersistentObject) value)
		.getValueForKey(displayFieldPropertyKey);
		return returnValue == null ? "" : returnValue.toString();
	}
}

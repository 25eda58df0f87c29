/*
 * Shows the search results of a ClairvoyanceField as a drop-down placed just under the field's
 * text field, inside the frame's clairvoyance layer. The field's scroll pane is added to that
 * layer the first time the list is shown, then moved and sized on each show, on each text field
 * move or resize, and on each new model, with a height of up to ten rows. Selection changes wrap
 * around the ends and are pushed back into the field as its current value.
 */
package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.SwingUtil;
import ish.view.frame.IshFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JList;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * A list.
 * 
 * @param <T>
 */
public class ClairvoyanceDisplayList<T extends PersistentObject> extends
		JList implements ComponentListener {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger
			.getLogger(ClairvoyanceDisplayList.class);

	public static final int MAX_ITEMS_VISIBLE = 10;

	private int rowHeight;

	private boolean clairvoyanceLayerCreated = false;

	private ClairvoyanceField<T> clairvoyance;

	public ClairvoyanceDisplayList(ClairvoyanceField<T> c) {
		this.clairvoyance = c;

		setOpaque(true);
		// Row height is the height of a "W" in the list font plus 3 pixels; updateSize multiplies
		// it by the visible row count.
		rowHeight = (int) getFontMetrics(getFont()).getStringBounds("W",
				getGraphics()).getHeight()
				+ 3;
		logger.debug(c.getPropertyLoggerKey() + "get row height: " + rowHeight);
	}

	public boolean isNewObjectSelected() {
		// True only when new records are allowed, a selection lies within the model's size, and
		// the model returns null for that row.
		return clairvoyance.isAllowsRecordCreation() && getSelectedIndex() >= 0
				&& getSelectedIndex() < getModel().getSize()
				&& getSelectedValue() == null;
	}

	/**
	 * Moves the list to its correct location within the frame, below the text
	 * field. Also adjusts size.
	 */
	private void setLocation() {
		Point location = SwingUtil
				.getLocationWithinTheFrame(clairvoyance.entryTextField);
		clairvoyance.scrollPane.setLocation((int) location.getX(), (int) location
				.getY()
				+ clairvoyance.entryTextField.getHeight());
		updateSize();
	}

	private void updateSize() {
		// Width follows the text field; height is 4 plus one row per item up to MAX_ITEMS_VISIBLE,
		// so a row height of 17 with 25 results gives 4 + 10 * 17 = 174 pixels.
		clairvoyance.scrollPane.setSize(clairvoyance.entryTextField.getSize().width,
				4 + Math.min(getModel().getSize(), MAX_ITEMS_VISIBLE) * rowHeight);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The scroll pane is added to the frame's layer once; later shows only reposition it.
			if (!clairvoyanceLayerCreated) {
				logger.debug(clairvoyance.getPropertyLoggerKey()
						+ "create clairvoyance layer");
				getFrame(clairvoyance).addToClairvoyanceLayer(
						clairvoyance.scrollPane);
				clairvoyanceLayerCreated = true;
			}
			setLocation();
		} else {

			Container parent = clairvoyance.getParent();

			// When the clairvoyance list gets hidden, reset the minimum size
			// of the enclosing frame.
			if (!(parent instanceof IshFrame) && (parent != null)) {
				IshFrame frame = getFrame(parent);
				if (frame != null) {
					frame.setMinimumSize(null);
				}
			}
		}
		clairvoyance.scrollPane.setVisible(visible);
		super.setVisible(visible);
		logger.debug(clairvoyance.getPropertyLoggerKey() + "list set visible: "
				+ visible);
	}

	private static IshFrame getFrame(Component component) {
		// Searches upward from the component's parent and returns the nearest IshFrame, or null
		// when the chain ends without one.
		Container parent = component.getParent();

		if (parent instanceof IshFrame) {
			return (IshFrame) parent;
		}
		if (parent != null) {
			return getFrame(parent);
		}
		return null;
	}

	/**
	 * @return Returns the clairvoyance.
	 */
	public ClairvoyanceField<T> getClairvoyance() {
		return clairvoyance;
	}

	public void setSelectedIndex(int selectedIndex) {
		logger.debug("set selectedindex: " + selectedIndex + ", was: "
						+ getSelectedIndex());

		// Out-of-range indexes wrap: with 5 items, -1 selects 4 and 5 selects 0.
		if (selectedIndex < 0) {
			selectedIndex = getModel().getSize() - 1;
		}
		if (selectedIndex >= getModel().getSize()) {
			selectedIndex = 0;
		}

		super.setSelectedIndex(selectedIndex);
		ensureIndexIsVisible(selectedIndex);
		// Every selection change, including a wrapped one, becomes the field's current value.
		clairvoyance.setCurrentValue((T) getSelectedValue());
	}

	public void moveSelectionPageUp() {
		// Page moves clamp instead of wrapping: from index 3 a page up goes to 0, and with 25
		// items a page down from 20 goes to 24.
		setSelectedIndex(Math.max(0, getSelectedIndex() - MAX_ITEMS_VISIBLE));
	}

	public void moveSelectionPageDown() {
		setSelectedIndex(Math.min(getModel().getSize() - 1,
				getSelectedIndex() + MAX_ITEMS_VISIBLE));
	}

	public void componentHidden(ComponentEvent event) {

		if (event.getSource() instanceof ClairvoyanceTextField) {
			setVisible(false);
		}
	}

	public void componentMoved(ComponentEvent event) {
		setLocation();
	}

	public void componentResized(ComponentEvent event) {
		setLocation();
	}

	public void componentShown(ComponentEvent event) {
	}

	@Override
	public void setModel(ListModel dataModel) {
		super.setModel(dataModel);
		// Resizing after each new model makes the drop-down height follow the new result count.
		updateSize();
	}
}

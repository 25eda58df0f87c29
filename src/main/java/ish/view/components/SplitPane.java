/*
 * Splits its area in two like a standard split pane, with a divider five pixels wider than the
 * default. It takes part in the custom component framework as a container that ignores every event
 * it is sent. On Windows, when the split is vertical, each paint also draws a handle image over
 * the divider.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.common.ResourcesUtil;
import ish.util.RuntimeUtil;

import java.awt.Graphics;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

public class SplitPane extends JSplitPane implements CustomComponentInterface {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ish.view.components.SplitPane.class);

	private static final ImageIcon SPLIT_HANDLE_ICON = ResourcesUtil.imageIcon("/resources/images/scroll.png");

	private String propertyKey;
	private CustomComponentListener controller;

	public SplitPane() {
		// widen the default divider
		setDividerSize(getDividerSize() + 5);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		if (RuntimeUtil.isRunningOnWindows() && getOrientation() == JSplitPane.VERTICAL_SPLIT) {

			// draw the icon on split pane divider
			int imageWidth = SPLIT_HANDLE_ICON.getIconWidth();
			int imageHeight = SPLIT_HANDLE_ICON.getIconHeight();

			// The x position is half the pane width less half the image width, shifted 20 pixels
			// left, so a 400-wide pane and a 16-wide image give 200 - 8 - 20 = 172. The y position
			// is half the image height below the divider location.
			g.drawImage(SPLIT_HANDLE_ICON.getImage(), (int) (this.getSize().getWidth() / 2d - imageWidth / 2) - 20,
					getDividerLocation() + imageHeight / 2, imageWidth, imageHeight, null);
		}
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setEditable(boolean editable) {
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public boolean isIsContainer() {
		return true;
	}

	public boolean isRegistered() {
		// The pane counts as registered once a listener has been set, and setting null makes it
		// unregistered again.
		return controller != null;
	}

	public void registerNestedCustomComponents(Collection<CustomComponentInterface> contained) {
	}

	public void setCustomComponentListener(CustomComponentListener controller) {
		this.controller = controller;
	}

	public void dispatchEvent(AccessRightsChangeEvent event) {
	}

	public void dispatchEvent(CustomValueChangeEvent event) {
	}

	public void dispatchEvent(CustomPropertyChangeEvent event) {
	}

	public void dispatchEvent(ValidationChangeEvent event) {
	}
}

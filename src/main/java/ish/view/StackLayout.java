package ish.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays every component of the container over the whole of it, one above the other. A component
 * added with the constraint "top" goes above the others (e.g. a sheet), one added with "bottom" or
 * none goes below them.
 */
public class StackLayout implements LayoutManager2 {

	public static final String TOP = "top";
	public static final String BOTTOM = "bottom";

	public void addLayoutComponent(Component comp, Object constraints) {
		Container parent = comp.getParent();
		if (parent == null) {
			return;
		}
		// Swing paints the component at index 0 last, so that one is on top.
		if (TOP.equals(constraints)) {
			parent.setComponentZOrder(comp, 0);
		} else {
			parent.setComponentZOrder(comp, parent.getComponentCount() - 1);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right;
			int height = parent.getHeight() - insets.top - insets.bottom;
			for (Component c : parent.getComponents()) {
				c.setBounds(insets.left, insets.top, width, height);
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	private Dimension size(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height = Math.max(height, d.height);
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}

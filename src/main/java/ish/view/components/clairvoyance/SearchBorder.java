package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.util.SwingUtil;
import ish.view.ShadowBorder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;

import org.apache.log4j.Logger;

class SearchBorder extends AbstractBorder {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger
			.getLogger(ShadowBorder.class);

	Insets insets;

	ListViewSearchField<? extends PersistentObjectI> field;

	public SearchBorder(ListViewSearchField<? extends PersistentObjectI> field) {
		logger.debug("init");

		// The insets equal the artwork dimensions: top and bottom heights, left and right widths.
		insets = new Insets(
				ListViewSearchField.TOP_BORDER.getHeight(null),
				ListViewSearchField.LEFT_BORDER.getWidth(null),
				ListViewSearchField.BOTTOM_BORDER.getHeight(null),
				ListViewSearchField.RIGHT_BORDER.getWidth(null));

		this.field = field;
	}

	/**
	 * This border is opaque.
	 */
	@Override
	public boolean isBorderOpaque() {
		// Reported as opaque because paintBorder fills the left and right strips before drawing
		// the images over them.
		return true;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return insets;
	}

	/**
	 * Paint the border for the specified component with the specified position
	 * and size.
	 * 
	 * @param c
	 *            the component for which this border is being painted
	 * @param g
	 *            the paint graphics
	 * @param x
	 *            the x position of the painted border
	 * @param y
	 *            the y position of the painted border
	 * @param width
	 *            the width of the painted border
	 * @param height
	 *            the height of the painted border
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		
		// fill transparent parts
		g.setColor(new JPanel().getBackground());
		// left
		g.fillRect(0, 0, insets.left, height);
		// right
		g.fillRect(width - insets.right, 0, insets.right, height);

		// paint top border
		SwingUtil.fillTexture(
				(Graphics2D) g,
				ListViewSearchField.TOP_BORDER,
				insets.left,
				0,
				width - insets.right - insets.left,
				insets.top);

		// paint empty or "x" right border
		if (!this.field.showAdvancedSearch && (this.field.getText() == null
				|| this.field.getText().length() <= 0)) {

			// The plain right piece is only used when the click handler would have nothing to
			// clear. That is when there is no text and no advanced-find label.
			g.drawImage(ListViewSearchField.RIGHT_BORDER, width - insets.right,
					0, insets.right, height, null);

		} else if (field.showRightOver) {
			// The hover variant follows showRightOver, set by the field's mouse-motion listener.
			g.drawImage(ListViewSearchField.RIGHT_BORDER_CROSS_OVER, width
					- insets.right, 0, insets.right, height, null);
		} else {
			g.drawImage(ListViewSearchField.RIGHT_BORDER_CROSS, width
					- insets.right, 0, insets.right, height, null);
		}

		// paint bottom border
		SwingUtil.fillTexture(
				(Graphics2D) g,
				ListViewSearchField.BOTTOM_BORDER,
				insets.left,
				height - insets.bottom,
				width - insets.right - insets.left,
				insets.bottom);

		// paint left border
		if (field.showLeftOver) {
			// The hover variant follows showLeftOver, set when the pointer is over the magnifier.
			g.drawImage(ListViewSearchField.LEFT_BORDER_OVER, 0, 0, insets.left,
					height, null);
		} else {
			g.drawImage(ListViewSearchField.LEFT_BORDER, 0, 0, insets.left,
					height, null);
		}

	}

}

package ish.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A soft drop shadow below and beside a component (e.g. a sheet sliding out of a frame's title).
 */
public class ShadowBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private static final int SIZE = 6;

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(0, SIZE, SIZE, SIZE);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(0, SIZE, SIZE, SIZE);
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// each ring further out is lighter
		for (int i = 0; i < SIZE; i++) {
			g.setColor(new Color(0, 0, 0, 60 - i * 60 / SIZE));
			int left = x + SIZE - 1 - i;
			int right = x + width - SIZE + i;
			int bottom = y + height - SIZE + i;
			g.drawLine(left, y, left, bottom);
			g.drawLine(right, y, right, bottom);
			g.drawLine(left + 1, bottom, right - 1, bottom);
		}
	}
}

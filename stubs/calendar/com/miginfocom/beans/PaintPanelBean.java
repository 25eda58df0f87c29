// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * A panel filled with a paint.
 */
public class PaintPanelBean extends JPanel {

	private static final long serialVersionUID = 1L;

	private Paint backgroundPaint;

	public void setBackgroundPaint(Paint paint) {
		this.backgroundPaint = paint;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backgroundPaint != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(backgroundPaint);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		}
	}
}

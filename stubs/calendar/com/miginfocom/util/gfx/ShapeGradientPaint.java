// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A two-colour gradient laid over the shape being filled, either at an angle (degrees, 0 is left to
 * right, 90 top to bottom) or between two points given relative to the shape.
 */
public class ShapeGradientPaint implements Paint {

	private final Color color1;
	private final Color color2;
	private final float angle;
	private final AtRefNumber x1, y1, x2, y2;

	/**
	 * This stub ignores length, middle and cyclic, so the gradient always runs once from edge to
	 * edge through the shape's centre; the library's paint uses these arguments.
	 */
	public ShapeGradientPaint(Color color1, Color color2, float angle, float length, float middle, boolean cyclic) {
		this.color1 = color1;
		this.color2 = color2;
		this.angle = angle;
		this.x1 = this.y1 = this.x2 = this.y2 = null;
	}

	/**
	 * The cyclic flag is ignored here too, so colours past the two points stay flat instead of
	 * repeating.
	 */
	public ShapeGradientPaint(AtRefNumber x1, AtRefNumber y1, Color color1, AtRefNumber x2, AtRefNumber y2, Color color2, boolean cyclic) {
		this.color1 = color1;
		this.color2 = color2;
		this.angle = 0;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	private GradientPaint gradient(Rectangle2D b) {
		float sx = (float) b.getX(), sy = (float) b.getY(), ex = (float) b.getMaxX(), ey = (float) b.getMaxY();
		if (x1 != null) {
			return new GradientPaint(x1.getValue(sx, ex), y1.getValue(sy, ey), color1, x2.getValue(sx, ex), y2.getValue(sy, ey), color2);
		}
		double rad = Math.toRadians(angle);
		float cx = (float) b.getCenterX(), cy = (float) b.getCenterY();
		float dx = (float) (Math.cos(rad) * b.getWidth() / 2), dy = (float) (Math.sin(rad) * b.getHeight() / 2);
		if (dx == 0 && dy == 0) {
			dx = 1;
		}
		return new GradientPaint(cx - dx, cy - dy, color1, cx + dx, cy + dy, color2);
	}

	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return gradient(userBounds).createContext(cm, deviceBounds, userBounds, xform, hints);
	}

	public int getTransparency() {
		return color1.getAlpha() == 255 && color2.getAlpha() == 255 ? OPAQUE : TRANSLUCENT;
	}
}

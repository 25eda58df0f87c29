// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

import java.awt.Insets;
import java.awt.Rectangle;

/**
 * A rectangle placed inside a reference rectangle by its four edges, each relative to the
 * reference. Missing edges are the reference's own.
 */
public class AbsRect {

	private final AtRefNumber x1, y1, x2, y2;
	private final Insets insets;

	public AbsRect(AtRefNumber x1, AtRefNumber y1, AtRefNumber x2, AtRefNumber y2, Object minSize, Object maxSize, Insets insets) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.insets = insets;
	}

	/**
	 * A point placed in the reference rectangle.
	 */
	public AbsRect(AtRefNumber x, AtRefNumber y) {
		this(x, y, x, y, null, null, null);
	}

	public Rectangle getRect(Rectangle ref) {
		int left = (int) (x1 != null ? x1.getValue(ref.x, ref.x + ref.width) : ref.x);
		int top = (int) (y1 != null ? y1.getValue(ref.y, ref.y + ref.height) : ref.y);
		int right = (int) (x2 != null ? x2.getValue(ref.x, ref.x + ref.width) : ref.x + ref.width);
		int bottom = (int) (y2 != null ? y2.getValue(ref.y, ref.y + ref.height) : ref.y + ref.height);
		Rectangle r = new Rectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
		if (insets != null) {
			r.x += insets.left;
			r.y += insets.top;
			r.width = Math.max(0, r.width - insets.left - insets.right);
			r.height = Math.max(0, r.height - insets.top - insets.bottom);
		}
		return r;
	}
}

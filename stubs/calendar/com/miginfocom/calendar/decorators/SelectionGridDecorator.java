// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.decorators;

import com.miginfocom.calendar.datearea.DefaultDateArea;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Fills the cells of the selected range.
 */
public class SelectionGridDecorator extends AbstractGridDecorator {

	private final Paint paint;

	/**
	 * @param paints the selection is filled with the third paint, or the first if that is null
	 */
	public SelectionGridDecorator(DefaultDateArea dateArea, int layer, Paint[] paints, int[] alphas) {
		super(dateArea, layer);
		this.paint = paints.length > 2 && paints[2] != null ? paints[2] : paints[0];
	}

	@Override
	public void doPaint(Graphics2D graphics, Rectangle bounds) {
		if (getDateArea().getSelectedRange() == null || paint == null) {
			return;
		}
		graphics.setPaint(paint);
		for (Rectangle r : getGrid().getBoundsForDateRange(getDateArea().getSelectedRange(), 0)) {
			graphics.fill(r);
		}
	}
}

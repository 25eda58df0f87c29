// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.decorators;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateRangeI;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Draws a line between cells that lie in different boundaries of a type (such as months).
 */
public class DateSeparatorDecorator extends AbstractGridDecorator {

	private final int boundaryType;
	private final Paint paint;

	public DateSeparatorDecorator(DefaultDateArea dateArea, int layer, int boundaryType, Paint paint) {
		super(dateArea, layer);
		this.boundaryType = boundaryType;
		this.paint = paint;
	}

	private long boundaryOf(DateGrid grid, int row, int col) {
		DateRangeI r = grid.getDateRangeForCell(row, col);
		return BoundaryRounder.floor(r.getStartMillis(), boundaryType, r.getTimeZone(), r.getLocale());
	}

	@Override
	public void doPaint(Graphics2D graphics, Rectangle bounds) {
		DateGrid grid = getGrid();
		graphics.setPaint(paint);
		for (int row = 0; row < grid.getRowCount(); row++) {
			for (int col = 0; col < grid.getColumnCount(); col++) {
				Rectangle cell = grid.getBoundsOfCell(row, col, 0, true);
				long b = boundaryOf(grid, row, col);
				if (row > 0 && boundaryOf(grid, row - 1, col) != b) {
					graphics.drawLine(cell.x, cell.y, cell.x + cell.width, cell.y);
				}
				if (col > 0 && boundaryOf(grid, row, col - 1) != b) {
					graphics.drawLine(cell.x, cell.y, cell.x, cell.y + cell.height);
				}
			}
		}
	}
}

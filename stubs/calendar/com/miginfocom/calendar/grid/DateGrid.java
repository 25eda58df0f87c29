// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.grid;

import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The cells of a date area. Time runs through cells of one boundary type; a run of cells wraps
 * at a coarser boundary (a week of days, a day of half hours). With primary dimension 0 a wrap is
 * a row and its cells are columns; with 1 a wrap is a column and its cells are rows.
 */
public class DateGrid {

	private final int primaryDimension;
	private final long[][] bounds;
	private final int[] rowY;
	private final int[] colX;
	private final TimeZone timeZone;
	private final Locale locale;

	/**
	 * @param bounds for each wrap, the start of each cell and then the end of the last
	 */
	public DateGrid(int primaryDimension, long[][] bounds, int[] rowY, int[] colX, TimeZone timeZone, Locale locale) {
		this.primaryDimension = primaryDimension;
		this.bounds = bounds;
		this.rowY = rowY;
		this.colX = colX;
		this.timeZone = timeZone;
		this.locale = locale;
	}

	/**
	 * The cell bounds of the wraps of wrapType (null for no wrap) holding the visible range, each
	 * cut into cells of count cellType boundaries.
	 */
	public static long[][] createBounds(ImmutableDateRange visible, Integer wrapType, int cellType, int count) {
		TimeZone tz = visible.getTimeZone();
		Locale locale = visible.getLocale();
		List<long[]> wraps = new ArrayList<long[]>();
		Calendar cal = new GregorianCalendar(tz, locale);
		List<Long> starts = new ArrayList<Long>();
		if (wrapType != null) {
			long w = BoundaryRounder.floor(visible.getStartMillis(), wrapType.intValue(), tz, locale);
			while (w <= visible.getEndMillis() && starts.size() < 1000) {
				starts.add(w);
				cal.setTimeInMillis(w);
				BoundaryRounder.add(cal, wrapType.intValue(), 1);
				w = cal.getTimeInMillis();
			}
			starts.add(w);
		} else {
			starts.add(BoundaryRounder.floor(visible.getStartMillis(), cellType, tz, locale));
			cal.setTimeInMillis(BoundaryRounder.floor(visible.getEndMillis(), cellType, tz, locale));
			BoundaryRounder.add(cal, cellType, 1);
			starts.add(cal.getTimeInMillis());
		}
		int cells = 0;
		for (int i = 0; i + 1 < starts.size(); i++) {
			long start = starts.get(i), end = starts.get(i + 1);
			if (i == 0) {
				cal.setTimeInMillis(start);
				while (cal.getTimeInMillis() < end && cells < 2000) {
					BoundaryRounder.add(cal, cellType, Math.max(1, count));
					cells++;
				}
			}
			long[] b = new long[cells + 1];
			for (int j = 0; j < cells; j++) {
				cal.setTimeInMillis(start);
				BoundaryRounder.add(cal, cellType, j * Math.max(1, count));
				b[j] = Math.min(cal.getTimeInMillis(), end);
			}
			b[cells] = end;
			wraps.add(b);
		}
		return wraps.toArray(new long[wraps.size()][]);
	}

	public int getPrimaryDimension() {
		return primaryDimension;
	}

	public int getWrapCount() {
		return bounds.length;
	}

	public int getCellsPerWrap() {
		return bounds.length == 0 ? 0 : bounds[0].length - 1;
	}

	public int getRowCount() {
		return primaryDimension == 0 ? getWrapCount() : getCellsPerWrap();
	}

	public int getColumnCount() {
		return primaryDimension == 0 ? getCellsPerWrap() : getWrapCount();
	}

	private int wrap(int row, int col) {
		return primaryDimension == 0 ? row : col;
	}

	private int cell(int row, int col) {
		return primaryDimension == 0 ? col : row;
	}

	public Rectangle getBoundsOfCell(int row, int col, int layer, boolean inside) {
		return new Rectangle(colX[col], rowY[row], colX[col + 1] - colX[col], rowY[row + 1] - rowY[row]);
	}

	/**
	 * @return the cell's range, ending on its last millisecond
	 */
	public DateRangeI getDateRangeForCell(int row, int col) {
		long[] b = bounds[wrap(row, col)];
		int c = cell(row, col);
		return new DateRange(b[c], b[c + 1] - 1, timeZone, locale);
	}

	/**
	 * @return one rectangle for each wrap the range overlaps
	 */
	public Rectangle[] getBoundsForDateRange(DateRangeI range, int layer) {
		List<Rectangle> rects = new ArrayList<Rectangle>();
		long start = range.getStartMillis(), end = Math.max(range.getEndMillis(), range.getStartMillis() + 1);
		for (int w = 0; w < bounds.length; w++) {
			long[] b = bounds[w];
			long s = Math.max(start, b[0]), e = Math.min(end, b[b.length - 1]);
			if (s >= e) {
				continue;
			}
			int p1 = pixelAt(w, s), p2 = pixelAt(w, e);
			int[] across = primaryDimension == 0 ? rowY : colX;
			int a1 = across[w], a2 = across[w + 1];
			rects.add(primaryDimension == 0 ? new Rectangle(p1, a1, Math.max(1, p2 - p1), a2 - a1) : new Rectangle(a1, p1, a2 - a1, Math.max(1, p2 - p1)));
		}
		return rects.toArray(new Rectangle[rects.size()]);
	}

	/**
	 * @return the pixel along the cells of a wrap where the time falls
	 */
	public int pixelAt(int wrap, long millis) {
		long[] b = bounds[wrap];
		int[] along = primaryDimension == 0 ? colX : rowY;
		for (int c = 0; c + 1 < b.length; c++) {
			if (millis < b[c + 1] || c + 2 == b.length) {
				double f = b[c + 1] == b[c] ? 0 : (double) (Math.min(millis, b[c + 1]) - b[c]) / (b[c + 1] - b[c]);
				return along[c] + (int) Math.round(Math.max(0, f) * (along[c + 1] - along[c]));
			}
		}
		return along[0];
	}

	/**
	 * @return the time at a point, or the nearest time inside the grid
	 */
	public long millisAt(Point p) {
		int row = index(rowY, p.y), col = index(colX, p.x);
		if (bounds.length == 0) {
			return 0;
		}
		long[] b = bounds[wrap(row, col)];
		int c = cell(row, col);
		int[] along = primaryDimension == 0 ? colX : rowY;
		int pos = primaryDimension == 0 ? p.x : p.y;
		double f = along[c + 1] == along[c] ? 0 : (double) (pos - along[c]) / (along[c + 1] - along[c]);
		f = Math.max(0, Math.min(1, f));
		return b[c] + (long) (f * (b[c + 1] - b[c]));
	}

	/**
	 * @return the row (dimension 1) or column (dimension 0) at the point, or null outside the grid
	 */
	public Integer getRowAt(int dimension, Point p, int tolerance) {
		int[] lines = dimension == 0 ? colX : rowY;
		int pos = dimension == 0 ? p.x : p.y;
		if (lines.length < 2 || pos < lines[0] || pos >= lines[lines.length - 1]) {
			return null;
		}
		return Integer.valueOf(index(lines, pos));
	}

	/**
	 * @return {row, column} of the cell at the point, or of the nearest cell
	 */
	public int[] getCellAt(Point p) {
		return new int[] { index(rowY, p.y), index(colX, p.x) };
	}

	private static int index(int[] lines, int pos) {
		for (int i = 0; i + 2 < lines.length; i++) {
			if (pos < lines[i + 1]) {
				return i;
			}
		}
		return Math.max(0, lines.length - 2);
	}
}

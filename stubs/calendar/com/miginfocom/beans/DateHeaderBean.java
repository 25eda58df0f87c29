// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.calendar.grid.GridLineException;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.calendar.header.DateGridHeader;
import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Labels a side of a date area: each header row is a band with one label for each boundary of its
 * type along the area's columns (north, south) or rows (west, east).
 */
public class DateHeaderBean extends JComponent {

	private static final long serialVersionUID = 1L;

	private final DateGridHeader header = new DateGridHeader();
	private CellDecorationRow[] headerRows = new CellDecorationRow[0];
	private Paint backgroundPaint = Color.WHITE;
	private DefaultDateArea dateArea;
	private boolean horizontal = true;

	/**
	 * Makes this the header on a side (a BorderLayout constraint) of the date area.
	 */
	void attach(DefaultDateArea area, String side) {
		this.dateArea = area;
		this.horizontal = BorderLayout.NORTH.equals(side) || BorderLayout.SOUTH.equals(side);
		revalidate();
	}

	public DateGridHeader getHeader() {
		return header;
	}

	public void setHeaderRows(CellDecorationRow[] rows) {
		this.headerRows = rows != null ? rows : new CellDecorationRow[0];
		revalidate();
		repaint();
	}

	public void setBackgroundPaint(Paint paint) {
		this.backgroundPaint = paint;
		repaint();
	}

	public void setGridLineExceptions(GridLineException[] exceptions) {
	}

	public void setLabelRotation(int rotation) {
	}

	public void setTextAntiAlias(int antiAlias) {
	}

	public void setExpandToCorner(int corner) {
	}

	@Override
	public Dimension getPreferredSize() {
		int size = 0;
		for (CellDecorationRow row : headerRows) {
			size += row.getSize();
		}
		return horizontal ? new Dimension(0, size) : new Dimension(size, 0);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			if (backgroundPaint != null) {
				g.setPaint(backgroundPaint);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			if (dateArea == null) {
				return;
			}
			DateGrid grid = dateArea.getDateGrid();
			ImmutableDateRange visible = dateArea.getVisibleDateRange();
			Point offset = SwingUtilities.convertPoint(dateArea, 0, 0, this);
			int band = 0;
			for (CellDecorationRow row : headerRows) {
				int size = row.getSize();
				g.setFont(row.getFont() != null ? row.getFont() : getFont());
				g.setPaint(row.getForeground() != null ? row.getForeground() : Color.DARK_GRAY);
				FontMetrics fm = g.getFontMetrics();
				for (long[] seg : segments(grid, visible, row.getBoundaryType())) {
					int length = (int) (seg[1] - seg[0]);
					String text = row.getFormat() != null ? row.getFormat().format(new Date(seg[2]), visible.getTimeZone(), fm, length - 4) : "";
					if (horizontal) {
						int x = offset.x + (int) seg[0] + (length - fm.stringWidth(text)) / 2;
						g.drawString(text, x, band + (size + fm.getAscent() - fm.getDescent()) / 2);
					} else {
						g.drawString(text, band + size - fm.stringWidth(text) - 3, offset.y + (int) seg[0] + fm.getAscent());
					}
				}
				band += size;
			}
		} finally {
			g.dispose();
		}
	}

	/**
	 * @return {from pixel, to pixel, date} of each label along this header's side
	 */
	private List<long[]> segments(DateGrid grid, ImmutableDateRange visible, int boundaryType) {
		List<long[]> segs = new ArrayList<long[]>();
		int count = horizontal ? grid.getColumnCount() : grid.getRowCount();
		if (count == 0) {
			return segs;
		}
		long[] from = new long[count], to = new long[count], start = new long[count];
		for (int i = 0; i < count; i++) {
			java.awt.Rectangle r = horizontal ? grid.getBoundsOfCell(0, i, 0, true) : grid.getBoundsOfCell(i, 0, 0, true);
			from[i] = horizontal ? r.x : r.y;
			to[i] = horizontal ? r.x + r.width : r.y + r.height;
			start[i] = (horizontal ? grid.getDateRangeForCell(0, i) : grid.getDateRangeForCell(i, 0)).getStartMillis();
		}
		boolean repeating = horizontal && grid.getPrimaryDimension() == 0;
		boolean whole = boundaryType == DateRangeI.RANGE_TYPE_MILLIS || (repeating && boundaryType < DateRangeI.RANGE_TYPE_DAY);
		if (whole) {
			segs.add(new long[] { from[0], to[count - 1], visible.getStartMillis() });
		} else if (repeating) {
			for (int i = 0; i < count; i++) {
				segs.add(new long[] { from[i], to[i], start[i] });
			}
		} else {
			int first = 0;
			for (int i = 1; i <= count; i++) {
				if (i == count || floor(start[i], boundaryType, visible) != floor(start[first], boundaryType, visible)) {
					if (start[first] == floor(start[first], boundaryType, visible) || first == 0) {
						segs.add(new long[] { from[first], to[i - 1], start[first] });
					}
					first = i;
				}
			}
		}
		return segs;
	}

	private static long floor(long millis, int boundaryType, ImmutableDateRange range) {
		return BoundaryRounder.floor(millis, boundaryType, range.getTimeZone(), range.getLocale());
	}
}

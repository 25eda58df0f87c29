// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import com.miginfocom.util.gfx.geometry.SizeSpec;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The sizes of the rows of a date area: a normal minimum, a smaller size for rows that start in
 * the compressed times of day ("HH.mm-HH.mm", comma separated), and whether rows grow to fill the
 * height.
 */
public class GridDimensionLayoutBean {

	private SizeSpec rowSizeNormal;
	private SizeSpec rowSizeCompressed;
	private boolean expandRowsToFit = false;
	private int[][] compressedMinutes = new int[0][];

	public void setRowSizeNormal(SizeSpec size) {
		this.rowSizeNormal = size;
	}

	public void setRowSizeCompressed(SizeSpec size) {
		this.rowSizeCompressed = size;
	}

	public void setExpandRowsToFit(boolean expand) {
		this.expandRowsToFit = expand;
	}

	public boolean isExpandRowsToFit() {
		return expandRowsToFit;
	}

	/**
	 * @param format 1: the compressed ranges are times of day
	 */
	public void setCompressRowsFormat(int format) {
	}

	public void setCompressRowsRanges(String ranges) {
		String[] parts = ranges.split(",");
		compressedMinutes = new int[parts.length][];
		for (int i = 0; i < parts.length; i++) {
			String[] ends = parts[i].trim().split("-");
			compressedMinutes[i] = new int[] { minutes(ends[0]), minutes(ends[1]) };
		}
	}

	private static int minutes(String time) {
		String[] hm = time.trim().split("[.:]");
		return Integer.parseInt(hm[0]) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
	}

	public int getNormalSize() {
		return rowSizeNormal != null ? rowSizeNormal.getMin() : 0;
	}

	public int getCompressedSize() {
		return rowSizeCompressed != null ? rowSizeCompressed.getMin() : getNormalSize();
	}

	public boolean isCompressed(long millis, TimeZone tz) {
		Calendar cal = new GregorianCalendar(tz);
		cal.setTimeInMillis(millis);
		int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		for (int[] range : compressedMinutes) {
			if (minute >= range[0] && minute < range[1]) {
				return true;
			}
		}
		return false;
	}
}

// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.header;

import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.Font;
import java.awt.Paint;

/**
 * One band of a date header: a label, in a date format, for each boundary of a type.
 */
public class CellDecorationRow {

	private final int boundaryType;
	private final DateFormatList format;
	private final AtRefNumber size;
	private final Paint[] foregrounds;
	private final Font[] fonts;

	public CellDecorationRow(int boundaryType, DateFormatList format, AtRefNumber size, AbsRect placeRect, Paint[] backgrounds, Paint[] foregrounds,
			DefaultRepetition repetition, Font[] fonts, Integer[] alignments, AtRefNumber alignX, AtRefNumber alignY) {
		this.boundaryType = boundaryType;
		this.format = format;
		this.size = size;
		this.foregrounds = foregrounds;
		this.fonts = fonts;
	}

	public int getBoundaryType() {
		return boundaryType;
	}

	public DateFormatList getFormat() {
		return format;
	}

	public int getSize() {
		return size != null ? (int) size.getValue(0, 0) : 20;
	}

	public Paint getForeground() {
		return foregrounds != null && foregrounds.length > 0 ? foregrounds[0] : null;
	}

	public Font getFont() {
		return fonts != null && fonts.length > 0 ? fonts[0] : null;
	}
}

// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.header;

import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

import java.awt.Font;
import java.awt.Paint;

/**
 * One level of a category header: a text template drawn for each category row.
 */
public class DefaultSubRowLevel {

	private final String textTemplate;

	public DefaultSubRowLevel(String textTemplate, AtRefNumber size, AbsRect placeRect, Paint[] backgrounds, Paint[] foregrounds, Object border, int maxLevel,
			Font[] fonts, Integer[] alignments, AtRefNumber alignX, AtRefNumber alignY, int minRows, int maxRows) {
		this.textTemplate = textTemplate;
	}

	public String getTextTemplate() {
		return textTemplate;
	}
}

// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import com.miginfocom.calendar.header.DefaultSubRowLevel;

import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A header naming the categories of a date area's rows. This stand-in's date areas have no
 * category rows, so it stays empty.
 */
public class NorthCategoryHeaderBean extends JComponent {

	private static final long serialVersionUID = 1L;

	public void setHeaderLevels(DefaultSubRowLevel[] levels) {
	}

	public void setBackgroundPaint(Paint paint) {
	}

	public void setCellBorder(Border border) {
	}
}

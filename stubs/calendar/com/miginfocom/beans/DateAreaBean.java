// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import com.miginfocom.calendar.datearea.DateAreaContainer;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.border.Border;

/**
 * A date area with its headers, set up through bean properties. Properties that only fine-tune
 * the look (grid line paints, label borders, shadows) are accepted and not used by this plain
 * drawing.
 */
public class DateAreaBean extends DateAreaContainer {

	private static final long serialVersionUID = 1L;

	private void setHeader(DateHeaderBean header, String side) {
		if (header != null) {
			header.attach(getDateArea(), side);
			add(header, side);
			revalidate();
		}
	}

	public void setNorthDateHeader(DateHeaderBean header) {
		setHeader(header, BorderLayout.NORTH);
	}

	public void setWestDateHeader(DateHeaderBean header) {
		setHeader(header, BorderLayout.WEST);
	}

	public void setEastDateHeader(DateHeaderBean header) {
		setHeader(header, BorderLayout.EAST);
	}

	public void setPrimaryDimension(int dimension) {
		getDateArea().setPrimaryDimension(dimension);
	}

	public void setPrimaryDimensionCellType(int boundaryType) {
		getDateArea().setPrimaryDimensionCellType(boundaryType);
	}

	public void setPrimaryDimensionCellTypeCount(int count) {
		getDateArea().setPrimaryDimensionCellTypeCount(count);
	}

	public void setPrimaryDimensionLayout(GridDimensionLayoutBean layout) {
		getDateArea().setPrimaryDimensionLayout(layout);
	}

	public void setSecondaryDimensionLayout(GridDimensionLayoutBean layout) {
		getDateArea().setSecondaryDimensionLayout(layout);
	}

	public void setWrapBoundary(Integer boundaryType) {
		getDateArea().setWrapBoundary(boundaryType);
	}

	public void setActivitiesSupported(boolean supported) {
		getDateArea().setActivitiesSupported(supported);
	}

	public void setActivityPaintContext(String context) {
		getDateArea().setActivityPaintContext(context);
	}

	public void setActivityLayouts(ActivityLayout[] layouts) {
	}

	public void setBackgroundPaint(Paint paint) {
		getDateArea().setBackgroundPaint(paint);
	}

	public void setDateAreaOuterBorder(Border border) {
		setBorder(border);
	}

	public void setDateAreaInnerBorder(Border border) {
		getDateArea().setBorder(border);
	}

	public void setLabelDateFormat(String format) {
		getDateArea().setLabelDateFormat(format);
	}

	public void setLabelFont(Font font) {
		getDateArea().setLabelFont(font);
	}

	public void setLabelForeground(Color color) {
		getDateArea().setLabelForeground(color);
	}

	public int getSelectionBoundaryType() {
		return getDateArea().getSelectionBoundaryType();
	}

	public void setSelectionBoundaryType(int boundaryType) {
		getDateArea().setSelectionBoundaryType(boundaryType);
	}

	public void setSelectionType(int type) {
		getDateArea().setSelectionType(type);
	}

	public void setSelectionRounder(BoundaryRounder rounder) {
		getDateArea().setSelectionRounder(rounder);
	}

	public void addDateChangeListener(DateChangeListener l) {
		getDateArea().addDateChangeListener(l);
	}

	public void addDateChangeListener(DateChangeListener l, boolean tellAboutValidation) {
		getDateArea().addDateChangeListener(l, tellAboutValidation);
	}

	/**
	 * The area always fits its bean, so it never scrolls.
	 */
	public void setHorizontalScrollBarPolicy(int policy) {
	}

	public void setVerticalScrollBarPolicy(int policy) {
	}

	public void setCategoryShowRoot(boolean show) {
	}

	public void setDesignTimeHelp(boolean help) {
	}

	public void setDividerPaint(Paint paint) {
	}

	public void setHorizontalGridLinePaintEven(Paint paint) {
	}

	public void setHorizontalGridLinePaintOdd(Paint paint) {
	}

	public void setHorizontalGridLineShowFirst(boolean show) {
	}

	public void setHorizontalGridLineShowLast(boolean show) {
	}

	public void setVerticalGridLinePaintEven(Paint paint) {
	}

	public void setVerticalGridLinePaintOdd(Paint paint) {
	}

	public void setVerticalGridLineShowFirst(boolean show) {
	}

	public void setVerticalGridLineShowLast(boolean show) {
	}

	public void setLabelAntiAlias(int antiAlias) {
	}

	public void setLabelBorder(Border border) {
	}

	public void setLabelAlignX(AtRefNumber x) {
	}

	public void setLabelAlignY(AtRefNumber y) {
	}

	public void setLabelFirstDateFormat(String format) {
	}

	public void setLabelNowBackground(Color color) {
	}

	public void setLabelNowBorder(Border border) {
	}

	public void setLabelNowForeground(Color color) {
	}

	public void setLabelNowShadowForeground(Color color) {
	}

	public void setLabelPlaceRect(AbsRect rect) {
	}

	public void setLabelShadowForeground(Color color) {
	}

	public void setLayerForGridLines(int layer) {
	}

	public void setLayoutOptimizeBoundary(Integer boundaryType) {
	}

	public void setMouseOverActivitiesOntop(boolean ontop) {
	}

	public void setSelectedActivitiesOntop(boolean ontop) {
	}

	public void setSelectionMousePressedPaint(Paint paint) {
	}

	public void setSelectionPaint(Paint paint) {
	}

	public void setShowNoFitIcon(boolean show) {
	}
}

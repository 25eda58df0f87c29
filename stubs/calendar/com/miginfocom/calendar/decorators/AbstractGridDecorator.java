// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.decorators;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.DateGrid;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

/**
 * Paints over the grid of a date area; decorators with a lower layer paint first.
 */
public abstract class AbstractGridDecorator {

	private final DefaultDateArea dateArea;
	private final int layer;

	protected AbstractGridDecorator(DefaultDateArea dateArea, int layer) {
		this.dateArea = dateArea;
		this.layer = layer;
	}

	public DefaultDateArea getDateArea() {
		return dateArea;
	}

	public int getLayer() {
		return layer;
	}

	public DateGrid getGrid() {
		return dateArea.getDateGrid();
	}

	/**
	 * @param bounds the bounds of the date area
	 */
	public abstract void doPaint(Graphics2D graphics, Rectangle bounds);

	public void dispose() {
	}

	/**
	 * Called when the grid has been made again.
	 */
	public void gridChanged(PropertyChangeEvent evt) {
	}
}

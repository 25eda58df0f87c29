// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.ashape.interaction.MouseInteractionListener;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How activities look in the date areas of its paint context: title and text templates
 * ("$startTime$", "$summary$"), fonts, the prefix of its shape names and extra shapes. Settings
 * of shadows, corners and places are accepted and not used by this plain drawing.
 */
public class ActivityAShapeBean {

	private static final Map<String, ActivityAShapeBean> BY_CONTEXT = new HashMap<String, ActivityAShapeBean>();

	private String shapeNamePrefix = "";
	private String titleTemplate;
	private String textTemplate;
	private Font titleFont;
	private Font textFont;
	private Color titleForeground;
	private final List<AShape> subShapes = new ArrayList<AShape>();
	private final List<MouseInteractionListener> mouseListeners = new ArrayList<MouseInteractionListener>();

	/**
	 * @return the bean last given this paint context, or null
	 */
	public static synchronized ActivityAShapeBean forPaintContext(String context) {
		return context != null ? BY_CONTEXT.get(context) : null;
	}

	public void setPaintContext(String context) {
		synchronized (ActivityAShapeBean.class) {
			BY_CONTEXT.put(context, this);
		}
	}

	public String getShapeNamePrefix() {
		return shapeNamePrefix;
	}

	public void setShapeNamePrefix(String prefix) {
		this.shapeNamePrefix = prefix;
	}

	public String getTitleTemplate() {
		return titleTemplate;
	}

	public void setTitleTemplate(String template) {
		this.titleTemplate = template;
	}

	public String getTextTemplate() {
		return textTemplate;
	}

	public void setTextTemplate(String template) {
		this.textTemplate = template;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(Font font) {
		this.titleFont = font;
	}

	public Font getTextFont() {
		return textFont;
	}

	public void setTextFont(Font font) {
		this.textFont = font;
	}

	public Color getTitleForeground() {
		return titleForeground;
	}

	public void setTitleForeground(Color color) {
		this.titleForeground = color;
	}

	public List<AShape> getSubShapes() {
		return subShapes;
	}

	public void addSubShape(AShape shape) {
		subShapes.add(shape);
	}

	public void addMouseInteractionListener(MouseInteractionListener l) {
		mouseListeners.add(l);
	}

	public void fireMouseInteraction(MouseInteractionEvent e) {
		for (MouseInteractionListener l : new ArrayList<MouseInteractionListener>(mouseListeners)) {
			l.mouseInteracted(e);
		}
	}

	public void setCornerRadius(double radius) {
	}

	public void setOutlineStrokeWidth(float width) {
	}

	public void setOutlinePaint(Paint paint) {
	}

	public void setRepaintPadding(Insets insets) {
	}

	public void setShadowCornerRadius(double radius) {
	}

	public void setShadowPaint(Paint paint) {
	}

	public void setShadowPlaceRect(AbsRect rect) {
	}

	public void setShadowSliceSize(int size) {
	}

	public void setTextPlaceRect(AbsRect rect) {
	}

	public void setTitlePlaceRect(AbsRect rect) {
	}

	public void setBackgroundPlaceRect(AbsRect rect) {
	}

	public void setResizeHandles(int handles) {
	}

	public void setTitleAlignX(AtRefNumber x) {
	}

	public void setTitleAlignY(AtRefNumber y) {
	}
}

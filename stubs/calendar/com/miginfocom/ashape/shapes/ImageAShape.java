// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.shapes;

import com.miginfocom.util.gfx.geometry.AbsRect;

import javax.swing.Icon;

/**
 * An icon drawn on an activity. It is hidden unless an A_VISIBILITY override shows it.
 */
public class ImageAShape extends AShape {

	private final Icon icon;
	private final AbsRect place;

	public ImageAShape(String name, Icon icon, AbsRect place) {
		super(name);
		this.icon = icon;
		this.place = place;
	}

	public Icon getIcon() {
		return icon;
	}

	public AbsRect getPlace() {
		return place;
	}
}

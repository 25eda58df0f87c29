// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.shapes;

import com.miginfocom.ashape.Visibility;
import com.miginfocom.util.PropertyKey;

import java.awt.Font;
import java.awt.Paint;

/**
 * A named part of an activity's look. The A_ keys name the attributes that overrides may set.
 */
public abstract class AShape {

	public static final PropertyKey A_TEXT = PropertyKey.getKey("text", String.class);
	public static final PropertyKey A_FONT = PropertyKey.getKey("font", Font.class);
	public static final PropertyKey A_PAINT = PropertyKey.getKey("paint", Paint.class);
	public static final PropertyKey A_VISIBILITY = PropertyKey.getKey("visibility", Visibility.class);

	private final String name;

	protected AShape(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape;

/**
 * Whether a shape is drawn.
 */
public final class Visibility {

	public static final Visibility TRUE = new Visibility(true);
	public static final Visibility FALSE = new Visibility(false);

	private final boolean visible;

	private Visibility(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}

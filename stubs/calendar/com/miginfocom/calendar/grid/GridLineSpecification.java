// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.grid;

/**
 * The grid lines along the primary dimension (between cells), the secondary one (between wraps)
 * and, optionally, time.
 */
public class GridLineSpecification {

	private final DefaultGridLineProvider primary;
	private final DefaultGridLineProvider secondary;

	public GridLineSpecification(DefaultGridLineProvider primary, DefaultGridLineProvider secondary) {
		this(primary, secondary, null);
	}

	public GridLineSpecification(DefaultGridLineProvider primary, DefaultGridLineProvider secondary, DefaultGridLineProvider time) {
		this.primary = primary;
		this.secondary = secondary;
	}

	public DefaultGridLineProvider getPrimary() {
		return primary;
	}

	public DefaultGridLineProvider getSecondary() {
		return secondary;
	}
}

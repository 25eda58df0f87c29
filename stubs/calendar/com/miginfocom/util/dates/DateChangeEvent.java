// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

import java.util.EventObject;

/**
 * A change of a date area's visible range (type VISIBLE) or selected range (type SELECTED).
 */
public class DateChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int VISIBLE = 1;
	public static final int SELECTED = 2;

	private final int type;
	private final ImmutableDateRange oldRange;
	private final ImmutableDateRange newRange;

	public DateChangeEvent(Object source, int type, ImmutableDateRange oldRange, ImmutableDateRange newRange) {
		super(source);
		this.type = type;
		this.oldRange = oldRange;
		this.newRange = newRange;
	}

	public int getType() {
		return type;
	}

	public ImmutableDateRange getOldRange() {
		return oldRange;
	}

	public ImmutableDateRange getNewRange() {
		return newRange;
	}
}

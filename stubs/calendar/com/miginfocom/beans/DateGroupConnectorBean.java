// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

/**
 * Connects a date spinner to a date area: stepping the spinner moves the area's visible range by
 * count boundaries of a type.
 */
public class DateGroupConnectorBean {

	private int boundaryType;
	private DateAreaBean connectedDateArea;
	private int expandCount = 1;

	public int getBoundaryType() {
		return boundaryType;
	}

	public void setBoundaryType(int boundaryType) {
		this.boundaryType = boundaryType;
	}

	public DateAreaBean getConnectedDateArea() {
		return connectedDateArea;
	}

	public void setConnectedDateArea(DateAreaBean area) {
		this.connectedDateArea = area;
	}

	public int getExpandCount() {
		return expandCount;
	}

	public void setExpandCount(int count) {
		this.expandCount = count;
	}
}

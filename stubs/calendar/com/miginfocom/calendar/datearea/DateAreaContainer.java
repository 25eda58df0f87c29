// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.datearea;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel holding a date area in its centre, with room for headers around it.
 */
public class DateAreaContainer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DefaultDateArea dateArea = new DefaultDateArea();

	public DateAreaContainer() {
		super(new BorderLayout());
		add(dateArea, BorderLayout.CENTER);
	}

	public DefaultDateArea getDateArea() {
		return dateArea;
	}
}

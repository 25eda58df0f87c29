// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Shows the start of the connected date area's visible range and steps it back or on.
 */
public class DateSpinnerBean extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel label = new JLabel("", SwingConstants.CENTER);
	private DateGroupConnectorBean connector;
	private String dateFormat = "yyyy";

	public DateSpinnerBean() {
		super(new BorderLayout());
		setOpaque(false);
		JButton previous = new JButton("<");
		JButton next = new JButton(">");
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step(-1);
			}
		});
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step(1);
			}
		});
		add(previous, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
		add(next, BorderLayout.EAST);
	}

	private void step(int direction) {
		if (connector == null || connector.getConnectedDateArea() == null) {
			return;
		}
		ImmutableDateRange range = connector.getConnectedDateArea().getDateArea().getVisibleDateRange();
		Calendar start = range.getStart(), end = range.getEnd();
		BoundaryRounder.add(start, connector.getBoundaryType(), direction * connector.getExpandCount());
		BoundaryRounder.add(end, connector.getBoundaryType(), direction * connector.getExpandCount());
		connector.getConnectedDateArea().getDateArea().setVisibleDateRange(new ImmutableDateRange(start.getTimeInMillis(), end.getTimeInMillis(), false, range.getTimeZone(), range.getLocale()));
		updateLabel();
	}

	private void updateLabel() {
		if (connector != null && connector.getConnectedDateArea() != null) {
			label.setText(new SimpleDateFormat(dateFormat).format(connector.getConnectedDateArea().getDateArea().getVisibleDateRange().getStartTime()));
		}
	}

	public void setDateGroupConnector(DateGroupConnectorBean connector) {
		this.connector = connector;
		updateLabel();
	}

	public void setDateFormatString(String format) {
		this.dateFormat = format;
		updateLabel();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (label != null) {
			label.setFont(font);
		}
	}

	/**
	 * @param field the Calendar field stepped; the connector's boundary type is used instead
	 */
	public void setCalendarField(int field) {
	}

	public void setAlignment(int alignment) {
	}

	public void setArrowShadowColor(Color color) {
	}

	public void setArrowSize(int size) {
	}

	public void setEditable(boolean editable) {
	}

	public void setEditorBorder(Border border) {
		label.setBorder(border);
	}
}

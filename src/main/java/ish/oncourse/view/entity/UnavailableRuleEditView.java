/*
 * Builds the editor for an unavailability rule as a MigLayout flow without a grid: each "newline"
 * starts a row, and other components follow on the same row. The rows hold the busy period's
 * all-day flag, its start and end, a repeat choice, an interval with a frequency, an end option
 * with a repetition count, an until date, a description and a save button. The three date fields
 * are read-only and share two formatter instances, which setAllDay switches between date-only and
 * date-and-time display. Because of hidemode 3, any component made invisible takes no space.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.util.DateFormatter;
import ish.util.DateTimeFormatter;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

public class UnavailableRuleEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	public static int MINIMUM_WIDTH = 220;
	/**
	 * Used as the property key of the panel itself, and set first in initComponents.
	 */
	public static String UNAVAILABLE_RULE_EDITOR = "unavailable-rule-editor";
	private TextFieldWithLabel startDate;
	private TextFieldWithLabel endDate;
	private TextFieldWithLabel untilDate;

	private DateFormatter dateFormatter;
	private DateTimeFormatter dateTimeFormatter;
	
	public UnavailableRuleEditView(ViewController controller) {
		super(controller);
		// Created once per view and shared by the three date fields; setAllDay points those fields
		// at one or the other.
		dateFormatter = new DateFormatter();
		dateTimeFormatter = new DateTimeFormatter();
		initComponents();

	}

	private void initComponents() {

		setPropertyKey(UNAVAILABLE_RULE_EDITOR);
		setLayout(new MigLayout("nogrid, insets 0, hidemode 3", "", ""));

		LabelComponent firstBusyLabel = new LabelComponent();
		firstBusyLabel.setLabelText("First busy period");
		firstBusyLabel.setFont(StyleManager.EntryFieldFont);
		add(firstBusyLabel, "newline 10");
		
		CheckBox allDayCheckBox = new CheckBox();
		allDayCheckBox.setLabelText("all day");
		allDayCheckBox.setPropertyKey("allDay");
		add(allDayCheckBox, "");
		
		startDate = new TextFieldWithLabel();
		startDate.setEditable(false);
		startDate.setLabelText("Starts");
		startDate.setPropertyKey("startDateTime");
		// width 220:: sets only a 220-pixel minimum and leaves the preferred and maximum widths
		// free.
		add(startDate, "newline, width 220::");

		endDate = new TextFieldWithLabel();
		endDate.setEditable(false);
		endDate.setLabelText("Ends");
		endDate.setPropertyKey("endDateTime");
		add(endDate, "newline, width 220::");

		LabelComponent repeatLabel = new LabelComponent();
		repeatLabel.setLabelText("Repeat");
		repeatLabel.setFont(StyleManager.EntryFieldFont);
		add(repeatLabel, "newline 10");

		ComboBox standardRepeatBox = new ComboBox();
		standardRepeatBox.setLabelText("");
		standardRepeatBox.setPropertyKey("standard_repeat_value");
		add(standardRepeatBox, "");

		LabelComponent everyLabel = new LabelComponent();
		everyLabel.setLabelText("every");
		everyLabel.setPropertyKey("REPEAT_EVERY_LABEL");
		everyLabel.setFont(StyleManager.EntryFieldFont);
		add(everyLabel, "newline");

		TextFieldWithLabel recurrenceIntervalField = new TextFieldWithLabel();
		recurrenceIntervalField.setLabelText("");
		recurrenceIntervalField.setPropertyKey("recurrenceInterval");
		// w 25! fixes the interval field at exactly 25 pixels; the repetition count field further
		// down is fixed at 35 the same way.
		add(recurrenceIntervalField, "w 25!");

		ComboBox recurrenceFrequencyBox = new ComboBox();
		recurrenceFrequencyBox.setLabelText("");
		recurrenceFrequencyBox.setPropertyKey("recurrenceFrequency");
		add(recurrenceFrequencyBox, "");

		LabelComponent endLabel = new LabelComponent();
		endLabel.setLabelText("end");
		endLabel.setFont(StyleManager.EntryFieldFont);
		endLabel.setPropertyKey("END_LABEL");
		add(endLabel, "newline");

		ComboBox endOptionBox = new ComboBox();
		endOptionBox.setLabelText("");
		endOptionBox.setPropertyKey("END_OPTION");
		add(endOptionBox, "");

		TextFieldWithLabel repetitionCountField = new TextFieldWithLabel();
		repetitionCountField.setLabelText("");
		repetitionCountField.setPropertyKey("repetitionCount");
		add(repetitionCountField, "w 35!");

		LabelComponent timesLabel = new LabelComponent();
		timesLabel.setLabelText("times");
		timesLabel.setPropertyKey("TIMES_LABEL");
		timesLabel.setFont(StyleManager.EntryFieldFont);
		add(timesLabel, "");

		untilDate = new TextFieldWithLabel();
		untilDate.setEditable(false);
		untilDate.setLabelText("");
		untilDate.setPropertyKey("untilDateTime");
		add(untilDate, "newline, width 150::");
		

		TextAreaWithLabel explanationArea = new TextAreaWithLabel();
		explanationArea.setLabelText("Description");
		explanationArea.setMinimumSize(new Dimension(250, 60));
		explanationArea.setPropertyKey("explanation");
		add(explanationArea, "newline 10, width 220::");

		Button saveButton = new Button();
		saveButton.setLabelText("Save");
		saveButton.setPropertyKey("SAVE_UNAVAILABLE_RULE");
		add(saveButton, "newline 20, width 220::");

		// This minimum of 500 by 400 covers the whole panel and is separate from the per-field
		// minimums above.
		setMinimumSize(new Dimension(500, 400));
	}
	
	/**
	 * Only Boolean.TRUE selects date-only formatting; false and null both fall through to the
	 * date-and-time formatter, so setAllDay(null) shows start, end and until with their times. The
	 * method depends on initComponents having run, because that is where the three fields are
	 * assigned.
	 */
	public void setAllDay(Boolean b) {
		if (Boolean.TRUE.equals(b)) {
			startDate.setFormatter(dateFormatter);
			endDate.setFormatter(dateFormatter);
			untilDate.setFormatter(dateFormatter);
		}
		else {
			startDate.setFormatter(dateTimeFormatter);
			endDate.setFormatter(dateTimeFormatter);
			untilDate.setFormatter(dateTimeFormatter);
		}
	}
}

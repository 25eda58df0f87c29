/*
 * Shows a tutor's payroll details and their class list. The constructor defines the class columns
 * (start, end, course, site and room, reached through relationship paths) and four labelled text
 * fields. A checkbox keyed "display_current_classes_for_tutor" is also added. Everything is placed
 * in a two-column MigLayout whose last row holds the list and takes the spare height.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.CourseClass;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ContactTutorClassesTab extends JPanel {
	private static final long serialVersionUID = 1L;

	private PersistentObjectTableColumnModel courseClassListModel;

	public ContactTutorClassesTab() {
		super();
		setOpaque(false);

		courseClassListModel = new PersistentObjectTableColumnModel(CourseClass.class);
		courseClassListModel.addColumn(new PersistentObjectTableColumn("startDateTime", "Starts"));
		courseClassListModel.addColumn(new PersistentObjectTableColumn("endDateTime", "Ends"));
		courseClassListModel.addColumn(new PersistentObjectTableColumn("course.name", "Course"));
		courseClassListModel.addColumn(new PersistentObjectTableColumn("room.site.name", "Site"));
		courseClassListModel.addColumn(new PersistentObjectTableColumn("room.name", "Room"));

		// Unlike the student sublists, this one is created without a KeyCode, and it loses its add
		// and remove actions.
		SubrecordList courseClassesList = new SubrecordList<CourseClass>();
		courseClassesList.setAddButtonAction(null);
		courseClassesList.setRemoveButtonAction(null);
		courseClassesList.setPropertyKey("tutor.courseClasses");
		courseClassesList.setTableModel(new PersistentObjectTableModel<CourseClass>(courseClassListModel));

		CheckBox currentClassesOnlyBox = new CheckBox();
		currentClassesOnlyBox.setLabelText("Display only current classes");
		currentClassesOnlyBox.setPropertyKey("display_current_classes_for_tutor");

		TextFieldWithLabel tfnField = new TextFieldWithLabel();
		tfnField.setLabelText("Tax file number");
		tfnField.setPropertyKey("tfn");

		TextFieldWithLabel payrollReferenceField = new TextFieldWithLabel();
		payrollReferenceField.setLabelText("Payroll reference number");
		payrollReferenceField.setPropertyKey("tutor.payrollRef");

		TextFieldWithLabel dateStartedField = new TextFieldWithLabel();
		dateStartedField.setPropertyKey("tutor.dateStarted");
		dateStartedField.setLabelText("Date started");

		TextFieldWithLabel dateFinishedField = new TextFieldWithLabel();
		dateFinishedField.setLabelText("Date finished");
		dateFinishedField.setPropertyKey("tutor.dateFinished");

		// Two columns separated by an 8-pixel gap. The first three rows size to their content, and
		// the fourth row grows and fills, which is the row the class list lands in.
		setLayout(new MigLayout("wrap 2", "[fill]8[grow]", "[][][][grow, fill]"));
		// The fields get a fixed width of 160 pixels. Tax file number and payroll reference share
		// row 0, and the date fields share row 1. "gapafter push" pushes the leftover width to the
		// right of each pair, and "wrap" starts the next row.
		add(tfnField, "w 160!");
		add(payrollReferenceField, "w 160!, gapafter push, wrap");
		add(dateStartedField, " w 160!");
		add(dateFinishedField, "w 160!, gapafter push, wrap");
		// Each "span 2" item fills a full row: the checkbox takes row 2 and the list row 3.
		add(currentClassesOnlyBox, "span 2, growx");
		add(courseClassesList, "span 2, growx");
	}
}

/*
 * Shows a student's enrolments above their outcomes in a vertical split pane, as two
 * read-only-style sublists. The constructor builds an enrolment column model from relationship
 * paths and takes the outcome columns from Outcome.createTableColumnModel(false). Both lists are
 * bound by property keys under "student." and placed in the centre of a BorderLayout.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Outcome;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CustomComponent;
import ish.view.components.SplitPane;
import ish.view.components.SubrecordList;

import java.awt.BorderLayout;

import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class ContactStudentEnrolmentsTab extends CustomComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Five columns whose paths walk relationships, for example "invoiceLine.invoice.invoiceNumber"
	 * reads the invoice number through the enrolment's invoice line.
	 */
	private PersistentObjectTableColumnModel enrolmentListModel;

	public ContactStudentEnrolmentsTab() {
		super();
		// create enrolment list model
		enrolmentListModel = new PersistentObjectTableColumnModel(Enrolment.class);
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("invoiceLine.invoice.invoiceNumber", "Invoice #"));
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("courseClass.course.code", "Course code"));
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("courseClass.code", " Class code"));
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("courseClass.course.name", "Course name"));
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("status", "Status"));

		setLayout(new BorderLayout());
		setIsContainer(true);
		setPropertyKey("enrolment_panel");

		SubrecordList enrolmentsList = new SubrecordList<Enrolment>(KeyCode.ENROLMENT);
		enrolmentsList.setTableModel(new PersistentObjectTableModel<Enrolment>(enrolmentListModel));
		enrolmentsList.setPropertyKey("student.enrolments");
		// Setting the add and remove actions to null removes those actions, so enrolments can be
		// viewed here but not created or deleted. The outcomes list also has its record-loading
		// action set to null.
		enrolmentsList.setEditable(false);
		enrolmentsList.setAddButtonAction(null);
		enrolmentsList.setRemoveButtonAction(null);

		SubrecordList outcomesList = new SubrecordList<Outcome>(KeyCode.OUTCOMES);
		outcomesList.setPropertyKey("student.outcomes");
		outcomesList.setTableModel(new PersistentObjectTableModel<Outcome>(Outcome.createTableColumnModel(false)));
		outcomesList.setAddButtonAction(null);
		outcomesList.setRemoveButtonAction(null);
		outcomesList.setLoadRecordAction(null);

		SplitPane splitPane = new SplitPane();
		// A resize weight of .5 splits any extra height equally between the two lists when the
		// pane is resized.
		splitPane.setResizeWeight(.5);
		splitPane.setOpaque(false);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(new EmptyBorder(0, 20, 0, 20));
		splitPane.setTopComponent(enrolmentsList);
		splitPane.setBottomComponent(outcomesList);
		splitPane.setDividerLocation(0.5);

		add(splitPane, BorderLayout.CENTER);
	}

}

/*
 * Shows a label above a column of radio buttons that choose which kind of related records to find,
 * from invoices through mailing lists. The last option sits beside a relation-type combo box. All
 * ten radio buttons share the property key choice, and each carries a different
 * FindRelatedRecordsController constant as its selected value, so which button is selected decides
 * the value under that key. The components exist only as locals in initComponents.
 */
package ish.oncourse.view.find;

import ish.oncourse.controller.find.FindRelatedRecordsController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class FindRelatedRecordsView extends ViewPanel {
	public FindRelatedRecordsView(FindRelatedRecordsController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		LabelComponent label = new LabelComponent();
		RadioButton invoicesRB = new RadioButton();
		RadioButton enrolmentsRB = new RadioButton();
		RadioButton classesEnrolledRB = new RadioButton();
		RadioButton classesTaughtRB = new RadioButton();
		RadioButton waitingListsRB = new RadioButton();
		RadioButton membershipRB = new RadioButton();
		RadioButton transactionsRB = new RadioButton();
		RadioButton certificateRB = new RadioButton();
		RadioButton mailingListRB = new RadioButton();
		RadioButton relatedRB = new RadioButton();
		ComboBox relationTypeCB = new ComboBox();

		label.setPropertyKey("label");
		label.setFont(StyleManager.EntryFieldFont);

		invoicesRB.setPropertyKey("choice");
		invoicesRB.setSelectedValue(FindRelatedRecordsController.INVOICES);
		invoicesRB.setLabelText("Invoices");
		
		enrolmentsRB.setPropertyKey("choice");
		enrolmentsRB.setSelectedValue(FindRelatedRecordsController.ENROLMENTS);
		enrolmentsRB.setLabelText("Enrolments");

		classesEnrolledRB.setPropertyKey("choice");
		classesEnrolledRB.setSelectedValue(FindRelatedRecordsController.CLASSES_ENROLLED);
		classesEnrolledRB.setLabelText("Classes enrolled");
		
		classesTaughtRB.setPropertyKey("choice");
		classesTaughtRB.setSelectedValue(FindRelatedRecordsController.CLASSES_TAUGHT);
		classesTaughtRB.setLabelText("Classes taught");

		waitingListsRB.setPropertyKey("choice");
		waitingListsRB.setSelectedValue(FindRelatedRecordsController.WAITING_LISTS);
		waitingListsRB.setLabelText("Waiting lists");
		
		membershipRB.setPropertyKey("choice");
		membershipRB.setSelectedValue(FindRelatedRecordsController.MEMBERSHIP);
		membershipRB.setLabelText("Memberships");

		transactionsRB.setPropertyKey("choice");
		transactionsRB.setSelectedValue(FindRelatedRecordsController.TRANSACTIONS);
		transactionsRB.setLabelText("Transactions");

		certificateRB.setPropertyKey("choice");
		certificateRB.setSelectedValue(FindRelatedRecordsController.CERTIFICATES);
		certificateRB.setLabelText("Certificates");

		mailingListRB.setPropertyKey("choice");
		mailingListRB.setSelectedValue(FindRelatedRecordsController.MAILING_LISTS);
		mailingListRB.setLabelText("Mailing lists");

		relatedRB.setPropertyKey("choice");
		relatedRB.setSelectedValue(FindRelatedRecordsController.RELATED);
		relatedRB.setLabelText("Contacts related as");

		relationTypeCB.setPropertyKey("relation_type");
		// When no relation type is chosen, the combo shows All related contacts; snapping back to
		// that entry is turned off.
		relationTypeCB.setUnselectedKey("All related contacts");
		relationTypeCB.setLabelText("");
		relationTypeCB.setSnapsToUnselectedKey(false);
		
		// With wrap 1, each add takes its own row, with 40-pixel side and top insets. The eleven
		// row slots match the label, nine single buttons and the shared last row. The trailing
		// push takes spare height, so the options stay at the top.
		setLayout(new MigLayout("wrap 1", "40[]40", "40[][][][][][][][][][][]push"));
		add(label);
		add(invoicesRB);
		add(enrolmentsRB);
		add(classesEnrolledRB);
		add(classesTaughtRB);
		add(waitingListsRB);
		add(membershipRB);
		add(transactionsRB);
		add(certificateRB);
		add(mailingListRB);
		// split 2 puts the relation-type combo in the same cell as this radio button, so both
		// share the eleventh row.
		add(relatedRB, "split 2");
		add(relationTypeCB);
	}
}

/*
 * Builds the certificate edit form in a MigLayout grid. It holds a student lookup with suburb and
 * birth date, the qualification picked either by national code or by title with its level, and two
 * radio buttons choosing statement of attainment or qualification. Below these come an outcomes
 * sub-list and public and private notes. Existing certificates also get read-only number, printed
 * and revoked fields, which new ones do not.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.components.RadioButton;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;

public class CertificateEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Captured before initComponents runs, because initComponents reads it to decide whether to
	 * add the three read-only fields.
	 */
	private final boolean isNewRecord;

	/**
	 * Create new instance of CertificateEditView
	 * 
	 * @param controller
	 */
	public CertificateEditView(EditController<?> controller) {
		super(controller);
		isNewRecord = controller.isNewRecord();
		initComponents();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initComponents() {
		// Every column fills and grows. The last rows carry grow constraints so the outcomes list
		// and note areas take the extra height, each with a minimum set in its own add constraint.
		setLayout(new MigLayout("", "fill, grow", "[][][][][grow][fill, grow][fill, grow]"));

		ClairvoyanceField<Contact> contactField = new ClairvoyanceField<Contact>(Contact.class);
		contactField.setLabelText("Student name");
		contactField.setDisplayFieldPropertyKey("lastName");
		contactField.setPropertyKey("contact_prop");
		// Limits choices to contacts flagged as students and not flagged as companies. A contact
		// with isStudent true and isCompany false appears; one with both true does not.
		contactField.setExpression(ExpressionFactory.noMatchExp("isCompany", true).andExp(
				ExpressionFactory.matchExp("isStudent", true)));
		add(contactField, "newline");

		TextFieldWithLabel suburbField = new TextFieldWithLabel();
		suburbField.setLabelText("Suburb");
		suburbField.setPropertyKey("student.contact.suburb");
		add(suburbField);

		TextFieldWithLabel birthDateField = new TextFieldWithLabel();
		birthDateField.setEditable(false);
		birthDateField.setLabelText("Date of birth");
		birthDateField.setPropertyKey("student.contact.birthDate");
		add(birthDateField);

		ClairvoyanceField<Qualification> nationalCodeField = new ClairvoyanceField<Qualification>(Qualification.class);
		nationalCodeField.setLabelText("National code");
		nationalCodeField.setDisplayFieldPropertyKey("nationalCode");
		// This lookup and the title lookup below share the key qualification, so one qualification
		// is shown by national code here and by title there.
		nationalCodeField.setPropertyKey("qualification");
		add(nationalCodeField, "newline");

		ClairvoyanceField<Qualification> qualificationField = new ClairvoyanceField<Qualification>(Qualification.class);
		qualificationField.setLabelText("Qualification");
		qualificationField.setDisplayFieldPropertyKey("title");
		qualificationField.setPropertyKey("qualification");
		add(qualificationField);

		TextFieldWithLabel levelField = new TextFieldWithLabel();
		levelField.setEditable(false);
		levelField.setLabelText("Level");
		levelField.setPropertyKey("qualification.level");
		add(levelField);

		RadioButton radioButton1 = new RadioButton();
		radioButton1.setLabelText("Statement of Attainment");
		// Both radio buttons share the key isQualification and differ only in their selected
		// value: FALSE for a statement of attainment, TRUE for a qualification.
		radioButton1.setPropertyKey("isQualification");
		radioButton1.setSelectedValue(Boolean.FALSE);
		add(radioButton1, "newline");

		RadioButton radioButton2 = new RadioButton();
		radioButton2.setLabelText("Qualification");
		radioButton2.setPropertyKey("isQualification");
		radioButton2.setSelectedValue(Boolean.TRUE);
		add(radioButton2, "span");

		SubrecordList subrecordList1 = new SubrecordList(KeyCode.OUTCOMES);
		subrecordList1.setAddButtonAction("add_outcome_action");
		subrecordList1.setLabelText("Modules");
		subrecordList1.setLoadRecordAction("ROW_SELECTED_ACTION");
		subrecordList1.setObjectClass(Outcome.class);
		subrecordList1.setPropertyKey("outcomes");
		// Columns come from Outcome's own column model. The raw table model is why initComponents
		// suppresses unchecked and rawtypes warnings. Add and remove use named actions, while the
		// select-record action is set to null.
		subrecordList1.setTableModel(new PersistentObjectTableModel(Outcome.createTableColumnModel(false)));
		subrecordList1.setRemoveButtonAction("remove_outcome_action");
		subrecordList1.setSelectRecordAction(null);
		// span and grow give the list the full width and at least 200 pixels of height; the two
		// note areas below get at least 80 each.
		add(subrecordList1, "newline, height 200::, span, grow");

		TextAreaWithLabel textAreaComponent1 = new TextAreaWithLabel();
		textAreaComponent1.setPropertyKey("publicNotes");
		textAreaComponent1.setLabelText("Public (printed) notes");
		add(textAreaComponent1, "newline, height 80::, span, grow");

		TextAreaWithLabel textAreaComponent2 = new TextAreaWithLabel();
		textAreaComponent2.setPropertyKey("privateNotes");
		textAreaComponent2.setLabelText("Private notes");
		add(textAreaComponent2, "newline, height 80::, span, grow");

		// The certificate number, print date and revoke date are display-only and are added only
		// for records that already exist.
		if (!isNewRecord) {
			TextFieldWithLabel certificateNumberField = new TextFieldWithLabel();
			certificateNumberField.setEditable(false);
			certificateNumberField.setPropertyKey("certificateNumber");
			certificateNumberField.setLabelText("Certificate number");
			add(certificateNumberField, "newline");

			TextFieldWithLabel printedOnField = new TextFieldWithLabel();
			printedOnField.setEditable(false);
			printedOnField.setLabelText("Printed on");
			printedOnField.setPropertyKey("printedOn");
			add(printedOnField);

			TextFieldWithLabel revokedOnField = new TextFieldWithLabel();
			revokedOnField.setEditable(false);
			revokedOnField.setLabelText("Revoked on");
			revokedOnField.setPropertyKey("revokedOn");
			add(revokedOnField);
		}
		
		// Forces a 500-pixel minimum width while keeping the minimum height the layout reports
		// once all components are added.
		setMinimumSize(new Dimension(500, (int) this.getMinimumSize().getHeight()));
	}

}

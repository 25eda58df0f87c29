/*
 * Builds a two-column form of the student's AVETMISS details: personal, language and schooling
 * fields on the left, and overseas residency, passport and visa fields on the right. All the work
 * happens once, in the constructor, through createAvetmissPanel. Each input is given a property
 * key, mostly a dotted path starting with "student.", and a visible label. After construction
 * nothing is rebuilt or rewired, so the component set and its order are fixed.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Language;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ContactStudentAvetmissTab extends CustomComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * The component is marked as a container under the key "avetmiss_panel" before the child
	 * fields are created and added.
	 */
	public ContactStudentAvetmissTab() {
		super();
		setOpaque(false);
		setIsContainer(true);
		setPropertyKey("avetmiss_panel");
		createAvetmissPanel();
	}

	/**
	 * Create the panel with avetmiss properties of the student.
	 */
	private void createAvetmissPanel() {
		// MigLayout gives two columns that both fill and grow, with cells aligned to the top;
		// "wrap 2" puts personalPanel on the left and residencyPanel on the right.
		setLayout(new MigLayout("wrap 2, top", "[fill, grow][fill,grow]", "[top,grow]"));
		// Country records are shown by their "name" property, and the link icon is hidden. The
		// 4-pixel left border lines this field up with the other labelled fields; the residency
		// country field further down gets no such border.
		ClairvoyanceField countryOfBirthField = new ClairvoyanceField<Country>(Country.class);
		countryOfBirthField.setShowLinkIcon(false);
		countryOfBirthField.setPropertyKey("student.countryOfBirth");
		countryOfBirthField.setDisplayFieldPropertyKey("name");
		countryOfBirthField.setLabelText("Country of birth");
        countryOfBirthField.setBorder(new EmptyBorder(new Insets(0, 4, 0, 0)));

		// The checkbox is created here but added first to residencyPanel, not to personalPanel.
		CheckBox overseasStudentBox = new CheckBox();
		overseasStudentBox.setPropertyKey("student.isOverseasClient");
		overseasStudentBox.setLabelText("Overseas student");

		ComboBox indigenousStatusBox = new ComboBox();
		indigenousStatusBox.setPropertyKey("student.indigenousStatus");
		indigenousStatusBox.setLabelText("Indigenous status");

		ComboBox englishProficiencyBox = new ComboBox();
		englishProficiencyBox.setPropertyKey("student.englishProficiency");
		englishProficiencyBox.setLabelText("Proficiency in spoken English");

		ClairvoyanceField languageAtHomeField = new ClairvoyanceField<Language>(Language.class);
		languageAtHomeField.setShowLinkIcon(false);
		languageAtHomeField.setPropertyKey("student.language");
		languageAtHomeField.setDisplayFieldPropertyKey("name");
		languageAtHomeField.setLabelText("Language spoken at home");
        languageAtHomeField.setBorder(new EmptyBorder(new Insets(0, 4, 0, 0)));

		ComboBox priorEducationBox = new ComboBox();
		priorEducationBox.setPropertyKey("student.priorEducationCode");
		priorEducationBox.setLabelText("Prior educational achievement");

		ComboBox highestSchoolLevelBox = new ComboBox();
		highestSchoolLevelBox.setPropertyKey("student.highestSchoolLevel");
		highestSchoolLevelBox.setLabelText("Highest school level");

		TextFieldWithLabel yearSchoolCompletedField = new TextFieldWithLabel();
		yearSchoolCompletedField.setPropertyKey("student.yearSchoolCompleted");
		yearSchoolCompletedField.setLabelText("Achieved in year");

		ComboBox labourForceStatusBox = new ComboBox();
		labourForceStatusBox.setPropertyKey("student.labourForceStatus");
		labourForceStatusBox.setLabelText("Employment category");

		ComboBox disabilityTypeBox = new ComboBox();
		disabilityTypeBox.setPropertyKey("student.disabilityType");
		disabilityTypeBox.setLabelText("Disability type");
		
		TextFieldWithLabel uniqueLearnerIdentifierField = new TextFieldWithLabel();
		uniqueLearnerIdentifierField.setPropertyKey("student.uniqueLearnerIndentifier");
		PreferenceController.getController().getAvetmissJurisdiction();
		uniqueLearnerIdentifierField.setLabelText("Government student number (VIC/QLD)");

		JPanel personalPanel = new JPanel();
		personalPanel.setOpaque(false);
		// Placement follows from "wrap 2" plus the per-cell constraints. Country of birth takes
		// row 0 and "wrap" ends that row. Each "span 2" field fills a row of its own. Language
		// gets row 3. Highest school level and year completed share row 5, the only two fields
		// side by side. The identifier field sits alone in the last row.
		personalPanel.setLayout(new MigLayout("wrap 2", "[fill, grow]", "[]push"));
		add(personalPanel);
		// The add order below sets the visual order; moving a call or dropping a "wrap" or "span
		// 2" shifts every later field into other cells.
		personalPanel.add(countryOfBirthField, "wrap");
		personalPanel.add(indigenousStatusBox, "span 2");
		personalPanel.add(englishProficiencyBox, "span 2");
		personalPanel.add(languageAtHomeField, "wrap");
		personalPanel.add(priorEducationBox, "span 2");
		personalPanel.add(highestSchoolLevelBox);
		personalPanel.add(yearSchoolCompletedField);
		personalPanel.add(labourForceStatusBox, "span 2");
		personalPanel.add(disabilityTypeBox, "span 2");
		personalPanel.add(uniqueLearnerIdentifierField);

		JPanel residencyPanel = new JPanel();
		residencyPanel.setOpaque(false);
		// A single column, so each of the seven components added below gets its own row in the
		// order of the add calls; "push" after the row keeps them packed at the top.
		residencyPanel.setLayout(new MigLayout("wrap 1", "[fill, grow]", "[]push"));
		add(residencyPanel);

		ClairvoyanceField countryOfResidencyField = new ClairvoyanceField<Country>(Country.class);
		countryOfResidencyField.setShowLinkIcon(false);
		countryOfResidencyField.setPropertyKey("student.countryOfResidency");
		countryOfResidencyField.setDisplayFieldPropertyKey("name");
		countryOfResidencyField.setLabelText("Country of residency");

		TextFieldWithLabel passportNumberField = new TextFieldWithLabel();
		passportNumberField.setPropertyKey("student.passportNumber");
		passportNumberField.setLabelText("Passport number");

		TextFieldWithLabel visaTypeField = new TextFieldWithLabel();
		visaTypeField.setPropertyKey("student.visaType");
		visaTypeField.setLabelText("Visa type");

		TextFieldWithLabel visaNumberField = new TextFieldWithLabel();
		visaNumberField.setPropertyKey("student.visaNumber");
		visaNumberField.setLabelText("Visa number");

		TextFieldWithLabel visaExpiryDateField = new TextFieldWithLabel();
		visaExpiryDateField.setPropertyKey("student.visaExpiryDate");
		visaExpiryDateField.setLabelText("Visa expiry date");

		TextFieldWithLabel medicalInsuranceField = new TextFieldWithLabel();
		medicalInsuranceField.setPropertyKey("student.medicalInsurance");
		medicalInsuranceField.setLabelText("Overseas student health cover");

		// Overseas status comes first, ahead of the country, passport, visa and health cover
		// fields it relates to.
		residencyPanel.add(overseasStudentBox);
		residencyPanel.add(countryOfResidencyField);
		residencyPanel.add(passportNumberField);
		residencyPanel.add(visaTypeField);
		residencyPanel.add(visaNumberField);
		residencyPanel.add(visaExpiryDateField);
		residencyPanel.add(medicalInsuranceField);
	}
}

/*
 * Builds the discount editor: a name field above a tabbed panel whose tabs are Value (type,
 * amount, limits, dates and description), Students (who qualifies) and Classes (eligible classes).
 * initComponents creates the class list into a field first, then adds the tabs, building the other
 * two through mainPanel and studentPanel. The three column-model factories each return a
 * PersistentObjectTableColumnModel for one subrecord list. Each input is tied in only through its
 * property key string, and radio buttons that share a key carry different selected values for it.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.DiscountType;
import ish.oncourse.controller.EditController;
import ish.view.CustomComponentLoadingType;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class DiscountEditView extends ViewPanel
{
	private static final long serialVersionUID = 1L;
		
	/**
	 * Kept as a field, unlike the other lists, and shown as the Classes tab.
	 */
	private SubrecordList<CourseClass> courseClassList;
	
	public DiscountEditView(EditController<Discount> aController)
	{
		super(aController);
		
		initComponents();
	}
	
	/**
	 * @return the TableColumnModel for courseClassList
	 */
	private PersistentObjectTableColumnModel createColumnModelForCourseClass()
	{
		// Dotted keys such as "course.name" name a property of a related record; columns show in
		// the order added.
		PersistentObjectTableColumnModel courseClassColumnModel = new PersistentObjectTableColumnModel(CourseClass.class);
		
		PersistentObjectTableColumn column = new PersistentObjectTableColumn("uniqueCode", "Code");
		courseClassColumnModel.addColumn(column);
		
		column = new PersistentObjectTableColumn("course.name", "Name");
		courseClassColumnModel.addColumn(column);
		
		column = new PersistentObjectTableColumn("maximumPlaces", "Maximum places");
		courseClassColumnModel.addColumn(column);
		
		return courseClassColumnModel;
	}
	
	/**
	 * @return the TableColumnModel for discountConcessionTypeList
	 */
	private PersistentObjectTableColumnModel createColumnModelForConcessionType()
	{
		// A single column: the related concession type's name.
		PersistentObjectTableColumnModel discountConcessionTypeModel = new PersistentObjectTableColumnModel(DiscountConcessionType.class);
		
		PersistentObjectTableColumn column = new PersistentObjectTableColumn("concessionType.name", "Name");
		discountConcessionTypeModel.addColumn(column);
		
		return discountConcessionTypeModel;
	}
	
	/**
	 * @return the TableColumnModel for discountMembershipsList
	 */
	private PersistentObjectTableColumnModel createColumnModelForMemberships()
	{
		// Three columns, all read from the linked membership product: name, expiry type and expiry
		// days.
		PersistentObjectTableColumnModel discountMembershipsColumnModel = new PersistentObjectTableColumnModel(DiscountMembership.class);
		
		PersistentObjectTableColumn column = new PersistentObjectTableColumn("membershipProduct.name", "Name");
		discountMembershipsColumnModel.addColumn(column);
		column = new PersistentObjectTableColumn("membershipProduct.expiryType", "Expiry type");
		discountMembershipsColumnModel.addColumn(column);
		column = new PersistentObjectTableColumn("membershipProduct.expiryDays", "Expiry days");
		discountMembershipsColumnModel.addColumn(column);
		
		return discountMembershipsColumnModel;
	}
	
	private void initComponents()
	{
		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setLabelText("Discount name");
		name.setPropertyKey("name");
		
		//
		// Layout
		//
		setLayout(new MigLayout("wrap 1", "[grow]", "[][grow, fill]"));
		
		//
		// Course Classes List
		//
		courseClassList = new SubrecordList<CourseClass>();
		// The add button action is "add_class", records may be dropped onto the list, and the load
		// action is an empty string.
		courseClassList.setAddButtonAction("add_class");
		courseClassList.setDropAllowed(true);
		courseClassList.setLabelText("Eligible classes");
		courseClassList.setLoadRecordAction("");
		courseClassList.setObjectClass(CourseClass.class);
		courseClassList.setPropertyKey("courseClasses");
		courseClassList.setTableModel(new PersistentObjectTableModel<CourseClass>(createColumnModelForCourseClass()));

		//
		// Add name field, tabbed panel, classes list 
		//
		add(name, "growx");
		
		// Tab order follows the add calls below: Value, Students, Classes.
		TabbedPanel tabbedPanel = new TabbedPanel();
		add(tabbedPanel, "grow");
		
		tabbedPanel.add("Value", mainPanel());
		tabbedPanel.add("Students", studentPanel());
		tabbedPanel.add("Classes", courseClassList);
	}

	/**
	 * Returns a new panel on each call, holding the Value tab's inputs.
	 */
	private JPanel mainPanel()
	{
		// Non-opaque so the tab's background shows through; the two student panels are set the
		// same way.
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		
		//
		// Components
		//
		CheckBox isConcessionCheckBox = new CheckBox();
		// Tied to "isConcession" with negate set, yet labelled "Promotional code"; promoCode sits
		// beside it with no label of its own.
		isConcessionCheckBox.setPropertyKey("isConcession");
		isConcessionCheckBox.setLabelText("Promotional code");
		isConcessionCheckBox.setNegate(true);
		
		TextFieldWithLabel promoCode = new TextFieldWithLabel();
		promoCode.setLabelText(null);
		promoCode.setPropertyKey("code");
		
		TextFieldWithLabel validFrom = new TextFieldWithLabel();
		TextFieldWithLabel validTo = new TextFieldWithLabel();
		TextFieldWithLabel discountField = new TextFieldWithLabel();
		TextFieldWithLabel minimumField = new TextFieldWithLabel();
		TextFieldWithLabel maximumField = new TextFieldWithLabel();

		// These three radios share the "discountType" key, carrying PERCENT, DOLLAR and
		// FEE_OVERRIDE respectively.
		RadioButton percent = new RadioButton();
		RadioButton dollar = new RadioButton();
		RadioButton feeOverride = new RadioButton();
		
		TextAreaWithLabel publicDescription = new TextAreaWithLabel();
		
		CheckBox combineRadio = new CheckBox();		
		ComboBox rounding = new ComboBox();
		
		//
		// Configuration
		//
		validFrom.setLabelText("Valid from");
		validFrom.setPropertyKey("validFrom");
		
		validTo.setLabelText("Valid to");
		validTo.setPropertyKey("validTo");
		
		discountField.setLabelText("Discount value");
		discountField.setPropertyKey("discount_value");
		
		minimumField.setLabelText("Discount min");
		minimumField.setPropertyKey("discountMin");
		
		maximumField.setLabelText("Discount max");
		maximumField.setPropertyKey("discountMax");
				
		percent.setLabelText("Discount percent");
		percent.setPropertyKey("discountType");
		percent.setSelectedValue(DiscountType.PERCENT);

		dollar.setLabelText("Discount dollar");
		dollar.setPropertyKey("discountType");
		dollar.setSelectedValue(DiscountType.DOLLAR);

		feeOverride.setPropertyKey("discountType");
		feeOverride.setLabelText("Override fee");
		feeOverride.setSelectedValue(DiscountType.FEE_OVERRIDE);
				
		publicDescription.setLabelText("Public description");
		publicDescription.setPropertyKey("publicDescription");
		
		combineRadio.setLabelText("Can be combined with other discounts");
		combineRadio.setPropertyKey("combinationType");
				
		// Tied to "appliesAutomatically" and laid out on its own spanning row.
		CheckBox offerAutomatically = new CheckBox();
		offerAutomatically.setPropertyKey("appliesAutomatically");
		offerAutomatically.setLabelText("Offer automatically");
		
		rounding.setLabelText("Rounding");
		rounding.setPropertyKey("rounding");
		
		TextAreaWithLabel promotionalDescription = new TextAreaWithLabel();
		promotionalDescription.setPropertyKey("publicDescription");
		promotionalDescription.setLabelText("Public description");
		
		//
		// Layout
		//
		panel.setLayout(new MigLayout("wrap 4", "[][][][][grow]", "[][][][][][][grow, fill]"));
		
		// With wrap 4 and seven row brackets the rows fill as: checkbox and code; the three type
		// radios; value, rounding, min and max (four cells, so they wrap anyway); valid from and
		// to; offer automatically; combinable; then the description, whose seventh row grows and
		// fills.
		panel.add(isConcessionCheckBox);
		panel.add(promoCode, "wrap, w 150::");
		
		panel.add(percent);
		panel.add(dollar);
		panel.add(feeOverride, "wrap");
		
		// growx lets the value, rounding, minimum and maximum fields stretch across their cells.
		panel.add(discountField, "growx");
		panel.add(rounding, "growx");
		
		panel.add(minimumField, "growx");
		panel.add(maximumField, "growx, wrap");
		
		panel.add(validFrom, "growx");
		panel.add(validTo, "growx, wrap");
		
		panel.add(offerAutomatically, "span 4, grow, wrap");
		
		panel.add(combineRadio, "span 4, growx, wrap");

		// span 5 covers every column including the growing fifth, with a 300 by 300 pixel minimum.
		panel.add(promotionalDescription, "span 5, grow, w 300::, h 300::");
		
		return panel;
	}
	
	
	/**
	 * Builds the Students tab as two nested panels: an outer one holding the Anyone and Students
	 * with: radios, and an inner criteria panel.
	 */
	private JPanel studentPanel()
	{
		//
		// Components
		//
		RadioButton all = new RadioButton();
		RadioButton students = new RadioButton();
		
		Label daysRatioLabel = new Label();
		Label daysRatioLabel2 = new Label();
	
		// Top insets of 8 and 11 on the two labels push their text down beside the neighbouring
		// fields.
		daysRatioLabel.setFont(StyleManager.ButtonFont);
		daysRatioLabel.setText("days");
		daysRatioLabel.setBorder(new EmptyBorder(8, 8, 0, 0));
		
		// This second label trails the postcode box, not the days field.
		daysRatioLabel2.setText("(eg. 2000, 2001, 2002)");
		daysRatioLabel2.setBorder(new EmptyBorder(11, 8, 0, 0));
		
		LabelComponent studentsLabel = new LabelComponent();
		// Display-only label keyed "eligible_student_count" with load type WHEN_EVENT_FIRED; it
		// ends the criteria panel.
		studentsLabel.setPropertyKey("eligible_student_count");
		studentsLabel.setLoadEventType(CustomComponentLoadingType.WHEN_EVENT_FIRED);
		
		CheckBox enrolled = new CheckBox();
		CheckBox age = new CheckBox();
		CheckBox postcode = new CheckBox();
		CheckBox concession = new CheckBox();
		CheckBox memberships = new CheckBox();
	
		TextFieldWithLabel enrolledRatioBox = new TextFieldWithLabel();
		// Each criterion input gets an 8 pixel left and 3 pixel top inset to sit beside its
		// checkbox.
		enrolledRatioBox.setBorder(new EmptyBorder(3, 8, 0, 0));
		
		ComboBox ageComboBox = new ComboBox();
		ageComboBox.setBorder(new EmptyBorder(3, 8, 0, 0));
		
		TextFieldWithLabel ageRatioBox = new TextFieldWithLabel();
		ageRatioBox.setBorder(new EmptyBorder(3, 8, 0, 0));
		
		TextFieldWithLabel postcodeBox = new TextFieldWithLabel();
		postcodeBox.setBorder(new EmptyBorder(3, 8, 0, 0));
	
		//
		// Configuration
		//
		enrolled.setPropertyKey("student_enrolled_prop");
		age.setPropertyKey("student_age_prop");
		postcode.setPropertyKey("student_postcode_prop");
		concession.setPropertyKey("student_concession_prop");
		memberships.setPropertyKey("student_membership_prop");
		
		enrolledRatioBox.setPropertyKey("studentEnrolledWithinDays");
		// Age takes two inputs: an operator from ageComboBox and a value from ageRatioBox.
		ageComboBox.setPropertyKey("student_age_op_prop");
		ageRatioBox.setPropertyKey("student_age_val_prop");
		postcodeBox.setPropertyKey("studentPostcode");
		
		// all and students share "student_discount_limit", storing "all_students" or
		// "selected_students" as their selected value.
		all.setPropertyKey("student_discount_limit");
		all.setSelectedValue("all_students");
		
		students.setPropertyKey("student_discount_limit");
		students.setSelectedValue("selected_students");
		
		concession.setLabelText("with the following concession type(s)");
		memberships.setLabelText("with following membership(s)");
		
		all.setLabelText("Anyone");
		students.setLabelText("Students with:");
		enrolled.setLabelText("Enrolled within");
		age.setLabelText("Age");
		postcode.setLabelText("Postcode");
		
		// Null label text leaves the criterion inputs unlabelled, each sitting after its checkbox.
		enrolledRatioBox.setLabelText(null);
		ageComboBox.setLabelText(null);
		ageRatioBox.setLabelText(null);
		postcodeBox.setLabelText(null);
		
		// Unlike the memberships list, this one allows drops and has both add and remove actions;
		// both lists get 10 pixel side insets.
		SubrecordList concessionTypesList = new SubrecordList<DiscountConcessionType>();
		concessionTypesList.setDropAllowed(true);		
		concessionTypesList.setLabelText("Concession types");
		concessionTypesList.setLoadRecordAction("");
		concessionTypesList.setObjectClass(DiscountConcessionType.class);
		concessionTypesList.setPropertyKey("discountConcessionTypes");
		concessionTypesList.setTableModel(new PersistentObjectTableModel<DiscountConcessionType>(createColumnModelForConcessionType()));
		concessionTypesList.setAddButtonAction("add_concession_type");
		concessionTypesList.setRemoveButtonAction("remove_concession_type");
		concessionTypesList.setBorder(new EmptyBorder(0, 10, 0, 10));
		
		SubrecordList membershipsList = new SubrecordList<DiscountMembership>();
		membershipsList.setLabelText("Memberships types");
		membershipsList.setLoadRecordAction("");
		membershipsList.setObjectClass(DiscountMembership.class);
		membershipsList.setPropertyKey("discountMemberships");
		membershipsList.setTableModel(new PersistentObjectTableModel<DiscountMembership>(createColumnModelForMemberships()));
		membershipsList.setRemoveButtonAction("remove_membership");
		membershipsList.setBorder(new EmptyBorder(0, 10, 0, 10));
		// Memberships have a remove action but no add action, and are marked as a many-to-many
		// relation.
		membershipsList.setRepresentingManyToManyRelation(true);
		
		//
		// Layout
		//
		JPanel stdPanel = new JPanel();
		// Eight rows under wrap 4: enrolled with days; age with operator and value; postcode (box
		// spans 2) and example label; concession checkbox; concession list; memberships checkbox;
		// memberships list; student count. Rows five and seven are "[grow, fill]", so only the two
		// lists take extra height.
		stdPanel.setLayout(new MigLayout("wrap 4, fill", "[][][][][grow]", "[][][][][grow, fill][][grow, fill][]"));
		stdPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
	
		// The outer panel stacks Anyone, Students with:, then the criteria panel in a third row
		// that grows.
		JPanel studentsPanel = new JPanel();
		studentsPanel.setLayout(new MigLayout("wrap 1, fill", "grow", "[][][grow, fill]"));
		
		studentsPanel.add(all);
		studentsPanel.add(students);
		studentsPanel.add(stdPanel, "grow");

		stdPanel.add(enrolled);
		stdPanel.add(enrolledRatioBox, " w 100::");
		stdPanel.add(daysRatioLabel, "wrap");
		
		stdPanel.add(age);
		stdPanel.add(ageComboBox);
		stdPanel.add(ageRatioBox, "wrap, w 100::");
		
		stdPanel.add(postcode);
		stdPanel.add(postcodeBox, "span 2, w 200::");
		stdPanel.add(daysRatioLabel2, "wrap");
		
		// span 4 fills the row, so the list below starts a new row even without wrap here.
		stdPanel.add(concession, "span 4, grow");
		stdPanel.add(concessionTypesList, "span 5, wrap, grow, w 400::, h 100::");

		stdPanel.add(memberships, "span 4, grow");
		stdPanel.add(membershipsList, "span 5, wrap, grow, w 400::, h 100::");
		
		stdPanel.add(studentsLabel, "growx, wrap, span 4, w 300::");
		
		studentsPanel.setOpaque(false);
		stdPanel.setOpaque(false);
		
		// Returns the outer panel; stdPanel is reachable only inside it.
		return studentsPanel;
	}
}

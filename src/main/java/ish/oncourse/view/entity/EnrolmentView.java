/*
 * Shows an enrolment in two tabs: a General tab of labelled fields, combos and check boxes, and an
 * Outcomes tab holding one sub-record list of Outcome rows. The constructor logs and calls
 * initComponents, which fills each tab panel through its own init method before adding it, so tab
 * order follows the addTab calls. Every component is a local variable; the view keeps no
 * references to them, and each is tied to data only by its property key, several of them dotted
 * keys such as "invoiceLine.price".
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Outcome;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

@SuppressWarnings("all")
public class EnrolmentView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(EnrolmentView.class);
	   
	public EnrolmentView(EditController<?> controller) {
		super(controller);
		logger.debug("init");
	
		initComponents();
	}
	   
	private void initComponents()
	{
		
		TabbedPanel tabbedPanel = new TabbedPanel();
		
		JPanel jPanel1 = new JPanel();
		// Tab panels are non-opaque so the tabbed panel's own background shows through them.
		jPanel1.setOpaque(false);
		initGeneralTab(jPanel1);
		tabbedPanel.addTab("General", jPanel1);
		
		JPanel jPanel2 = new JPanel();
		jPanel2.setOpaque(false);
		initOutcomesTab(jPanel2);
		tabbedPanel.addTab("Outcomes", jPanel2);
				
		this.add(tabbedPanel);	
	}

	private void initGeneralTab(JPanel jPanel1)
	{
		   TextFieldWithLabel studentName = new TextFieldWithLabel();
		   studentName.setLabelText("Student");
		   studentName.setPropertyKey("student.contact.full_name");
		   
		   TextFieldWithLabel courseClassCode = new TextFieldWithLabel();
		   courseClassCode.setLabelText("Course-class code");
		   courseClassCode.setPropertyKey("courseClass.uniqueCode");
		   
		   TextFieldWithLabel courseName = new TextFieldWithLabel();
		   courseName.setLabelText("Course name");
		   courseName.setPropertyKey("courseClass.course.name");

		   TextFieldWithLabel statusString = new TextFieldWithLabel();
		   statusString.setLabelText("Status");
		   statusString.setPropertyKey("status_string");

		   TextFieldWithLabel sourceCombo = new TextFieldWithLabel();
		   sourceCombo.setLabelText("Source");
		   sourceCombo.setPropertyKey("source");
		   // Although named sourceCombo, this is a TextFieldWithLabel; it is made non-editable and
		   // set to use the choices key for display.
		   sourceCombo.setUseChoicesKeyForDisplay(true);
		   sourceCombo.setEditable(false);

		   LabelComponent invoiceLink = new LabelComponent();
		   invoiceLink.setPropertyKey("invoice_link_action");
		   invoiceLink.setUnderlineWhenMouseOver(true);
		   invoiceLink.setFont(StyleManager.EntryFieldFont);
		   invoiceLink.setBorder(new EmptyBorder(4,0,0,0));
		   
		   TextFieldWithLabel discountApplies = new TextFieldWithLabel();
		   discountApplies.setLabelText("Discount applied");
		   discountApplies.setPropertyKey("invoiceLine.discount_applied");
		   
		   TextFieldWithLabel feePaid = new TextFieldWithLabel();
		   feePaid.setLabelText("Fee paid");
		   feePaid.setPropertyKey("invoiceLine.total_price");
		   
		   TextFieldWithLabel priceBefDiscount = new TextFieldWithLabel();
		   priceBefDiscount.setLabelText("Price before discount");
		   priceBefDiscount.setPropertyKey("invoiceLine.price");
		   
		   ComboBox studyReason = new ComboBox();
		   studyReason.setLabelText("Study reason");
		   studyReason.setPropertyKey("studyReason");
		   
		   ComboBox fundingSource = new ComboBox();
		   fundingSource.setLabelText("Funding source");
		   fundingSource.setPropertyKey("fundingSource");
		   
		   ComboBox feeException = new ComboBox();
		   feeException.setLabelText("Fee exemption/concession type");
		   feeException.setPropertyKey("vetFeeExemptionType");
		   
		   TextFieldWithLabel trainingContract = new TextFieldWithLabel();
		   trainingContract.setLabelText("Training contract: apprenticeships");
		   trainingContract.setPropertyKey("vetTrainingContractID");
		   
		   TextFieldWithLabel clientId = new TextFieldWithLabel();
		   clientId.setLabelText("Client identifier: apprenticeships");
		   clientId.setPropertyKey("vetClientID");
		   
		   ComboBox fullTimeFlag = new ComboBox();
		   fullTimeFlag.setLabelText("Full time flag (QLD)");
		   fullTimeFlag.setPropertyKey("vetIsFullTime");
		   
		   CheckBox eligibilityExemptionIndicator = new CheckBox();
		   eligibilityExemptionIndicator.setPropertyKey("eligibilityExemptionIndicator");
		   eligibilityExemptionIndicator.setLabelText("Eligibility exemption indicator (Vic)");
		   
		   CheckBox vetFeeIndicator = new CheckBox();
		   vetFeeIndicator.setPropertyKey("vetFeeIndicator");
		   vetFeeIndicator.setLabelText("VET FEE HELP Indicator (Vic)");
		   
		   TextFieldWithLabel studentIndustryANZSICCode = new TextFieldWithLabel();
		   studentIndustryANZSICCode.setPropertyKey("studentIndustryANZSICCode");
		   studentIndustryANZSICCode.setLabelText("Industry Code (Vic)");
		   
		   // "wrap 2" starts a new row after every second cell and both columns fill and grow
		   // equally, so fields are paired strictly in add order; moving one add call shifts every
		   // later field to the other column.
		   jPanel1.setLayout(new MigLayout("wrap 2", "[fill, grow][fill, grow]"));
		   // "span 2" gives the student name a whole row, so the pairing below starts fresh with
		   // course-class code on the left.
		   jPanel1.add(studentName, "span 2, growx");
		   jPanel1.add(courseClassCode);
		   jPanel1.add(courseName);
		   jPanel1.add(statusString);
		   jPanel1.add(sourceCombo);
		   // The invoice link takes the left cell of the fourth row, aligned to the right edge of
		   // that cell.
		   jPanel1.add(invoiceLink, "al right");
		   // "split 3" packs this field and the next two into the single right cell of the
		   // invoice-link row, each growing horizontally to share its width.
		   jPanel1.add(discountApplies, "split 3, growx");
		   jPanel1.add(feePaid, "growx");
		   jPanel1.add(priceBefDiscount, "growx");
		   jPanel1.add(studyReason);
		   jPanel1.add(fundingSource);
		   jPanel1.add(feeException);
		   jPanel1.add(trainingContract);
		   jPanel1.add(clientId);
		   jPanel1.add(studentIndustryANZSICCode);
		   jPanel1.add(fullTimeFlag);
		   jPanel1.add(eligibilityExemptionIndicator);
		   // The transparent spacer fills the left cell of the last row so vetFeeIndicator lands
		   // in the right column beneath eligibilityExemptionIndicator; without it the check box
		   // would move to the left column.
		   JPanel spacer1 = new JPanel();
		   spacer1.setOpaque(false);
		   jPanel1.add(spacer1);
		   jPanel1.add(vetFeeIndicator);
	}

	private void initOutcomesTab(JPanel jPanel2) {
		// "fill" lets the layout claim the whole panel so the outcomes list can stretch to its
		// full size.
		MigLayout panelLayout = new MigLayout("fill");
		jPanel2.setLayout(panelLayout);

		StringBuilder rowConstraints = new StringBuilder();
		// A single default row "[]" is all that is needed, since the tab holds only the list.
		rowConstraints.append("[]");
		
		SubrecordList outcomesList = new SubrecordList();
		// The label is blank because the tab title already names the list.
		outcomesList.setLabelText("");
		outcomesList.setObjectClass(Outcome.class);
		outcomesList.setPropertyKey("outcomes");
		// Outcome.createTableColumnModel(false) supplies the columns the table model shows for
		// each Outcome row.
		outcomesList.setTableModel(new PersistentObjectTableModel(Outcome.createTableColumnModel(false)));
		
		// "grow" makes the list take all the space the "fill" layout gives its one cell.
		jPanel2.add(outcomesList, "grow");
		
		// The row constraints are applied after the list is added; with one component only the
		// first row is used.
		panelLayout.setRowConstraints(rowConstraints.toString());
	}
}

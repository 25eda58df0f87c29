/*
 * Builds the Swing edit screen for a course class: a header row (course picker, course code, a
 * dash, class code and a cancelled label) above a tabbed pane that holds the class's tabs. The
 * constructor first fills the table column models for the sub-record lists, then initComponents
 * creates, configures and lays out every component with MigLayout, calling createGeneralTab,
 * createBudgetSummaryPanel and createVETTab for the larger panels. Each component is given a
 * string property key, and these keys are the only link this code makes between a component and
 * the record's data. Which tabs exist is settled once, at build time, by the RTO GUI preference
 * and by the state of the record held by the ClassEditController.
 */
package ish.oncourse.view.entity;

import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.attendance.AttendanceController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Takes tabbedPane and getViewController() from the superclass chain, since neither is declared
 * here; both must already be usable once super(controller) returns, because initComponents uses
 * them inside the constructor.
 */
public class ClassEditView extends TimetabledEditView {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ClassEditView.class);

    /**
     * Column models for the sub-record tables. Each is filled in the constructor before
     * initComponents wraps it in a PersistentObjectTableModel, so none may still be null when
     * initComponents runs.
     */
    private PersistentObjectTableColumnModel discountListModel;
    private PersistentObjectTableColumnModel enrolmentListModel;

    private PersistentObjectTableColumnModel attachmentListModel;
    private PersistentObjectTableColumnModel costsListModel;
    private PersistentObjectTableColumnModel tutorsListModel;

    /**
     * Supplies the component shown on the Attendance tab; initComponents reads it, so it is
     * assigned before that call.
     */
    private AttendanceController attendanceController;

    private TimetableEditView timetableEditView;

    private TimetableViewController timetableController;

    private SubrecordList<AttachmentInfo> attachments;
    private TextFieldWithLabel classCode;
    private ClairvoyanceField<Course> courseClairvoyanceField;

    private JPanel enrolmentsPanel;
    private SubrecordList<Enrolment> enrolmentsView;
    /**
     * Shows the "-" that sits in the narrow header column between the course code and the class
     * code.
     */
    private JLabel jLabel1;
    private JPanel outcomePanel;
    private SubrecordList<Outcome> outcomesView;
    private SubrecordList<Discount> discountList;
    private SubrecordList<ClassCost> costList;
    private SubrecordList<CourseClassTutor> tutorList;
    private ComboBox taxCombo;
    private TextAreaWithLabel textAreaWithLabel2;
    private TextFieldWithLabel feeExTax;
    private TextFieldWithLabel totalFee;
    private TextFieldWithLabel courseCode;
    private JPanel webPanel;
    private ClassEditTimetableView timetableEditor;

    /**
     * The order of steps matters: the attendance controller and all five column models are set
     * before initComponents, because it reads attendanceController for the Attendance tab and
     * passes each of these models into a table model. Calling initComponents earlier would hand it
     * nulls.
     */
    public ClassEditView(EditController<?> controller, AttendanceController attendanceController) {
        super(controller);
        this.attendanceController = attendanceController;

        logger.debug("init");

        // In each column, the first string is the key of the value to show and the second is the
        // header caption. The enrolment and tutor models below use dotted keys such as
        // student.contact.contactName.
        this.discountListModel = new PersistentObjectTableColumnModel(Discount.class);
        discountListModel.addColumn(new PersistentObjectTableColumn("validFrom", "Valid from"));
        discountListModel.addColumn(new PersistentObjectTableColumn("validTo", "Valid to"));
        discountListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));

        this.enrolmentListModel = new PersistentObjectTableColumnModel(Enrolment.class);
        enrolmentListModel.addColumn(new PersistentObjectTableColumn("student.contact.contactName", "Name"));
        enrolmentListModel.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", "Class"));
        enrolmentListModel.addColumn(new PersistentObjectTableColumn("courseClass.course.name", "Course name"));
        enrolmentListModel.addColumn(new PersistentObjectTableColumn("status", "Status"));


        this.attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
        // The MIME type column is the only one here with an empty header caption.
        attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType", ""));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));

        this.costsListModel = new PersistentObjectTableColumnModel(ClassCost.class);
        costsListModel.addColumn(new PersistentObjectTableColumn("description", "Description"));
        costsListModel.addColumn(new PersistentObjectTableColumn("displayed_amount", "Amount each"));
        costsListModel.addColumn(new PersistentObjectTableColumn("unitCount", "Count"));
        costsListModel.addColumn(new PersistentObjectTableColumn("type_summary", "Type"));
        costsListModel.addColumn(new PersistentObjectTableColumn("income", "Income"));
        costsListModel.addColumn(new PersistentObjectTableColumn("expense", "Expense"));

        // Tutor rows are CourseClassTutor records, the same class that tutorList is given as its
        // object class in initComponents.
        this.tutorsListModel = new PersistentObjectTableColumnModel(CourseClassTutor.class);
        tutorsListModel.addColumn(new PersistentObjectTableColumn("tutor.contact.contactName", "Name"));
        tutorsListModel.addColumn(new PersistentObjectTableColumn("confirmedOn", "Confirmed on"));
        tutorsListModel.addColumn(new PersistentObjectTableColumn("definedTutorRole.name", "Role"));
        tutorsListModel.addColumn(new PersistentObjectTableColumn("inPublicity", "In publicity"));

        // A failure while building the components is printed and rethrown, so no half-built view
        // is returned.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not build the class edit view", e);
        }

    }


    /**
     * Builds the header fields and all tabs of the class edit screen.
     */
    private void initComponents() {
        // Fields that later code or layout reaches are created first. Panels used by only one tab,
        // such as generalPanel and the income account combo, stay local.
        this.courseClairvoyanceField = new ClairvoyanceField<Course>(Course.class);
        this.jLabel1 = new JLabel();
        this.classCode = new TextFieldWithLabel();
        this.courseCode = new TextFieldWithLabel();
        JPanel generalPanel = new JPanel();
        this.feeExTax = new TextFieldWithLabel();
        this.totalFee = new TextFieldWithLabel();
        this.taxCombo = new ComboBox();
        this.discountList = new SubrecordList<Discount>();
        this.enrolmentsPanel = new JPanel();
        this.enrolmentsView = new SubrecordList<Enrolment>(KeyCode.ENROLMENT);
        this.outcomePanel = new JPanel();
        this.outcomesView = new SubrecordList<Outcome>(KeyCode.OUTCOMES);
        this.tutorList = new SubrecordList<CourseClassTutor>();
        this.webPanel = new JPanel();
        this.textAreaWithLabel2 = new TextAreaWithLabel();
        this.attachments = new SubrecordList<AttachmentInfo>();
        ComboBox incomeAccountCombo = new ComboBox();


        // Sets the smallest size the screen may shrink to: 845 by 650 pixels. The income account
        // combo is configured here, but it is only added to the Budget tab's field panel.
        this.setMinimumSize(new Dimension(845, 650));
        incomeAccountCombo.setLabelText("Income account");
        incomeAccountCombo.setPropertyKey("incomeAccount");
        // The cancelled label is centred and drawn in a darker red with the sub-heading font. It
        // fills the last of the five header columns.
        LabelComponent cancelledLabel = new LabelComponent();
        cancelledLabel.setPropertyKey("class_cancelled_string");
        cancelledLabel.setForeground(Color.RED.darker());
        cancelledLabel.setVerticalAlignment(SwingConstants.CENTER);
        cancelledLabel.setHorizontalAlignment(SwingConstants.CENTER);

        cancelledLabel.setFont(StyleManager.SubHeadFont);

        courseClairvoyanceField.setLabelText("Course");
        courseClairvoyanceField.setDisplayFieldPropertyKey("name");
        courseClairvoyanceField.setPropertyKey("course");
        // The expression matches courses whose currentlyOffered is true; it is the filter handed
        // to the course picker.
        courseClairvoyanceField.setExpression(ExpressionFactory.matchExp("currentlyOffered", true));

        this.jLabel1.setText("-");

        this.classCode.setLabelText("Class code");
        this.classCode.setPropertyKey("code");
        this.courseCode.setAlignsTextRight(true);
        this.courseCode.setLabelText("Course code");
        this.courseCode.setPropertyKey("course.code");
        // tabbedPane is the container that receives every tab below. Tabs appear in the order
        // their addTab calls run, and some of those calls are conditional.
        this.tabbedPane.setPropertyKey("tabPanel");
        generalPanel.setOpaque(false);
        this.feeExTax.setLabelText("Fee ex tax");
        this.feeExTax.setPropertyKey("feeExGst");
        this.totalFee.setLabelText("Total fee");
        this.totalFee.setPropertyKey("fee_with_tax");
        this.taxCombo.setLabelText("Tax");
        this.taxCombo.setPropertyKey("tax");
        this.discountList.setLabelText("Discounts");
        this.discountList.setPropertyKey("discounts");
        // The discount list is configured here but placed on the Budget tab, in budgetFieldPanel
        // further down, not on the General tab.
        this.discountList.setTableModel(new PersistentObjectTableModel<Discount>(discountListModel));
        this.discountList.setObjectClass(Discount.class);
        this.discountList.setRemoveButtonDeletesFromDb(false);
        // createGeneralTab fills generalPanel before it is added, so General is always the first
        // tab.
        createGeneralTab(generalPanel);
        tabbedPane.addTab("General", generalPanel);


        this.tutorList.setLabelText("Tutors");
        this.tutorList.setObjectClass(CourseClassTutor.class);
        this.tutorList.setPropertyKey("tutorRoles");
        this.tutorList.setTableModel(new PersistentObjectTableModel<CourseClassTutor>(tutorsListModel));
        // The tutor table is added directly as the tab, with no wrapping panel, so 20-pixel empty
        // borders on the left and right keep it off the tab edges.
        this.tutorList.setBorder(new EmptyBorder(0, 20, 0, 20));
        tabbedPane.addTab("Tutor", tutorList);


        // The Budget tab is a CustomComponent marked as a container rather than a plain JPanel.
        // Its cost list is created with KeyCode.BUDGET, the same key passed to the tab's
        // ViewTabAction.
        CustomComponent custom = new CustomComponent();

        custom.setPropertyKey("bugdet_panel");
        custom.setIsContainer(true);

        this.costList = new SubrecordList<ClassCost>(KeyCode.BUDGET);

        this.costList.setTableModel(new PersistentObjectTableModel<ClassCost>(costsListModel));
        this.costList.setObjectClass(ClassCost.class);
        this.costList.setLabelText("Costs");
        this.costList.setPropertyKey("costs");

        JPanel budgetFieldPanel = new JPanel();
        budgetFieldPanel.setOpaque(false);
        // Four equal growing columns with no outer gaps. The four fields fill row one in add
        // order, and the discount list, spanning all four columns, takes row two, which grows.
        budgetFieldPanel.setLayout(new MigLayout("wrap 4", "0[grow, fill][grow, fill][grow, fill][grow, fill]0", "0[][grow, fill]"));
        budgetFieldPanel.add(incomeAccountCombo);
        budgetFieldPanel.add(feeExTax);
        budgetFieldPanel.add(totalFee);
        budgetFieldPanel.add(taxCombo);
        budgetFieldPanel.add(discountList, "span 4, growx, growy");


        JPanel budgetSummaryPanel = createBudgetSummaryPanel();
        // Two columns. The costs table spans both columns in a growing first row. The second row
        // is pinned at 200 pixels (minimum, preferred and maximum are all 200) and holds
        // budgetFieldPanel on the left and the summary panel on the right, followed by a 5-pixel
        // bottom gap.
        custom.setLayout(new MigLayout("wrap 2", "[grow, fill][grow, fill]", "0[grow, fill][fill, 200:200:200]5"));
        custom.add(costList, "span 2, growx");
        custom.add(budgetFieldPanel);
        custom.add(budgetSummaryPanel);
        tabbedPane.addTab("Budget", custom, new ViewTabAction(KeyCode.BUDGET));

        // The VET panel is always built, but it is only added as a tab when getShowRTOGUI() is
        // true. Every later tab therefore moves one position to the left when that preference is
        // off.
        JPanel vetPanel = new JPanel();
        vetPanel.setOpaque(false);
        createVETTab(vetPanel);
        if (PreferenceController.getController().getShowRTOGUI())
            tabbedPane.addTab("VET", vetPanel);

        webPanel.setOpaque(false);
        this.textAreaWithLabel2.setLabelText("Class specific web description");
        this.textAreaWithLabel2.setPropertyKey("webDescription");
        this.textAreaWithLabel2.setTextileEnabled(true);
        this.attachments.setLabelText("Attachments");
        this.attachments.setObjectClass(AttachmentInfo.class);
        this.attachments.setRemoveButtonDeletesFromDb(false);
        this.attachments.setPropertyKey("attachmentInfos");
        this.attachments.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(attachmentListModel));
        tabbedPane.addTab("Web", webPanel);

        // The StyleManager.editScreenInsets values are spliced into the constraint strings as
        // outer gaps. For example, with left and right insets of 10, the column string reads
        // "10[grow, fill]10". Both rows grow, with 10 pixels between them, so the web description
        // sits above the attachments.
        webPanel.setLayout(new MigLayout("wrap 1", StyleManager.editScreenInsets.left + "[grow, fill]" + StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top
                + "[grow, fill]10[grow,fill]" + StyleManager.editScreenInsets.bottom));
        webPanel.add(textAreaWithLabel2);
        webPanel.add(attachments);

        enrolmentsPanel.setOpaque(false);
        this.enrolmentsView.setAddButtonAction("");
        this.enrolmentsView.setLabelText("");
        // Enrolments are shown in a table built from enrolmentListModel, whose class column reads
        // courseClass.uniqueCode for each enrolment.
        this.enrolmentsView.setObjectClass(Enrolment.class);
        this.enrolmentsView.setPropertyKey("enrolments");
        this.enrolmentsView.setTableModel(new PersistentObjectTableModel<Enrolment>(enrolmentListModel));
        this.enrolmentsView.setRemoveButtonAction("");

            TextAreaWithLabel notesArea = new TextAreaWithLabel();
            notesArea.setPropertyKey("notes");
			notesArea.setLabelText("");
			// Notes is a single text area added directly as its own tab, between Web and
			// Enrolments.
			tabbedPane.addTab("Notes", notesArea);

		tabbedPane.addTab("Enrolments", enrolmentsPanel);


        // The layout is set after the panel has already been added as a tab. This still works
        // because the panel keeps its reference and is laid out later.
        enrolmentsPanel.setLayout(new MigLayout("wrap 1", "[grow, fill]", "[grow, fill]"));
        enrolmentsPanel.add(enrolmentsView);


        // The Attendance tab is whatever component getEditView() returns. This is the read that
        // requires attendanceController to be set before initComponents.
        tabbedPane.addTab("Attendance", this.attendanceController.getEditView());


        outcomePanel.setOpaque(false);
        this.outcomesView.setAddButtonAction("");
        this.outcomesView.setLabelText("");
        this.outcomesView.setObjectClass(Outcome.class);
        this.outcomesView.setPropertyKey("outcomes");


        // Unlike the other tables, the outcome columns come from
        // Outcome.createTableColumnModel(true) rather than from a model built in the constructor.
        this.outcomesView.setTableModel(new PersistentObjectTableModel<Outcome>(Outcome.createTableColumnModel(true)));
        this.outcomesView.setRemoveButtonAction("");
        // Uses the same preference gate as the VET tab. When shown, the Outcomes tab carries a
        // ViewTabAction with KeyCode.OUTCOMES, the key the outcomes list was also created with.
        if (PreferenceController.getController().getShowRTOGUI())
            tabbedPane.addTab("Outcomes", outcomePanel, new ViewTabAction(KeyCode.OUTCOMES));


        // outcomePanel is laid out and filled even when the preference keeps it off the tab pane.
        outcomePanel.setLayout(new MigLayout("wrap 1", "[grow, fill]", "[grow, fill]"));
        outcomePanel.add(outcomesView);


        // The cast needs the controller passed to the constructor to be a ClassEditController, and
        // getRecord() must return a record, since isNewRecord() is called on it with no null
        // check. Otherwise the exception reaches the constructor's catch and is rethrown as
        // IllegalStateException.
        ClassEditController classEdit = ((ClassEditController) this.getViewController());

        // The && chain stops at a null course before getIsTraineeship() is called. For example, a
        // saved class whose course has getIsTraineeship() true gets the tab, while a new class or
        // a class with no course does not. The choice is made only here, so a record that changes
        // later does not gain or lose the tab from this code.
        CourseClass record = classEdit.getRecord();
        // DET export tab only for saved classes of traineeship courses
        if (!record.isNewRecord() && record.getCourse() != null && record.getCourse().getIsTraineeship()) {
            JPanel detPanel = new JPanel();
            detPanel.setOpaque(false);
            // One column followed by a push gap keeps the fields to the left. Each DET field is
            // then fixed at exactly 200 pixels wide by its "w 200!" constraint.
            detPanel.setLayout(new MigLayout("wrap 1", "[]push"));

            TextFieldWithLabel initialDetExport = new TextFieldWithLabel();
            initialDetExport.setPropertyKey("initialDETexport");
            initialDetExport.setLabelText("Initial DET export");

            TextFieldWithLabel midwayDetExport = new TextFieldWithLabel();
            midwayDetExport.setPropertyKey("midwayDETexport");
            midwayDetExport.setLabelText("Midway DET export");

            TextFieldWithLabel finalDetExport = new TextFieldWithLabel();
            finalDetExport.setPropertyKey("finalDETexport");
            finalDetExport.setLabelText("Final DET export");

            detPanel.add(initialDetExport, "w 200!");
            detPanel.add(midwayDetExport, "w 200!");
            detPanel.add(finalDetExport, "w 200!");
            tabbedPane.addTab("DET export", detPanel);
        }

        jLabel1.setBorder(null);
        // Five header columns: the course picker grows; the course code and class code have a
        // 100-pixel minimum and preferred width; a fixed 6-pixel column holds the dash, with
        // 1-pixel gaps on either side; and the last column holds the cancelled label. Row one
        // aligns to the top, and row two, after a 10-pixel gap, grows.
        setLayout(new MigLayout("wrap 5", StyleManager.editScreenInsets.left + "[grow, fill]8[100:100, fill]1[6:6]1[100:100,fill]0[]"
                + StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top + "[top]10[grow,fill]" +
                StyleManager.editScreenInsets.bottom));

        add(this.courseClairvoyanceField);
        add(this.courseCode);
        add(jLabel1);
        add(classCode);
        // "wrap" ends the header row after the fifth cell, so the tab pane starts a new row even
        // if a header component is added before it.
        add(cancelledLabel,"wrap");

        // Spanning all five columns makes the tab pane as wide as the whole header, and its row is
        // the one that grows.
        add(tabbedPane, "span 5, growx");

    }

    /**
     * Lays out a three-column grid of caption, actual value and budgeted value, one row per
     * figure, with its values supplied by LabelComponents keyed by property strings. It is called
     * once from initComponents for the Budget tab.
     */
    private JPanel createBudgetSummaryPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        // Nine rows: a header row, then Enrolments, Discounts, Other income, Total income, Sunk
        // costs, Running costs, Total costs and Profit. The row gaps, read in order, are 4 at the
        // top, 4 after the header, 0 between the three income lines, 4 before Total income, 8
        // before Sunk costs, 0 before Running costs, 4 before Total costs, 8 before Profit and 4
        // at the bottom. Adding a row means adding a [] and its gap here too.
        panel.setLayout(new MigLayout("wrap 3", "[fill]30:push[right]10[right]0", "4[]4[]0[]0[]4[]8[]0[]4[]8[]4"));

        // An empty, transparent panel fills the top-left cell, so "Actual" and "Budgeted" land
        // above the second and third columns.
        JPanel gap = new JPanel();
        gap.setOpaque(false);
        panel.add(gap);


        Label label = new Label();
        label.setFont(StyleManager.EntryFieldFont);
        label.setText("Actual");
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);

        label = new Label();
        label.setFont(StyleManager.EntryFieldFont);
        label.setText("Budgeted");
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);

        // From here on, each row is exactly three adds (caption, actual, budgeted), because "wrap
        // 3" places cells purely by count. One extra or missing add shifts every later cell into
        // the wrong column.
        label = new Label();
        label.setFont(StyleManager.EntryFieldFont);
        label.setText("Enrolments");
        panel.add(label);

        // The label and le variables are reused for each row; every assignment makes a new
        // component, so no component is added twice.
        LabelComponent le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_fee_total_income");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_fee_budgeted_income");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        //Begin discount summary
        label = new Label();
        label.setFont(StyleManager.EntryFieldFont);
        label.setText("Discounts");
        panel.add(label);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_total_discounts");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_budgeted_discounts");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);
        // End discount summary

        label = new Label();
        label.setFont(StyleManager.EntryFieldFont);
        label.setText("Other income");
        panel.add(label);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_other_total_income");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_other_budgeted_income");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);
        //end other income

        label = new Label();
        // Total rows and Profit use the sub-heading font, while the detail rows above them use the
        // entry-field font.
        label.setFont(StyleManager.SubHeadFont);
        label.setText("Total income");
        panel.add(label);

        le = new LabelComponent();
        le.setFont(StyleManager.SubHeadFont);
        le.setPropertyKey("class_total_income");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.SubHeadFont);
        le.setPropertyKey("class_budgeted_income");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);


        //begin costs summary

        label = new Label();
        label.setFont(StyleManager.EntryFieldFont);
        label.setText("Sunk costs");
        panel.add(label);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_total_sunk_cost");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_budgeted_sunk_cost");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        label = new Label();
        label.setFont(StyleManager.EntryFieldFont);
        label.setText("Running costs");
        panel.add(label);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_total_running_cost");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.EntryFieldFont);
        le.setPropertyKey("class_budgeted_runnig_cost");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        label = new Label();
        label.setFont(StyleManager.SubHeadFont);
        label.setText("Total costs");
        panel.add(label);

        le = new LabelComponent();
        le.setFont(StyleManager.SubHeadFont);
        le.setPropertyKey("class_total_cost");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.SubHeadFont);
        le.setPropertyKey("class_budgeted_cost");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);


        //end costs summary


        label = new Label();
        // Profit is the ninth and last row. Its two values fill the actual and budgeted columns
        // like every other row.
        label.setFont(StyleManager.SubHeadFont);
        label.setText("Profit");
        panel.add(label);

        le = new LabelComponent();
        le.setFont(StyleManager.SubHeadFont);
        le.setPropertyKey("class_total_profit");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);

        le = new LabelComponent();
        le.setFont(StyleManager.SubHeadFont);
        le.setPropertyKey("class_budgeted_profit");
        le.setHorizontalTextPosition(SwingConstants.RIGHT);
        le.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(le);


        return panel;
    }

    /**
     * Builds the General tab into the given panel: tags across the top, timetable and budget/tutor
     * summaries side by side, a grid of enrolment counts, then the operator message. Only panel is
     * changed outside this method; every component it creates is local.
     */
    private void createGeneralTab(JPanel panel) {

        TextAreaWithLabel messageArea = new TextAreaWithLabel();
        JPanel countsPanel = new JPanel();
        TextFieldWithLabel minimumPlaces = new TextFieldWithLabel();
        TextFieldWithLabel maximumPlaces = new TextFieldWithLabel();
        LabelComponent enrolmentsCountLabel = new LabelComponent();
        TagsComponent tags = new TagsComponent();

        LabelComponent timetableSummaryHeader = new LabelComponent();
        LabelComponent timetableSummary = new LabelComponent();

        LabelComponent budgetSummaryHeader = new LabelComponent();
        LabelComponent summaryFee = new LabelComponent();
        LabelComponent summaryFeeDiscounts = new LabelComponent();

        LabelComponent tutorSummaryHeader = new LabelComponent();
        LabelComponent summaryTutor = new LabelComponent();

        ComboBox statusCombo = new ComboBox();

        statusCombo.setPropertyKey("status_prop");
        statusCombo.setLabelText("Status");

        timetableSummaryHeader.setLabelText("Timetable Summary");
        timetableSummaryHeader.setFont(StyleManager.SubHeadFont);
        timetableSummary.setPropertyKey("timetableSummary");
        timetableSummary.setWrap(true);

        budgetSummaryHeader.setLabelText("Budget Summary");
        budgetSummaryHeader.setFont(StyleManager.SubHeadFont);
        summaryFee.setPropertyKey("summary_fee");
        summaryFee.setWrap(true);
        summaryFeeDiscounts.setPropertyKey("summary_fee_discounts");
        summaryFeeDiscounts.setWrap(true);

        tutorSummaryHeader.setLabelText("Tutor Summary");
        tutorSummaryHeader.setFont(StyleManager.SubHeadFont);
        summaryTutor.setPropertyKey("summary_tutor");
        summaryTutor.setWrap(true);

        messageArea.setLabelText("Message (alert for operator)");
        messageArea.setMinimumSize(new Dimension(250, 100));
        messageArea.setPropertyKey("message");


        countsPanel.setOpaque(false);
        minimumPlaces.setLabelText("");
        minimumPlaces.setPropertyKey("minimumPlaces");
        maximumPlaces.setLabelText("");
        maximumPlaces.setPropertyKey("maximumPlaces");
        // The enrolment count is a read-only LabelComponent. The place counts next to it (minimum,
        // budgeted, maximum) are editable text fields.
        enrolmentsCountLabel.setEditable(false);
        enrolmentsCountLabel.setPropertyKey("enrolments_count_string");
        enrolmentsCountLabel.setLabelText("");

        LabelComponent activeEnrolments = new LabelComponent();
        activeEnrolments.setLabelText("Current active enrolments");


        LabelComponent enrolmentsRequiredToProceedLabel = new LabelComponent();
        enrolmentsRequiredToProceedLabel.setLabelText("Enrolments required to proceed");

        LabelComponent enrolmentsRequiredToProfitLabel = new LabelComponent();
        enrolmentsRequiredToProfitLabel.setLabelText("Enrolments required to profit");

        LabelComponent enrolmentsToProceed = new LabelComponent();
        enrolmentsToProceed.setPropertyKey("enrolments_to_proceed");

        LabelComponent enrolmentsToProfit = new LabelComponent();
        enrolmentsToProfit.setPropertyKey("enrolments_to_profit");

        LabelComponent minimumEnrolments = new LabelComponent();
        minimumEnrolments.setLabelText("Minimum enrolments");

        LabelComponent maximumEnrolments = new LabelComponent();
        maximumEnrolments.setLabelText("Maximum enrolments");

        LabelComponent projectedEnrolments = new LabelComponent();
        projectedEnrolments.setLabelText("Projected enrolments");

        LabelComponent roomCapacityLabel = new LabelComponent();
        roomCapacityLabel.setLabelText("Room capacity");

        LabelComponent roomCapacity = new LabelComponent();
        roomCapacity.setPropertyKey("room_capacity");

        TextFieldWithLabel budgetedPlaces = new TextFieldWithLabel();
        budgetedPlaces.setPropertyKey("budgetedPlaces");
        budgetedPlaces.setLabelText("");

        tags.setPropertyKey("taggingRelations");

        JPanel timetablePanel = new JPanel();
        timetablePanel.setOpaque(false);


        timetablePanel.setLayout(new MigLayout("wrap 1"));
        timetablePanel.add(timetableSummaryHeader);
        timetablePanel.add(timetableSummary);

        JPanel budgetPanel = new JPanel();
        budgetPanel.setOpaque(false);

        // The budget and tutor summaries share one column. The 15-pixel gap before the fourth row
        // separates the three budget rows from the two tutor rows.
        budgetPanel.setLayout(new MigLayout("wrap 1", "[grow, fill]", "[][][]15[][]"));
        budgetPanel.add(budgetSummaryHeader);
        budgetPanel.add(summaryFee);
        budgetPanel.add(summaryFeeDiscounts);
        budgetPanel.add(tutorSummaryHeader);
        budgetPanel.add(summaryTutor);


        // Column widths are fixed at 200, 150, 130 and 80, with a push gap before the third
        // column. Row four aligns to the top, and at least 20 pixels of pushing space follow it.
        countsPanel.setLayout(new MigLayout("wrap 4", "[fill, 200!][fill, left, 150!]push[fill, 130!][fill, 80!]", "[][][][top]20:push"));
        // "wrap 4" fills cells strictly by add order, not by the grouping of these calls. Row one
        // gets active enrolments, the count, the minimum enrolments label and minimumPlaces. Row
        // two gets the proceed label and value, then the projected label and budgetedPlaces. Row
        // three gets the profit label and value, then the maximum label and maximumPlaces. Row
        // four gets the status combo across two cells, then the room capacity label and value.
        countsPanel.add(activeEnrolments);
        countsPanel.add(enrolmentsCountLabel);

        countsPanel.add(minimumEnrolments);
        countsPanel.add(minimumPlaces);
        countsPanel.add(enrolmentsRequiredToProceedLabel);
        countsPanel.add(enrolmentsToProceed);

        countsPanel.add(projectedEnrolments);
        countsPanel.add(budgetedPlaces);
        countsPanel.add(enrolmentsRequiredToProfitLabel);
        countsPanel.add(enrolmentsToProfit);

        countsPanel.add(maximumEnrolments);
        countsPanel.add(maximumPlaces);
        countsPanel.add(statusCombo, "span 2, growx");

        countsPanel.add(roomCapacityLabel);
        countsPanel.add(roomCapacity);


        // Two growing columns. Tags span row one; the timetable and budget panels share row two,
        // which grows; the counts span row three; and the message area spans row four at a fixed
        // 60-pixel height, whatever its minimum size.
        panel.setLayout(new MigLayout("wrap 2", "[grow, fill][grow, fill]", "[][grow, fill][][]"));
        panel.add(tags, "span 2, growx");
        panel.add(timetablePanel);
        panel.add(budgetPanel);
        panel.add(countsPanel, "span 2, growx, growy");
        panel.add(messageArea, "span 2, growx, h 60!");
    }

    /**
     * Builds the VET tab's fields row by row. It collects one "[]" row constraint per row as it
     * goes and applies them to the layout only after every field has been added.
     */
    private void createVETTab(JPanel panel) {
        MigLayout layout = new MigLayout("aligny top", "grow", "");
        panel.setLayout(layout);

        // one row constraint is appended per row of fields
        StringBuilder sb = new StringBuilder();

        sb.append("[]");
        ComboBox deliveryModeCombo = new ComboBox();
        deliveryModeCombo.setLabelText("Delivery mode");
        deliveryModeCombo.setPropertyKey("deliveryMode");
        // "span" gives delivery mode the whole first row. Each later row starts with a component
        // marked "newline", and the field added after it joins the same row.
        panel.add(deliveryModeCombo, "span, growx");

        sb.append("[]");
        ComboBox fundingSourceCombo = new ComboBox();
        fundingSourceCombo.setLabelText("Funding source national");
        fundingSourceCombo.setPropertyKey("fundingSource");
        panel.add(fundingSourceCombo, "newline, growx");

        TextFieldWithLabel fundingSourceStateField = new TextFieldWithLabel();
        fundingSourceStateField.setLabelText("Funding source state");
        fundingSourceStateField.setPropertyKey("vetFundingSourceStateID");
        panel.add(fundingSourceStateField, "growx");

        sb.append("[]");
        TextFieldWithLabel detBookingField = new TextFieldWithLabel();
        detBookingField.setLabelText("DET booking identifier (NSW)");
        detBookingField.setPropertyKey("detBookingId");
        panel.add(detBookingField, "newline, growx");

        TextFieldWithLabel courseSiteField = new TextFieldWithLabel();
        courseSiteField.setLabelText("Course site identifier (NSW)");
        courseSiteField.setPropertyKey("vetCourseSiteID");
        panel.add(courseSiteField, "growx");

        sb.append("[]");
        TextFieldWithLabel purchasingContractField = new TextFieldWithLabel();
        purchasingContractField.setLabelText("Purchasing contract identifier");
        purchasingContractField.setPropertyKey("vetPurchasingContractID");
        panel.add(purchasingContractField, "newline, growx");

        TextFieldWithLabel purchasingContractScheduleField = new TextFieldWithLabel();
        purchasingContractScheduleField.setLabelText("Purchasing contract schedule identifier");
        purchasingContractScheduleField.setPropertyKey("vetPurchasingContractScheduleID");
        panel.add(purchasingContractScheduleField, "growx");

        sb.append("[]");
        TextFieldWithLabel qualificationHoursField = new TextFieldWithLabel();
        qualificationHoursField.setPropertyKey("course.qualification.nominalHours");
        qualificationHoursField.setLabelText("Qualification hours");
        // The hour fields are read-only; reportable hours, added last, is the only editable one in
        // this row.
        qualificationHoursField.setEditable(false);
        // "split 3" divides one cell among qualification, nominal and classroom hours. The bare
        // "split" on student contact hours then starts a second cell, which is shared with
        // reportable hours.
        panel.add(qualificationHoursField, "newline, split 3, growx");


        TextFieldWithLabel nominalHoursField = new TextFieldWithLabel();
        nominalHoursField.setPropertyKey("nominalHoursProp");
        nominalHoursField.setLabelText("Nominal hours");
        nominalHoursField.setEditable(false);
        panel.add(nominalHoursField, "growx");

        TextFieldWithLabel classroomHoursField = new TextFieldWithLabel();
        classroomHoursField.setPropertyKey("classroomHoursProp");
        classroomHoursField.setLabelText("Classroom hours");
        classroomHoursField.setEditable(false);
        panel.add(classroomHoursField, "growx");


        TextFieldWithLabel studentContactHoursField = new TextFieldWithLabel();
        studentContactHoursField.setPropertyKey("studentContactHoursProp");
        studentContactHoursField.setLabelText("Student contact hours");
        studentContactHoursField.setEditable(false);
        panel.add(studentContactHoursField, "split, growx");

        TextFieldWithLabel reportableHoursField = new TextFieldWithLabel();
        reportableHoursField.setPropertyKey("reportableHours");
        reportableHoursField.setLabelText("Reportable hours");
        panel.add(reportableHoursField, "growx");

        // Five rows were appended, so this sets "[][][][][]". Each new row added with "newline"
        // needs its own append before this call to keep the counts matched.
        layout.setRowConstraints(sb.toString());
    }

}

/*
 * Builds the edit form for a traineeship record on top of TimetabledEditView: name and code fields
 * above the inherited tabbed pane, which gets a General tab, a Web tab and, when a preference
 * allows it, a VET tab. Each input is bound to the controller by a property key, and each list
 * shows rows through a column model. The constructor fills in the attachment and module column
 * models before calling initComponents, because initComponents wraps them in table models. Two
 * preferences are read once while the form is built, so changing them later doesn't alter an
 * already built view: one restricts qualification lookups to offered records, the other decides
 * whether the VET tab is added.
 */
package ish.oncourse.view.entity;

import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class TraineeshipEditView extends TimetabledEditView {
	private CheckBox cbAllowsWaitingLists;

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(TraineeshipEditView.class);

	/**
	 * These action names are given to the module list's add and remove buttons, so whatever
	 * handles the view's actions must match these exact strings.
	 */
	public static final String REMOVE_MODULE_ACTION = "remove_module";
	public static final String ADD_MODULE_ACTION = "add_module";

	/**
	 * Created with the field but gets its columns only in the constructor, which runs before the
	 * table model that wraps it is created.
	 */
	private PersistentObjectTableColumnModel attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
	private PersistentObjectTableColumnModel moduleListModel;

	private SubrecordList<AttachmentInfo> attachmentList;
	private CheckBox isSufficientForQualification;
	private CheckBox allowWaitingLists;
	private CheckBox isShownOnline;
	private CheckBox displayCurrentClasses;
	private LabelComponent studentsWaitingList;
	private ClairvoyanceField<Qualification> qualificationTitle;
	private ClairvoyanceField<Qualification> nationalCode;
	private SubrecordList<CourseClass> courseClassList;
	private TextFieldWithLabel code;
	private TextFieldWithLabel tfLevel;
	private TextFieldWithLabel firstName;
	private JPanel generalTab;
	private CheckBox currentlyOffered;
	private SubrecordList<Module> moduleList;
	private TagsComponent tagsComponent1;
	private TextFieldWithLabel tfNominalHours;
	private JPanel vetTab;

	private TextAreaWithLabel webDescription;
	private TextAreaWithLabel printedDescription;

	private JPanel websiteTab;

	public TraineeshipEditView(ViewController controller) {
		super(controller);

		// Column order decides the displayed order: a mime-type column with an empty header, then
		// name, web visibility and size.
		attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType", ""));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));

		// Must be built and filled before initComponents, which wraps it in the module list's
		// table model.
		moduleListModel = new PersistentObjectTableColumnModel(Module.class);
		moduleListModel.addColumn(new PersistentObjectTableColumn("nationalCode", "Code"));
		moduleListModel.addColumn(new PersistentObjectTableColumn("title", "Title"));
		// The "Type" column reads the property named exactly "IS_MODULE_SHORT_STRING_PROPERTY",
		// unlike the other columns' plain property names.
		moduleListModel.addColumn(new PersistentObjectTableColumn("IS_MODULE_SHORT_STRING_PROPERTY", "Type"));
		moduleListModel.addColumn(new PersistentObjectTableColumn("isOffered", "Offered"));

		initComponents();
	}

	/**
	 * Builds a column model over Enrolment; the dotted keys follow relationships from each
	 * enrolment, for example student, then contact, then contactName for the "Name" column.
	 */
	private PersistentObjectTableColumnModel createColumnModelForCourseClasses() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Enrolment.class);
		model.addColumn(new PersistentObjectTableColumn("student.contact.contactName", "Name"));
		model.addColumn(new PersistentObjectTableColumn("courseClass.startDateTime", "Start date"));
		model.addColumn(new PersistentObjectTableColumn("courseClass.endDateTime", "End date"));
		return model;
	}

	/**
	 * Builds a column model over Session; "room.name" follows the session's room relationship, and
	 * the header is padded with spaces on both sides.
	 */
	private PersistentObjectTableColumnModel createColumnModelForSessions() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Session.class);
		model.addColumn(new PersistentObjectTableColumn("startDatetime", "Start date and time"));
		model.addColumn(new PersistentObjectTableColumn("durationProperty", "Duration"));
		model.addColumn(new PersistentObjectTableColumn("room.name", " Room "));
		return model;
	}

	/**
	 * Works in four phases: instantiate every component, set labels and keys, lay out each tab's
	 * panel, then lay out the whole view. Tabs are added in the order General, Web, VET, which
	 * fixes their tab indices.
	 */
	private void initComponents() {
		firstName = new TextFieldWithLabel();
		code = new TextFieldWithLabel();
		generalTab = new JPanel();
		courseClassList = new SubrecordList<CourseClass>();
		printedDescription = new TextAreaWithLabel();
		allowWaitingLists = new CheckBox();
		isShownOnline = new CheckBox();
		displayCurrentClasses = new CheckBox();
		studentsWaitingList = new LabelComponent();
		tagsComponent1 = new TagsComponent();
		websiteTab = new JPanel();
		webDescription = new TextAreaWithLabel();
		attachmentList = new SubrecordList<AttachmentInfo>();
		attachmentList.setRemoveButtonDeletesFromDb(false);
		vetTab = new JPanel();
		currentlyOffered = new CheckBox();
		moduleList = new SubrecordList<Module>();
		qualificationTitle = new ClairvoyanceField<Qualification>(Qualification.class);
		isSufficientForQualification = new CheckBox();
		tfNominalHours = new TextFieldWithLabel();
		tfLevel = new TextFieldWithLabel();
		nationalCode = new ClairvoyanceField<Qualification>(Qualification.class);

		// Minimum and preferred size are both 516 by 460, so layouts that honour the minimum can't
		// shrink the form below its designed size.
		this.setMinimumSize(new Dimension(516, 460));
		this.setPreferredSize(new Dimension(516, 460));


		

		// top panel
		firstName.setLabelText("Name");
		firstName.setPropertyKey("name");

		code.setLabelText("Code");
		code.setPropertyKey("code");

		currentlyOffered.setPropertyKey("currentlyOffered");
		currentlyOffered.setLabelText("Currently offered");
		
		
		// The tabbed pane comes from the superclass; its font is set here, before any tab is
		// added.
		tabbedPane.setFont(StyleManager.TabPanelFont);
		// courses pane

		generalTab.setOpaque(false);
	

		courseClassList.setLabelText("Enrolments");
		courseClassList.setObjectClass(CourseClass.class);
		courseClassList.setPropertyKey("enrolments");
		// The list is declared for CourseClass, but its rows come from the "enrolments" property
		// and are shown through the Enrolment column model, so each column is a path from one
		// enrolment.
		courseClassList.setTableModel(new PersistentObjectTableModel(createColumnModelForCourseClasses()));

		printedDescription.setLabelText("Print brochure description");
		printedDescription.setPropertyKey("printedBrochureDescription");

		
		allowWaitingLists.setLabelText("Allows waiting lists");
		allowWaitingLists.setPropertyKey("allowWaitingLists");

		displayCurrentClasses.setLabelText("Display only current classes");
		displayCurrentClasses.setPropertyKey("display_current_classes");

		studentsWaitingList.setFont(StyleManager.EntryFieldFont);
		studentsWaitingList.setPropertyKey("students_waitinglist");
		studentsWaitingList.setShowLink(true);
		studentsWaitingList.setLinkActionKey("waitinglist_course_action");
		// The waiting-list label shows a link that fires the "waitinglist_course_action" key; the
		// suppress key names the property that can turn that link off.
		studentsWaitingList.setSuppressActionLinkKey("suppress_waitinglist_course_action");

		// Tags are read and written through the "taggingRelations" property.
		tagsComponent1.setPropertyKey("taggingRelations");

		
		tabbedPane.addTab("General", generalTab);
		org.jdesktop.layout.GroupLayout tabbedPaneGeneralTab1Layout = new org.jdesktop.layout.GroupLayout(generalTab);
		// Horizontally everything stacks in one column between container gaps; the stretchable
		// parts have a 204-pixel preferred width. Only the two checkboxes share a line, with a
		// fixed 8-pixel gap.
		tabbedPaneGeneralTab1Layout.setHorizontalGroup(tabbedPaneGeneralTab1Layout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
						tabbedPaneGeneralTab1Layout.createSequentialGroup().addContainerGap().add(
								tabbedPaneGeneralTab1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
										org.jdesktop.layout.GroupLayout.TRAILING, printedDescription,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE).add(
										org.jdesktop.layout.GroupLayout.TRAILING, courseClassList,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE).add(studentsWaitingList,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(displayCurrentClasses, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 204,
										Short.MAX_VALUE).add(
										tabbedPaneGeneralTab1Layout.createSequentialGroup().add(allowWaitingLists, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).add(8, 8, 8).add(currentlyOffered,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(tagsComponent1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										204, Short.MAX_VALUE)).addContainerGap()));
		// Vertical order: a 20-pixel top gap, the tags strip fixed at 25 pixels, the checkbox
		// pair, the print description, the waiting-list label, the current-classes checkbox, then
		// the enrolment list. Its minimum of 0 lets it absorb or give up any spare height.
		tabbedPaneGeneralTab1Layout.setVerticalGroup(tabbedPaneGeneralTab1Layout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(
						tabbedPaneGeneralTab1Layout.createSequentialGroup().add(20, 20, 20).add(tagsComponent1,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(6, 6, 6).add(
								tabbedPaneGeneralTab1Layout.createParallelGroup().add(allowWaitingLists,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(currentlyOffered,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(6, 6, 6).add(printedDescription, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(6, 6, 6).add(studentsWaitingList,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(6, 6, 6).add(
								displayCurrentClasses, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(6, 6, 6).add(courseClassList,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE).addContainerGap()));
		// Installed only after both groups are complete.
		generalTab.setLayout(tabbedPaneGeneralTab1Layout);


		
		// website tab
		websiteTab.setOpaque(false);
		
		isShownOnline.setLabelText("Show this course on the website");
		isShownOnline.setPropertyKey("isShownOnWeb");

		webDescription.setLabelText("Web description");
		webDescription.setPropertyKey("webDescription");
		// Textile is enabled for the web description, the same as the tag detail area in the tag
		// group view.
		webDescription.setTextileEnabled(true);

		// web pane file upload list
		attachmentList.setLabelText("Attachments");
		// With this set, removing an attachment from the list leaves its record in the database.
		attachmentList.setRemoveButtonDeletesFromDb(false);
		attachmentList.setObjectClass(AttachmentInfo.class);
		attachmentList.setPropertyKey("attachmentInfos");
		attachmentList.setTableModel(new PersistentObjectTableModel(attachmentListModel));
		// end of file upload panel setup
		
		tabbedPane.addTab("Web", websiteTab);
		
		// The Web tab is added second, after General.
		org.jdesktop.layout.GroupLayout websiteLayout = new org.jdesktop.layout.GroupLayout(websiteTab);
		
		// All three web components share one trailing column, and each can stretch to the full
		// width.
		websiteLayout.setHorizontalGroup(websiteLayout.createSequentialGroup().addContainerGap().add(
				websiteLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(attachmentList,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(webDescription,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(isShownOnline,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap());
		
		// Vertically the checkbox keeps its preferred height, the description starts at its
		// preferred height and may grow, and the attachment list takes the rest.
		websiteLayout.setVerticalGroup(websiteLayout.createSequentialGroup().addContainerGap().add(isShownOnline,
				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(webDescription, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).add(attachmentList,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap());
		
		websiteTab.setLayout(websiteLayout);


	
		// vet pane
		// vet tab components begin

		vetTab.setOpaque(false);

		
		
		
		// Named actions replace the buttons' default add and remove behaviour for modules, and
		// dropping onto the list is allowed.
		moduleList.setAddButtonAction(ADD_MODULE_ACTION);
		moduleList.setLabelText("Modules / Units Of Competency");
		moduleList.setObjectClass(Module.class);
		moduleList.setPropertyKey("modules");
		moduleList.setTableModel(new PersistentObjectTableModel(moduleListModel));
		moduleList.setRemoveButtonAction(REMOVE_MODULE_ACTION);
		moduleList.setDropAllowed(true);

		qualificationTitle.setLabelText("Qualification");
		// Both qualification fields are bound to the same "qualification" property. This one shows
		// the chosen record's title and the national-code field shows its code, so picking in
		// either field changes the same relationship.
		qualificationTitle.setDisplayFieldPropertyKey("title");
		// select field property to preselect value in clairvoyance field for
		// selected subrecord in subrecord list
		qualificationTitle.setPropertyKey("qualification");
		// When the preference is set, only qualifications matching isOffered = true are offered in
		// this field; the national-code field applies the same check separately.
		if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
			qualificationTitle.setExpression(ExpressionFactory.matchExp("isOffered", true));
		}

		isSufficientForQualification.setLabelText("Satisfies requirements for complete qualification");
		isSufficientForQualification.setPropertyKey("isSufficientForQualification");

		tfNominalHours.setLabelText("Reportable hours");
		tfNominalHours.setPropertyKey("reportableHours");

		// Read-only because the level is read through the qualification relationship rather than
		// stored on the traineeship.
		tfLevel.setEditable(false);
		tfLevel.setLabelText("Level");
		tfLevel.setPropertyKey("qualification.level");

		nationalCode.setLabelText("National code");
		nationalCode.setDisplayFieldPropertyKey("nationalCode");
		// select field property to preselect value in clairvoyance field for
		// selected subrecord in subrecord list
		nationalCode.setPropertyKey("qualification");
		if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
			nationalCode.setExpression(ExpressionFactory.matchExp("isOffered", true));
		}

		
		// add the VET tab
		
		if (PreferenceController.getController().getShowRTOGUI()) {
			// Without the preference the tab is never added, but its components are still created,
			// bound and laid out below, so the rest of the setup doesn't depend on the preference.
			tabbedPane.addTab("VET", vetTab, new ViewTabAction(KeyCode.VET_COURSE));
		}

		org.jdesktop.layout.GroupLayout vetLayout = new org.jdesktop.layout.GroupLayout(vetTab);
		
		// The qualification row is national code fixed at 89 pixels, title flexible around 313,
		// and level fixed at 160, with 8-pixel gaps. Reportable hours, also 160, is pushed to the
		// right edge by an elastic gap of at least 8.
		vetLayout.setHorizontalGroup(vetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(
				vetLayout.createSequentialGroup().addContainerGap().add(
						vetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(moduleList,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE).add(isSufficientForQualification,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE).add(
								vetLayout.createSequentialGroup().add(nationalCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 89,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(8, 8, 8).add(
										qualificationTitle, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE).add(8, 8, 8)
										.add(tfLevel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, 160)).add(
								vetLayout.createSequentialGroup().add(8, 8, Short.MAX_VALUE).add(tfNominalHours,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, 160))).addContainerGap()));
		// Vertically there is a 20-pixel top gap plus a related gap, then the code, title and
		// level row, the checkbox, the hours, and the module list stretching to the bottom.
		vetLayout.setVerticalGroup(vetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				vetLayout.createSequentialGroup().add(20, 20, 20).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
						vetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(nationalCode,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(qualificationTitle,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(tfLevel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(isSufficientForQualification,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
						vetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(tfNominalHours,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(moduleList,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
		vetTab.setLayout(vetLayout);

		// vet pane components complete
		

		org.jdesktop.layout.GroupLayout mainLayout = new org.jdesktop.layout.GroupLayout(this);
		// The name (325 preferred) plus the 8-pixel gap plus the code (143) come to 476 pixels,
		// matching the tabbed pane's 475 plus its 1-pixel spacer, so both rows start with the same
		// preferred width.
		mainLayout.setHorizontalGroup(mainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				mainLayout.createSequentialGroup().addContainerGap().add(
						mainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
								mainLayout.createSequentialGroup().add(tabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE).add(
										1, 1, 1)).add(
								mainLayout.createSequentialGroup().add(firstName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE).add(
										8, 8, 8).add(code, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE))).addContainerGap()));
		// A 20-pixel top gap, the name and code row, a related gap, then the tabbed pane at 400
		// preferred height taking all remaining space; no container gap is added below it.
		mainLayout.setVerticalGroup(mainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				mainLayout.createSequentialGroup().add(20, 20, 20).add(
						mainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(firstName,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(code, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(tabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)));
		// Replaces the view's layout only after both axes have been defined.
		this.setLayout(mainLayout);
	}
}

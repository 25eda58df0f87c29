/*
 * Lays out a course's name and code side by side above the inherited tab pane. Each tab is built
 * by its own method and binds components to course properties by key string: classes in a table,
 * attachments in another, and qualification and module details in the VET tab. The class list is
 * the only component kept in a field, so that setAddClassEnabled can change its add button after
 * the view is built. Which tabs exist is decided once, when the view is built, by reading
 * preferences.
 */
package ish.oncourse.view.entity;

import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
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

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;

/**
 * Edit form for a course: name and code above a tab pane holding General (classes, waiting
 * lists, tags), Web and, when the preference enables it, VET tabs. The timetable tab is added by
 * the controller.
 */
public class CourseEditView extends TimetabledEditView {

	private static final long serialVersionUID = 1L;

	/**
	 * Action names the module list's add and remove buttons fire, so that other code can tell them
	 * apart by name.
	 */
	public static final String REMOVE_MODULE_ACTION = "remove_module";
	public static final String ADD_MODULE_ACTION = "add_module";

	/**
	 * Assigned in createGeneralTab, so setAddClassEnabled must not be called before the
	 * constructor has finished.
	 */
	private SubrecordList<CourseClass> courseClassList;

	public CourseEditView(ViewController controller) {
		super(controller);
		initComponents();
	}

	/**
	 * Shows or hides the button adding a class to the course.
	 */
	public void setAddClassEnabled(boolean enabled) {
		// A null action takes away the button's action, which stops classes from being added from
		// this list.
		courseClassList.setAddButtonAction(enabled ? SubrecordList.ADD_RECORD_ACTION : null);
		// The buttons must be refreshed here, or they would still show the previous action.
		courseClassList.updatePlusMinusButtons();
	}

	private void initComponents() {
		setMinimumSize(new Dimension(560, 480));
		setPreferredSize(new Dimension(560, 480));
		// Two equal growing columns with an 8-pixel gap; the second row, the tab pane, takes all
		// the spare height.
		setLayout(new MigLayout("wrap 2, fill", "[grow, fill]8[grow, fill]", "20[][grow, fill]"));

		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setLabelText("Name");
		name.setPropertyKey("name");
		add(name);

		TextFieldWithLabel code = new TextFieldWithLabel();
		code.setLabelText("Code");
		code.setPropertyKey("code");
		add(code);

		// tabbedPane comes from TimetabledEditView, which is why it is used here without being
		// created.
		tabbedPane.setFont(StyleManager.TabPanelFont);
		add(tabbedPane, "span 2, grow");

		tabbedPane.addTab("General", createGeneralTab());
		tabbedPane.addTab("Web", createWebTab());
		// The preference is read only while the view is built, so turning it on later does not add
		// the VET tab to a view that is already open.
		if (PreferenceController.getController().getShowRTOGUI()) {
			// The VET tab is given an action tied to the VET_COURSE key code.
			tabbedPane.addTab("VET", createVetTab(), new ViewTabAction(KeyCode.VET_COURSE));
		}
	}

	private JPanel createGeneralTab() {
		// Six rows: tags, the two check boxes, the description (which grows), the waiting-list
		// label, the current-classes check box, and the class table (which grows).
		JPanel generalTab = new JPanel(new MigLayout("wrap 2, fill", "[grow, fill]8[grow, fill]", "20[][][grow, fill][][][grow, fill]"));
		generalTab.setOpaque(false);

		TagsComponent tags = new TagsComponent();
		tags.setPropertyKey("taggingRelations");
		// The tags row is held at exactly 25 pixels high.
		generalTab.add(tags, "span 2, h 25!");

		CheckBox allowWaitingLists = new CheckBox();
		allowWaitingLists.setLabelText("Allows waiting lists");
		allowWaitingLists.setPropertyKey("allowWaitingLists");
		generalTab.add(allowWaitingLists);

		CheckBox currentlyOffered = new CheckBox();
		currentlyOffered.setLabelText("Currently offered");
		currentlyOffered.setPropertyKey("currentlyOffered");
		generalTab.add(currentlyOffered);

		TextAreaWithLabel printedDescription = new TextAreaWithLabel();
		printedDescription.setLabelText("Print brochure description");
		printedDescription.setPropertyKey("printedBrochureDescription");
		generalTab.add(printedDescription, "span 2, grow");

		LabelComponent studentsWaitingList = new LabelComponent();
		studentsWaitingList.setFont(StyleManager.EntryFieldFont);
		studentsWaitingList.setPropertyKey("students_waitinglist");
		studentsWaitingList.setShowLink(true);
		// The label shows a link that fires the waiting-list action, and a second key names when
		// that link is suppressed.
		studentsWaitingList.setLinkActionKey("waitinglist_course_action");
		studentsWaitingList.setSuppressActionLinkKey("suppress_waitinglist_course_action");
		generalTab.add(studentsWaitingList, "span 2");

		CheckBox displayCurrentClasses = new CheckBox();
		displayCurrentClasses.setLabelText("Display only current classes");
		displayCurrentClasses.setPropertyKey("display_current_classes");
		generalTab.add(displayCurrentClasses, "span 2");

		PersistentObjectTableColumnModel classesModel = new PersistentObjectTableColumnModel(CourseClass.class);
		classesModel.addColumn(new PersistentObjectTableColumn("code", "Code"));
		classesModel.addColumn(new PersistentObjectTableColumn("startDateTime", "Starts"));
		classesModel.addColumn(new PersistentObjectTableColumn("endDateTime", "Ends"));
		// Columns are filled from the named CourseClass properties, in the order they are added
		// here.
		classesModel.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee"));
		classesModel.addColumn(new PersistentObjectTableColumn("status_prop", "Status"));

		// The list is tied to the CLASS key code, unlike the attachment and module lists, which
		// are made without one.
		courseClassList = new SubrecordList<CourseClass>(KeyCode.CLASS);
		courseClassList.setLabelText("Classes");
		courseClassList.setObjectClass(CourseClass.class);
		courseClassList.setPropertyKey("courseClasses");
		// Classes get no remove action here; adding is controlled separately through
		// setAddClassEnabled.
		courseClassList.setRemoveButtonAction(null);
		courseClassList.setTableModel(new PersistentObjectTableModel<CourseClass>(classesModel));
		generalTab.add(courseClassList, "span 2, grow");
		return generalTab;
	}

	private JPanel createWebTab() {
		JPanel websiteTab = new JPanel(new MigLayout("wrap 1, fill", "[grow, fill]", "[][grow, fill][grow, fill]"));
		websiteTab.setOpaque(false);

		CheckBox isShownOnline = new CheckBox();
		isShownOnline.setLabelText("Show this course on the website");
		isShownOnline.setPropertyKey("isShownOnWeb");
		websiteTab.add(isShownOnline);

		TextAreaWithLabel webDescription = new TextAreaWithLabel();
		webDescription.setLabelText("Web description");
		webDescription.setPropertyKey("webDescription");
		// Textile markup is enabled for the web description.
		webDescription.setTextileEnabled(true);
		websiteTab.add(webDescription, "grow");

		PersistentObjectTableColumnModel attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
		attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType", ""));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));

		SubrecordList<AttachmentInfo> attachmentList = new SubrecordList<AttachmentInfo>();
		attachmentList.setLabelText("Attachments");
		// Removing an attachment from this list does not delete it from the database.
		attachmentList.setRemoveButtonDeletesFromDb(false);
		attachmentList.setObjectClass(AttachmentInfo.class);
		attachmentList.setPropertyKey("attachmentInfos");
		attachmentList.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(attachmentListModel));
		websiteTab.add(attachmentList, "grow");
		return websiteTab;
	}

	private JPanel createVetTab() {
		// Three columns: a fixed 90-pixel column, a growing middle column and a fixed 160-pixel
		// column, with the last row, the module table, taking the spare height.
		JPanel vetTab = new JPanel(new MigLayout("wrap 3, fill", "[90!]8[grow, fill]8[160!]", "20[][][][grow, fill]"));
		vetTab.setOpaque(false);

		// Read once, when the tab is built; it decides whether both qualification fields list only
		// offered qualifications.
		boolean offeredOnly = PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications();

		ClairvoyanceField<Qualification> nationalCode = new ClairvoyanceField<Qualification>(Qualification.class);
		nationalCode.setLabelText("National code");
		nationalCode.setDisplayFieldPropertyKey("nationalCode");
		// Both search fields set the same qualification property: the user can find it by national
		// code or by title, and either choice fills the other.
		nationalCode.setPropertyKey("qualification");
		if (offeredOnly) {
			nationalCode.setExpression(ExpressionFactory.matchExp("isOffered", true));
		}
		vetTab.add(nationalCode);

		ClairvoyanceField<Qualification> qualificationTitle = new ClairvoyanceField<Qualification>(Qualification.class);
		qualificationTitle.setLabelText("Qualification");
		qualificationTitle.setDisplayFieldPropertyKey("title");
		qualificationTitle.setPropertyKey("qualification");
		if (offeredOnly) {
			qualificationTitle.setExpression(ExpressionFactory.matchExp("isOffered", true));
		}
		vetTab.add(qualificationTitle);

		TextFieldWithLabel level = new TextFieldWithLabel();
		// Level is shown read-only, through the qualification.level path, because it belongs to
		// the qualification and not to the course.
		level.setEditable(false);
		level.setLabelText("Level");
		level.setPropertyKey("qualification.level");
		vetTab.add(level);

		CheckBox isVET = new CheckBox();
		isVET.setLabelText("VET course");
		isVET.setPropertyKey("isVET");
		vetTab.add(isVET);

		TextFieldWithLabel fieldOfEducation = new TextFieldWithLabel();
		fieldOfEducation.setLabelText("Field of education");
		fieldOfEducation.setPropertyKey("fieldOfEducation");
		vetTab.add(fieldOfEducation);

		TextFieldWithLabel reportableHours = new TextFieldWithLabel();
		reportableHours.setLabelText("Reportable hours");
		reportableHours.setPropertyKey("reportableHours");
		vetTab.add(reportableHours);

		CheckBox isSufficientForQualification = new CheckBox();
		isSufficientForQualification.setLabelText("Satisfies requirements for complete qualification");
		isSufficientForQualification.setPropertyKey("isSufficientForQualification");
		// Spans all three columns, so the module table starts on a row of its own.
		vetTab.add(isSufficientForQualification, "span 3");

		PersistentObjectTableColumnModel moduleListModel = new PersistentObjectTableColumnModel(Module.class);
		moduleListModel.addColumn(new PersistentObjectTableColumn("nationalCode", "Code"));
		moduleListModel.addColumn(new PersistentObjectTableColumn("title", "Title"));
		moduleListModel.addColumn(new PersistentObjectTableColumn("IS_MODULE_SHORT_STRING_PROPERTY", "Type"));
		moduleListModel.addColumn(new PersistentObjectTableColumn("isOffered", "Offered"));

		SubrecordList<Module> moduleList = new SubrecordList<Module>();
		// Add and remove fire this class's module action names, so other code can tell them apart
		// by name.
		moduleList.setAddButtonAction(ADD_MODULE_ACTION);
		moduleList.setRemoveButtonAction(REMOVE_MODULE_ACTION);
		moduleList.setLabelText("Modules / Units Of Competency");
		moduleList.setObjectClass(Module.class);
		moduleList.setPropertyKey("modules");
		moduleList.setTableModel(new PersistentObjectTableModel<Module>(moduleListModel));
		// Modules may also be dropped onto the list.
		moduleList.setDropAllowed(true);
		vetTab.add(moduleList, "span 3, grow");
		return vetTab;
	}
}

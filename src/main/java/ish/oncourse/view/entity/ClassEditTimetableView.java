/*
 * Builds a fixed-width timetable side panel with three tabs, All, Selected and New, added in that
 * order to match the TAB_INDEX constants. Each tab is a coloured panel with site, room, tutor list
 * and timing fields whose property keys carry that tab's prefix. The constructor finishes the
 * shared tutor column model before initComponents builds the tabs, because every tab's tutor list
 * wraps that model. A TimetableViewController also listens for tab changes. Callers can switch
 * tabs or enable and disable them by index.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.qe.QEPrivateBookingController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ClassEditTimetableView extends ViewPanel {
	private static final Logger logger = Logger.getLogger(ClassEditTimetableView.class);

    public static final String CLASS_TIMING_CREATE_SESSIONS = "classTimingCreateSessions";
    public static final String CLASS_TIMING_EXISTING_SESSIONS = "classTimingExistingSessions";
    public static final String CLASS_RESOURCES_CREATE_SESSIONS = "classResourcesCreateSessions";
    public static final String CLASS_RESOURCES_EXISTING_SESSIONS = "classResourcesExistingSessions";
    public static final String RESOURCES_LABEL =  "resources-label";
    public static final String TIMING_LABEL = "timing-label";
    public static final String TIMETABLE_SESSIONS_EDITOR = "timetable-sessions-editor";

    /**
     * This value is read in initComponents as both the minimum and the maximum width. It is not
     * final, so a change affects only panels built afterwards.
     */
    public static int MINIMUM_WIDTH = 220;

    //indices of the tabs, in the order they are added
    public static final int TAB_INDEX_ALL = 0;
    /**
     * These indices follow the order of the create calls in initComponents: All, then Selected,
     * then New. Reordering those calls changes which tab each index selects.
     */
    public static final int TAB_INDEX_SELECTED = 1;
    public static final int TAB_INDEX_NEW = 2;

    
    /**
     * Every tab panel uses one column and wraps after each component, so the add order is the
     * top-to-bottom order. hidemode 3 makes hidden components take no space, and gapy 0 removes
     * vertical gaps except where a component asks for one.
     */
    private String layoutmode = "wrap 1, insets 5, align left top, hidemode 3, gapy 0";
    private String layoutx = "fill, grow";
    private String layouty = "fill";
    /**
     * This single column model backs the tutor lists of all three tabs, so their columns are
     * always identical. A column added here shows up in every tab.
     */
    private PersistentObjectTableColumnModel tutorProxyModel;
    private PersistentObjectTableColumnModel tutorsListModel;
    private JPanel classTutor;
    private JPanel classTutorOrTutors;
    private JPanel sessionTutor;
    private JPanel sessionTutorOrTutors;

    /**
     * The tabbed pane is created with the field, so it already exists when initComponents attaches
     * the change listener.
     */
    private JTabbedPane tabs = new JTabbedPane();


    public ClassEditTimetableView(ViewController controller) {
        super(controller);

        tutorProxyModel =
            new PersistentObjectTableColumnModel(CourseClassTutor.class, controller);

        // The selection column is added only for a TimetableViewController that already has a
        // timetabled course class. Because it is added before Name and Role, it becomes the
        // leftmost column. The check runs once at construction.
        if (controller instanceof TimetableViewController && ((TimetableViewController) controller).getTimetabledCourseClass() != null) {
            tutorProxyModel.addColumn(new PersistentObjectTableColumn("courseClassTutor_is_selected", ""));
        }

        tutorProxyModel.addColumn(new PersistentObjectTableColumn("tutor.contact.contactName", "Name"));

        tutorProxyModel.addColumn(new PersistentObjectTableColumn("definedTutorRole.name", "Role"));

        // Runs last, because the tab builders wrap tutorProxyModel in their table models and need
        // all of its columns already present.
        initComponents();
    }

    public void initComponents() {
        this.setPropertyKey(TIMETABLE_SESSIONS_EDITOR);

        // The listener is attached before any tab is added. The controller therefore also sees the
        // selection change JTabbedPane makes when the first tab is inserted.
        if (getViewController() instanceof TimetableViewController)
            tabs.addChangeListener((TimetableViewController) getViewController());

        // The outer panel has no insets and no grid, so its only child, the tabbed pane, is placed
        // by its own constraints.
        setLayout(new MigLayout("insets 0, align left top, hidemode 3, nogrid, gapy 0", layoutx, layouty));

        createAllSessionsTab();
        createSelectedSessionsTab();
        createNewSessionsTab();

        add(tabs, "newline 10");
        

        // The minimum and maximum share the width, so the panel stays 220 px wide while its height
        // may range from 400 to 1000 px.
        this.setMinimumSize(new Dimension(MINIMUM_WIDTH, 400));
        this.setMaximumSize(new Dimension(MINIMUM_WIDTH, 1000));



    }

    /**
     * Expects one of the TAB_INDEX constants. JTabbedPane throws IndexOutOfBoundsException for any
     * index outside -1 to 2, and -1 clears the selection.
     */
    public void selectTab(int tabIndex) {
        tabs.setSelectedIndex(tabIndex);
    }

    /**
     * A disabled tab stays visible but cannot be chosen by the user. An index outside 0 to 2
     * throws IndexOutOfBoundsException.
     */
    public void setTabEnabled(int tabIndex, boolean enabled) {
        tabs.setEnabledAt(tabIndex, enabled);
    }

    /**
     * Builds the All tab, whose fields edit values applied to every session. It is the only tab
     * with the sessions summary.
     */
    private void createAllSessionsTab() {
        JPanel allSessionsTab = new JPanel();
        allSessionsTab.setLayout(new MigLayout(layoutmode, layoutx, layouty));
        // Each tab's background comes from a colour constant on the controller, so the tab's scope
        // can be told apart by colour.
        allSessionsTab.setBackground(TimetableViewController.ALL_SESSIONS_COLOUR);
        tabs.add("All", allSessionsTab);

        LabelComponent resourcesLabel = new LabelComponent();

        resourcesLabel.setLabelText("Resources");
        resourcesLabel.setFont(StyleManager.SubHeadFont);
        resourcesLabel.setPropertyKey(RESOURCES_LABEL);

        JLabel siteLabel = new JLabel();
        siteLabel.setText("Site");
        siteLabel.setFont(StyleManager.SmallLabelFont);

        // The site field looks up Site records by name, opens its list after one typed character
        // and accepts drops. Its key is the room key plus ".site", so it addresses the site of the
        // room chosen for all sessions. Only this tab's site field is explicitly enabled.
        ClairvoyanceField siteField = new ClairvoyanceField(Site.class);
			siteField.setLabelText(null);
			siteField.setCharsBeforeListShown(1);
			siteField.setDisplayFieldPropertyKey("name");
			siteField.setPropertyKey("allSessions_room.site");
			siteField.setAllowDrop(true);
			siteField.setEnabled(true);

        

        JLabel roomLabel = new JLabel();
        roomLabel.setText("Room");
        roomLabel.setFont(StyleManager.SmallLabelFont);

        ComboBox roomField = new ComboBox();
        roomField.setLabelText(null);
        roomField.setPropertyKey("allSessions_room");

        
        SubrecordList tutorList = new SubrecordList();

        tutorList.setLabelText("Tutors");
        tutorList.setObjectClass(CourseClassTutor.class);
        // All three tabs bind their tutor list to the same unprefixed key "tutors_displayed". Each
        // list gets its own table model over the shared column model.
        tutorList.setPropertyKey("tutors_displayed");
        tutorList.setTableModel(new PersistentObjectTableModel(tutorProxyModel));
        
        tutorList.setAddButtonAction("add_tutor_proxy_action");
       	tutorList.setRemoveButtonAction("remove_tutor_proxy_action");
       	// The add and remove actions are cleared to empty strings unless the parent controller is
       	// a ClassEditController or a QEPrivateBookingController. So a timetable opened under any
       	// other parent shows tutors without offering to add or remove them. The same check repeats
       	// in each tab.
       	if (!(getViewController().getParentController() instanceof ClassEditController) &&
       			!(getViewController().getParentController() instanceof QEPrivateBookingController)) {
       		tutorList.setAddButtonAction("");
       		tutorList.setRemoveButtonAction("");
       	}
       	
       	tutorList.setFocusable(false);
       	

        LabelComponent timingLabel = new LabelComponent();

        timingLabel.setLabelText("Timing");
        timingLabel.setPropertyKey(TIMING_LABEL);
        timingLabel.setFont(StyleManager.SubHeadFont);

        TextFieldWithLabel startDateTime = new TextFieldWithLabel();
        startDateTime.setLabelText("First session starts");
        startDateTime.setPropertyKey("allSessions_startDateTime");

        TextFieldWithLabel minutesPerSession = new TextFieldWithLabel();
        minutesPerSession.setLabelText("Session duration");
        minutesPerSession.setPropertyKey("allSessions_minutesPerSession");

        TextFieldWithLabel payableTime = new TextFieldWithLabel();
        payableTime.setLabelText("Payable Time");
        payableTime.setPropertyKey("allSessions_payableTime");

		LabelComponent errorLabel = new LabelComponent();
		// The Selected tab's error label is bound to this same key "allSessionsvalidation".
		errorLabel.setPropertyKey("allSessionsvalidation");
		errorLabel.setFont(StyleManager.SublistCellFont);

        LabelComponent summaryLabel = new LabelComponent();
		// The summary label wraps its text and is added with growy, so it takes up any height left
		// at the bottom of the tab.
		summaryLabel.setPropertyKey("sessionsSummary");
		summaryLabel.setWrap(true);
		summaryLabel.setFont(StyleManager.SmallLabelFont);


        allSessionsTab.add(resourcesLabel);

        allSessionsTab.add(siteLabel);
        allSessionsTab.add(siteField);

        allSessionsTab.add(roomLabel);
        allSessionsTab.add(roomField);

        // "height 100!" fixes the tutor list at 100 px, so a long tutor list scrolls inside that
        // height rather than growing the tab.
        allSessionsTab.add(tutorList, "height 100!");
        
        // The 10 px gap above the timing heading and the 10 px gap below payable time are the only
        // vertical gaps, because layoutmode sets gapy 0.
        allSessionsTab.add(timingLabel, "gaptop 10");

        allSessionsTab.add(startDateTime);
        allSessionsTab.add(minutesPerSession);
        allSessionsTab.add(payableTime, "gapbottom 10");

        
       	allSessionsTab.add(errorLabel);
       	allSessionsTab.add(summaryLabel, "growy");

    }

    /**
     * Builds the Selected tab, which mirrors the All tab with selectedSessions_ keys. It differs
     * in its start label, has no summary label and does not explicitly enable its site field. Here
     * the tutor list's focusability is set before the parent check, which has no effect on the
     * result.
     */
    private void createSelectedSessionsTab() {
        JPanel selectedSessionsTab = new JPanel();
        selectedSessionsTab.setLayout(new MigLayout(layoutmode, layoutx, layouty));
        selectedSessionsTab.setBackground(TimetableViewController.SELECTED_SESSION_COLOUR);
        tabs.add("Selected", selectedSessionsTab);

        LabelComponent resourcesLabel = new LabelComponent();

        resourcesLabel.setLabelText("Resources");
        resourcesLabel.setFont(StyleManager.SubHeadFont);
        resourcesLabel.setPropertyKey(RESOURCES_LABEL);

        
        JLabel siteLabel = new JLabel();
        siteLabel.setText("Site");
        siteLabel.setFont(StyleManager.SmallLabelFont);

        ClairvoyanceField siteField = new ClairvoyanceField(Site.class);
			siteField.setLabelText(null);
			siteField.setCharsBeforeListShown(1);
			siteField.setDisplayFieldPropertyKey("name");
			siteField.setPropertyKey("selectedSessions_room.site");
			siteField.setAllowDrop(true);   

        JLabel roomLabel = new JLabel();
        roomLabel.setText("Room");
        roomLabel.setFont(StyleManager.SmallLabelFont);

        ComboBox roomField = new ComboBox();
        roomField.setLabelText(null);
        roomField.setPropertyKey("selectedSessions_room");

        
        
        SubrecordList tutorList = new SubrecordList();

        tutorList.setLabelText("Tutors");
        tutorList.setObjectClass(CourseClassTutor.class);
        tutorList.setPropertyKey("tutors_displayed");
        tutorList.setTableModel(new PersistentObjectTableModel(tutorProxyModel));
        
        tutorList.setAddButtonAction("add_tutor_proxy_action");
       	tutorList.setRemoveButtonAction("remove_tutor_proxy_action");
       	tutorList.setFocusable(false);
       	
       	if (!(getViewController().getParentController() instanceof ClassEditController) &&
       			!(getViewController().getParentController() instanceof QEPrivateBookingController)) {
       		tutorList.setAddButtonAction("");
       		tutorList.setRemoveButtonAction("");
       	}

        LabelComponent timingLabel = new LabelComponent();

        timingLabel.setLabelText("Timing");
        timingLabel.setPropertyKey(TIMING_LABEL);
        timingLabel.setFont(StyleManager.SubHeadFont);

        TextFieldWithLabel startDateTime = new TextFieldWithLabel();
        startDateTime.setLabelText("Session starts");
        startDateTime.setPropertyKey("selectedSessions_startDateTime");

        TextFieldWithLabel minutesPerSession = new TextFieldWithLabel();
        minutesPerSession.setLabelText("Session duration");
        minutesPerSession.setPropertyKey("selectedSessions_minutesPerSession");

        TextFieldWithLabel payableTime = new TextFieldWithLabel();
        payableTime.setLabelText("Payable Time");
        payableTime.setPropertyKey("selectedSessions_payableTime");

		LabelComponent errorLabel = new LabelComponent();
		errorLabel.setPropertyKey("allSessionsvalidation");
		errorLabel.setFont(StyleManager.SublistCellFont);


        selectedSessionsTab.add(resourcesLabel);

        selectedSessionsTab.add(siteLabel);
        selectedSessionsTab.add(siteField);

        selectedSessionsTab.add(roomLabel);
        selectedSessionsTab.add(roomField);

        
        selectedSessionsTab.add(tutorList, "height 100!");


        selectedSessionsTab.add(timingLabel, "gaptop 10");

        selectedSessionsTab.add(startDateTime);
        selectedSessionsTab.add(minutesPerSession);
        selectedSessionsTab.add(payableTime, "gapbottom 10");

       	selectedSessionsTab.add(errorLabel);
    }

    /**
     * Builds the New tab for generating sessions. Beyond the fields the other tabs share, it adds
     * count, repeat and weekend controls and a create button. Its resources and timing headings
     * get no property key.
     */
    private void createNewSessionsTab() {
        JPanel newSessionsTab = new JPanel();
        newSessionsTab.setLayout(new MigLayout(layoutmode, layoutx, layouty));
        newSessionsTab.setBackground(TimetableViewController.NEW_SESSIONS_COLOUR);
        tabs.add("New", newSessionsTab);

        LabelComponent resourcesLabel = new LabelComponent();

        resourcesLabel.setLabelText("Resources");
        resourcesLabel.setFont(StyleManager.SubHeadFont);

        JLabel siteLabel = new JLabel();
        siteLabel.setText("Site");
        siteLabel.setFont(StyleManager.SmallLabelFont);

        ClairvoyanceField siteField = new ClairvoyanceField(Site.class);
			siteField.setLabelText(null);
			siteField.setCharsBeforeListShown(1);
			siteField.setDisplayFieldPropertyKey("name");
			siteField.setPropertyKey("newSessions_room.site");
			siteField.setAllowDrop(true);
        
        JLabel roomLabel = new JLabel();
        roomLabel.setText("Room");
        roomLabel.setFont(StyleManager.SmallLabelFont);

        ComboBox roomField = new ComboBox();
        roomField.setLabelText(null);
        roomField.setPropertyKey("newSessions_room");

        
        SubrecordList tutorList = new SubrecordList();

        tutorList.setLabelText("Tutors");
        tutorList.setObjectClass(CourseClassTutor.class);
        tutorList.setPropertyKey("tutors_displayed");
        tutorList.setTableModel(new PersistentObjectTableModel(tutorProxyModel));
        
        tutorList.setAddButtonAction("add_tutor_proxy_action");
       	tutorList.setRemoveButtonAction("remove_tutor_proxy_action");
       	
       	if (!(getViewController().getParentController() instanceof ClassEditController) &&
       			!(getViewController().getParentController() instanceof QEPrivateBookingController)) {
       		tutorList.setAddButtonAction("");
       		tutorList.setRemoveButtonAction("");
       	}
       	
       	tutorList.setFocusable(false);

        LabelComponent timingLabel = new LabelComponent();

        timingLabel.setLabelText("Timing");
        timingLabel.setFont(StyleManager.SubHeadFont);

        TextFieldWithLabel startDateTime = new TextFieldWithLabel();
        // The label text starts with an html tag, so Swing renders it as HTML and shows NEW in
        // bold.
        startDateTime.setLabelText("<html>First <strong>NEW</strong> session date and time");
        startDateTime.setPropertyKey("newSessions_startDateTime");

        TextFieldWithLabel minutesPerSession = new TextFieldWithLabel();
        minutesPerSession.setLabelText("New sessions duration");
        minutesPerSession.setPropertyKey("newSessions_minutesPerSession");

        TextFieldWithLabel payableTime = new TextFieldWithLabel();
        payableTime.setLabelText("New sessions payable time");
        payableTime.setPropertyKey("newSessions_payableTime");

        TextFieldWithLabel sessionCount = new TextFieldWithLabel();
        sessionCount.setLabelText("");
        // The generation controls use the prefix "newSessions" with no underscore, unlike the room
        // and timing keys above that use "newSessions_".
        sessionCount.setPropertyKey("newSessionssessionCount");

        Label sCount = new Label();
        sCount.setText("session(s)");
        sCount.setFont(StyleManager.EntryFieldFont);

        Label repeat = new Label();
        repeat.setText("every");
        repeat.setFont(StyleManager.EntryFieldFont);

        TextFieldWithLabel repeatInterval = new TextFieldWithLabel();
        repeatInterval.setLabelText(null);
        repeatInterval.setPropertyKey("newSessionsrepeatInterval");

        ComboBox repeatType = new ComboBox();
        repeatType.setLabelText("");
        repeatType.setPropertyKey("newSessionsrepeatType");

       	CheckBox skipWeekends = new CheckBox();
        skipWeekends.setLabelText("Skipping weekends");
        skipWeekends.setPropertyKey("newSessionsskipWeekends");

		Button createSessionsButton = new Button();
        createSessionsButton.setLabelText("Create Sessions");
        createSessionsButton.setPropertyKey("createSessionsAction");

		LabelComponent errorLabel = new LabelComponent();
		// This error label reports on proposed sessions through its own key, separate from the
		// validation key the All and Selected tabs share.
		errorLabel.setPropertyKey("PROPOSED_SESSIONS_VALIDATION");
		errorLabel.setFont(StyleManager.SublistCellFont);

        newSessionsTab.add(resourcesLabel);

		newSessionsTab.add(siteLabel);
        newSessionsTab.add(siteField);

        newSessionsTab.add(roomLabel);
        newSessionsTab.add(roomField);

        
        
        newSessionsTab.add(tutorList, "height 100!");
        
        newSessionsTab.add(timingLabel, "gaptop 10");

        newSessionsTab.add(startDateTime);
        newSessionsTab.add(minutesPerSession);
        newSessionsTab.add(payableTime, "gapbottom 10");

        // split 2 puts the 30 px count field and the "session(s)" label on one row. split 3 then
        // puts "every", the interval and the repeat type on the next row, so the two rows read as
        // "N session(s)" and "every X <type>".
        newSessionsTab.add(sessionCount, "split 2, w 30!, gapbottom 5");
        newSessionsTab.add(sCount, "growx, gaptop 5");


        newSessionsTab.add(repeat, "split 3, gaptop 5");
        newSessionsTab.add(repeatInterval);
        newSessionsTab.add(repeatType);

        newSessionsTab.add(skipWeekends);

        // The create button is bound through its property key "createSessionsAction" and gets 10
        // px of space above and below it.
        newSessionsTab.add(createSessionsButton, "gaptop 10, gapbottom 10");

       	newSessionsTab.add(errorLabel);



    }


}

/*
 * Lays out a timetable editing panel with a session/class editor and an unavailable-rule editor in
 * fixed-width columns, beside a growing calendar view supplied by the caller. showTimetableEditor
 * shows at most one editor at a time, and tab calls are forwarded to the session editor.
 * "timetabledObject" events from other sources are passed on to the controller as a value. The
 * constructor builds the children first and only then registers the panel for custom events.
 */
package ish.oncourse.view.timetable;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.ClassEditTimetableView;
import ish.oncourse.view.entity.UnavailableRuleEditView;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class TimetableEditView extends ViewPanel {
    private static Logger logger = Logger.getLogger(TimetableEditView.class);

    public static final String TIMETABLE_EDIT_VIEW = "timetableEditView";
    public static final String SESSION_EDITOR = "session_editor";
    public static final String UNAVAILABLE_EDITOR = "unavailable_editor";
    /**
     * hidemode 3 makes hidden editors take no space, so the calendar's grow column takes the width
     * they free.
     */
    private	String layoutmode = "insets 5, align left top, hidemode 3, nogrid, fillx, gapy 0";
    private CalendarView calendarView;
    
    private ClassEditTimetableView sessionAndClassEditor;
    private UnavailableRuleEditView unavailableEditor;
    private UnavailableRuleEditController unavailableEditController;
    private JPanel editors;
    private JSplitPane toolsAndCalendar;
    
    public TimetableEditView(TimetableViewController controller, CalendarView calendarView) {
	super(controller);
    	
    	// Errors while building the children are printed and rethrown, so no half-built view is
    	// returned.
    	try {
    		this.calendarView = calendarView;
    		initComponents();
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		throw new IllegalStateException("Could not build the timetable edit view", e);
    	}
    	//listen for object from calendar view
    	getViewController().getCustomEventDispatcher().addListener(this);
    }
    
    public void initComponents() {
    	this.setPropertyKey(TIMETABLE_EDIT_VIEW);
    	// Three columns with no gaps: the two editor columns are fixed at each editor's
    	// MINIMUM_WIDTH, and the third grows to hold the calendar.
    	setLayout(new MigLayout(layoutmode, "0[" + ClassEditTimetableView.MINIMUM_WIDTH + "!]0[" + UnavailableRuleEditView.MINIMUM_WIDTH + "!]0[grow, fill]", "fill"));
    	
    	sessionAndClassEditor = new ClassEditTimetableView(getViewController());
    	sessionAndClassEditor.setBorder(new EmptyBorder(0,0,0,0));
    	// The rule controller is registered as a child of this view's controller. Its edit view is
    	// then cast to UnavailableRuleEditView, so getEditView must return that type.
    	unavailableEditController = new UnavailableRuleEditController(getViewController(), getViewController().getContext(), null, null, false);
    	getViewController().addChild(unavailableEditController);
    	unavailableEditor = (UnavailableRuleEditView)unavailableEditController.getEditView();
    	unavailableEditor.setBorder(new EmptyBorder(0,0,0,0));
    	
    	//by default make them both hidden
    	showTimetableEditor(false, UNAVAILABLE_EDITOR);
    	
    	add(sessionAndClassEditor, "width " + ClassEditTimetableView.MINIMUM_WIDTH + "!");
    	add(unavailableEditor, "width " + UnavailableRuleEditView.MINIMUM_WIDTH + "!");
      logger.warn("adding calendar view = " + calendarView + " to " + getViewController().getParentController().getClass().getName());
    	add(calendarView, "grow");
    	
    }
    
    public void showTimetableEditor(boolean on, String editor_name) {
        // Only the editor whose name matches is shown. Passing false, or any other name, hides
        // both.
        sessionAndClassEditor.setVisible(on && SESSION_EDITOR.equals(editor_name));
        unavailableEditor.setVisible(on && UNAVAILABLE_EDITOR.equals(editor_name));
    }
    
    public void selectTab(int index) {
        sessionAndClassEditor.selectTab(index);
    }

    public void setTabEnabled(int index, boolean enable) {
        sessionAndClassEditor.setTabEnabled(index, enable);
    }

    @Override
    public void dispatchEvent(CustomValueChangeEvent event) {
    	
    	// Events this panel fired itself are skipped, as are events missing a key or a source.
    	if(event != null && event.getPropertyKey() != null && event.getSource() != null && event.getSource() != this) {
    		
    		if(event.getPropertyKey().equals("timetabledObject") ) {
    			//pass to controller
      			getViewController().setValueForKey("timetabledObject", event.getValue());
    		}
    		
    	}
    	
    	
    }
}

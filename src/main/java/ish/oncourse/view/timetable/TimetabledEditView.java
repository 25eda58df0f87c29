/*
 * Base panel for edit views that carry a Timetable tab. setTimetableView puts the given
 * TimetableEditView into the tabbed pane, either appended or inserted at an index, and keeps both
 * the view and its controller.
 */
package ish.oncourse.view.timetable;

import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.view.components.TabbedPanel;
import ish.view.components.ViewPanel;

public class TimetabledEditView extends ViewPanel {
    private TimetableEditView timetableEditView;
    private TimetableViewController timetableController;

    protected TabbedPanel tabbedPane = new TabbedPanel();

    public TimetabledEditView(ViewController contextController) {
	super(contextController);
    }

    public void setTimetableView(TimetableEditView timetableEditView) {
	this.timetableEditView = timetableEditView;
	// The view's controller must be a TimetableViewController, or the cast fails before any tab is
	// added.
	this.timetableController = (TimetableViewController) timetableEditView.getViewController();
	tabbedPane.addTab("Timetable", this.timetableEditView);
    }
    
    public void setTimetableView(TimetableEditView timetableEditView, int tabIndex) {
    this.timetableEditView = timetableEditView;
    this.timetableController = (TimetableViewController) timetableEditView.getViewController();
    tabbedPane.insertTab("Timetable", null, this.timetableEditView, null, tabIndex);
    }

}

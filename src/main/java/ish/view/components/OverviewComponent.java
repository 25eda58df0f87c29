/*
 * A session list whose right-hand side is an embedded timetable in place of the record table. It
 * overrides the split setup hook to create a TimetableViewController as a child of this panel's
 * controller and to show that controller's edit view inside a container component.
 */
package ish.view.components;

import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.timetable.TimetableViewController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

public class OverviewComponent extends OutputList<Session>
{
	private static final long serialVersionUID = 1L;

	public OverviewComponent(ListController<Session> controller)
	{
		super(controller);
	}

	protected void setupMainSplitComponents()
	{
		split.setLeftComponent(nodePane);
		CustomComponent component = new CustomComponent();
		component.setLayout(new BorderLayout());
		component.setIsContainer(true);
		component.setPropertyKey("timetable");
        TimetableViewController controller =
                new TimetableViewController(getViewController(), false, getViewController().getContext(), null, new ArrayList());
        getViewController().addChild(controller);
		component.add(controller.getEditView(), BorderLayout.CENTER);
		split.setRightComponent(component);
		
        // This runs inside initComponents after its 300 by 200 minimum, so the larger size
        // replaces it.
        this.setMinimumSize(new Dimension(680, 567));
	}
	
}

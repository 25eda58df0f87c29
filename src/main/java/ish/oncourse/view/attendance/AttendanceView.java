/*
 * Shows a scrollable list of ViewLine rows stacked in one column. Callers add and remove lines
 * through the three child-line methods, which all act on childrenPanel inside the scroll pane.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.controller.EditController;
import ish.view.components.ViewLine;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class AttendanceView extends ViewPanel {
	
	private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(AttendanceView.class);

    JPanel childrenPanel = new JPanel();




    public AttendanceView(EditController<?> controller) {
		super(controller);
        setOpaque(false);
		initComponents();
	}

	private void initComponents() {
        
        JScrollPane scrollPane =  new JScrollPane(childrenPanel);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
		
        // One column of rows fixed at 30 pixels, with a 1-pixel gap and a 5-pixel left margin;
        // push keeps each line at its preferred width.
        childrenPanel.setLayout(new MigLayout("wrap 1, insets 0, gapy 1!", "5[]push", "0[30!]0"));

		setLayout(new MigLayout("hidemode 3, wrap 1", "[fill, grow]", "[30!][grow, fill]"));

		
		add(scrollPane, "grow, w 500::, h 500::");
	}

    public void addChildLine(ViewLine line) {
        // A null line is ignored; revalidate makes the panel lay out the new row at once.
        if (line != null) {
            childrenPanel.add(line);
            childrenPanel.revalidate();
        }
    }

    public void removeChildLine(ViewLine line) {
        if (childrenPanel != null && line != null) {
            childrenPanel.remove(line);
            childrenPanel.revalidate();
        }
    }

    public void removeAllChildLines() {
        childrenPanel.removeAll();
    }
}

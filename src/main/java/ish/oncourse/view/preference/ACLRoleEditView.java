/*
 * Builds the editing panel for an access role: a name field across the top and, below it, a
 * vertically scrolling column that callers fill with section headers and per-key permission rows.
 * The constructor fixes the outer layout once. After that, addHeaderLine and addKeyLine both
 * append to the shared scrollPaneContents panel, so rows appear in exactly the order those two
 * methods are called. No method here removes or reorders rows.
 */
package ish.oncourse.view.preference;

import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ACLRoleEditView extends ViewPanel {

	private final static long serialVersionUID = 1L;
	private JScrollPane scrollPane;
	/**
	 * Holds every appended row. Its single-column MigLayout ("wrap 1") puts each added component
	 * on a line of its own.
	 */
	private JPanel scrollPaneContents;

	public ACLRoleEditView(EditController<ACLRole> aController) {
		super(aController);

		TextFieldWithLabel aFirstNameField = new TextFieldWithLabel();
		aFirstNameField.setLabelText("Name");
		aFirstNameField.setPropertyKey("name");

		PersistentObjectTableColumnModel aColumnModel = new PersistentObjectTableColumnModel(ACLAccessKey.class);
		aColumnModel.addColumn(new PersistentObjectTableColumn("keycode", "Keycode"));
		aColumnModel.addColumn(new PersistentObjectTableColumn("mask",	"Mask"));
		aColumnModel.addColumn(new PersistentObjectTableColumn("includesChildren", "Include children"));
		
		scrollPaneContents = new JPanel();
		scrollPaneContents.setLayout(new MigLayout("wrap 1"));

		scrollPane = new JScrollPane(scrollPaneContents);
		// With the horizontal bar turned off, a row wider than the viewport is cut off on the
		// right rather than scrolled sideways.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);

		// Horizontally, both children share one column between fixed 20 px margins and can stretch
		// without limit. The name field prefers 720 px and will not shrink below its preferred
		// width. The scroll pane prefers 647 px.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		layout.setHorizontalGroup(
				layout.createParallelGroup(
						org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout.createSequentialGroup()
								.add(20, 20, 20)
								.add(
										layout.createParallelGroup(
												org.jdesktop.layout.GroupLayout.TRAILING)
												.add(
														org.jdesktop.layout.GroupLayout.LEADING,
														scrollPane,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														647,
														Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																aFirstNameField,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																720, Short.MAX_VALUE)
								).add(20, 20, 20)
				)
				);
		// Vertically: a 20 px top gap, the name field held at its preferred height, a 17 px gap,
		// then the scroll pane. The scroll pane prefers 308 px and takes all extra height, so
		// growing the window only lengthens the list.
		layout.setVerticalGroup(
				layout.createParallelGroup(
						org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								layout.createSequentialGroup()
								.add(20, 20, 20)
								.add(
										aFirstNameField,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(17, 17, 17)
										.add(
												scrollPane,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												308, Short.MAX_VALUE).addContainerGap()));
		setLayout(layout);
	}

	/**
	 * Appends one key's permission row below whatever header or row was added before it.
	 */
	public void addKeyLine(ACLRoleKeyLineView panel) {
		this.scrollPaneContents.add(panel);
	}

	/**
	 * Appends a section title row. The label sits in the WEST slot of a BorderLayout panel, so it
	 * keeps its natural width at the left edge. TRAILING places the text after the icon, and the
	 * border adds 5 px above, 10 px to the left and 3 px below.
	 */
	public void addHeaderLine(String str) {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		Label header = new Label();
		header.setHorizontalTextPosition( SwingConstants.TRAILING );
		header.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));
		header.setBorder(new EmptyBorder(5,10,3,0));
		header.setText(str);
		header.setFont(StyleManager.SubHeadFont);
		panel.add(header, BorderLayout.WEST);

		this.scrollPaneContents.add(panel);
	}
}

/*
 * Builds the payslip edit form: a contact lookup, a scroll pane that holds pay-line panels, a
 * button to add a custom pay item, and public and private notes areas. addTo and removeFrom keep
 * childCounter in step with the panels in the scroll pane. That counter keeps the scroll pane
 * hidden while it is zero and shows it once a panel is present. The first panel gets no top gap,
 * and each panel after it gets a 5 pixel gap.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.payslip.PayslipEditController;
import ish.view.components.Button;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PayslipEditView extends ViewPanel {
	private final static org.apache.log4j.Logger logger = Logger.getLogger(PayslipEditView.class);
	
	private static final long serialVersionUID = 1L;
	private JPanel panel =null;
	private JScrollPane scroll=null;
	/**
	 * Bound through its property key in the same way as the other fields.
	 */
	Button addButton = null;
	/**
	 * Count of panels added by addTo minus those removed by removeFrom. It sets the top gap and
	 * the scroll pane's visibility.
	 */
	int childCounter = 0;

	public PayslipEditView(PayslipEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		panel = new JPanel();
		
		// Contact lookup field that displays the chosen Contact by its lastName property.
		ClairvoyanceField contactField = new ClairvoyanceField<Contact>(Contact.class);
		contactField.setPropertyKey("contact");
		contactField.setDisplayFieldPropertyKey("lastName");
		contactField.setLabelText("Contact");
		
		scroll = new JScrollPane(panel);
		scroll.setBorder(null);
		
		this.addButton = new Button();
		this.addButton.setPropertyKey("add_payline");
		this.addButton.setIcon(ResourcesUtil.imageIcon("/resources/images/Add.png"));
		this.addButton.setLabelText("Add new, custom pay item...");
		this.addButton.setContentAreaFilled(false);
		this.addButton.setBorderPainted(false);
		this.addButton.setBorder(null);

		TextAreaWithLabel textArea = new TextAreaWithLabel();
		textArea.setPropertyKey("notes");
		textArea.setLabelText("Public notes");

		TextAreaWithLabel textArea1 = new TextAreaWithLabel();
		textArea1.setPropertyKey("privateNotes");
		textArea1.setLabelText("Private notes");

		// One filling column and five rows: contact, scroll pane, a 10 pixel gap before the add
		// button, then two growing notes areas. hidemode 2 shrinks the hidden scroll pane to zero
		// size with no gaps.
		setLayout(new net.miginfocom.swing.MigLayout("wrap 1,hidemode 2", "[grow, fill]","[][]10[][fill, grow][fill, grow]"));
		// Inner panel rows have no top gap; six rows are declared, one component per row.
		this.panel.setLayout(new net.miginfocom.swing.MigLayout("wrap 1, hidemode 2", "[fill, grow]", "0[][][][][][]"));

		this.add(contactField, "h min!" );
		this.add(scroll, "growx, growy, h 200::, w 800::");
		this.add(addButton, "alignx left, w min!, h min!, pad 0 0 0 0");
		this.add(textArea, "h 100::, w 600::");
		this.add(textArea1, "h 100::, w 600::");
		// The scroll pane stays hidden until the first addTo.
		scroll.setVisible(false);
	}

	public void addTo(JPanel childPanel) {
		childCounter++;
		// Trace: the first add brings the count to 1 and uses no gap; the second brings it to 2
		// and uses "gaptop 5".
		String gapStr = childCounter > 1 ? "gaptop 5" : "";
		panel.add(childPanel, "" + gapStr);
		scroll.setVisible(true);
		panel.revalidate();
		repaint();
	}

	public void removeFrom(JPanel childPanel) {
		panel.remove(childPanel);
		childCounter--;
		// The scroll pane is hidden again only when the count returns to exactly zero.
		if (childCounter == 0) {
			scroll.setVisible(false);
		}
		repaint();
	}

	/**
	 * The child count is reset to zero; the scroll pane's visibility is left as it is.
	 */
	public void removeAllLines() {
		panel.removeAll();
		childCounter = 0;
	}

	public void repaintLines() {
		panel.invalidate();
	}
}

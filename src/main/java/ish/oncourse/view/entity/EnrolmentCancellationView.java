/*
 * Builds the cancellation confirmation form: a wrapping message label bound to "message", a
 * "refund" check box, and a fee row that reads as one sentence, with a fee field and a tax combo
 * between two fixed labels. The constructor lays out every control first and only then may hide
 * the refund box, because the box has to exist before it can be hidden. No values are read or
 * written here; each control is tied to data only by its property key.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.EnrolmentCancellationController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The view contains a confirm message for the cancellation. It also has a check
 * box for creating a credit note for the confirmed cancellation.
 */
public class EnrolmentCancellationView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates new form EnrolmentCancellationView
	 */
	public EnrolmentCancellationView(EnrolmentCancellationController controller,
			boolean hideRefund) {
		super(controller);
		initComponents();
		
		// When hideRefund is true the check box is still built, bound to "refund" and placed in
		// the layout; it is only made invisible.
		if(hideRefund)
			refund.setVisible(false);
		
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("all")
	private void initComponents() {

		jPanel1 = new JPanel();
		messageLabel = new LabelComponent();
		refund = new CheckBox();
		feeTax = new ComboBox();
		fee = new TextFieldWithLabel();
		
		
		Label custLabel = new Label();
		custLabel.setText("Charge this student");
		// Both plain labels take the fee field's font so the words around the inputs match the
		// entry text.
		custLabel.setFont(fee.getFont());
		
		Label custLabel2 = new Label();
		custLabel2.setText("plus tax as a cancellation fee.");
		custLabel2.setFont(fee.getFont());

		fee.setPropertyKey(" cancellation_fee");
		fee.setLabelText(null);

		feeTax.setPropertyKey(" cancellation_fee_tax");
		feeTax.setLabelText(null);
		
		// The fee row is wrapped in its own container with its own GroupLayout, so the outer
		// layout treats labels, field and combo as a single stacked row.
		CustomComponent custCompFee = new CustomComponent();
		custCompFee.setIsContainer(true);
		
		GroupLayout layout2 = new GroupLayout(custCompFee);
		custCompFee.setPropertyKey(" cancellation_fee");
		custCompFee.setLayout(layout2);
		// Left to right: label, 4px, fee fixed at 80px, 4px, tax combo fixed at 60px, 4px, then
		// the closing label, which alone may stretch, so a wider dialog only widens the trailing
		// text.
		layout2.setHorizontalGroup(
			layout2.createSequentialGroup()
				.add(custLabel)
				.add(4, 4, 4)
				.add(fee, 80, 80, 80)
				.add(4, 4, 4)
				.add(feeTax, 60, 60, 60)
				.add(4, 4, 4)
				.add(custLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// All four pieces are centred on one line, so the row is as tall as its tallest piece.
		layout2.setVerticalGroup(
			layout2.createParallelGroup(GroupLayout.CENTER)
				.add(custLabel)
				.add(fee)
				.add(feeTax)
				.add(custLabel2)
		);		

		
		
		setLayout(new java.awt.BorderLayout());

		add(jPanel1, java.awt.BorderLayout.CENTER);
		refund.setPropertyKey("refund");
		refund.setLabelText("Create a credit note to refund student for the amount charged.");

		messageLabel.setPropertyKey("message");
		// Wrapping lets a long confirmation message grow downward within the 450px column instead
		// of widening the dialog.
		messageLabel.setWrap(true);
		messageLabel.setFont(refund.getFont());
	

		GroupLayout layout = new GroupLayout(jPanel1);
		// All three rows share one leading column with minimum and preferred width 450 and no
		// upper bound, so the panel is at least 450px plus the container gaps.
		layout.setHorizontalGroup(
				layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(messageLabel, 450, 450, Short.MAX_VALUE)
						.add(refund, 450, 450, Short.MAX_VALUE)
						.add(custCompFee, 450, 450, Short.MAX_VALUE)
				)
				.addContainerGap());
		// The gap of 0 to Short.MAX_VALUE after the fee row takes up any extra height, keeping the
		// three rows packed at the top.
		layout.setVerticalGroup(
				layout.createSequentialGroup()
				.addContainerGap()
				.add(messageLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(refund, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)			
				.add(custCompFee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED, 0, Short.MAX_VALUE)
				.addContainerGap());

		jPanel1.setLayout(layout);
	}

	// Variables declaration - do not modify
	private JPanel jPanel1;
	private LabelComponent messageLabel;
	private CheckBox refund;
	private TextFieldWithLabel fee;
	private ComboBox feeTax;

	// End of variables declaration

}

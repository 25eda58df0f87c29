/*
 * Shows a read-only status field above an editable amount field, packed into a container component
 * keyed by PAYMENT_SUMMARY_PROP. The fields are laid out with GroupLayout so that both sit against
 * the right edge.
 */
package ish.oncourse.view.entity;

import ish.view.components.CustomComponent;
import ish.view.components.TextFieldWithLabel;

public class PaymentSummary extends CustomComponent {
	private static final long serialVersionUID = 1L;
	
	private TextFieldWithLabel amountField;
	private TextFieldWithLabel statusField;
	
	public static final String PAYMENT_SUMMARY_PROP = "payment_summary_property";

	public PaymentSummary() {
		super();
		setIsContainer(true);
		// The container takes the summary key; its two fields carry their own "status" and
		// "amount" keys.
		setPropertyKey(PAYMENT_SUMMARY_PROP);
		
		initComponents();
	}

	private void initComponents() {
		statusField = new TextFieldWithLabel();
		amountField = new TextFieldWithLabel();
		
		statusField.setEditable(false);
		statusField.setLabelText("Status");
		statusField.setPropertyKey("status");
		statusField.setUseChoicesKeyForDisplay(true);
		
		amountField.setLabelText("Amount");
		amountField.setPropertyKey("amount");
        
        org.jdesktop.layout.GroupLayout paymentLayout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(paymentLayout);
        // Horizontally, a leading container gap of at least 70 pixels that may stretch without
        // limit pushes the fields right; the inner group is not resizable, so it keeps its
        // preferred width and each field, having no maximum, stretches to it, with status asking
        // for 90 pixels.
        paymentLayout.setHorizontalGroup(
            paymentLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, paymentLayout.createSequentialGroup()
                .addContainerGap(70, Short.MAX_VALUE)
                .add(paymentLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, amountField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, statusField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, status sits above amount, each at its preferred height, separated by the
        // platform's related-component gap.
        paymentLayout.setVerticalGroup(
            paymentLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(paymentLayout.createSequentialGroup()
                .addContainerGap()
                .add(statusField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(amountField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
	}

}

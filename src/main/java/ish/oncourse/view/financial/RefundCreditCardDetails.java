/*
 * Places a description label above a combo box of refundable payments, all inside one container
 * component keyed REFUND_DETAILS_PROP.
 */
package ish.oncourse.view.financial;

import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;

import net.miginfocom.swing.MigLayout;

public class RefundCreditCardDetails extends CustomComponent {
	
	public static final String REFUND_DETAILS_PROP = "refund_details_property";
	
	private LabelComponent descriptionLabel;
	
	private ComboBox refundablePaymentInsCombo;

	
	/**
	 * Built from the fully qualified class name, so this key differs from short keys such as the
	 * combo box's.
	 */
	public static final String CREDIT_CARD_DESCRIPTION_PROPERTY = RefundCreditCardDetails.class.getName() + ".cc_description"; 
	
	public RefundCreditCardDetails() {
		super();
		setIsContainer(true);
		setPropertyKey(REFUND_DETAILS_PROP);
		initComponents();
	}

	private void initComponents() {
		// With nogrid, each component flows on its own. The newline constraint below starts the
		// second line, and width 100: sets only a 100-pixel minimum width.
		setLayout(new MigLayout("nogrid"));
		
		descriptionLabel = new LabelComponent();
		descriptionLabel.setPropertyKey(CREDIT_CARD_DESCRIPTION_PROPERTY);
		descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(12f));
		add(descriptionLabel, "width 100:");
		
		refundablePaymentInsCombo = new ComboBox();
		refundablePaymentInsCombo.setLabelText("Refundable payment");
		refundablePaymentInsCombo.setPropertyKey("RefundableCreditCardPaymentIns");
		add(refundablePaymentInsCombo, "width 100:, newline");
	}
}

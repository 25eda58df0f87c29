/*
 * A container that shows a payment type combo box bound to the type key and, below it, a details
 * panel holding the cheque, card or refund form that fits the current type.
 * setCustomComponentListener must run before any type change arrives, because it builds the detail
 * forms and registers them with the listener. After that, dispatchEvent catches value changes for
 * type, reads the new type from the listener and rebuilds the details panel.
 */
package ish.view.components;

import ish.event.CustomComponentListener;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.oncourse.view.entity.PaymentSummary;
import ish.oncourse.view.financial.ChequeDetails;
import ish.oncourse.view.financial.CreditCardDetails;
import ish.oncourse.view.financial.RefundCreditCardDetails;
import ish.view.ViewUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PaymentTypeComponent extends CustomComponent {
	
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(PaymentTypeComponent.class);
	
	private ComboBox paymentTypeField;
	private JPanel paymentTypeDetails = new JPanel();
	
	private ChequeDetails chequeDetails;
	private CreditCardDetails ccDetails;
	private RefundCreditCardDetails refundDetails;
	
	/**
	 * Gap placed on each side of the single layout column.
	 */
	private int surroundingGap;
	
	public PaymentTypeComponent() {
		this(20);
	}
	
	public PaymentTypeComponent(int surroundingGap) {
		super();
		this.surroundingGap = surroundingGap;
		setIsContainer(true);
		// Uses the same type key as the combo box, which is how dispatchEvent recognises type
		// changes.
		setPropertyKey("type");
		initComponents();
		paymentTypeDetails.setVisible(false);
	}
	
	@Override
	public synchronized void setCustomComponentListener(CustomComponentListener listener) {
    	super.setCustomComponentListener(listener);
    	
    	// Each call builds fresh detail forms and registers each one with the listener; the
    	// details panel switches to BorderLayout so a form fills its centre.
    	paymentTypeDetails.setLayout(new BorderLayout());
    	
    	PaymentSummary paySummary = new PaymentSummary();
    	ViewUtils.registerCustomListeners(paySummary, listener);

    	chequeDetails = new ChequeDetails();
    	ViewUtils.registerCustomListeners(chequeDetails, listener);

    	ccDetails = new CreditCardDetails();
    	ViewUtils.registerCustomListeners(ccDetails, listener);
    	
    	refundDetails = new RefundCreditCardDetails();
    	ViewUtils.registerCustomListeners(refundDetails, listener);
    }

	private void setPaymentTypeDetails(PaymentType type) {

		// The combo box is hidden only for internal payments; a null type leaves it visible.
		paymentTypeField.setVisible(type == null || !PaymentType.INTERNAL.equals(type));
		
		// The panel is hidden and emptied first, so at most one form is shown, and types without a
		// form, such as cash, leave the panel hidden.
		paymentTypeDetails.setVisible(false);
		paymentTypeDetails.removeAll();
		
		if (PaymentType.CASH.equals(type)) {
			
		} else if (PaymentType.CHEQUE.equals(type)) {
			paymentTypeDetails.setVisible(true);
			paymentTypeDetails.add(chequeDetails, BorderLayout.CENTER);
			chequeDetails.setVisible(true);
	           
		} else if (PaymentType.CREDIT_CARD.equals(type)) {
			
            /* RefundCreditCardDetails will be shown if this component is used for 
            PaymentDirectionType.OUT (i.e. refund/PaymentOut).
            CreditCardDetails will be shown if this component is used for 
            PaymentDirectionType.IN (i.e. payment/PaymentIn).
            */
			if (this.getCustomComponentListener() instanceof PaymentOutEditController) {
				paymentTypeDetails.setVisible(true);
				paymentTypeDetails.add(refundDetails,BorderLayout.CENTER);
				refundDetails.setVisible(true);
			} else {
				paymentTypeDetails.setVisible(true);
				paymentTypeDetails.add(ccDetails, BorderLayout.CENTER);
				ccDetails.setVisible(true);
			}
	            
		} else if (PaymentType.BPAY.equals(type)) {
			
		} else if (PaymentType.EFT.equals(type)) {
			
		} else if (PaymentType.INTERNAL.equals(type)) {
					
		}
	}
	
	@Override
	public void dispatchEvent(CustomValueChangeEvent event) {
        // Events that are null, lack a matching type key, or were sent by this component go to the
        // base handling. A type change instead rebuilds the details from the value the listener
        // now holds, not from the event.
        if (event == null || event.getSource() == this || getPropertyKey() == null
                || !getPropertyKey().equals(event.getPropertyKey())) {
            super.dispatchEvent(event);
        } else {
        	logger.debug("valueChange:" + event.getPropertyKey() + " vs " + getPropertyKey());
        	setPaymentTypeDetails((PaymentType) getCustomComponentListener().getValueForKey(getPropertyKey()));
            validate();
        }
    }
	
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents

		paymentTypeField = new ComboBox();

		paymentTypeField.setLabelText("Type");
		paymentTypeField.setPropertyKey("type");

		// hidemode 3 gives hidden components no space, so the area collapses when the details
		// panel is hidden. Both rows fill one column at least 100 wide, and the details panel is
		// capped at 300.
		this.setLayout(new MigLayout("wrap 1, hidemode 3",
				surroundingGap + "[fill, grow]" + surroundingGap));

		this.add(paymentTypeField, "w 100:100:");
		this.add(paymentTypeDetails, "w 100:100:300");

	}
	
}

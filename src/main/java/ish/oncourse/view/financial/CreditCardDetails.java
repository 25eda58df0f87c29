/*
 * Builds the credit card entry block registered under CC_DETAILS_PROP. It shows one of three
 * contents, chosen once from PreferenceController during construction: a notice when the licence
 * lacks card processing, another notice when card services are turned off, or otherwise five bound
 * fields for name, type, number, expiry and CVV. This class does not make the choice again
 * afterwards, so a later preference change only appears in a newly built instance.
 */
package ish.oncourse.view.financial;

import ish.oncourse.PreferenceController;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.Label;

import net.miginfocom.swing.MigLayout;

public class CreditCardDetails extends CustomComponent {

    private ish.view.components.TextFieldWithLabel ccExpiryEntry;
    private ish.view.components.TextFieldWithLabel ccNameOnCard;
    private ish.view.components.TextFieldWithLabel ccNumberEntry;
    private ish.view.components.ComboBox ccTypeCombo;
    private ish.view.components.TextFieldWithLabel cvvEntry;

	private static final long serialVersionUID = 1L;

	public static final String CC_DETAILS_PROP="cc_details_property";
	
	public CreditCardDetails() {
		// The container flag and key are set before initComponents adds any children.
		setIsContainer(true);
		setPropertyKey(CC_DETAILS_PROP);
		
		initComponents();
	}
	
	 @SuppressWarnings("unchecked")
  private void initComponents() {

        ccNameOnCard = new ish.view.components.TextFieldWithLabel();
        ccTypeCombo = new ish.view.components.ComboBox();
        ccNumberEntry = new ish.view.components.TextFieldWithLabel();
        ccExpiryEntry = new ish.view.components.TextFieldWithLabel();
        cvvEntry = new ish.view.components.TextFieldWithLabel();

        ccNameOnCard.setLabelText("Name on card");
        ccNameOnCard.setPropertyKey("creditCardName");

        ccTypeCombo.setLabelText("Credit card type");
        ccTypeCombo.setPropertyKey("creditCardType");

        ccNumberEntry.setLabelText("Credit card number");
        ccNumberEntry.setPropertyKey("creditCardNumber");

        ccExpiryEntry.setLabelText("Expiry");
        ccExpiryEntry.setPropertyKey("creditCardExpiry");

        cvvEntry.setLabelText("CVV");
        cvvEntry.setPropertyKey("creditCardCVV");

		// Both notices are always built, but at most one is added. In the field branch neither is
		// added.
		Label isNotSubscribesMessage = new Label();
		isNotSubscribesMessage.setText("Real time credit card processing would be available here with a support contract from Acme Software");
		isNotSubscribesMessage.setFont(StyleManager.EntryFieldFont);
		isNotSubscribesMessage.setWrap(true);

		Label isNotEnabledMessage = new Label();
		isNotEnabledMessage.setText("Real time credit card processing is disabled by the administrator of this onCourse system");
		isNotEnabledMessage.setFont(StyleManager.EntryFieldFont);
		isNotEnabledMessage.setWrap(true);

		// The licence check runs first, so when both licence and service are off, the licence
		// notice is the one shown. The service check is reached only when the licence allows card
		// processing.
		if(!PreferenceController.getController().getLicenseCCProcessing()){
			setLayout(new MigLayout("wrap 1","[grow, fill]"));
			add(isNotSubscribesMessage);
		}else if (!PreferenceController.getController().getServicesCCEnabled()){
			setLayout(new MigLayout("wrap 1","[grow, fill]"));
			add(isNotEnabledMessage);
		}else{
			
			// With two columns where the first grows, row 1 holds name and type, and row 2 holds
			// number. The second cell of row 2 is split between expiry and CVV.
			setLayout(new MigLayout("wrap 2","[grow, fill][fill]"));

        
			add(ccNameOnCard);
			add(ccTypeCombo);
			add(ccNumberEntry);
			add(ccExpiryEntry, "split 2");
			add(cvvEntry);
        }
		
    }

}

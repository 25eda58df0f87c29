/*
 * Lays out the edit form for a payment. It shows a header, customer reference and promotional
 * code, payer and amount, payment type, then the credit card and cheque detail panels. Fields bind
 * by property key to the record of whatever ViewController is passed in. The two detail panels are
 * only created and placed here. Everything is built in the constructor, and the add order decides
 * where each component lands in the two-column grid.
 */
package ish.oncourse.view.qe;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.financial.ChequeDetails;
import ish.oncourse.view.financial.CreditCardDetails;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Edit view for a payment.
 */
public class QEPayment extends ViewPanel {

    private static final long serialVersionUID = 1L;
    private static ImageIcon PAYMENT_ICON =
        ResourcesUtil.imageIcon("/resources/images/coins_large.png");

    public QEPayment(ViewController controller) {
        super(controller);

        // The header label
        Label headerLabel = new Label();
        headerLabel.setText("Payment");
        headerLabel.setIcon(PAYMENT_ICON);
        headerLabel.setFont(StyleManager.SubHeadFont);
        headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        // All the necessary fields
        TextFieldWithLabel customerRef = new TextFieldWithLabel();
        customerRef.setPropertyKey("customerReference");
        customerRef.setLabelText("Customer reference");

        TextFieldWithLabel promoCode = new TextFieldWithLabel();
        promoCode.setPropertyKey("promo_code");
        promoCode.setLabelText("Promotional code");

        TextFieldWithLabel payAmount = new TextFieldWithLabel();
        payAmount.setPropertyKey("amount");
        payAmount.setLabelText("Payment amount");

        ComboBox paymentType = new ComboBox();
        paymentType.setLabelText("Payment type");
        paymentType.setPropertyKey("type");

        ComboBox payer = new ComboBox();
        payer.setLabelText("Payer");
        payer.setPropertyKey("contact");

        CreditCardDetails cardDetails = new CreditCardDetails();
        ChequeDetails chequeDetails = new ChequeDetails();

        // Two columns sit between 20px side margins, the first filling and growing from a 150px
        // minimum. If a detail panel is made invisible, hidemode 3 removes its cell and gaps
        // entirely.
        this.setLayout(new MigLayout("wrap 2, hidemode 3",
                "20[fill, 150::, grow][fill]20", "20[][][][]20"));
        this.add(headerLabel, "span 2");

        // Customer reference and promo code share the second row. The reference may grow from
        // 150px, while "w 150!" fixes the promo code at exactly 150px.
        this.add(customerRef, "w 150::, gapbefore 5");
        this.add(promoCode, "w 150!");
        this.add(payer, "w 150::" );
        this.add(payAmount, "w 150!, wrap");
        // Payment type sits alone on its row. Each details panel below it spans both columns.
        this.add(paymentType, "w 150!, wrap");
        this.add(cardDetails, "span 2");
        this.add(chequeDetails, "span 2");
    }
}

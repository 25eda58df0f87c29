/*
 * Lays out the edit form for an "other charge" invoice line. It has a fixed-text header, title and
 * description, quantity and unit, then price, discount, tax, a read-only total and the income
 * account. Each field binds by property key to the invoice line held by the controller handed to
 * ViewPanel. initComponents runs once from the constructor; it sets the grid, and the add order
 * places each field.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Edit view for an other charge invoice line.
 */
public class QEOtherCharge extends ViewPanel {

    private static final long serialVersionUID = 1L;
    private static ImageIcon CHARGE_ICON = ResourcesUtil
            .imageIcon("/resources/images/otherCharge_large.png");

    public QEOtherCharge(EditController<InvoiceLine> controller) {
        super(controller);

        initComponents();
    }

    private void initComponents() {
        // Uses the same grid as the membership form: 20px side margins, four 75px columns and two
        // growing columns. hidemode 3 means hidden fields leave no space or gap.
        this.setLayout(new MigLayout("wrap 5, hidemode 3", "20[75][75][75][75][fill, grow][fill, grow, right]20",
                "20[]10[][]10[][]"));

        // Create the header label
        Label headerLabel = new Label();
        // Unlike the membership header, this text is fixed rather than read from the record.
        headerLabel.setText("Other charge");
        headerLabel.setIcon(CHARGE_ICON);
        headerLabel.setFont(StyleManager.SubHeadFont);
        headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        // All the necessary fields
        TextFieldWithLabel quantityTxt = new TextFieldWithLabel();
        quantityTxt.setLabelText("Quantity");
        quantityTxt.setPropertyKey("quantity");

        TextFieldWithLabel unitTxt = new TextFieldWithLabel();
        unitTxt.setLabelText("Unit (e.g., kg)");
        unitTxt.setPropertyKey("unit");

        TextFieldWithLabel titleTxt = new TextFieldWithLabel();
        titleTxt.setLabelText("Item title");
        titleTxt.setPropertyKey("title");

        TextFieldWithLabel descriptionTxt = new TextFieldWithLabel();
        descriptionTxt.setLabelText("Item description");
        descriptionTxt.setPropertyKey("description");

        ComboBox accountCmb = new ComboBox();
        accountCmb.setLabelText("Income account");
        accountCmb.setPropertyKey("account");

        TextFieldWithLabel priceExTaxTxt = new TextFieldWithLabel();
        priceExTaxTxt.setLabelText("Price each ex tax");
        priceExTaxTxt.setPropertyKey("priceEachExTax");

        TextFieldWithLabel discountExTaxTxt = new TextFieldWithLabel();
        discountExTaxTxt.setLabelText("Discount each ex tax");
        discountExTaxTxt.setPropertyKey("discountEachExTax");

        ComboBox taxCmb = new ComboBox();
        taxCmb.setLabelText("Tax");
        taxCmb.setPropertyKey("tax");

        TextFieldWithLabel totalIncTax = new TextFieldWithLabel();
        // The field is display only; the value under "fee_aplied" is shown but cannot be edited.
        totalIncTax.setEditable(false);
        totalIncTax.setLabelText("Total");
        totalIncTax.setPropertyKey("fee_aplied");

        // Rows follow the add order. The header spans six columns, the title four and the
        // description six. Quantity and unit share a row. The final row holds price, discount, tax
        // and total, then a two-column income account.
        this.add(headerLabel, "span 6, growx, wrap");
        this.add(titleTxt, "span 4, growx, wrap");
        this.add(descriptionTxt, "span 6, growx, wrap");
        this.add(quantityTxt, "span 1, growx");
        this.add(unitTxt, "span 1, growx, wrap");
        this.add(priceExTaxTxt, "span 1, growx");
        this.add(discountExTaxTxt, "span 1, growx");
        this.add(taxCmb, "span 1");
        this.add(totalIncTax, "span 1, growx");
        this.add(accountCmb, "span 2, growx");
    }
}

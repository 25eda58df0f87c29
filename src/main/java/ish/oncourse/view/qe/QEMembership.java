/*
 * Lays out the edit form for a membership invoice line. It has a header whose text comes from the
 * line's "label" property, a product picker, validity dates with a duration label, title and
 * description fields, and a final row with price, discount, tax and total. Every field binds by
 * property key to the record of the controller passed to ViewPanel, and the dates are reached
 * through the "productItem" path. initComponents runs once from the constructor and fixes both the
 * MigLayout grid and the order in which components fill it.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Edit view for a membership invoice line.
 */
public class QEMembership extends ViewPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Loaded once per class and shared by every instance.
     */
    private static ImageIcon CHARGE_ICON = ResourcesUtil
            .imageIcon("/resources/images/otherCharge_large.png");

    public QEMembership(EditController<InvoiceLine> controller) {
        super(controller);

        initComponents();
    }

    private void initComponents() {
        // Four fixed 75px columns are followed by two that fill and grow, with 20px at either
        // side. In the rows, a 20px gap sits above the header and 10px gaps separate the product
        // and date block from the title block. hidemode 3 makes invisible components take no space
        // and drop their gaps. Where no explicit wrap is given, wrap 5 starts a new row after five
        // cells.
        this.setLayout(new MigLayout("wrap 5, hidemode 3", "20[75][75][75][75][fill, grow][fill, grow, right]20",
                "20[]10[][]10[][]"));

        // Create the header label
        LabelComponent headerLabel = new LabelComponent();
        // The header text is not fixed here; it is read from the record's "label" property.
        headerLabel.setIcon(CHARGE_ICON);
        headerLabel.setPropertyKey("label");
        headerLabel.setFont(StyleManager.SubHeadFont);
        headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        // All the necessary fields

        TextFieldWithLabel titleTxt = new TextFieldWithLabel();
        titleTxt.setLabelText("Item title");
        titleTxt.setPropertyKey("title");

        TextFieldWithLabel descriptionTxt = new TextFieldWithLabel();
        descriptionTxt.setLabelText("Item description");
        descriptionTxt.setPropertyKey("description");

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
        // The total is display only: its value comes from "fee_aplied" and cannot be typed in.
        totalIncTax.setEditable(false);
        totalIncTax.setLabelText("Total");
        totalIncTax.setPropertyKey("fee_aplied");

        ClairvoyanceField<MembershipProduct> product = new ClairvoyanceField<MembershipProduct>(MembershipProduct.class);
        // Record creation is switched off for this field. Choices are displayed by their "name"
        // property, and the chosen MembershipProduct is written to "product".
        product.setAllowsRecordCreation(false);
        product.setLabelText("Product");
        product.setDisplayFieldPropertyKey("name");
        product.setPropertyKey("product");
        
        LabelComponent durationLabel = new LabelComponent();
        // The text comes entirely from the "duration_label" property; no label text is set.
        durationLabel.setPropertyKey("duration_label");
        
        TextFieldWithLabel startDate = new TextFieldWithLabel();
        startDate.setPropertyKey("productItem.start_day");
        startDate.setLabelText("Valid from");
        
        TextFieldWithLabel endDate = new TextFieldWithLabel();
        endDate.setPropertyKey("productItem.expiryDate");
        endDate.setLabelText("Valid to");
        
        // The add order decides placement. The header spans six columns and the product three.
        // Start date, end date and duration share one row, with each date given a 150px minimum
        // width. The title then spans four columns and the description six, and the four money
        // fields fill the last row.
        this.add(headerLabel, "span 6, growx, wrap");
        this.add(product, "span 3, growx, wrap");
        this.add(startDate, "growx, w 150::");
        this.add(endDate, "growx, w 150::");
        this.add(durationLabel, "wrap");
        
        this.add(titleTxt, "span 4, growx, wrap");
        this.add(descriptionTxt, "span 6, growx, wrap");
        this.add(priceExTaxTxt, "span 1, growx");
        this.add(discountExTaxTxt, "span 1, growx");
        this.add(taxCmb, "span 1");
        this.add(totalIncTax, "span 1, growx");
    }
}

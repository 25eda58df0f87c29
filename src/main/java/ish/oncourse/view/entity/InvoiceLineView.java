/*
 * Edits one invoice line: income account, title, unit price and discount ex tax, quantity, unit,
 * tax, a read-only total and a multi-line description, each tied to data by its property key. A
 * single GroupLayout stacks full-width account and title rows, then a two-row block of three
 * columns, then a description that takes all remaining height. The fields are only kept as
 * members; nothing here reads them back, and any total shown comes through the "total_price" key.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.EditController;
import ish.view.components.ComboBox;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Edit view to edit the properties of a single invoice line.
 * 
 */
@SuppressWarnings("all")
public class InvoiceLineView extends ViewPanel {

    private static final long serialVersionUID = 1L;

    /** Creates new form InvoiceLineView */
    public InvoiceLineView(EditController<?> controller) {
        super(controller);
        initComponents();
    }

    private void initComponents() {

        accountCombo = new ComboBox();
        priceEachExTax = new TextFieldWithLabel();
        discountEachExTax = new TextFieldWithLabel();
        taxCombo = new ComboBox();
        quantity = new TextFieldWithLabel();
        unit = new TextFieldWithLabel();
        totalPrice = new TextFieldWithLabel();
        itemTitle = new TextFieldWithLabel();
        itemDescription = new TextAreaWithLabel();

        accountCombo.setLabelText("Income account");
        accountCombo.setPropertyKey("account");

        priceEachExTax.setLabelText("Price each ex tax");
        priceEachExTax.setPropertyKey("priceEachExTax");

        discountEachExTax.setLabelText("Discount each ex tax");
        discountEachExTax.setPropertyKey("discountEachExTax");

        taxCombo.setLabelText("Tax");
        taxCombo.setPropertyKey("tax");

        quantity.setLabelText("Quantity");
        quantity.setPropertyKey("quantity");

        unit.setLabelText("Unit (e.g., kg)");
        unit.setPropertyKey("unit");

        // The total is display-only; it cannot be typed into, only shown through its "total_price"
        // binding.
        totalPrice.setEditable(false);
        totalPrice.setLabelText("Total");
        totalPrice.setPropertyKey("total_price");

        itemTitle.setLabelText("Item title");
        itemTitle.setPropertyKey("title");

        itemDescription.setLabelText("Item description");
        itemDescription.setPropertyKey("description");

        GroupLayout gl = new GroupLayout(this);
        this.setLayout(gl);
        // Three columns sit between full-width description, title and account: price alone, then a
        // non-resizing group where discount plus an 8px gap plus quantity (at most 53px) sits
        // above the total, then tax above unit, with 8px between columns. Example: widening the
        // form stretches price, discount, total, tax and unit, while quantity never exceeds 53px.
        gl.setHorizontalGroup(
                gl.createSequentialGroup()
                .addContainerGap()
                .add(gl.createParallelGroup(GroupLayout.LEADING)
                .add(itemDescription, 500, 500, Short.MAX_VALUE)
                .add(itemTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(accountCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(gl.createSequentialGroup()
                .add(priceEachExTax, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(8, 8, 8)
                .add(gl.createParallelGroup(GroupLayout.TRAILING, false)
                .add(gl.createSequentialGroup()
                .add(discountEachExTax, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(8, 8, 8)
                .add(quantity, GroupLayout.DEFAULT_SIZE, 53, 53))
                .add(totalPrice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(8, 8, 8)
                .add(gl.createParallelGroup(GroupLayout.TRAILING)
                .add(taxCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, unit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap()
                );
        // Top to bottom: account, related gap, title, 5px, then one row of price, discount,
        // quantity and unit, a related gap, a row of total and tax, 5px, and the description at
        // 80px minimum, which alone can grow. Price has no second-row partner, so the area beneath
        // it stays empty.
        gl.setVerticalGroup(
                gl.createSequentialGroup()
                .addContainerGap()
                .add(accountCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(itemTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(5, 5, 5)
                .add(gl.createParallelGroup(GroupLayout.LEADING)
                .add(gl.createParallelGroup(GroupLayout.TRAILING, false)
                .add(GroupLayout.LEADING, priceEachExTax, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                .add(GroupLayout.LEADING, discountEachExTax, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
                .add(quantity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                .add(unit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(gl.createParallelGroup(GroupLayout.LEADING)
                .add(taxCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                .add(totalPrice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
                .add(5, 5, 5)
                .add(itemDescription, 80, 80, Short.MAX_VALUE)
                .addContainerGap()
                );
    }
    // Variables declaration - do not modify
    private ComboBox accountCombo;
    private ComboBox taxCombo;
    private TextFieldWithLabel priceEachExTax;
    private TextFieldWithLabel discountEachExTax;
    /**
     * totalPrice is the only field here made non-editable.
     */
    private TextFieldWithLabel totalPrice;
    private TextFieldWithLabel quantity;
    private TextFieldWithLabel unit;
    private TextFieldWithLabel itemTitle;
    private TextAreaWithLabel itemDescription;
    // End of variables declaration
}

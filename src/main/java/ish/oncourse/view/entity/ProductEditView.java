/*
 * Builds the product editor: name, SKU and type; a Textile-enabled description; prices, tax,
 * expiry and income account; a status combo; and a list of the product's discount memberships.
 * initComponents builds the discount table's column model first and creates each component with
 * its property key. It then places them in a three-column MigLayout in which the description and
 * discount rows grow.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.controller.entity.ProductEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class ProductEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	private PersistentObjectTableColumnModel discountListModel;

	public ProductEditView(ProductEditController viewController) {
		super(viewController);

		initComponents();
	}

	private void initComponents() {
		// Rows are DiscountMembership objects, and each column reads through the "discount." path,
		// so the table shows the linked discount's name, code and validity dates.
		discountListModel = new PersistentObjectTableColumnModel(DiscountMembership.class);

		discountListModel.addColumn(new PersistentObjectTableColumn("discount.name", "Name"));
		discountListModel.addColumn(new PersistentObjectTableColumn("discount.code", "Code"));
		discountListModel.addColumn(new PersistentObjectTableColumn("discount.validFrom", "Valid from"));
		discountListModel.addColumn(new PersistentObjectTableColumn("discount.validTo", "Valid to"));

		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setPropertyKey("name");
		name.setLabelText("Name");

		TextFieldWithLabel sku = new TextFieldWithLabel();
		sku.setPropertyKey("sku");
		sku.setLabelText("SKU");

		TextAreaWithLabel description = new TextAreaWithLabel();
		description.setPropertyKey("description");
		description.setLabelText("Description");
		description.setTextileEnabled(true);

		TextAreaWithLabel notes = new TextAreaWithLabel();
		notes.setPropertyKey("notes");
		notes.setLabelText("Notes");

		TextFieldWithLabel priceExTax = new TextFieldWithLabel();
		priceExTax.setPropertyKey("priceExTax");
		priceExTax.setLabelText("Fee ex tax");

		TextFieldWithLabel expiryDays = new TextFieldWithLabel();
		expiryDays.setPropertyKey("expiryDays");
		expiryDays.setLabelText("Expiry days");

		ComboBox expiryType = new ComboBox();
		expiryType.setPropertyKey("expiryType");
		expiryType.setLabelText("Expires");

		TextFieldWithLabel priceWithTax = new TextFieldWithLabel();
		priceWithTax.setPropertyKey("price_with_tax");
		priceWithTax.setLabelText("Total fee");

		ComboBox tax = new ComboBox();
		tax.setPropertyKey("tax");
		tax.setLabelText("Tax");

		ComboBox incomeAccount = new ComboBox();
		incomeAccount.setPropertyKey("incomeAccount");
		incomeAccount.setLabelText("Income account");

		ComboBox status = new ComboBox();
		status.setPropertyKey("status_prop");
		status.setLabelText("Status");

		ComboBox type = new ComboBox();
		type.setPropertyKey("type");
		type.setLabelText("Type");
		type.setEditable(false);

		SubrecordList discounts = new SubrecordList();
		discounts.setLabelText("Discounts");
		discounts.setPropertyKey("discountMemberships");
		discounts.setTableModel(new PersistentObjectTableModel<>(this.discountListModel));
		discounts.setObjectClass(DiscountMembership.class);
		// The list is flagged as representing a many-to-many relation, reached through
		// discountMemberships.
		discounts.setRepresentingManyToManyRelation(true);

		// wrap 3 fills rows three cells at a time; the row constraints make the second row
		// (description) and the seventh (discounts) grow and fill, while the others keep their
		// preferred height.
		setLayout(new MigLayout("wrap 3, fill", "", "[][grow, fill][][][][][grow, fill][]"));
		add(name, "grow");
		add(sku, "grow");
		add(type, "grow");
		add(description, "span 3, grow, h 55::");
		add(priceExTax, "grow");
		add(priceWithTax, "grow");
		add(tax, "grow");
		// expiryType spans two columns, so it and expiryDays fill row four.
		add(expiryType, "grow, span 2");
		add(expiryDays, "grow");
		add(incomeAccount, "span 3,grow");
		// wrap ends row six after status, so the discount list starts the seventh row, the second
		// growing one.
		add(status, "wrap,grow");
		add(discounts, "grow, span 3, h 100::");
	}

}

/*
 * Edits a single product record, defaulting new records to the membership type and loading the
 * edit view before the base initialisation runs. Expiry type and expiry days are read and written
 * directly on the record, while other keys go through the base controller. Changing the expiry
 * type re-sends the access state of the days field and, for the DAYS type, re-validates at once.
 * Changing a price or tax key asks the view to refresh the paired price field. Local validation
 * adds the expiry rules on top of the base checks.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.ArticleProduct;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.ProductType;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ProductEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.util.Map;

import org.apache.log4j.Logger;

public class ProductEditController extends EditController<Product> {

	private static Logger logger = Logger.getLogger(ProductEditController.class);
	

	/**
	 * Product controller constructor.
	 */
	public ProductEditController(ViewController ownerController, CayenneContext context,
			ViewController parentController, Product record, Boolean modal)
			throws IllegalStateException, NullPointerException {
		super(ownerController, context, parentController, record, modal);
	}
	

	/**
	 * Accepts a membership product directly and hands it to the same base constructor as the
	 * general Product form.
	 */
	public ProductEditController(ViewController ownerController, CayenneContext context,
			ViewController parentController, MembershipProduct record, Boolean modal)
			throws IllegalStateException, NullPointerException {
		super(ownerController, context, parentController, record, modal);
	}


	@Override
	public void init() {
		keyCode = KeyCode.PRODUCT;
		// set default values
		if (isNewRecord()) {
			// A new record starts as a membership product; an existing record keeps its stored
			// type.
			getRecord().setType(ProductType.MEMBERSHIP.getDatabaseValue());
		}
		setViewPanel(new ProductEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// Runs once after the base initialisation, so the expiryDays access state matches the
		// expiry type already on the record.
		updateExpiryFields();
	}

	/**
	 * Returns the local object as the product subclass matching its type.
	 * @see ish.oncourse.controller.EditController#localObject(ish.oncourse.cayenne.PersistentObjectI)
	 */
	@Override
	public <R extends PersistentObjectI> R localObject(R foreignedObject) {

		// The subclass is chosen from the stored product type. For example, an ARTICLE product is
		// localised as ArticleProduct, and any other type falls back to the base lookup.
		Product product = (Product) foreignedObject;
		if (product.getEnumType() == ProductType.ARTICLE)
			return (R) getContext().localObject(product, ArticleProduct.class);
		if (product.getEnumType() == ProductType.MEMBERSHIP)
			return (R) getContext().localObject(product, MembershipProduct.class);
		if (product.getEnumType() == ProductType.VOUCHER)
			return (R) getContext().localObject(product, VoucherProduct.class);
		return super.localObject(foreignedObject);
	}
	
	
	/**
	 * Fires an access-rights change for expiryDays with level 4 when the record's expiry type is
	 * DAYS, and level 0 otherwise. It is called from init and again whenever expiryType changes in
	 * the view.
	 */
	public void updateExpiryFields() {
		
		// expiry days are only accessible for the DAYS expiry type
		fireEvent(new AccessRightsChangeEvent(this, "expiryDays", 
				ExpiryType.DAYS.equals(getRecord().getValueForKey("expiryType")) ? 4 : 0));		
	}

	@Override
	public void valueChanged(CustomComponentInterface customComponent,
			Object object) {
		super.valueChanged(customComponent, object);
		// Only an expiryType change needs extra work here, and it runs after the base handler.
		if ("expiryType".equals(customComponent.getPropertyKey())) {
			updateExpiryFields();
			// Switching to DAYS re-validates straight away, so a missing or negative day count is
			// reported as soon as DAYS is chosen.
			if (ExpiryType.DAYS.equals(getRecord().getValueForKey("expiryType"))) {
				ValidationResult result = performLocalValidation();
				fireEvent(new ValidationChangeEvent(this, result), true);				
			}
		}
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		
		// The two expiry keys are set on the record itself and are then still passed to the base
		// setter below, like every other key.
		if ("expiryDays".equals(key) || "expiryType".equals(key)) {
			getRecord().setValueForKey(key, value);
		}

		super.setValueForKey(key, value);

		// refresh the dependent price field
		if ("price_with_tax".equals(key)) {			
			// Setting the price including tax refreshes priceExTax, and setting tax or priceExTax
			// refreshes price_with_tax, so both price fields follow whichever one was edited.
			fireEvent(new CustomValueChangeEvent(this, "priceExTax"));
		} else if ("tax".equals(key) || "priceExTax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "price_with_tax"));
		}
	}
	

	@Override
	public Object getValueForKey(String key) {
		
		// Mirrors setValueForKey: the expiry keys come straight from the record, and all other
		// keys come from the base controller.
		if ("expiryDays".equals(key) || "expiryType".equals(key)) 
			return getRecord().getValueForKey(key);
		
		return super.getValueForKey(key);
	}
	

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if ("incomeAccount".equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		} else if ("tax".equals(key)) {
			return Tax.getTaxes();
		}
		return super.getChoicesForKey(key);
	}
		

	@Override
	public String getEntityName() {
		return "Product";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}
	
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		
		// expiryType must be set, and expiryDays is checked only when the type is DAYS: it must be
		// present and not negative. For example, DAYS with -1 fails on expiryDays, while another
		// type with no days passes. expiryDays is expected to hold an Integer.
		if (getValueForKey("expiryType") == null) {
			result.addFailure(ValidationFailure.validationFailure(this, "expiryType", "The expiry type has to be set."));
		} else if (getValueForKey("expiryType").equals(ExpiryType.DAYS)) {
			if (getValueForKey("expiryDays") == null) {
				result.addFailure(ValidationFailure.validationFailure(this, "expiryDays", "The number of days has to be set."));
			} else if (((Integer)getValueForKey("expiryDays")) < 0) {
				result.addFailure(ValidationFailure.validationFailure(this, "expiryDays", "The number of days must be a not negative number."));
			}
		}
		
		return result;
	}
}

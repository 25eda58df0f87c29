/*
 * Holds the stored fields and links of one invoice line and offers them through typed getters and
 * setters and through string-keyed access. Every accessor first asks the object context, when
 * there is one, to prepare the named property. Attribute setters then report the old and new value
 * to that context so the change is tracked. Relationship setters first swap the target for its
 * copy in the line's own context and store it in a ValueHolder. The key-based methods dispatch on
 * the name constants, skip writes that would not change the value, and hand other keys to the
 * superclass, while validateForSave adds length limits for three text fields before the superclass
 * checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLineDiscount;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.Tax;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Instances of this entity represent a line (or row) in an invoice.
 */
public abstract class _InvoiceLine extends PayableLine implements KeyCoding { 

	private static final long serialVersionUID = 1L;
	/**
	 * These names are passed to the object context on every access and matched by the key-based
	 * methods below, so each must equal the property name the context knows for this entity.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String DISCOUNT_EACH_EX_TAX_PROPERTY = "discountEachExTax";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String PRICE_EACH_EX_TAX_PROPERTY = "priceEachExTax";
	public static final String QUANTITY_PROPERTY = "quantity";
	public static final String SORT_ORDER_PROPERTY = "sortOrder";
	public static final String TAX_EACH_PROPERTY = "taxEach";
	public static final String TITLE_PROPERTY = "title";
	public static final String UNIT_PROPERTY = "unit";
	public static final String WILLOW_ID_PROPERTY = "willowId";
	public static final String ACCOUNT_PROPERTY = "account";
	public static final String ENROLMENT_PROPERTY = "enrolment";
	public static final String INVOICE_PROPERTY = "invoice";
	public static final String INVOICE_LINE_DISCOUNTS_PROPERTY = "invoiceLineDiscounts";
	public static final String PRODUCT_ITEM_PROPERTY = "productItem";
	public static final String TAX_PROPERTY = "tax";
	/**
	 * Lists every property name once, in declaration order; the LinkedHashSet keeps that order
	 * when iterated, and the unmodifiable wrapper stops callers of getEntityPropertyKeys from
	 * changing it.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		// The literals repeat the constant values above, so a new property must be added here as
		// well as to each dispatch chain further down.
		Set<String> keys = new LinkedHashSet<String>();
		keys.add("createdOn");
		keys.add("description");
		keys.add("discountEachExTax");
		keys.add("modifiedOn");
		keys.add("priceEachExTax");
		keys.add("quantity");
		keys.add("sortOrder");
		keys.add("taxEach");
		keys.add("title");
		keys.add("unit");
		keys.add("willowId");
		keys.add("account");
		keys.add("enrolment");
		keys.add("invoice");
		keys.add("invoiceLineDiscounts");
		keys.add("productItem");
		keys.add("tax");
		_PropertyKeys = Collections.unmodifiableSet(keys);
	}
	/**
	 * In this class the attribute fields are read and written only inside their own accessors,
	 * which is what lets the context see each access.
	 */
	private Date createdOn;
	private String description;
	private Money discountEachExTax;
	private Date modifiedOn;
	private Money priceEachExTax;
	private BigDecimal quantity;
	private Integer sortOrder;
	private Money taxEach;
	private String title;
	private String unit;
	/**
	 * Nullable primary key of this line in the Willow database.
	 */
	private Long willowId;

	/**
	 * Each to-one link is held in a ValueHolder, and the accessors call getValue or setValue on it
	 * without a null check, so these holders must be set before any relationship accessor runs.
	 */
	private ValueHolder account;
	private ValueHolder enrolment;
	private ValueHolder invoice;
	/**
	 * Changed only through addToInvoiceLineDiscounts and removeFromInvoiceLineDiscounts, because
	 * the getter hands out a read-only copy.
	 */
	private List<InvoiceLineDiscount> invoiceLineDiscounts;
	private ValueHolder productItem;
	private ValueHolder tax;

	/**
	 * When attached, prepareForAccess is called with false before the field is read, so the
	 * context can resolve a not-yet-loaded object first; a line with no context just returns the
	 * field.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}


	/**
	 * Setter pattern used by every attribute: prepare the property, keep the old value, assign,
	 * then call propertyChanged with old and new so the context records the change; with no
	 * context only the field changes and nothing is recorded.
	 */
	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
Date oldCreatedOn = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
		}
	}

	public String getDescription() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		}
		return description;
	}


	public void setDescription(String description) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		}
String oldDescription = this.description;
		this.description = description;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldDescription, description);
		}
	}

	/**
	 * The discount, price and tax getters override a declaration higher in the hierarchy, so code
	 * that works on the superclass type reads these same fields.
	 */
	@Override
	public Money getDiscountEachExTax() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DISCOUNT_EACH_EX_TAX_PROPERTY, false);
		}
		return discountEachExTax;
	}


	public void setDiscountEachExTax(Money discountEachExTax) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DISCOUNT_EACH_EX_TAX_PROPERTY, false);
		}
Money oldDiscountEachExTax = this.discountEachExTax;
		this.discountEachExTax = discountEachExTax;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DISCOUNT_EACH_EX_TAX_PROPERTY, oldDiscountEachExTax, discountEachExTax);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}


	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
Date oldModifiedOn = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
		}
	}

	@Override
	public Money getPriceEachExTax() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRICE_EACH_EX_TAX_PROPERTY, false);
		}
		return priceEachExTax;
	}


	public void setPriceEachExTax(Money priceEachExTax) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRICE_EACH_EX_TAX_PROPERTY, false);
		}
Money oldPriceEachExTax = this.priceEachExTax;
		this.priceEachExTax = priceEachExTax;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PRICE_EACH_EX_TAX_PROPERTY, oldPriceEachExTax, priceEachExTax);
		}
	}

	public BigDecimal getQuantity() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, QUANTITY_PROPERTY, false);
		}
		return quantity;
	}


	/**
	 * setValueForKey compares quantities with compareTo, so 2.0 and 2.00 count as equal there,
	 * while this setter itself records any call, even with an equal value.
	 */
	public void setQuantity(BigDecimal quantity) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, QUANTITY_PROPERTY, false);
		}
BigDecimal oldQuantity = this.quantity;
		this.quantity = quantity;
		if (objectContext != null) {
			objectContext.propertyChanged(this, QUANTITY_PROPERTY, oldQuantity, quantity);
		}
	}

	public Integer getSortOrder() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SORT_ORDER_PROPERTY, false);
		}
		return sortOrder;
	}


	public void setSortOrder(Integer sortOrder) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SORT_ORDER_PROPERTY, false);
		}
Integer oldSortOrder = this.sortOrder;
		this.sortOrder = sortOrder;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SORT_ORDER_PROPERTY, oldSortOrder, sortOrder);
		}
	}

	@Override
	public Money getTaxEach() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAX_EACH_PROPERTY, false);
		}
		return taxEach;
	}


	public void setTaxEach(Money taxEach) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAX_EACH_PROPERTY, false);
		}
Money oldTaxEach = this.taxEach;
		this.taxEach = taxEach;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TAX_EACH_PROPERTY, oldTaxEach, taxEach);
		}
	}

	public String getTitle() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
		return title;
	}


	public void setTitle(String title) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
String oldTitle = this.title;
		this.title = title;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TITLE_PROPERTY, oldTitle, title);
		}
	}

	public String getUnit() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNIT_PROPERTY, false);
		}
		return unit;
	}


	public void setUnit(String unit) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNIT_PROPERTY, false);
		}
String oldUnit = this.unit;
		this.unit = unit;
		if (objectContext != null) {
			objectContext.propertyChanged(this, UNIT_PROPERTY, oldUnit, unit);
		}
	}

	public Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return willowId;
	}


	public void setWillowId(Long willowId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
Long oldWillowId = this.willowId;
		this.willowId = willowId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
		}
	}



	/**
	 * Relationship accessors pass true to prepareForAccess, where attributes pass false; the
	 * result is the holder's value cast to the target type.
	 */
	public Account getAccount() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
		}
		return (Account)account.getValue();
	}


	/**
	 * A non-null account is replaced by the object with the same ObjectId in this line's context,
	 * so the link always points into the line's own context; null clears the link.
	 */
	public void setAccount(Account account) {
		if (account != null) {
			// getObjectContext is called before the null check below, so passing a non-null
			// account needs the line to be in a context already.
			account = (Account)getObjectContext().localObject(account.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
		}
		// No propertyChanged call is made here; the new value is handed to the ValueHolder through
		// setValue.
		this.account.setValue(account);
	}


	public Enrolment getEnrolment() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
		}
		return (Enrolment)enrolment.getValue();
	}


	/**
	 * Same steps as setAccount: move a non-null enrolment into this line's context, prepare the
	 * property, store it in the holder.
	 */
	public void setEnrolment(Enrolment enrolment) {
		if (enrolment != null) {
			enrolment = (Enrolment)getObjectContext().localObject(enrolment.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
		}
		this.enrolment.setValue(enrolment);
	}


	public Invoice getInvoice() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
		}
		return (Invoice)invoice.getValue();
	}


	/**
	 * Same steps as setAccount, applied to the invoice that owns this line.
	 */
	public void setInvoice(Invoice invoice) {
		if (invoice != null) {
			invoice = (Invoice)getObjectContext().localObject(invoice.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
		}
		this.invoice.setValue(invoice);
	}

	/**
	 * Builds a fresh unmodifiable copy on each call, so changing it throws
	 * UnsupportedOperationException and later adds or removes do not show in a copy taken earlier.
	 */
	public List<InvoiceLineDiscount> getInvoiceLineDiscounts() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
		}
		return Collections.unmodifiableList(new ArrayList<InvoiceLineDiscount>(invoiceLineDiscounts));
	}

	/**
	 * The discount is moved into this line's context only when one exists; with no context it is
	 * added as passed, null included, and no duplicate check is made here.
	 */
	public void addToInvoiceLineDiscounts(InvoiceLineDiscount object) {
		if (objectContext != null) {
			if(object != null){

				object = (InvoiceLineDiscount)objectContext.localObject(object.getObjectId(), null);
			}

       		// Preparing happens after the swap, so the list is ready before the local object is
       		// appended.
       		objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
		}
		this.invoiceLineDiscounts.add(object);
	}

	/**
	 * List.remove drops only the first equal element and does nothing when the discount is absent.
	 */
	public void removeFromInvoiceLineDiscounts(InvoiceLineDiscount object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
		}
		this.invoiceLineDiscounts.remove(object);
	}


	public ProductItem getProductItem() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRODUCT_ITEM_PROPERTY, true);
		}
		return (ProductItem)productItem.getValue();
	}


	public void setProductItem(ProductItem productItem) {
		if (productItem != null) {
			productItem = (ProductItem)getObjectContext().localObject(productItem.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRODUCT_ITEM_PROPERTY, true);
		}
		this.productItem.setValue(productItem);
	}


	public Tax getTax() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAX_PROPERTY, true);
		}
		return (Tax)tax.getValue();
	}


	public void setTax(Tax tax) {
		if (tax != null) {
			tax = (Tax)getObjectContext().localObject(tax.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAX_PROPERTY, true);
		}
		this.tax.setValue(tax);
	}

	/**
	 * Hands out the shared read-only set itself, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys(){
		return _PropertyKeys;
	}

	/**
	 * Maps a key to its Java type; for invoiceLineDiscounts it gives the element type, not List,
	 * and any key not matched here goes on to PersistentObject.getDataTypeForKey.
	 */
	public static Class<?> getDataTypeForKey(String key){
		if(CREATED_ON_PROPERTY.equals(key)){
		    return Date.class;
		}else if(DESCRIPTION_PROPERTY.equals(key)){
		    return String.class;
		}else if(DISCOUNT_EACH_EX_TAX_PROPERTY.equals(key)){
		    return Money.class;
		}else if(MODIFIED_ON_PROPERTY.equals(key)){
		    return Date.class;
		}else if(PRICE_EACH_EX_TAX_PROPERTY.equals(key)){
		    return Money.class;
		}else if(QUANTITY_PROPERTY.equals(key)){
		    return BigDecimal.class;
		}else if(SORT_ORDER_PROPERTY.equals(key)){
		    return Integer.class;
		}else if(TAX_EACH_PROPERTY.equals(key)){
		    return Money.class;
		}else if(TITLE_PROPERTY.equals(key)){
		    return String.class;
		}else if(UNIT_PROPERTY.equals(key)){
		    return String.class;
		}else if(WILLOW_ID_PROPERTY.equals(key)){
		    return Long.class;
		}else if(ACCOUNT_PROPERTY.equals(key)){
		    return Account.class;
		}else if(ENROLMENT_PROPERTY.equals(key)){
		    return Enrolment.class;
		}else if(INVOICE_PROPERTY.equals(key)){
		    return Invoice.class;
		}else if(INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)){
		    return InvoiceLineDiscount.class;
		}else if(PRODUCT_ITEM_PROPERTY.equals(key)){
		    return ProductItem.class;
		}else if(TAX_PROPERTY.equals(key)){
		    return Tax.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value){
		// A null key is ignored without error.
		if(key == null){
			return;
		}

		//do not set value if old value is same new one.
		Object oldValue = getValueForKey(key); 
		// Skips the write when nothing would change, so no change is recorded. For example
		// quantity 2.0 replaced by 2.00 is not equal by equals, but compareTo gives 0 and the
		// method returns. A value that is not a BigDecimal, Integer, String or Date always reaches
		// its setter when both values are non-null.
		if((value != null) && (oldValue != null)){
			if(value instanceof java.math.BigDecimal){
				if((((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)oldValue)) == 0){
					return;
				}
			}else if(value instanceof Integer){
				if(((Integer)value).compareTo((Integer)oldValue) == 0){
					return;
				}
			}else if(value instanceof String){
				if(((String)value).equals(oldValue)){
					return;
				}
			}else if(value instanceof Date){
				if(((Date)value).compareTo((Date)oldValue) == 0){
					return;
				}
			}
		}else if((value == null) && (oldValue == null)){
			return;
		}

		// invoiceLineDiscounts has no branch here, so it goes to super.setValueForKey along with
		// any key this class does not define.
		if(CREATED_ON_PROPERTY.equals(key)){
		    setCreatedOn((Date)value);
		}else if(DESCRIPTION_PROPERTY.equals(key)){
		    setDescription((String)value);
		}else if(DISCOUNT_EACH_EX_TAX_PROPERTY.equals(key)){
		    setDiscountEachExTax((Money)value);
		}else if(MODIFIED_ON_PROPERTY.equals(key)){
		    setModifiedOn((Date)value);
		}else if(PRICE_EACH_EX_TAX_PROPERTY.equals(key)){
		    setPriceEachExTax((Money)value);
		}else if(QUANTITY_PROPERTY.equals(key)){
		    setQuantity((BigDecimal)value);
		}else if(SORT_ORDER_PROPERTY.equals(key)){
		    setSortOrder((Integer)value);
		}else if(TAX_EACH_PROPERTY.equals(key)){
		    setTaxEach((Money)value);
		}else if(TITLE_PROPERTY.equals(key)){
		    setTitle((String)value);
		}else if(UNIT_PROPERTY.equals(key)){
		    setUnit((String)value);
		}else if(WILLOW_ID_PROPERTY.equals(key)){
		    setWillowId((Long)value);
		}else if(ACCOUNT_PROPERTY.equals(key)){
		    setAccount((Account)value);
		}else if(ENROLMENT_PROPERTY.equals(key)){
		    setEnrolment((Enrolment)value);
		}else if(INVOICE_PROPERTY.equals(key)){
		    setInvoice((Invoice)value);
		}else if(PRODUCT_ITEM_PROPERTY.equals(key)){
		    setProductItem((ProductItem)value);
		}else if(TAX_PROPERTY.equals(key)){
		    setTax((Tax)value);
		}else{
		    super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key){
		// Each branch goes through the typed getter, so key-based reads also prepare the property
		// in the context; invoiceLineDiscounts yields the read-only copy.
		if(CREATED_ON_PROPERTY.equals(key)){
		    return getCreatedOn();
		}else if(DESCRIPTION_PROPERTY.equals(key)){
		    return getDescription();
		}else if(DISCOUNT_EACH_EX_TAX_PROPERTY.equals(key)){
		    return getDiscountEachExTax();
		}else if(MODIFIED_ON_PROPERTY.equals(key)){
		    return getModifiedOn();
		}else if(PRICE_EACH_EX_TAX_PROPERTY.equals(key)){
		    return getPriceEachExTax();
		}else if(QUANTITY_PROPERTY.equals(key)){
		    return getQuantity();
		}else if(SORT_ORDER_PROPERTY.equals(key)){
		    return getSortOrder();
		}else if(TAX_EACH_PROPERTY.equals(key)){
		    return getTaxEach();
		}else if(TITLE_PROPERTY.equals(key)){
		    return getTitle();
		}else if(UNIT_PROPERTY.equals(key)){
		    return getUnit();
		}else if(WILLOW_ID_PROPERTY.equals(key)){
		    return getWillowId();
		}else if(ACCOUNT_PROPERTY.equals(key)){
		    return getAccount();
		}else if(ENROLMENT_PROPERTY.equals(key)){
		    return getEnrolment();
		}else if(INVOICE_PROPERTY.equals(key)){
		    return getInvoice();
		}else if(INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)){
		    return getInvoiceLineDiscounts();
		}else if(PRODUCT_ITEM_PROPERTY.equals(key)){
		    return getProductItem();
		}else if(TAX_PROPERTY.equals(key)){
		    return getTax();
		}
		// Keys this class does not define are answered by the superclass.
		return super.getValueForKey(key);
	}


	@Override
	public void addValueForKey(String key, Object object){
		// A null key is ignored without error.
		if(key == null){
			return;
		}
		// The current value is read as a list and scanned with equals; for example adding a
		// discount already linked to this line returns here without changing anything.
		List value = (List)getValueForKey(key);
		if(value != null){
			for(int i=0; i<value.size(); i++){
				if(value.get(i).equals(object)){
					return;
				}
			}
		}

		// Only the discount list is handled in this class; other to-many keys go to the
		// superclass.
		if(INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)){
		    addToInvoiceLineDiscounts((InvoiceLineDiscount)object);
		}else{
			super.addValueForKey(key, object);
		}
	}


	@Override
	public void removeValueForKey(String key, Object object){
		if(key == null){
			return;
		}
		// No membership check is needed first, because removing an absent discount leaves the list
		// as it was.
		if(INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)){
		    removeFromInvoiceLineDiscounts((InvoiceLineDiscount)object);
		}else{
			super.removeValueForKey(key, object);
		}
	}

	/**
	 * Each length check runs on its own, so one line can gather up to three failures here before
	 * the superclass adds its own; failures are added to the result, not thrown. For example a
	 * 201-character title fails while 200 passes, and a null field is not checked.
	 */
	@Override
	public void validateForSave(ValidationResult validationResult){
	   if((getDescription() != null) && (getDescription().length() > 32000)){
	        validationResult.addFailure(ValidationFailure.validationFailure(this, "description", "The maximum width for this field is 32000."));
	   }
	   if((getTitle() != null) && (getTitle().length() > 200)){
	        validationResult.addFailure(ValidationFailure.validationFailure(this, "title", "The maximum width for this field is 200."));
	   }
	   if((getUnit() != null) && (getUnit().length() > 50)){
	        validationResult.addFailure(ValidationFailure.validationFailure(this, "unit", "The maximum width for this field is 50."));
	   }
		// The superclass checks run after this class's limits, so its failures follow these in the
		// result.
		super.validateForSave(validationResult);
	}
}

/*
 * Holds a product's persistent state. That state is a set of plain attributes (timestamps, texts,
 * on-sale and web flags, two Money amounts, a type code and willowId), to-one links to an income
 * account and a tax, and a to-many list of product items. Each typed getter first asks the
 * attached object context, when there is one, to prepare the property, and each attribute setter
 * then reports the old and new values to that context. A string-keyed layer (getValueForKey,
 * setValueForKey, addValueForKey, removeValueForKey, getDataTypeForKey) maps the property-name
 * constants onto those accessors, skips writes that would not change the value, and passes unknown
 * keys to PersistentObject. Related objects handed to setters or addToProductItems are first
 * swapped for this context's instance with the same object id, and validateForSave checks maximum
 * string lengths before the parent's checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.Tax;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Abstract, so instances come from subclasses; the KeyCoding contract is met by the four key-based
 * overrides further down, which all route through the typed accessors.
 */
public abstract class _Product extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are the keys passed to prepareForAccess and propertyChanged and matched by every
	 * key-based method. _PropertyKeys repeats them as literals, so renaming one here means editing
	 * that set too.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String IS_ON_SALE_PROPERTY = "isOnSale";
	public static final String IS_WEB_VISIBLE_PROPERTY = "isWebVisible";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String NOTES_PROPERTY = "notes";
	public static final String PRICE_EX_TAX_PROPERTY = "priceExTax";
	public static final String SKU_PROPERTY = "sku";
	public static final String TAX_ADJUSTMENT_PROPERTY = "taxAdjustment";
	public static final String TYPE_PROPERTY = "type";
	public static final String WILLOW_ID_PROPERTY = "willowId";
	public static final String INCOME_ACCOUNT_PROPERTY = "incomeAccount";
	public static final String PRODUCT_ITEMS_PROPERTY = "productItems";
	public static final String TAX_PROPERTY = "tax";

	/**
	 * LinkedHashSet keeps the declaration order shown, and the unmodifiable wrapper stops callers
	 * of getEntityPropertyKeys from altering this shared set; relationship keys are included
	 * alongside attributes.
	 */
	public static final Set<String> _PropertyKeys =
		Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(
			"createdOn",
			"description",
			"isOnSale",
			"isWebVisible",
			"modifiedOn",
			"name",
			"notes",
			"priceExTax",
			"sku",
			"taxAdjustment",
			"type",
			"willowId",
			"incomeAccount",
			"productItems",
			"tax")));

	/**
	 * Attribute values are read and written directly only inside their accessors, so every change
	 * made elsewhere passes through a setter that notifies the context.
	 */
	private Date createdOn;
	private String description;
	private Boolean isOnSale;
	private Boolean isWebVisible;
	private Date modifiedOn;
	private String name;
	private String notes;
	private Money priceExTax;
	private String sku;
	private Money taxAdjustment;
	private Integer type;
	private Object willowId;

    /**
     * To-one links are wrapped in ValueHolder and read or written through getValue/setValue, while
     * the to-many link is a plain list changed only by addToProductItems and
     * removeFromProductItems.
     */
    private ValueHolder incomeAccount;
    private List<ProductItem> productItems;
    private ValueHolder tax;

    /**
     * Getter pattern used by every attribute: with a context, prepareForAccess is called with
     * false (no lazy relationship faulting) so an unfilled object is loaded before the field is
     * read; a detached object returns the field as it stands.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Setter pattern used by every attribute: preparing the object before reading the old value
     * means propertyChanged receives the loaded old value rather than an unfilled field, and
     * reporting old and new lets the context track the change for commit.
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

	/**
	 *     maximum width for this field is 32000
	 */
    public String getDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return description;
    }

	/**
	 *     maximum width for this field is 32000
	 */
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

    public Boolean getIsOnSale() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_ON_SALE_PROPERTY, false);
        }
        return isOnSale;
    }

    public void setIsOnSale(Boolean isOnSale) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_ON_SALE_PROPERTY, false);
        }
        Boolean oldIsOnSale = this.isOnSale;
        this.isOnSale = isOnSale;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_ON_SALE_PROPERTY, oldIsOnSale, isOnSale);
        }
    }

    public Boolean getIsWebVisible() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }
        return isWebVisible;
    }

    public void setIsWebVisible(Boolean isWebVisible) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }
        Boolean oldIsWebVisible = this.isWebVisible;
        this.isWebVisible = isWebVisible;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_WEB_VISIBLE_PROPERTY, oldIsWebVisible, isWebVisible);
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

	/**
	 *     maximum width for this field is 500
	 */
    public String getName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

	/**
	 *     maximum width for this field is 500
	 */
    public void setName(String name) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String oldName = this.name;
        this.name = name;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldName, name);
        }
    }

	/**
	 *     maximum width for this field is 32000
	 */
    public String getNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        return notes;
    }

	/**
	 *     maximum width for this field is 32000
	 */
    public void setNotes(String notes) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        String oldNotes = this.notes;
        this.notes = notes;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NOTES_PROPERTY, oldNotes, notes);
        }
    }

    public Money getPriceExTax() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRICE_EX_TAX_PROPERTY, false);
        }
        return priceExTax;
    }

    public void setPriceExTax(Money priceExTax) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRICE_EX_TAX_PROPERTY, false);
        }
        Money oldPriceExTax = this.priceExTax;
        this.priceExTax = priceExTax;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PRICE_EX_TAX_PROPERTY, oldPriceExTax, priceExTax);
        }
    }

	/**
	 *     maximum width for this field is 100
	 */
    public String getSku() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SKU_PROPERTY, false);
        }
        return sku;
    }

	/**
	 *     maximum width for this field is 100
	 */
    public void setSku(String sku) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SKU_PROPERTY, false);
        }
        String oldSku = this.sku;
        this.sku = sku;
        if (objectContext != null) {
            objectContext.propertyChanged(this, SKU_PROPERTY, oldSku, sku);
        }
    }

    public Money getTaxAdjustment() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false);
        }
        return taxAdjustment;
    }

    public void setTaxAdjustment(Money taxAdjustment) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false);
        }
        Money oldTaxAdjustment = this.taxAdjustment;
        this.taxAdjustment = taxAdjustment;
        if (objectContext != null) {
            objectContext.propertyChanged(this, TAX_ADJUSTMENT_PROPERTY, oldTaxAdjustment, taxAdjustment);
        }
    }

    public Integer getType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        return type;
    }

    public void setType(Integer type) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        Integer oldType = this.type;
        this.type = type;
        if (objectContext != null) {
            objectContext.propertyChanged(this, TYPE_PROPERTY, oldType, type);
        }
    }

    public Object getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Object willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    public Account getIncomeAccount() {
        if (objectContext != null) {
            // True is Cayenne's lazy-faulting flag, passed for every relationship accessor here
            // and for none of the attribute ones.
            objectContext.prepareForAccess(this, INCOME_ACCOUNT_PROPERTY, true);
        }
		return (Account)incomeAccount.getValue();
    }
    
    public void setIncomeAccount(Account incomeAccount) {
		if (incomeAccount != null) {
			// Swaps a non-null account for this context's instance with the same object id, so the
			// link never points into another context; null passes through and clears the link.
			incomeAccount = (Account)getObjectContext().localObject(incomeAccount.getObjectId(), null);
		}
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INCOME_ACCOUNT_PROPERTY, true);
        }
		// The change is stored through the holder rather than reported with propertyChanged as the
		// attribute setters do.
		this.incomeAccount.setValue(incomeAccount);
    }


    public List<ProductItem> getProductItems() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRODUCT_ITEMS_PROPERTY, true);
        }
        // Returns a read-only copy, so later adds or removals do not show in a list already handed
        // out, and callers must change the relationship through addToProductItems or
        // removeFromProductItems.
        return Collections.unmodifiableList(new ArrayList<ProductItem>(productItems));
    }

    public void addToProductItems(ProductItem value)
    {
		// Without a context, or for a null value, the argument is added exactly as passed.
		ProductItem localValue = value;
        if (objectContext != null) {
			if(value != null) {
				// Replaces the item with this context's instance having the same object id before
				// it enters the list.
				localValue = (ProductItem)objectContext.localObject(value.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, PRODUCT_ITEMS_PROPERTY, true);
        }
        // No duplicate check here; addValueForKey scans for an equal element before calling this
        // method.
        productItems.add(localValue);
    }

    public void removeFromProductItems(final ProductItem value)
    {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRODUCT_ITEMS_PROPERTY, true);
        }
        // List.remove drops only the first element equal to value and leaves the list unchanged
        // when none matches; no context swap is made, so the passed object must be equal to the
        // stored one.
        productItems.remove(value);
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
	 * Returns the shared unmodifiable set itself, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys()
	{
		return _PropertyKeys;
	}
	
	/**
	 * Return the Property Java Type for the specified key.
	 */
	public static Class<?> getDataTypeForKey(String key)
	{
		// Keys are compared with equals on the constant, so a null key matches nothing and ends in
		// the PersistentObject lookup.
		Class<?> definition = null;
		if (CREATED_ON_PROPERTY.equals(key)) {
			definition = Date.class;
		}
		else if (DESCRIPTION_PROPERTY.equals(key)) {
			definition = String.class;
		}
		else if (IS_ON_SALE_PROPERTY.equals(key)) {
			definition = Boolean.class;
		}
		else if (IS_WEB_VISIBLE_PROPERTY.equals(key)) {
			definition = Boolean.class;
		}
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			definition = Date.class;
		}
		else if (NAME_PROPERTY.equals(key)) {
			definition = String.class;
		}
		else if (NOTES_PROPERTY.equals(key)) {
			definition = String.class;
		}
		else if (PRICE_EX_TAX_PROPERTY.equals(key)) {
			definition = Money.class;
		}
		else if (SKU_PROPERTY.equals(key)) {
			definition = String.class;
		}
		else if (TAX_ADJUSTMENT_PROPERTY.equals(key)) {
			definition = Money.class;
		}
		else if (TYPE_PROPERTY.equals(key)) {
			definition = Integer.class;
		}
		else if (WILLOW_ID_PROPERTY.equals(key)) {
			definition = Object.class;
		}
		else if (INCOME_ACCOUNT_PROPERTY.equals(key)) {
			definition = Account.class;
		}
		else if (PRODUCT_ITEMS_PROPERTY.equals(key)) {
			// For the to-many key this reports the element type ProductItem rather than List.
			definition = ProductItem.class;
		}
		else if (TAX_PROPERTY.equals(key)) {
			definition = Tax.class;
		}
		else {
			// Any key this class does not declare is resolved by PersistentObject.
			definition = PersistentObject.getDataTypeForKey(key);
		}
		return definition;
    }
	
	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored, so no setter runs and nothing is reported to the context.
		if (key == null) {
			return;
		}
		
		// Writes that would not change the value are dropped. For example, if name is already
		// "Mug", setting "name" to "Mug" returns here without calling setName, and BigDecimal 1.0
		// against 1.00 compares equal too. Boolean and Money values are not compared, so an equal
		// flag or price still reaches its setter.
		if ((value != null) && (getValueForKey(key) != null)) {
			if (value instanceof BigDecimal) {
				if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
					return;
				}
			}
			else if (value instanceof Integer) {
				if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
					return;
				}
			}
			else if (value instanceof String) {
				if (((String)value).equals(getValueForKey(key))) {
					return;
				}
			}
			else if (value instanceof Date) {
				if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
					return;
				}
			}
		}
		else if ((value == null) && (getValueForKey(key) == null)) {
			return;
		}
		
		// Each declared single-valued key goes to its typed setter, which casts value to that
		// setter's type; productItems has no branch here and falls through to PersistentObject.
		if (CREATED_ON_PROPERTY.equals(key)) {
			this.setCreatedOn((Date)value);
		}
		else if (DESCRIPTION_PROPERTY.equals(key)) {
			this.setDescription((String)value);
		}
		else if (IS_ON_SALE_PROPERTY.equals(key)) {
			this.setIsOnSale((Boolean)value);
		}
		else if (IS_WEB_VISIBLE_PROPERTY.equals(key)) {
			this.setIsWebVisible((Boolean)value);
		}
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			this.setModifiedOn((Date)value);
		}
		else if (NAME_PROPERTY.equals(key)) {
			this.setName((String)value);
		}
		else if (NOTES_PROPERTY.equals(key)) {
			this.setNotes((String)value);
		}
		else if (PRICE_EX_TAX_PROPERTY.equals(key)) {
			this.setPriceExTax((Money)value);
		}
		else if (SKU_PROPERTY.equals(key)) {
			this.setSku((String)value);
		}
		else if (TAX_ADJUSTMENT_PROPERTY.equals(key)) {
			this.setTaxAdjustment((Money)value);
		}
		else if (TYPE_PROPERTY.equals(key)) {
			this.setType((Integer)value);
		}
		else if (WILLOW_ID_PROPERTY.equals(key)) {
			this.setWillowId(value);
		}
		else if (INCOME_ACCOUNT_PROPERTY.equals(key)) {
			this.setIncomeAccount((Account)value);
		}
		else if (TAX_PROPERTY.equals(key)) {
			this.setTax((Tax)value);
		}
		else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		Object value;
		if (CREATED_ON_PROPERTY.equals(key)) {
			value = this.getCreatedOn();
		}
		else if (DESCRIPTION_PROPERTY.equals(key)) {
			value = this.getDescription();
		}
		else if (IS_ON_SALE_PROPERTY.equals(key)) {
			value = this.getIsOnSale();
		}
		else if (IS_WEB_VISIBLE_PROPERTY.equals(key)) {
			value = this.getIsWebVisible();
		}
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			value = this.getModifiedOn();
		}
		else if (NAME_PROPERTY.equals(key)) {
			value = this.getName();
		}
		else if (NOTES_PROPERTY.equals(key)) {
			value = this.getNotes();
		}
		else if (PRICE_EX_TAX_PROPERTY.equals(key)) {
			value = this.getPriceExTax();
		}
		else if (SKU_PROPERTY.equals(key)) {
			value = this.getSku();
		}
		else if (TAX_ADJUSTMENT_PROPERTY.equals(key)) {
			value = this.getTaxAdjustment();
		}
		else if (TYPE_PROPERTY.equals(key)) {
			value = this.getType();
		}
		else if (WILLOW_ID_PROPERTY.equals(key)) {
			value = this.getWillowId();
		}
		else if (INCOME_ACCOUNT_PROPERTY.equals(key)) {
			value = this.getIncomeAccount();
		}
		else if (PRODUCT_ITEMS_PROPERTY.equals(key)) {
			value = this.getProductItems();
		}
		else if (TAX_PROPERTY.equals(key)) {
			value = this.getTax();
		}
		else {
			// Unknown keys are answered by PersistentObject; each known key goes through its
			// getter, so reading by key also triggers prepareForAccess.
			value = super.getValueForKey(key);
		}
		return value;
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		
		// Scans the current list for the key and returns if any element is equal to value. For
		// example, adding an item already present in productItems changes nothing, because the
		// scan runs over the copy from getProductItems.
		List<Object> list = (List<Object>)getValueForKey(key);
		if (list != null) {
			for (int idx = 0; idx < list.size(); idx++) {
				if (list.get(idx).equals(value)){
					return;
				}
			}
		}
		// Only productItems is added to here; any other key is left to PersistentObject.
		if (PRODUCT_ITEMS_PROPERTY.equals(key)) {
			this.addToProductItems((ProductItem)value);
		}
		else {				
			super.addValueForKey(key, value);
		}
	}
	
	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		
		// No presence check is made before removing; removeFromProductItems is a no-op when the
		// item is absent.
		if (PRODUCT_ITEMS_PROPERTY.equals(key)) {
			this.removeFromProductItems((ProductItem)value);
		}
		else {				
			super.removeValueForKey(key, value);
		}
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Each check adds its own failure, so all oversized fields are reported together rather
		// than stopping at the first. For example, a 501-character name with a 101-character sku
		// yields two failures, while null fields pass. Lengths are String.length(), counted in
		// UTF-16 units.
		if ((getDescription() != null) && (getDescription().length() > 32000)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
		}
		if ((getName() != null) && (getName().length() > 500)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 500."));
		}
		if ((getNotes() != null) && (getNotes().length() > 32000)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, NOTES_PROPERTY, "The maximum width for this field is 32000."));
		}
		if ((getSku() != null) && (getSku().length() > 100)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, SKU_PROPERTY, "The maximum width for this field is 100."));
		}
		// The parent's checks run after this class's own, adding to the same result.
		super.validateForSave(validationResult);
	}

	/**
	 * CREATED_ON_PROPERTY -> java.util.Date
	 * DESCRIPTION_PROPERTY -> java.lang.String
	 * IS_ON_SALE_PROPERTY -> java.lang.Boolean
	 * IS_WEB_VISIBLE_PROPERTY -> java.lang.Boolean
	 * MODIFIED_ON_PROPERTY -> java.util.Date
	 * NAME_PROPERTY -> java.lang.String
	 * NOTES_PROPERTY -> java.lang.String
	 * PRICE_EX_TAX_PROPERTY -> ish.math.Money
	 * SKU_PROPERTY -> java.lang.String
	 * TAX_ADJUSTMENT_PROPERTY -> ish.math.Money
	 * TYPE_PROPERTY -> java.lang.Integer
	 * WILLOW_ID_PROPERTY -> java.lang.Object
	 * INCOME_ACCOUNT_PROPERTY -> ish.oncourse.cayenne.Account
	 * PRODUCT_ITEMS_PROPERTY -> java.util.List<ish.oncourse.cayenne.ProductItem>
	 * TAX_PROPERTY -> ish.oncourse.cayenne.Tax
	 */
}

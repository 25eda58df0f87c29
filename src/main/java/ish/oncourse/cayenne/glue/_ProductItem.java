/*
 * Holds a product item's persistent state: two timestamps, a type code and a Long willowId, plus
 * to-one links to an invoice line and a product. Typed getters and setters follow the same
 * pattern, preparing the property through the object context when one is attached and reporting
 * attribute changes to it. Related objects passed to the link setters are swapped for this
 * context's instance before being stored. The string-keyed methods map the property names onto
 * those accessors; with no to-many keys of its own, additions and removals go straight to
 * PersistentObject after the null-key and duplicate checks, and validateForSave adds nothing
 * beyond the parent's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Product;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _ProductItem extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String TYPE_PROPERTY = "type";
	public static final String WILLOW_ID_PROPERTY = "willowId";
	public static final String INVOICE_LINE_PROPERTY = "invoiceLine";
	public static final String PRODUCT_PROPERTY = "product";

	/**
	 * Repeats the constant values as literals in declaration order, held read-only; keep it in
	 * step with the constants above.
	 */
	public static final Set<String> _PropertyKeys =
		Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(
			"createdOn",
			"modifiedOn",
			"type",
			"willowId",
			"invoiceLine",
			"product")));

	private Date createdOn;
	private Date modifiedOn;
	private Integer type;
	private Long willowId;

    /**
     * To-one links are kept in ValueHolder wrappers and are changed only through setInvoiceLine
     * and setProduct.
     */
    private ValueHolder invoiceLine;
    private ValueHolder product;

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Preparing the object before capturing the old value means propertyChanged is given the
     * loaded value, not an unfilled field.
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

    public InvoiceLine getInvoiceLine() {
        if (objectContext != null) {
            // True is the lazy-faulting flag used for relationships, in contrast to false in the
            // attribute getters.
            objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
        }
		return (InvoiceLine)invoiceLine.getValue();
    }
    
    public void setInvoiceLine(InvoiceLine invoiceLine) {
		if (invoiceLine != null) {
			// A non-null invoice line is replaced by this context's instance with the same object
			// id; null clears the link.
			invoiceLine = (InvoiceLine)getObjectContext().localObject(invoiceLine.getObjectId(), null);
		}
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
        }
		// Stored through the holder, with no propertyChanged call as the attribute setters make.
		this.invoiceLine.setValue(invoiceLine);
    }

    public Product getProduct() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRODUCT_PROPERTY, true);
        }
		return (Product)product.getValue();
    }
    
    public void setProduct(Product product) {
		if (product != null) {
			// Same swap as setInvoiceLine, so the product link always refers to an object in this
			// item's own context.
			product = (Product)getObjectContext().localObject(product.getObjectId(), null);
		}
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRODUCT_PROPERTY, true);
        }
		this.product.setValue(product);
    }

	public static Set<String> getEntityPropertyKeys()
	{
		return _PropertyKeys;
	}
	
	/**
	 * Return the Property Java Type for the specified key.
	 */
	public static Class<?> getDataTypeForKey(String key)
	{
		Class<?> definition = null;
		if (CREATED_ON_PROPERTY.equals(key)) {
			definition = Date.class;
		}
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			definition = Date.class;
		}
		else if (TYPE_PROPERTY.equals(key)) {
			definition = Integer.class;
		}
		else if (WILLOW_ID_PROPERTY.equals(key)) {
			// willowId is typed Long here, and setValueForKey casts to Long accordingly.
			definition = Long.class;
		}
		else if (INVOICE_LINE_PROPERTY.equals(key)) {
			definition = InvoiceLine.class;
		}
		else if (PRODUCT_PROPERTY.equals(key)) {
			definition = Product.class;
		}
		else {
			// Keys not declared here are resolved by PersistentObject.
			definition = PersistentObject.getDataTypeForKey(key);
		}
		return definition;
    }
	
	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		
		// Equal Integer, String, Date or BigDecimal values return early without calling a setter.
		// Long is not among them, so setting willowId to 5 when it is already 5 still calls
		// setWillowId and reports a change.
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
		
		if (CREATED_ON_PROPERTY.equals(key)) {
			this.setCreatedOn((Date)value);
		}
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			this.setModifiedOn((Date)value);
		}
		else if (TYPE_PROPERTY.equals(key)) {
			this.setType((Integer)value);
		}
		else if (WILLOW_ID_PROPERTY.equals(key)) {
			this.setWillowId((Long)value);
		}
		else if (INVOICE_LINE_PROPERTY.equals(key)) {
			this.setInvoiceLine((InvoiceLine)value);
		}
		else if (PRODUCT_PROPERTY.equals(key)) {
			this.setProduct((Product)value);
		}
		else {
			// Keys without a branch here are written by PersistentObject.
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		Object value;
		if (CREATED_ON_PROPERTY.equals(key)) {
			value = this.getCreatedOn();
		}
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			value = this.getModifiedOn();
		}
		else if (TYPE_PROPERTY.equals(key)) {
			value = this.getType();
		}
		else if (WILLOW_ID_PROPERTY.equals(key)) {
			value = this.getWillowId();
		}
		else if (INVOICE_LINE_PROPERTY.equals(key)) {
			value = this.getInvoiceLine();
		}
		else if (PRODUCT_PROPERTY.equals(key)) {
			value = this.getProduct();
		}
		else {
			value = super.getValueForKey(key);
		}
		return value;
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		
		// Returns if the key's list already holds an element equal to value, so the same element
		// is not added twice.
		List<Object> list = (List<Object>)getValueForKey(key);
		if (list != null) {
			for (int idx = 0; idx < list.size(); idx++) {
				if (list.get(idx).equals(value)){
					return;
				}
			}
		}			
		// With no to-many keys in this class, the addition itself is always PersistentObject's.
		super.addValueForKey(key, value);
	}
	
	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
			
		// Apart from ignoring a null key, removal is left entirely to PersistentObject.
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {
		// No field-length checks are made here; only the parent's checks run.
		super.validateForSave(validationResult);
	}

	/**
	 * CREATED_ON_PROPERTY -> java.util.Date
	 * MODIFIED_ON_PROPERTY -> java.util.Date
	 * TYPE_PROPERTY -> java.lang.Integer
	 * WILLOW_ID_PROPERTY -> java.lang.Long
	 * INVOICE_LINE_PROPERTY -> ish.oncourse.cayenne.InvoiceLine
	 * PRODUCT_PROPERTY -> ish.oncourse.cayenne.Product
	 */
}

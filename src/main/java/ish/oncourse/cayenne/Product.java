/*
 * Abstract persistent product that adds two virtual keys for editors: a status that combines the
 * on-sale and web-visible flags into one of three values, and a price with tax that is stored as a
 * price ex tax plus a tax adjustment. getChoicesForKey and getDataTypeForKey describe these keys,
 * while getValueForKey and setValueForKey translate them to and from the stored fields.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._Product;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class Product extends _Product {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Product._PropertyKeys;

	public static final String STATUS_PROP = "status_prop";
	public static final String PRICE_WITH_TAX_PROP = "price_with_tax";

	/**
	 * Values of the virtual attribute STATUS_PROP, mapped from isOnSale and isWebVisible as a
	 * course's status is from currentlyOffered and isShownOnWeb.
	 */
	public static final Integer STATUS_DISABLED = 0;
	public static final Integer STATUS_ENABLED = 1;
	public static final Integer STATUS_ENABLED_AND_WEB = 2;

	public static final Map<String, Integer> productStatuses;

	static {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("Product disabled", STATUS_DISABLED);
		map.put("Enabled", STATUS_ENABLED);
		map.put("Enabled and visible online", STATUS_ENABLED_AND_WEB);
		productStatuses = Collections.unmodifiableMap(map);
	}

	public static Map<String, ?> getChoicesForKey(String key) {
		if (TYPE_PROPERTY.equals(key)) {
			// Built fresh on each call from the product types, mapping display names to stored
			// values rather than to enum constants.
			Map<String, Integer> types = new LinkedHashMap<String, Integer>();
			for (ProductType type : ProductType.values()) {
				types.put(type.getDisplayName(), type.getDatabaseValue());
			}
			return types;
		}
		if (STATUS_PROP.equals(key)) {
			return productStatuses;
		}
		return null;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (STATUS_PROP.equals(key)) {
			return Integer.class;
		}
		if (PRICE_WITH_TAX_PROP.equals(key)) {
			return Money.class;
		}
		return _Product.getDataTypeForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (STATUS_PROP.equals(key)) {
			// Both flags false or null read as disabled; web-visible counts as enabled and web
			// even when the product is not on sale.
			if (!Boolean.TRUE.equals(getIsOnSale()) && !Boolean.TRUE.equals(getIsWebVisible())) {
				return STATUS_DISABLED;
			}
			return Boolean.TRUE.equals(getIsWebVisible()) ? STATUS_ENABLED_AND_WEB : STATUS_ENABLED;
		} else if (PRICE_WITH_TAX_PROP.equals(key)) {
			return getPriceIncTax();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (STATUS_PROP.equals(key)) {
			// Values outside the three statuses are ignored, leaving both flags unchanged.
			if (productStatuses.containsValue(value)) {
				// For example 2 sets on sale and web visible, 1 sets on sale only, and 0 clears
				// both.
				setIsOnSale(!STATUS_DISABLED.equals(value));
				setIsWebVisible(STATUS_ENABLED_AND_WEB.equals(value));
			}
		} else if (PRICE_WITH_TAX_PROP.equals(key)) {
			setPriceIncTax((Money) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	/**
	 * @return price ex tax plus the tax at the product's tax rate plus the tax adjustment
	 */
	public Money getPriceIncTax() {
		return Tax.incTax(getPriceExTax() == null ? Money.ZERO : getPriceExTax(), getTax(), getTaxAdjustment());
	}

	/**
	 * Sets price ex tax so that the price with tax becomes the given amount.
	 */
	public void setPriceIncTax(Money priceIncTax) {
		if (priceIncTax == null) {
			// Null clears the ex-tax price and zeroes the adjustment; getPriceIncTax then treats
			// the missing price as zero.
			setPriceExTax(null);
			setTaxAdjustment(Money.ZERO);
			return;
		}
		Money exTax = Tax.exTax(priceIncTax, getTax());
		setPriceExTax(exTax);
		// The gap between the given price and the one recomputed from the ex-tax price is stored
		// as the adjustment, so getPriceIncTax, which adds it back, returns the given amount.
		setTaxAdjustment(priceIncTax.subtract(Tax.incTax(exTax, getTax(), null)));
	}

	/**
	 * @return the product type stored in type
	 */
	public ProductType getEnumType() {
		return ProductType.getEnumForDatabaseValue(getType());
	}
}

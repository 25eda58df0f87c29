package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Product;

import java.util.Set;

public abstract class Product extends _Product {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Product._PropertyKeys;

	/**
	 * @return the product type stored in type
	 */
	public ProductType getEnumType() {
		return ProductType.getEnumForDatabaseValue(getType());
	}
}

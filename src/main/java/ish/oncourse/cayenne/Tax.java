package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue._Tax;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;

public class Tax extends _Tax {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Tax._PropertyKeys;

	private static List<Tax> allTaxes() {
		SelectQuery query = new SelectQuery(Tax.class);
		query.addOrdering(new Ordering(TAX_CODE_PROPERTY, SortOrder.ASCENDING));
		return ContextManager.getSharedContext().performQuery(query);
	}

	/**
	 * @return all taxes by tax code
	 */
	public static Map<String, Tax> getTaxes() {
		Map<String, Tax> map = new LinkedHashMap<String, Tax>();
		for (Tax tax : allTaxes()) {
			map.put(tax.getTaxCode(), tax);
		}
		return map;
	}

	/**
	 * @return the amount ex tax plus the tax at the tax's rate plus the adjustment; no tax or
	 *         adjustment adds nothing
	 */
	public static Money incTax(Money exTax, Tax tax, Money adjustment) {
		Money result = exTax;
		if (tax != null && tax.getRate() != null) {
			result = result.add(exTax.multiply(tax.getRate()));
		}
		if (adjustment != null) {
			result = result.add(adjustment);
		}
		return result;
	}

	/**
	 * @return the amount ex tax, to the cent, whose amount with tax at the tax's rate is the given one
	 */
	public static Money exTax(Money incTax, Tax tax) {
		BigDecimal rate = tax == null || tax.getRate() == null ? BigDecimal.ZERO : tax.getRate();
		return new Money(incTax.toBigDecimal().divide(BigDecimal.ONE.add(rate), 2, BigDecimal.ROUND_HALF_UP));
	}

	public static Map<String, ?> getChoicesForKey(String key) {
		if (PAYABLE_TO_ACCOUNT_PROPERTY.equals(key) || RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
			return Account.getAccountsForType(AccountType.LIABILITY);
		}
		return null;
	}

	/**
	 * @return the primary keys of all taxes by tax code
	 */
	public static Map<String, Integer> getTaxIds() {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (Tax tax : allTaxes()) {
			map.put(tax.getTaxCode(), DataObjectUtils.intPKForObject(tax));
		}
		return map;
	}

	/**
	 * @return the tax the preference "tax.default.pk" names, else the one flagged as default
	 */
	public static Tax getDefaultTax(CayenneContext context) {
		Object pk = PreferenceController.getController().getValueForKey("tax.default.pk");
		if (pk instanceof Number) {
			Tax tax = DataObjectUtils.objectForPK(context, Tax.class, ((Number) pk).intValue());
			if (tax != null) {
				return tax;
			}
		}
		List<Tax> taxes = context.performQuery(new SelectQuery(Tax.class, ExpressionFactory.matchExp(IS_DEFAULT_PROPERTY, Boolean.TRUE)));
		return taxes.isEmpty() ? null : taxes.get(0);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Tax.class)) {
			return;
		}
		super.validateForSave(result);
		if (getTaxCode() == null || getTaxCode().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, TAX_CODE_PROPERTY, "A tax must have a code."));
		}
		if (getRate() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, RATE_PROPERTY, "A tax must have a rate."));
		}
	}
}

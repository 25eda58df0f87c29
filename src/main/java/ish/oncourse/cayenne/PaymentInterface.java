package ish.oncourse.cayenne;

import ish.math.Money;
import ish.print.PrintableObject;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A payment in or out, as banking and reconciliation handle both.
 */
public interface PaymentInterface extends PersistentObjectI, PrintableObject {

	/**
	 * Values of a payment's reconciled flag.
	 */
	Integer NOT_RECONCILED = 0;
	Integer RECONCILED = 1;

	/**
	 * Where a record was entered: display names to the stored source codes.
	 */
	Map<String, String> SOURCES = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("Office", "O");
			put("Web", "W");
		}
	});

	Money getAmount();

	PaymentType getType();

	Integer getReconciled();

	void setReconciled(Integer reconciled);

	void setDateBanked(Date dateBanked);
}

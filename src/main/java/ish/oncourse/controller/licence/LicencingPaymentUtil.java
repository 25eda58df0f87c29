/*
 * Removes the credit card payment type from a map of payment types unless both the licence and the
 * services preference allow credit card processing. It reads both settings from the preference
 * controller given at construction.
 */
package ish.oncourse.controller.licence;

import ish.oncourse.cayenne.PaymentType;
import ish.persistence.CommonPreferenceController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LicencingPaymentUtil {
	
	private final CommonPreferenceController	controller;

	public LicencingPaymentUtil(final CommonPreferenceController controller) {
		this.controller = controller;
	}
	
	private CommonPreferenceController controller() {
		return controller;
	}

	/**
	 * Reads available payment types and filter it.
	 * 
	 * @return unmodifiable payment types map.
	 */
	public Map<String, PaymentType> filtered(final Map<String, PaymentType> paymentTypes) {
		
		Map<String, PaymentType> filteredPaymentTypes = null;
		
		if (paymentTypes != null) {
			
			// A LinkedHashMap copy keeps the input's order and leaves the caller's map unchanged.
			filteredPaymentTypes =  new LinkedHashMap<String, PaymentType>(paymentTypes);
			
			if(!controller().getLicenseCCProcessing() || !controller().getServicesCCEnabled()){
				// Entries are keyed by display name. For example, licence processing true but
				// services disabled still removes the entry.
				filteredPaymentTypes.remove(PaymentType.CREDIT_CARD.getDisplayName());
			}
		}
		
		if (filteredPaymentTypes == null) {
			// A null input gives an empty map rather than null.
			return Collections.emptyMap();
		} else {
			return Collections.unmodifiableMap(filteredPaymentTypes);
		}
	}	
}

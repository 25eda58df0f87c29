package ish.math;

import java.util.Currency;
import java.util.Locale;

/**
 * The countries whose currency the college may keep its accounts in.
 */
public enum Country {
	AUSTRALIA(new Locale("en", "AU")),
	NEW_ZEALAND(new Locale("en", "NZ")),
	UNITED_KINGDOM(Locale.UK),
	UNITED_STATES(Locale.US);

	private final Locale locale;

	private Country(Locale locale) {
		this.locale = locale;
	}

	public Locale locale() {
		return locale;
	}

	/**
	 * @return the ISO code of the currency, e.g. "AUD"
	 */
	public String currencySymbol() {
		return Currency.getInstance(locale).getCurrencyCode();
	}

	/**
	 * @return the sign of the currency used in the country, e.g. "$"
	 */
	public String currencyShortSymbol() {
		return Currency.getInstance(locale).getSymbol(locale);
	}

	/**
	 * @return the sign and the code, e.g. "$ AUD"
	 */
	public String currencyCombinedSymbol() {
		return currencyShortSymbol() + " " + currencySymbol();
	}
}

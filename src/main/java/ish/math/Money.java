package ish.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount of money, held as a decimal rounded half up to the cent. Instances are immutable.
 */
public class Money extends Number implements Comparable<Money> {
	private static final long serialVersionUID = 1L;

	public static final int SCALE = 2;

	public static final Money ZERO = new Money(BigDecimal.ZERO);

	private BigDecimal amount;

	/**
	 * For deserialisation (Hessian instantiates through the cheapest constructor, then sets the
	 * field).
	 */
	private Money() {
		this.amount = BigDecimal.ZERO.setScale(SCALE);
	}

	public Money(BigDecimal amount) {
		this.amount = (amount == null ? BigDecimal.ZERO : amount).setScale(SCALE, RoundingMode.HALF_UP);
	}

	/**
	 * @throws NumberFormatException when the text is not a decimal number
	 */
	public Money(String amount) {
		this(new BigDecimal(amount.trim()));
	}

	public BigDecimal toBigDecimal() {
		return amount;
	}

	public Money add(Money other) {
		return other == null ? this : new Money(amount.add(other.amount));
	}

	public Money subtract(Money other) {
		return other == null ? this : new Money(amount.subtract(other.amount));
	}

	public Money multiply(BigDecimal factor) {
		return new Money(amount.multiply(factor));
	}

	public Money multiply(long factor) {
		return new Money(amount.multiply(BigDecimal.valueOf(factor)));
	}

	public Money negate() {
		return new Money(amount.negate());
	}

	public Money abs() {
		return new Money(amount.abs());
	}

	public boolean isZero() {
		return amount.signum() == 0;
	}

	public boolean isLessThan(Money other) {
		return compareTo(other) < 0;
	}

	public boolean isGreaterThan(Money other) {
		return compareTo(other) > 0;
	}

	public int compareTo(Money other) {
		return amount.compareTo(other.amount);
	}

	@Override
	public int intValue() {
		return amount.intValue();
	}

	@Override
	public long longValue() {
		return amount.longValue();
	}

	@Override
	public float floatValue() {
		return amount.floatValue();
	}

	@Override
	public double doubleValue() {
		return amount.doubleValue();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Money && amount.compareTo(((Money) obj).amount) == 0;
	}

	@Override
	public int hashCode() {
		return amount.hashCode();
	}

	/**
	 * The plain amount with two decimals and no currency symbol, e.g. "-12.50".
	 */
	@Override
	public String toString() {
		return amount.toPlainString();
	}
}

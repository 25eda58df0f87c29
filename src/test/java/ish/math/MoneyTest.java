package ish.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class MoneyTest {

	@Test
	public void arithmeticKeepsCents() {
		Money fee = new Money("100.10");
		Money total = fee.add(new Money("0.05")).subtract(new Money("50"));
		assertEquals(new Money("50.15"), total);
		assertEquals("-50.15", total.negate().toString());
		assertEquals(new Money("300.30"), fee.multiply(3));
		assertEquals(Money.ZERO, fee.subtract(fee));
		assertTrue(Money.ZERO.isZero());
		assertTrue(total.negate().isLessThan(Money.ZERO));
		assertTrue(total.isGreaterThan(Money.ZERO));
		assertEquals(new Money("50.15"), total.negate().abs());
	}

	@Test
	public void roundsHalfUpToTheCent() {
		assertEquals("12.35", new Money("12.345").toString());
		assertEquals("-12.35", new Money("-12.345").toString());
		// 10% tax on 0.05 is half a cent, rounded up
		assertEquals(new Money("0.01"), new Money("0.05").multiply(new BigDecimal("0.1")));
		assertEquals(new Money("33.33"), new Money("100").multiply(new BigDecimal("0.33333")));
		assertEquals(new Money("2"), new Money("2.00"));
		assertEquals(new Money("2").hashCode(), new Money("2.000").hashCode());
		assertFalse(new Money("2").equals(new BigDecimal("2")));
	}

	@Test(expected = NumberFormatException.class)
	public void rejectsText() {
		new Money("twelve");
	}
}

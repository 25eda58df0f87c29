/*
 * Checks invoice arithmetic on objects with no context, using Money amounts and a 10% tax. Line
 * tax and totals come from price, discount, quantity and tax. The amount owing is the total
 * including tax less paid lines, and sumInvoices adds up the amount owing. Tax validation fails
 * once the tax code is null.
 */
package ish.oncourse.cayenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ish.math.Money;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.cayenne.validation.ValidationResult;
import org.junit.Test;

/**
 * Invoice totals and amount owing, and a failing validation, on detached objects; the
 * relationships are handed in by overriding their getters.
 */
public class InvoiceAmountOwingTest {

	/**
	 * Tax comes through the overridden getter; passing null gives an untaxed line.
	 */
	private static InvoiceLine line(String price, String discount, final Tax tax, String quantity) {
		InvoiceLine line = new InvoiceLine() {
			private static final long serialVersionUID = 1L;

			@Override
			public Tax getTax() {
				return tax;
			}
		};
		line.setQuantity(new BigDecimal(quantity));
		line.setPriceEachExTax(new Money(price));
		line.setDiscountEachExTax(new Money(discount));
		return line;
	}

	/**
	 * The null invoice and payment leave the line as a bare amount.
	 */
	private static PaymentInLine paid(String amount) {
		PaymentInLine line = new PaymentInLine() {
			private static final long serialVersionUID = 1L;

			@Override
			public Invoice getInvoice() {
				return null;
			}

			@Override
			public PaymentIn getPaymentIn() {
				return null;
			}
		};
		line.setAmount(new Money(amount));
		return line;
	}

	private static Invoice invoice(final List<InvoiceLine> lines, final List<PaymentInLine> payments) {
		return new Invoice() {
			private static final long serialVersionUID = 1L;

			@Override
			public List<InvoiceLine> getInvoiceLines() {
				return lines;
			}

			@Override
			public List<PaymentInLine> getPaymentInLines() {
				return payments;
			}

			@Override
			public List<PaymentOutLine> getPaymentOutLines() {
				return Collections.emptyList();
			}
		};
	}

	private static Tax gst() {
		Tax tax = new Tax();
		tax.setTaxCode("GST");
		tax.setRate(new BigDecimal("0.10"));
		return tax;
	}

	@Test
	public void lineTaxAndTotalsFollowPriceDiscountAndQuantity() {
		// Discounted price 100 − 10 = 90 gives tax each of 9. The undiscounted total is 100 × 1.1
		// × 2 = 220; the discounted total is 90 × 1.1 × 2 = 198.
		InvoiceLine line = line("100.00", "10.00", gst(), "2");
		assertEquals(new Money("9.00"), line.getTaxEach());
		assertEquals(new Money("220.00"), line.getPriceTotalIncTax());
		assertEquals(new Money("198.00"), line.getDiscountedPriceTotalIncTax());
	}

	@Test
	public void amountOwingIsTotalIncTaxLessPayments() {
		// Totals: 110 for the taxed line plus 50 untaxed is 160; less 60 paid leaves 100.
		// updateAmountOwing is called first so the amount is worked out before it is read.
		Invoice invoice = invoice(Arrays.asList(line("100.00", "0.00", gst(), "1"), line("50.00", "0.00", null, "1")), Arrays.asList(paid("60.00")));
		invoice.updateAmountOwing();
		assertEquals(new Money("160.00"), invoice.getTotalIncTax());
		assertEquals(new Money("100.00"), invoice.getAmountOwing());
		assertEquals(new Money("100.00"), Invoice.sumInvoices(Arrays.asList(invoice)));
	}

	@Test
	public void taxWithoutCodeFailsValidation() {
		Tax tax = gst();
		ValidationResult ok = new ValidationResult();
		tax.validateForSave(ok);
		assertFalse(ok.hasFailures());

		// The failure must be recorded against this tax object, not only somewhere in the result.
		tax.setTaxCode(null);
		ValidationResult result = new ValidationResult();
		tax.validateForSave(result);
		assertTrue(result.hasFailures(tax));
	}
}

/*
 * Checks the text formatters used in the client's fields, each converting between typed values and
 * text in both directions. Two helpers are shared by every test: one formats a value, parses it
 * back and expects equality, and the other expects a ParseException. The tests cover dates with
 * relative and two-digit-year input, date-times, money, percentages, durations and integers.
 */
package ish.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import ish.math.Money;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.text.DefaultFormatter;

import org.junit.Test;

public class FormatterTest {

	/**
	 * Fails if parsing the formatted text does not give back an equal value.
	 */
	private static void assertRoundTrip(DefaultFormatter formatter, Object value) throws ParseException {
		assertEquals(value, formatter.stringToValue(formatter.valueToString(value)));
	}

	private static void assertRejects(DefaultFormatter formatter, String text) {
		try {
			formatter.stringToValue(text);
			fail("parsed " + text);
		} catch (ParseException e) {
			// expected
		}
	}

	@Test
	public void dates() throws ParseException {
		Date july = new GregorianCalendar(2023, Calendar.JULY, 1).getTime();
		// The day has no leading zero but the month does.
		assertEquals("1/07/2023", DateFormatter.formatDate(july));
		assertEquals(july, DateFormatter.parseDate("1/07/2023"));
		assertRoundTrip(new DateFormatter(), july);
		assertRoundTrip(new DateFormatter(true), july);
		assertEquals(july, DateFormatter.parseDate(DateFormatter.formatDate(july, true)));

		// "+N" means N days after today; equality with today() plus one day shows the parsed date
		// has the same time of day.
		Calendar tomorrow = DateFormatter.today();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(tomorrow.getTime(), DateFormatter.parseDate("+1"));
		// With no year given, the current year is used.
		assertEquals(DateFormatter.today().get(Calendar.YEAR), yearOf(DateFormatter.parseDate("1/07")));
		// Two-digit years depend on pivotYear. If pivotYear() were 2040, "1/1/39" would give 2039
		// and "1/1/40" would give 1940.
		assertEquals(DateFormatter.pivotYear() - 1, yearOf(DateFormatter.parseDate("1/1/" + (DateFormatter.pivotYear() - 1) % 100)));
		assertEquals(DateFormatter.pivotYear() - 100, yearOf(DateFormatter.parseDate("1/1/" + DateFormatter.pivotYear() % 100)));

		// Empty text parses to null, while an impossible date such as 31 February makes parseDate
		// return null rather than throw.
		assertNull(new DateFormatter().stringToValue(""));
		assertNull(DateFormatter.parseDate("31/02/2023"));
		assertRejects(new DateFormatter(), "next week");
	}

	private static int yearOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	@Test
	public void dateTimes() throws ParseException {
		Calendar expected = DateFormatter.today();
		expected.add(Calendar.DATE, 1);
		expected.set(Calendar.HOUR_OF_DAY, 9);
		// A relative day followed by a time: tomorrow at 9:00.
		assertEquals(expected.getTime(), DateTimeFormatter.parseDateTime("+1 9am"));

		Date evening = new GregorianCalendar(2023, Calendar.JULY, 1, 21, 30).getTime();
		// The time is in 12-hour form with am/pm and no space; parsing also accepts a space before
		// "pm".
		assertEquals("1/07/2023 9:30pm", new DateTimeFormatter().valueToString(evening));
		assertEquals(evening, DateTimeFormatter.parseDateTime("1/07/2023 9:30 pm"));
		assertRoundTrip(new DateTimeFormatter(), evening);
		assertRejects(new DateTimeFormatter(), "1/07/2023 25:00");
	}

	@Test
	public void money() throws ParseException {
		MoneyFormatter formatter = MoneyFormatter.getSharedInstance();
		// Thousands separator and two decimals, with a minus sign and no currency symbol.
		assertEquals("-1,234.50", formatter.valueToString(new Money("-1234.5")));
		assertRoundTrip(formatter, new Money("-1234.5"));
		// Both an accounting-style bracketed amount and a "$-" prefix parse as negative.
		assertEquals(new Money("-12"), formatter.stringToValue("($12.00)"));
		assertEquals(new Money("-5"), formatter.stringToValue("$-5.00"));
		assertNull(formatter.stringToValue(" "));
		assertRejects(formatter, "12.x");
	}

	@Test
	public void percentages() throws ParseException {
		PercentFormatter formatter = new PercentFormatter();
		// Values are fractions shown as percentages; by default no decimals, so 0.15 shows as
		// "15%".
		assertEquals("15%", formatter.valueToString(new BigDecimal("0.15")));
		assertEquals("12.50%", new PercentFormatter(2).valueToString(new BigDecimal("0.125")));
		// compareTo rather than equals, because BigDecimal.equals also compares scale.
		assertEquals(0, new BigDecimal("0.15").compareTo((BigDecimal) formatter.stringToValue("15")));
		assertEquals(0, new BigDecimal("0.125").compareTo((BigDecimal) formatter.stringToValue("12.5 %")));
		assertRejects(formatter, "a lot");
	}

	@Test
	public void durations() throws ParseException {
		long ninetyMinutes = 90 * DurationFormatter.MINUTE;
		assertEquals("1:30", new DurationFormatter(DurationFormatter.HOURS_MINUTES).valueToString(ninetyMinutes));
		assertEquals("1h 30min", DurationFormatter.formatDuration(ninetyMinutes, DurationFormatter.HOURS_MINUTES));
		assertEquals("90", new DurationFormatter(DurationFormatter.MINUTES, false).valueToString(ninetyMinutes));
		assertRoundTrip(new DurationFormatter(DurationFormatter.HOURS_MINUTES, true), ninetyMinutes);
		assertRoundTrip(new DurationFormatter(DurationFormatter.MINUTES), ninetyMinutes);
		// A decimal number is read as hours: 1.5 hours is 90 minutes.
		assertEquals(ninetyMinutes, new DurationFormatter(DurationFormatter.HOURS_MINUTES).stringToValue("1.5"));
		assertEquals(ninetyMinutes, new DurationFormatter(DurationFormatter.HOURS_MINUTES).stringToValue("90 min"));
		// MinutesFormatter works in whole minutes as an int, not milliseconds.
		assertEquals(90, new MinutesFormatter().stringToValue("1h 30m"));
		assertRoundTrip(new MinutesFormatter(), 90);
		assertRejects(new DurationFormatter(DurationFormatter.HOURS_MINUTES), "an hour");

		// 80 minutes plus 59999 ms splits to 1 h 20 min; the leftover seconds are dropped, not
		// rounded up to 21 minutes.
		int[] split = DurationFormatter.splitMillisecondsIntoHoursMinutes(80 * DurationFormatter.MINUTE + 59999);
		assertEquals(1, split[0]);
		assertEquals(20, split[1]);
	}

	@Test
	public void integers() throws ParseException {
		assertRoundTrip(IntegerNumberFormatter.newFormatter(), 1234);
		assertRoundTrip(LongNumberFormatter.newFormatter(), 1234L);
		assertNull(new IntegerNumberFormatter().stringToValue(""));
		assertRejects(new IntegerNumberFormatter(), "ten");
	}
}

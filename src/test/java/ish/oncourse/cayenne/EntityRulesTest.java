/*
 * Checks entity rules on objects with no context: unavailability recurrence and all-day cover,
 * picking a tutor pay rate by date, class budget figures, membership overlap, and importing an
 * export template from an XSL file. Dates come from at(), and ranges built from them use the
 * default time zone and locale, so both sides of each comparison read in the same local time.
 * Stylesheets are written to a temporary folder that the JUnit rule creates and removes around
 * each test.
 */
package ish.oncourse.cayenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import ish.math.Money;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.miginfocom.util.dates.ImmutableDateRange;

/**
 * Rules of the entity classes on detached objects; relationships are handed in by overriding
 * their getters.
 */
public class EntityRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Gives a local time in January 2030 on the given day and hour, at zero minutes.
	 */
	private static Date at(int day, int hour) {
		return new GregorianCalendar(2030, Calendar.JANUARY, day, hour, 0).getTime();
	}

	private static ImmutableDateRange range(Date start, Date end) {
		return new ImmutableDateRange(start.getTime(), end.getTime(), true, TimeZone.getDefault(), Locale.getDefault());
	}

	/**
	 * The rule covers 10:00–12:00 on the 7th and repeats weekly, with a repetition count of 2.
	 */
	@Test
	public void unavailableRuleRepeatsForItsCountOnly() {
		UnavailableRule rule = new UnavailableRule();
		rule.setStartDateTime(at(7, 10));
		rule.setEndDateTime(at(7, 12));
		rule.setRecurrenceFrequency(Calendar.WEEK_OF_YEAR);
		rule.setRecurrenceInterval(1);
		rule.setRepetitionCount(2);

		// The 14th is the second weekly occurrence, and 11–13 overlaps its 10–12 slot. The 15th is
		// not an occurrence day, and the 21st would be the third occurrence, beyond a count of 2.
		assertTrue(rule.intersects(range(at(14, 11), at(14, 13))));
		assertFalse(rule.intersects(range(at(15, 11), at(15, 13))));
		assertFalse(rule.intersects(range(at(21, 11), at(21, 13))));
	}

	/**
	 * With allDay set, start and end both at 09:00 on the 7th still cover the whole of that day,
	 * 20:00–21:00 included, but nothing on the 8th.
	 */
	@Test
	public void allDayRuleCoversTheWholeDay() {
		UnavailableRule rule = new UnavailableRule();
		rule.setAllDay(true);
		rule.setStartDateTime(at(7, 9));
		rule.setEndDateTime(at(7, 9));

		assertTrue(rule.intersects(range(at(7, 20), at(7, 21))));
		assertFalse(rule.intersects(range(at(8, 1), at(8, 2))));
	}

	@Test
	public void payRateForDateIsTheLatestInForce() {
		final PayRate older = new PayRate();
		older.setValidFrom(at(1, 0));
		final PayRate newer = new PayRate();
		newer.setValidFrom(at(10, 0));
		// The pay rates are handed in newest first.
		DefinedTutorRole role = new DefinedTutorRole() {
			private static final long serialVersionUID = 1L;

			@Override
			public List<PayRate> getPayRates() {
				return Arrays.asList(newer, older);
			}
		};

		// On the 9th only the older rate has started. On the 10th the newer rate applies from its
		// own validFrom instant. Before both, no rate applies and the result is null.
		assertSame(older, role.getPayRateForDate(at(9, 0)));
		assertSame(newer, role.getPayRateForDate(at(10, 0)));
		assertNull(role.getPayRateForDate(new GregorianCalendar(2029, Calendar.DECEMBER, 31).getTime()));
	}

	/**
	 * Each cost is a fixed expense with no tax and no tutor role, so its per-unit amount ex tax
	 * counts as it stands; sunk marks part of the cost as spent whether or not the class runs.
	 */
	private static ClassCost fixedExpense(String amount, boolean sunk) {
		ClassCost cost = new ClassCost() {
			private static final long serialVersionUID = 1L;

			@Override
			public ClassCostRepetitionType getRepetitionType() {
				return ClassCostRepetitionType.FIXED;
			}

			@Override
			public ClassCostFlowType getFlowType() {
				return ClassCostFlowType.EXPENSE;
			}

			@Override
			public Tax getTax() {
				return null;
			}

			@Override
			public DefinedTutorRole getDefinedTutorRole() {
				return null;
			}
		};
		cost.setIsSunk(sunk);
		cost.setPerUnitAmountExTax(new Money(amount));
		return cost;
	}

	@Test
	public void classBudgetCountsBudgetedPlacesAndSplitsSunkCosts() {
		final List<ClassCost> costs = Arrays.asList(fixedExpense("300", true), fixedExpense("200", false));
		// With no enrolments, actual income is zero while the budgeted figures still use budgeted
		// places.
		CourseClass courseClass = new CourseClass() {
			private static final long serialVersionUID = 1L;

			@Override
			public List<ClassCost> getCosts() {
				return costs;
			}

			@Override
			public List<Enrolment> getEnrolments() {
				return Collections.emptyList();
			}
		};
		courseClass.setFeeExGst(new Money("100"));
		courseClass.setBudgetedPlaces(10);
		courseClass.setMaximumPlaces(20);
		courseClass.setMinimumPlaces(3);

		// Budgeted income is fee × budgeted places, 100 × 10 = 1000, not maximum places. Budgeted
		// profit is 1000 − 300 − 200 = 500, and total profit is 0 − 500 = −500. Enrolments to
		// profit is 500 / 100 = 5, and enrolments to proceed here equals the minimum places of 3;
		// counts come back as strings.
		assertEquals(new Money("1000"), courseClass.getValueForKey("class_budgeted_income"));
		assertEquals(new Money("300"), courseClass.getValueForKey("class_budgeted_sunk_cost"));
		assertEquals(new Money("500"), courseClass.getValueForKey("class_budgeted_profit"));
		assertEquals(new Money("-500"), courseClass.getValueForKey("class_total_profit"));
		assertEquals("5", courseClass.getValueForKey("enrolments_to_profit"));
		assertEquals("3", courseClass.getValueForKey("enrolments_to_proceed"));
	}

	@Test
	public void membershipsOverlapUnlessOneEndsBeforeTheOtherStarts() {
		Membership first = new Membership();
		first.setStartDate(at(1, 0));
		first.setExpiryDate(at(10, 0));
		Membership later = new Membership();
		later.setStartDate(at(11, 0));
		Membership touching = new Membership();
		touching.setStartDate(at(10, 0));
		touching.setExpiryDate(at(20, 0));

		// first runs 1st–10th, later starts on the 11th with no expiry, and touching runs
		// 10th–20th. Sharing the 10th counts as overlap, and later overlaps touching because
		// touching ends after later starts.
		assertFalse(first.overlapsWithOtherMembership(later));
		assertFalse(later.overlapsWithOtherMembership(first));
		assertTrue(first.overlapsWithOtherMembership(touching));
		assertTrue(later.overlapsWithOtherMembership(touching));
	}

	/**
	 * Wraps the body in a stylesheet that declares the ish namespace used for template metadata,
	 * written as UTF-8.
	 */
	private File xsl(String body) throws Exception {
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<?xml version=\"1.0\"?><xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:ish=\"urn:ish\">"
				+ body + "</xsl:stylesheet>").getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void exportTemplateImportReplacesTheTemplateOfItsKeyCode() throws Exception {
		ExportTemplate existing = new ExportTemplate();
		existing.setKeyCode("ish.contacts.csv");
		existing.setVersionNumber(1);
		List<ExportTemplate> templates = new ArrayList<ExportTemplate>(Collections.singletonList(existing));

		// The key code matches an existing template, so that object is returned and updated in
		// place with the name, entity and version read from the ish elements.
		ExportTemplate imported = ExportTemplate.importTemplateForExport(
				xsl("<ish:name>Contacts CSV</ish:name><ish:entity>Contact</ish:entity><ish:keyCode>ish.contacts.csv</ish:keyCode><ish:version>2</ish:version>"), null,
				templates);

		assertSame(existing, imported);
		assertEquals("Contacts CSV", imported.getName());
		assertEquals("Contact", imported.getEntity());
		assertEquals(Integer.valueOf(2), imported.getVersionNumber());

		// A stylesheet without ish:keyCode must raise IllegalStateException and not be added.
		try {
			ExportTemplate.importTemplateForExport(xsl("<ish:name>No key</ish:name><ish:version>1</ish:version>"), null, templates);
			fail("a template without keyCode was imported");
		} catch (IllegalStateException e) {
			// expected
		}
	}
}

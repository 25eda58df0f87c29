package ish.oncourse.cayenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class EnumerationTest {

	private static final Class<?>[] ENUMS = { AccountType.class, AttendanceType.class, AvetmissStudentDisabilityType.class,
			AvetmissStudentEnglishProficiency.class, AvetmissStudentIndigenousStatus.class, AvetmissStudentLabourStatus.class,
			AvetmissStudentPriorEducation.class, AvetmissStudentSchoolLevel.class, ClassCostFlowType.class,
			ClassCostRepetitionType.class, ClassFundingSource.class, CreditCardType.class, DiscountType.class,
			EnrolmentStatus.class, ExpiryType.class, KeyCode.class, MessageStatus.class, MessageType.class, OutcomeStatus.class,
			PaymentStatus.class, PaymentType.class, PayslipStatus.class, ProductType.class, TaggableClasses.class,
			VETFeeExemptionType.class };

	/**
	 * Stored values are read back through getEnumForDatabaseValue (called by reflection, as
	 * ExpressionLine and the choice lists do): each value must give its own constant, unknown
	 * values none, and the value map must offer every constant and allow removals.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testDatabaseValuesAndValueMaps() throws Exception {
		for (Class<?> c : ENUMS) {
			Method lookup = c.getMethod("getEnumForDatabaseValue", Object.class);
			Map<String, Object> map = (Map<String, Object>) c.getMethod("getValuesAsMap").invoke(null);
			Set<Integer> seen = new HashSet<Integer>();
			for (Object constant : c.getEnumConstants()) {
				DisplayableExtendedEnumeration e = (DisplayableExtendedEnumeration) constant;
				assertTrue(c.getSimpleName() + " repeats value " + e.getDatabaseValue(), seen.add(e.getDatabaseValue()));
				assertSame(constant, lookup.invoke(null, Integer.valueOf(e.getDatabaseValue().intValue())));
				assertSame(constant, map.get(e.getDisplayName()));
			}
			assertNull(lookup.invoke(null, Integer.valueOf(-12345)));
			assertNull(lookup.invoke(null, (Object) null));
			assertEquals(c.getEnumConstants().length, map.size());
			map.remove(((DisplayableExtendedEnumeration) c.getEnumConstants()[0]).getDisplayName());
		}
	}

	/**
	 * Choice maps are keyed by display name and callers remove entries by toString(); access
	 * events carry a key code's toString() and are matched back with valueOf.
	 */
	@Test
	public void testNamesUsedByCallers() {
		Map<String, ClassCostRepetitionType> choices = ClassCostRepetitionType.getValuesAsMap();
		assertSame(ClassCostRepetitionType.DISCOUNT, choices.remove(ClassCostRepetitionType.DISCOUNT.toString()));
		for (KeyCode k : KeyCode.values()) {
			assertSame(k, KeyCode.valueOf(k.toString()));
		}
		assertTrue(EnrolmentStatus.STATUSES_FINAL.contains(EnrolmentStatus.SUCCESS));
		assertTrue(!EnrolmentStatus.STATUSES_FINAL.contains(EnrolmentStatus.QUEUED));
	}
}

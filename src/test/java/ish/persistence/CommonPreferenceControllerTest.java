/*
 * Tests CommonPreferenceController's typed getters and setters against an in-memory subclass
 * instead of the stored records. MemoryPreferences keeps plain and binary values in one map, and
 * each test builds a fresh instance, so no state carries between tests. The tests cover defaults
 * for unset keys, the type each key reads back as, required values that throw when missing, and
 * per-login flags.
 */
package ish.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Reads preferences through an in-memory store standing in for the Preference records.
 */
public class CommonPreferenceControllerTest {

	/**
	 * The map key is the isUser flag followed by the name, e.g. "truelogout.timeout" versus
	 * "falselogout.timeout", so user and global values of the same name never collide.
	 */
	private static class MemoryPreferences extends CommonPreferenceController {
		private final Map<String, Object> values = new HashMap<String, Object>();

		@Override
		protected String getValue(String name, boolean isUser) {
			return (String) values.get(isUser + name);
		}

		@Override
		protected void setValue(String name, boolean isUser, String value) {
			values.put(isUser + name, value);
		}

		@Override
		protected Object getBinaryValue(String name, boolean isUser) {
			// Binary values are held as the byte array from serializeObject and rebuilt on each
			// read.
			return deserializeObject((byte[]) values.get(isUser + name));
		}

		@Override
		protected void setBinaryValue(String name, boolean isUser, Object objectToSerialize) {
			values.put(isUser + name, serializeObject(objectToSerialize));
		}
	}

	@Test
	public void licencesAreOffUntilSet() {
		MemoryPreferences prefs = new MemoryPreferences();
		// Setting only the sender name is not enough for hasSMSBeenConfigured to report true.
		prefs.setValueForKey("sms.from", "college");

		assertFalse(prefs.getLicenseSms());
		assertFalse(prefs.getLicenseCCProcessing());
		assertFalse(prefs.hasSMSBeenConfigured());
	}

	@Test
	public void valuesReadBackInTheTypesTheViewsCast() {
		MemoryPreferences prefs = new MemoryPreferences();
		// An unset boolean key reads as Boolean.FALSE and an unset timeout as 0, not null.
		assertEquals(Boolean.FALSE, prefs.getValueForKey("logout.enabled"));
		assertEquals(0, prefs.getLogoutTimeout());

		prefs.setValueForKey("logout.enabled", Boolean.TRUE);
		prefs.setValueForKey("logout.timeout", "15");
		prefs.setValueForKey("ldap.serverport", Integer.valueOf(389));
		assertEquals(Boolean.TRUE, prefs.getValueForKey("logout.enabled"));
		// The string "15" comes back as a Long, so getValueForKey converts per key rather than
		// returning what was stored.
		assertEquals(Long.valueOf(15), prefs.getValueForKey("logout.timeout"));
		assertEquals(15, prefs.getLogoutTimeout());
		assertEquals(Integer.valueOf(389), prefs.getValueForKey("ldap.serverport"));

		// Frame positions go through the binary path, so this checks the serialize and deserialize
		// round trip.
		prefs.setFramePosition("contacts", new Rectangle(1, 2, 300, 400));
		assertEquals(new Rectangle(1, 2, 300, 400), prefs.getFramePosition("contacts"));
	}

	@Test
	public void unsetAvetmissDetailsStopTheExport() {
		MemoryPreferences prefs = new MemoryPreferences();
		prefs.setValueForKey("avetmiss.identifier", "90001");
		assertEquals("90001", prefs.getAvetmissID());
		try {
			// The college name was never set, so reading it must throw IllegalStateException
			// rather than return null.
			prefs.getAvetmissCollegeName();
			fail("an unset AVETMISS preference must throw");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void eulaAgreementHoldsForTheLoginThatAgreed() {
		MemoryPreferences prefs = new MemoryPreferences();
		assertFalse(prefs.getEulaAgreement("admin"));
		prefs.setEulaAgreement("admin");
		assertTrue(prefs.getEulaAgreement("admin"));
		// Agreement is kept per login name, so agreeing as admin leaves other logins unagreed.
		assertFalse(prefs.getEulaAgreement("other"));
	}
}

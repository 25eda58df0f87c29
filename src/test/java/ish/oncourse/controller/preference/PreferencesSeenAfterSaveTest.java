/*
 * Drives the General preferences window on the Swing event thread and types email and AVETMISS
 * values into it. It then clicks Save and polls the shared preference controller until the new
 * identifier shows up. Finally it checks that controller's typed getters and its email check
 * against the values just saved.
 */
package ish.oncourse.controller.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonPreferenceController;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Email and AVETMISS settings saved in the General preferences window are what the rest of the
 * program reads right after Save, without logging in again.
 */
public class PreferencesSeenAfterSaveTest {

	@Test
	public void savedEmailAndAvetmissSettingsAreReadAtOnce() throws Exception {
		ClientTestSupport.start();
		// The nanosecond clock modulo 100000000 gives at most eight digits. It is almost surely
		// different from the last run's value, so the poll below cannot pass on an identifier or
		// SMTP host left over from an earlier save.
		final String unique = String.valueOf(System.nanoTime() % 100000000L);
		final CommonPreferenceController shared = PreferenceController.getController();
		// what was read before the save is held by the shared controller
		shared.getValueForKey("email.smtphost");
		shared.getValueForKey("avetmiss.identifier");

		final ViewController preferences = PreferencesMenuTest.open("General...", PreferenceViewController.class);
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				preferences.setValueForKey("college.name", "Test college");
				preferences.setValueForKey("email.smtphost", "smtp" + unique + ".example.org");
				preferences.setValueForKey("email.from", "office@example.org");
				preferences.setValueForKey("avetmiss.identifier", unique);
				preferences.setValueForKey("avetmiss.collegename", "Saved College");
				preferences.setValueForKey("avetmiss.type", "91");
				preferences.setValueForKey("avetmiss.address.line1", "1 Main Street");
				preferences.setValueForKey("avetmiss.address.line2", "Level 2");
				preferences.setValueForKey("avetmiss.address.suburb", "Sydney");
				preferences.setValueForKey("avetmiss.address.postcode", "2000");
				preferences.setValueForKey("avetmiss.address.state", "01");
				// processValidation is called twice: the first call builds the failure message and
				// the second is the actual check. Save is clicked only once validation has no
				// failures.
				assertTrue(preferences.processValidation().toString(), !preferences.processValidation().hasFailures());
				PreferencesMenuTest.click(preferences.getFrame(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
				return null;
			}
		});
		// The shared controller may only see the new values after onEdt has returned, so the test
		// polls every 100 ms for up to 10 seconds. If the identifier never changes, the asserts
		// below fail, showing the old value.
		long end = System.currentTimeMillis() + 10000;
		while (!unique.equals(shared.getValueForKey("avetmiss.identifier")) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(unique, shared.getAvetmissID());
		assertEquals("91", shared.getAvetmissType());
		assertEquals("smtp" + unique + ".example.org", shared.getValueForKey("email.smtphost"));
		assertTrue(shared.hasEmailBeenConfigured());
	}
}

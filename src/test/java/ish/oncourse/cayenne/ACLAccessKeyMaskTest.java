package ish.oncourse.cayenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The effective mask of an access key: bits 1 view, 2 create, 4 edit, 8 delete, 16 print, with
 * the key code's always-allowed bits added and its never-allowed bits removed.
 */
public class ACLAccessKeyMaskTest {

	private static ACLAccessKey key(KeyCode code, int mask) {
		ACLAccessKey key = new ACLAccessKey();
		key.setKeycode(code);
		key.setMask(mask);
		return key;
	}

	@Test
	public void testPlainKeyKeepsStoredMask() {
		ACLAccessKey key = key(KeyCode.COURSE, 5);
		assertEquals(Integer.valueOf(5), key.getMask());
		assertTrue(key.canView());
		assertTrue(key.canEdit());
		assertFalse(key.canCreate());
	}

	@Test
	public void testNeverAllowedBitIsRemoved() {
		ACLAccessKey key = key(KeyCode.PAYMENT_IN, 7);
		assertEquals(Integer.valueOf(3), key.getMask());
		assertFalse(key.canEdit());
	}

	/**
	 * The 50-message keys show only view; the rights they hide come with them, so a role whose
	 * mass key can view passes the rule that the 50 key must be able to create or edit.
	 */
	@Test
	public void testHiddenRightsComeWithKey() {
		ACLAccessKey key = key(KeyCode.SPECIAL_EMAIL_50, 0);
		assertFalse(key.canView());
		assertTrue(key.canCreate());
		assertEquals(Integer.valueOf(1 | 30), key(KeyCode.SPECIAL_EMAIL_50, 1).getMask());
	}
}

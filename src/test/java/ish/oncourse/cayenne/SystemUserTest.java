/*
 * Checks SystemUser access rules and password storage on objects with no context. A user with
 * isAdmin set passes any check. Other users pass can() only when one of their roles holds a key
 * for that key code whose mask contains every requested bit. Setting "cleartextpassword" keeps the
 * clear text and stores a hash that only checkPassword can test.
 */
package ish.oncourse.cayenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Access checks of SystemUser on detached objects; the relationships are handed in by overriding
 * their getters, since detached objects have no object context to fault them.
 */
public class SystemUserTest {

	/**
	 * isAdmin may be TRUE, FALSE or null; the null case is tested as a user with no rights.
	 */
	private static SystemUser user(Boolean isAdmin, final List<ACLRole> roles) {
		SystemUser user = new SystemUser() {
			private static final long serialVersionUID = 1L;

			@Override
			public List<ACLRole> getAclRoles() {
				return roles;
			}
		};
		user.setIsAdmin(isAdmin);
		return user;
	}

	/**
	 * Each role holds a single access key, so a role grants exactly that key code and mask.
	 */
	private static ACLRole role(KeyCode keyCode, int mask) {
		final ACLAccessKey key = new ACLAccessKey();
		key.setKeycode(keyCode);
		key.setMask(mask);
		return new ACLRole() {
			private static final long serialVersionUID = 1L;

			@Override
			public List<ACLAccessKey> getAccessKeys() {
				return Collections.singletonList(key);
			}
		};
	}

	@Test
	public void adminCanEverything() {
		SystemUser admin = user(Boolean.TRUE, Collections.<ACLRole> emptyList());
		// Being admin allows delete (8) with no roles at all.
		assertTrue(admin.can(KeyCode.INVOICE, 8));
	}

	@Test
	public void roleGrantsOnlyItsMaskBits() {
		SystemUser clerk = user(Boolean.FALSE, Arrays.asList(role(KeyCode.INVOICE, 1 | 4)));
		assertTrue(clerk.can(KeyCode.INVOICE, 1));
		assertTrue(clerk.can(KeyCode.INVOICE, 4));
		assertFalse(clerk.can(KeyCode.INVOICE, 8));
		// The key has view and edit (5). Asking for 1|8 fails because the delete bit is missing,
		// even though view is granted.
		assertFalse(clerk.can(KeyCode.INVOICE, 1 | 8));
		// A role with no key for the key code grants nothing for it.
		assertFalse(clerk.can(KeyCode.PAYMENT_OUT, 1));
	}

	@Test
	public void userWithoutRolesCanNothing() {
		SystemUser nobody = user(null, Collections.<ACLRole> emptyList());
		assertFalse(nobody.can(KeyCode.INVOICE, 1));
	}

	@Test
	public void clearTextPasswordIsStoredHashed() {
		SystemUser user = user(Boolean.FALSE, Collections.<ACLRole> emptyList());
		user.setValueForKey("cleartextpassword", "secret");
		assertEquals("secret", user.getClearPassword());
		assertTrue(SystemUser.checkPassword("secret", user.getPassword()));
		assertFalse(SystemUser.checkPassword("Secret", user.getPassword()));
		assertTrue("a hash from an earlier database still matches", SystemUser.checkPassword("secret", "2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411"));
		// Hashes of equal passwords differ, so passwords can only be compared through
		// checkPassword, never by comparing stored values.
		SystemUser other = user(Boolean.FALSE, Collections.<ACLRole> emptyList());
		other.setValueForKey("cleartextpassword", "secret");
		assertFalse("equal passwords must not give equal hashes", other.getPassword().equals(user.getPassword()));
	}
}

/*
 * System user entity with password hashing and permission checks. A typed password sent through
 * setCleartextpassword or the virtual "cleartextpassword" key is kept in memory and stored only as
 * a PBKDF2 string. checkPassword accepts that string or a legacy hex SHA-256 value. can grants
 * everything to admins and otherwise needs one role whose access key for the code covers every
 * requested mask bit.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SystemUser;
import ish.validation.ValidationFailure;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.cayenne.validation.ValidationResult;

public class SystemUser extends _SystemUser implements SystemUserInterface {

	private static final long serialVersionUID = 1L;

	public static final String CLEARTEXTPASSWORD_PROPERTY = "cleartextpassword";

	/**
	 * It holds the superclass keys plus the virtual cleartextpassword key, so generic key-based
	 * editors can list and set it.
	 */
	public static final Set<String> allPropertyKeys;

	static {
		Set<String> keys = new LinkedHashSet<String>(_SystemUser._PropertyKeys);
		keys.add(CLEARTEXTPASSWORD_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

	/**
	 * The password as typed in, kept only until the record is saved; the stored password is its hash.
	 */
	private transient String clearPassword;

	private static final String HASH_PREFIX = "pbkdf2-sha256";

	/**
	 * This count is written into every new hash string, and checkPassword reads it back from the
	 * stored string, so changing it here leaves existing hashes verifiable.
	 */
	private static final int HASH_ITERATIONS = 210000;

	/**
	 * @return the clear text's PBKDF2-HMAC-SHA256 hash under a new random salt, as
	 *         "pbkdf2-sha256:iterations:salt:hash" (Base64), or null for null
	 */
	public static String hashPassword(String clearText) {
		if (clearText == null) {
			return null;
		}
		// A 16-byte salt encodes to 24 Base64 characters, and the 256-bit hash encodes to 44,
		// giving four colon-separated fields.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return HASH_PREFIX + ":" + HASH_ITERATIONS + ":" + Base64.getEncoder().encodeToString(salt) + ":"
				+ Base64.getEncoder().encodeToString(pbkdf2(clearText, salt, HASH_ITERATIONS));
	}

	/**
	 * @return whether the clear text gives the stored hash: one made by hashPassword, or the lowercase
	 *         hex SHA-256 of its UTF-8 bytes that earlier databases hold
	 */
	public static boolean checkPassword(String clearText, String storedHash) {
		if (clearText == null || storedHash == null) {
			return false;
		}
		// The standard Base64 alphabet has no colon, so a string from hashPassword always splits
		// into exactly four parts, while a legacy hex digest gives one part and falls through.
		String[] parts = storedHash.split(":");
		if (parts.length == 4 && HASH_PREFIX.equals(parts[0])) {
			// A non-numeric iteration count or bad Base64 throws instead of returning false.
			byte[] hash = pbkdf2(clearText, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]));
			// MessageDigest.isEqual compares the whole arrays rather than stopping at the first
			// differing byte.
			return MessageDigest.isEqual(hash, Base64.getDecoder().decode(parts[3]));
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(clearText.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, for example -1 becomes "ff" and 10
				// becomes "0a", giving 64 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			// The comparison is byte-exact, so a stored digest in uppercase hex does not match.
			return MessageDigest.isEqual(hex.toString().getBytes("UTF-8"), storedHash.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] pbkdf2(String clearText, byte[] salt, int iterations) {
		try {
			// A key length of 256 bits yields a 32-byte array; a missing algorithm or bad spec is
			// rethrown as IllegalStateException.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(clearText.toCharArray(), salt, iterations, 256)).getEncoded();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (InvalidKeySpecException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For the default administration centre key, returns the administration centre sites keyed by
	 * name in query order; any other key gives null.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (DEFAULT_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			Map<String, Site> centres = new LinkedHashMap<String, Site>();
			for (Site site : Site.getAdministrationCentres()) {
				centres.put(site.getName(), site);
			}
			return centres;
		}
		return null;
	}

	public String getClearPassword() {
		return clearPassword;
	}

	public void setCleartextpassword(String cleartextpassword) {
		this.clearPassword = cleartextpassword;
		// A null password clears both the kept text and the stored hash, which makes
		// validateForSave fail.
		setPassword(hashPassword(cleartextpassword));
	}

	/**
	 * Admins can do everything. Otherwise every bit of the mask must be granted by the access key
	 * for the code in one of the user's roles.
	 */
	public boolean can(KeyCode keyCode, int mask) {
		// An admin passes even when keyCode is null, because this check comes first.
		if (Boolean.TRUE.equals(getIsAdmin())) {
			return true;
		}
		if (keyCode == null) {
			return false;
		}
		for (ACLRole role : getAclRoles()) {
			ACLAccessKey key = role.getAccessKeyForKeyCode(keyCode);
			// Every requested bit must be set; for example, a key mask of 5 (binary 101) passes a
			// request of 4 but fails a request of 6, since 5 & 6 is 4. A mask of 0 passes for any
			// role that has a key with a non-null mask.
			if (key != null && key.getMask() != null && (key.getMask().intValue() & mask) == mask) {
				return true;
			}
		}
		return false;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (CLEARTEXTPASSWORD_PROPERTY.equals(key)) {
			return String.class;
		}
		// Other keys take their types from the superclass.
		return _SystemUser.getDataTypeForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (CLEARTEXTPASSWORD_PROPERTY.equals(key)) {
			return getClearPassword();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (CLEARTEXTPASSWORD_PROPERTY.equals(key)) {
			// Routes through setCleartextpassword so that setting the key also hashes the value
			// into the password.
			setCleartextpassword((String) value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns early when an ish ValidationResult reports this object as already validated for
		// SystemUser.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, SystemUser.class)) {
			return;
		}
		super.validateForSave(result);
		if (getLogin() == null || getLogin().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, LOGIN_PROPERTY, "A user must have a login."));
		}
		if (getPassword() == null || getPassword().length() == 0) {
			// The failure is reported on the cleartextpassword key because that is the field users
			// edit; the hashed password is never typed in directly.
			result.addFailure(ValidationFailure.validationFailure(this, CLEARTEXTPASSWORD_PROPERTY, "A user must have a password."));
		}
	}
}

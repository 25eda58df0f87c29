package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SystemUser;
import ish.validation.ValidationFailure;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public class SystemUser extends _SystemUser implements SystemUserInterface {

	private static final long serialVersionUID = 1L;

	public static final String CLEARTEXTPASSWORD_PROPERTY = "cleartextpassword";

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

	/**
	 * @return lowercase hex SHA-256 of the UTF-8 bytes of the clear text, or null for null
	 */
	public static String hashPassword(String clearText) {
		if (clearText == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(clearText.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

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
		setPassword(hashPassword(cleartextpassword));
	}

	/**
	 * Admins can do everything. Otherwise every bit of the mask must be granted by the access key
	 * for the code in one of the user's roles.
	 */
	public boolean can(KeyCode keyCode, int mask) {
		if (Boolean.TRUE.equals(getIsAdmin())) {
			return true;
		}
		if (keyCode == null) {
			return false;
		}
		for (ACLRole role : getAclRoles()) {
			ACLAccessKey key = role.getAccessKeyForKeyCode(keyCode);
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
			setCleartextpassword((String) value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, SystemUser.class)) {
			return;
		}
		super.validateForSave(result);
		if (getLogin() == null || getLogin().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, LOGIN_PROPERTY, "A user must have a login."));
		}
		if (getPassword() == null || getPassword().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, CLEARTEXTPASSWORD_PROPERTY, "A user must have a password."));
		}
	}
}

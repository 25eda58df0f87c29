/*
 * Reads college-wide values with isUser false, and the user's own values (file paths, window
 * bounds, list layouts, licence agreement) with isUser true. Global reads go through
 * getValueForKey, which turns the stored text into the type TYPES lists for the key;
 * setValueForKey writes in a form that reading restores. Window bounds and column layouts are
 * stored as serialised objects. An unreadable value is mostly logged and read as null, false or 0,
 * while the AVETMISS identity getters throw when their preference is unset. The static tables give
 * the choice lists and value types, and they are fixed when the class loads.
 */
package ish.persistence;

import ish.math.Country;
import ish.oncourse.common.ExportJurisdiction;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Named preferences of the college (global) and of the logged in user, with typed getters for the preferences the program reads. Subclasses store
 * the values: text through getValue/setValue, serialised objects through getBinaryValue/setBinaryValue.
 */
public abstract class CommonPreferenceController {
	private static final Logger logger = Logger.getLogger(CommonPreferenceController.class);

	/**
	 * the controller of the logged in user, made by the subclass
	 */
	protected static CommonPreferenceController sharedController;

	/**
	 * AVETMISS state identifiers by state name, the choices of avetmiss.address.state
	 */
	public static final Map<String, String> AddressStates;

	/**
	 * JNDI authentication mechanisms by name, the choices of ldap.security
	 */
	public static final Map<String, String> Ldap_SecurityTypes;

	/**
	 * Preferences whose value is not text, with the type getValueForKey gives them. Boolean preferences read as false when unset.
	 */
	private static final Map<String, Class<?>> TYPES;

	/**
	 * The order matters: getBackupWeekdays turns index i into Calendar.SUNDAY + i, so Sunday must
	 * stay first.
	 */
	private static final String[] BACKUP_DAYS = { "backup.sunday", "backup.monday", "backup.tuesday", "backup.wednesday", "backup.thursday",
			"backup.friday", "backup.saturday" };

	static {
		// Insertion-ordered maps keep the choices in the order written here; they are wrapped
		// unmodifiable so the shared static tables cannot be altered.
		Map<String, String> states = new LinkedHashMap<String, String>();
		states.put("NSW", "01");
		states.put("VIC", "02");
		states.put("QLD", "03");
		states.put("SA", "04");
		states.put("WA", "05");
		states.put("TAS", "06");
		states.put("NT", "07");
		states.put("ACT", "08");
		states.put("Other Australian territories", "09");
		states.put("Overseas", "99");
		AddressStates = Collections.unmodifiableMap(states);

		Map<String, String> security = new LinkedHashMap<String, String>();
		security.put("None", "none");
		security.put("Simple", "simple");
		security.put("DIGEST-MD5", "DIGEST-MD5");
		Ldap_SecurityTypes = Collections.unmodifiableMap(security);

		Map<String, Class<?>> types = new LinkedHashMap<String, Class<?>>();
		for (String key : new String[] { "services.ldap.authentication", "services.ldap.authorisation", "services.cc", "services.ssl.only",
				"license.accesscontrol", "license.ldap", "license.budget", "license.ccprocessing", "license.externaldb", "license.sms",
				"license.website", "license.ssl", "email.bounce", "ldap.ssl", "ldap.group.posixstyle", "logout.enabled", "backup.enabled",
				"enableRTOGUI", "use.offered.qualifications.only", "qe.payment.default.zero" }) {
			types.put(key, Boolean.class);
		}
		// Each weekday backup flag is typed Boolean, so an unset day reads as false.
		for (String day : BACKUP_DAYS) {
			types.put(day, Boolean.class);
		}
		for (String key : new String[] { "ldap.serverport", "backup.maxhistory", "backup.nextnumber", "backup.minuteofday", "tax.default.pk" }) {
			types.put(key, Integer.class);
		}
		types.put("logout.timeout", Long.class);
		types.put("avetmiss.jurisdiction", ExportJurisdiction.class);
		types.put("default.currency", Country.class);
		TYPES = Collections.unmodifiableMap(types);
	}

	protected abstract String getValue(String name, boolean isUser);

	protected abstract void setValue(String name, boolean isUser, String value);

	protected abstract Object getBinaryValue(String name, boolean isUser);

	protected abstract void setBinaryValue(String name, boolean isUser, Object objectToSerialize);

	/**
	 * @return the global preference of that name, typed as TYPES says, else as text
	 */
	public Object getValueForKey(String key) {
		// Reads the global (isUser false) value, which is text.
		String value = getValue(key, false);
		Class<?> type = TYPES.get(key);
		// Checked before the null test so that an unset Boolean preference gives false, not null.
		if (type == Boolean.class) {
			return Boolean.valueOf(value);
		}
		// Untyped keys, unset values and blank values come back as the stored text, unconverted.
		if (value == null || value.trim().length() == 0 || type == null) {
			return value;
		}
		try {
			if (type == Integer.class) {
				// Surrounding spaces are trimmed, so " 389 " for ldap.serverport reads as 389.
				return Integer.valueOf(value.trim());
			} else if (type == Long.class) {
				return Long.valueOf(value.trim());
			} else if (type == ExportJurisdiction.class) {
				// Enumerations are parsed from their exact constant name, the form setValueForKey
				// writes.
				return ExportJurisdiction.valueOf(value);
			} else if (type == Country.class) {
				return Country.valueOf(value);
			}
		} catch (IllegalArgumentException e) {
			logger.warn("Preference " + key + " holds an unreadable value: " + value);
		}
		return null;
	}

	/**
	 * Stores the global preference of that name: enumerations by their name, other values as text.
	 */
	public void setValueForKey(String key, Object value) {
		String text = null;
		if (value instanceof Enum) {
			// name() rather than toString(), so that valueOf in getValueForKey can read the value
			// back.
			text = ((Enum<?>) value).name();
		} else if (value != null) {
			text = value.toString();
		}
		setValue(key, false, text);
	}

	/**
	 * Java serialisation into a byte array; null gives null, and a write failure is logged and
	 * also gives null.
	 */
	protected byte[] serializeObject(Object object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			logger.error("Cannot serialise preference value " + object, e);
			return null;
		}
	}

	protected Object deserializeObject(byte[] data) {
		// An empty array is read the same as null, as an unset value.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.error("Cannot read serialised preference value", e);
			return null;
		}
	}

	private boolean getBoolean(String name) {
		// Only a real Boolean.TRUE counts, so an unset key or a value that is not a Boolean gives
		// false.
		return Boolean.TRUE.equals(getValueForKey(name));
	}

	/**
	 * For preferences a job cannot go without: an unset one throws.
	 */
	private String getRequired(String name) {
		// Only null is refused; an empty string is returned as it is.
		String value = getValue(name, false);
		if (value == null) {
			throw new IllegalStateException("The preference " + name + " is not set.");
		}
		return value;
	}

	private File getFile(String name) {
		// File paths are the user's own (isUser true), and an empty path counts as unset.
		String path = getValue(name, true);
		return path == null || path.length() == 0 ? null : new File(path);
	}

	private void setFile(String name, File file) {
		// The absolute path is stored, so a relative File resolves to the same place when read
		// back.
		setValue(name, true, file == null ? null : file.getAbsolutePath());
	}

	// licences: off unless set

	public boolean getLicenseAccessControl() {
		return getBoolean("license.accesscontrol");
	}

	public boolean getLicenseAvetmissUpdates() {
		return getBoolean("license.avetmissupdates");
	}

	public boolean getLicenseBudget() {
		return getBoolean("license.budget");
	}

	public boolean getLicenseCCProcessing() {
		return getBoolean("license.ccprocessing");
	}

	public boolean getLicenseEmail() {
		return getBoolean("license.email");
	}

	public boolean getLicenseExternalDB() {
		return getBoolean("license.externaldb");
	}

	public boolean getLicenseLdap() {
		return getBoolean("license.ldap");
	}

	public boolean getLicensePayroll() {
		return getBoolean("license.payroll");
	}

	public boolean getLicenseSms() {
		return getBoolean("license.sms");
	}

	public boolean getLicenseSSL() {
		return getBoolean("license.ssl");
	}

	public boolean getLicenseWebsite() {
		return getBoolean("license.website");
	}

	public boolean getLicenseWebsiteOnlineEnrolments() {
		return getBoolean("license.website.onlineenrolments");
	}

	public boolean getLicenseWebsiteTutorPortal() {
		return getBoolean("license.website.tutorportal");
	}

	public String getSupportPlanName() {
		return getValue("support.plan.name", false);
	}

	public String getSupportPlanExpiry() {
		return getValue("support.plan.expiry", false);
	}

	public String getWebsitePlanName() {
		return getValue("website.plan.name", false);
	}

	// services

	public boolean getServicesCCEnabled() {
		return getBoolean("services.cc");
	}

	public Boolean getServicesLdapAuthentication() {
		// Boxed from getBoolean, so never null.
		return getBoolean("services.ldap.authentication");
	}

	public Boolean getServicesLdapAuthorisation() {
		return getBoolean("services.ldap.authorisation");
	}

	public String getServicesSecurityKey() {
		return getValue("services.securitykey", false);
	}

	/**
	 * @return when the server last replicated to the website, null if never
	 */
	public Date getAngelReplicationLastRun() {
		// The value is read as milliseconds since the epoch; a blank, unset or unreadable value
		// gives null.
		String value = getValue("replication.lastrun", false);
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			return new Date(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			logger.warn("Preference replication.lastrun holds an unreadable value: " + value);
			return null;
		}
	}

	public String getDatabaseUsed() {
		return getValue("database.used", false);
	}

	// college

	public String getCollegeName() {
		return getValue("college.name", false);
	}

	public String getCollegeURL() {
		return getValue("web.url", false);
	}

	public boolean getShowRTOGUI() {
		return getBoolean("enableRTOGUI");
	}

	public boolean getUseOnlyOfferedModulesAndQualifications() {
		return getBoolean("use.offered.qualifications.only");
	}

	// financial

	public Country getCountry() {
		return (Country) getValueForKey("default.currency");
	}

	public String getBankCode() {
		return getValue("account.default.bank.code", false);
	}

	public String getAccountDebtors() {
		return getValue("account.default.debtors.code", false);
	}

	public String getTaxCode() {
		return getValue("account.default.tax.code", false);
	}

	public String getStudentEnrolmentCode() {
		return getValue("account.default.studentEnrolments.code", false);
	}

	public String getWagesAccountCode() {
		return getValue("account.default.wages", false);
	}

	public String getExpensesAccountCode() {
		return getValue("account.default.expenses", false);
	}

	// messaging

	public String getEmailFromAddress() {
		return getValue("email.from", false);
	}

	/**
	 * @return whether the SMTP host and the from address are set
	 */
	public boolean hasEmailBeenConfigured() {
		String host = getValue("email.smtphost", false);
		String from = getValue("email.from", false);
		// A host or sender made only of spaces counts as unset.
		return host != null && host.trim().length() > 0 && from != null && from.trim().length() > 0;
	}

	/**
	 * @return whether SMS is licensed and the sender is set
	 */
	public boolean hasSMSBeenConfigured() {
		String from = getValue("sms.from", false);
		return getLicenseSms() && from != null && from.trim().length() > 0;
	}

	// logout

	public boolean getLogoutEnabled() {
		return getBoolean("logout.enabled");
	}

	/**
	 * @return minutes of inactivity until the automatic logout, 0 when not set
	 */
	public long getLogoutTimeout() {
		Object timeout = getValueForKey("logout.timeout");
		// "30" is read as 30; an unset, blank or unreadable value is not a Long and gives 0.
		return timeout instanceof Long ? ((Long) timeout).longValue() : 0;
	}

	// LDAP

	public String getLdapBindUserDn() {
		return getValue("ldap.bind.user.dn", false);
	}

	public String getLdapBindUserPass() {
		return getValue("ldap.bind.user.pass", false);
	}

	// backup

	/**
	 * @return the days of the week backups run on, as Calendar day numbers
	 */
	public List<Integer> getBackupWeekdays() {
		List<Integer> days = new ArrayList<Integer>();
		for (int i = 0; i < BACKUP_DAYS.length; i++) {
			if (getBoolean(BACKUP_DAYS[i])) {
				// Calendar.SUNDAY is 1, so index 0 gives 1 and backup.saturday at index 6 gives 7,
				// Calendar.SATURDAY; with only Monday and Friday set the list is [2, 6].
				days.add(Calendar.SUNDAY + i);
			}
		}
		return days;
	}

	public void setBackupEnabled(boolean enabled) {
		// Stored through toString as "true" or "false", which Boolean.valueOf reads back.
		setValueForKey("backup.enabled", enabled);
	}

	/**
	 * @return the warning the server left about the backup destination, or null
	 */
	public String getBackupDirWarning() {
		return getValue("backup.destination.warning", false);
	}

	// AVETMISS

	public String getAvetmissID() {
		// Each AVETMISS identity getter throws IllegalStateException when its preference is unset,
		// instead of giving null.
		return getRequired("avetmiss.identifier");
	}

	public String getAvetmissCollegeName() {
		return getRequired("avetmiss.collegename");
	}

	public String getAvetmissType() {
		return getRequired("avetmiss.type");
	}

	public String getAvetmissAddress1() {
		return getRequired("avetmiss.address.line1");
	}

	public String getAvetmissAddress2() {
		return getRequired("avetmiss.address.line2");
	}

	public String getAvetmissSuburb() {
		return getRequired("avetmiss.address.suburb");
	}

	public String getAvetmissPostcode() {
		return getRequired("avetmiss.address.postcode");
	}

	public String getAvetmissState() {
		return getRequired("avetmiss.address.state");
	}

	/**
	 * @return the jurisdiction chosen, or the plain national standard when none is
	 */
	public ExportJurisdiction getAvetmissJurisdiction() {
		ExportJurisdiction jurisdiction = (ExportJurisdiction) getValueForKey("avetmiss.jurisdiction");
		// An unset or unreadable jurisdiction falls back to PLAIN, so callers never get null.
		return jurisdiction == null ? ExportJurisdiction.PLAIN : jurisdiction;
	}

	// the user's own preferences

	public File getAvetmissExportPath() {
		return getFile("avetmiss.export.path");
	}

	public void setAvetmissExportPath(File path) {
		setFile("avetmiss.export.path", path);
	}

	public File getExportExcelDestination() {
		return getFile("export.excel.destination");
	}

	public void setExportExcelDestination(File dir) {
		setFile("export.excel.destination", dir);
	}

	public File getExportPdfDestination() {
		return getFile("export.pdf.destination");
	}

	public void setExportPdfDestination(File dir) {
		setFile("export.pdf.destination", dir);
	}

	public File getExportMailingListDestination() {
		return getFile("export.mailinglist.destination");
	}

	public void setExportMailingListDestination(File dir) {
		setFile("export.mailinglist.destination", dir);
	}

	public File getExportTemplateImportSource() {
		return getFile("import.exporttemplate.source");
	}

	public void setExportTemplateImportSource(File dir) {
		setFile("import.exporttemplate.source", dir);
	}

	public File getReportImportSource() {
		return getFile("import.report.source");
	}

	public void setReportImportSource(File source) {
		setFile("import.report.source", source);
	}

	/**
	 * @return whether this login has agreed to the licence agreement
	 */
	public boolean getEulaAgreement(String login) {
		// The user store holds a single login, so true only when that login is the one given; a
		// null login is always false.
		return login != null && login.equals(getValue("eula.agreement", true));
	}

	public void setEulaAgreement(String login) {
		setValue("eula.agreement", true, login);
	}

	public Rectangle getFramePosition(String identifier) {
		Object bounds = getBinaryValue("frame.position." + identifier, true);
		// A missing value, or one that is not a Rectangle, gives null.
		return bounds instanceof Rectangle ? (Rectangle) bounds : null;
	}

	public void setFramePosition(String identifier, Rectangle bounds) {
		setBinaryValue("frame.position." + identifier, true, bounds);
	}

	public Integer getListViewDividerPosition(String identifier) {
		String value = getValue("listview.divider." + identifier, true);
		try {
			// An unset or non-numeric value such as "abc" gives null.
			return value == null ? null : Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setListViewDividerPosition(String identifier, int position) {
		setValue("listview.divider." + identifier, true, String.valueOf(position));
	}

	/**
	 * @return widths by column name, in column order, or null when none were saved
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> getListViewColumns(String identifier) {
		Object columns = getBinaryValue("listview.columns." + identifier, true);
		// The stored object must be a Map, or null is returned; its key and value types are not
		// checked.
		return columns instanceof Map ? (Map<String, Integer>) columns : null;
	}

	public void setListViewColumns(String identifier, Map<String, Integer> columns) {
		// Copied into a LinkedHashMap before storing, which keeps the caller's column order and
		// gives a map type that can be serialised whatever map was passed in.
		setBinaryValue("listview.columns." + identifier, true, columns == null ? null : new LinkedHashMap<String, Integer>(columns));
	}
}

/*
 * A singleton Swing controller for the general preferences window that keeps a fixed table of
 * preference keys and their value types. Reads and writes for those keys go to a
 * PreferenceController; a few extra keys are answered from fields of this class, and anything else
 * falls through to ViewController. The constructor builds the view and then fires access-rights
 * events that disable or hide fields according to the stored settings, the licence and the
 * database in use. Showing the frame starts a one-shot timer whose InformationNotifier refreshes
 * the queue counts and backup warning. Hiding or disposing the frame commits and refreshes the
 * context, and logout drops the shared instance.
 */
package ish.oncourse.controller.preference;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomEventDispatcher;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.LogoutListener;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.SaveAction;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.Image;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.MessageStatus;
import ish.oncourse.cayenne.MessageType;
import ish.oncourse.cayenne.Preference;
import ish.oncourse.cayenne.QueuedRecord;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ExportJurisdiction;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.util.export.AvetmissExport;
import ish.oncourse.view.preference.GeneralPreferenceView;
import ish.persistence.CommonPreferenceController;
import ish.security.LdapAuthConnection;
import ish.util.IntegerNumberFormatter;
import ish.util.LongNumberFormatter;
import ish.util.Maps;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationUtil;
import ish.validation.ValidationWarning;
import ish.view.components.BaseEditPanel;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.RefreshQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Controller for the general preference view.
 *
 */
public class PreferenceViewController extends ViewController implements LogoutListener {
	private static Logger logger = Logger.getLogger(PreferenceViewController.class);

	/**
	 * Created in the constructor over this controller's context, before the view is built; every
	 * key in PREFERENCE_TYPES is read and written through it.
	 */
	PreferenceController prefController;

	/**
	 * getValueForKey answers the queued-record description and the count from records whose
	 * numberOfAttempts is below this bound: 1000 in debug mode and 10 otherwise.
	 */
	public static final Number MAX_QUEUEDRECORD_ATTEMPTS = new Integer(AngelApp.DEBUG_MODE ? 1000 : 10);
	/**
	 * Pseudo-key that getValueForKey answers as "Security key " plus the last four characters of
	 * the services security key, or an empty string when the key is blank.
	 */
	public static final String SERVICES_READONLY_HASH = "services.readonly.securityhash";
	/**
	 * Matches a whole string of one or more non-whitespace characters; performLocalValidation
	 * applies it to sms.from once emptiness has already been ruled out.
	 */
	public static final Pattern NO_WHITESPACE_PATTERN = Pattern.compile("^[^\\s]+$");

	/**
	 * These keys and the ones just below are not in PREFERENCE_TYPES, so getValueForKey answers
	 * them from this class's fields rather than from the preference controller.
	 */
	public static final String EMAIL_QUEUECOUNT_KEY = "email.queue.count";
	public static final String SMS_QUEUECOUNT_KEY = "sms.queue.count";

	public static final String QUEUED_RECORDS_DESCRIPTION = "ish.oncourse.controller.preference.SERVICES_DESCRIPTION";
	public static final String REPLICATION_RECORDS_IN_QUEUE_COUNT = "server.soap.queue.count";
	public static final String EXPORTTEMPLATE_PROP = "exporttemplate_property";
	public static final String IMPORT_EXPORTTEMPLATE_ACTION = "exporttemplate_import_action";
	public static final String DELETE_EXPORTTEMPLATE_ACTION = "exporttemplate_delete_action";
	public static final String LOAD_EXPORTTEMPLATE_ACTION = "exporttemplate_load_action";
	public static final String TEST_LDAP_CONNECTION_ACTION = "test_ldap_connection_action";
	public static final String TEST_LDAP_USER_ACCESS_ACTION = "test_ldap_user_connection_action";

	public static final String SET_PRINT_LOGO_ACTION = "set_print_logo_action";
	
	
	// the map should *not* be edited at runtime
	protected static final Map<String, Class<?>> PREFERENCE_TYPES;
	/**
	 * Holds the keys of PREFERENCE_TYPES in the order they were inserted; enableLdapFields walks
	 * this list to find the ldap keys.
	 */
	protected static final List<String> PREFERENCE_KEYS;

	static {
		// A LinkedHashMap keeps the insertion order, so PREFERENCE_KEYS follows the order of this
		// listing.
		Map<String, Class<?>> map = new LinkedHashMap<String, Class<?>>();

		map.put("college.name", String.class);
		map.put("college.abn", String.class);
		map.put("web.url", String.class);		
		map.put("services.ldap.authentication", Boolean.class);	
		map.put("services.ldap.authorisation", Boolean.class);
		map.put("services.cc", Boolean.class);
		map.put("services.ssl.only", Boolean.class);
		map.put("license.accesscontrol", Boolean.class);
		map.put("license.ldap", Boolean.class);
		map.put("license.budget", Boolean.class);	
		map.put("license.ccprocessing", Boolean.class);
		map.put("license.externaldb", Boolean.class);
		map.put("license.sms", Boolean.class);
		map.put("license.website", Boolean.class);
		map.put("license.ssl", Boolean.class);
		
		map.put("email.admin", String.class);
		map.put("email.from", String.class);
		map.put("email.smtphost", String.class);
		
		map.put("email.bounce", Boolean.class);
		map.put("email.pop3host", String.class);
		map.put("email.bounce.address", String.class);
		map.put("email.pop3.account", String.class);
		map.put("email.pop3.password", String.class);

		map.put("sms.from", String.class);
		
		map.put("ldap.host", String.class);
		// Keys typed Integer get an IntegerNumberFormatter from getFormatterForKey.
		map.put("ldap.serverport", Integer.class);
		map.put("ldap.ssl", Boolean.class);
		map.put("ldap.bind.user.dn", String.class);
		map.put("ldap.bind.user.pass", String.class);

		map.put("ldap.base.dn", String.class);
		map.put("ldap.group.search.filter", String.class);
		map.put("ldap.group.attibute", String.class);
		map.put("ldap.group.member.attibute", String.class);
		map.put("ldap.group.posixstyle", Boolean.class);
		
		map.put("ldap.user.search.filter", String.class);
		map.put("ldap.username.attibute", String.class);

		map.put("logout.enabled", Boolean.class);
		map.put("logout.timeout", String.class);
		
		map.put("backup.destination", String.class);
		map.put("backup.maxhistory", Integer.class);
		map.put("backup.nextnumber", Integer.class);
		map.put("backup.enabled", Boolean.class);
		map.put("backup.minuteofday", Integer.class);
		
		map.put("backup.monday", Boolean.class);
		map.put("backup.tuesday", Boolean.class);
		map.put("backup.wednesday", Boolean.class);
		map.put("backup.thursday", Boolean.class);
		map.put("backup.friday", Boolean.class);
		map.put("backup.saturday", Boolean.class);
		map.put("backup.sunday", Boolean.class);

		map.put("enableRTOGUI", Boolean.class);
		
		map.put("avetmiss.identifier", String.class);
		// The choices for this key come from ExportJurisdiction.getValuesAsMap in
		// getChoicesForKey.
		map.put("avetmiss.jurisdiction", ExportJurisdiction.class);
		map.put("avetmiss.collegename", String.class);
		map.put("avetmiss.type", String.class);
		map.put("avetmiss.address.line1", String.class);
		map.put("avetmiss.address.line2", String.class);
		map.put("avetmiss.address.suburb", String.class);
		map.put("avetmiss.address.postcode", String.class);
		map.put("avetmiss.address.state", String.class);
		map.put("avetmiss.contactname", String.class);
		map.put("avetmiss.phone", String.class);
		map.put("avetmiss.fax", String.class);
		map.put("avetmiss.email", String.class);
		
		map.put("avetmiss.certificate.signatory.name", String.class);
		map.put("avetmiss.certificate.signatory.title", String.class);
		
		map.put("print.header", String.class);
		map.put("use.offered.qualifications.only", Boolean.class);

		PREFERENCE_TYPES = Collections.unmodifiableMap(map);

		// The key set is copied into an array and then wrapped, so the list is fixed in size and
		// also read-only.
		PREFERENCE_KEYS = Collections.unmodifiableList(Arrays.asList(PREFERENCE_TYPES.keySet().toArray(new String[PREFERENCE_TYPES.size()])));

	}

	/**
	 * Offered by getChoicesForKey as the choices for backup.minuteofday: 24 labels in order, each
	 * mapped to the minute of the day on which its hour starts.
	 */
	public static final Map<String, Integer> MAINTENANCE_TIMES;

	static {
		// hourly choices from 12am to 11pm, valued in minutes of the day
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		String[] meridiem = {"am", "pm"};
		for (int m = 0; m < meridiem.length; m++) {
			for (int i = 0; i < 12; i++) {
				// Hour 0 is labelled "12", hours 1 to 9 get a leading space and 10 and 11 none.
				// For example, m = 1 and i = 3 gives " 3pm" with the value (3 + 12) * 60 = 900.
				String openTime = i == 0 ? "12" : (i < 10 ? " " : "") + i;
				map.put(openTime + meridiem[m], new Integer((i + m * 12) * 60));

			}
		}

		MAINTENANCE_TIMES = Collections.unmodifiableMap(map);
	}

	/**
	 * Static monitor held while notificationsTask is created or cancelled in showFrameWithParams
	 * and hideFrame.
	 */
	protected final static Object lock = new Object();
	protected Timer notificationsTask;

	protected volatile boolean ishServicesEnabled;
	protected volatile ValidationWarning backupDestinationWarning;
	protected volatile String queuedRecordsDescription;
	/**
	 * Static so that the static replicationQueueCount can read it; it stays null until an
	 * InformationNotifier has run queuedRecordsDescription.
	 */
	protected static volatile Number queuedRecordsCount;

	protected volatile Number emailQueueCount;
	protected volatile Number smsQueueCount;

	protected volatile boolean willRunEnableIshService = false;

	private List<ExportTemplate> exportTemplateList;

	/**
	 * Set on the first call to sharedInstance and cleared by handleLogout.
	 */
	private static PreferenceViewController sharedInstance;


	/**
	 * Builds the controller on the first call and returns the same one afterwards; after a logout
	 * the next call builds a new one.
	 */
	public static PreferenceViewController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new PreferenceViewController();
		}

		return sharedInstance;
	}

	/**
	 * The export templates are loaded before the view is set, so EXPORTTEMPLATE_PROP already has a
	 * list when the view asks for it. The access-rights events are fired only after init() has
	 * run.
	 */
	private PreferenceViewController() {
		super(false);
		prefController = new PreferenceController(getContext());
		queuedRecordsDescription = "";
		queuedRecordsCount = null;
		emailQueueCount = null;
		smsQueueCount = null;

		// Fetches every ExportTemplate in no particular order; only an import re-sorts the list.
		exportTemplateList = getContext().performQuery(new SelectQuery(ExportTemplate.class));

		logger.debug("Setting view");
		setViewPanel(new GeneralPreferenceView(this), "CONTROL_PANEL_NONE");
		logger.debug("Calling super.init()");

		logger.debug("init complete");
		init();

		// Both navigation properties get level 0, the same level the logout comment below
		// describes as disabling a field.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));

		// If logout timout not enabled then disable its text field
		if (Boolean.FALSE.equals(getValueForKey("logout.enabled"))) {
			// Fires only when the stored value is exactly FALSE; a null value leaves the timeout
			// field as it is.
			fireEvent(new AccessRightsChangeEvent(this, "logout.timeout", 0));
		}

		// Hide the ldap fields if ldap is not licensed
		if (Boolean.FALSE.equals(PreferenceController.getController().getLicenseLdap())) {
			// Runs only when the licence flag is exactly FALSE. The ldap.domain and ldap.security
			// keys are not in PREFERENCE_TYPES but still receive the event.
			fireEvent(new AccessRightsChangeEvent(this, "ldap.host", 1));
			fireEvent(new AccessRightsChangeEvent(this, "ldap.domain", 1));
			fireEvent(new AccessRightsChangeEvent(this, "ldap.serverport", 1));
			fireEvent(new AccessRightsChangeEvent(this, "ldap.security", 1));
		}


		// Backups are only available on a derby database, otherwise hide the backup fields
		if (!"database.derby".equals(prefController.getDatabaseUsed())) {
			// The literal is compared first, so a null database name also hides every backup
			// field.
			fireEvent(new AccessRightsChangeEvent(this, "backup.destination", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.destination.warning", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.enabled", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.monday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.tuesday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.wednesday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.thursday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.friday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.saturday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.sunday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.minuteofday", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.maxhistory", 1));
			fireEvent(new AccessRightsChangeEvent(this, "backup.nextnumber", 1));
		}


		// The save action is handed to the control panel as the new action for
		// CONTROL_PANEL_SAVE_PROPERTY, with mask 4.
		SaveAction sa = new SaveAction("Save preferences", KeyCode.GENERAL_PREFERENCES, this);
		sa.setMask(4);
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "action_changed", sa));


		// Registers this controller so that handleLogout can clear sharedInstance.
		LoginController.sharedInstance().addLogoutListener(this);

	}

	/**
	 * Without an ldap licence, a change to services.ldap.authentication is refused:
	 * super.valueChanged is skipped, so nothing is stored, and the value-change event makes the
	 * field re-read the unchanged value. Other changes are stored first and then read back to
	 * update the dependent fields.
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object newValue) {

		if ("services.ldap.authentication".equals(source.getPropertyKey()) && !prefController.getLicenseLdap()) {
			getFrame()
					.createModalDialog("This feature is not enabled, please contact Acme to enable it.");

			fireEvent(new CustomValueChangeEvent(
					this, source.getPropertyKey()));
		} else {
			super.valueChanged(source, newValue);

			if ("logout.enabled".equals(source.getPropertyKey())) {
				// Reads the value that super.valueChanged has just stored; the timeout field gets
				// level 4 when logout is enabled and 0 otherwise.
				if (Boolean.TRUE.equals(getValueForKey("logout.enabled"))) {
					fireEvent(new AccessRightsChangeEvent(this, "logout.timeout", 4));
				} else {
					fireEvent(new AccessRightsChangeEvent(this, "logout.timeout", 0));
				}
			}

			// When the two checkboxes in the tick box panel corresponding to the ldap functions change, check 
			// if the ldap fields should be disabled
			if ("services.ldap.authentication".equals(source.getPropertyKey()) || "services.ldap.authorisation".equals(source.getPropertyKey())) {
				// Runs after super.valueChanged, so enableLdapFields sees the newly stored
				// checkbox state.
				enableLdapFields();
			}
		}
	}


	/**
	 * Method used to enable or disable the ldap field and its related ones.
	 */
	private void enableLdapFields() {

		// If the ldapAuthentication checkbox has been ticked we enables the fields else we disables them.
		boolean ldapAuthenticationBool = Boolean.TRUE.equals(prefController.getServicesLdapAuthentication());
		// If the ldapAuthorisation checkbox has been ticked we enables the fields else we disables them.
		boolean ldapAuthorisationBool = Boolean.TRUE.equals(prefController.getServicesLdapAuthorisation());
		// If both the ldapAuthentication and ldapAuthorisation checkboxes have been ticked we enables the fields else we disables them.
		boolean ldapAuthorisationOrAuthenticationBool = Boolean.TRUE.equals(prefController.getServicesLdapAuthentication()) &&
			ldapAuthorisationBool;

		// The authorisation checkbox and both test buttons follow authentication alone: level 4
		// when it is ticked and 1 when it is not.
		fireEvent(new AccessRightsChangeEvent(this, "services.ldap.authorisation",
				ldapAuthenticationBool ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, TEST_LDAP_CONNECTION_ACTION,
				ldapAuthenticationBool ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, TEST_LDAP_USER_ACCESS_ACTION,
				ldapAuthenticationBool ? 4 : 1));

		// In all the fields corresponding to the ldap we check if the preferences begin by ldap.group (they are the ones
		// dependant of the ldapAuthorisation checkbox) or just ldap (they are the ones dependant of the ldapAuthentication
		// checkbox) and we enable or disable the fields depending on the ticked/unticked box.
		for (String key : PREFERENCE_KEYS) {
			// The ldap.group test must come first because those keys also start with "ldap". Group
			// keys get 4 only when both flags are true. With authentication ticked and
			// authorisation unticked, ldap.host and ldap.base.dn get 4 while ldap.group.posixstyle
			// gets 1.
			if (key.startsWith("ldap.group")) {

				fireEvent(new AccessRightsChangeEvent(this, key,
						ldapAuthorisationOrAuthenticationBool ? 4 : 1));
			} else if (key.startsWith("ldap")) {
				fireEvent(new AccessRightsChangeEvent(this, key,
						ldapAuthenticationBool ? 4 : 1));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#getFormatterForKey(java.lang.String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// The ABN gets a plain String formatter with overwrite mode off, so typing inserts
		// characters instead of replacing them.
		if ("college.abn".equals(key)) {
			DefaultFormatter formatter = new DefaultFormatter();
			formatter.setValueClass(String.class);
			formatter.setOverwriteMode(false);
			return formatter;
		} else if (PREFERENCE_TYPES.containsKey(key) && Integer.class == PREFERENCE_TYPES.get(key)) {
			return IntegerNumberFormatter.newFormatter();
		} else if (PREFERENCE_TYPES.containsKey(key) && Long.class == PREFERENCE_TYPES.get(key)) {
			return LongNumberFormatter.newFormatter();
		}

		return super.getFormatterForKey(key);
	}

	/**
	 * Returns fixed choice maps for the selection fields, including ldap.security, which has no
	 * entry in PREFERENCE_TYPES; every other key defers to the superclass.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		logger.debug("getChoicesForKey:" + key);

		if ("backup.minuteofday".equals(key)) {
			return MAINTENANCE_TIMES;
		} else if ("avetmiss.type".equals(key)) {
			return AvetmissExport.TrainingOrg_Types;
		} else if ("avetmiss.address.state".equals(key)) {
			return CommonPreferenceController.AddressStates;
		} else if ("ldap.security".equals(key)) {
			return CommonPreferenceController.Ldap_SecurityTypes;
		} else if ("avetmiss.jurisdiction".equals(key)) {
			return ExportJurisdiction.getValuesAsMap();
		}

		return super.getChoicesForKey(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
	 */
	@Override
	public String getPreferenceIdentifier() {
		// The identifier this controller reports through the ViewController hook it overrides.
		return "preference";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
		// The pseudo-keys are checked before the type table; the null check comes before the map
		// lookup, and a key that matches nothing here is resolved by the superclass.
		logger.debug("Getting value for key: " + key);
		Object returnObject = null;

		if (SERVICES_READONLY_HASH.equals(key)) {
			String hashKey = prefController.getServicesSecurityKey();

			if (StringUtils.isNotBlank(hashKey)) {
				returnObject = "Security key ".concat(StringUtils.right(hashKey, 4));
			} else {
				returnObject = "";
			}
		}
		else if (QUEUED_RECORDS_DESCRIPTION.equals(key)) {
			returnObject = queuedRecordsDescription;
		} else if (REPLICATION_RECORDS_IN_QUEUE_COUNT.equals(key)) {
			returnObject = replicationQueueCount();
		}
		else if (EMAIL_QUEUECOUNT_KEY.equals(key)) {
			returnObject = emailQueueCount;
		} else if (SMS_QUEUECOUNT_KEY.equals(key)) {
			returnObject = smsQueueCount;
		} else if (EXPORTTEMPLATE_PROP.equals(key)) {
			returnObject = exportTemplateList;
		} else if (key != null && PREFERENCE_TYPES.containsKey(key)) {
			returnObject = prefController.getValueForKey(key);
		} else {
			returnObject = super.getValueForKey(key);

		}
		return returnObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#disposeFrame()
	 */
	@Override
	public void disposeFrame() {
		// The commit and refresh are skipped when the controller manager reports a lost
		// connection; the frame is disposed either way.
		if(!controllerManager().isConnectionLost()){
			flushPrefrences();
		}
		getFrame().dispose();
	}



	/*
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#hideFrame()
	 */
	@Override
	public void hideFrame() {
		// The frame is hidden and the preferences are flushed first; then the timer is cancelled
		// under the lock and the field is set to null, so a later show schedules a fresh timer.
		getFrame().setVisible(false);
		flushPrefrences();

		synchronized (lock) {
			if (notificationsTask != null) {
				logger.debug("Suspending timer");
				notificationsTask.cancel();
				notificationsTask = null;
			}
		}

	}

	/**
	 * Shared by hideFrame and disposeFrame, so closing the window by either path commits pending
	 * preference edits.
	 */
	private void flushPrefrences(){
		// The commit goes first, so the refresh cannot discard unsaved edits. A RefreshQuery with
		// no arguments invalidates everything the context holds, so the next reads come from the
		// database; the shared preference controller reads them again too.
		getContext().commitChanges();
		getContext().performQuery(new RefreshQuery() );
		PreferenceController.refreshSharedController();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#hidesFrameOnDispose()
	 */
	@Override
	public boolean hidesFrameOnDispose() {
		// Returns true, so disposing the frame hides it, which goes through hideFrame and its
		// flush and timer cancel.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		// Starts from the superclass result and adds one failure per broken rule, so several
		// failures can come back for the same key. The admin email is optional but must be valid
		// when it is given, while email.from is required whenever an SMTP host is set.
		ValidationResult result = super.performLocalValidation();

		String smtpHost = (String) getValueForKey("email.smtphost");
		boolean smtpHostExists = (smtpHost != null) && (smtpHost.length() > 0);
		String email = (String) getValueForKey("email.admin");

		if (email != null && email.length() > 0) {
			if (!ValidationUtil.isValidEmailAddress(email)) {
				result.addFailure(new ValidationFailure(this, "email.admin",
						"Please enter a valid email address."));
			}
		}
		String email2 = (String) getValueForKey("email.from");

		if (smtpHostExists && (email2 == null || email2.length() == 0)) {
			result.addFailure(new ValidationFailure(this, "email.from",
					"Please enter an email address."));
		} else if (email2 != null && email2.length() > 0 && !ValidationUtil.isValidEmailAddress(email2)) {
			result.addFailure(new ValidationFailure(this, "email.from",
					"Please enter a valid email address."));
		}

		// if bounce email is enable - then pop 3 host and account are required
		Boolean isBounce = (Boolean) getValueForKey("email.bounce");
		// When bounce handling is on, the POP3 host, the bounce address, the account and the
		// password are each required, and the bounce address must also be a valid email.
		if (isBounce != null && isBounce.booleanValue()) {
			String pop3host = (String) getValueForKey("email.pop3host");
			String bounceEmail = (String) getValueForKey("email.bounce.address");
			String bounceEmailAccount = (String) getValueForKey("email.pop3.account");
			String bounceEmailPassword = (String) getValueForKey("email.pop3.password");

			if (pop3host == null || pop3host.length() == 0) {
				result.addFailure(new ValidationFailure(this, "email.pop3host",
						"Please enter a valid host name."));
			}
			if (bounceEmail == null || bounceEmail.length() == 0 || !ValidationUtil.isValidEmailAddress(bounceEmail)) {
				result.addFailure(new ValidationFailure(this, "email.bounce.address",
						"Please enter a valid email address."));
			}
			if (bounceEmailAccount == null || bounceEmailAccount.length() == 0) {
				result.addFailure(new ValidationFailure(this, "email.pop3.account",
						"Please enter a valid account."));
			}
			if (bounceEmailPassword == null || bounceEmailPassword.length() == 0) {
				result.addFailure(new ValidationFailure(this, "email.pop3.password",
						"Please enter a valid password."));
			}

		}

		// Only negative ports are rejected; 0 and a null port pass.
		if (getValueForKey("ldap.serverport") != null
				&& ((Integer) getValueForKey("ldap.serverport")).intValue() < 0) {
			result.addFailure(new ValidationFailure(this, "ldap.serverport", "Please enter a valid  port number"));

		}

		// Any exception inside the try, including a null or a value that is not a Long, leads to
		// the same failure as a timeout of zero or less.
		if ((Boolean) getValueForKey("logout.enabled")) {
			try {
				long logoutTimeout = ((Long) getValueForKey("logout.timeout")).longValue();
				if (logoutTimeout <= 0) {
					throw new Exception();
				}

			} catch (Exception e) {

				result.addFailure(new ValidationFailure(this, "logout.timeout",
						"Please enter a valid number"));

			}

		}

		String collegeName = (String) getValueForKey("college.name");
		// A null name or one shorter than two characters fails.
		if (collegeName == null || collegeName.length() < 2) {
			result.addFailure(new ValidationFailure(this, "college.name",
					"Please enter a valid college name."));
		}

		if (getValueForKey("print.header") != null) {
			String header = (String) getValueForKey("print.header");
			// String.split drops trailing empty strings, so "a\nb\n\n" counts as two lines. Seven
			// lines fail the six-line limit, and each line longer than 82 characters adds its own
			// failure.
			String[] lines = header.split("\n");
			if (lines.length > 6) {
				result
						.addFailure(new ValidationFailure(this, "print.header", "Maximum 6 lines allowed."));
			}

			for (String ln : lines) {
				if (ln.length() > 82) {
					result.addFailure(new ValidationFailure(this, "print.header",
							"Maximum 82 character per line allowed."));
				}
			}
		}

		// This value is set by InformationNotifier.testForBackupWarning, so it is present only
		// after the notifier has run while a backup warning existed.
		if (backupDestinationWarning != null) {
			result.addFailure(backupDestinationWarning);
		}

		// sms.from is checked only when the SMS licence is true: it must be non-empty, contain no
		// whitespace and be at most 12 characters. For example, "My College" fails on the space.
		Boolean enabled = prefController.getLicenseSms();
		if (enabled != null && enabled) {
			String prefValue = (String) getValueForKey("sms.from");

			if (prefValue == null || prefValue.length() == 0) {
				result.addFailure(new ValidationFailure(this, "sms.from",
						"If the SMS gateway is enabled then the SMS from has to be specified."));
			} else {
				if (!NO_WHITESPACE_PATTERN.matcher(prefValue).matches()) {
					result.addFailure(new ValidationFailure(this, "sms.from",
							"The sms from is not valid, it contains illegar characters."));
				} else if (prefValue.length() > 12) {
					result.addFailure(new ValidationFailure(this, "sms.from",
							"The sms from cannot be longer than 12 characters."));
				}
			}
		}

		// These are read straight from the preference controller, which getValueForKey would also
		// use for these keys; a bind DN without a password is rejected.
		String userName = prefController.getLdapBindUserDn();
		String userPass = prefController.getLdapBindUserPass();

		if (userName != null && userName.length() > 0) {
			if (userPass == null || userPass.length() == 0) {
				result.addFailure(new ValidationFailure(this, "ldap.bind.user.pass",
						"The password has to be specified."));
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Import starts the file dialog in the last folder used for an import and returns quietly
		// if the dialog is cancelled. A new template is added to the list, which is then sorted by
		// name ignoring case. The folder is remembered only after an import succeeds, and the
		// event at the end makes the view reload the template list.
		if (IMPORT_EXPORTTEMPLATE_ACTION.equals(event.getPropertyName())) {
			File initialFileToStartIn = PreferenceController.getController().getExportTemplateImportSource();
			File file = SwingUtil.selectFileDialog(getFrame(), initialFileToStartIn, "Choose file to import", "xsl");

			if (file == null) {
				return;
			}
			try {
				ExportTemplate et = ExportTemplate.importTemplateForExport(file, getContext(), exportTemplateList);

				if (et != null) {

					if(!exportTemplateList.contains(et)){
						exportTemplateList.add(et);
						Ordering o = new Ordering("name", SortOrder.ASCENDING_INSENSITIVE);
						o.orderList(exportTemplateList);
					}
				}
			} catch (IllegalStateException e) {
				getFrame()
						.createModalDialog(
								"The file "
										+ file
										+ " you chosen could not be imported as an export template. "
										+ "Perhaps this is beacuse it is corrupted or not actually a correct Acme onCourse XSL file.");
				return;
			} catch (IOException e) {
				logger.error("file was not found", e);
				getFrame().createModalDialog("The file " + file + " you chosen could not be read.");
				return;
			}
			if (file.getParent() != null)
				PreferenceController.getController().setExportTemplateImportSource(file.getParentFile());

			fireEvent(new CustomValueChangeEvent(this, EXPORTTEMPLATE_PROP));

		} else if (DELETE_EXPORTTEMPLATE_ACTION.equals(event.getPropertyName())) {
			// The template named "Export to XML" is never deleted. deleteObject only marks the
			// object in the context; the deletion is saved when the context is next committed.
			ExportTemplate delete = (ExportTemplate) event.getNewValue();
			if (delete != null && !delete.getName().equals("Export to XML")) {
				getContext().deleteObject(delete);
				exportTemplateList.remove(delete);
				fireEvent(new CustomValueChangeEvent(this, EXPORTTEMPLATE_PROP));
			}
		} else if (LOAD_EXPORTTEMPLATE_ACTION.equals(event.getPropertyName())) {
			// Templates without data, and the one named "Raw XML", are skipped. The bytes are
			// written to the chosen file, and any I/O failure shows a dialog and returns. The
			// final check also shows "not saved" when the save dialog returned no file.
			ExportTemplate et = (ExportTemplate) event.getNewValue();
			if (et != null && et.getData() != null && !et.getName().equals("Raw XML")) {
				File file = SwingUtil.saveFileDialog(getFrame(), null, "Save to disk: choose location", et.getName(),
						"xsl", false);
				if (file != null) {
					try {
						file.createNewFile();
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(file);
							fileOutputStream.write(et.getData());
						} catch (FileNotFoundException e) {
							throw e;
						} finally {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
					} catch (IOException e1) {
						logger.error("export template was not saved", e1);
						getFrame().createModalDialog("The file was not saved");
						return;
					}
				}
				if (file == null || !file.exists()) {
					getFrame().createModalDialog("The file was not saved");
				}
			}

		}
	}

	/**
	 * Returns the number of records waiting to be replicated.
	 *
	 * @return number of records queued for replication
	 */
	public static Number replicationQueueCount() {
		// Returns 0 until an InformationNotifier run has set the count.
		if (queuedRecordsCount == null) {
			return new Integer(0);
		}
		return queuedRecordsCount;
	}

	/*
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#setControlPanel(java.lang.String)
	 */
	@Override
	protected void setControlPanel(String identifier) {
		// The superclass setup runs first, and then a BaseEditPanel for this controller is
		// installed as the control panel.
		super.setControlPanel(identifier);
		setControlPanel(new BaseEditPanel(this));
	}

	/**
	 * Sets the frame title.
	 */
	@Override
	public void setFrameTitle(ViewController source) {
		// The title is fixed, whatever controller is passed in.
		getFrame().setTitle("General preferences");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#setValueForKey(java.lang.Object, java.lang.String)
	 */
	@Override
	public void setValueForKey(String key, Object valueToSet) {
		// Values whose key contains "pass" are masked in the log. Only keys in PREFERENCE_TYPES
		// are stored, and any other key is ignored without error.
		logger.debug("Setting value: " + (key != null && key.contains("pass") ? "****" : valueToSet) + " for key: " + key);

		if (PREFERENCE_TYPES.containsKey(key)) {
			prefController.setValueForKey(key, valueToSet);

			if("backup.monday".equals(key)||
			   "backup.tuesday".equals(key)||
			   "backup.wednesday".equals(key)||
			   "backup.thursday".equals(key)||
			   "backup.friday".equals(key)||
			   "backup.saturday".equals(key)||
			   "backup.sunday".equals(key)
			){
				// After a weekday change, backups are switched off when no weekday is left, and
				// the checkbox is refreshed. For example, unticking Monday when it was the only
				// day ticked sets backup.enabled to false.
				if(prefController.getBackupWeekdays().size()==0){
					 prefController.setBackupEnabled(false);
					fireEvent(new CustomValueChangeEvent(this, "backup.enabled"));
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#showFrameWithParams(java.util.Map)
	 */
	@Override
	public void showFrameWithParams(Map<String, ? extends Object> params) {
		// Does nothing if the frame is already visible. Otherwise it shows the frame and, under
		// the lock, replaces notificationsTask with a new Timer running a single
		// InformationNotifier.
		if (!getFrame().isVisible()) {
			getFrame().setVisible(true);

			synchronized (lock) {
				logger.debug("Starting timer");
				notificationsTask = new Timer();
				// task runs once, three seconds after activation.
				notificationsTask.schedule(new InformationNotifier(getCustomEventDispatcher()), 3 * 1000);

			}

		}
	}

	/**
	 * Counts Message_Person rows whose type is the SMS database value and whose status is the
	 * QUEUED database value; the clause is built by string concatenation from those enum values.
	 */
	private static Integer smsQueueCount() {
		return new Integer(numberOfRecordsInTheQueue("Message_Person", "WHERE "
				+ "type" + " = " + MessageType.SMS.getDatabaseValue() + " AND "
				+ "status" + " = " + MessageStatus.QUEUED.getDatabaseValue()));

	}

	/**
	 * The same count as smsQueueCount, but for the EMAIL message type.
	 */
	private static Integer emailQueueCount() {
		return new Integer(numberOfRecordsInTheQueue("Message_Person", "WHERE "
				+ "type" + " = " + MessageType.EMAIL.getDatabaseValue() + " AND "
				+ "status" + " = " + MessageStatus.QUEUED.getDatabaseValue()));
	}

	/**
	 * Passes the entity name and the WHERE clause as parameters to the named query "EntityCount"
	 * and runs it in a new dedicated context each time, so it does not touch this controller's
	 * context.
	 */
	private static int numberOfRecordsInTheQueue(String entityName, String expression) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("entityName", entityName);
		map.put("whereClause", expression);

		NamedQuery nameQuery = new NamedQuery("EntityCount", map);
		// The first row of the result is read, so the named query must return at least one row
		// with a numeric column "C".
		List<Map<String, Number>> list = ContextManager.getNewDedicatedContext().performQuery(nameQuery);

		/*
		 * Count query gives us back the rows in the count variable "C"
		 */
		int returnValue = (list.get(0).get("C")).intValue();

		return returnValue;
	}

	/**
	 * A non-static inner class, so it writes the outer controller's volatile fields and the static
	 * queuedRecordsCount directly.
	 */
	public class InformationNotifier extends TimerTask {

		/**
		 * The dispatcher the outer controller handed over when the timer was scheduled; every
		 * refresh event goes through it.
		 */
		CustomEventDispatcher eventDispatcher;

		public InformationNotifier(CustomEventDispatcher eventDispatcher) {
			this.eventDispatcher = eventDispatcher;
		}

		/**
		 * Fires a value change for each of the four information keys so the view re-reads them,
		 * then recomputes the backup warning.
		 */
		private void fireInformationEvents() {
			eventDispatcher.fireEvent(new CustomValueChangeEvent(this, QUEUED_RECORDS_DESCRIPTION));
			eventDispatcher.fireEvent(new CustomValueChangeEvent(this, REPLICATION_RECORDS_IN_QUEUE_COUNT));
			eventDispatcher.fireEvent(new CustomValueChangeEvent(this, SMS_QUEUECOUNT_KEY));
			eventDispatcher.fireEvent(new CustomValueChangeEvent(this, EMAIL_QUEUECOUNT_KEY));
			testForBackupWarning();

		}

		/**
		 * Also updates the total count of queued records.
		 *
		 * @return - a description of the records queued for the services, grouped by table
		 */
		private String queuedRecordsDescription() {
			// A TreeMap, so tables are listed in alphabetical order in the description.
			Map<String, Map<Number, Integer>> queuedRecords = new TreeMap<String, Map<Number, Integer>>();
			StringBuffer description = new StringBuffer();

			Expression exp = ExpressionFactory.lessExp("numberOfAttempts", MAX_QUEUEDRECORD_ATTEMPTS);

			SelectQuery query = new SelectQuery(QueuedRecord.class, exp);

			query.setRefreshingObjects(true);
			query.setDistinct(true);

			query.setFetchingDataRows(true);

			// The rows are raw data rows from a new dedicated context, read with distinct and
			// refreshing turned on.
			List<Map<String, ?>> records = ContextManager.getNewDedicatedContext().performQuery(query);

			// collect up the queuedrecords by their table and id
			for (Map<String, ?> queuedRecord : records) {
				String tableName = (String) queuedRecord.get("tableName");
				Number foreignRecordId = (Number) queuedRecord.get("foreignRecordId");

				if (!queuedRecords.containsKey(tableName)) {
					queuedRecords.put(tableName, Maps.<Number, Integer> asMap(foreignRecordId, new Integer(1)));
				} else {
					Map<Number, Integer> uniqueIds = queuedRecords.get(tableName);
					Integer value = uniqueIds.get(foreignRecordId);
					if (value == null) {
						value = 0;
					} else {
						value = 1 + value.intValue();
					}

					uniqueIds.put(foreignRecordId, value);
				}

			}
			int totalRecords = 0;

			if (queuedRecords.size() == 0) {
				description.append("No records queued.");
			}

			for (Iterator<String> iterator = queuedRecords.keySet().iterator(); iterator.hasNext();) {
				String tableName = iterator.next();
				Map<Number, Integer> queuedRecordIds = queuedRecords.get(tableName);
				// Each table is shown with the number of distinct record ids queued for it, and
				// the total adds these up. For example, rows (Contact, 5), (Contact, 5) and
				// (Course, 7) give "Contact(1), Course(1)" and a total of 2.
				description.append(tableName + "(" + queuedRecordIds.size() + ")");
				if (iterator.hasNext()) {
					description.append(", ");
				}
				totalRecords += queuedRecordIds.size();

			}

			// Storing the total here is a side effect that replicationQueueCount and the
			// REPLICATION_RECORDS_IN_QUEUE_COUNT key depend on.
			queuedRecordsCount = totalRecords;
			return description.toString();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			// On the timer thread it first fires events so the view shows the values it already
			// holds. The queries then run later on the Swing event thread, and the events are
			// fired again with the new values.
			fireInformationEvents();

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					queuedRecordsDescription = queuedRecordsDescription();
					smsQueueCount = smsQueueCount();
					emailQueueCount = emailQueueCount();

					fireInformationEvents();
				}
			});

		}

		/**
		 * Puts the warning about the backup destination, if there is one, into the validation results.
		 */
		public void testForBackupWarning() {
			// look if the preference controller has a warning for the backup preference
			String backupWarning = prefController.getBackupDirWarning();

			// A null or blank warning clears the field, so performLocalValidation stops reporting
			// it.
			if(backupWarning == null || backupWarning.trim().length() == 0) {
				backupDestinationWarning = null;
				return;
			}

			backupDestinationWarning = new ValidationWarning(this, "backup.destination",
					backupWarning);
		}
	}
	
	/**
	 * Handles the logo, LDAP test and cancel buttons by their property keys; every other action,
	 * and any source that is not a CustomComponent, goes to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() instanceof CustomComponent) {
			CustomComponent acomp = (CustomComponent) e.getSource();
			if (SET_PRINT_LOGO_ACTION.equals(acomp.getPropertyKey())) {
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						// likeExp is given "logo" with no wildcard, and the first matching Image,
						// or null when there is none, is passed to the edit controller.
						Expression logoNameExp = ExpressionFactory.likeExp("keyCode", "logo");
						SelectQuery query = new SelectQuery(Image.class, logoNameExp);
						List<?> images = getContext().performQuery(query);
						Image logo = null;
						if (images.size() > 0) {
							logo = (Image) images.get(0);
						}
						ControllerFactory.createEditController(logo, thisController(), true,thisController().getContext());
					}
				});

			/*
			 * Test that the ldap authentication settings do in fact point to a valid ldap server.
			 */
			} else if (TEST_LDAP_CONNECTION_ACTION.equals(acomp.getPropertyKey())) {

				// Take the ldap authentication setting from the preferences and check to see that the ldap server can be conected to.
				// Inform the user of the servers response.
				try {

					// ldap.security has no entry in PREFERENCE_TYPES, so getValueForKey resolves
					// it through the superclass. Any exception, including a failed cast, is logged
					// and its message shown to the user.
					boolean successfullyAuthenticated = new LdapAuthConnection(
							(String) getValueForKey("ldap.host"),
							(Integer) getValueForKey("ldap.serverport"),
							(String) getValueForKey("ldap.security"),
							(String) getValueForKey("ldap.base.dn"),
							(String) getValueForKey("ldap.username.attibute")
							).testLdapConnection();
					if (successfullyAuthenticated) {
						getFrame().createModalDialog("LDAP server contacted successfully.");
					} else {
						getFrame().createModalDialog("LDAP server connection test failed, please check your settings and try again.");
					}
				} catch (Exception e1) {
					logger.warn("LDAP error", e1);
					getFrame().createModalDialog("The LDAP test was not successful because :<BR/>" + e1.getMessage());
				}
			} else if (TEST_LDAP_USER_ACCESS_ACTION.equals(acomp.getPropertyKey())) {
				// Opens a separate controller for the user access test, with this controller as
				// its argument.
				new LdapUserAccessTestController(this).init();
			} else if (acomp.getPropertyKey().equals("CONTROL_PANEL_CANCEL_PROPERTY")) {
				/*
				 * gather up the names of the changed preferences before the rollback, so their fields can be
				 * refreshed afterwards.
				 */
				List<PersistentObject> modifiedData = getContext().getModifiedObjectsOfType(Preference.class);
				// The names are gathered before the rollback, because the rollback discards the
				// context's record of which objects were new or modified.
				List<PersistentObject> newData = getContext().getNewObjectsOfType(Preference.class);
				List<String> preferencesToUpdate = new ArrayList<String>();
				for (PersistentObject po : modifiedData) {
					preferencesToUpdate.add(((Preference) po).getName());
				}
				for (PersistentObject po : newData) {
					preferencesToUpdate.add(((Preference) po).getName());
				}
				// After the rollback, each affected field gets a value-change event so it re-reads
				// the restored value.
				rollbackChanges(true);
				for (String propName : preferencesToUpdate) {
					fireEvent(new CustomValueChangeEvent(this, propName));
				}
			} else {
				super.actionPerformed(e);
			}
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	public boolean isSingleton() {
		// Returns true, reporting to the framework that only one instance of this controller
		// exists.
		return true;
	}

	/**
	 * Clears only the static reference. The next call to sharedInstance builds a new controller,
	 * which loads its view and templates again.
	 */
	public void handleLogout() {
		sharedInstance = null;
	}
}

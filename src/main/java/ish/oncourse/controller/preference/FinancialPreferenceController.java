/*
 * Singleton window for financial preferences: default account codes, default tax, currency and a
 * zero-payment default. Values for the keys in PREFERENCE_TYPES are read from and written to a
 * PreferenceController, other reads fall back to the superclass, and writes to other keys are
 * dropped. getChoicesForKey supplies dropdown options: account codes filtered by account type, tax
 * ids, or the country map keyed by currency symbol. Closing commits the context and refreshes the
 * shared preferences, unless the connection has been lost. The instance is cleared at logout so
 * the next sharedInstance() call builds a fresh one.
 */
package ish.oncourse.controller.preference;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.LogoutListener;
import ish.math.Country;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.SaveAction;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.FinancialPreferenceView;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

public class FinancialPreferenceController extends ViewController implements LogoutListener {

	private static Logger logger = Logger.getLogger(FinancialPreferenceController.class);
	public static final String VALIDATION = "validation";
	
	/**
	 * A LinkedHashMap keeps insertion order, so PREFERENCE_KEYS lists the keys in the order they
	 * are put here; both collections are unmodifiable after static init.
	 */
	private static final Map<String, Class<?>> PREFERENCE_TYPES;
	private static final List<String> PREFERENCE_KEYS;
	static {
		Map<String, Class<?>> types = new LinkedHashMap<String, Class<?>>();
		types.put("account.default.bank.code",String.class);
		types.put("account.default.debtors.code",String.class);
		types.put("account.default.studentEnrolments.code",String.class);
		types.put("account.default.tax.code",String.class);
		types.put("account.default.wages",String.class);
		types.put("account.default.expenses",String.class);
		types.put("default.currency",String.class);
		types.put("tax.default.pk",Integer.class);
		types.put("qe.payment.default.zero", Boolean.class);

		PREFERENCE_TYPES = Collections.unmodifiableMap(types);
		PREFERENCE_KEYS = Collections.unmodifiableList(Arrays.asList(PREFERENCE_TYPES.keySet().toArray(new String[PREFERENCE_TYPES.size()])));
	}

	/**
	 * Field initialisers run before the constructor body, so this store exists, bound to this
	 * controller's context, before the view is built and init() is called.
	 */
	PreferenceController prefController = new PreferenceController(this.getContext());

	private static FinancialPreferenceController sharedInstance = null;
	/**
	 * Lazily created on first call; handleLogout sets the field back to null so a new login gets a
	 * new controller.
	 */
	public static FinancialPreferenceController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FinancialPreferenceController();
		}
		return sharedInstance;
	}

	private static Map<String,Country> countries = null;
	/**
	 * Built once and cached; keys come from currencyCombinedSymbol(), so a later Country with the
	 * same combined symbol replaces the earlier entry in the map.
	 */
	public static Map<String, Country> getAvailiableCountries() {
		if (countries == null) {
			countries = new LinkedHashMap<String,Country>();
			for (Country country : Country.values()) {
				countries.put(country.currencyCombinedSymbol(), country);
			}
		}
		return countries;
	}

	public static Country currentCountry() {
		return PreferenceController.getController().getCountry();
	}

	public static String currencySymbolShort(Country country) {
		return country.currencyShortSymbol();
	}
	public static String currencySymbol(Country country) {
		return country.currencySymbol();
	}
	public static String currencySymbolShort() {
		return currentCountry().currencyShortSymbol();
	}

	/**
	 * The view is set and init() run before the control-panel events are fired, so the panel
	 * receives them for an initialised controller, and registering for logout lets handleLogout
	 * drop the singleton.
	 */
	public FinancialPreferenceController() {
		setViewPanel(new FinancialPreferenceView(this), "CONTROL_PANEL_EDIT");
		init();
		fireEvent(new AccessRightsChangeEvent(this,
                "CONTROL_PANEL_PREV_PROPERTY", 0));
	    fireEvent(new AccessRightsChangeEvent(this,
                "CONTROL_PANEL_NEXT_PROPERTY", 0));
	    //Preference change propagated to containing ControlPanel
	    SaveAction saveAction = new SaveAction("Save preferences", KeyCode.FINANCIAL_PREFERENCES, this);
	    saveAction.setMask(4);
	    fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "action_changed", saveAction));
	    LoginController.sharedInstance().addLogoutListener(this);
	}
	
	@Override
	public void setFrameTitle(ViewController currentController) 
	{
		getFrame().setTitle("Financial preferences");
	}
	
	@Override
	public String getPreferenceIdentifier() {
		return "preference.financial";
	}

	/**
	 * Only the preference keys go to the PreferenceController; a null key or any other key is
	 * resolved by the superclass.
	 */
	public Object getValueForKey(String key) {
		if (key != null && PREFERENCE_TYPES.containsKey(key)) {
			return prefController.getValueForKey(key);
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * Keys outside PREFERENCE_TYPES are silently ignored, not passed to the superclass.
	 */
	public void setValueForKey(String key, Object value)
	{
		if (PREFERENCE_TYPES.containsKey(key))
		{
			prefController.setValueForKey(key, value);
		}
	}

	/**
	 * Bank and debtors use ASSET accounts, wages and expenses use EXPENSE, enrolment income uses
	 * INCOME, and tax uses LIABILITY; other keys fall through to the superclass.
	 */
	public Map<String, ?>
			getChoicesForKey(String key) {
		logger.debug("getting choices for key: " + key);
		if ("account.default.bank.code".equals(key)) {
			return  Account.getAccountCodesForType(AccountType.ASSET);
		}
		if ("account.default.debtors.code".equals(key)) {
			return  Account.getAccountCodesForType(AccountType.ASSET);
		}
		if ("account.default.wages".equals(key)) {
			return  Account.getAccountCodesForType(AccountType.EXPENSE);
		}
		if ("account.default.expenses".equals(key)) {
			return  Account.getAccountCodesForType(AccountType.EXPENSE);
		}
		if ("account.default.studentEnrolments.code".equals(key)) {
			return  Account.getAccountCodesForType(AccountType.INCOME);
		}	
		if ("account.default.tax.code".equals(key)) {
			return  Account.getAccountCodesForType(AccountType.LIABILITY);
		}		
		if ("tax.default.pk".equals(key)) {
			return Tax.getTaxIds();
		}
		if ("default.currency".equals(key)) {
			return getAvailiableCountries();
		}
		return super.getChoicesForKey(key);
	}
	
	/**
	 * Committing before refreshing the shared PreferenceController makes the refreshed copy read
	 * the newly saved values; with a lost connection nothing is saved, but the frame is still
	 * disposed.
	 */
	public void disposeFrame()
	{
		if(! controllerManager().isConnectionLost()) {
			getContext().commitChanges();
			PreferenceController.refreshSharedController();
		}
		getFrame().dispose();
	}
	
	public void hideFrame()
	{
	}

	public boolean hidesFrameOnDispose()
	{
		return false;
	}

	/**
	 * The parameters are not used; the call only shows the single existing frame if it is hidden.
	 */
	public void showFrameWithParams(Map<String,? extends Object> paramsMap) 
	{
		// singleton controller: only show the existing frame
		if (!getFrame().isVisible()){
		    getFrame().setVisible(true);
		}
	}

	public boolean isSingleton()
	{
		return true;
	}

	public void handleLogout() {
		sharedInstance = null;
	}
	
	public javax.swing.text.DefaultFormatter getFormatterForKey(String key) {
		if ("pay_period_type".equals(key)) {		
		// Empty text gives null instead of a ParseException, so the field can be cleared; "12"
		// parses to the Integer 12 because of the value class set below.
		NumberFormatter numberFormatter = new NumberFormatter(NumberFormat.getIntegerInstance()) {
			private static final long serialVersionUID = 1L;

			@Override
			public Object stringToValue(String text) throws ParseException {
				if (text == null || text.length() == 0) {
					return null;
				}
				return super.stringToValue(text);
			}
		};
		// With overwrite mode off, typed characters are inserted rather than replacing the
		// existing ones.
		numberFormatter.setOverwriteMode(false);
		numberFormatter.setValueClass(Integer.class);
		return numberFormatter;
		}
		return super.getFormatterForKey(key);
	}
	
	protected ValidationResult performLocalValidation() {
		return super.performLocalValidation();
	}

	public void propertyChange(PropertyChangeEvent event) 
	{
		// Only a record-load request from a subrecord list is handled; every other property change
		// is ignored, with no call to the superclass.
		if (event.getSource() instanceof SubrecordList &&
				"LOAD_RECORD_ACTION".equals(event.getPropertyName())) 
		{
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		
			PersistentObject target = (PersistentObject) event.getNewValue();
			// The edit controller has this controller as its parent and shares its context, so its
			// edits are committed together with the preferences when this window closes.
			EditController controller = ControllerFactory.createEditController(target, this, true, getContext());
			controllerManager().addController(controller);
		}
	}
	
	@Override
	public void valueChanged(CustomComponentInterface source, Object newValue)
	{
		super.valueChanged(source, newValue);
	}

	@Override
	public void valueChanged(PersistentObjectI persistentObject, String property, Object newValue)
	{
		persistentObject.getValueForKey(property);
		super.valueChanged(persistentObject, property, newValue);
	}

	@Override
	public javax.swing.table.TableCellEditor getEditorForKey(
			Class<? extends PersistentObjectI> contextObjectClass, String key) {
		return super.getEditorForKey(contextObjectClass, key);
	}
	
}

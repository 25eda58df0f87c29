/*
 * Edits one unavailable rule as a child of another controller, and the rule may be swapped or be
 * null. Two derived keys, STANDARD_REPEAT and END_OPTION, are not record fields: getValueForKey
 * builds them from the recurrence interval and frequency and from the until date and repetition
 * count, and setValueForKey writes a choice back into those fields. Any other key goes to the
 * parent controller first and then to the superclass. After each change, refreshCustomComponents
 * sends access events for every field and label and reloads a timetable parent's calendar.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.UnavailableRuleEditView;
import ish.util.IntegerNumberFormatter;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class UnavailableRuleEditController extends EditController<UnavailableRule> {

	/**
	 * Choice key for the repeat pattern; when the superclass holds no value for it, the value is
	 * derived from recurrenceInterval.
	 */
	public static final String	STANDARD_REPEAT		= "standard_repeat_value";
	/**
	 * Label keys; in this class they are used only as targets of access events in
	 * refreshCustomComponents.
	 */
	public static final String	REPEAT_EVERY_LABEL	= "REPEAT_EVERY_LABEL";
	public static final String	TIMES_LABEL			= "TIMES_LABEL";
	public static final String	END_OPTION			= "END_OPTION";

	public static final String	END_LABEL			= "END_LABEL";

	private static Logger		logger				= Logger.getLogger(UnavailableRuleEditController.class);

	public UnavailableRuleEditController(ViewController parent, CayenneContext context, ViewController parentController, UnavailableRule unavailableRule, Boolean opensAnotherController)
			throws IllegalStateException, NullPointerException {
		super(parent, context, parentController, unavailableRule, opensAnotherController);
	}

	/**
	 * @see ish.oncourse.controller.EditController#init()
	 */
	@Override
	public void init() {
		// Defaults for a new rule are set before the view is built and before super.init(): start
		// and end are both now, and sequence is 100. Existing rules keep their values.
		this.keyCode = KeyCode.CLASS;
		if (getRecord() != null && getRecord().isNewRecord()) {
			getRecord().setStartDateTime(new Date());
			getRecord().setEndDateTime(new Date());
			getRecord().setSequence(100);
		}
		this.setViewPanel(new UnavailableRuleEditView(this), "CONTROL_PANEL_EDIT");

		super.init();

		// Runs after super.init() so the access events match the loaded record.
		refreshCustomComponents();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "UnavailableRule";
	}

	public String getRecordDescription() {
		return "Unavailable Rule";
	}
	
	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		logger.debug("property change event for " + evt.getPropertyName());
		// This event swaps the edited rule for the event's new value, which may be null. The event
		// is still passed on to the superclass afterwards.
		if ("cal_unavailable_rule_selected".equals(evt.getPropertyName())) {
			logger.debug("selecting rule for edit)");
			this.setRecord((UnavailableRule) evt.getNewValue());
			refreshCustomComponents();
		}
		super.propertyChange(evt);
	}

	/**
	 * @see ish.oncourse.controller.EditController#getFormatterForKey(java.lang.String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// Both numeric recurrence fields get an integer formatter; every other key uses the
		// superclass formatter.
		if ("recurrenceInterval".equals(key) || "repetitionCount".equals(key)) {
			return new IntegerNumberFormatter();
		} else {

			return super.getFormatterForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		logger.debug("getting options for " + key);
		// Each of the three choice keys is backed by a map held on UnavailableRule.
		if ("recurrenceFrequency".equals(key)) {
			return UnavailableRule.RepetitionTypes;
		} else if (STANDARD_REPEAT.equals(key)) {
			return UnavailableRule.StandardRepetitionTypes;
		} else if (END_OPTION.equals(key)) {
			return UnavailableRule.StandardRepetitionEndings;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
		// The value is derived only when the superclass has nothing stored and a record exists. An
		// interval of null or 0 gives NONE_CHOICE, an interval of 1 gives the rule's frequency
		// itself, and an interval of 3 gives CUSTOM_CHOICE.
		if (STANDARD_REPEAT.equals(key)) {
			if (super.getValueForKey(STANDARD_REPEAT) == null) {
				if (getRecord() != null) {
					if (getRecord().getRecurrenceInterval() == null || getRecord().getRecurrenceInterval() < 1) {
						return UnavailableRule.NONE_CHOICE;
					} else if (getRecord().getRecurrenceInterval() == 1) {
						return getRecord().getRecurrenceFrequency();
					} else {
						return UnavailableRule.CUSTOM_CHOICE;
					}
				}
			}
		} else if (END_OPTION.equals(key)) {
			// An until date takes priority over a count. Count 5 with no until date gives "After",
			// while count 0 or null gives "Never".
			if (super.getValueForKey(END_OPTION) == null) {
				if (getRecord() != null) {
					if (getRecord().getUntilDateTime() != null) {
						return "On date";
					} else if (getRecord().getRepetitionCount() != null && getRecord().getRepetitionCount()> 0) {
						return "After";
					} else {
						return "Never";
					}
				}
			}
		}

		return super.getValueForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.EditController#setValueForKey(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setValueForKey(String key, Object newValue) {
		// The record is changed only when the edit view is an UnavailableRuleEditView. Copying
		// start to end calls this method again with "endDateTime", which goes through the final
		// branch to the parent.
		if ("allDay".equals(key)) {
			if (getEditView() instanceof UnavailableRuleEditView) {
				getRecord().setAllDay((Boolean) newValue);
				setValueForKey("endDateTime", getValueForKey("startDateTime"));
			}
			refreshCustomComponents();
		} else if (STANDARD_REPEAT.equals(key)) {
			// CUSTOM_CHOICE keeps an existing interval and defaults a missing one to 1.
			// NONE_CHOICE clears the interval. Any other value is cast to an Integer frequency
			// with interval 1.
			if (UnavailableRule.CUSTOM_CHOICE == newValue) {
				if (getRecord().getRecurrenceInterval() == null) {
					getRecord().setRecurrenceInterval(1);
				}
			} else if (UnavailableRule.NONE_CHOICE == newValue) {
				getRecord().setRecurrenceInterval(null);
			} else {
				getRecord().setRecurrenceInterval(1);
				getRecord().setRecurrenceFrequency((Integer) newValue);
			}

			// Once the choice is stored here, getValueForKey returns it instead of deriving it
			// again.
			super.setValueForKey(key, newValue);
			refreshCustomComponents();
		} else if (END_OPTION.equals(key)) {
			// Each ending clears the other ending's field. "On date" defaults to now and "After"
			// defaults to 1 only when the field is empty. An unknown value changes no record field
			// but is still stored.
			if ("Never".equals(newValue)) {
				getRecord().setRepetitionCount(null);
				getRecord().setUntilDateTime(null);
			} else if ("On date".equals(newValue)) {
				getRecord().setRepetitionCount(null);
				if (getRecord().getUntilDateTime() == null) {
					getRecord().setUntilDateTime(new Date());
				}
			} else if ("After".equals(newValue)) {
				getRecord().setUntilDateTime(null);
				if (getRecord().getRepetitionCount() == null) {
					getRecord().setRepetitionCount(1);
				}
			}
			super.setValueForKey(key, newValue);
			refreshCustomComponents();
		} else {
			// Other keys are set on the parent first and then here. For a rule with no
			// ruleRelation, the save action gets access 1 when local validation fails and 4
			// otherwise.
			getParentController().setValueForKey(key, newValue);
			super.setValueForKey(key, newValue);
			if (getRecord().getRuleRelation() == null) {
				fireEvent(new AccessRightsChangeEvent(this, "SAVE_UNAVAILABLE_RULE", (performLocalValidation().hasFailures() ? 1 : 4)));
			}
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#refreshCustomComponents()
	 */
	@Override
	public void refreshCustomComponents() {
		super.refreshCustomComponents();

		// Date and all-day fields get access 4 when a record exists and 1 when it is null.
		int access = (getRecord() == null ? 1 : 4);

		fireEvent(new AccessRightsChangeEvent(this, "allDay", access));
		if (getRecord() != null && getEditView() instanceof UnavailableRuleEditView) {
			((UnavailableRuleEditView) getEditView()).setAllDay(getRecord().getAllDay());
		}

		final Integer standardRepeatTypeValue = (Integer) getValueForKey(STANDARD_REPEAT);

		// Interval 2 derives CUSTOM_CHOICE, so the frequency, interval and "repeat every" label
		// get 4. The ending controls get 0 only when the derived value is NONE_CHOICE.
		final int repeatCustomLabelAccess = (UnavailableRule.CUSTOM_CHOICE == standardRepeatTypeValue ? 4 : 0);
		final int repeatMiscLabelAccess = (UnavailableRule.NONE_CHOICE == standardRepeatTypeValue ? 0 : 4);

		fireEvent(new AccessRightsChangeEvent(this, "startDateTime", access));
		fireEvent(new AccessRightsChangeEvent(this, "endDateTime", access));
		fireEvent(new AccessRightsChangeEvent(this, "recurrenceFrequency", repeatCustomLabelAccess));
		fireEvent(new AccessRightsChangeEvent(this, "recurrenceInterval", repeatCustomLabelAccess));
		fireEvent(new AccessRightsChangeEvent(this, REPEAT_EVERY_LABEL, repeatCustomLabelAccess));
		// The count and "times" label are opened only for the "After" ending, and the until date
		// only for "On date". Otherwise each gets 0.
		fireEvent(new AccessRightsChangeEvent(this, "repetitionCount", "After".equals(getValueForKey(END_OPTION)) ? repeatMiscLabelAccess : 0));
		fireEvent(new AccessRightsChangeEvent(this, "untilDateTime", "On date".equals(getValueForKey(END_OPTION)) ? repeatMiscLabelAccess : 0));
		fireEvent(new AccessRightsChangeEvent(this, TIMES_LABEL, "After".equals(getValueForKey(END_OPTION)) ? repeatMiscLabelAccess : 0));
		fireEvent(new AccessRightsChangeEvent(this, END_LABEL, repeatMiscLabelAccess));
		fireEvent(new AccessRightsChangeEvent(this, END_OPTION, repeatMiscLabelAccess));

		// Only a TimetableViewController parent is asked to reload; any other parent is left
		// alone.
		if (getParentController() != null) {
			if (getParentController() instanceof TimetableViewController) {
				logger.debug("reloading calendar contents");
				((TimetableViewController) getParentController()).updateCalendarContents();
			}
		} else {
			logger.warn("Wot! No parent controller?");
		}
	}

	/**
	 * The record may be null; init, getValueForKey and refreshCustomComponents check for that.
	 */
	@Override
	public boolean allowNullRecord() {
		return true;
	}
	
	/**
	 * Empty override, so this class takes no action on a previous record.
	 */
	@Override
	protected void deleteOldRecord(PersistentObjectI oldRecord) {
	}

	@Override
	protected boolean allowsLoadingModifiedRecords() {
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// actions are handled by the parent controller
		getParentController().actionPerformed(actionEvent);
	}
}

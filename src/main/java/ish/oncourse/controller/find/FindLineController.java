package ish.oncourse.controller.find;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.FindLineView;
import ish.persistence.CommonExpressionFactory;
import ish.persistence.ExpressionLine;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * The following class is used as a component class for the FindLineView class which provides the structure used
 * to define the criteria for a Find search on a data class. The progressive disclosure nature of this view means
 * that some components might be disabled depending on the context for which this class has been instantiated.
 * The structure of the components is in line with that within Apple's own Smart Find and extends to the use of
 * modified type (i.e. checkbox, radio button, etc). Customised "choices" tables also support this.
 * 
 */
public class FindLineController extends ViewController {
	private static final Logger logger = Logger
			.getLogger(FindLineController.class);

	// valid component property keys
	public static final String ACTION_REMOVE = "remove_action";

	// Find property settings
	public static final String FIND_PROPERTY_PROP = "property";
	Map<String, String> propertyChoices;

	// Find condition settings
	public static final String FIND_CONDITION_PROP = "condition";
	Map<String, Object> conditionChoices;

	// Find value
	public static final String FIND_VALUE_PROP = "value";
	private boolean findValueFieldEnabled;

	private DefaultFormatter findValueFieldFormatter;

	/**
	 * Constructor.<br>
	 * It takes the ExpressionLine to search property choices by FindProperties
	 * which were injected into context FindController.
	 */
	public FindLineController(FindController foc, ExpressionLine line) {
		super(foc, false);
		// Property choices must exist before the default property can be taken from them below.
		updatePropertyChoices();
		if (line != null) {
			setValueForKey(FIND_PROPERTY_PROP, line.getProperty());
			// An EQUALS line comes from a fixed choice list, so its value is put back into the
			// condition slot. This reverses what getUpdatedExpression builds when the value field
			// is disabled.
			if (line.getCondition().equals("EQUALS")) {
				setValueForKey(FIND_CONDITION_PROP, line.getValue());
			} else {
				setValueForKey(FIND_CONDITION_PROP, line.getCondition());
				setValueForKey(FIND_VALUE_PROP, line.getValue());
			}
		} else {
			// With no line, the first property in FindProperties order becomes the default. An
			// empty FindProperties makes next() throw NoSuchElementException.
			setValueForKey(FIND_PROPERTY_PROP, propertyChoices.values()
					.iterator().next());
			findPropertyChanged(null);
		}
		init();
		// Runs again after init has assigned the view panel, so the choices, value-field access
		// and formatter are derived again with the view in place. With a null old property the
		// loaded value is never reset.
		findPropertyChanged(null);
	}

	@Override
	public CayenneContext getContext() {
		return null;
	}

	public void init() {
		setViewPanel(new FindLineView(this), "CONTROL_PANEL_NONE");

		// call the superclass after we have assigned the panel
		super.init();
	}

	/**
	 * Allow or prevent changes to what the user may edit in the value field.
	 * The practiocality here is to allow control of this field in the view as
	 * it may be disabled depending on other choices.
	 */
	private void enableFindValue(boolean enable) {
		if (enable) {
			findValueFieldEnabled = true;
			// The flag is set along with the event because findPropertyChanged and
			// getUpdatedExpression read the flag, not the view.
			fireEvent(new AccessRightsChangeEvent(this, FIND_VALUE_PROP, 4));
		} else {
			findValueFieldEnabled = false;
			fireEvent(new AccessRightsChangeEvent(this, FIND_VALUE_PROP, 0));
		}
	}

	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		String property = (String) getValueForKey(FIND_PROPERTY_PROP);
		Object condition = getValueForKey(FIND_CONDITION_PROP);
		Object value = getValueForKey(FIND_VALUE_PROP);
		// check the property first as we allow for some special extra-field requirements
        Class propClass = PersistentObject.getDataTypeForKey(this.getFindProperties().getPersistentClass(), property);
		// Tag properties and Boolean properties skip the condition and value checks, since the
		// selected condition alone makes their line.
		if(!property.equals("tag_find_prop") && !property.equals("any_tag_find_prop") && 
		   !property.equals("tag_find_prop_negated") && !property.equals("any_tag_find_prop_negated") && propClass != Boolean.class) {
			// check the condition is not null
			if (condition == null) {
				vr.addFailure(ValidationFailure.validationFailure(this,
						FIND_CONDITION_PROP, "Please choose one"));
			} else if (
			// check for null value where the condition resolves that we need a
			// non-empty valie
			(value == null || value.equals("") || value.equals("null"))
					&& (condition.equals("DATE_>")
							|| condition
									.equals("DATE_<")
							|| condition
									.equals("DATE_=")
							|| condition
									.equals("NUMBER_>")
							|| condition
									.equals("NUMBER_<")
							|| condition
									.equals("STRING_CONTAINS")
							|| condition
									.equals("STRING_ENDS") || condition
							.equals("STRING_BEGINS"))) {

				// Only the comparison conditions listed need a value. An empty string or the text
				// "null" counts as missing.
				vr.addFailure(ValidationFailure.validationFailure(this,
						FIND_VALUE_PROP, "Please enter value"));
			}
		}
		Object getFullDataObject = null;
		// The parse check runs only when the field checks passed, so a missing field is reported
		// once, on its own field.
		if (!vr.hasFailures()) {
			// check that the line can be parsed back into an expression
			try {
				// Round-trips the built line through its string form. Any exception becomes one
				// generic failure on the condition field and is logged only at debug level.
				ExpressionLine.fromString(getUpdatedExpression().toString(), this.getFindProperties().getPersistentClass());
			} catch (Exception e) {
				vr.addFailure(ValidationFailure.validationFailure(this,
						FIND_CONDITION_PROP, "Please fill in all fields"));
				logger.debug("line failed:", e);
			}
		}
		return vr;
	}

	/**
	 * Provides a convenience method for the contexts where this class might be
	 * retrieved but a tie to the parent controller cannot be maintained. This
	 * can be used for looking up the class being searched.
	 * 
	 * @return the find properties of the parent FindController
	 */
	private FindProperties getFindProperties() {
		return ((FindController) this.getParentController())
				.getFindProperties();
	}

	/**
	 * The following method provides the FindProperties, expressed in a map for
	 * the property list box. This method also checks if the property selected
	 * has a custom set of choices, if so use this instead.
	 * 
	 * @param key
	 */
	public Map<String, ?> getChoicesForKey(String key) {
		if (FIND_PROPERTY_PROP.equals(key)) {
			return propertyChoices;
		} else if (FIND_CONDITION_PROP.equals(key)) {
			return conditionChoices;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	/**
	 * In order to demonstrate the format behaviour found in the existing
	 * application the view component for the value field override the default
	 * behaviour in order to place the logic here.
	 */
	public DefaultFormatter getFormatterForKey(String key) {
		DefaultFormatter format = null;
		// The formatter follows the selected property whatever key is asked for. The superclass is
		// used only while no property is selected.
		if (getValueForKey(FIND_PROPERTY_PROP) != null) {
			format = PersistentObject.getDefaultFormatterForKey(this
					.getFindProperties().getPersistentClass(),
					(String) getValueForKey(FIND_PROPERTY_PROP));
		} else {
			format = super.getFormatterForKey(key);
		}
		return format;
	}

	/**
	 * If the find property for this model changes then we should reset the
	 * find_condition value. If any of the properties are altered we need to
	 * check for and respond to any new choices for the find_condition property.
	 */
	public void valueChanged(CustomComponentInterface component, Object value) {
		logger.debug("[" + component.getPropertyKey() + "] setting value : "
				+ value);
		// Read before super.valueChanged stores the new value, so a real property change can be
		// told apart from reselecting the same one.
		String oldProp = (String) getValueForKey(FIND_PROPERTY_PROP);
		// first we change the value to the property
		super.valueChanged(component, value);

		// Reselecting the same property keeps the current condition and value.
		if (FIND_PROPERTY_PROP.equals(component.getPropertyKey())
				&& !getValueForKey(FIND_PROPERTY_PROP).equals(oldProp)) {
			findPropertyChanged(oldProp);
			// if the find condition changes we need to check too
		} else if (FIND_CONDITION_PROP.equals(component.getPropertyKey())) {
			// Condition and value edits only revalidate the parent.
			getParentController().processValidation();
		} else if (FIND_VALUE_PROP.equals(component.getPropertyKey())) {
			getParentController().processValidation();
		}
	}

	/**
	 * Called when the user changes the find property. Updates the control
	 * panel, and changes the value field to the default value for the newly
	 * selected class (if necessary). Function shared by the valueChanged method,
	 * but also called by the Constructor after initializing the properties
	 * choices.
	 * 
	 * @param oldProp
	 *            The old property name, or null if called from the constructor.
	 */
	private void findPropertyChanged(String oldProp) {
		String property = (String) getValueForKey(FIND_PROPERTY_PROP);
		// set to null at this stage as this will be reset during the method.
		Class oldClass = null;
		// ensure correct datatype is used for tags to show them correctly
		Class propClass = null;
		// Only these two tag properties are treated as Integer; the any_ forms use the data type
		// from the persistent class. oldClass stays null here, so switching to them never resets
		// the value.
		if (property.equals("tag_find_prop")
				|| property.equals("tag_find_prop_negated")) {
			propClass = Integer.class;
		} else {
			propClass = PersistentObject.getDataTypeForKey(this
					.getFindProperties().getPersistentClass(), property);
			if (oldProp != null) {
				oldClass = PersistentObject.getDataTypeForKey(this
						.getFindProperties().getPersistentClass(), oldProp);
			}
		}

		// Identity comparison of the two classes. oldClass is null on the constructor path and for
		// the tag properties above.
		boolean classChanged = (oldClass != propClass);
		// Must run before the flag is read below, since it enables or disables the value field.
		updateConditionChoices();
		getParentController().processValidation();
		if (findValueFieldEnabled) {
			// the format required to format the FindProperty value
			findValueFieldFormatter = getFormatterForKey(property);

			// trigger the update of the find text field for formatting
			fireEvent(new CustomPropertyChangeEvent(this, FIND_VALUE_PROP,
					"formatter_changed",
					findValueFieldFormatter));
		}

		// The value is replaced with an empty or zero default of the new type only when the old
		// type is known and differs. For example, moving from a String property to a Money one
		// sets Money.ZERO; types not listed get null.
		if (classChanged && oldClass != null) {
			if (String.class == propClass) {
				setValueForKey(FIND_VALUE_PROP, "");
			} else if (Money.class == propClass) {
				setValueForKey(FIND_VALUE_PROP, Money.ZERO);
			} else if (Integer.class == propClass) {
				setValueForKey(FIND_VALUE_PROP, new Integer(0));
			} else if (Float.class == propClass) {
				setValueForKey(FIND_VALUE_PROP, new Float(0f));
			} else if (BigDecimal.class == propClass) {
				setValueForKey(FIND_VALUE_PROP, BigDecimal.ZERO);
			} else {
				setValueForKey(FIND_VALUE_PROP, null);
			}
		}
		processValidation();
	}

	/**
	 * Simple recursive solution to adding the descendents of the tag to the
	 * map of tags.
	 */
	private void addNestedNodes(Map<String, Object> tagMap, Tag parent, int count) {
		// Depth-first, so each tag is followed by its descendants in map order. Descendants are
		// stored by id, and a repeated path name keeps its first position but takes the latest
		// value.
		for (Tag tag : parent.getChildTags()) {
			tagMap.put(tag.getPathName(), tag.getId());
			addNestedNodes(tagMap, tag, count + 1);
		}
	}

	/**
	 * Causes the properties choices to be updated. These are then available to
	 * the user through the condition choice slot.
	 */
	private void updatePropertyChoices() {
		FindProperties fp = getFindProperties();
		// LinkedHashMap keeps FindProperties order, so the first entry is the constructor's
		// default. Two properties with the same display name leave one entry holding the later
		// property name.
		propertyChoices = new LinkedHashMap<String, String>();
		int i = 0;
		while (i < fp.size()) {
			propertyChoices.put(fp.getDisplayName(i), fp.getPropertyName(i));
			i++;
		}
	}

	/**
	 * Rebuilds the condition choices for the selected find property, enables
	 * or disables the value field accordingly and resets the selected
	 * condition if it is no longer one of the choices.
	 */
	private void updateConditionChoices() {
		boolean controlsEnabled = true;
		// Kept so the selected condition is reset only when the choice set actually changes.
		Map previousConditionChoices = conditionChoices;
		String property = (String) getValueForKey(FIND_PROPERTY_PROP);
		// *** SPECIAL CASE HERE
		// we've got a special exception: we need to generate a choice of
		// tags here
		if (property.equals("tag_find_prop")
				|| property.equals("any_tag_find_prop")
				|| property.equals("tag_find_prop_negated")
				|| property.equals("any_tag_find_prop_negated")) {
			// Tag properties offer tag groups and their descendants, keyed by path name, as the
			// condition choices.
			Set tagNodes = TagRequirement.getTagGroupsFor(new Class[] { this
					.getFindProperties().getPersistentClass() });
			// contacts also get the tag groups of students and tutors
			if (this.getFindProperties().getPersistentClass() == Contact.class) {
				@SuppressWarnings("unchecked")
				Class[] classarr = { Student.class, Tutor.class };
				Set otherTagNodes = TagRequirement.getTagGroupsFor(classarr);
				tagNodes.addAll(otherTagNodes);
			}
			conditionChoices = new LinkedHashMap<String, Object>();
			for (Iterator iter = tagNodes.iterator(); iter.hasNext();) {
				Tag tag = (Tag) iter.next();
				conditionChoices.put(tag.getPathName(), tag);
				addNestedNodes(conditionChoices, tag, 1);
			}
		} else {
			conditionChoices = PersistentObject.getChoicesForKey(this
					.getFindProperties().getPersistentClass(),
					(String) getValueForKey(FIND_PROPERTY_PROP));
		}
		Class propClass = PersistentObject.getDataTypeForKey(this
				.getFindProperties().getPersistentClass(),
				(String) getValueForKey(FIND_PROPERTY_PROP));

		// Any fixed choice list disables the value field, because the chosen entry then becomes
		// the value of an EQUALS line. Boolean properties also need no value.
		if (conditionChoices != null) {
			controlsEnabled = false;
		} else {
			conditionChoices = CommonExpressionFactory
					.conditionsForClass(propClass);
			if (propClass == Boolean.class) {
				controlsEnabled = false;
			}
		}
		// Enable the controls if the property doesn't have a custom choice.
		enableFindValue(controlsEnabled);
		// Check if the condition choices have changed: if they are the same do
		// not override the condition that already is set.
		if (previousConditionChoices == null
				|| !previousConditionChoices.equals(conditionChoices)) {
			// If there are no condition choices, then make sure the condition
			// is set to null
			if (conditionChoices != null
					&& conditionChoices.values() != null
					&& conditionChoices.values().size() != 0) {
				// If the current condition is not in the list of conditions for
				// the current class, then set it to the first valid condition.
				if (!conditionChoices.containsValue(getValueForKey(FIND_CONDITION_PROP))) {
					setValueForKey(FIND_CONDITION_PROP, conditionChoices
							.values().iterator().next());
				}
			} else {
				setValueForKey(FIND_CONDITION_PROP, null);
			}
		}
		// Fired even when the choices are unchanged, so the view always re-reads the condition
		// list.
		fireEvent(new CustomValueChangeEvent(this, FIND_CONDITION_PROP));

	}

	/**
	 * Construct a new ExpressionLine from the current state of the data in
	 * this view controller. This should reflect the choices of the user as
	 * represented in the UI.
	 */
	public ExpressionLine getUpdatedExpression() {
		String property = (String) getValueForKey(FIND_PROPERTY_PROP);
		Class modelClass = this.getFindProperties().getPersistentClass();
		Class findPropClass = PersistentObject.getDataTypeForKey(modelClass,
				property);
		Object condition = getValueForKey(FIND_CONDITION_PROP);
		ExpressionLine line = null;
		// a quick sanity check to see if the value field is disabled as this
		// indicates that the condition is a predefined one,
		// in which case we use an equality expression to talk to the predefined
		// values
		if (!findValueFieldEnabled) {
			// Here the condition slot holds the value. The constructor turns an EQUALS line back
			// into this form.
			condition = "EQUALS";
			line = new ExpressionLine(this.getFindProperties()
					.getPersistentClass(), findPropClass, property, condition,
					getValueForKey(FIND_CONDITION_PROP));
		} else {
			// the value field might be for a date, so we get the value again
			// from the model
			Object value = getValueForKey(FIND_VALUE_PROP);
			logger.debug("value:" + value);
			// For the tag cases, we need only use the last bit by check for the
			// last index of "-"
			if (property.equals("tag_find_prop")
					|| property.equals("any_tag_find_prop")
					|| property.equals("tag_find_prop_negated")
					|| property
							.equals("any_tag_find_prop_negated")) {
				String fullvalue = (String) value;
				// Keeps the text from the last "-" onward, hyphen included: "a-b-12" gives "-12".
				value = fullvalue.substring(fullvalue.lastIndexOf("-"));
			}
			line = new ExpressionLine(this.getFindProperties()
					.getPersistentClass(), findPropClass, property, condition,
					value);
		}
		return line;
	}

	@Override
	public void setFrameTitle(ViewController controller) {

	}

	@Override
	public String getPreferenceIdentifier() {
		return "findLine";
	}

	/**
	 * Simple implementation to access the remove action.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		// The literal matches ACTION_REMOVE; any other command goes to the superclass.
		if ("remove_action".equals(actionEvent.getActionCommand())) {
			((FindController) getParentController())
					.removeSearchLine(this);
		} else {
			super.actionPerformed(actionEvent);
		}
	}
}

/*
 * Persistent outcome record that supplies the delivery mode choices and their AVETMISS export
 * codes, a column layout for outcome tables, and a virtual status_choice key. That key reads and
 * writes the status property directly, while getChoicesForKey offers the display-name map for it,
 * so an editor can show names and store the OutcomeStatus constant.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Outcome;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Outcome extends _Outcome {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Outcome._PropertyKeys;

	public static final String STATUS_CHOICE = "status_choice";

	/**
	 * Delivery modes (of outcomes and classes) by display name.
	 */
	public static final Map<String, Integer> DELIVERY_MODES;

	/**
	 * The AVETMISS delivery mode identifier of each stored delivery mode.
	 */
	public static final Map<Integer, String> DELIVERY_MODES_AVETMISS_EXPORT_MAP;

	static {
		Map<String, Integer> modes = new LinkedHashMap<String, Integer>();
		modes.put("Classroom-based", 1);
		modes.put("Electronic-based", 2);
		modes.put("Employment-based", 3);
		modes.put("Other delivery", 4);
		modes.put("Not applicable (recognition of prior learning, credit transfer)", 5);
		DELIVERY_MODES = Collections.unmodifiableMap(modes);

		// Keyed by the stored mode values of DELIVERY_MODES, so mode 5 (not applicable) exports as
		// "90" rather than following the tens of modes 1 to 4.
		Map<Integer, String> codes = new LinkedHashMap<Integer, String>();
		codes.put(1, "10");
		codes.put(2, "20");
		codes.put(3, "30");
		codes.put(4, "40");
		codes.put(5, "90");
		DELIVERY_MODES_AVETMISS_EXPORT_MAP = Collections.unmodifiableMap(codes);
	}

	/**
	 * @param showStudent true where the outcomes of several students are listed
	 */
	public static PersistentObjectTableColumnModel createTableColumnModel(boolean showStudent) {
		PersistentObjectTableColumnModel tcm = new PersistentObjectTableColumnModel(Outcome.class);
		// The student column is added first and only when asked for; the five module, date and
		// status columns are always present.
		if (showStudent) {
			tcm.addColumn(new PersistentObjectTableColumn("enrolment.student.contact." + Contact.FULL_NAME, "Student"));
		}
		tcm.addColumn(new PersistentObjectTableColumn("module.nationalCode", "Code"));
		tcm.addColumn(new PersistentObjectTableColumn("module.title", "Module"));
		tcm.addColumn(new PersistentObjectTableColumn(START_DATE_PROPERTY, "Start"));
		tcm.addColumn(new PersistentObjectTableColumn(END_DATE_PROPERTY, "End"));
		tcm.addColumn(new PersistentObjectTableColumn(STATUS_PROPERTY, "Status"));
		return tcm;
	}

	/**
	 * Returns null for any key without a fixed choice list; the status map is built fresh on each
	 * call, unlike the shared unmodifiable delivery mode map.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (DELIVERY_MODE_PROPERTY.equals(key)) {
			return DELIVERY_MODES;
		} else if (STATUS_CHOICE.equals(key)) {
			return OutcomeStatus.getValuesAsMap();
		}
		return null;
	}

	@Override
	public Object getValueForKey(String key) {
		if (STATUS_CHOICE.equals(key)) {
			return getStatus();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (STATUS_CHOICE.equals(key)) {
			// The cast throws ClassCastException if anything but an OutcomeStatus or null is
			// passed.
			setStatus((OutcomeStatus) value);
		} else {
			super.setValueForKey(key, value);
		}
	}
}

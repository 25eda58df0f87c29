/*
 * Cayenne entity class for tutor-to-class records, extended with a selection flag that lives only
 * in memory and is also readable through getValueForKey under the key
 * courseClassTutor_is_selected.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseClassTutor;

import java.util.Set;

public class CourseClassTutor extends _CourseClassTutor {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CourseClassTutor._PropertyKeys;

	/**
	 * Client-side selection in the editor lists; not stored.
	 */
	private transient boolean isSelected;

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		// Null and FALSE both clear the flag and only Boolean.TRUE sets it, so the getter never
		// returns null.
		this.isSelected = Boolean.TRUE.equals(isSelected);
	}

	@Override
	public Object getValueForKey(String key) {
		if ("courseClassTutor_is_selected".equals(key)) {
			return getIsSelected();
		}
		return super.getValueForKey(key);
	}
}

package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactRelationType;

import java.util.Set;

public class ContactRelationType extends _ContactRelationType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactRelationType._PropertyKeys;

	/**
	 * Client-side selection in the editor lists; not stored.
	 */
	private transient boolean isSelected;

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = Boolean.TRUE.equals(isSelected);
	}
}

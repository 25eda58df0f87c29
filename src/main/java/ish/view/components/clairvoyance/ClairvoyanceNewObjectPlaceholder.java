package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.glue.PersistentObject;

/**
 * The "New..." row that follows the results of a clairvoyance list: choosing it asks for a new
 * record, made from the text entered in the field. It stands among the list's records, so it is a
 * persistent object, though it never joins a context.
 */
public class ClairvoyanceNewObjectPlaceholder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String enteredValue;

	public String getEnteredValue() {
		return enteredValue;
	}

	public void setEnteredValue(String enteredValue) {
		this.enteredValue = enteredValue;
	}
}

/*
 * Carries a ValidationResult as the event value, with no property key.
 */
package ish.event;

import ish.validation.ValidationResult;

public class ValidationChangeEvent extends CustomEvent {
	private static final long serialVersionUID = 1L;
	public ValidationChangeEvent(Object source, ValidationResult result) {
		super(source, null, result);
	}
}

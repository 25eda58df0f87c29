/*
 * A failure that ValidationResult files as a warning, so it is listed and shown but does not make
 * hasFailures true.
 */
package ish.validation;

public class ValidationWarning extends ValidationFailure {
	private static final long serialVersionUID = 1L;

	public ValidationWarning(Object source, String property, Object error) {
		super(source, property, error);
	}

	public static ValidationWarning validationWarning(Object source, String property, Object error) {
		return new ValidationWarning(source, property, error);
	}
}

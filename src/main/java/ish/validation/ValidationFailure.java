/*
 * A Cayenne bean validation failure recording the source object, the property and the error; the
 * static factory only calls the constructor.
 */
package ish.validation;

import org.apache.cayenne.validation.BeanValidationFailure;

public class ValidationFailure extends BeanValidationFailure {
	private static final long serialVersionUID = 1L;

	public ValidationFailure(Object source, String property, Object error) {
		super(source, property, error);
	}

	public static ValidationFailure validationFailure(Object source, String property, Object error) {
		return new ValidationFailure(source, property, error);
	}
}

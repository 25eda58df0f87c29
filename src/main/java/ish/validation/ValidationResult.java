package ish.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.util.Util;
import org.apache.cayenne.validation.ValidationFailure;

/**
 * Cayenne validation result that also holds warnings, which are shown but do not count as
 * failures, and remembers which (object, class) validations already ran into it.
 */
public class ValidationResult extends org.apache.cayenne.validation.ValidationResult {
	private static final long serialVersionUID = 1L;

	private List<ValidationFailure> failureList = new ArrayList<ValidationFailure>();

	private List<ValidationWarning> warnings = new ArrayList<ValidationWarning>();

	private transient Map<Object, Set<Class<?>>> validated;

	public ValidationResult() {
		super();
	}

	/**
	 * A warning added as a failure is kept as a warning.
	 */
	@Override
	public void addFailure(ValidationFailure failure) {
		if (failure instanceof ValidationWarning) {
			warnings.add((ValidationWarning) failure);
		} else {
			failureList.add(failure);
		}
	}

	@Override
	public List<ValidationFailure> getFailures() {
		return Collections.unmodifiableList(failureList);
	}

	@Override
	public List<ValidationFailure> getFailures(Object source) {
		List<ValidationFailure> result = new ArrayList<ValidationFailure>();
		for (ValidationFailure failure : failureList) {
			if (Util.nullSafeEquals(source, failure.getSource())) {
				result.add(failure);
			}
		}
		return result;
	}

	@Override
	public boolean hasFailures() {
		return !failureList.isEmpty();
	}

	@Override
	public String toString() {
		return "failures=" + failureList + " warnings=" + warnings;
	}

	@Override
	public boolean hasFailures(Object source) {
		return !getFailures(source).isEmpty();
	}

	public void addWarning(ValidationWarning warning) {
		warnings.add(warning);
	}

	public List<ValidationWarning> getWarnings() {
		return Collections.unmodifiableList(warnings);
	}

	public boolean hasWarnings() {
		return !warnings.isEmpty();
	}

	/**
	 * Adds the failures and warnings of another result.
	 */
	public void addAll(org.apache.cayenne.validation.ValidationResult result) {
		if (result == null) {
			return;
		}
		for (ValidationFailure failure : result.getFailures()) {
			addFailure(failure);
		}
		if (result instanceof ValidationResult) {
			warnings.addAll(((ValidationResult) result).warnings);
		}
	}

	/**
	 * The first failure, else the first warning, for the property key. Only failures of this
	 * package carry a key that can be matched.
	 */
	public ish.validation.ValidationFailure getIshFailureForKey(String key) {
		if (key == null) {
			return null;
		}
		for (ValidationFailure failure : getFailures()) {
			if (failure instanceof ish.validation.ValidationFailure && key.equals(((ish.validation.ValidationFailure) failure).getProperty())) {
				return (ish.validation.ValidationFailure) failure;
			}
		}
		for (ValidationWarning warning : warnings) {
			if (key.equals(warning.getProperty())) {
				return warning;
			}
		}
		return null;
	}

	/**
	 * Removes the failures and warnings of the source on the property key.
	 */
	public void removeFailure(Object source, String key) {
		Iterator<ValidationFailure> it = failureList.iterator();
		while (it.hasNext()) {
			if (matches(it.next(), source, key)) {
				it.remove();
			}
		}
		Iterator<ValidationWarning> wit = warnings.iterator();
		while (wit.hasNext()) {
			if (matches(wit.next(), source, key)) {
				wit.remove();
			}
		}
	}

	private static boolean matches(ValidationFailure failure, Object source, String key) {
		return failure instanceof ish.validation.ValidationFailure && Util.nullSafeEquals(source, failure.getSource())
				&& (key == null ? ((ish.validation.ValidationFailure) failure).getProperty() == null : key.equals(((ish.validation.ValidationFailure) failure).getProperty()));
	}

	/**
	 * True when the object was already validated at the level of the class into this result;
	 * otherwise marks it validated and returns false, so each level runs once per result.
	 */
	public boolean isValidated(Object object, Class<?> level) {
		if (validated == null) {
			validated = new IdentityHashMap<Object, Set<Class<?>>>();
		}
		Set<Class<?>> levels = validated.get(object);
		if (levels == null) {
			levels = new HashSet<Class<?>>();
			validated.put(object, levels);
		}
		return !levels.add(level);
	}
}

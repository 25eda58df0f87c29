/*
 * Checks ValidationResult as a collector of failures and warnings: warnings are kept apart from
 * failures, a lookup by property key prefers a failure over a warning, merging one result into
 * another leaves the source untouched, entries are removed by record and property, and each result
 * remembers which record and level pairs it has already validated. Each test builds its own
 * results, so nothing carries over between them.
 */
package ish.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationResultTest {

	@Test
	public void warningsDoNotCountAsFailures() {
		ValidationResult result = new ValidationResult();
		ValidationWarning warning = ValidationWarning.validationWarning(this, "total", "Deny payment for this item.");
		// A warning alone still answers the lookup by key, but it must not make the result count
		// as failed.
		result.addWarning(warning);
		assertFalse(result.hasFailures());
		assertTrue(result.hasWarnings());
		assertSame(warning, result.getIshFailureForKey("total"));

		ValidationFailure failure = ValidationFailure.validationFailure(this, "total", "Please enter the total.");
		result.addFailure(failure);
		assertTrue(result.hasFailures());
		// a failure on the key wins over a warning on it
		assertSame(failure, result.getIshFailureForKey("total"));
		assertNull(result.getIshFailureForKey("name"));
	}

	@Test
	public void addAllAndRemoveFailure() {
		Object record = new Object();
		ValidationResult child = new ValidationResult();
		child.addFailure(ValidationFailure.validationFailure(record, "student", "Please choose a student."));
		child.addFailure(ValidationFailure.validationFailure(record, "fee", "Please enter the fee."));
		child.addWarning(ValidationWarning.validationWarning(record, "student", "Check the student."));

		ValidationResult result = new ValidationResult();
		result.addAll(child);
		// Only the two failures are counted here; the warning on the same record is held apart
		// from getFailures.
		assertEquals(2, result.getFailures().size());

		// Removal matches both the record and the property, so the failure on "fee" of the same
		// record stays.
		result.removeFailure(record, "student");
		assertEquals(1, result.getFailures().size());
		assertEquals("fee", ((ValidationFailure) result.getFailures().get(0)).getProperty());
		// Once the student entries are removed, the merged result holds no warning on either key.
		assertFalse(result.hasWarnings());
		// the merged result is a copy: the child keeps its own
		assertEquals(2, child.getFailures().size());
	}

	@Test
	public void eachLevelIsValidatedOncePerResult() {
		Object record = new Object();
		ValidationResult result = new ValidationResult();
		// The first ask records the pair and answers false; asking again for the same record and
		// level answers true.
		assertFalse(result.isValidated(record, String.class));
		assertTrue(result.isValidated(record, String.class));
		// The memory is kept per record, per level and per result, so changing any one of them
		// (another class, another object, a fresh result) answers false again.
		assertFalse(result.isValidated(record, Object.class));
		assertFalse(result.isValidated(new Object(), String.class));
		assertFalse(new ValidationResult().isValidated(record, String.class));
	}
}

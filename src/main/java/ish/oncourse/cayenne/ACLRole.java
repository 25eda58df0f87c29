/*
 * Access role owning a set of access keys. Validation requires a name and ties enrolment rights to
 * contact rights. getAccessKeyForKeyCode is the lookup used both here and by the cross-key checks
 * in ACLAccessKey.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ACLRole;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * oncourse cms
 */
public class ACLRole extends _ACLRole
{
	private static final long serialVersionUID = 1L;
	
    public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_PropertyKeys);
	/**
	 * @return the entity name
	 */
	@Override
	public String getEntityName()
	{
		return "Access Role";
	}	

	
	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Returns early when this result has already validated this role, so its failures are
		// added once.
		if (validationResult instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) validationResult).isValidated(this, ACLRole.class)) {
			return;
		}
		
		super.validateForSave(validationResult);
		
		// An empty name fails; a name of only spaces passes.
		if (getName() == null || getName().length() == 0)
		{
			validationResult.addFailure(ValidationFailure.validationFailure(this, "name", "Role must have a name."));
		}
		
		// mask bits: 1 view, 2 create, 4 edit, 8 delete, 16 print
		ACLAccessKey enrolmentKey = getAccessKeyForKeyCode(KeyCode.ENROLMENT);
		ACLAccessKey contactKey = getAccessKeyForKeyCode(KeyCode.CONTACT);
		if (enrolmentKey != null && enrolmentKey.canSomething() &&
			(contactKey == null || (!contactKey.canView() && !contactKey.canCreate()))) {

			// Fails when this role has any enrolment bit but neither contact view nor contact
			// create.
			validationResult.addFailure(ValidationFailure.validationFailure(this, ish.oncourse.cayenne.ACLAccessKey.HUMAN_READABLE_NAME, "Requires contact edit and create rights." ));
		}

	}
	
	/**
	 * Linear scan comparing keycodes by identity. It returns the first match, or null when the
	 * role has no key for that code.
	 */
	public ACLAccessKey getAccessKeyForKeyCode(KeyCode keycode)
	{
		for (ACLAccessKey key : getAccessKeys()) {
			if (key.getKeycode() == keycode) {
				return key;
			}
		}
		
		return null;
	}
}

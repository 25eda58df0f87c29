package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._WaitingList;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * A WaitingList is a request for a student to join a particular course.
 */
public class WaitingList extends _WaitingList
{

	/**
	 * Serialization version for this entity class.
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(WaitingList.class);

	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_PropertyKeys);
	
	private boolean isCreated;

	@Override
	public void onEntityCreation()
	{
		super.onEntityCreation();
		isCreated = true;
	}

	@Override
	public void onEntityModification()
	{
		super.onEntityModification();
		// only stamp the modification date when the entity was not created
		// within the same cycle
		if (!isCreated)
		{
			setValueForKey("modifiedOn", new Date());
		}
	}

	@Override
	public void validateForSave(ValidationResult result)
	{

		// When an ish ValidationResult already reports this object as validated for WaitingList,
		// return early so the course and student failures are not added twice.
		if ((result instanceof ish.validation.ValidationResult) && ((ish.validation.ValidationResult) result).isValidated(this, WaitingList.class))
		{
			return;
		}

		// Superclass checks run first; the checks below only add failures, so every missing field
		// is reported together.
		super.validateForSave(result);

		// check that a course is set
		if (this.getCourse() == null)
		{
			result.addFailure(ValidationFailure.validationFailure(this, "course", "A course must be chosen."));
		}

		// check that a student is set
		if (this.getStudent() == null)
		{
			result.addFailure(ValidationFailure.validationFailure(this, "student", "A student must be linked to this waiting list item."));
		}

	}

	@Override
	public void validateForDelete(ValidationResult result)
	{
		super.validateForDelete(result);
	}

	@Override
	public boolean canBeDeletedFromDatabase()
	{
		// Waiting list entries can always be deleted.
		return true;
	}
	
	/**
	 * Allows for sorting on a property that doesn't directly map onto a column.
	 */
	public static List<Ordering> getOrderingsForKey(String key, Boolean ascending)
	{

		if ("student.contact.contactName".equals(key))
		{
			// Sort by last name first and then first name
			List<Ordering> orderings = new ArrayList<Ordering>();
			// Last name, then first name, both case-insensitive and in the same direction.
			// ascending must not be null, since unboxing it throws NullPointerException.
			orderings.add(new Ordering("student.contact.lastName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
			orderings.add(new Ordering("student.contact.firstName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));


			return orderings;
		}
		else
		{
			return null;
		}
	}
}

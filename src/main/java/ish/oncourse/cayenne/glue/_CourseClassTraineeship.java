/*
 * An abstract persistent entity base that holds four text fields, four Money amounts and three
 * to-one links (contact, course class, supervisor) to other entities. Every typed getter first
 * asks the attached object context to prepare the property for access. Every scalar setter reads
 * the old value, stores the new one and reports both to the context with propertyChanged. Link
 * setters first swap the target for its instance in this object's own context, then store it in a
 * ValueHolder. String-keyed methods route each known key name to the matching typed getter or
 * setter and pass other keys to PersistentObject; validateForSave caps the four text fields at 100
 * characters.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseClassTraineeship extends PersistentObject implements KeyCoding
{
	private static final long serialVersionUID = 1L;

	/**
	 * Property names shared by the context notifications, the key-coding dispatch,
	 * getDataTypeForKey and the validation failures, so a rename must keep all of these in step.
	 */
	public static final String BOOKING_ID_PROPERTY = "bookingId";
	public static final String EMPLOYER_CONTRIBUTION_PROPERTY = "employerContribution";
	public static final String FINAL_EXPORT_ID_PROPERTY = "finalExportId";
	public static final String FUNDING_CONTRIBUTION_PROPERTY = "fundingContribution";
	public static final String INITIAL_EXPORT_ID_PROPERTY = "initialExportId";
	public static final String MIDWAY_EXPORT_ID_PROPERTY = "midwayExportId";
	public static final String OTHER_CONTRIBUTION_PROPERTY = "otherContribution";
	public static final String STUDENT_ENROLMENT_FEE_PROPERTY = "studentEnrolmentFee";
	public static final String CONTACT_PROPERTY = "contact";
	public static final String COURSE_CLASS_PROPERTY = "courseClass";
	public static final String SUPERVISOR_PROPERTY = "supervisor";

	public static final Set<String> _PropertyKeys;
	static
	{
		// A LinkedHashSet keeps the keys in declaration order, and the unmodifiable wrapper stops
		// callers from changing the shared static set.
		Set<String> set = new LinkedHashSet<>();
		set.add(BOOKING_ID_PROPERTY);
		set.add(EMPLOYER_CONTRIBUTION_PROPERTY);
		set.add(FINAL_EXPORT_ID_PROPERTY);
		set.add(FUNDING_CONTRIBUTION_PROPERTY);
		set.add(INITIAL_EXPORT_ID_PROPERTY);
		set.add(MIDWAY_EXPORT_ID_PROPERTY);
		set.add(OTHER_CONTRIBUTION_PROPERTY);
		set.add(STUDENT_ENROLMENT_FEE_PROPERTY);
		set.add(CONTACT_PROPERTY);
		set.add(COURSE_CLASS_PROPERTY);
		set.add(SUPERVISOR_PROPERTY);

		_PropertyKeys = Collections.unmodifiableSet(set);
	}

	private String bookingId;
	private Money employerContribution;
	private String finalExportId;
	private Money fundingContribution;
	private String initialExportId;
	private String midwayExportId;
	private Money otherContribution;
	private Money studentEnrolmentFee;

	/**
	 * The to-one links are kept in ValueHolders, and the getters read them through getValue, so a
	 * holder must be in place before the first get or set.
	 */
	private ValueHolder contact = null;
	private ValueHolder courseClass = null;
	private ValueHolder supervisor = null;

	public String getBookingId()
	{
		// While attached to a context, the property is prepared for access first, so the field
		// read below holds the loaded value; a detached object just returns the field as it
		// stands.
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, BOOKING_ID_PROPERTY, false);
		}
		return bookingId;
	}

	public void setBookingId(String bookingId)
	{
		// The object is prepared before the old value is captured, so the previous value passed to
		// propertyChanged is the loaded one.
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, BOOKING_ID_PROPERTY, false);
		}

		String previousBookingId = this.bookingId;
		this.bookingId = bookingId;

		if (objectContext != null)
		{
			// Reporting the old and new value is how the context learns that this attribute
			// changed; a write made while detached is not reported.
			objectContext.propertyChanged(this, BOOKING_ID_PROPERTY, previousBookingId, bookingId);
		}
	}

	public Money getEmployerContribution()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, EMPLOYER_CONTRIBUTION_PROPERTY, false);
		}
		return employerContribution;
	}

	public void setEmployerContribution(Money employerContribution)
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, EMPLOYER_CONTRIBUTION_PROPERTY, false);
		}

		Money previousEmployerContribution = this.employerContribution;
		this.employerContribution = employerContribution;

		if (objectContext != null)
		{
			objectContext.propertyChanged(this, EMPLOYER_CONTRIBUTION_PROPERTY, previousEmployerContribution, employerContribution);
		}
	}

	public String getFinalExportId()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, FINAL_EXPORT_ID_PROPERTY, false);
		}
		return finalExportId;
	}

	public void setFinalExportId(String finalExportId)
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, FINAL_EXPORT_ID_PROPERTY, false);
		}

		String previousFinalExportId = this.finalExportId;
		this.finalExportId = finalExportId;

		if (objectContext != null)
		{
			objectContext.propertyChanged(this, FINAL_EXPORT_ID_PROPERTY, previousFinalExportId, finalExportId);
		}
	}

	public Money getFundingContribution()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, FUNDING_CONTRIBUTION_PROPERTY, false);
		}
		return fundingContribution;
	}

	public void setFundingContribution(Money fundingContribution)
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, FUNDING_CONTRIBUTION_PROPERTY, false);
		}

		Money previousFundingContribution = this.fundingContribution;
		this.fundingContribution = fundingContribution;

		if (objectContext != null)
		{
			objectContext.propertyChanged(this, FUNDING_CONTRIBUTION_PROPERTY, previousFundingContribution, fundingContribution);
		}
	}

	public String getInitialExportId()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, INITIAL_EXPORT_ID_PROPERTY, false);
		}
		return initialExportId;
	}

	public void setInitialExportId(String initialExportId)
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, INITIAL_EXPORT_ID_PROPERTY, false);
		}

		String previousInitialExportId = this.initialExportId;
		this.initialExportId = initialExportId;

		if (objectContext != null)
		{
			objectContext.propertyChanged(this, INITIAL_EXPORT_ID_PROPERTY, previousInitialExportId, initialExportId);
		}
	}

	public String getMidwayExportId()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, MIDWAY_EXPORT_ID_PROPERTY, false);
		}
		return midwayExportId;
	}

	public void setMidwayExportId(String midwayExportId)
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, MIDWAY_EXPORT_ID_PROPERTY, false);
		}

		String previousMidwayExportId = this.midwayExportId;
		this.midwayExportId = midwayExportId;

		if (objectContext != null)
		{
			objectContext.propertyChanged(this, MIDWAY_EXPORT_ID_PROPERTY, previousMidwayExportId, midwayExportId);
		}
	}

	public Money getOtherContribution()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, OTHER_CONTRIBUTION_PROPERTY, false);
		}
		return otherContribution;
	}

	public void setOtherContribution(Money otherContribution)
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, OTHER_CONTRIBUTION_PROPERTY, false);
		}

		Money previousOtherContribution = this.otherContribution;
		this.otherContribution = otherContribution;

		if (objectContext != null)
		{
			objectContext.propertyChanged(this, OTHER_CONTRIBUTION_PROPERTY, previousOtherContribution, otherContribution);
		}
	}

	public Money getStudentEnrolmentFee()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, STUDENT_ENROLMENT_FEE_PROPERTY, false);
		}
		return studentEnrolmentFee;
	}

	public void setStudentEnrolmentFee(Money studentEnrolmentFee)
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, STUDENT_ENROLMENT_FEE_PROPERTY, false);
		}

		Money previousStudentEnrolmentFee = this.studentEnrolmentFee;
		this.studentEnrolmentFee = studentEnrolmentFee;

		if (objectContext != null)
		{
			objectContext.propertyChanged(this, STUDENT_ENROLMENT_FEE_PROPERTY, previousStudentEnrolmentFee, studentEnrolmentFee);
		}
	}

	public Contact getContact()
	{
		if (objectContext != null)
		{
			// Link properties pass true as the third argument, while plain attributes pass false.
			objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
		}
		return (Contact) this.contact.getValue();
	}

	public void setContact(Contact contact)
	{
		// A non-null target is first resolved by ObjectId into this object's own context, so the
		// stored link refers to an instance of the same context as this object.
		if (contact != null)
		{
			contact = (Contact) getObjectContext().localObject(contact.getObjectId(), null);
		}

		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
		}

		// Unlike the scalar setters, no propertyChanged call is made here; the value goes straight
		// into the holder.
		this.contact.setValue(contact);
	}

	public CourseClass getCourseClass()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
		}
		return (CourseClass) this.courseClass.getValue();
	}

	public void setCourseClass(CourseClass courseClass)
	{
		if (courseClass != null)
		{
			courseClass = (CourseClass) getObjectContext().localObject(courseClass.getObjectId(), null);
		}

		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
		}

		this.courseClass.setValue(courseClass);
	}

	public Contact getSupervisor()
	{
		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, SUPERVISOR_PROPERTY, true);
		}
		return (Contact) this.supervisor.getValue();
	}

	/**
	 * Supervisor is a second Contact link with its own holder, so setting it leaves the contact
	 * link unchanged and the other way round.
	 */
	public void setSupervisor(Contact contact)
	{
		if (contact != null)
		{
			contact = (Contact) getObjectContext().localObject(contact.getObjectId(), null);
		}

		if (objectContext != null)
		{
			objectContext.prepareForAccess(this, SUPERVISOR_PROPERTY, true);
		}

		this.supervisor.setValue(contact);
	}

	/**
	 * Returns the same shared unmodifiable set on each call, holding this class's eleven property
	 * names.
	 */
	public static Set<String> getEntityPropertyKeys()
	{
		return _PropertyKeys;
	}

	/**
	 * Maps a property name to its Java type by matching the name against each constant; the
	 * supervisor link reports Contact, like the contact link.
	 */
	public static Class<?> getDataTypeForKey(String key)
	{
		if (BOOKING_ID_PROPERTY.equals(key))
		{
			return String.class;
		}

		if (EMPLOYER_CONTRIBUTION_PROPERTY.equals(key))
		{
			return Money.class;
		}

		if (FINAL_EXPORT_ID_PROPERTY.equals(key))
		{
			return String.class;
		}

		if (FUNDING_CONTRIBUTION_PROPERTY.equals(key))
		{
			return Money.class;
		}

		if (INITIAL_EXPORT_ID_PROPERTY.equals(key))
		{
			return String.class;
		}

		if (MIDWAY_EXPORT_ID_PROPERTY.equals(key))
		{
			return String.class;
		}

		if (OTHER_CONTRIBUTION_PROPERTY.equals(key))
		{
			return Money.class;
		}

		if (STUDENT_ENROLMENT_FEE_PROPERTY.equals(key))
		{
			return Money.class;
		}

		if (CONTACT_PROPERTY.equals(key))
		{
			return Contact.class;
		}

		if (COURSE_CLASS_PROPERTY.equals(key))
		{
			return CourseClass.class;
		}

		if (SUPERVISOR_PROPERTY.equals(key))
		{
			return Contact.class;
		}

		// Unknown names, null included, fall through to the parent's lookup.
		return PersistentObject.getDataTypeForKey(key);
	}

	/**
	 * Writes a value by property name, but first skips the write when the new value matches the
	 * current one, so no accessor runs and the context records no change.
	 */
	@Override
	public void setValueForKey(String key, Object value)
	{
		// Don't call any accessors if there is no property key to set
		if (key == null)
		{
			return;
		}

		// if value is the same - return immediatly
		if ((value != null) && (getValueForKey(key) != null))
		{
			// BigDecimal values are compared with compareTo, which ignores scale: with 1.0 stored
			// and 1.00 passed in, compareTo gives 0 and the method returns without writing.
			if (value instanceof BigDecimal)
			{
				if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0)
				{
					return;
				}
			}
			else if (value instanceof Integer)
			{
				if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0)
				{
					return;
				}
			}
			else if (value instanceof String)
			{
				if (((String) value).equals(getValueForKey(key)))
				{
					return;
				}
			}
			else if (value instanceof Date)
			{
				if (((Date) value).compareTo((Date) getValueForKey(key)) == 0)
				{
					return;
				}
			}
		}
		else if ((value == null) && (getValueForKey(key) == null))
		{
			// Both the new and the current value are null, so there is nothing to change.
			return;
		}

		// Past the equality check, each known name is sent to its typed setter, and the value is
		// cast to that property's type.
		if (BOOKING_ID_PROPERTY.equals(key))
		{
			setBookingId((String) value);
			return;
		}

		if (EMPLOYER_CONTRIBUTION_PROPERTY.equals(key))
		{
			setEmployerContribution((Money) value);
			return;
		}

		if (FINAL_EXPORT_ID_PROPERTY.equals(key))
		{
			setFinalExportId((String) value);
			return;
		}

		if (FUNDING_CONTRIBUTION_PROPERTY.equals(key))
		{
			setFundingContribution((Money) value);
			return;
		}

		if (INITIAL_EXPORT_ID_PROPERTY.equals(key))
		{
			setInitialExportId((String) value);
			return;
		}

		if (MIDWAY_EXPORT_ID_PROPERTY.equals(key))
		{
			setMidwayExportId((String) value);
			return;
		}

		if (OTHER_CONTRIBUTION_PROPERTY.equals(key))
		{
			setOtherContribution((Money) value);
			return;
		}

		if (STUDENT_ENROLMENT_FEE_PROPERTY.equals(key))
		{
			setStudentEnrolmentFee((Money) value);
			return;
		}

		if (CONTACT_PROPERTY.equals(key))
		{
			setContact((Contact) value);
			return;
		}

		if (COURSE_CLASS_PROPERTY.equals(key))
		{
			setCourseClass((CourseClass) value);
			return;
		}

		if (SUPERVISOR_PROPERTY.equals(key))
		{
			setSupervisor((Contact) value);
			return;
		}

		// Names this class does not declare are handled by PersistentObject's key coding.
		super.setValueForKey(key, value);
	}

	/**
	 * Reads a value by property name through the typed getters, so key-based reads also prepare
	 * the property for access.
	 */
	@Override
	public Object getValueForKey(String key)
	{
		if (BOOKING_ID_PROPERTY.equals(key))
		{
			return getBookingId();
		}

		if (EMPLOYER_CONTRIBUTION_PROPERTY.equals(key))
		{
			return getEmployerContribution();
		}

		if (FINAL_EXPORT_ID_PROPERTY.equals(key))
		{
			return getFinalExportId();
		}

		if (FUNDING_CONTRIBUTION_PROPERTY.equals(key))
		{
			return getFundingContribution();
		}

		if (INITIAL_EXPORT_ID_PROPERTY.equals(key))
		{
			return getInitialExportId();
		}

		if (MIDWAY_EXPORT_ID_PROPERTY.equals(key))
		{
			return getMidwayExportId();
		}

		if (OTHER_CONTRIBUTION_PROPERTY.equals(key))
		{
			return getOtherContribution();
		}

		if (STUDENT_ENROLMENT_FEE_PROPERTY.equals(key))
		{
			return getStudentEnrolmentFee();
		}

		if (CONTACT_PROPERTY.equals(key))
		{
			return getContact();
		}

		if (COURSE_CLASS_PROPERTY.equals(key))
		{
			return getCourseClass();
		}

		if (SUPERVISOR_PROPERTY.equals(key))
		{
			return getSupervisor();
		}

		// Names this class does not declare, null included, are looked up by PersistentObject.
		return super.getValueForKey(key);
	}

	/**
	 * Adds a value to a list-valued property unless an equal element, by equals, is already in the
	 * list.
	 */
	@Override
	public void addValueForKey(String key, Object value)
	{
		// avoid doubled "adds"
		if (key == null)
		{
			return;
		}

		// The key's current value is read and used as a List; when it is null there is nothing to
		// compare, and the add goes ahead.
		List v = (List) getValueForKey(key);

		if (v != null)
		{
			for (int i = 0; i < v.size(); i++)
			{
				// The first match ends the method, so a value already in the list is never added a
				// second time.
				if (v.get(i).equals(value))
				{
					return;
				}
			}
		}

		// The add itself is left to PersistentObject.
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value)
	{
		// A null key is dropped before PersistentObject is asked to remove anything.
		if (key == null)
		{
			return;
		}

		super.removeValueForKey(key, value);
	}

	/**
	 * Adds one failure to the result for each of the four text fields that is longer than 100
	 * characters, then runs the parent's validation on the same result.
	 */
	@Override
	public void validateForSave(ValidationResult result)
	{
		// Null passes, and so does a value of exactly 100 characters; a 101-character booking id
		// adds one failure.
		if (getBookingId() != null && getBookingId().length() > 100)
		{
			result.addFailure(ValidationFailure.validationFailure(this, BOOKING_ID_PROPERTY, "The maximum width for this field is 100."));
		}

		if (getFinalExportId() != null && getFinalExportId().length() > 100)
		{
			result.addFailure(ValidationFailure.validationFailure(this, FINAL_EXPORT_ID_PROPERTY, "The maximum width for this field is 100."));
		}

		if (getInitialExportId() != null && getInitialExportId().length() > 100)
		{
			result.addFailure(ValidationFailure.validationFailure(this, INITIAL_EXPORT_ID_PROPERTY, "The maximum width for this field is 100."));
		}

		if (getMidwayExportId() != null && getMidwayExportId().length() > 100)
		{
			result.addFailure(ValidationFailure.validationFailure(this, MIDWAY_EXPORT_ID_PROPERTY, "The maximum width for this field is 100."));
		}

		// The parent's checks run even when failures were already added above, so one save attempt
		// reports all of them together.
		super.validateForSave(result);
	}
}

/*
 * Discount entity holding the rules for when a discount applies and how much it removes.
 * getApplicableDiscounts filters a class's discounts by date window, and isStudentEligibile checks
 * a student against each restriction that is set. discountValue turns a price into an amount
 * bounded by discountMin and discountMax. Course classes are reached through DiscountCourseClass
 * join records and are added or removed from the class side.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._Discount;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public class Discount extends _Discount {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Discount._PropertyKeys;

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// This goes through the override below, which also stores null as zero; the check keeps
		// any amount set before creation.
		if (getDiscountDollar() == null) {
			setDiscountDollar(Money.ZERO);
		}
		// the window shows the Promotional code box unticked, which is isConcession true
		if (getIsConcession() == null) {
			setIsConcession(Boolean.TRUE);
		}
	}

	@Override
	public void setDiscountDollar(Money discountDollar) {
		// A null amount is stored as zero.
		super.setDiscountDollar(discountDollar == null ? Money.ZERO : discountDollar);
	}

	/**
	 * @return the class's discounts which are valid today
	 */
	public static List<Discount> getApplicableDiscounts(CourseClass courseClass) {
		List<Discount> result = new ArrayList<Discount>();
		Date now = new Date();
		for (Discount d : courseClass.getDiscounts()) {
			// Both ends are inclusive and a null end is open, so an undated discount is always
			// returned and one whose validTo equals now still counts.
			if ((d.getValidFrom() == null || !d.getValidFrom().after(now)) && (d.getValidTo() == null || !d.getValidTo().before(now))) {
				result.add(d);
			}
		}
		return result;
	}

	public List<CourseClass> getCourseClasses() {
		// Builds a new list from the join records and skips any record without a class, so
		// changing the list changes nothing stored.
		List<CourseClass> classes = new ArrayList<CourseClass>();
		for (DiscountCourseClass dcc : getDiscountCourseClasses()) {
			if (dcc.getCourseClass() != null) {
				classes.add(dcc.getCourseClass());
			}
		}
		return classes;
	}

	@Override
	public Object getValueForKey(String key) {
		if ("courseClasses".equals(key)) {
			return getCourseClasses();
		}
		return super.getValueForKey(key);
	}

	public void addToCourseClasses(CourseClass courseClass) {
		courseClass.addToDiscounts(this);
	}

	public void removeFromCourseClasses(CourseClass courseClass) {
		courseClass.removeFromDiscounts(this);
	}

	/**
	 * @return the postcodes of studentPostcode, separated by commas or spaces
	 */
	public List<String> getStudentPostcodes() {
		List<String> postcodes = new ArrayList<String>();
		if (getStudentPostcode() != null) {
			// A run of commas and whitespace counts as one separator, so "2000, 2010  3000" gives
			// three postcodes; a leading separator yields an empty first piece, which the length
			// check drops.
			for (String p : getStudentPostcode().split("[,\\s]+")) {
				if (p.length() > 0) {
					postcodes.add(p);
				}
			}
		}
		return postcodes;
	}

	/**
	 * A student is eligible when he meets each restriction set on the discount: postcode, age
	 * ("&lt;25" or "&gt;60"), concession type and membership.
	 */
	public boolean isStudentEligibile(Student student) {
		if (student == null || student.getContact() == null) {
			return false;
		}
		Contact contact = student.getContact();
		List<String> postcodes = getStudentPostcodes();
		// An empty list means no postcode restriction; otherwise the contact's postcode must equal
		// an entry exactly, and a contact without one fails.
		if (postcodes.size() > 0 && !postcodes.contains(contact.getPostcode())) {
			return false;
		}
		// A length above one needs a sign and at least one more character. For "<25" the limit is
		// 25, so age 25 fails and age 24 passes. Text after the sign that is not a number throws
		// NumberFormatException.
		if (getStudentAge() != null && getStudentAge().trim().length() > 1) {
			String age = getStudentAge().trim();
			if (contact.getBirthDate() == null) {
				return false;
			}
			int limit = Integer.parseInt(age.substring(1).trim());
			int years = ageOf(contact.getBirthDate());
			if (age.startsWith("<") && years >= limit) {
				return false;
			}
			if (age.startsWith(">") && years <= limit) {
				return false;
			}
		}
		if (getDiscountConcessionTypes().size() > 0) {
			boolean found = false;
			Date now = new Date();
			for (DiscountConcessionType dct : getDiscountConcessionTypes()) {
				for (StudentConcession sc : student.getConcessions()) {
					// Concession types are compared by identity, so both must be the same object;
					// a concession that expires exactly now does not count.
					if (sc.getConcessionType() == dct.getConcessionType() && (sc.getExpiresOn() == null || sc.getExpiresOn().after(now))) {
						found = true;
					}
				}
			}
			if (!found) {
				return false;
			}
		}
		if (getDiscountMemberships().size() > 0) {
			boolean found = false;
			for (DiscountMembership dm : getDiscountMemberships()) {
				for (Membership m : contact.getMemberships()) {
					if (m.getProduct() == dm.getMembershipProduct() && (m.getExpiryDate() == null || m.getExpiryDate().after(new Date()))) {
						found = true;
					}
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static int ageOf(Date birthDate) {
		Calendar birth = new GregorianCalendar();
		birth.setTime(birthDate);
		Calendar now = new GregorianCalendar();
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Subtracts a year when this year's birthday is still ahead: born on the 15th, and today
		// is the 14th of the same month, gives one less than the year difference.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return years;
	}

	/**
	 * @return the discount this gives on a price: a percentage of it, a dollar amount, or the
	 *         difference to the override fee; limited by discountMin and discountMax
	 */
	public Money discountValue(Money price) {
		Money value = Money.ZERO;
		if (DiscountType.PERCENT.equals(getDiscountType()) && getDiscountPercent() != null) {
			value = price.multiply(getDiscountPercent());
		} else if (DiscountType.DOLLAR.equals(getDiscountType()) && getDiscountDollar() != null) {
			value = getDiscountDollar();
		} else if (DiscountType.FEE_OVERRIDE.equals(getDiscountType()) && getDiscountDollar() != null) {
			// For a fee override, the discount is the amount that brings the price down to
			// discountDollar: a price of 100 with an override of 80 gives 20.
			value = price.subtract(getDiscountDollar());
		}
		if (getDiscountMin() != null && value.compareTo(getDiscountMin()) < 0) {
			value = getDiscountMin();
		}
		// A discountMax that is null, zero or negative means no cap. A value of 20 with
		// discountMax 15 becomes 15. The minimum is applied first, so a max below the min wins.
		if (getDiscountMax() != null && getDiscountMax().compareTo(Money.ZERO) > 0 && value.compareTo(getDiscountMax()) > 0) {
			value = getDiscountMax();
		}
		return value;
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns early when this result has already validated this discount as a Discount, so the
		// checks run once per result.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Discount.class)) {
			return;
		}
		super.validateForSave(result);
		if (getName() == null || getName().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "A discount must have a name."));
		}
		if (getDiscountType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DISCOUNT_TYPE_PROPERTY, "A discount must have a type."));
		}
	}
}

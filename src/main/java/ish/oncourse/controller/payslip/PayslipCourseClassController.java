package ish.oncourse.controller.payslip;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipCourseClassLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

/**
 * Groups payslip lines under one course class and supplies its date range and description.
 */
public class PayslipCourseClassController extends PayslipsGroupingController<CourseClass> {
	
	/**
	 * Key for the course class dates values.
	 */
	public static final String CLASS_DATES_KEY = "classDates";

	/**
	 * Key for the course class description values.
	 */
	public static final String CLASS_DESCRIPTION_KEY = "classDescription";

	/**
	 * Class dates date format default string.
	 */
	private static final String DATE_FORMAT_STRING = "EEE dd MMM";

	/**
	 * Class dates date format with year default string.
	 */
	private static final String DATE_FORMAT_WITH_YEAR_STRING = "EEE dd MMM yy";
	
	/**
	 * Key for the payslip headers values.
	 */
	public static final String SUBHEADINGS_DESCRIPTION_KEY = "subheadingsDescription";

	/**
	 * Returns date in needed representation.
	 * 
	 * @param date
	 * @param isWithYear if true show date with year otherwise without  
	 * @return textual representation of a date.
	 */
	private static String formattedDate(final Date date, final boolean isWithYear) {
		
		if (date == null) {
			// A null date gives an empty string rather than an exception.
			return "";
		} else if (!isWithYear) {
			// A new formatter is made on every call, so no formatter state is shared. The default
			// locale supplies day and month names.
			return new SimpleDateFormat(DATE_FORMAT_STRING).format(date);
		} else {
			return new SimpleDateFormat(DATE_FORMAT_WITH_YEAR_STRING).format(date);
		}
	}	
	
	/**
	 * Returns true if both dates in same year.
	 * @param firstDate - first date;
	 * @param secondDate - second date;
	 * @return true if both dates in same year.
	 */
	private static boolean isSameYear(final Date firstDate, final Date secondDate) {
		// Both dates must be non-null, because DateUtils.truncate throws IllegalArgumentException
		// on null. The years are compared in the default time zone.
		return DateUtils.truncate(firstDate, Calendar.YEAR).equals(DateUtils.truncate(secondDate, Calendar.YEAR));
	}
	

	/**
	 * Create payslip course class controller
	 * 
	 * @param parentController parentController
	 * @param context cayenne context
	 * @param parent view controller
	 * @param courseClass course class
	 */
	public PayslipCourseClassController(final ViewController parentController, final CayenneContext context, final ViewController parent, final CourseClass courseClass) throws IllegalStateException, NullPointerException {
		super(parentController, context, parent, courseClass, false);
	}
	
	
	/**
	 * @return class dates string.
	 */
	public String getClassDates() {
		
		final StringBuilder result = new StringBuilder();
		
		Date startDate = null;
		Date endDate = null;
		
		
		// Start and end are the first and last entries, in the order returned by getDatesFor. The
		// end stays null when there is only one date.
		final List<Date> dates = new ArrayList<Date>(getDatesFor());
		
		if (dates.size() > 0) {
			startDate = dates.get(0);
			if (dates.size() > 1) {
				endDate = dates.get(dates.size() - 1);
			}
		}
			
		if (startDate != null) {
			// The year goes on the start date only when it stands alone or when the year differs
			// from the end. In the same year the result reads "EEE dd MMM–EEE dd MMM yy";
			// otherwise both dates carry "yy".
			result.append(formattedDate(startDate, (endDate == null) || (!isSameYear(startDate, endDate))));
			
			if (endDate != null) {
				// An en dash with no spaces separates start and end.
				result.append('\u2013');
				result.append(formattedDate(endDate, true));
			}
		}
		
		return result.toString();
	}
	
	/**
	 * 
	 * @return class description text.
	 */
	public String getClassDescription() {
		final StringBuilder result = new StringBuilder();
		// Unique code, one space, then the course name. A null record or course throws
		// NullPointerException.
		result.append(getRecord().getUniqueCode()).append(' ');
		result.append(getRecord().getCourse().getName());
		return result.toString();
	}	
	
	
	@Override
	public String getEntityName() {
		return "Course class";
	}

	
	@Override
	public PayslipCourseClassLine getLineView() {
		return (PayslipCourseClassLine) super.getLineView();
	}
	
	@Override
	public String getRecordDescription() {
		return null;
	}

	@Override
	public void select() {
		return;
	}
	
	@Override
	public Object getValueForKey(String key) {
		if (CLASS_DATES_KEY.equals(key)) {
			return getClassDates();
		} else if (CLASS_DESCRIPTION_KEY.equals(key)) {
			return getClassDescription();
		}else {
			return super.getValueForKey(key);
		}
	}	
	
	@Override
	protected void init() {
		// The line view has to be in place before super.init() runs.
		setLineView(new PayslipCourseClassLine(this));
		super.init();
	}	
}

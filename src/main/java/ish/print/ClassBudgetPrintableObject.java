/*
 * Turns a list of course classes into sorted report rows for a class budget printout.
 * getPrintableObjects wraps each class, sets its category, subcategory, start status, profit
 * percent and suppress flag, and orders the rows. getValueForKey then serves each column by key,
 * reading the stored fields or pulling money and count values from the class at call time.
 * findCategoriesOfCourseClass returns its results through two static fields, so each caller must
 * read them right after the call and before the next one.
 */
package ish.print;

import ish.math.Money;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.PrintController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class ClassBudgetPrintableObject implements PrintableObject, PrintObjectProxyFactory {
	private static final Logger logger = Logger.getLogger(ClassBudgetPrintableObject.class);
	
	public static final String CATEGORY_PROP = "category";
	public static final String SUBCATEGORY_PROP = "subcategory";
	public static final String COURSECODE_PROP = "courseCode";
	public static final String COURSENAME_PROP = "courseName";
	public static final String START_PROP = "start";
	public static final String ENROLCOUNT_ACTUAL_PROP = "enrolCountActual";
	public static final String ENROLCOUNT_BUDGETED_PROP = "enrolCountBudgeted";
    public static final String INCOME_ACTUAL_PROP = "incomeActual";
	public static final String INCOME_BUDGETED_PROP = "incomeBudgeted";
    public static final String EXPENSE_ACTUAL_PROP = "expenseActual";
	public static final String EXPENSE_BUDGETED_PROP = "expenseBudgeted";
	public static final String PROFIT_ACTUAL_PROP = "profitActual";
	public static final String PROFIT_BUDGETED_PROP = "profitBudgeted";
	public static final String PROFIT_PERCENT_PROP = "profitPercent";
	public static final String SUPPRESS_CLASS_DETAIL_PROP = "suppressClassDetail";
	
	private CourseClass cclass;
	private String category;
	private String subcategory;
	private String start;
	private Integer profitPercent;
	private Boolean suppressClassDetail;
	/**
	 * Results of the last findCategoriesOfCourseClass call. They are shared by every instance and
	 * overwritten on each call, so rows built concurrently could read each other's values.
	 */
	private static String categoryOfCourseClass;
	private static String subcategoryOfCourseClass;
	
	public ClassBudgetPrintableObject(CourseClass cc) {
		cclass = cc;
	}
	
	public String getShortRecordDescription() {
		return null;
	}
	
	/**
	 * Maps a report column key to its getter; any key not listed gives null.
	 */
	public Object getValueForKey(String key) {
		if (CATEGORY_PROP.equals(key))
			return getCategory();
		else if (SUBCATEGORY_PROP.equals(key))
			return getSubcategory();
		else if (COURSECODE_PROP.equals(key))
			return getCourseCode();
		else if (COURSENAME_PROP.equals(key))
			return getCourseName();
		else if (START_PROP.equals(key))
			return getStart();
		else if (ENROLCOUNT_ACTUAL_PROP.equals(key))
			return getEnrolCountActual();
		else if (ENROLCOUNT_BUDGETED_PROP.equals(key))
			return getEnrolCountBudgeted();
        else if (INCOME_ACTUAL_PROP.equals(key))
            return getIncomeActual();
		else if (INCOME_BUDGETED_PROP.equals(key))
			return getIncomeBudgeted();
        else if (EXPENSE_ACTUAL_PROP.equals(key))
            return getExpenseActual();
		else if (EXPENSE_BUDGETED_PROP.equals(key))
			return getExpenseBudgeted();
		else if (PROFIT_ACTUAL_PROP.equals(key))
			return getProfitActual();
		else if (PROFIT_BUDGETED_PROP.equals(key))
			return getProfitBudgeted();
		else if (PROFIT_PERCENT_PROP.equals(key))
			return getProfitPercent();
		else if (SUPPRESS_CLASS_DETAIL_PROP.equals(key))
			return isSuppressClassDetail();
		else
			return null;
	}
	
	public List<? extends PrintableObject> getPrintableObjects(List<? extends PrintableObject> entities, Object bCond1, Object bCond2, PrintController parentController) {

		// Rows sort by category, then course name, then class code. The TreeSet keeps only the
		// first of any rows that compare equal on all three. A null category, name or code would
		// throw here, which is why findCategoriesOfCourseClass turns a missing category into "".
		SortedSet<ClassBudgetPrintableObject> set = new TreeSet<ClassBudgetPrintableObject>(new Comparator<ClassBudgetPrintableObject>() {
			public int compare(ClassBudgetPrintableObject o1, ClassBudgetPrintableObject o2) {
				int result = o1.getCategory().compareTo(o2.getCategory());
				if (result == 0) {
					result = o1.getCourseName().compareTo(o2.getCourseName());
					if (result == 0)
						result = o1.getCourseCode().compareTo(o2.getCourseCode());
				}
				return result;
			}
		});

		// The entities are expected to be CourseClass objects despite the declared type; anything
		// else fails this cast.
		for (CourseClass cc : (List<CourseClass>) entities) {
			ClassBudgetPrintableObject cbpo = new ClassBudgetPrintableObject(cc);
			// Must run just before the two setters below, which read the static fields this call
			// fills.
			findCategoriesOfCourseClass(cc);
			cbpo.setCategory(ClassBudgetPrintableObject.categoryOfCourseClass);
			cbpo.setSubcategory(ClassBudgetPrintableObject.subcategoryOfCourseClass);
			cbpo.setStart(ClassBudgetPrintableObject.getStartOfCourseClass(cc));
			cbpo.setProfitPercent(ClassBudgetPrintableObject.getProfitPercentOfCourseClass(cc));
			// The same bCond1 flag is copied onto every row.
			cbpo.setSuppressClassDetail((Boolean)bCond1);
			set.add(cbpo);
		}
		
		return new ArrayList<ClassBudgetPrintableObject>(set);
	}
	
	private static void findCategoriesOfCourseClass(CourseClass cc) {
		ClassBudgetPrintableObject.categoryOfCourseClass = null;
		ClassBudgetPrintableObject.subcategoryOfCourseClass = null;
		String sc = null;
		Tag tag = null;
		List<Tag> tags = cc.getCourse().getTags();
		// With several tags, the one with the highest generation wins; on equal generations the
		// first one in the list is kept, because the comparison is strict.
		if (tags.size() > 1) {
			for (Tag t : tags) {
				logger.debug("tag id: " + t.getId() + " " + t.getName() + " tag root: " + t.getRoot().getId() + " " + t.getRoot().getName() + " tag parent: " + t.getParentTag().getId() + " " + t.getParentTag().getName() + " tag generation: " + t.getGeneration());
				if (tag == null)
					tag = t;
				else if (tag.getGeneration() < t.getGeneration())
					tag = t;
			}
		}
		else if (tags.size() > 0)
			tag = tags.get(0);
		Map<Integer, String> tagTable = new HashMap<Integer, String>();
		int i = 0;
		// Walks from the chosen tag up to, but not including, the root. Index 0 holds the chosen
		// tag and the highest index holds the top-level tag under the root.
		while (tag != null && !tag.isRoot()) {
			tagTable.put(i, tag.getName());
			tag = tag.getParentTag();
			i++;
		}
		StringBuffer buffer = new StringBuffer();
		// Example: for the chain root, Arts, Painting, Oil with Oil chosen, the table is {0: Oil,
		// 1: Painting, 2: Arts}. The category is Arts and the subcategory is "Painting --> Oil". A
		// single non-root tag gives that tag as the category and an empty subcategory.
		for (int n = tagTable.size()-1; n >= 0; n--) {
			if (n == tagTable.size()-1)
				ClassBudgetPrintableObject.categoryOfCourseClass = tagTable.get(tagTable.size()-1);
			else {
				buffer.append(tagTable.get(n));
				if (n > 0 && n < tagTable.size()-1)
					buffer.append(" --> ");
			}
		}
		sc = buffer.toString();
		if (sc != null)
			ClassBudgetPrintableObject.subcategoryOfCourseClass = sc;
		else
			ClassBudgetPrintableObject.subcategoryOfCourseClass = "";
		// No tags, or a chosen tag that is itself the root, leaves the category as "".
		if (ClassBudgetPrintableObject.categoryOfCourseClass == null)
			ClassBudgetPrintableObject.categoryOfCourseClass = "";
		logger.debug("category: " + ClassBudgetPrintableObject.categoryOfCourseClass);
		logger.debug("subcategory: " + ClassBudgetPrintableObject.subcategoryOfCourseClass);
	}
	
	private static String getStartOfCourseClass(CourseClass cc) {
		Date start = cc.getStartDateTime();
		Date end = cc.getEndDateTime();
		Date today = new Date();
		// The start and end are compared against the current time, so the same class can report
		// differently on different runs.
		if (start != null && end != null && start.before(today) && end.after(today))
			return "commenced";
		else if (start != null && start.after(today)) {
			// Counts calendar days, not 24-hour spans, so a start later today gives "today", and
			// one tomorrow morning gives "1 day" even if it is under 24 hours away.
			int days = ClassBudgetPrintableObject.getDaysBetween(today, start);
			if (days == 0)
				return "today";
			else if (days == 1)
				return "1 day";
			else
				return days + " days";
		}
		else if (end != null && end.before(today)) {
			return "complete";
		}
		else
			return "Not set";
	}

	/**
	 * Expects d2 to fall in the same or a later year than d1; the only caller makes sure of this,
	 * since the start is after today.
	 */
	private static int getDaysBetween(Date d1, Date d2) {
		Calendar day1 = new GregorianCalendar();
		day1.setTime(d1);
		Calendar day2 = new GregorianCalendar();
		day2.setTime(d2);
		int dayOfYear = day2.get(Calendar.DAY_OF_YEAR) - day1.get(Calendar.DAY_OF_YEAR);
		int y2 = day2.get(Calendar.YEAR);
		// Example: d1 on 31 December of a 365-day year (day 365) and d2 on 2 January of the next
		// year (day 2) give 2 - 365 = -363. Adding 365 for d1's year gives 2.
		if (day1.get(Calendar.YEAR) != y2) {
			do {
				// add the number of days in the year represented by day1
				dayOfYear += day1.getActualMaximum(Calendar.DAY_OF_YEAR);
				day1.add(Calendar.YEAR, 1);
			} while (day1.get(Calendar.YEAR) != y2);
		}
		return dayOfYear;
	}

	/**
	 * Gives the gap between actual and budgeted profit as a percent of the budgeted amount's size,
	 * rounded. Example: an actual profit of 150 against a budget of 100 gives 50. A budget of -200
	 * with an actual of -100 also gives 50, because the absolute value keeps a better result
	 * positive when the budget is a loss.
	 */
	private static Integer getProfitPercentOfCourseClass(CourseClass cc) {
		float income = Money.ZERO.add((Money)(cc.getValueForKey("class_total_profit"))).floatValue();
		float incomeBudgeted = Money.ZERO.add((Money)(cc.getValueForKey("class_budgeted_profit"))).floatValue();
		// A zero budget would make the division meaningless, so the percent is left null.
		if (incomeBudgeted == 0.0f)
			return null;
		return Math.round(((income - incomeBudgeted) / Math.abs(incomeBudgeted)) * 100.0f);
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getCourseCode() {
		return cclass.getUniqueCode();
	}

	public String getCourseName() {
		return cclass.getCourse().getName();
	}

	public Integer getEnrolCountActual() {
		return (Integer)cclass.getValueForKey("enrolments_count");
	}
	
	public Integer getEnrolCountBudgeted() {
		return (Integer)cclass.getValueForKey("budgetedPlaces");
	}

	public Money getIncomeActual() {
		// Actual income is the class's fee income plus its other income, read from the class when
		// called.
		return Money.ZERO.add((Money)(cclass.getValueForKey("class_fee_total_income"))).add((Money)(cclass.getValueForKey("class_other_total_income")));
	}

	public Money getIncomeBudgeted() {
		return Money.ZERO.add((Money)(cclass.getValueForKey("class_fee_budgeted_income"))).add((Money)(cclass.getValueForKey("class_other_budgeted_income")));
	}

    public Money getExpenseActual() {
        // Actual expense counts the sunk costs plus the discounts given.
        return Money.ZERO.add((Money)(cclass.getValueForKey("class_total_sunk_cost"))).add((Money)(cclass.getValueForKey("class_total_discounts")));
    }

	public Money getExpenseBudgeted() {
		return Money.ZERO.add((Money)(cclass.getValueForKey("class_budgeted_cost"))).add((Money)(cclass.getValueForKey("class_budgeted_discounts")));
	}

	public Money getProfitActual() {
		return Money.ZERO.add((Money)(cclass.getValueForKey("class_total_profit")));
	}

	public Money getProfitBudgeted() {
		return Money.ZERO.add((Money)(cclass.getValueForKey("class_budgeted_profit")));
	}

	public Integer getProfitPercent() {
		return profitPercent;
	}

	public void setProfitPercent(Integer profitPercent) {
		this.profitPercent = profitPercent;
	}

	public Boolean isSuppressClassDetail() {
		return suppressClassDetail;
	}

	public void setSuppressClassDetail(Boolean suppressClassDetail) {
		this.suppressClassDetail = suppressClassDetail;
	}
}

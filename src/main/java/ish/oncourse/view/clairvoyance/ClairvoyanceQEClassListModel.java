/*
 * The search mode is fixed in the constructor from the initial text and decides the record class,
 * the ordering property and the expression shape together, so a dash switches the whole query from
 * Course to CourseClass. Both modes filter on currentlyOffered being true.
 */
package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;

import java.awt.Toolkit;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Clairvoyance model that searches courses by code, or classes by course and
 * class code when the search string contains a dash.
 */
public class ClairvoyanceQEClassListModel<T extends PersistentObject>  extends ClairvoyanceListModel<T> {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(ClairvoyanceQEClassListModel.class);
	
	private String[] names;
	
	private int contactClairMode = ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE; //default mode of searching is by course
	
	public static final int CONTACT_CLAIR_MODE_COURSE = 0; //default
	public static final int CONTACT_CLAIR_MODE_COURSE_CLASS = 1; //- special case 
	
	
	public ClairvoyanceQEClassListModel(String text, ClairvoyanceField<T> field) {
		super(text, field);
		
		contactClairMode = getClairMode(text);
	}

	/**
	 * Ordering matches getRecordClass: courses sort by their code, classes by their course's code.
	 */
	@Override
	public String getQueryOrderingProperty() {
		if (contactClairMode == ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE) {
			return "code";
		}
		return "course.code";
	}
	
	@Override
	public Class<? extends PersistentObject> getRecordClass() {
		if (contactClairMode == ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE) {
			return Course.class;
		} else {
			return CourseClass.class;
		}
	}



	
	@Override
	protected Expression getSearchExpression(String s) {
		
		if (s == null || s.length() == 0) {
			return ExpressionFactory.expTrue();
		}

		int k = s.indexOf("-");
		//a dash splits the text into course code and class code
		if(k > 0) {
			// Text is split at the first dash and all further dashes are removed: "ABC-1-2" gives
			// course "ABC" and class "12", stored as {class, course}.
			String className =  s.substring(k).replace("-", "").trim();
			String courseName = s.substring( 0, k).replace("-", "").trim();
			names = new String [] {className, courseName};
		} else {
			// Without a dash, or with a dash at index 0, the whole text is the only name.
			names = new String []{s};
		}
		
		Expression expression = ExpressionFactory.matchExp("currentlyOffered", Boolean.TRUE);

		if (contactClairMode == ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE) {
			// Course mode: the course code must start with names[0].
			return expression.andExp(ExpressionFactory
					.likeIgnoreCaseExp("code", names[0] + "%"));
		} else if (contactClairMode == ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE_CLASS) {
			// Class mode: course.code must match the course part with no added wildcard, and the
			// class code must start with the class part.
			return expression.andExp(ExpressionFactory
					.likeIgnoreCaseExp("course.code", names[1]).andExp(
							ExpressionFactory.likeIgnoreCaseExp("code",
									names[0] + "%")));
		}
		return ExpressionFactory.expTrue();
	}

	@Override
	public void searchReturnedEmptyList(String text) {
		getClairvoyance().getDisplayList().setVisible(false);
		// Only a search with a dash beeps; a plain course-code miss just hides the list.
		if (text.contains("-")) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	@Override
	public boolean isTextValidForClairvoyance(String s) {
		int tempMode = getClairMode(s);
		if (tempMode == ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE) {
			return true;
		} else if (tempMode == ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE_CLASS) {
			int i = s.indexOf("-");
			// A dash must not lead and something other than dashes or whitespace must follow it:
			// "ABC-" fails, "ABC-1" passes, "-1" fails.
			return i > 0 && s.substring(i).replace("-", "").trim().length() >= 1;
		} else {
			return false; 
		}

	}

	public int getClairMode() {
		return contactClairMode;
	}

	private int getClairMode(String s) {
		if (!s.contains("-")) {
			return ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE;
		} else {
			return ClairvoyanceQEClassListModel.CONTACT_CLAIR_MODE_COURSE_CLASS; 
		}
		
	}
	
	@Override
	public boolean canAddPrefetches() {
		return false;
	}
}

/*
 * Student entity: it supplies its STUDENT tag identifier and Student-typed attachment casts. It
 * builds a Cayenne expression for students enrolled in a class that is running now. The student's
 * sessions come from its active or queued enrolments, and a computed "outcomes" key gathers
 * outcomes from both enrolments and prior learnings.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Student;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

public class Student extends _Student {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Student._PropertyKeys;

	/**
	 * Display names map to isMale values in display order, and "Not stated" maps to null; the map
	 * is unmodifiable, so every caller shares the same instance.
	 */
	private static final Map<String, Boolean> GENDER_CHOICES;
	static {
		Map<String, Boolean> genders = new LinkedHashMap<String, Boolean>();
		genders.put("Not stated", null);
		genders.put("Male", true);
		genders.put("Female", false);
		GENDER_CHOICES = Collections.unmodifiableMap(genders);
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.STUDENT;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// The cast throws ClassCastException for any relation that is not a
		// StudentAttachmentRelation.
		addToAttachmentRelations((StudentAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((StudentAttachmentRelation) relation);
	}

	/**
	 * @return the values of Contact.isMale by display name
	 */
	public static Map<String, Boolean> getGenderChoices() {
		return GENDER_CHOICES;
	}

	/**
	 * @param pathToStudent the path from the queried entity to the student
	 * @return matches students with an active or queued enrolment in a class running now
	 */
	public static Expression getCurrentlyEnrolledStudentsExpression(String pathToStudent) {
		// The "+." joins mark each path step as an outer join in Cayenne path syntax; for example,
		// with pathToStudent "student" the status path becomes "student+." + ENROLMENTS_PROPERTY +
		// "+." + STATUS_PROPERTY.
		String enrolments = pathToStudent + "+." + ENROLMENTS_PROPERTY + "+.";
		// One instant is used for both bounds, and both comparisons are inclusive, so a class that
		// starts or ends exactly now still matches.
		Date now = new Date();
		return ExpressionFactory.inExp(enrolments + Enrolment.STATUS_PROPERTY, EnrolmentStatus.SUCCESS, EnrolmentStatus.QUEUED)
				.andExp(ExpressionFactory.lessOrEqualExp(enrolments + Enrolment.COURSE_CLASS_PROPERTY + "+." + CourseClass.START_DATE_TIME_PROPERTY, now))
				.andExp(ExpressionFactory.greaterOrEqualExp(enrolments + Enrolment.COURSE_CLASS_PROPERTY + "+." + CourseClass.END_DATE_TIME_PROPERTY, now));
	}

	/**
	 * @return the enrolments that are active or queued
	 */
	public List<Enrolment> getValidEnrolments() {
		List<Enrolment> result = new ArrayList<Enrolment>();
		for (Enrolment e : getEnrolments()) {
			// Keeps only enrolments for which isSuccessfullOrQueued is true, and keeps them in the
			// relation's order.
			if (e.isSuccessfullOrQueued()) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * @return the sessions of the classes of the valid enrolments
	 */
	public List<Session> getSessions() {
		List<Session> sessions = new ArrayList<Session>();
		for (Enrolment e : getValidEnrolments()) {
			// Enrolments without a class are skipped rather than dereferenced.
			if (e.getCourseClass() != null) {
				sessions.addAll(e.getCourseClass().getSessions());
			}
		}
		return sessions;
	}

	public int getWaitingListCount() {
		// Counts every waiting list record related to the student.
		return getWaitingLists().size();
	}

	@Override
	public Object getValueForKey(String key) {
		// The virtual "outcomes" key merges the outcomes of all enrolments, whatever their status,
		// followed by those of prior learnings; every other key is handled by the superclass.
		if ("outcomes".equals(key)) {
			List<Outcome> outcomes = new ArrayList<Outcome>();
			for (Enrolment e : getEnrolments()) {
				outcomes.addAll(e.getOutcomes());
			}
			for (PriorLearning p : getPriorLearnings()) {
				outcomes.addAll(p.getOutcomes());
			}
			return outcomes;
		}
		return super.getValueForKey(key);
	}
}

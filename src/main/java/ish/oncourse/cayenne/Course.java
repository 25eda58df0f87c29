/*
 * Cayenne entity for a course that adds defaults, derived counts, virtual key-value properties,
 * save and delete validation, and static helpers for choice lists, query expressions, table
 * renderers and mass edits to the generated superclass. The virtual status property joins the
 * currentlyOffered and isShownOnWeb flags. getValueForKey reads it, setValueForKey writes both
 * flags from it, and createExpressionForKey turns it into a query. Setting a qualification also
 * sets isVET and fieldOfEducation, which validateForSave then checks. Adding or removing modules
 * sets modifiedOn when the record is not already modified.
 */
package ish.oncourse.cayenne;

import ish.messaging.ICourse;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.MassEditAction;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Course;
import ish.oncourse.view.cell.TableCellRendererNumber;
import ish.persistence.CommonExpressionFactory;
import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Course extends _Course implements ICourse, CalendarEnabled {

	private static final long serialVersionUID = 1L;


	/**
	 * Keys for virtual properties that getValueForKey computes instead of reading a stored column;
	 * these five are matched there ignoring case, unlike STATUS_PROP.
	 */
	public final static String CLASS_COUNT_PROPERTY = "classes_count";
	public final static String CURRENT_CLASS_COUNT_PROPERTY = "current_classes_count";
	public final static String CURRENT_ENROLMENTS_PROP = "current_enrolments_count";
	public final static String FIRST_SUBJECT_TAG_PROP = "firstSubjectTag";
	public final static String STUDENTS_WAITINGLIST = "students_waitinglist";

	/**
     * Field for virtual attribute mapped from fields currentlyOffered and isShownOnWeb.
     */
    public static final String STATUS_PROP = "status_prop";
    
    /**
     * Course status: the course is not offered and not shown online.
     * @see Course#STATUS_PROP
     */
    public static final Integer STATUS_DISABLED = 0;
    
    /**
     * Course status: the course is offered but not shown online.
     * @see Course#STATUS_PROP
     */
    public static final Integer STATUS_ENABLED = 1;
    
    /**
     * Course status: the course is offered and shown online.
     * @see Course#STATUS_PROP
     */
    public static final Integer STATUS_ENABLED_AND_WEB = 2;
    
    /**
     * Possible values for virtual attribute STATUS_PROP
     * key is the status label and value is virtual attribute value
     */
    public static final Map<String, Integer> courseStatuses;
    
    static {
    	// Insertion order is kept so a choice list shows disabled, enabled, then enabled and
    	// online; the map is wrapped read-only before being published.
    	Map<String, Integer> map = new LinkedHashMap<String, Integer>();
    	map.put("Course disabled", STATUS_DISABLED);
    	map.put("Enabled", STATUS_ENABLED);
    	map.put("Enabled and visible online", STATUS_ENABLED_AND_WEB);
    	
    	courseStatuses =  Collections.unmodifiableMap(map);
    }
	
	
	private static Logger logger = Logger.getLogger(Course.class);

	public final static Set<String> allPropertyKeys;

	static {
		// Generated keys come first, then the virtual keys, in insertion order; the set drops any
		// virtual key that already exists among the generated ones.
		Set<String> fields = new LinkedHashSet<String>(_PropertyKeys);
		fields.add(CLASS_COUNT_PROPERTY);
		fields.add(CURRENT_CLASS_COUNT_PROPERTY);
		fields.add(FIRST_SUBJECT_TAG_PROP);
		fields.add(STUDENTS_WAITINGLIST);		
		fields.add(CURRENT_ENROLMENTS_PROP);
		fields.add(STATUS_PROP);
		
		allPropertyKeys = Collections.unmodifiableSet(fields);
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.COURSE;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();

		// Each default fills only a null, so values set before this hook are kept. A new course
		// ends up offered, allowing waiting lists and not on the web, which reads as
		// STATUS_ENABLED.
		if (getIsShownOnWeb() == null) {
			setIsShownOnWeb(Boolean.FALSE);
		}
		if (getIsSufficientForQualification() == null) {
			setIsSufficientForQualification(Boolean.FALSE);
		}
		if (getIsVET() == null) {
			setIsVET(Boolean.FALSE);
		}
		if (this.getCurrentlyOffered() == null) {
			this.setCurrentlyOffered(true);
		}
		if (this.getIsTraineeship() == null) {
			this.setIsTraineeship(false);
		}
		if (this.getAllowWaitingLists() == null) {
			this.setAllowWaitingLists(true);
		}
	}

	@Override
	public void onEntityModification() {
		super.onEntityModification();
	}

	public Integer getCourseClassesCount() {		
		// Counts every class, ended or not; a null relationship counts as 0.
		return getCourseClasses() == null ? 0 : getCourseClasses().size();
	}

	public Integer getCurrentClassesCount() {
		if (getCourseClasses() == null || getCourseClasses().size() == 0) {
			return 0;
		}

		// Only classes that have not ended or have no end date are counted, filtered in memory
		// from the loaded relationship.
		return CourseClass.getExpressionForClassesWhichNotEndedOrHaveNoEndDate().filterObjects(
				getCourseClasses()).size();
	}

	/**
	 * @return number of valid enrolments in the classes that have not ended or have no end date
	 */
	public Integer getEnrolmentsCount() {

		if (getCourseClasses() == null || getCourseClasses().size() == 0) {
			return 0;
		}
		int count = 0;

		// Example: two current classes with 3 and 5 valid enrolments and one ended class with 10
		// give 8.
		for (CourseClass cc : CourseClass.getExpressionForClassesWhichNotEndedOrHaveNoEndDate()
				.filterObjects(getCourseClasses())) {
			count += cc.getValidEnrolmentCount();
		}
		return count;

	}

	/**
	 * Allow us to show the number of wait listed students waiting for this course.
	 */
	public Integer getWaitingListCount() {
		// A null waiting-list relationship is treated as empty.
		if (this.getWaitingLists() == null) {
			return new Integer(0);
		}
		return new Integer(this.getWaitingLists().size());
	}

	public List<Tag> getSubjectTags() {
		List<Tag> tags = this.getTags();
		List<Tag> subjectTags = new ArrayList<Tag>();
		// A tag is kept when its root tag's special type is the subjects tag group; the result
		// keeps the order of getTags.
		for (Tag t : tags) {
			Tag root = t.getRoot();
			if (root.getSpecialType() == Tag.NODE_SUBJECTS_TAGGROUP) {
				subjectTags.add(t);
			}
		}

		return subjectTags;
	}

	 @Override
	  public Object getValueForKey(String key) {
		// handle this virtual property
		if (key.equalsIgnoreCase(STUDENTS_WAITINGLIST)) {
			// Example: 0 gives "No students on waiting list", 1 gives "1 student on waiting list",
			// 3 gives "3 students on waiting list".
			int number = this.getWaitingListCount();
			if (number == 0)
				return "No students on waiting list";
			if (number == 1)
				return String.valueOf(number) + " student on waiting list";

			return String.valueOf(number) + " students on waiting list";
		} else if (key.equalsIgnoreCase(CLASS_COUNT_PROPERTY)) {
			return getCourseClassesCount();
		} else if (key.equalsIgnoreCase(CURRENT_CLASS_COUNT_PROPERTY)) {
			return getCurrentClassesCount();
		} else if (key.equalsIgnoreCase(CURRENT_ENROLMENTS_PROP)) {
			return getEnrolmentsCount();
		} else if (key.equalsIgnoreCase(FIRST_SUBJECT_TAG_PROP)) {
			return getFirstSubjectTag();
		} else if (STATUS_PROP.equals(key)) {
			// Both flags are unboxed and must be non-null. A course that is not offered gives
			// STATUS_DISABLED whether or not it is shown on the web. A course that is offered but
			// not shown gives STATUS_ENABLED.
			if (!getCurrentlyOffered())
				return STATUS_DISABLED;
			else
				if (!getIsShownOnWeb()) {
					return STATUS_ENABLED;
				} else {
					return STATUS_ENABLED_AND_WEB;
				}
		}

		// Any other key, including stored attributes, goes to the superclass.
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// The value must be an Integer equal to one of the three status constants. Any other
		// value, null included, changes neither flag and is not passed to the superclass.
		if (STATUS_PROP.equals(key)) {
			if (STATUS_DISABLED.equals(value)) {
				this.setCurrentlyOffered(false);
				this.setIsShownOnWeb(false);
			} else {
				if (STATUS_ENABLED.equals(value)) {
					this.setCurrentlyOffered(true);
					this.setIsShownOnWeb(false);
				} else {
					if (STATUS_ENABLED_AND_WEB.equals(value)) {
						this.setCurrentlyOffered(true);
						this.setIsShownOnWeb(true);
					}
				}
			}
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {

		// Returns early when the project's result type already records this object as validated
		// for Course, so the checks do not run or report twice.
		if (validationResult instanceof ish.validation.ValidationResult
				&& ((ish.validation.ValidationResult) validationResult).isValidated(this, Course.class)) {
			return;
		}

		super.validateForSave(validationResult);
		
    	// Each check adds to the same result and none stops the next, so one save can report
    	// several problems.
    	validateCode(validationResult);
    	validateName(validationResult);
    	validateQualification(validationResult);
    	validateFieldOfEducation(validationResult);
    	validateWebDescription(validationResult);
    	validatePrintedBrochureDescription(validationResult);
    	validateUseOnlyOfferedModulesAndQualifications(validationResult);
    	validateTraineeship(validationResult);
	}

	private void validateTraineeship(ValidationResult validationResult) {
		// A null traineeship flag counts as false, so the reportable-hours rule applies only when
		// the flag is explicitly true.
		if (getReportableHours() == null && Boolean.TRUE.equals(getIsTraineeship())) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "reportableHours", "Traineeship requires reportable hours field to be set."));
		}
	}

	private void validateUseOnlyOfferedModulesAndQualifications(
			ValidationResult validationResult) {
		// Runs only when the preference is on; a qualification whose isOffered is null counts as
		// not offered. The problem is added as a warning, not a failure.
		if (getQualification() != null && PreferenceController.getController()
            .getUseOnlyOfferedModulesAndQualifications() && (getQualification().getIsOffered() == null || !getQualification().getIsOffered()))
        {
            validationResult.addFailure(ValidationWarning.validationWarning(this, "qualification", "Due to selected preference this field does not allow you to enter non-offered qualifications."));
        }
	}

	private void validatePrintedBrochureDescription(
			ValidationResult validationResult) {
		// The limit is inclusive: 32000 characters pass and 32001 fail.
		if (getPrintedBrochureDescription() != null && getPrintedBrochureDescription().length() > 32000)
        {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "printedBrochureDescription", "The printed brochure must be shorter."));
        }
	}

	private void validateWebDescription(ValidationResult validationResult) {
		if (getWebDescription() != null && getWebDescription().length() > 32000) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "webDescription", "The web description must be shorter."));
		}
	}

	private void validateFieldOfEducation(ValidationResult validationResult) {
		// With no qualification, the value may be null, empty or exactly 6 characters; for example
		// "1234" fails. With a qualification, checks run only when isVET is true and the result is
		// the project's subtype; otherwise nothing is added.
		if (getQualification() == null) {
			if (getFieldOfEducation() != null && getFieldOfEducation().length() != 6 && getFieldOfEducation().length() != 0) {
	        	validationResult.addFailure(ValidationFailure.validationFailure(this, "fieldOfEducation", "The field of education must be empty or 6 characters long."));
	        }
		} else {
			if(getIsVET() == null || !getIsVET() || !(validationResult instanceof ish.validation.ValidationResult))
			{
				
			}else {
				
			
		        // Only the first matching case is reported, each as a warning. Example: course
		        // "080301" with qualification "0803" passes the length checks and fails the match
		        // check; course "0803" with qualification "0803" passes.
		        if (StringUtils.isEmpty(getFieldOfEducation()) ||  (getFieldOfEducation().length() != 4 && getFieldOfEducation().length() != 6))
		        {
		        	validationResult.addFailure(ValidationWarning.validationWarning(this, "fieldOfEducation", "The field of education must be 4 or 6 characters long."));	        	
		        } else if (!StringUtils.isEmpty(getFieldOfEducation()) && StringUtils.defaultIfEmpty(getQualification().getFieldOfEducation(), "").length() != 4) {
		        	validationResult.addFailure(ValidationWarning.validationWarning(this, "fieldOfEducation", "The field of education must be 4 characters long."));	        	
				} else if (getFieldOfEducation() != null && !getFieldOfEducation().equals(getQualification().getFieldOfEducation())) {
		        	validationResult.addFailure(ValidationWarning.validationWarning(this, "fieldOfEducation", "The field of education must match the qualification field of education."));
				}
			}
		}
		
	}

	private void validateQualification(ValidationResult validationResult) {
		// Without a qualification, having modules, being marked sufficient and being a traineeship
		// each add their own failure. With one, isVET must be true, which setQualification already
		// sets unless isVET is changed afterwards.
		if (getQualification() == null) {
			if (getModules() != null && getModules().size() > 0) {
				validationResult
						.addFailure(ValidationFailure
								.validationFailure(
										this,
										"qualification",
										"You must enter a qualification if you add modules to this course."));
			}
			if (Boolean.TRUE.equals(getIsSufficientForQualification())) {
				validationResult
						.addFailure(ValidationFailure
								.validationFailure(
										this,
										"isSufficientForQualification",
										"The course cannot be sufficient for a qualification if there is no qualification set."));
			}
			if (Boolean.TRUE.equals(getIsTraineeship())) {
				validationResult.addFailure(ValidationFailure.validationFailure(
					this, "qualification",
					"Traineeship requires qualification to be set."));
			}
		} else {
			if (!Boolean.TRUE.equals(getIsVET())) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "isVET",
						"The course must be VET if there is a qualification set."));
			}
		}		
	}

	private void validateName(ValidationResult validationResult) {
		// A name of only spaces counts as missing; the 150-character limit is inclusive.
		if (getName() == null || getName().trim().equals("")) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "name", "You must enter a course name."));
		} else {
			if (getName().length() > 150) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "name", "Course name cannot exceed 150 characters."));
			}
		}		
	}

	private void validateCode(ValidationResult validationResult) {
		// The checks run in order and only the first failure is reported, so the duplicate lookup
		// runs only for a well-formed code of 10 characters or fewer.
		if (getCode() == null || getCode().trim().equals("")) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "code", "You must enter a course code."));
		} else {
			// Requires word characters (letters, digits, underscore) in groups split by single
			// dots. "ABC.1" passes, while ".ABC", "AB..C" and "A-B" fail.
			if (!getCode().matches("^\\w+(\\.\\w+)*$")) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "code",
						"Course code must start and end with letters or numbers and can contain full stops."));
			} else if (getCode().length() > 10) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "code",
						"Course code cannot be greater than 10 characters."));
			} else if (this.detectDuplicate(new String[] { "code" },null, true) != null) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "code", "You must enter a unique course code."));
			}
		}		
	}

	@Override
	public void validateForDelete(ValidationResult validationResult) {
		super.validateForDelete(validationResult);

		// The traineeship flag is unboxed here, so it must be non-null. A traineeship course may
		// be deleted only if none of its classes has an enrolment; the first class with enrolments
		// adds one failure and stops the loop.
		if (getIsTraineeship()) {
			for (CourseClass courseClass : getCourseClasses()) {
				if (!courseClass.getEnrolments().isEmpty()) {
					validationResult.addFailure(ValidationFailure.validationFailure(this, "code", "This trainership course has class with enrolments."));
					return;
				}
			}
			return;
		}

		// Every non-traineeship course is refused and the attempt is logged at error level.
		validationResult.addFailure(ValidationFailure.validationFailure(this, "code", "Real deletion is not allowed."));
		logger.error("Attempt to delete un-deletable record.");
	}

	private void validateForDeleteFlag(ValidationResult validationResult) {
		if (getCourseClasses() != null && getCourseClasses().size() > 0)
        {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "courseClasses", "This course has a class."));
        }

        if (getWaitingLists() != null && getWaitingLists().size() > 0)
        {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "waitingLists", "This course has students in a waiting list."));
        }
	}

	public CourseClass getFirstAvailableClassAfter(Date date) {

		if (getCourseClasses() == null) {
			return null;
		}

		// The sort matters because the loop returns the first hit. If class A starts first with 0
		// places and class B starts later with 2, B is returned; null means no current class has a
		// vacancy.
		Expression exp = CourseClass.getExpressionForClassesWhichNotEndedOrHaveNoEndDate();

		List<CourseClass> classes = exp.filterObjects(getCourseClasses());
		new Ordering("startDateTime", SortOrder.ASCENDING).orderList(classes);

		CourseClass first = null;

		for (int i = 0; i < classes.size(); i++) {
			CourseClass cc = classes.get(i);

			int vacancies = cc.getPlacesLeft();

			if (vacancies > 0) {
				return cc;
			}
		}

		return null;
	}

	public boolean hasEnrolments() {

		// Stops at the first class that reports enrolments; the classes relationship must be
		// non-null here.
		for (int i = 0; i < getCourseClasses().size(); i++) {
			CourseClass cc = getCourseClasses().get(i);
			if (cc.hasEnrolments()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public List<Session> getSessions() {
		List<CourseClass> classes = getCourseClasses();
		List<Session> sessions = new ArrayList<Session>();

		// Concatenates the sessions of each class, in class order, with no filtering.
		for (int i = 0; i < classes.size(); i++) {
			CourseClass cc = classes.get(i);
			if (cc.getSessions().size() > 0) {
				sessions.addAll(cc.getSessions());
			}
		}

		return sessions;
	}

	public List<Session> getSessionsForCurrentClasses() {
		List<Session> sessions = getSessions();

		// Choosing which sessions count as current is left to Session.
		return Session.getSessionsForCurrentClasses(sessions);
	}

	public List<InvoiceLine> getInvoiceLines() {
		List<InvoiceLine> invoiceLines = new ArrayList<InvoiceLine>();
		List<CourseClass> classes = getCourseClasses();
		// Collects invoice lines from every class, including ended ones.
		for (int i = 0; i < classes.size(); i++) {
			invoiceLines.addAll(classes.get(i).getInvoiceLines());
		}

		return invoiceLines;
	}

	@Override
	public String getShortRecordDescription() {
		return "course " + getCode();
	}

	public static Map<String, ?> getChoicesForKey(String keyPath) {
		// The five boolean attributes get yes/no choices and the status key gets courseStatuses;
		// any other key gets null.
		if ("isVET".equals(keyPath) || "isShownOnWeb".equals(keyPath) || "allowWaitingLists".equals(keyPath) || 
			"isSufficientForQualification".equals(keyPath) || "currentlyOffered".equals(keyPath)) {
			return YesNoOptions;
		} else if ("status_prop".equals(keyPath)) {
			return courseStatuses;
		}
		return null;
	}

	@Override
    public void setQualification(Qualification qualification)
    {
        // Setting a qualification marks the course VET and copies the qualification's field of
        // education. Clearing it turns off VET and sufficient-for-qualification and clears the
        // field, which keeps validateQualification satisfied.
        super.setQualification(qualification);
        if (getQualification() != null)
        {
            setIsVET(Boolean.TRUE);
            setFieldOfEducation(getQualification().getFieldOfEducation());
        }
        else
        {
            setIsVET(Boolean.FALSE);
            setFieldOfEducation(null);
        	setIsSufficientForQualification(Boolean.FALSE);
		}
    }
    
    public static Expression createExpressionForKey(String key, Object value, Object fieldType) {
		// For the status key, the status constant is read from fieldType and value is ignored.
		// Disabled matches any course not offered, whatever its web flag, as in getValueForKey. An
		// unknown status gives null.
		if ("status_prop".equals(key)) {
			Expression statusExp = null;
			if (STATUS_DISABLED.equals(fieldType))
				statusExp = ExpressionFactory.matchExp("currentlyOffered", false);
			else if (STATUS_ENABLED.equals(fieldType)) {
				statusExp = ExpressionFactory.matchExp("currentlyOffered", true).andExp(
						ExpressionFactory.matchExp("isShownOnWeb", false));
			} else if (STATUS_ENABLED_AND_WEB.equals(fieldType)) {
					statusExp = ExpressionFactory.matchExp("currentlyOffered", true).andExp(
							ExpressionFactory.matchExp("isShownOnWeb", true));
			}

			return statusExp;
		}
		return PersistentObject.createExpressionForKey(key, value, fieldType, Course.class);
    }
    
    /**
     * @return expression selecting courses with classes that end after the previous midnight or have no end date
     */
    public static Expression coursesWithCurrentOrFutureClassesExpression() {
        
        // Previous midnight means a class that ended earlier today still counts. The path crosses
        // the to-many relationship, so a course matches when any one of its classes qualifies.
        Expression exp = ExpressionFactory.greaterExp(
                "courseClasses.endDateTime",
                CommonExpressionFactory.previousMidnight(new Date()));
        
		// also select courses whose classes have no end date
		exp = exp.orExp(ExpressionFactory.matchExp("courseClasses.endDateTime", null));
        
        return exp;
    }
    
    public static TableCellRenderer getDefaultRendererForKey(String key) {
    	// The three count keys use a number renderer; null leaves the choice to the caller.
    	if (CLASS_COUNT_PROPERTY.equals(key) || CURRENT_CLASS_COUNT_PROPERTY.equals(key) || CURRENT_ENROLMENTS_PROP.equals(key)) {
    		return new TableCellRendererNumber();
    	}
    	return null;
    }
    
    /**
     * Overrides default implementation. Ignores a module that has an empty nationalCode
     * or whose nationalCode is the same as that of a module already in the list.
     */
		@Override
		public void addToModules(Module module) {

			String nationalCode = module.getNationalCode();
			if (nationalCode == null || nationalCode.equals("")) {
				return;
			}

			// Filters a copy so the relationship list itself is not replaced; any existing module
			// with the same national code blocks the add.
			List<Module> currentModules = new ArrayList<Module>(this.getModules());
			currentModules = ExpressionFactory.matchExp("nationalCode", nationalCode).filterObjects(currentModules);
			logger.debug("current modules "+currentModules.size());
			if (currentModules.size() == 0) {

				// localObject brings the module into this course's context before linking it;
				// modifiedOn is set only when the record is not already marked modified.
				super.addToModules(this.getContext().localObject(module));
				if (!this.isModifiedRecord())
					setModifiedOn(new Date());
			}

		}
        
        /**
         * We override in order to store the modified date.
         * 
         */
        @Override
		public void removeFromModules(Module module) {
			super.removeFromModules(module);
			// Same rule as in addToModules: modifiedOn is set only if the record is not already
			// marked modified.
			if (!this.isModifiedRecord()) {
				setModifiedOn(new Date());
			}
		}
		
		
		public String getFirstSubjectTag()
		{			
			// Gives the name of the first subject tag in getTags order, or null; each
			// getSubjectTags call rebuilds the list.
			if (getSubjectTags().size() > 0)
				return getSubjectTags().get(0).getName();
			else
				return null;
		}

		public String calendarTitle() {		
			return "";
		}

		@Override
		public void addToAttachmentRelations(AttachmentRelation relation) {
			// The cast routes the call to the CourseAttachmentRelation overload; any other
			// relation type throws ClassCastException.
			addToAttachmentRelations((CourseAttachmentRelation)relation);
		}
		@Override
		public void removeFromAttachmentRelations(AttachmentRelation relation) {
			removeFromAttachmentRelations((CourseAttachmentRelation)relation);
		}
		
	public static List<String> getAdditionalTaggables() {
		return new ArrayList<String>();
	}

	public static List<MassEditAction> getMassEditActions(List<Course> courses) {
		// A null list is treated as empty, and an empty or single-item list gets the singular
		// labels. Example: three courses give "Show 3 courses on website" and "Remove 3 courses
		// from website", both setting isShownOnWeb.
		if (courses == null) courses = Collections.emptyList();
		List<MassEditAction> actions = new ArrayList<MassEditAction>();
		
		MassEditAction<Course> showAction = null;
		MassEditAction<Course> removeAction = null;
		
		if (courses.size() > 1) {
			showAction = new MassEditAction<Course>("Show " + courses.size() + " courses on website", KeyCode.COURSE, courses, "isShownOnWeb", Boolean.valueOf(true), true);
			removeAction = new MassEditAction<Course>("Remove " + courses.size() + " courses from website", KeyCode.COURSE, courses, "isShownOnWeb", Boolean.valueOf(false), true);
		} else {
			showAction = new MassEditAction<Course>("Show course on website", KeyCode.COURSE, courses, "isShownOnWeb", Boolean.valueOf(true), true);
			removeAction = new MassEditAction<Course>("Remove course from website", KeyCode.COURSE, courses, "isShownOnWeb", Boolean.valueOf(false), true);
		}
		
		actions.add(showAction);
		actions.add(removeAction);
		
		return actions;
	}

	public List<UnavailableRule> getUnavailableRules() {
		ArrayList<UnavailableRule> result = new ArrayList<UnavailableRule>();
		// Unwraps the rule from each relation, keeping relation order.
		for (CourseUnavailableRuleRelation rl : getUnavailableRuleRelations()) {
			result.add(rl.getRule());
		}
		return result;
	}
}

/*
 * Keeps one timetabled class session: persistent start and end times, room, tutor roles and pay
 * adjustment, plus derived values that tables read by key, such as duration, payable minutes,
 * tutor names and clash text. The same object also acts as a calendar activity and a state holder.
 * It keeps transient calendar properties in an identity map and passes every change through
 * propertyChange, which notifies per-instance and class-wide listeners and repaints the views
 * cached per parent component. Clash detection combines database queries with the unsaved objects
 * in the current ObjectContext. Its result is cached in clashValidationMessage, and every setter
 * that can change a clash resets that cache to null.
 */
package ish.oncourse.cayenne;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.AbstractActivity;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.activity.view.DefaultActivityView;
import com.miginfocom.util.ListenerSet;
import com.miginfocom.util.MigUtil;
import com.miginfocom.util.PropertyAdjustingSupport;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.PropertyValidator;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.states.States;
import com.miginfocom.util.states.StatesI;

import ish.oncourse.cayenne.glue._Session;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.cell.TableCellRendererDateTime;
import ish.oncourse.view.cell.TableCellRendererDuration;
import ish.oncourse.view.cell.TableCellRendererIcon;
import ish.persistence.CommonExpressionFactory;
import ish.util.DateFormatter;
import ish.util.DurationFormatter;
import ish.util.MinutesFormatter;
import ish.util.TimeFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.calendar.ISHActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Persistent fields are stored by the generated superclass, while the calendar properties live
 * only in the transient propMap. The fixed calendar values (description, summary, categories, ID)
 * are derived from persistent data, so their setters throw instead of storing anything.
 */
public class Session extends _Session implements ISHActivity, StatesI {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Session.class);
	
	/**
	 * Marker category id that getCategoryIDs adds when the session's class is cancelled, alongside
	 * the primary keys of related records.
	 */
	public static final Long DISABLED = new Long(121);

	/**
	 * Keys for the transient property map; setProperty and removeProperty compare some of them
	 * with ==, so callers must pass these constant instances.
	 */
	public static final PropertyKey PROP_CLIENT_CREATED_MILLIS = PropertyKey.getKey("clientCreatedMillis", Long.class);
	public static final PropertyKey PROP_STORAGE_CREATED_MILLIS = PropertyKey.getKey("storageCreatedMillis", Long.class);
	public static final PropertyKey PROP_LAST_MODIFIED_MILLIS = PropertyKey.getKey("lastModifiedMillis", Long.class);
	public static final PropertyKey PROP_DESCRIPTION = PropertyKey.getKey("description", String.class);
	public static final PropertyKey PROP_LOCATION = PropertyKey.getKey("location", String.class);
	public static final PropertyKey PROP_SUMMARY = PropertyKey.getKey("summary", String.class);
	public static final PropertyKey PROP_ID_OBJECT = PropertyKey.getKey("idObject");
	public static final PropertyKey PROP_ENABLED = PropertyKey.getKey("enabled", Boolean.class);
	public static final PropertyKey BASE_DATE_RANGE = PropertyKey.getKey("baseDateRange", ImmutableDateRange.class);

	public static final PropertyKey PROP_AFFECTED_DATE_RANGE = PropertyKey.getKey("affectedDateRange", ImmutableDateRange.class);

	public static final PropertyKey PROP_PAINT_CONTEXT = PropertyKey.getKey("paintContext", String.class);
	public static final PropertyKey PROP_LAYOUT_CONTEXT = PropertyKey.getKey("layoutContext", String.class);
	public static final PropertyKey PROP_LAYER_INDEX = PropertyKey.getKey("layerIndex", Integer.class);
	public static final PropertyKey PROP_RECURRENCE = PropertyKey.getKey("recurrence", Recurrence.class);

	@Deprecated
	public static final PropertyKey PROP_CATEGORY_IDS = PropertyKey.getKey("categoryIDs", Object[].class);

	/**
	 * Instance listeners that propertyChange notifies for every change of this session; transient,
	 * so they are not serialized with the entity.
	 */
	private final transient ListenerSet propListenerSet = new ListenerSet(PropertyChangeListener.class);

	/** A map showing the properties. */
	private transient final Map<PropertyKey, Object> propMap = new IdentityHashMap<PropertyKey, Object>(8);

	/**
	 * Shared by all sessions; each in-progress adjustment is stored under the session's getID()
	 * value, so temporary and permanent IDs address different entries.
	 */
	private static final PropertyAdjustingSupport TRANS_PROP_SUPPORT = new PropertyAdjustingSupport();
	/**
	 * Set when the affected date range is stored and cleared only by clearLayoutNeededFlag, so a
	 * calendar can skip layout while this stays false.
	 */
	private transient boolean layoutNeeded = true;

    public static final String DURATION_PROP = "durationProperty"; //$NON-NLS-1$
    public static final Integer DEFAULT_DURATION_MINUTES = 60;
    /**
     * 60 minutes * 60 * 1000 = 3,600,000 milliseconds.
     */
    public static final Long DEFAULT_DURATION = Long.valueOf(DEFAULT_DURATION_MINUTES * 60 * 1000L);
    public static final String CLASH_VALIDATION_PROP="clash_validation";
    public static final String PAYABLE_TIME_PROP="payable_time";
	public static final String TUTOR_NAMES_PROPERTY="tutorNamesProperty";

	public static final String START_DATETIME_PROPERTY_FORATTENDANCE = "startdatetime_forAttendance";


	/**
	 * Cached clash text built by getValidationString; null means it must be rebuilt on the next
	 * read.
	 */
	private String clashValidationMessage = null;
    private static final String NO_CLASH = "noclash";

	/** All property keys of the entity plus the derived session properties. */
	public static final Set<String> allPropertyKeys;

	/**
	 * Shared empty arrays, returned instead of allocating when there are no states or no views.
	 */
	private static final int[] NA;
	private static final ActivityView[] EM;

	/**
	 * Stays null whenever no state bit is set, because setStates drops the States object once it
	 * becomes empty.
	 */
	private transient States state = null;
	private transient Map groupStateCtxMap = null;
	/**
	 * One slot per parent component, each holding the views shown in that component; a slot is
	 * matched by the container of its first view, and cleared slots are set to null and reused.
	 */
	private transient ActivityView[][] parentViews = null;
	
	/**
	 * A new session gets a pay adjustment of 0, so its payable time starts equal to its full
	 * duration.
	 */
	@Override
	public void onEntityCreation() {
		// default the pay adjustment to 0
		if(getPayAdjustment() == null) {
			setPayAdjustment(0);
		}
		// always call super
		super.onEntityCreation();
	}
	
	/**
	 * Adds failures for a missing class, start, end or duration, for a span under 15 minutes and
	 * for a negative pay adjustment. It adds a room capacity warning only when the result is the
	 * application's own ValidationResult type.
	 */
	@Override
	public void validateForSave(ValidationResult validationResults) {
		// That result type remembers which objects it already validated, so a second pass over the
		// same session adds nothing twice.
		if (validationResults instanceof ish.validation.ValidationResult
				&& ((ish.validation.ValidationResult) validationResults).isValidated(this, Session.class)) {
			return;
		}
		
		super.validateForSave(validationResults);

		// ignore this - previously deleted.
		if (getContext().deletedObjects().contains(this)) {
			// A session already deleted in this context needs no field checks.
			return;
		}
		// Warnings can only be added to the application's own result type; the plain Cayenne
		// result gets failures only.
		boolean detailed = validationResults instanceof ish.validation.ValidationResult;

		// Fields that cannot be null
		if(getCourseClass()==null) {
			validationResults.addFailure(ValidationFailure.validationFailure(this, "courseClass", "This session must be linked to a class."));
    	}
		// The duration check runs only when a start exists. A zero duration here means the start
		// and end are equal.
		if (getStartDatetime() == null) {
			validationResults.addFailure(ValidationFailure.validationFailure(this,
					"startDatetime", "Please set the start date for this session."));
		} else if (getValueForKey("durationProperty") == null || ((getValueForKey("durationProperty") instanceof Long) 
				&& ((Long)getValueForKey("durationProperty"))==0)) {
        	validationResults.addFailure(ValidationFailure.validationFailure(this, "durationProperty", "Please set the duration for this session."));        	
		}
		if (getEndDatetime() == null) {
			validationResults.addFailure(ValidationFailure.validationFailure(this,	"endDatetime", "Please set the end date for this session."));
		}

        // 1000 * 60 * 15 = 900,000 ms. For example, 9:00 to 9:10 spans 600,000 ms, so both the end
        // field and the duration field get the same failure.
        if (getEndDatetime() != null && getStartDatetime() != null && getEndDatetime().getTime() - getStartDatetime().getTime() < (1000 * 60 * 15)) {
        	validationResults.addFailure(ValidationFailure.validationFailure(this, "endDatetime", "Minimum session duration is 15 minutes."));
        	validationResults.addFailure(ValidationFailure.validationFailure(this, "durationProperty", "Minimum session duration is 15 minutes."));
        }
		// For example, a room seating 20 and a class with 25 maximum places gives a warning, not a
		// failure, so the save can still proceed.
		if (detailed && getRoom() != null && getRoom().getSeatedCapacity() != null && getCourseClass() != null
				&& getCourseClass().getMaximumPlaces() != null) {
					if (getRoom().getSeatedCapacity().compareTo(getCourseClass().getMaximumPlaces()) < 0) {
						((ish.validation.ValidationResult) validationResults).addFailure(ValidationWarning.validationWarning(this, "room",
								"The seated capacity for this room (" + getRoom().getSeatedCapacity()
										+ ") may be exceeded if the class is fully enrolled ("
										+ getCourseClass().getMaximumPlaces() + " places)."));
					}
		}
				
        // A negative adjustment would make getPayableDurationInMinutes larger than the session's
        // duration.
        if (getPayAdjustment()!=null && getPayAdjustment()<0) {
        	validationResults.addFailure(ValidationFailure.validationFailure(this, "payAdjustment", "The payable time cannot be greater than session duration"));        	
        }        

	}

	/**
	 * Any non-blank clash text counts as a clash; null or whitespace does not.
	 */
	public boolean getIsClashing() {
		if (getValidationString()!=null && getValidationString().trim().length()>0)
			return true;
		else
			return false;
	}

	/** 
	 * Get list of sessions clashing with testSession.
	 */	
	public static List<Session> getClashingSessions(Object resource, Session testSession, ObjectContext context) {
		// Queries the database for sessions of non-cancelled classes that overlap testSession in
		// time and use the given room or tutor. It sees only committed state;
		// getClashingModifiedSessions layers unsaved changes on top.
		List<Session> returnValue = new ArrayList<Session>();
		// Sessions without a class, in a cancelled class, missing either time or already finished
		// are never reported as clashing.
		if (testSession.getCourseClass() == null || testSession.getCourseClass().getIsCancelled() || testSession.getStartDatetime()==null || testSession.getEndDatetime()==null || testSession.getEndDatetime().before(new Date())) 
			return returnValue;
		// A resource that is neither a Room nor a Tutor adds no resource filter, so any
		// overlapping session in a non-cancelled class matches.
		Expression exp = ExpressionFactory.matchExp("courseClass.isCancelled", Boolean.TRUE).notExp();
		if (resource instanceof Room)
			exp = exp.andExp(ExpressionFactory.matchExp("room", resource));
		else if	(resource instanceof Tutor)
	        exp = exp.andExp(ExpressionFactory.matchExp("tutorRoles.tutor", resource));
		if (exp != null) {
			// Excludes sessions that end at or before the test start or start at or after the test
			// end. For example, an existing 9:00 to 10:00 session does not clash with a 10:00 to
			// 11:00 test session.
			exp = exp.andExp(ExpressionFactory.lessOrEqualExp("endDatetime", testSession.getStartDatetime()).orExp(ExpressionFactory.greaterOrEqualExp("startDatetime", testSession.getEndDatetime())).notExp());
			returnValue = (List<Session>)context.performQuery(new SelectQuery(Session.class, exp));
			// The query can return the test session itself when it is already stored, and a
			// session never clashes with itself.
			returnValue.remove(testSession);
		}
		
		return returnValue;
	}	
	
	/** 
	 * Get clashing sessions list, including the state from the current ObjectContext. 
	 */	
	public static List<Session> getClashingModifiedSessions(Object resource, Session testSession, ObjectContext context) {
		// Starts from the database result, then re-checks every modified or new object in the
		// context using its in-memory times, room and tutor attendances, so edits not yet
		// committed are reflected.
		List<Session> existingSessions = getClashingSessions(resource, testSession, context);
		// Same early exit as getClashingSessions, so a finished or incomplete test session returns
		// that (empty) list.
		if (testSession.getCourseClass() == null || testSession.getCourseClass().getIsCancelled() || testSession.getStartDatetime()==null || testSession.getEndDatetime()==null || testSession.getEndDatetime().before(new Date())) 
			return existingSessions;
		List<Object> testSessions = new ArrayList<Object>();		
		// Both modified and new objects are checked; new sessions cannot appear in the query
		// result at all.
		testSessions.addAll(context.modifiedObjects());
		testSessions.addAll(context.newObjects());
		for (Object thisSessionObject:testSessions) {
			if (thisSessionObject instanceof Session && !(thisSessionObject.equals(testSession))) {
				Session thisSession = (Session)thisSessionObject;
				// The queried copy reflects stored values, so a changed session is first dropped
				// and then re-added only if its current values still clash.
				if (existingSessions.contains(thisSession))
					existingSessions.remove(thisSession);
				// the two sessions overlap when each one starts before the other one ends
				if (!thisSession.getCourseClass().getIsCancelled() &&
					testSession.getStartDatetime().compareTo(thisSession.getEndDatetime())<0 
					&& testSession.getEndDatetime().compareTo(thisSession.getStartDatetime())>0) {
					
					// For a room, only the session's current room counts.
					if (resource instanceof Room) {
						if (resource.equals(thisSession.getRoom()))
							existingSessions.add(thisSession);
					} else if (resource instanceof Tutor) {
						// For a tutor, only roles that have an attendance in that session count;
						// the loop stops at the first match so the session is added once.
						for (CourseClassTutor cct:thisSession.getPossibleTutorRoles())
							if (thisSession.getTutorAttendanceForRole(cct) != null && cct.getTutor()!=null && cct.getTutor().equals(resource)) {
								existingSessions.add(thisSession);
								break;
							}
					}
				}
			}
		}
		return existingSessions;
	}	
	/**
	 * @param startDate The startDate to set.
	 */
	@Override
	public void setStartDatetime(Date startDate) {
		// The new value is stored only when the current user passes the session permission check;
		// otherwise the call is silently ignored.
		if (LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
			super.setStartDatetime(startDate);
			if (getCourseClass() != null) {
				// Lets the class recompute its own start and end dates from its sessions after
				// this change.
				getCourseClass().updateStartEndDates();
			}
		}
		// Cleared even when the permission check fails.
		clashValidationMessage=null;
	}

	/**
	 * @param endDate The endDate to set.
	 */
	@Override
	public void setEndDatetime(Date endDate) {
		if (LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
			super.setEndDatetime(endDate);
			if (getCourseClass() != null) {
				getCourseClass().updateStartEndDates();
			}
		}
		clashValidationMessage=null;
	}
	
	/**
	 * @return ImmutableDateRange The base date range of the session
	 */
	public ImmutableDateRange getBaseDateRange() {
		// Either time missing gives an empty range instead of throwing, so calendar code can
		// always read a range.
		if(getStartDatetime() == null || getEndDatetime() == null) {
			return new ImmutableDateRange();
		}
		return new ImmutableDateRange(getStartDatetime(), getEndDatetime(), false, TimeZone.getDefault(), Locale.getDefault());
	}

	/**
	 * Checks if an immutable date range intersects with this date range.
	 * 
	 * @param r the range to test against this range.
	 * 
	 * @return true if ranges intersect, false if r is null.
	 */
	public boolean intersects(final ImmutableDateRange r) {
		if (r == null) {
			return false;
		}
		ImmutableDateRange baseDR = getBaseDateRange();
		if (baseDR == null) {
			return false;
		}
		// Strict comparisons: ranges that only touch do not intersect. For example, 9:00–10:00
		// against 10:00–11:00 gives 10:00 < 10:00, which is false.
		return baseDR.getStartMillis() < r.getEndMillis() && baseDR.getEndMillis() > r.getStartMillis();
	}

	/**
	 * @return the requested value. The derived session properties are calculated here.
	 */
	@Override
	public Object getValueForKey(String key) {
		// Duration is derived from the base range, in milliseconds. For example, 9:00 to 10:30
		// gives 5,400,000.
		if (DURATION_PROP.equals(key)) {
			return new Long(getBaseDateRange().getEndMillis() - getBaseDateRange().getStartMillis());
		} else if (PAYABLE_TIME_PROP.equals(key)) {
			return getPayableDurationInMinutes();
		} else if ("clash_validation_icon".equals(key)) {
			if (getIsClashing())
				return TimetableViewController.clashValidationIcon;
			else 
				return null;
		} else if ("clash_validation".equals(key)) {
			return getValidationTooltip();
		} else if (START_DATETIME_PROPERTY_FORATTENDANCE.equals(key)) {
			// Short day and month text, for example "5 Mar", for attendance columns.
			return new SimpleDateFormat("d MMM").format(getStartDatetime());
		} else if (TUTOR_NAMES_PROPERTY.equals(key)) {
			// Joins the full names of tutors that have an attendance in this session with ", ",
			// for example "first, second"; an empty string means no tutor.
			String listOfTutors = "";
			for (CourseClassTutor thisTutor:getPossibleTutorRoles()) {
				if (thisTutor.getTutor()!=null && getTutorAttendanceForRole(thisTutor)!=null) {
					if (listOfTutors.length()>0)
						listOfTutors += ", ";
					listOfTutors += thisTutor.getTutor().getContact().getFullName();
				}
			}
			return listOfTutors;
		} else
			return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// Any write through this path may change times or resources, so the cached clash text is
		// dropped first.
		clashValidationMessage = null;
		if (DURATION_PROP.equals(key)) {
			// A non-Long duration value is ignored without error.
			if (value instanceof Long) {
				setDuration((Long)value);
			}
		} else {
			super.setValueForKey(key, value);
		}
	}
	
	public boolean startAdjusting(final PropertyKey propertyKey) {
		// These four methods hand the in-progress adjustment of a calendar property to the shared
		// support object, keyed by this session's ID.
		return TRANS_PROP_SUPPORT.startAdjusting(getID(), this, propertyKey);
	}

	public boolean isAdjusting(final PropertyKey propertyKey) {
		return TRANS_PROP_SUPPORT.isAdjusting(getID(), propertyKey);
	}

	public Object rollbackAdjusting(final PropertyKey propertyKey) {
		return TRANS_PROP_SUPPORT.rollbackAdjusting(getID(), this, propertyKey);
	}

	public Object endAdjusting(final PropertyKey propertyKey) {
		// Ending an adjustment fires one change event from the value saved at the start to the
		// current value, so listeners see a single change for the whole drag.
		final Object oldValue = TRANS_PROP_SUPPORT.endAdjusting(getID(), propertyKey);
		firePropertyChangeEvent(propertyKey.getName(), oldValue, getProperty(propertyKey));
		return oldValue;
	}

	
	public void setBaseDateRange(final ImmutableDateRange dateRange) {
		clashValidationMessage=null;
		// Unsorted ranges and ranges shorter than 15 minutes are dropped silently; for example, a
		// 10-minute range leaves the session unchanged, matching the minimum that validateForSave
		// enforces.
		if (!dateRange.isSorted()) {
			return;
		} else if (dateRange.getMillisSpanned(true, true) < DurationFormatter.MINUTE * 15) {
			return;
		}
		// Goes through setProperty, which also writes the persistent start and end times and fires
		// an event only if the range differs.
		setPropertySilent(BASE_DATE_RANGE, dateRange, null);
	}

	private ImmutableDateRange calcAffectedDateRange() {
        // Without recurrence support, the affected range is the base range itself.
        return getBaseDateRange();
	}

    public MutableDateRange getDateRangeClone() {
        return getBaseDateRange().getDateRangeClone();
    }

    public MutableDateRange getWritableDateRange() {
        // Views must not change the range in place; changes go through setBaseDateRange so the
        // persistent dates stay in step.
        throw new UnsupportedOperationException("ActivityView's date range not directly writable!");
    }

    public DateRangeI getDateRangeForReading() {
        return getBaseDateRange();
    }

	public Long getCreatedByStorageDate() {
		return (Long) propMap.get(PROP_STORAGE_CREATED_MILLIS);
	}

	public Object[] getCategoryIDs() {
		// Category ids are the cancelled marker plus the primary keys of the room, the class and
		// each tutor.
		List relatedIds = new ArrayList();
		if (getCourseClass() != null && getCourseClass().getIsCancelled()) 
			relatedIds.add(DISABLED);

		// Unsaved records have no permanent primary key yet, so they add no category.
		if (getRoom() != null && !(getRoom().isNewRecord())) {
			relatedIds.add(DataObjectUtils.pkForObject(getRoom()));
		}
		if (getCourseClass() != null && !(getCourseClass().isNewRecord()))
			relatedIds.add(DataObjectUtils.pkForObject(getCourseClass()));
		
		if (getTutors() != null) {
			for(Tutor t : getTutors()) {
				if (!t.isNewRecord()) 
					relatedIds.add(DataObjectUtils.pkForObject(t));
			}
		}
		if (relatedIds.size() == 0) return new Object[0];
		return relatedIds.toArray();
	}

	public void setCategoryIDs(Object[] categoryIDs) {
		// Categories are derived from relations, so this setter and the ones below reject every
		// write with a RuntimeException.
		throw new RuntimeException("not allowed");
	}

	/**
	 * Linear search over a freshly built id array, so the result always reflects the current
	 * relations.
	 */
	public boolean isCategory(Object category) {
		if (category == null)
			return false;
		Object[] catIds = getCategoryIDs();
		if (catIds != null) {
			for (int i = 0; i < catIds.length; i++) {
				if (category.equals(catIds[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public void addCategoryID(Object categoryID, int index) {
		throw new RuntimeException("not allowed");
	}

	public void removeCategoryID(Object categoryID) {
		throw new RuntimeException("not allowed");
	}

	protected void setCreatedByStorageDate(Long storageCreatedDateInMillis) {
		throw new RuntimeException("not allowed");
	}

	public Long getCreatedDateByClientDate() {
		// The creation time reported to the calendar comes from the persistent createdOn
		// timestamp.
		return new Long(getCreatedOn().getTime());
	}

	protected void setCreatedDateByClientDate(Long clientCreatedDateInMillis) {
		throw new RuntimeException("not allowed");
	}

	public String getDescription() {
		// Range text followed by the class code; it reads the class without a null check.
		return getDateRangeForReading() +" " + getCourseClass().getCode();
	}

	public void setDescription(String description) {
		throw new RuntimeException("not allowed");
	}

	public String getLocation() {
		// Location exists only in the transient map and is never persisted.
		return (String) propMap.get(PROP_LOCATION);
	}

	public void setLocation(String location) {
		setPropertySilent(PROP_LOCATION, location, null);
	}

	public Object getID() {
		// Saved sessions use their primary key. Unsaved ones use their hash code as a string, so
		// the ID changes after the first commit.
		if (!isNewRecord() && !getObjectId().isTemporary())
			return DataObjectUtils.pkForObject(this);
		else
			return new String("" + hashCode());
	}

	public void setID(Object theID) {
		throw new RuntimeException("not allowed");
	}

	public long getLastModified() {
		// Reads the persistent modifiedOn timestamp.
		return getModifiedOn().getTime();
	}

	public void setLastModified(long lastModifiedMillis) {
		throw new RuntimeException("not allowed");
	}

	public void setSummary(String summary) {
		throw new RuntimeException("not allowed");
	}

	public String getSummary() {
		// Two lines: the class's unique code, then the course name.
		if (getCourseClass()==null)
			return "unknown class";
		else
			return getCourseClass().getUniqueCode() + "\n" + getCourseClass().getCourse().getName();
	}
	
	/*
	 * This method gets tooltip contents which are HTML (as this was easiest way to get formatting).
	 */	
	public String getHTMLInTooltip() {
        // Builds HTML with a header for the class and course, the time span and date, the fee, the
        // room and site, each attending tutor with an optional role name, and any clash text.
        if (getCourseClass()!=null && getCourseClass().getCourse() != null) {
			StringBuffer toolTipText = new StringBuffer("<html>");
			toolTipText.append("<p style=\"background-color:#666666; border:1px solid gray; color:white; padding:2px; padding-left:5px;\" >");
			toolTipText.append("<strong>");
			toolTipText.append(getCourseClass().getUniqueCode());
			toolTipText.append("</strong> ");
			toolTipText.append(getCourseClass().getCourse().getName());
			toolTipText.append(" ");
			toolTipText.append("</p>");
			toolTipText.append("<p>"+TimeFormatter.formatTime(getStartDatetime())+" to ");
			toolTipText.append(TimeFormatter.formatTime(getEndDatetime())+ " " + DateFormatter.formatDate(getStartDatetime())); 
			toolTipText.append("</p>");
			toolTipText.append("<p>" + getCourseClass().getFeeIncGst() +"</p>");
			// The room line is shown only when the room's site has a name.
			if (getRoom()!=null && getRoom().getSite().getName()!=null) {
				toolTipText.append("<p><strong>" + getRoom().getHelpfulName()+"</strong>, ");
				toolTipText.append(getRoom().getSite().getName() + "</p>");
			}	
			// Only roles that have an attendance in this session are listed.
			for (CourseClassTutor thisRole:getPossibleTutorRoles()) {
				Tutor thisTutor = null;
				if (getTutorAttendanceForRole(thisRole)!=null)
					thisTutor = thisRole.getTutor();
				if (thisTutor != null) {
					toolTipText.append(TimetableViewController.TUTOR_P_TAG);
					toolTipText.append(thisTutor.getContact().getFullName()); 	
					if (thisRole.getDefinedTutorRole()!=null) {
						toolTipText.append(" (");
						toolTipText.append(thisRole.getDefinedTutorRole().getName()); 
						toolTipText.append(")");
					}
					toolTipText.append("</p>");
				}
			}	
			// A finished session yields no clash text, so nothing is appended.
			String validationMsg = getValidationTooltip();
			toolTipText.append(validationMsg != null ? validationMsg : "");
			return toolTipText.toString()+"</html>";			
		} else {
			return "Course is unspecified";
		}
	}
	
	public boolean isEnabled() {
		// Deleted sessions, sessions without a class and sessions of cancelled classes are
		// disabled; getSettableStates then refuses all states.
		if (getPersistenceState() == PersistenceState.DELETED) {
			return false;
		} else if (getCourseClass()==null) {
			return false;
		} else if (Boolean.TRUE.equals(getCourseClass().getIsCancelled())) {
			return false;
		} else {
			return true;
		}
	}

	public boolean setEnabled(boolean isEnabled) {
		throw new RuntimeException("not allowed");
	}

	/**
	 * A veto returns null, the same as when the previous value was null, so callers cannot tell
	 * the two apart.
	 */
	public Object setPropertySilent(PropertyKey key, Object value, Boolean fireEvents) {
		try {
			return setProperty(key, value, fireEvents);
		} catch (PropertyVetoException e) {
			return null;
		}
	}

	public Object setProperty(final PropertyKey key, Object value, final Boolean fireEvents) throws PropertyVetoException {
		// Rejects a value of the wrong type before anything is stored.
		key.checkTypeOfValue(value);

		logger.debug("setting property : " + key + " : " + value);

		// The shared static validator may replace the value or veto it by throwing
		// PropertyVetoException.
		if (validator != null) {
			value = validator.validateSet(this, key, value);
		}

		// keep the persistent start and end dates in step with the base date range
		if(key == BASE_DATE_RANGE) {
			// Setting a base range also writes the persistent times, which are subject to the
			// permission check in those setters.
			setStartDatetime(((ImmutableDateRange) value).getStartTime());
			setEndDatetime(((ImmutableDateRange) value).getEndTime());
		} 
		final Object oldValue = propMap.put(key, value);

		// A new affected range means cached layouts are out of date.
		if (key == PROP_AFFECTED_DATE_RANGE) {
			layoutNeeded = true;
		}

		if (key == BASE_DATE_RANGE || key == PROP_RECURRENCE) {
			// The recursive call passes FALSE, so the derived affected range never fires its own
			// event.
			setProperty(PROP_AFFECTED_DATE_RANGE, calcAffectedDateRange(), Boolean.FALSE);
		}

		// A null fireEvents fires only when the value actually changed, TRUE always fires and
		// FALSE never does.
		if (fireEvents == null ? !MigUtil.equals(oldValue, value) : fireEvents.booleanValue()) {
			firePropertyChangeEvent(key.getName(), oldValue, value);
		}

		return oldValue;
	}
	
	public void setPropertiesSilent(Map properties, Boolean fireEvents) {
		try {
			setProperties(properties, fireEvents);
		} catch (PropertyVetoException e) {
		}
	}
	
	/**
	 * Replaces the whole map: keys missing from the argument are removed, not kept.
	 */
	public void setProperties(Map properties, Boolean fireEvents) throws PropertyVetoException {
		for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry propEntry = (Map.Entry) iterator.next();
			final PropertyKey key = (PropertyKey) propEntry.getKey();
			final Object value = propEntry.getValue();
			key.checkTypeOfValue(value);
		}

		if (validator != null) {
			// The validator gets a read-only view and may return a different map, which is then
			// stored.
			properties = validator.validateSet(this, Collections.unmodifiableMap(properties));
		}

		propMap.clear();
		propMap.putAll(properties);

		// The affected range is recomputed quietly after the replacement.
		setProperty(PROP_AFFECTED_DATE_RANGE, calcAffectedDateRange(), Boolean.FALSE);

		// clear validation
		clashValidationMessage = null;

		// Fires a single event with a null property name, meaning many properties may have
		// changed.
		if (fireEvents == null ? !MigUtil.equals(propMap, properties) : fireEvents.booleanValue()) {
			firePropertyChangeEvent(null, null, null);
		}
	}
	
	public void addPropertiesSilent(Map properties, Boolean fireEvents) {
		try {
			addProperties(properties, fireEvents);
		} catch (PropertyVetoException e) {
		}
	}
	
	public void addProperties(Map properties, Boolean fireEvents) throws PropertyVetoException {
		// TRUE forces one event; with null, the first key whose value changed switches anyChange
		// on; FALSE never fires.
		boolean anyChange = fireEvents != null && fireEvents;
		for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry propEntry = (Map.Entry) iterator.next();
			final PropertyKey key = (PropertyKey) propEntry.getKey();
			Object value = propEntry.getValue();
			key.checkTypeOfValue(value);
            if (validator != null) {
                value = validator.validateSet(this, key, value);
            }

            // Unlike setProperties, keys not in the argument are kept; each value is validated and
            // stored one at a time.
            final Object oldValue = propMap.put(key, value);
			if (!anyChange && fireEvents == null) {
				anyChange = !MigUtil.equals(oldValue, value);
			}
		}

		// Recomputed only when the base range or recurrence was among the added keys.
		if (properties.containsKey(BASE_DATE_RANGE) || properties.containsKey(PROP_RECURRENCE)) {
			setProperty(PROP_AFFECTED_DATE_RANGE, calcAffectedDateRange(), Boolean.FALSE);
		}

		if (anyChange) {
			firePropertyChangeEvent(null, null, null);
		}
	}
	
	public Object getProperty(PropertyKey key) {
		logger.debug("get property : " + key + " : " + propMap.get(key));
		return propMap.get(key);
	}

	public Map<PropertyKey, Object> getProperties() {
		// Returns a copy, so changes to the returned map do not reach this session.
		return new IdentityHashMap<PropertyKey, Object>(propMap);
	}
	
	public void setProperties(Map properties) {
		// A null fireEvents fires only if the map changed, and vetoes are swallowed.
		setPropertiesSilent(properties, null);
	}

	public Object removeProperty(final PropertyKey key) {
		return removePropertySilent(key, null);
	}
	
	public Object removeProperty(final PropertyKey key, final Boolean fireEvents) throws PropertyVetoException {
		if (validator != null) {
			validator.validateRemove(this, key);
		}

		logger.debug("removing property : " + key);
		// Checked before removal because the old value can be null even when the key was present.
		final boolean contained = propMap.containsKey(key);
		final Object oldValue = propMap.remove(key);
		if (key == PROP_RECURRENCE) {
			setProperty(PROP_AFFECTED_DATE_RANGE, calcAffectedDateRange(), Boolean.FALSE);
		}
		// With null fireEvents, an event is fired only if the key was actually present.
		if (fireEvents == null ? contained : fireEvents.booleanValue()) {
			firePropertyChangeEvent(key.getName(), oldValue, null);
		}
		return oldValue;
	}
	
	public Object removePropertySilent(final PropertyKey key, final Boolean fireEvents) {
		try {
			return removeProperty(key, fireEvents);
		} catch (PropertyVetoException e) {
			return null;
		}
	}
	
	public boolean containsProperty(PropertyKey key) {
		return propMap.containsKey(key);
	}


	// ------------------------------------------------
	//           Interfaces implementations
	// ------------------------------------------------

	// -- Comparable --

	public int compareTo(final Object o) {
		// Orders by higher layer index first, then by earlier start, then by earlier end. Note
		// that thisDR holds the other activity's range.
		final Activity activity = (Activity) o;
		// higher layer index first, then by start and end time
		final int layerInd = getLayerIndex();
		final int otherLayerInd = activity.getLayerIndex();
		if (layerInd != otherLayerInd) {
			// For example, this layer 2 and the other layer 0 returns -2, so this session sorts
			// first.
			return otherLayerInd - layerInd;
		}

		final DateRangeI thisDR = activity.getDateRangeForReading();
		final DateRangeI dr = getDateRangeForReading();

		// Comparing signs instead of returning the long difference avoids losing information when
		// it is cast to int.
		long diff = (dr.getStartMillis() - thisDR.getStartMillis());
		if (diff < 0) {
			return -1;
		} else if (diff > 0) {
			return 1;
		} else {
			diff = (dr.getEndMillis() - thisDR.getEndMillis());
			if (diff < 0) {
				return -1;
			} else if (diff > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	// ---- misc stuff -----

	/**
	 * Checks if update is needed.
	 *
	 * @return true if layout need to be performed.
	 */
	public boolean isLayoutNeeded() {
		return layoutNeeded;
	}

	/**
	 * clears the layoutNeeded flag.
	 */
	public void clearLayoutNeededFlag() {
		layoutNeeded = false;
	}

	/**
	 * Set the recurrence rule for this activity.
	 *
	 * @param recurrence a recurrence rule defining recurrent dates of activity.
	 */
	public void setRecurrence(final Recurrence recurrence) {
		setPropertySilent(PROP_RECURRENCE, recurrence, null);
	}

	/**
	 * Gets the recurrence rule defining recurrent dates of activity. This may be null.
	 *
	 * @return a recurrence rule or null if none.
	 */
	public Recurrence getRecurrence() {
		// Recurrence is only a transient property; sessions loaded from the database have none
		// until one is set.
		return (Recurrence) propMap.get(PROP_RECURRENCE);
	}

	/**
	 * Checks if activity is recurrent or not.
	 */
	public boolean isRecurrent() {
		return propMap.get(PROP_RECURRENCE) != null;
	}

	/**
	 * Gets the paint context for this activity.
	 *
	 * @return context as a string. May be null.
	 */
	public String getPaintContext() {
		return (String) propMap.get(PROP_PAINT_CONTEXT);
	}

	/**
	 * Sets the paint context for this activity.
	 *
	 * @param context context as a string. May be null.
	 */
	public void setPaintContext(String context) {
		setPropertySilent(PROP_PAINT_CONTEXT, context, null);
	}

	/**
	 * Gets the layout context for this activity.
	 *
	 * @return context as a string. May be null.
	 */
	public String getLayoutContext() {
		return (String) propMap.get(PROP_LAYOUT_CONTEXT);
	}

	/**
	 * Sets the layout context for this activity.
	 *
	 * @param context context as a string. May be null.
	 */
	public void setLayoutContext(String context) {
		setPropertySilent(PROP_LAYOUT_CONTEXT, context, null);
	}

	/**
	 * Gets the index specifying overlap handling. The default layer index is 0.
	 *
	 * @return the index specifying overlap handling.
	 */
	public int getLayerIndex() {
		final Integer ind = (Integer) propMap.get(PROP_LAYER_INDEX);
		// An absent layer index counts as 0.
		return ind != null ? ind.intValue() : 0;
	}

	/**
	 * Sets an index specifying overlap handling.<br>
	 * <br>
	 * See description of getLayerIndex()
	 *
	 * @param index the layer position index.
	 * @see #getLayerIndex
	 */
	public void setLayerIndex(int index) {
		setPropertySilent(PROP_LAYER_INDEX, new Integer(index), null);
	}

	public static List<Session> getSessionsForCurrentClasses(List<Session> sessions) {
		// end date is in future or not specified, and the class isn't cancelled
		Date now = new Date();
		
		// Filters an in-memory list with no query: keeps sessions whose class has no end date or
		// ends on or after the previous midnight, and whose class is not cancelled; the chained
		// calls put the OR inside the AND.
		Expression sessionInCurrentClassExpression = ExpressionFactory.matchExp("courseClass.endDateTime", null)
				.orExp(ExpressionFactory.greaterOrEqualExp("courseClass.endDateTime", CommonExpressionFactory.previousMidnight(now)))
				.andExp(ExpressionFactory.noMatchExp("courseClass.isCancelled", Boolean.TRUE));
		return sessionInCurrentClassExpression.filterObjects(sessions);

	}

	/**
	 * @param listener PropertyChangeListener
	 * @param allowRefCleaning passed on to the listener set
	 */
	public static void addStaticPropertyChangeListener(PropertyChangeListener listener, boolean allowRefCleaning) {
		// Static listeners receive the change events of every session, after that session's own
		// listeners.
		staticPropListenerList.add(listener, allowRefCleaning);
	}

	public static void removeStaticPropertyChangeListener(PropertyChangeListener listener) {
		staticPropListenerList.remove(listener);
	}

	public static void fireStaticPropertyChangeEvent(PropertyChangeEvent evt) {
		staticPropListenerList.fireEvent(evt);
	}


	private static final ListenerSet staticPropListenerList;
	private static transient PropertyValidator validator = null;

	static {
		// Combines the generated property keys with the derived keys that getValueForKey computes,
		// keeping insertion order for column lists.
		Set keys = new LinkedHashSet(_PropertyKeys);
		keys.add(PAYABLE_TIME_PROP);
		keys.add(DURATION_PROP);
		keys.add(CLASH_VALIDATION_PROP);
		keys.add("clash_validation_icon");
		keys.add(START_DATETIME_PROPERTY_FORATTENDANCE);
		allPropertyKeys = Collections.unmodifiableSet(keys);
		staticPropListenerList = new ListenerSet(PropertyChangeListener.class);
		NA = new int[0];
		EM = new ActivityView[0];
	}

	public static void setPropertyValidator(PropertyValidator validator) {
		// One validator serves all sessions; it is checked in setProperty, setProperties,
		// addProperties and removeProperty.
		MigUtil.checkComponentVersion(600);
		Session.validator = validator;
	}

	public static PropertyValidator getPropertyValidator() {
		return validator;
	}

	// -- property listeners --

	public void addPropertyListener(PropertyChangeListener listener) {
		addPropertyListener(listener, false);
	}

	public void addPropertyListener(PropertyChangeListener listener, boolean asWeakRef) {
		// asWeakRef is passed on to the listener set.
		propListenerSet.add(listener, asWeakRef);
	}

	public void removePropertyListener(PropertyChangeListener listener) {
		propListenerSet.remove(listener);
	}

	public boolean isIgnorePropertyEvents() {
		// These two methods toggle event delivery on the instance listener set only; static
		// listeners and repainting are unaffected.
		return propListenerSet.isIgnoreEvents();
	}

	public boolean setIgnorePropertyEvents(boolean ignore) {
		return propListenerSet.setIgnoreEvents(ignore);
	}

	protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		// Every local change is routed through propertyChange, so listeners and view repainting
		// share one path.
		propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
	}

	public void propertyChange(PropertyChangeEvent e) {
		// a base date range change of a recurrent activity doesn't repaint the views
		boolean recurrentBaseChange = isRecurrent() && AbstractActivity.BASE_DATE_RANGE.getName().equals(e.getPropertyName());
		// The event is rebuilt with this session as its source, whatever the incoming source was.
		PropertyChangeEvent event = new PropertyChangeEvent(this, e.getPropertyName(), e.getOldValue(), e.getNewValue());
		// Instance listeners are notified before static ones.
		propListenerSet.fireEvent(event);
		fireStaticPropertyChangeEvent(event);
		if (!recurrentBaseChange) {
			repaintViews();
		}
	}

	// -- views --

	public StatesI getStates() {
		return this;
	}

	/**
	 * Returns the views that overlap visibleRange and stores them per parent. A recurrent session
	 * rebuilds its views on every call because the occurrences depend on the visible range; a
	 * non-recurrent one reuses its cached view. A null parent gets fresh views that are never
	 * cached.
	 */
	public ActivityView[] getViews(JComponent parent, InteractionListener interactionListener, DateRangeI visibleRange) {
		ActivityView[] views;
		if (parent != null) {
			if (isRecurrent()) {
				views = createViewList(parent, interactionListener, visibleRange);
				if (views.length > 0) {
					// cacheViews can return the already cached array when the ranges are
					// unchanged, so existing view objects are kept.
					views = cacheViews(parent, views);
				}
			} else {
				views = getCachedViews(parent);
				if (views == null) {
					views = createViewList(parent, interactionListener, visibleRange);
					if (views.length > 0) {
						views = cacheViews(parent, views);
					}
				} else if (views.length == 1) {
					// A cached single view outside the visible range is not shown, but it stays
					// cached.
					if (!views[0].getViewDateRange().isOverlapping(visibleRange)) {
						views = EM;
					}
				} else {
					System.out.println("Should not happen 1...");
					for (int i = views.length - 1; i >= 0; i--) {
						if (!views[i].getViewDateRange().isOverlapping(visibleRange)) {
							views = (ActivityView[]) MigUtil.removeFromArray(views, i);
						}
					}
				}
			}
		} else {
			// A null parent has no cache slot, so fresh views are built each time.
			views = createViewList(null, interactionListener, visibleRange);
		}
		// The listener is reapplied on each call because cached views may have been built with a
		// different one.
		for (int i = 0; i < views.length; i++) {
			views[i].setInteractionListener(interactionListener);
		}
		return views;
	}

	public ActivityView getBaseView(JComponent parent, InteractionListener interactionListener) {
		// Returns the view covering the base range, caching a new one when the parent has none;
		// when several views are cached and none matches the base range, the result is null.
		ActivityView baseView = null;
		if (parent != null) {
			ActivityView[] cachedViews = getCachedViews(parent);
			if (cachedViews == null) {
				baseView = createView(parent, interactionListener, null);
				cacheViews(parent, new ActivityView[] { baseView });
			} else if (cachedViews.length != 1) {
				ImmutableDateRange baseDateRange = getBaseDateRange();
				for (int i = 0; i < cachedViews.length; i++) {
					if (cachedViews[i].getViewDateRange().equals(baseDateRange)) {
						baseView = cachedViews[i];
						break;
					}
				}
			} else {
				baseView = cachedViews[0];
			}
		} else {
			baseView = createView(null, interactionListener, null);
		}
		if (baseView != null) {
			baseView.setInteractionListener(interactionListener);
		}
		return baseView;
	}

	/**
	 * A slot is matched by the container of its first view, so cached arrays must never be empty.
	 */
	private ActivityView[] getCachedViews(JComponent parent) {
		if (parentViews != null) {
			for (int i = 0; i < parentViews.length; i++) {
				ActivityView[] views = parentViews[i];
				if (views != null && views[0].getContainer() == parent) {
					return views;
				}
			}
		}
		return null;
	}

	/**
	 * Clears at most one slot: with a null parent the first slot, otherwise the first slot whose
	 * views belong to that parent.
	 */
	public void clearCachedViews(JComponent parent) {
		if (parentViews != null) {
			for (int i = 0; i < parentViews.length; i++) {
				if (parent == null || parentViews[i] != null && parentViews[i][0].getContainer() == parent) {
					parentViews[i] = null;
					return;
				}
			}
		}
	}

	/**
	 * Reuses a free slot, replaces the entry for the same parent, or appends a new one. When the
	 * view count and every view range match the cached entry, the cached array is kept and
	 * returned instead.
	 */
	private ActivityView[] cacheViews(JComponent parent, ActivityView[] views) {
		if (views.length == 0) {
			MigUtil.TRACE("Not 0!!");
		}
		if (parentViews == null) {
			parentViews = new ActivityView[][] { views };
		} else {
			for (int i = 0; i < parentViews.length; i++) {
				ActivityView[] cachedViews = parentViews[i];
				if (cachedViews == null) {
					parentViews[i] = views;
					return views;
				}
				if (cachedViews[0].getContainer() == parent) {
					if (views.length == cachedViews.length) {
						for (int j = 0; j < views.length; j++) {
							if (!views[j].getViewDateRange().equals(parentViews[i][j].getViewDateRange())) {
								parentViews[i] = views;
								return views;
							}
						}
						return parentViews[i];
					}
					parentViews[i] = views;
					return views;
				}
			}
			// No free slot and no entry for this parent, so the array of slots grows by one.
			parentViews = (ActivityView[][]) MigUtil.addToArray(parentViews, views, 99999);
		}
		return views;
	}

	/**
	 * A recurrent session gets one view per occurrence inside the visible range. Otherwise it gets
	 * the single base view when its range overlaps the visible range, or none.
	 */
	protected ActivityView[] createViewList(JComponent parent, InteractionListener interactionListener, DateRangeI visibleRange) {
		Recurrence recurrence = getRecurrence();
		ImmutableDateRange baseDateRange = getBaseDateRange();
		if (recurrence != null) {
			ArrayList dateRanges = recurrence.getDateRanges(baseDateRange, visibleRange, true);
			ActivityView[] views = new ActivityView[dateRanges.size()];
			int size = dateRanges.size();
			for (int i = 0; i < size; i++) {
				views[i] = createView(parent, interactionListener, ((DateRangeI) dateRanges.get(i)).getImmutable());
			}
			return views;
		}
		if (baseDateRange.isOverlapping(visibleRange)) {
			// Going through getBaseView reuses the cached base view for this parent.
			return new ActivityView[] { getBaseView(parent, interactionListener) };
		}
		return EM;
	}

	public ActivityView createView(JComponent parent, InteractionListener interactionListener, ImmutableDateRange dateRange) {
		return new DefaultActivityView(parent, this, interactionListener, dateRange);
	}

	public void invalidateViews() {
		iterateViews(false);
	}

	public void repaintViews() {
		iterateViews(true);
	}

	/**
	 * Repaints or invalidates every cached view. Entries whose container is no longer visible are
	 * dropped from the cache instead of being drawn.
	 */
	private void iterateViews(boolean repaint) {
		if (parentViews != null) {
			for (int i = 0; i < parentViews.length; i++) {
				if (parentViews[i] != null) {
					JComponent container = parentViews[i][0].getContainer();
					if (container != null) {
						if (!container.isVisible()) {
							System.out.println("unvis!!");
							parentViews[i] = null;
						} else {
							for (int j = 0; j < parentViews[i].length; j++) {
								if (repaint) {
									parentViews[i][j].repaint();
								} else {
									parentViews[i][j].invalidate();
								}
							}
						}
					}
				}
			}
		}
	}

	// -- states --

	public Object getGroupToggleContext(int stateGroup) {
		// Group contexts are keyed by the state group number; the map is created on the first set.
		return groupStateCtxMap == null ? null : groupStateCtxMap.get(new Integer(stateGroup));
	}

	public void setGroupToggleContext(int stateGroup, Object context) {
		if (groupStateCtxMap == null) {
			groupStateCtxMap = new HashMap(4, 0.5F);
		}
		groupStateCtxMap.put(new Integer(stateGroup), context);
	}

	public int getHandledStates() {
		// Fixed mask of the state bits this session accepts; isHandlingStates checks against it.
		return 31;
	}

	public int getStateType(int state) {
		// Only single bits are accepted; a combination such as 3 or an unknown value throws
		// IllegalArgumentException.
		switch (state) {
			case 1:
			case 4:
			case 8:
			case 16:
				return 1;
			case 2:
				return 3;
			default:
				throw new IllegalArgumentException("Wrong, unsupported or multiple states: " + state);
		}
	}

	public boolean isMultiState(int state) {
		return state != 1;
	}

	public boolean isHandlingStates(int states) {
		// True only when every requested bit is in the mask; for example, 6 & 31 is 6, so true,
		// while 32 & 31 is 0, so false.
		return (states & getHandledStates()) == states;
	}

	public int getSettableStates(int states) {
		// A disabled session (deleted, without a class, or cancelled) cannot have any state set.
		return isEnabled() ? states : 0;
	}

	public boolean areStatesSet(int states, boolean all) {
		return state != null && state.areStatesSet(states, all);
	}

	public int[] getStateArray() {
		return state != null ? state.getStateArray() : NA;
	}

	public boolean isAnyStateSet() {
		return state != null && state.isAnyStateSet();
	}

	public boolean isStateSet(int stateToCheck) {
		return state != null && state.isStateSet(stateToCheck);
	}

	public int getStatesSet() {
		return state != null ? state.getStatesSet() : 0;
	}

	/**
	 * Creates the States holder on demand and drops it again when no bit remains set. It fires a
	 * "states" event with the old and new bit sets only when something changed.
	 */
	public boolean setStates(int states, boolean set) {
		int oldStates = getStatesSet();
		if (state == null) {
			state = new States();
		}
		boolean changed = state.setStates(states, set);
		if (!state.isAnyStateSet()) {
			state = null;
		}
		if (changed) {
			propertyChange(new PropertyChangeEvent(this, "states", new Integer(oldStates), new Integer(getStatesSet())));
		}
		return changed;
	}

	public List<TutorAttendance> getRemovedAttendances() {
		return removedAttendances;
	}

    /**
     * Collects the unavailability rules that overlap this session: college-wide rules, then the
     * room's and its site's rules, then those of each tutor attending. The same rule can be added
     * more than once.
     */
    public ArrayList<UnavailableRule> getClashingUnavailableRules() {
    	ArrayList<UnavailableRule> clashingRules = new ArrayList();
    	
    	for (UnavailableRule thisRule:UnavailableRule.getCollegeRules(getContext()))
    		if (thisRule.intersects(getBaseDateRange()))
    				clashingRules.add(thisRule);
    	
    	if (getRoom()!=null) {
    		for (UnavailableRule thisRule:getRoom().getUnavailableRules())
    			if (thisRule.intersects(getBaseDateRange()))
    				clashingRules.add(thisRule);
    		for (UnavailableRule thisRule:getRoom().getSite().getUnavailableRules())
    			if (thisRule.intersects(getBaseDateRange()))
    				clashingRules.add(thisRule);
    	}
    	
		for (CourseClassTutor thisRole:getPossibleTutorRoles()) {
			if (getTutorAttendanceForRole(thisRole)!=null) {
				Tutor thisTutor = thisRole.getTutor();
				if (thisTutor != null) {
					for (UnavailableRule thisRule:thisTutor.getContact().getUnavailableRules())
			    			if (thisRule.intersects(getBaseDateRange()))
			    				clashingRules.add(thisRule);
		    	}
			}
		}
		return clashingRules;
    }
    
	
	@Override
	public String getValidationTooltip() {
		// Wraps the clash text in html tags for Swing tooltips; an empty string still comes back
		// wrapped.
		String validationMsg = getValidationString();
		if (validationMsg == null)
			return null;
		else 
			return "<html>" + validationMsg + "</html>";
	}
	
	/**
	 * Builds HTML clash text from tutor clashes, room clashes and unavailable rules, and caches it
	 * until a relevant setter resets the cache. Sessions with no end or already finished return
	 * null, and nothing is cached for them.
	 */
	public String getValidationString() {
		if (clashValidationMessage == null) {
			if (getEndDatetime() == null || getEndDatetime().before(new Date())) {
				return null;
			}
			StringBuffer clashingClassesString = new StringBuffer("");
			for (CourseClassTutor thisTutorRole : getPossibleTutorRoles()) {
				if (getTutorAttendanceForRole(thisTutorRole)!=null) {
					Tutor thisTutor = thisTutorRole.getTutor();
					if (thisTutor != null) {
						// Each check includes unsaved sessions in this context and runs a database
						// query, which is why the result is cached.
						List<Session> clashingSessions = getClashingModifiedSessions(thisTutor, this, getObjectContext());
						for (Session thisClashingSession : clashingSessions) {
							appendIfNotContain(clashingClassesString, thisClashingSession.clashMessageForObject(thisTutor));
						}
					}
				}
			}
			if (getRoom()!=null) {
				// This may call setRoom, which resets the cache before it is written again below.
				List<Session> clashingRoomSessions = getClashingModifiedSessions(getRoom(), this, getObjectContext());
				// if the room differs from the one last set, reset it to the one last set
				if (tempRoomPlaceholder!=null && !getRoom().getRecordId().equals(tempRoomPlaceholder.getRecordId()))
					setRoom(tempRoomPlaceholder);
				for (Session thisClashingRoomSession : clashingRoomSessions) {
					appendIfNotContain(clashingClassesString, thisClashingRoomSession.clashMessageForObject(getRoom()));
				}		
			}
			// Rule messages are built with a null argument.
			for (UnavailableRule thisRule : getClashingUnavailableRules())
				appendIfNotContain(clashingClassesString, thisRule.clashMessage(null));
			
			// With no clashes this stores an empty string, which getIsClashing reads as no clash.
			clashValidationMessage = clashingClassesString.toString();
			
			if (clashValidationMessage == null)
				clashValidationMessage = NO_CLASH;
		}
		return clashValidationMessage.replace(NO_CLASH, "");
	}	

	/**
	 * Substring test, so two clashing sessions that produce identical text appear only once.
	 */
	private void appendIfNotContain(StringBuffer sb, String text) {
		if (sb.indexOf(text) == -1)
			sb.append(text);
	}
	
	/**
	 * One HTML paragraph naming the room or tutor, this session's course and class codes, and its
	 * start time. A resource of any other type leaves the name empty.
	 */
	public String clashMessageForObject(Object resource) {
		StringBuffer toolTipText = new StringBuffer(); 
		toolTipText.append(TimetableViewController.CLASH_ERROR_P_TAG);
		toolTipText.append("<strong>");
		if (resource instanceof Room)
			toolTipText.append(((Room)resource).getHelpfulName());
		else if (resource instanceof Tutor)
			toolTipText.append(((Tutor)resource).getContact().getFullName());
		toolTipText.append("</strong> is already booked for");
		if (getCourseClass()!=null && getCourseClass().getCourse()!=null )
			toolTipText.append(" " + getCourseClass().getCourse().getCode() + "-" + getCourseClass().getCode());
		else
			toolTipText.append(" an unspecified course");
		toolTipText.append(" at " + TimetableViewController.sessionDateTimeFormat.format(getStartDatetime()) + ".</p>");
		return toolTipText.toString();
	}

	
	/**
	 * Sessions never report equal properties.
	 *
	 * @param activity activity to check against.
	 *
	 * @return always false.
	 */
	public boolean equalProperties(Activity activity) {
        return false;
	  }
	
	public static Expression getExpressionForSessionsInClassesWhichNotEnded() {
		// Compares with today's midnight in the default time zone, so classes ending earlier today
		// still count as not ended.
		return ExpressionFactory.greaterOrEqualExp("courseClass.endDateTime", DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
	}

	public static Expression getExpressionForSessionsInNotCancelledClasses() {
		return ExpressionFactory.noMatchExp("courseClass.isCancelled", Boolean.TRUE);
	}
	
	public static Expression getExpressionForSessionsInClassesWhichNotEndedOrHaveNoEndDate() {
		// (not ended OR no end date) AND not cancelled, as the chained calls group it.
		return getExpressionForSessionsInClassesWhichNotEnded().orExp(ExpressionFactory.matchExp("courseClass.endDateTime", null)).andExp(getExpressionForSessionsInNotCancelledClasses());
	}
	
	@Override
	public void addToAttachmentRelations(AttachmentRelation object) {
		// Any AttachmentRelation that is not a SessionAttachmentRelation fails with
		// ClassCastException.
		addToAttachmentRelations((SessionAttachmentRelation)object);
		
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation object) {
		removeFromAttachmentRelations((SessionAttachmentRelation)object);
	}
	
	/**
	 * @return The duration in milliseconds. If the start or end is null, returns 0.
	 */
	public Long getDuration() {
		// Raw milliseconds between the persistent times, not the base range.
		if (getEndDatetime() != null && getStartDatetime() != null) {
			return getEndDatetime().getTime() - getStartDatetime().getTime();
		} else {
			return 0L;
		}
	}

	/**
	 * @return The duration in minutes.
	 */
	public Integer getDurationInMinutes() {
		return DurationFormatter.parseDurationInMinutes(getStartDatetime(), getEndDatetime());
	}
	
	/**
	 * @return The payable duration in minutes.
	 */
	public Integer getPayableDurationInMinutes() {
		Integer payAdj = getPayAdjustment();
		// For example, 120 minutes with an adjustment of 30 gives 90; a null adjustment gives the
		// full duration.
		return (payAdj == null) ? getDurationInMinutes() : getDurationInMinutes() - payAdj;
	}
	
	public void setPayableDurationInMinutes(final Integer payDuration) {

		// Stores payable time as the minutes deducted from the duration. For example, with 120
		// minutes, 90 gives an adjustment of 30, while 150 is capped to an adjustment of 0.
		if(payDuration==null) {
			setPayAdjustment(null);
		} else if(payDuration>getDurationInMinutes()) {
			setPayAdjustment(0);
		} else {
			setPayAdjustment(getDurationInMinutes() - payDuration);
		}
		clashValidationMessage = null;
	}

	/**
	 * Editors for the two derived columns; other keys get null, so callers fall back to their own
	 * default.
	 */
	public static DefaultFormatter getDefaultFormatterForKey(String key) {
		if (Session.PAYABLE_TIME_PROP.equals(key)) {
			return new MinutesFormatter();
		} else if (Session.DURATION_PROP.equals(key)) {
			return new DurationFormatter(DurationFormatter.HOURS_MINUTES, true);
		}
		return null;
	}

	/**
	 * Renderers for the time, duration, clash icon and tutor names columns; other keys return
	 * null.
	 */
	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if ("startDatetime".equals(key))
			return new TableCellRendererDateTime();
		else if (Session.DURATION_PROP.equals(key)) 
			return new TableCellRendererDuration(DurationFormatter.HOURS_MINUTES);
		else if ("clash_validation_icon".equals(key))
			return new TableCellRendererIcon();
		else if (TUTOR_NAMES_PROPERTY.equals(key))
			return new DefaultTableCellRenderer();
		return null;
	}
	
	public static PersistentObjectTableColumnModel createTableColumnModelForSession(boolean anySite, boolean anyTutor) {
		return createTableColumnModelForSession(false, anySite, anyTutor, false);
	}
	
	/**
	 * Column order is the clash icon, start, class and code, tutors, duration, then site and room;
	 * the flags only add or omit their columns.
	 */
	public static PersistentObjectTableColumnModel createTableColumnModelForSession(boolean showClass, boolean anySite, boolean anyTutor, boolean showValidationIcon) {
		
		PersistentObjectTableColumnModel tableColModel = new PersistentObjectTableColumnModel(Session.class);
		// A fixed 25-pixel column with an empty header holds the icon.
		if (showValidationIcon)
			tableColModel.addColumn(new PersistentObjectTableColumn(0, 25, null, null, "clash_validation_icon", "", true));
		tableColModel.addColumn(new PersistentObjectTableColumn("startDatetime", "Start date and time"));
		if (showClass) {
			tableColModel.addColumn(new PersistentObjectTableColumn("courseClass.course.name", " Class "));
			tableColModel.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", " Code "));
		}
		if (anyTutor)
			tableColModel.addColumn(new PersistentObjectTableColumn(TUTOR_NAMES_PROPERTY, " Tutors "));
		tableColModel.addColumn(new PersistentObjectTableColumn(Session.DURATION_PROP, " Duration "));
		if (anySite) {
			tableColModel.addColumn(new PersistentObjectTableColumn("room.site.name", " Site "));
			tableColModel.addColumn(new PersistentObjectTableColumn("room.name", " Room "));
		}
		return tableColModel;
	}
	
	/**
	 * Returns the first tutor, or null when there are none.
	 */
	public Tutor getSessionTutor() {
		if (getTutors() != null) {
			if (getTutors().size() == 0) {
				return null;
			} else {
				return getTutors().get(0);
			}
		} else {
			return null;
		}
	}	
	
	public BigDecimal getDurationInHours() {
		if (getEndDatetime() != null && getStartDatetime() != null) {
			int[] hoursMinutes = DurationFormatter.splitMillisecondsIntoHoursMinutes(getEndDatetime().getTime() - getStartDatetime().getTime());
			// Whole hours plus minutes divided by 60, rounded half-up to two places; for example,
			// 90 minutes gives 1 + 0.50 = 1.50, and 20 minutes gives 0.33.
			return new BigDecimal("" + hoursMinutes[0] ).add(new BigDecimal(""+hoursMinutes[1]).divide(new BigDecimal("60"), 2, BigDecimal.ROUND_HALF_UP));
		} else {
			return new BigDecimal("0");
		}		
	}
	
	public BigDecimal getPayableDurationInHours() {
		if (getEndDatetime() != null && getStartDatetime() != null) {
			// Subtracts the adjustment after converting its minutes to milliseconds; for example,
			// 120 minutes with an adjustment of 30 gives 1.50.
			int[] hoursMinutes = DurationFormatter.splitMillisecondsIntoHoursMinutes(getEndDatetime().getTime() - getStartDatetime().getTime() -
					(getPayAdjustment()==null ? 0 : getPayAdjustment()*60*1000));
			return new BigDecimal("" + hoursMinutes[0] ).add(new BigDecimal(""+hoursMinutes[1]).divide(new BigDecimal("60"), 2, BigDecimal.ROUND_HALF_UP));
		} else {
			return new BigDecimal("0");
		}		
	}

	
	public void setDurationInMinutes(Integer mins) {
		if (mins == null) {
			return;
		}
		// For example, 90 minutes gives 5,400,000 ms; the 1000L makes the final product a long.
		setDuration(Long.valueOf(mins*60*1000L));
	}
	
	/**
	 * Needs a start time; without one, or with a null duration, nothing changes. The end becomes
	 * start plus duration through the permission-checked setter.
	 */
	public void setDuration(Long durationMillis) {
		if (durationMillis == null || getStartDatetime() == null) {
			return;
		}
		if (getStartDatetime() != null) {
			setEndDatetime(DurationFormatter.addDuration(getStartDatetime(),durationMillis.longValue()));
		} else {
			setEndDatetime(getStartDatetime());
		}
		// Re-deriving payable time against the new duration keeps a non-negative adjustment as it
		// was and turns a null one into 0.
		setPayableDurationInMinutes(getPayableDurationInMinutes());
			
		clashValidationMessage=null;
	}
	
	
	/**
	 * @return List of CourseClassTutor that can be attached to this session, never null.
	 */
	public List<CourseClassTutor> getPossibleTutorRoles() {
		// A session without a class, or a class without roles, gives a new empty list, so callers
		// can iterate without null checks.
		List classList = getCourseClass() == null ? null : getCourseClass().getTutorRoles();
		if (classList == null)
			return new ArrayList<CourseClassTutor>();
		else 
			return classList;
	}

	
	public void addToTutors(Tutor t) {
		if (getCourseClass() != null) {
			for (CourseClassTutor thisRole : getPossibleTutorRoles()) {
				// The tutor is compared in this session's context, so a tutor object from another
				// context still finds its existing role.
				if (thisRole.getTutor().equals(getObjectContext().localObject(t.getObjectId(), null))) {
					addToTutorRoles(thisRole);
					return;
				}
			}
			
			// role doesn't exist, so create
			CourseClassTutor ccl = getObjectContext().newObject(CourseClassTutor.class);
			ccl.setCourseClass(getCourseClass());
			ccl.setTutor(t);
			addToTutorRoles(ccl);
		}
	}
	
	/**
	 * Linear search over this session's tutor attendances; a null role gives null.
	 */
	public TutorAttendance getTutorAttendanceForRole(CourseClassTutor cct) {
		if (cct == null)
			return null;
		for (TutorAttendance thisAttendance : getSessionTutors()) {
			if (cct.equals(thisAttendance.getCourseClassTutor()))
				return thisAttendance;
		}
		return null;
	}
	
	// links the session to the CourseClassTutor through a TutorAttendance
	@Override
	public void addToTutorRoles(CourseClassTutor p) {
		// Linking through an attendance reuses one removed earlier in this session before creating
		// a new one, so removing and re-adding a tutor does not leave two attendance objects.
		clashValidationMessage=null;
		if (getTutorAttendanceForRole(p)==null) {
			// no TA for this role in the session - reuse one removed earlier, if any
			List<TutorAttendance> removedTas = new ArrayList<TutorAttendance>();
			removedTas.addAll(this.removedAttendances);
			for (TutorAttendance thisTa : removedTas) {
				if (thisTa.getCourseClassTutor().equals(p)) { 
					removedAttendances.remove(thisTa); // we remove from removed list and re-add to the session
					thisTa.setSession(this);
					return;
				}
			}
		} 
		// Reached when no attendance was found and none was reused; a new attendance starts
		// selected.
		if (getTutorAttendanceForRole(p)==null) {
			// TA doesn't exist. So neither in the session nor the session's list of removed tutors. Is therefore a new object.
			TutorAttendance ta= getObjectContext().newObject(TutorAttendance.class);
			ta.setIsSelected(true);
			ta.setSession(this);
			ta.setCourseClassTutor(p);
		}
	}


	@Override
	public void removeFromSessionTutors(TutorAttendance tutorAttendance) {
		clashValidationMessage=null;
		// Remembered so that addToTutorRoles can restore this attendance if the same role is added
		// again.
		removedAttendances.add(tutorAttendance);
		super.removeFromSessionTutors(tutorAttendance);
	}

	/**
	 * Attendances removed from this session, held per instance until they are re-added.
	 */
	private List<TutorAttendance> removedAttendances = new ArrayList();

	// the room last set on this session
	private Room tempRoomPlaceholder;
	
	@Override
	public void setRoom(Room room) {
		clashValidationMessage = null;
		// Recorded before the superclass call so that getValidationString can restore this room
		// after its checks.
		tempRoomPlaceholder = room;
		super.setRoom(room);
	}

}

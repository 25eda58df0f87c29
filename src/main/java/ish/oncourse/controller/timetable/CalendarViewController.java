/*
 * Shows the sessions of one or more entities on a calendar and keeps the calendar's activity store
 * in step with the current view, date and selection. Each reload in displayDataOnCalendar fills
 * the ActivityDepository named by this controller's context with three groups in order:
 * potentially clashing activities, the entities' enabled sessions, then any proposed sessions. The
 * day and month date areas of the CalendarView read from that same context. The view type and
 * displayed date decide the visible date range, and the next and previous handlers shift it. A
 * static block registers override filters that label, outline and colour activity shapes by
 * activity type and clash state. Drags, selections and rule changes go to the parent controller,
 * and a drag is accepted only when the parent is a TimetableViewController whose canDrag agrees.
 */
package ish.oncourse.controller.timetable;

import com.miginfocom.ashape.Visibility;
import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.datearea.ActivityMoveEvent;
import com.miginfocom.calendar.datearea.ActivityMoveListener;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CalendarEnabled;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.timetable.CalendarView;
import ish.util.SecurityUtil;
import ish.view.StyleManager;
import ish.view.calendar.ISHActivity;
import ish.view.calendar.ProposedActivity;
import ish.view.calendar.UnavailableActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Holds no key-value data of its own: getValueForKey answers only the date range label and sends
 * every other key to the parent, and setValueForKey always delegates.
 */
public class CalendarViewController extends ViewController {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(CalendarViewController.class);
    /**
     * Formats a date as weekday name, day number and full month name, with no year. It is used
     * only for the range label built in getValueForKey.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE d MMMM");

    private CalendarView calendarView;
    private MouseAdapter mouseAdapter;
    /**
     * When true, getPotentiallyClashingActivities skips the sessions that share a room or tutor
     * and the entity, room, site and contact rules. Only college-wide rules and the extra rules
     * are then added.
     */
    private boolean isAllSessionsInView;

    /**
     * Property names matched in propertyChange or sent to the parent through setValueForKey and
     * PropertyChangeEvent. The strings must match what the view and the parent use.
     */
    public static final String ADD_SESSION_ACTION = "cal_addSessionAction";
    public static final String REMOVE_SESSION_ACTION = "cal_removeSessionAction";
    public static final String SELECT_SESSION_ACTION = "cal_selectSessionAction";
    public static final String OPEN_ACTION = "cal_openAction";
    public static final String MOVE_ACTIVITY_ACTION = "cal_updateAction";
    public static final String PRINT_ACTION = "cal_printAction";
    public static final String UPDATE_CATEGORIES_ACTION = "cal_update_categories";

    public static final String ADD_UNAVAILABLE_RULE_ACTION = "cal_add_unavailable_ruleAction";
    public static final String REMOVE_UNAVAILABLE_RULE_ACTION = "cal_remove_unavailable_ruleAction";

    public static final String REDRAW_CALENDAR_ACTION = "cal_redraw_calendar";
    public static final String REDRAW_LISTS_ACTION = "cal_redraw_lists";
    public static final String REDRAW_SESSION_LIST_ACTION = "cal_redraw_session_list";
    public static final String REDRAW_UNAVAILABLE_LIST_ACTION = "cal_redraw_unavailable_list";

    public static final String UNAVAILABLE_RULE_SELECTED = "cal_unavailable_rule_selected";
    public static final String SET_CLASH_SESSIONS_ACTION = "set_clash_sessions";
    public static final String SET_CLASH_OBJECTS_ACTION = "set_clash_objects";
    public static final String SET_PROPOSED_SESSIONS_ACTION = "set_proposed_sessions";

    /**
     * Display mode keys. They are passed to CalendarView.setDisplayMode and compared in
     * displayDateOnCalendar and in the next and previous handlers. VIEW_LIST is the only mode with
     * no depository reload.
     */
    public static final String VIEW_DAY = "dayView";
    public static final String VIEW_8_WEEKS = "VIEW_8_WEEKS";
    public static final String VIEW_WEEK = "weekView";
    public static final String VIEW_MONTH = "monthView";
    public static final String VIEW_LIST = "listView";

    public static final String UNAVAILABILITY_FOR_ENTITY = "cal_unavailability";
    public static final String SELECTED_UNAVAILABILITY_RULE = "cal_selected_unavailability_rule";
    public static final String SELECTED_SESSION = "cal_selected_session";
    public static final String SHAPE_PREFIX_MONTH = "month_";
	/**
	 * Key of the event fired after each range or view change. Listeners then call
	 * getValueForKey(DATE_RANGE_DISPLAY) for the label text.
	 */
	public static final String DATE_RANGE_DISPLAY = "DATE_RANGE_DISPLAY";
    
    /**
     * May mix Session objects with CalendarEnabled owners of sessions; getCalendarSessions
     * flattens both kinds. A null or empty list makes init start in list view.
     */
    private List<? extends PersistentObject> calendarEntities;

    private ContextualMenu contextualMenu;
    
    private ArrayList<Session> clashSessions;
    private List<PersistentObject> clashObjectsList;
	/**
	 * Rebuilt from scratch in getPotentiallyClashingActivities, only when that method is called
	 * with isNew false.
	 */
	private HashSet<Session> unavailableSessions;


    private String currentViewType;
    private Date currentDisplayedDate;

    /**
     * Created on first use by getActivityDepository for the name from
     * getActivityDepositoryContext. Cleared and refilled on each displayDataOnCalendar.
     */
    private ActivityDepository activityDepository;

    private String activityDepositoryContext;

    /**
     * Cache of the last clash computation, with the range it was built for. The room and contact
     * setters set it to null, which forces the next call to rebuild it.
     */
    private ArrayList<ISHActivity> potentiallyClashingActivities;
    private ImmutableDateRange potentiallyClashingActivitiesDateRange;
	/**
	 * Proposed sessions from SET_PROPOSED_SESSIONS_ACTION. Added after the real sessions on each
	 * reload and painted with the new-sessions colour.
	 */
	private ArrayList<ISHActivity> proposedActivities;
	/**
	 * Overwritten by getCalendarSessions with the session list of the last CalendarEnabled entity
	 * it visits, and reset to null at the start of each reload.
	 */
	private List<Session> displayedSessions;
	private List<UnavailableRule> extraUnavailableRulesForDisplay;
	/**
	 * Seeds the room and site maps on every clash rebuild, so that room's and site's unavailable
	 * rules show even when no displayed session uses the room.
	 */
	private Room extraRoomForUnavailability;
	private List<Contact> extraContactsForUnavailability;

    /**
     * Translucent fills whose fourth argument is the alpha (0 to 255). SAME_RESOURCE_COLOUR is
     * used for unavailable activities built from a session rather than a rule.
     */
    public static final java.awt.Color SAME_RESOURCE_COLOUR = new java.awt.Color(254,240,10, 85);
    public static final java.awt.Color UNAVAILABLE_RULE_COLOUR = new java.awt.Color(200,200,200, 75);
    public static final java.awt.Color ENTITY_RULE_COLOUR = new java.awt.Color(200,150,150, 100);

    /**
     * 86,400,000 ms, which still fits in an int before widening. WEEK_MILLISECONDS is 604,800,000
     * ms.
     */
    public static final long DAY_MILLISECONDS = 1000 * 60 * 60 * 24;
    public static final long WEEK_MILLISECONDS = DAY_MILLISECONDS * 7;

    /**
     * Lazily builds the popup menu of the calendar.
     */
    public ContextualMenu getContextualMenu() {
        // Built on first request so the menu wraps the calendarView created in init; calling it
        // before init would pass null.
        if (contextualMenu == null) {
            contextualMenu = new ContextualMenu(calendarView);
        }
        return contextualMenu;
    }

    /**
     * Popup with a View submenu of radio items that call the outer controller's view switch
     * handlers, plus session items. Each session item's isEnabled also checks the current user's
     * SESSION permission.
     */
    public class ContextualMenu extends JPopupMenu {

        private static final long serialVersionUID = 1L;

        JRadioButtonMenuItem dayMenuItem = new JRadioButtonMenuItem("Day");
        JRadioButtonMenuItem weekMenuItem = new JRadioButtonMenuItem("Week");
        JRadioButtonMenuItem weeksMenuItem = new JRadioButtonMenuItem("Weeks");
        JRadioButtonMenuItem monthMenuItem = new JRadioButtonMenuItem("Month");
        JRadioButtonMenuItem listMenuItem = new JRadioButtonMenuItem("List");
        /**
         * Groups the five view radio items so that picking one in the menu clears the others.
         */
        ButtonGroup bg = new ButtonGroup();

        JMenuItem editMenuItem = new JMenuItem("Edit session") {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                // Checked on every isEnabled call, so setEnabled(true) alone never enables the
                // item for a user without this permission level.
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 4);
            }
        };

        JMenuItem addMenuItem = new JMenuItem("Add session") {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 2);
            }
        };

        JMenuItem deleteMenuItem = new JMenuItem("Delete session") {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 8);
            }
        };

        JMenuItem printItem = new JMenuItem("Print schedule") {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 16);
            }
        };

        /**
         * Point of the last show call, kept for the menu's handlers.
         */
        Point lastPoint;

        final CalendarView calendar;

        public void selectDay() {
            deselectButtons();
            dayMenuItem.setSelected(true);
        }

        public void selectWeek() {
            deselectButtons();
            weekMenuItem.setSelected(true);
        }

        public void selectWeeks() {
            deselectButtons();
            weeksMenuItem.setSelected(true);
        }

        public void selectMonth() {
            deselectButtons();
            monthMenuItem.setSelected(true);
        }

        public void selectList() {
            deselectButtons();
            listMenuItem.setSelected(true);
        }

        /**
         * Called by each select method first so only the chosen view item remains checked when the
         * view changes from outside the menu.
         */
        public void deselectButtons() {
            dayMenuItem.setSelected(false);
            monthMenuItem.setSelected(false);
            weekMenuItem.setSelected(false);
            weeksMenuItem.setSelected(false);
            listMenuItem.setSelected(false);
        }

        /**
         * Has no radio item of its own, so it only clears the current view selection.
         */
        public void selectSelectedDays() {
            deselectButtons();
        }

        /**
         * Each radio item is added to the button group before its listener, and the View submenu
         * goes in as the first entry.
         */
        public ContextualMenu(final CalendarView calendar) {
            super();
            this.calendar = calendar;
            JMenu menu = new JMenu("View");

            bg.add(dayMenuItem);
            dayMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                	dayBActionPerformed(e);
                }
            });

            menu.add(dayMenuItem);

            bg.add(weekMenuItem);
            weekMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                	weekBActionPerformed(e);
                }
            });

            menu.add(weekMenuItem);

            bg.add(weeksMenuItem);
            weeksMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                	weeksBActionPerformed(e);
                }
            });

            menu.add(weeksMenuItem);

            bg.add(monthMenuItem);
            monthMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                	monthBActionPerformed(e);
                }
            });

            menu.add(monthMenuItem);

            bg.add(listMenuItem);
            listMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                	listBActionPerformed(e);
                }
            });

            menu.add(listMenuItem);

            add(menu);
            add(new JPopupMenu.Separator());
            add(editMenuItem);
            editMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                }
            });
            addMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                }
            });
            deleteMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                }
            });

            printItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                	// Paints the current calendar bean into an RGB image the size of its date
                	// area, then hands the image out as the new value of a PRINT_ACTION property
                	// change. The old value "dummy" never equals the image, so the change is
                	// always fired.
                	BufferedImage i = new BufferedImage((int) calendarView.getCurrentCalendarBean().getDateArea().getSize().getWidth(), (int) calendarView.getCurrentCalendarBean().getDateArea().getSize().getHeight(), BufferedImage.TYPE_INT_RGB);
                	Graphics g = i.getGraphics();
                	calendarView.getCurrentCalendarBean().print(g);
                	ContextualMenu.this.firePropertyChange(PRINT_ACTION, "dummy", i);
                }
            });
        }

        /**
         * Edit and delete need an activity under the point and add needs empty space, each also
         * subject to permission. The popup is placed relative to the current date area, so p must
         * be in that area's coordinates.
         */
        public void show(Point p, ISHActivity activity) {
            this.lastPoint = p;
            editMenuItem.setEnabled(activity != null && (LoginController.getCurrentUser().can(KeyCode.SESSION, 4)));
            deleteMenuItem.setEnabled(activity != null && (LoginController.getCurrentUser().can(KeyCode.SESSION, 8)));
            addMenuItem.setEnabled(activity == null && (LoginController.getCurrentUser().can(KeyCode.SESSION, 2)));
            super.show(calendarView.getCurrentCalendarBean().getDateArea(), p.x, p.y);
        }
    }

    public void setClashSessions(ArrayList<Session> clashSessions) {
		this.clashSessions = clashSessions;
	}

	public ArrayList<Session> getClashSessions() {
		return clashSessions;
	}

    /**
     * List view has no date grid, so it only refreshes the range label, which getValueForKey
     * blanks for that mode. Other modes recompute the visible range around the displayed date.
     */
    public void setCurrentViewType(String newViewType) {
        this.currentViewType = newViewType;
        calendarView.setDisplayMode(newViewType);
    	if (VIEW_LIST.equals(newViewType)) {
    		fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));
    	} else {
    		displayDateOnCalendar(getCurrentDisplayedDate());
    	}
    }

    public String getActivityDepositoryContext() {
        // The name combines "print" with a generated value and is built once per controller.
        // displayDataOnCalendar gives this same name to both date areas so they read this
        // controller's activities.
        if (activityDepositoryContext == null) {
            activityDepositoryContext = "print" + SecurityUtil.generateRandomPassword(10);
        }
        return activityDepositoryContext;
    }

    public ActivityDepository getActivityDepository() {
        if (activityDepository == null) {
            // ActivityDepository.getInstance returns the depository registered under this name and
            // is called only once per controller.
            activityDepository = ActivityDepository.getInstance(getActivityDepositoryContext());
        }
        return activityDepository;
    }

	public List<Session> getCalendarSessions() {
		// Keeps only enabled sessions, in entity order. A Session entry is taken directly, and a
		// CalendarEnabled entry adds its own enabled sessions. Nothing removes duplicates, so a
		// session listed directly and through its owner appears twice. Example: entities [enabled
		// A, owner of enabled B and disabled C] give [A, B]. Null entities give an empty list.
		List<Session> sessionList = new ArrayList<Session>();
        if (calendarEntities != null) {
            for (PersistentObject object : calendarEntities) {
               	if(object instanceof Session && ((Session)object).isEnabled()) {
                   	sessionList.add((Session)object);
               	} else if (object instanceof CalendarEnabled) {
					displayedSessions = ((CalendarEnabled) object).getSessions();
	                for(Session session: displayedSessions) {
	                	if(session.isEnabled()) {
	                    	sessionList.add(session);
	                	}
	                }
               	}
            }
        }
		return sessionList;
	}

    public CalendarEnabled getSingleCalendarObject() {
        // Non-null only when exactly one entity is shown and it is CalendarEnabled. An empty list,
        // several entities or a single Session all give null.
        if (calendarEntities != null && calendarEntities.size() == 1) {
            return calendarEntities.get(0) instanceof CalendarEnabled ? (CalendarEnabled) calendarEntities.get(0) : null;
        }
        return null;
    }

    static {

        // Registered once when the class loads, on ActivityInteractor's static overrides keyed by
        // shape name. They therefore apply to any calendar that uses these shape names, not only
        // this controller's. setStaticOverrides registers each under both the plain name and its
        // month_ variant.
        setStaticOverrides("defaultTitleText", AShape.A_TEXT, new OverrideFilter() {
            // Titles show the activity's start to end time. Unavailable activities get an empty
            // title so only their fill marks the blocked time.
            private final String newTemplate = ActivityInteractor.TEMPL_START_TIME + " - " + ActivityInteractor.TEMPL_END_TIME_EXCL;

            public Object getOverride(Object key, Object object) {
                if(((ActivityView) key).getModel() instanceof UnavailableActivity) {
                    return "";
                } else {
                    return newTemplate;
                }
            }

        });
        // Title and main text in both day and month shapes use the application's label font.
        setStaticOverrides("defaultTitleText", AShape.A_FONT, new OverrideFilter() {
            public Object getOverride(Object key, Object object) {
            	return StyleManager.LabelFont;
            }
        });
        setStaticOverrides("defaultMainText", AShape.A_FONT, new OverrideFilter() {
            public Object getOverride(Object key, Object object) {
            	return StyleManager.LabelFont;
            }
        });

        // Manage validation Icon
        setStaticOverrides(CalendarView.VALIDATION_ICON_CALENDAR_IDENTIFIER,AShape.A_VISIBILITY, new OverrideFilter() {
        	// The validation icon is visible only for a Session or ProposedActivity that reports
        	// getIsClashing. Every other activity, including unavailable ones, gets FALSE.
        	public Object getOverride(Object key, Object object) {
        		ActivityView activityView = (ActivityView) key;
        		Activity activity = activityView.getModel();
        		if(activity instanceof Session && ((Session)activity).getIsClashing()) {
        			return Visibility.TRUE;
        		}
        		if(activity instanceof ProposedActivity && ((ProposedActivity)activity).getIsClashing()) {
        			return Visibility.TRUE;
        		}
        		return Visibility.FALSE;
        	}
        });

        setStaticOverrides("defaultOutline", AShape.A_PAINT, new OverrideFilter() {
            // Draws a red outline around clashing sessions and clashing proposed sessions. Every
            // other case returns null, including all unavailable activities.
            public Object getOverride(Object arg0, Object arg1) {
                ActivityView activityView = (ActivityView) arg0;
                Activity activity = activityView.getModel();
                if(activity instanceof UnavailableActivity) {
                    return null;
                } else {
                    if(activity instanceof ProposedActivity) {
                        ProposedActivity proposedActivity = (ProposedActivity) activity;
                        if(proposedActivity.getIsClashing()) {
                            return Color.RED;
                        }
                    } else if(activity instanceof Session) {
                        Session session = (Session) activity;
                        if(session.getIsClashing()) {
                            return Color.RED;
                        }
                    }
                }
                return null;
            }
        });
        // Registered only under the plain name, not through setStaticOverrides, because month
        // shapes get their own background filter below. Checks run in order: unavailable from a
        // session, unavailable from a rule (the rule's preferred colour), proposed, then state 2,
        // which propertyChange sets on a selected session, then the default session colour.
        ActivityInteractor.setStaticOverride("defaultBackground", AShape.A_PAINT, new OverrideFilter() {
            public Object getOverride(Object key, Object object) {
                ActivityView activityView = (ActivityView) key;
                Activity activity = activityView.getModel();
                if(activity instanceof UnavailableActivity) {
                    if(((UnavailableActivity)activity).getSession() != null) {
                        return SAME_RESOURCE_COLOUR;
                    } else {
	                    return ((UnavailableActivity)activity).getPreferredColour();
                    }
                } else if(activity instanceof ProposedActivity) {
                    return TimetableViewController.NEW_SESSIONS_COLOUR_TRANSPARENT;
                } else if(activity.getStates().isStateSet(2)) {
                	return TimetableViewController.SELECTED_SESSION_COLOUR_TRANSPARENT;
                } else {
                	return TimetableViewController.ALL_SESSIONS_COLOUR_TRANSPARENT;
                }
            }
        });


        // Month
        ActivityInteractor.setStaticOverride(SHAPE_PREFIX_MONTH + "defaultBackground", AShape.A_PAINT, new OverrideFilter() {
            // In month cells an unavailable activity is filled only when it has a recurrence and
            // an all-day rule. Boolean.TRUE.equals treats a null all-day flag as false.
            // Session-based and timed unavailability return null here, while proposed and real
            // sessions are coloured as in the day filter.
            public Object getOverride(Object key, Object object) {
                ActivityView activityView = (ActivityView) key;
                Activity activity = activityView.getModel();
                if(activity instanceof UnavailableActivity) {
                    UnavailableActivity unavailable = (UnavailableActivity) activity;
                    if(unavailable.getRecurrence() != null && unavailable.getUnavailableRule() != null && Boolean.TRUE.equals(unavailable.getUnavailableRule().getAllDay())) {
	                    return unavailable.getPreferredColour();
                    } else {
                        return null;
                    }
                } else if(activity instanceof ProposedActivity) {
                    return TimetableViewController.NEW_SESSIONS_COLOUR_TRANSPARENT;
                } else if(activity.getStates().isStateSet(2)) {
                	return TimetableViewController.SELECTED_SESSION_COLOUR_TRANSPARENT;
                } else {
                	return TimetableViewController.ALL_SESSIONS_COLOUR_TRANSPARENT;
                }
            }
        });

    }

    /**
     * Registers the filter under the month_ name first and then the plain name. It returns what
     * the plain registration returns.
     */
    @SuppressWarnings("deprecation")
	public static OverrideFilter setStaticOverrides(String key, PropertyKey prop, OverrideFilter filter) {
    	ActivityInteractor.setStaticOverride(CalendarViewController.SHAPE_PREFIX_MONTH + key, prop, filter);
        return ActivityInteractor.setStaticOverride(key, prop, filter);

	}

	public CalendarViewController(ViewController parentController, boolean readonly, CayenneContext localContext, List<PersistentObject> calendarEntities) {
        super(parentController, readonly, localContext);
        // Stored before init because init reads the list to choose between list and month view.
        this.calendarEntities = calendarEntities;
        logger.debug("Creating calendar with entities = " + calendarEntities);
        this.init();
    }


    @Override
	protected void init() {

    	// The view must exist before setViewPanel and super.init, and before setCurrentViewType,
    	// which calls calendarView.setDisplayMode.
    	calendarView = new CalendarView(this);

    	calendarView.setAllowAddSession(false);

    	setViewPanel(calendarView);

    	super.init();

        // Set before setCurrentViewType so the first range is built around today's midnight.
        // Otherwise getCurrentDisplayedDate would fall back to the visible range's start.
        currentDisplayedDate = today().getStartTime();
        // Without any entities to show default to list view
        setCurrentViewType(calendarEntities == null || calendarEntities.size() == 0 ? VIEW_LIST : VIEW_MONTH);
    }

    @Override
	public String getPreferenceIdentifier() {
        return "calendarview";
    }

    @Override
	public void setFrameTitle(ViewController controller) {
        // null operation
    }

    @Override
	public Object getValueForKey(String aKey) {
        // List and month views show no range text. Otherwise the text is three spaces and the
        // formatted start, and the end is added only when the range spans more than a day.
        // Example: day view runs from 00:00 to 22:00, which is 79,200,000 ms and not above
        // 86,400,000, so only the start is shown. Week view spans nearly seven days, so both ends
        // are shown.
        if(DATE_RANGE_DISPLAY.equals(aKey)) {
        	if (VIEW_LIST.equals(currentViewType) || VIEW_MONTH.equals(currentViewType) ){
        		return "";
        	}
        	StringBuffer sb = new StringBuffer("   ");
        	Date startDate = currentVisibleDateRange().getStartTime();
        	Date endDate = currentVisibleDateRange().getEndTime();
            sb.append(dateTimeFormat.format(startDate));
            if(endDate.getTime() - startDate.getTime() > DAY_MILLISECONDS) {
                // The separator uses HTML &nbsp; entities, so it spaces correctly only where the
                // text is rendered as HTML.
                sb.append(" &nbsp; to &nbsp; ");
                sb.append(dateTimeFormat.format(endDate));
            }
            return sb.toString();
        }
        if(UNAVAILABILITY_FOR_ENTITY.equals(aKey)) {
        	return getParentController().getValueForKey(UNAVAILABILITY_FOR_ENTITY);
        }
		return getParentController().getValueForKey(aKey);
	}

    @Override
	public void setValueForKey(String aKey, Object aValue) {
		// Every value set through this controller lands in the parent.
		getParentController().setValueForKey(aKey, aValue);
	}

    
	public ActivityMoveListener dayDateAreaActivityMoveListener() {
		// A refused drag resets the proposed range to the activity's current range, so the shape
		// snaps back. When no grid row is found at the mouse point the method returns without
		// telling the parent. Otherwise the parent gets MOVE_ACTIVITY_ACTION with the activity and
		// the area is laid out again.
		return new ActivityMoveListener() {

			@Override
			public void activityMoved(ActivityMoveEvent activityMoveEvent) {
                logger.debug("Dragging " + activityMoveEvent.getActivity().getClass().getName());
				if(canDrag(activityMoveEvent.getActivity())) {
                    logger.debug(">>>>>>> dragged to " + activityMoveEvent.getEvent() + " at " + activityMoveEvent.getNewRange());
	                DefaultDateArea calendar = (DefaultDateArea) activityMoveEvent.getSource();
	                Point eventPosition = ((MouseEvent) activityMoveEvent.getEvent()).getPoint();
	                MutableDateRange newDR = activityMoveEvent.getNewRange();
	                if (calendar.getDateGrid().getRowAt(1, eventPosition, 1000) == null) {
	                    return;
	                }
             
					ISHActivity ca = (ISHActivity) activityMoveEvent.getActivity();
					getParentController().setValueForKey(CalendarViewController.MOVE_ACTIVITY_ACTION, ca);
					calendar.doLayout();
				} else {
                    logger.debug("xxxxxxxxxx can't drag, so reset times");
					activityMoveEvent.getNewRange().setToRange(activityMoveEvent.getActivity().getDateRangeForReading());
				}
			}
		};
	}

	public ActivityMoveListener monthDateAreaActivityMoveListener() {
		// Month cells are whole days, so a drag may change only the date and must keep the
		// original times. The dragged-to year, month and day of both ends are read first, because
		// setToRange on the base range overwrites them, and then written back. Example: 9:00–11:00
		// on the 3rd dropped on the 5th becomes 9:00–11:00 on the 5th. A drop on the same day
		// restores the base range unchanged.
		return new ActivityMoveListener() {

			@Override
			public void activityMoved(ActivityMoveEvent activityMoveEvent) {

				if(canDrag(activityMoveEvent.getActivity())) {
	                DefaultDateArea calendar = (DefaultDateArea) activityMoveEvent.getSource();
	                Point eventPosition = ((MouseEvent) activityMoveEvent.getEvent()).getPoint();
	                MutableDateRange newDR = activityMoveEvent.getNewRange();
	                // Can only drag between day boundaries so get the original start & end times
	                if(newDR.getStartField(Calendar.DATE) != activityMoveEvent.getActivity().getBaseDateRange().getStartField(Calendar.DATE)) {
	                	// Changing day so just change date element of range (ie, don't change time)

	                	int startDate = newDR.getStartField(Calendar.DATE);
	                	int startMonth = newDR.getStartField(Calendar.MONTH);
	                	int startYear = newDR.getStartField(Calendar.YEAR);

	                	int endDate = newDR.getEndField(Calendar.DATE);
	                	int endMonth = newDR.getEndField(Calendar.MONTH);
	                	int endYear = newDR.getEndField(Calendar.YEAR);

	                	newDR.setToRange(activityMoveEvent.getActivity().getBaseDateRange());

	                	newDR.setStartField(Calendar.DATE, startDate);
	                	newDR.setStartField(Calendar.MONTH, startMonth);
	                	newDR.setStartField(Calendar.YEAR, startYear);

	                	newDR.setEndField(Calendar.DATE, endDate);
	                	newDR.setEndField(Calendar.MONTH, endMonth);
	                	newDR.setEndField(Calendar.YEAR, endYear);

	                } else {
	                	// Not changing day so easy
	                	newDR.setToRange(activityMoveEvent.getActivity().getBaseDateRange());
	                }

	                // The grid check runs after the range is adjusted, so a drop outside any row
	                // returns with the adjusted range left in the event and nothing sent to the
	                // parent.
	                if (calendar.getDateGrid().getRowAt(1, eventPosition, 1000) == null) {
	                    return;
	                }
	                ISHActivity ca = (ISHActivity) activityMoveEvent.getActivity();
	                getParentController().setValueForKey(CalendarViewController.MOVE_ACTIVITY_ACTION, ca);
	                // A moved session also becomes the selected session through the parent's
	                // propertyChange.
	                if(ca instanceof Session) {
	                    getParentController().propertyChange( new PropertyChangeEvent(thisController(), CalendarViewController.SELECT_SESSION_ACTION, null, ca));
	                }
					calendar.doLayout();
				} else {
					activityMoveEvent.getNewRange().setToRange(activityMoveEvent.getActivity().getDateRangeForReading());
				}
			}
		};
	}

    public boolean canDrag(Activity activity) {
        // Drag is refused under any parent that is not a TimetableViewController; otherwise that
        // parent decides.
        if(!(getParentController() instanceof TimetableViewController)) {
            return false;
        }
        TimetableViewController parent = (TimetableViewController) getParentController();
        return parent.canDrag(activity);
    }
    
    
    /**
     * Each view handler syncs the menu's radio item, switches the mode and range, then reloads the
     * activities for the new range.
     */
    public void listBActionPerformed(final ActionEvent e) {
        getContextualMenu().selectList();
        setCurrentViewType(VIEW_LIST);
        displayDataOnCalendar();
    }

    public void monthBActionPerformed(final ActionEvent e) {
        getContextualMenu().selectMonth();
        setCurrentViewType(VIEW_MONTH);
        displayDataOnCalendar();
    }

    public void weekBActionPerformed(final ActionEvent e) {
        getContextualMenu().selectWeek();
        setCurrentViewType(VIEW_WEEK);
        displayDataOnCalendar();
    }

    public void weeksBActionPerformed(final ActionEvent e) {
        getContextualMenu().selectWeeks();
        setCurrentViewType(VIEW_8_WEEKS);
        displayDataOnCalendar();
    }

    public void dayBActionPerformed(final ActionEvent e) {
        getContextualMenu().selectDay();
        setCurrentViewType(VIEW_DAY);
        displayDataOnCalendar();
    }

    /**
     * Has to honour the current display mode - in the 8 weeks view the visible range moves on by a single week.
     *
     * @param e
     */
    public void nextBActionPerformed(ActionEvent e) {
        // Day, week and month move the displayed date and let displayDateOnCalendar rebuild the
        // range. Month uses GregorianCalendar.add, which clamps the 31st to the last day of a
        // shorter month, but displayDateOnCalendar moves to day 1 anyway. currentViewType is set
        // in init, so it is non-null here. List view changes no date and only refreshes the label
        // and data.
        GregorianCalendar newDateCal = new GregorianCalendar();
        newDateCal.setTime(getCurrentDisplayedDate());
        if (currentViewType.equals(VIEW_DAY)) {
            newDateCal.add(Calendar.DATE, 1);
            displayDateOnCalendar(newDateCal.getTime());
        } else if (currentViewType.equals(VIEW_WEEK)) {
            newDateCal.add(Calendar.DATE, 7);
            displayDateOnCalendar(newDateCal.getTime());
        } else if (currentViewType.equals(VIEW_MONTH)) {
            newDateCal.add(Calendar.MONTH, 1);
            displayDateOnCalendar(newDateCal.getTime());
        } else if (currentViewType.equals(VIEW_8_WEEKS)) {
            // Both ends of the 8-week range move 7 days and the range is set directly, bypassing
            // displayDateOnCalendar. The displayed date moves a week only when it has fallen
            // before the new start. Example: range weeks 1–8 with the date in week 1 becomes weeks
            // 2–9, and the date moves into week 2.
            GregorianCalendar startDate = currentVisibleDateRange().getStart();
        	startDate.add(Calendar.DATE, 7);
        	GregorianCalendar endDate = currentVisibleDateRange().getEnd();
        	endDate.add(Calendar.DATE, 7);
        	calendarView.forceSetVisibleDateRange(startDate, endDate);
        	if (newDateCal.before(startDate)) {
                newDateCal.add(Calendar.DATE, 7);
                currentDisplayedDate = new Date(newDateCal.getTimeInMillis());
        	}
        }

    	fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));
        displayDataOnCalendar();
    }

    /**
     * Has to honour the current display mode - in the 8 weeks view the visible range moves back by a single week.
     *
     * @param e
     */
    public void previousBActionPerformed(ActionEvent e) {
        GregorianCalendar newDateCal = new GregorianCalendar();
        newDateCal.setTime(getCurrentDisplayedDate());
        if (currentViewType.equals(VIEW_DAY)) {
            newDateCal.add(Calendar.DATE, -1);
            displayDateOnCalendar(newDateCal.getTime());
        } else if (currentViewType.equals(VIEW_WEEK)) {
            newDateCal.add(Calendar.DATE, -7);
            displayDateOnCalendar(newDateCal.getTime());
        } else if (currentViewType.equals(VIEW_MONTH)) {
            newDateCal.add(Calendar.MONTH, -1);
            displayDateOnCalendar(newDateCal.getTime());
        } else if (currentViewType.equals(VIEW_8_WEEKS)) {
            // Mirrors next: the range moves back 7 days, and the displayed date moves back a week
            // only when it now lies after the new end.
            GregorianCalendar startDate = currentVisibleDateRange().getStart();
        	startDate.add(Calendar.DATE, -7);
        	GregorianCalendar endDate = currentVisibleDateRange().getEnd();
        	endDate.add(Calendar.DATE, -7);
        	calendarView.forceSetVisibleDateRange(startDate, endDate);
            if (newDateCal.after(endDate)) {
                newDateCal.add(Calendar.DATE, -7);
                currentDisplayedDate = new Date(newDateCal.getTimeInMillis());
            }
        }
    	fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));
        displayDataOnCalendar();
    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0) {
    	// The parent is told of a selection first. Then state 2 is set on the session in both date
    	// areas, and the background filter paints that state in the selected colour.
    	if (SELECT_SESSION_ACTION.equals(arg0.getPropertyName()) && arg0.getNewValue() instanceof Session) {
			getParentController().propertyChange(arg0);
			Session session = (Session) arg0.getNewValue();
	    	calendarView.getMonthDateArea().getStateHandler().setState(2, true, session, null);
	    	calendarView.getDayDateArea().getStateHandler().setState(2, true, session, null);
    	} else if (SELECTED_UNAVAILABILITY_RULE.equals(arg0.getPropertyName())) {
    		getParentController().propertyChange(arg0);
    	} else if (ADD_UNAVAILABLE_RULE_ACTION.equals(arg0.getPropertyName())) {
    		getParentController().propertyChange(arg0);
			fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
    	} else if (REMOVE_UNAVAILABLE_RULE_ACTION.equals(arg0.getPropertyName())) {
    		getParentController().propertyChange(arg0);
			fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
    	} else if (SET_PROPOSED_SESSIONS_ACTION.equals(arg0.getPropertyName())) {
    		// The new value must be an ArrayList of activities, or this cast throws. A null value
    		// clears the proposed sessions.
    		setProposedSessions((ArrayList) arg0.getNewValue());
    	} else if (REMOVE_SESSION_ACTION.equals(arg0.getPropertyName()) && arg0.getNewValue() instanceof Session) {
    	    // The session is taken out of this controller's depository before the parent handles
    	    // the removal, then the session list is refreshed.
    	    getActivityDepository().removeBrokedActivity((Session) arg0.getNewValue());
            getParentController().propertyChange(arg0);
			fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));
    	} else if (ADD_SESSION_ACTION.equals(arg0.getPropertyName())) {
			getParentController().propertyChange(arg0);
			fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));
		} else if ("timetabledObject".equals(arg0.getPropertyName())) {
			fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));
			fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
    	} else {
    		// Names not handled here go to the ViewController default handling.
    		super.propertyChange(arg0);
    	}
    }


	/**
	 * Replaces any earlier proposals, then reloads the depository so they are drawn with the
	 * new-sessions colour.
	 */
	public void setProposedSessions(ArrayList<ISHActivity> proposedSessions) {
		logger.debug("setting proposed sessions");
		this.proposedActivities = proposedSessions;
		displayDataOnCalendar();
		calendarView.repaint();
	}

    public String getCurrentViewType() {
        return currentViewType;
    }

    /**
     * Both ends start at the current instant. The start is moved to 00:00:00.000 and the end to
     * 23:59:59.999 of the same day. HOUR_OF_DAY is set last on each end, so it decides the hour
     * after the AM_PM change.
     */
    private MutableDateRange today() {
        MutableDateRange thisDay = new DateRange(new Date(), new Date(), false, null, null);
        thisDay.setStartField(Calendar.AM_PM, Calendar.AM);
        thisDay.setStartField(Calendar.MILLISECOND, 0);
        thisDay.setStartField(Calendar.SECOND, 0);
        thisDay.setStartField(Calendar.MINUTE, 0);
        thisDay.setStartField(Calendar.HOUR_OF_DAY, 0);
        thisDay.setEndField(Calendar.AM_PM, Calendar.PM);
        thisDay.setEndField(Calendar.MILLISECOND, 999);
        thisDay.setEndField(Calendar.SECOND, 59);
        thisDay.setEndField(Calendar.MINUTE, 59);
        thisDay.setEndField(Calendar.HOUR_OF_DAY, 23);
        return thisDay;
    }

    
    /**
     * Asks list-mode widgets to refresh their class, session and unavailability lists and the
     * range label. The activity depository is not touched.
     */
    public void displayDataOnList() {
        fireEvent(new CustomValueChangeEvent(this, "onlyCurrentClasses"));
        fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));
        fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
    	fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));
    }

    /*
    Reloads the activity depository with the clashing activities, the calendar sessions and the proposed sessions,
    then highlights the selected sessions.
     */
    public void displayDataOnCalendar() {
    	// List view skips the depository entirely and only fires the label event. The depository
    	// is cleared first so activities from an earlier range or entity set do not linger.
    	// Clashing activities are always rebuilt, because the no-argument call forces it. An empty
    	// list is not added. Both date areas are pointed at this depository each time, then the
    	// parent's selected sessions are highlighted, and a null selection list is skipped.
    	if(!VIEW_LIST.equals(currentViewType)) {

	        getActivityDepository().removeAllBrokedActivities();
	
	        List<ISHActivity> activityList = new ArrayList<ISHActivity>();
	    	displayedSessions = null;
	        for(ISHActivity activity: getPotentiallyClashingActivities()) {
	        	activityList.add(activity);
	        }
	        activityList.addAll(getCalendarSessions());
	        if (proposedActivities != null && proposedActivities.size() > 0) {
	        	activityList.addAll(proposedActivities);
	        }

	        if (activityList.size() > 0) {
	            getActivityDepository().addBrokedActivities(activityList, this);
	        }
	
	        // Set the ID for each view.
	        calendarView.getDayDateArea().setActivityDepositoryContext(getActivityDepositoryContext());
	        calendarView.getMonthDateArea().setActivityDepositoryContext(getActivityDepositoryContext());
	        
	    	List<Session> sessionList = (List<Session>) getParentController().getValueForKey("sessions_selected");
	    	if (sessionList != null) {
	    		for (Session session: sessionList) {
	    			calendarView.highlightSession(session);
	    		}
	    	}
    	}
    	fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));
    }


    public List<ISHActivity> getPotentiallyClashingActivities() {
        // Always rebuilds, because isNew is true. On this path the step that turns sessions
        // sharing a room or tutor into unavailable activities is skipped.
        return getPotentiallyClashingActivities(currentVisibleDateRange(), true);
    }

    /**
     * Return a list of objects which have been deemed to be 'potentially clashing':
     * sessions sharing rooms or tutors with the displayed sessions and unavailable rules.
     * The result is kept for the date range unless a refresh is requested.
     *
     * @param dateRange
     * @param isNew
     * @return
     */
    public List<ISHActivity> getPotentiallyClashingActivities(ImmutableDateRange dateRange, boolean isNew) {
        // Returns an empty list only when both the visible range and dateRange are null. The cache
        // is reused only when it exists, covers an equal range and isNew is false. The room and
        // contact setters clear it to force a rebuild.
        if(currentVisibleDateRange() == null && dateRange == null) {
            return new ArrayList<ISHActivity>();
        } else if(potentiallyClashingActivities == null || !dateRange.equals(potentiallyClashingActivitiesDateRange) || isNew) {
            potentiallyClashingActivities = new ArrayList<ISHActivity>();
            // Fetch the not cancelled sessions overlapping the range, from now on
            Date now = new Date();
            List<Session> searchCurrentSessionDateRangeList = new ArrayList<Session>();
            // Sessions are fetched only when the range ends after now, and the lower bound is
            // clipped to now, so past sessions never count. A session matches when its start or
            // its end falls in the window and its class is not cancelled. The prefetches load
            // rooms, sites, tutors and tutor roles that the loops below read. The query runs in
            // the shared context rather than this controller's context.
            if (dateRange.getEndTime().after(now)) {
                Date dateToSort = dateRange.getStartTime().before(now) ? now : dateRange.getStartTime();
                Expression startDateTimeExp = ExpressionFactory.betweenExp("startDatetime", dateToSort, dateRange.getEndTime());
                Expression endDateTimeExp = ExpressionFactory.betweenExp("endDatetime", dateToSort, dateRange.getEndTime());
                Expression qualifier = startDateTimeExp.orExp(endDateTimeExp);
                qualifier = qualifier.andExp(ExpressionFactory.noMatchExp("courseClass.isCancelled", Boolean.TRUE));
                SelectQuery searchCurrentSessionDateRangeQ = new SelectQuery(Session.class, qualifier);
                searchCurrentSessionDateRangeQ.addPrefetch("room");
                searchCurrentSessionDateRangeQ.addPrefetch("room.site");
                searchCurrentSessionDateRangeQ.addPrefetch("sessionTutors");
                searchCurrentSessionDateRangeQ.addPrefetch("sessionTutors.courseClassTutor");
                searchCurrentSessionDateRangeQ.addPrefetch("sessionTutors.courseClassTutor.tutor");
                searchCurrentSessionDateRangeQ.addPrefetch("courseClass");
                searchCurrentSessionDateRangeQ.addPrefetch("courseClass.tutorRoles");
                searchCurrentSessionDateRangeList = ContextManager.getSharedContext().performQuery(searchCurrentSessionDateRangeQ);
            }
            List<Session> filteredActivityList = new ArrayList<Session>();

            // Additionally filter this list to only the objects which are in the current visible date range
            ImmutableDateRange visibleRange = currentVisibleDateRange();
            // The same window and cancellation test is applied in memory to the calendar's own
            // sessions for the visible range. These drive the room and contact maps, and they are
            // also appended to the search list, so they pass the room and tutor test below as
            // well.
            if (visibleRange.getEndTime().after(now)) {
                Date dateToSort = visibleRange.getStartTime().before(now) ? now : visibleRange.getStartTime();
				Expression startDateTimeExp = ExpressionFactory.betweenExp("startDatetime", dateToSort, visibleRange.getEndTime());
				Expression endDateTimeExp = ExpressionFactory.betweenExp("endDatetime", dateToSort, visibleRange.getEndTime());
	            Expression qualifier = startDateTimeExp.orExp(endDateTimeExp);

	            qualifier = qualifier.andExp(ExpressionFactory.noMatchExp("courseClass.isCancelled", Boolean.TRUE));
	            filteredActivityList = qualifier.filterObjects(getCalendarSessions());
	            searchCurrentSessionDateRangeList.addAll(filteredActivityList);
            }
            
    		// Edited sessions in this controller's context, keyed by record id. An unavailable
    		// activity then shows the edited times rather than the shared context's copy.
    		Map<Long,Session> modifiedSessionMap = new HashMap<Long,Session>();
    		for (PersistentObject pObj: this.getContext().getModifiedObjectsOfType(Session.class)) {
    			modifiedSessionMap.put(pObj.getRecordId(),(Session) pObj);
    		}
            
            Map<Long,Room> roomMap = new HashMap<Long, Room>();
            Map<Long,Site> siteMap = new HashMap<Long, Site>();
            // The extra room also contributes its site, so getSite is expected to be non-null for
            // it.
            if (extraRoomForUnavailability != null) {
        		roomMap.put(extraRoomForUnavailability.getRecordId(), extraRoomForUnavailability);
            	siteMap.put(extraRoomForUnavailability.getSite().getRecordId(), extraRoomForUnavailability.getSite());
            }
            Map<Long,Contact> contactMap = new HashMap<Long, Contact>();
            
            if (extraContactsForUnavailability != null) {
            	for (Contact contact: extraContactsForUnavailability) {
            		contactMap.put(contact.getRecordId(), contact);
            	}
            }

            if(filteredActivityList != null) {
                // Create a map of distinct rooms to avoid using the same rule twice - just in case
                // Also for contacts
                for(Session session: filteredActivityList) {
                    if (session.getRoom() != null) {
                        roomMap.put(session.getRoom().getRecordId(), session.getRoom());
                        siteMap.put(session.getRoom().getSite().getRecordId(), session.getRoom().getSite());
                    }
                    // A tutor's contact counts only for roles that have an attendance on this
                    // session.
                    List<CourseClassTutor> tutorAttendances = session.getPossibleTutorRoles();
                    for(CourseClassTutor ta: tutorAttendances) {
                    	if (session.getTutorAttendanceForRole(ta) != null) {
	                        if(ta.getTutor() != null) {
	                            contactMap.put(ta.getTutor().getContact().getRecordId(), ta.getTutor().getContact());
	                        }
                    	}
                    }
                }
            }

            // Need to figure out which sessions can't be selected because of room/tutor availability
            if (!isAllSessionsInView) {
                
	            // Sessions sharing a room or a tutor with the displayed sessions
	            if (!isNew) {
	            	// A session is unavailable if its room is in the room map. Otherwise it is
	            	// unavailable if any attended tutor role's contact is in the contact map, and
	            	// the first match stops the role loop. Using a HashSet means a session found
	            	// twice is kept once.
	            	unavailableSessions = new HashSet<Session>();
		            for(Session session: searchCurrentSessionDateRangeList) {
		            	if (session.getRoom() != null && roomMap.get(session.getRoom().getRecordId()) != null) {
		            		unavailableSessions.add(session);
		            	} else {
		            		for(CourseClassTutor ta: session.getCourseClass().getTutorRoles()) {
	                        	if (session.getTutorAttendanceForRole(ta) != null) {
		                            Tutor contact = ta.getTutor();
		                            if(contact != null && contact.getContact() != null && contactMap.get(contact.getContact().getRecordId())!= null) {
		                            	unavailableSessions.add(session);
		                            	break;
		                            }
	                        	}
	                        }
		            	}
		            }
		            
		            for (Session session: unavailableSessions) {
		            	// New records have no stored counterpart, so only existing sessions are
		            	// swapped for their edited copy. Each one is wrapped as an unavailable
		            	// activity with a session, which the day filter paints in
		            	// SAME_RESOURCE_COLOUR.
		            	if (!session.isNewRecord() && modifiedSessionMap.containsKey(session.getRecordId())) {
		            		session = modifiedSessionMap.get(session.getRecordId());
		            	}
	                	UnavailableActivity ca = new UnavailableActivity(session);
	                	potentiallyClashingActivities.add(ca);

		            }
	            }
	            
	            // Now add unavailable rules of the calendar entities
	            if (calendarEntities != null) {
		            // An entity's rule is used only when both ends are set and the end is strictly
		            // after the start, so zero-length rules are dropped. The owning entity is
		            // recorded on the activity.
		            for(PersistentObject polymorphicCalendarObject: calendarEntities) {
	            		if(polymorphicCalendarObject instanceof CalendarEnabled) {
		                    for(UnavailableRule rule : ((CalendarEnabled)polymorphicCalendarObject).getUnavailableRules()) {
		                        if(rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
		                            UnavailableActivity ca = new UnavailableActivity(rule);
		                            ca.setRelatedEntity(polymorphicCalendarObject);
		                            potentiallyClashingActivities.add(ca);
		                        }
		                    }
	            		}
		            }
	            }
            
            	// Now add unavailable rules for Room, site and contact objects
                for (Room room: roomMap.values()) {
	                // Rules of every room found, including the extra room, pass the same validity
	                // test. Each room appears once because the map is keyed by record id.
	                for(UnavailableRule rule : room.getUnavailableRules()) {
	                    if(rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
	                        UnavailableActivity ca = new UnavailableActivity(rule);
	                        potentiallyClashingActivities.add(ca);
	                    }
	                }
                }
                
                for (Site site: siteMap.values()) {
	                // Sites come from the same rooms, so a site shared by several rooms
	                // contributes its rules once.
	                for(UnavailableRule rule : site.getUnavailableRules()) {
	                    if(rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
	                        UnavailableActivity ca = new UnavailableActivity(rule);
	                        potentiallyClashingActivities.add(ca);
	                    }
	                }
                }
                
                
                for (Contact contact: contactMap.values()) {
	                // Contacts come from attended tutor roles and the extra contacts, keyed by
	                // record id, so each contact's rules are added once.
	                for(UnavailableRule rule : contact.getUnavailableRules()) {
	                    if(rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
	                        UnavailableActivity ca = new UnavailableActivity(rule);
	                        potentiallyClashingActivities.add(ca);
	                    }
	                }
                }
                
	        }
            // Finally look for college-wide unavailable rules
            List<UnavailableRule> collegeUnavailableRules = UnavailableRule.getCollegeRules(getContext());
            // College rules are added even when isAllSessionsInView is true, and they skip the
            // start and end test used above. A rule whose activity cannot be built is logged and
            // skipped, and the rest are still added.
            for(UnavailableRule rule: collegeUnavailableRules) {
                try {
                    potentiallyClashingActivities.add(new UnavailableActivity(rule));
                } catch (Exception e) {
                    logger.warn("???????????????? could not use rule: " + rule +" because " + e);
                }
            }
            
            // Extra rules follow the same per-rule handling as college rules.
            if (extraUnavailableRulesForDisplay != null) {
            	for(UnavailableRule rule: extraUnavailableRulesForDisplay) {
                    try {
                        potentiallyClashingActivities.add(new UnavailableActivity(rule));
                    } catch (Exception e) {
                        logger.warn("???????????????? could not use rule: " + rule +" because " + e);
                    }
            	}
            }

            
            // Records the range the cache now belongs to, even on a forced rebuild, so a later
            // call with isNew false can reuse it.
            potentiallyClashingActivitiesDateRange = dateRange;
        }
        return potentiallyClashingActivities;
    }

    private void attemptToAddCategory(Long id, String type, Object object) {
	    // Creates the category only when no category with this id exists yet, so repeated calls
	    // with the same id add it once.
	    if(!CategoryDepository.containsCategory(id)) {
		    Category category = new Category(id, type, object);
		    CategoryDepository.addBrokedCategory(category, this, 0);
        }
	}

	/**
     * Set the list of entities whose sessions are being displayed in the calendar.
     * This can be either a single entity or several.
     *
     * @param calendarEntities
     */
    public void setCalendarEntities(List<? extends PersistentObject> calendarEntities) {
        // The clash cache is not cleared here; displayDataOnCalendar rebuilds it anyway because it
        // passes isNew as true.
        this.calendarEntities = calendarEntities;
        refreshCustomComponents();
    }

    public void displayDateOnCalendar(Date newDate) {
        // The date is stored before any branch, so an unknown view type still changes the
        // displayed date though not the range. Only the start's hour is zeroed, and minutes and
        // seconds keep the values from newDate.
        currentDisplayedDate = newDate;
        GregorianCalendar startCal = new GregorianCalendar();
        GregorianCalendar endCal = new GregorianCalendar();
        startCal.setTime(newDate);
        endCal.setTime(newDate);
        startCal.set(Calendar.HOUR_OF_DAY, 0);

        if (VIEW_MONTH.equals(currentViewType)) {
            // Month runs from day 1 to one month later minus an hour. Example: a start on the 1st
            // gives an end at 23:00 on the last day of that month.
            startCal.set(Calendar.DAY_OF_MONTH, 1);
            endCal.setTime(startCal.getTime());
            endCal.add(Calendar.MONTH, 1);
            endCal.add(Calendar.HOUR, -1);
        } else if (VIEW_WEEK.equals(currentViewType)) {
            // When the calendar's week begins on Sunday, setting MONDAY on a Sunday lands on the
            // following day. Stepping back a week first makes it land six days earlier, so a
            // Sunday shows at the end of its Monday week. The week then ends 7 days minus an hour
            // after that Monday.
            if (startCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                startCal.add(Calendar.WEEK_OF_YEAR, -1);
            }

            startCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            endCal.setTime(startCal.getTime());
            endCal.add(Calendar.DATE, 7);
            endCal.add(Calendar.HOUR, -1);
        } else if (VIEW_DAY.equals(currentViewType)) {
            // Day view ends 22 hours after midnight, which keeps it under the one-day span that
            // the range label tests for.
            endCal.setTime(startCal.getTime());
            endCal.add(Calendar.HOUR, 22);
        } else if (VIEW_8_WEEKS.equals(currentViewType)) {
			// Week starts on Mondays.
        	long currentRange = currentVisibleDateRange().getEndMillis()-currentVisibleDateRange().getStartMillis();
            // The range is left alone when it already holds newDate and spans more than 7 weeks.
            // Next and previous shift the 56-day range by only 7 days, so a date inside it would
            // otherwise snap the view back to that date's week. Otherwise the start moves to the
            // Monday of newDate's week and the end to 56 days later.
            if (!(currentVisibleDateRangeContainsDate(newDate) && currentRange > WEEK_MILLISECONDS * 7)) {
            	startCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	            endCal.setTime(startCal.getTime());
	            endCal.add(Calendar.DATE, 7 * 8);	
            } else {
            	//If current visible range contains the date we wish to add and is more than 7 weeks then don't change it.
            	return;
            }
		} else if (VIEW_LIST.equals(currentViewType)) {
			// List view gets a range from midnight of newDate's day to one millisecond after
			// newDate.
			endCal.add(Calendar.MILLISECOND, 1);		
		} else {
            logger.warn("Unrecognised view type: " + currentViewType);
            return;
        }
        // The range label is refreshed after the range is forced, so listeners read the new range.
        calendarView.forceSetVisibleDateRange(startCal, endCal);
    	fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));

    }

    public boolean currentVisibleDateRangeContainsDate(Date newDate) {
    	// Delegates to the view's current visible range.
    	return calendarView.currentVisibleDateRange().isContaining(newDate.getTime(), false);
	}

	public ImmutableDateRange currentVisibleDateRange() {
		return calendarView.currentVisibleDateRange();
	}

    public Date getCurrentDisplayedDate() {
        // Falls back to the start of the visible range when no date has been set yet.
        if (currentDisplayedDate == null) {
            currentDisplayedDate = currentVisibleDateRange().getStartTime();
        }
        return currentDisplayedDate;
    }

	public void setCurrentDisplayedDate(Date currentDisplayedDate) {
		this.currentDisplayedDate = currentDisplayedDate;
	}

	/**
	 * Unlike the room and contact setters this one leaves the cache in place. The rules appear on
	 * the next rebuild, which displayDataOnCalendar always forces.
	 */
	public void setExtraUnavailableRulesForDisplay(
			List<UnavailableRule> unavailableRules) {
		this.extraUnavailableRulesForDisplay = unavailableRules;
		
	}
	public void setExtraContactsForUnavailability(List<Contact> contacts) {
		// The contacts seed the contact map on each rebuild, so their rules are shown and sessions
		// taught by them count as unavailable.
		this.extraContactsForUnavailability = contacts;
		potentiallyClashingActivities = null; // force refresh to include new contacts
	}
	
	
	public void setExtraRoomForUnavailability(Room room) {
		// The room and its site seed the maps on each rebuild, so their rules and sessions using
		// the room are included.
		this.extraRoomForUnavailability = room;
		potentiallyClashingActivities = null; // force refresh to include new room
	}

	public boolean getIsAllSessionsInView() {
		return isAllSessionsInView;
	}

	public void setIsAllSessionsInView(boolean viewAllSessions) {
		// Takes effect only at the next clash rebuild, not on the activities already shown.
		this.isAllSessionsInView = viewAllSessions;
	}

}

/*
 * Lays out the timetable calendar panel. It has a west column with a category tree, a year spinner
 * and a month overview. Its CardLayout centre holds a day/week grid with an all-day strip, a month
 * grid, and a list card of sessions and availability rules, with a south bar of navigation
 * toggles. Button and tree events go to the CalendarViewController returned by controller(), while
 * updateDisplayedRanges pushes a chosen date range into the current grid and the all-day strip.
 * Listeners on the day and month grids share the mouseOverSession flag so a click on empty space
 * can be told apart from a click on a session. Most methods pick the day or month grid from the
 * controller's current view type at the moment of each call.
 */
package ish.oncourse.view.timetable;

import com.miginfocom.ashape.interaction.InteractionEvent;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.ashape.interaction.MouseInteractionListener;
import com.miginfocom.ashape.shapes.ImageAShape;
import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.beans.CategoryTreeBean;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateGroupConnectorBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.DateSpinnerBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.beans.NorthCategoryHeaderBean;
import com.miginfocom.beans.PaintPanelBean;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.datearea.DateArea;
import com.miginfocom.calendar.datearea.DateAreaContainer;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.DefaultGridLineProvider;
import com.miginfocom.calendar.grid.GridLineException;
import com.miginfocom.calendar.grid.GridLineRepetition;
import com.miginfocom.calendar.grid.GridLineSpecProvider;
import com.miginfocom.calendar.grid.GridLineSpecification;
import com.miginfocom.calendar.grid.OffsetException;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.calendar.header.DefaultSubRowLevel;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.calendar.layout.FlexGridLayout;
import com.miginfocom.calendar.layout.TimeBoundsLayout;
import com.miginfocom.util.LicenseValidator;
import com.miginfocom.util.MigUtil;
import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MillisRounder;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.gfx.ShapeGradientPaint;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;
import com.miginfocom.util.states.ToolTipProvider;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.timetable.CalendarViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.util.SwingUtil;
import ish.view.PersistentObjectTableModel;
import ish.view.calendar.ISHActivity;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Swing panel that owns every calendar component; initComponents runs inside the constructor
 * before any listener is attached, because the listeners reach the date area beans it creates.
 */
public class CalendarView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(CalendarView.class);

	/**
	 * Normal and rollover icons for the navigation buttons, loaded once when the class is
	 * initialised and shared by all instances.
	 */
	public static final ImageIcon LEFT_ARROW = ResourcesUtil.imageIcon("/resources/images/CalendarNavArrowLeft.png");
	public static final ImageIcon LEFT_ARROW_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavArrowLeftActive.png");
	public static final ImageIcon RIGHT_ARROW = ResourcesUtil.imageIcon("/resources/images/CalendarNavArrowRight.png");
	public static final ImageIcon RIGHT_ARROW_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavArrowRightActive.png");
	public static final ImageIcon DAY_BUTTON_ICON = ResourcesUtil.imageIcon("/resources/images/CalendarNavDay.png");
	public static final ImageIcon DAY_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavDayActive.png");
	public static final ImageIcon WEEK_BUTTON_ICON = ResourcesUtil.imageIcon("/resources/images/CalendarNavWeek.png");
	public static final ImageIcon WEEK_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavWeekActive.png");
	public static final ImageIcon WEEKS_BUTTON_ICON = ResourcesUtil.imageIcon("/resources/images/CalendarNavWeeks.png");
	public static final ImageIcon WEEKS_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavWeeksActive.png");
	public static final ImageIcon MONTH_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavMonth.png");
	public static final ImageIcon MONTH_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavMonthActive.png");
	public static final ImageIcon LIST_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavList.png");
	public static final ImageIcon LIST_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavListActive.png");
	
	public static final ImageIcon DAYS_MONDAY_BUTTON_ICON = ResourcesUtil.imageIcon("/resources/images/CalendarMondays.png");
	public static final ImageIcon DAYS_MONDAY_BUTTON_ICON_OVER = ResourcesUtil
		.imageIcon("/resources/images/CalendarMondaysActive.png");
	
	/**
	 * Name under which the clash icon sub-shape is registered on the day-view activity shape in
	 * initComponents.
	 */
	public static String VALIDATION_ICON_CALENDAR_IDENTIFIER = "validation_icon_id";

	/**
	 * True while the pointer is over a session shape in either grid. The interaction listener sets
	 * it on mouseEntered and clears it on mouseExited, and the empty-area mouse listener reads it
	 * so that a click on a session neither adds a new session nor clears the editing selection.
	 */
	private boolean mouseOverSession = false;
	/**
	 * Last mode key passed to setDisplayMode; only currentVisibleDateRange reads it, while the
	 * other grid choices ask the controller for its current view type instead.
	 */
	private String displayMode;
	private ButtonGroup buttonGroup1;
	private JToggleButton dayB;
	private JToggleButton monthB;
	private JButton nextB;
	private JButton previousB;
	private JToggleButton weekB;
	private JToggleButton weeksB;
	private JToggleButton listB;
	private LabelComponent dateRangeDisplay;
	private ActivityAShapeBean activityDayAShape;
	private ActivityAShapeBean activityMonthAShape;
	private JLabel allDayLabel;
	private CategoryTreeBean catTree;
	private DateSpinnerBean dateSpinnerBean1;
	private NorthCategoryHeaderBean dayCategoryHeader;
	private DateAreaBean dayDateArea;
	private DateHeaderBean dayDateHeader;
	private GridDimensionLayoutBean dayLayout;
	private JPanel dayPanel;
	private DateHeaderBean dayTimeHeader;
	private JPanel mainParentPanel;
	private DateAreaBean monthDateArea;
	private DateAreaBean overviewDateArea;
	private DateHeaderBean overviewNorthHeader;
	private GridDimensionLayoutBean overviewVerticalLayout;
	private DateHeaderBean overviewWestHeader;
	private PaintPanelBean paintPanelBean2;
	private JPanel southPanel;
	private JPanel spacer1;
	private JPanel spacer2;
	private JButton todayButton;
	private ActivityAShapeBean topDayAShape;
	private DateAreaBean topDayArea;
	private JPanel topDayLeftPanel;
	private JPanel topDayPanel;
	private PaintPanelBean topDivider;
	private JPanel topEndSpacer;
	private DateHeaderBean weekDateHeader;
	private GridDimensionLayoutBean weekLayout;
	private JPanel westPanel;
	private DateGroupConnectorBean yearConnector;
	private JLabel yearLabel;
	/**
	 * Session table shown in the list card; its select and remove actions are event keys set in
	 * initComponents, and setAllowAddSession changes its add action later.
	 */
	private SubrecordList<Session> sessionList;
	private SubrecordList<UnavailableRule> unavailableRuleList;
	private JLabel activityListLabel;
	/**
	 * Split between the session list and the availability rule list; it stays null when the entity
	 * class is CourseClass or null, which is why the resize listener checks it before use.
	 */
	private JSplitPane sessionAndUnavailableLists;
	

	/**
	 * Creates new form CalendarView
	 */
	public CalendarView(final CalendarViewController controller) {
		super(controller);
		// Builds every component first; dayDateArea and monthDateArea are null until this returns,
		// and the listener code below dereferences both.
		initComponents();
		
		logger.debug("version " + LicenseValidator.getComponentVersion());

		// Tooltips, drag moves, clicks and interactions are only wired when the application is
		// deployed; otherwise the grids are shown without any of these listeners.
		if (AngelApp.APPLICATION_DEPLOYED) {

			// One provider serves both grids: for a mouse move over an ActivityView it fills the
			// tip with the activity's HTML and returns 1, and for anything else it returns 0. The
			// cast to ISHActivity requires every activity model in these grids to be one.
			ToolTipProvider tooltipProvider = new ToolTipProvider() {
				public int configureToolTip(JToolTip tip, MouseEvent e, Object activityObject) {
					if (e.getID() == MouseEvent.MOUSE_MOVED && activityObject instanceof ActivityView) {
						tip.setForeground(Color.DARK_GRAY);
						tip.setTipText(((ISHActivity) ((ActivityView) activityObject).getModel()).getHTMLInTooltip());
						return 1;
					}
					return 0;
				}
			};
			monthDateArea.getDateArea().setToolTipProvider(tooltipProvider);
			dayDateArea.getDateArea().setToolTipProvider(tooltipProvider);

			// Drag-move listeners come from the controller and are added only when the current
			// user passes the SESSION permission check at level 4; the same level guards opening
			// and selecting sessions further down.
			if (LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
				dayDateArea.getDateArea().addActivityMoveListener(controller.dayDateAreaActivityMoveListener());
				monthDateArea.getDateArea().addActivityMoveListener(controller.monthDateAreaActivityMoveListener());
			}
			
			// Click listener for the empty area of the date areas (adding new sessions)
			MouseAdapter mouseListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {

					// getEditable returns true unconditionally in this class, so this check passes
					// unless a subclass overrides it.
					if (getEditable()) {
						
						// A popup trigger on empty space opens the contextual menu with null as
						// the activity.
						if (SwingUtil.isMouseEventAPopupTrigger(e)) {
							controller().getContextualMenu().show(e.getPoint(), null);
						}
						else if (e.getClickCount() == 2 && LoginController.getCurrentUser().can(KeyCode.SESSION, 2)) {
							
							// A double-click on a session shape also reaches this listener;
							// mouseOverSession keeps that case from adding a second, new session.
							if (!mouseOverSession) {
	
								MutableDateRange newDateRange = null;
								// The date range under the pointer is read from whichever grid is
								// current, because both grids share this one listener.
								if (controller().getCurrentViewType().equals("monthView")) {
									newDateRange = monthDateArea.getDateArea().getDateRangeForPoint(e.getPoint(), true, true, false);
								} else {
									newDateRange = dayDateArea.getDateArea().getDateRangeForPoint(e.getPoint(), true, true, false);
								}
	
								// Snaps the clicked range to 900000 ms, that is 15-minute
								// boundaries, so a click between 10:00 and 10:15 gives a start on
								// one of those two times.
								newDateRange = new MillisRounder(900000L, true, true, false).round(newDateRange);
								// Month cells carry no time of day, so a month-view double-click
								// starts the new session at 9:00 AM on the clicked day, with
								// minutes and seconds set to zero.
								if (controller().getCurrentViewType().equals("monthView")) {
									newDateRange.setStartField(Calendar.HOUR_OF_DAY, 9);
									newDateRange.setStartField(Calendar.AM_PM, Calendar.AM);
									newDateRange.setStartField(Calendar.MINUTE, 0);
									newDateRange.setStartField(Calendar.SECOND, 0);
								}
								// Only the start time travels with the event; the controller
								// receives "cal_addSessionAction" with that Date as the new value.
								controller().fireEvent(new CustomValueChangeEvent(this, "cal_addSessionAction", newDateRange.getStartTime()),
										true);
							}							
						}
						else {
							
							// A single click on empty space clears the session under edit in the
							// parent controller; the cast requires that parent to be a
							// TimetableViewController.
							if (!mouseOverSession) {
								((TimetableViewController) controller().getParentController()).selectSessionForEditing(null);
							}							
						}
					}
				}
			};
			dayDateArea.getDateArea().addMouseListener(mouseListener);
			monthDateArea.getDateArea().addMouseListener(mouseListener);

			// Handles events on session shapes: hover tracking, the contextual menu, double-click
			// to open and click to select.
			final InteractionListener interactionListener = new InteractionListener() {
				public void interactionOccured(InteractionEvent e) {

					if (getEditable()) {
						
						Object command = e.getCommand().getValue();
	
						// Tracks hover so the empty-area mouse listener can ignore clicks that
						// land on a session.
						if (MigUtil.equals(command, "mouseEntered")) {
							((ActivityView) e.getInteractor().getInteracted()).getModel();
							mouseOverSession = true;
						}
						if (MigUtil.equals(command, "mouseExited")) {
							mouseOverSession = false;
						}

						// The menu, open and select branches act only when the interacted object
						// is an ActivityView and the source is a MouseEvent, since the menu is
						// placed at the mouse point.
						Object interacted = e.getInteractor().getInteracted();

						if (interacted instanceof ActivityView && e.getSourceEvent() instanceof MouseEvent) {
							if ("popupTrigger".equals(command)) {
								controller().getContextualMenu().show(((MouseEvent) e.getSourceEvent()).getPoint(),
										(ISHActivity) ((ActivityView) interacted).getModel());
							} else if ("doubleClicked".equals(command)) {
								
								if (LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
									// Passing "" as the old value means the change is never
									// dropped as unchanged, because the model object never equals
									// that string.
									firePropertyChange("cal_openAction", "", 
										((ActivityView) interacted).getModel());
								}
							} else if ("clicked".equals(command) || "selectedPressed".equals(command)) {
								
								if (LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
									// Only Session models are selected; a click on any other
									// activity model does nothing. The property change goes out
									// first, then highlightSession marks the session in both
									// grids.
									if (((ActivityView) interacted).getModel() instanceof Session) {
	
										Session session = (Session) ((ActivityView) interacted).getModel();
	
										firePropertyChange("cal_selectSessionAction", "", session);
										highlightSession(session);
									}
								}
							}
						}
					}
				}
			};			
			// The same listener instance is registered on both grids, so mouseOverSession is
			// shared between them.
			dayDateArea.getDateArea().addInteractionListener(interactionListener);
			monthDateArea.getDateArea().addInteractionListener(interactionListener);
		}

		setVisible(true);
	}
	
	/**
	 * Sets state 2 to true for the session in the state handlers of both grids, so the mark is
	 * present whichever grid is shown, then revalidates both so the new state is laid out and
	 * painted.
	 */
	public void highlightSession(Session session) {

		dayDateArea.getDateArea().getStateHandler()
				.setState(2, true, session, null);
		monthDateArea.getDateArea().getStateHandler()
				.setState(2, true, session, null);

		dayDateArea.getDateArea().revalidate();
		monthDateArea.getDateArea().revalidate();
	}

	/**
	 * Renders the current grid to an RGB image off screen: the month grid in month view, otherwise
	 * the day grid. The panel is packed in a temporary frame so the grid has a real size and
	 * laid-out activities before printAll paints it.
	 */
	public Image getCalendarImage() {

		logger.debug("getting calendar image");
		
		DateAreaContainer view = null;

		if (controller().getCurrentViewType().equals("monthView")) {
			view = monthDateArea;
		} else {
			view = dayDateArea;
		}

		// make sure it is not displayed too small
		view.setMinimumSize(new Dimension(400, 300));

		// make sure no painting optimizations
		view.getDateArea().setUseVisibilityOptimizations(false);
		// A zero layout delay lets the activities be laid out at once, so they exist when printAll
		// runs.
		view.getDateArea().setActivityLayoutDelay(0);
		

		// Add all the displayed components to a frame in order to validate the display.
		JFrame renderFrame = new JFrame();
				
		// Container.add takes this panel out of any parent it currently has; nothing here puts it
		// back after the frame is disposed.
		renderFrame.getContentPane().add(CalendarView.this);
		// pack lays the frame out at preferred sizes; without it view.getWidth() and getHeight()
		// can be 0, and BufferedImage rejects a zero width or height with an
		// IllegalArgumentException.
		renderFrame.pack();
		

		// TYPE_INT_RGB has no alpha channel and starts with all pixels black, so any area printAll
		// leaves unpainted stays black.
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		view.printAll(graphics);
		
		// Disposing releases the frame's native resources; the image already holds the painted
		// pixels.
		renderFrame.dispose();

		return image;
	}

	/**
	 * Counts the ActivityView objects held by the current grid, the month grid in month view and
	 * the day grid otherwise.
	 */
	public int getNumberOfActivitiesInCurrentView() {

		DateAreaContainer view = null;

		if (controller().getCurrentViewType().equals("monthView")) {
			view = monthDateArea;
		} else {
			view = dayDateArea;
		}

		return view.getDateArea().getActivityViews().size();
	}

	/**
	 * Builds a range from start to end and shows it through updateDisplayedRanges, without going
	 * through a selection in the overview.
	 */
	public void forceSetVisibleDateRange(GregorianCalendar start, GregorianCalendar end) {
		DateRange dateRange = new DateRange();
		dateRange.setStart(start);
		dateRange.setEnd(end, true);
		
		updateDisplayedRanges(dateRange.getImmutable());
	}

	/**
	 * Returns null when there is no CalendarViewController or it has no view type yet, which lets
	 * updateDisplayedRanges and repaint run safely during setup. Every view type other than
	 * "monthView", list and week modes included, maps to the day grid.
	 */
	public DateAreaBean getCurrentCalendarBean() {
		if (controller() != null && controller().getCurrentViewType() != null) {
			if (controller().getCurrentViewType().equals("monthView")) {
				return monthDateArea;
			} else {
				return dayDateArea;
			}
		} else {
			return null;
		}
	}
	
	private MutableDateRange today() {
		
		MutableDateRange todayRange = new DateRange(new Date(), new Date(), false, null, null);
		todayRange.setStartField(Calendar.AM_PM, Calendar.AM);
		todayRange.setStartField(Calendar.MILLISECOND, 0);
		todayRange.setStartField(Calendar.SECOND, 0);
		todayRange.setStartField(Calendar.MINUTE, 0);
		todayRange.setStartField(Calendar.HOUR_OF_DAY, 0);

		todayRange.setEndField(Calendar.AM_PM, Calendar.PM);
		todayRange.setStartField(Calendar.MILLISECOND, 999);
		todayRange.setStartField(Calendar.SECOND, 59);
		todayRange.setStartField(Calendar.MINUTE, 59);
		todayRange.setStartField(Calendar.HOUR_OF_DAY, 23);

		return todayRange;
	}
	

	/**
	 * Uses displayMode, so before setDisplayMode is first called, when displayMode is null, the
	 * day grid's range is returned.
	 */
	public ImmutableDateRange currentVisibleDateRange() {
		if ("monthView".equals(displayMode)) {
			return monthDateArea.getDateArea().getVisibleDateRange();
		} else {
			return dayDateArea.getDateArea().getVisibleDateRange();
		}
	}

	
	/**
	 * Shows the CardLayout card for a mode key and syncs the toggle buttons. "listView" shows the
	 * list card, "monthView" the month grid, and every other key, such as "weekView" or
	 * "VIEW_8_WEEKS", the day grid card.
	 */
	public synchronized void setDisplayMode(String modeKey) {
		
		displayMode = modeKey;
		
		CardLayout cardLayout = (CardLayout)mainParentPanel.getLayout();
		if ("listView".equals(modeKey)) {
			dayB.setSelected(false);
			weekB.setSelected(false);
			weeksB.setSelected(false);
			monthB.setSelected(false);
			listB.setSelected(true);
			
			cardLayout.show(mainParentPanel, "listView");
		} else {
			// In a ButtonGroup, setSelected(true) on one button deselects the others, so the
			// single true call is what moves the selection; the false calls cannot clear a
			// selected group member on their own.
			cardLayout.show(mainParentPanel, modeKey.equals("monthView") ? "monthView" : "dayView");
			
			dayB.setSelected("dayView".equals(modeKey));
			weekB.setSelected("weekView".equals(modeKey));
			weeksB.setSelected("VIEW_8_WEEKS".equals(modeKey));
			monthB.setSelected("monthView".equals(modeKey));
			listB.setSelected(false);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// One filling column and row with no insets; southPanel is docked to the bottom later, and
		// mainParentPanel takes the remaining cell.
		setLayout(new MigLayout("fill", "0[grow,fill]0", "0[grow,fill]0"));

		// Initialize buttonGroup1
		buttonGroup1 = new ButtonGroup();

		previousB = new JButton();
		nextB = new JButton();
		dayB = new JToggleButton();
		weekB = new JToggleButton();
		weeksB = new JToggleButton();
		monthB = new JToggleButton();
		listB = new JToggleButton();
		todayButton = new JButton();

		dateRangeDisplay = new LabelComponent();

		previousB.setIcon(LEFT_ARROW);
		previousB.setBorderPainted(false);
		previousB.setRolloverIcon(LEFT_ARROW_OVER);
		// The arrow buttons only forward their events to the controller.
		previousB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				controller().previousBActionPerformed(evt);
			}
		});

		nextB.setIcon(RIGHT_ARROW);
		nextB.setBorderPainted(false);
		nextB.setRolloverIcon(RIGHT_ARROW_OVER);
		nextB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				controller().nextBActionPerformed(evt);
			}
		});

		buttonGroup1.add(dayB);
		dayB.setIcon(DAY_BUTTON_ICON);
		dayB.setBorderPainted(false);
		dayB.setRolloverIcon(DAY_BUTTON_ICON_OVER);
		dayB.setSelectedIcon(DAY_BUTTON_ICON_OVER);
		dayB.setRolloverSelectedIcon(DAY_BUTTON_ICON_OVER);
		dayB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				
				// Before switching to day, week, 8-week or month mode, the displayed date jumps to
				// the first session waiting to be saved, if there is one; the list button skips
				// this step.
				setSelectedSessionStartDate();
				
				controller().dayBActionPerformed(evt);
			}
		});

		buttonGroup1.add(weekB);
		weekB.setIcon(WEEK_BUTTON_ICON);
		weekB.setBorderPainted(false);
		weekB.setRolloverIcon(WEEK_BUTTON_ICON_OVER);
		weekB.setSelectedIcon(WEEK_BUTTON_ICON_OVER);
		weekB.setRolloverSelectedIcon(WEEK_BUTTON_ICON_OVER);
		weekB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				
				setSelectedSessionStartDate();
				
				controller().weekBActionPerformed(evt);
			}
		});

		buttonGroup1.add(weeksB);
		weeksB.setIcon(WEEKS_BUTTON_ICON);
		weeksB.setBorderPainted(false);
		weeksB.setRolloverIcon(WEEKS_BUTTON_ICON_OVER);
		weeksB.setSelectedIcon(WEEKS_BUTTON_ICON_OVER);
		weeksB.setRolloverSelectedIcon(WEEKS_BUTTON_ICON_OVER);
		weeksB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				
				setSelectedSessionStartDate();
				
				controller().weeksBActionPerformed(evt);
			}
		});

		buttonGroup1.add(monthB);
		monthB.setIcon(MONTH_BUTTON_ICON);
		monthB.setBorderPainted(false);
		monthB.setRolloverIcon(MONTH_BUTTON_ICON_OVER);
		monthB.setSelectedIcon(MONTH_BUTTON_ICON_OVER);
		monthB.setRolloverSelectedIcon(MONTH_BUTTON_ICON_OVER);
		monthB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				
				setSelectedSessionStartDate();
				
				controller().monthBActionPerformed(evt);
			}
		});

		buttonGroup1.add(listB);
		listB.setIcon(LIST_BUTTON_ICON);
		listB.setBorderPainted(false);
		listB.setRolloverIcon(LIST_BUTTON_ICON_OVER);
		listB.setSelectedIcon(LIST_BUTTON_ICON_OVER);
		listB.setRolloverSelectedIcon(LIST_BUTTON_ICON_OVER);
		listB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				controller().listBActionPerformed(evt);
			}
		});
		
		overviewWestHeader = new DateHeaderBean();
		overviewNorthHeader = new DateHeaderBean();
		overviewVerticalLayout = new GridDimensionLayoutBean();
		activityDayAShape = new ActivityAShapeBean();
		activityMonthAShape = new ActivityAShapeBean();
		weekLayout = new GridDimensionLayoutBean();
		weekDateHeader = new DateHeaderBean();
		dayLayout = new GridDimensionLayoutBean();
		dayDateHeader = new DateHeaderBean();
		yearConnector = new DateGroupConnectorBean();
		dayTimeHeader = new DateHeaderBean();
		dayCategoryHeader = new NorthCategoryHeaderBean();
		topDayAShape = new ActivityAShapeBean();
		westPanel = new JPanel();
		spacer2 = new JPanel();
		catTree = new CategoryTreeBean();
		spacer1 = new JPanel();
		paintPanelBean2 = new PaintPanelBean();
		dateSpinnerBean1 = new DateSpinnerBean();
		overviewDateArea = new DateAreaBean();
		southPanel = new JPanel();
		mainParentPanel = new JPanel();
		dayPanel = new JPanel();
		topDayPanel = new JPanel();
		topDayLeftPanel = new JPanel();
		yearLabel = new JLabel();
		allDayLabel = new JLabel();
		topDayArea = new DateAreaBean();
		topEndSpacer = new JPanel();
		topDivider = new PaintPanelBean();
		dayDateArea = new DateAreaBean();
		monthDateArea = new DateAreaBean();

		dateRangeDisplay.setPropertyKey("DATE_RANGE_DISPLAY");
		dateRangeDisplay.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		// Overview west header labels each month row with its short month name on a grey gradient.
		overviewWestHeader
				.setHeaderRows(new CellDecorationRow[] { new CellDecorationRow(
						DateRangeI.RANGE_TYPE_MONTH, new DateFormatList("MMM", null),
						new AtFixed(17f), new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f),
								new AtEnd(0f), null, null, null), new Paint[] { new ShapeGradientPaint(
								new Color(161, 161, 161), new Color(191, 191, 191), 0f,
								1.0f, 0.5f, false) }, new Paint[] { new Color(255,
								255, 255) }, new DefaultRepetition(0, 1, null, null), new Font[] { new Font("Dialog",
								Font.BOLD, 11) }, new Integer[] { null }, new AtFraction(0.5f),
						new AtFraction(0.8f)) });
		overviewWestHeader.setBackgroundPaint(new java.awt.Color(160, 160, 160));
		overviewWestHeader
				.setGridLineExceptions(new GridLineException[] { new OffsetException(
						new GridLineRepetition(0, Integer.MAX_VALUE, null, null,
								0, null, null, null)) });
		overviewWestHeader.setLabelRotation(3);
		overviewWestHeader.setTextAntiAlias(5);
		overviewNorthHeader
				.setHeaderRows(new CellDecorationRow[] { new CellDecorationRow(DateRangeI.RANGE_TYPE_DAY,
						new DateFormatList("2E", null), new AtFixed(25f),
						new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f), new AtEnd(0f),
								null, null, null), (Paint[]) null, new Paint[] { new Color(0, 0, 0) },
						new DefaultRepetition(0, 1, null, null), new Font[] { new Font("Dialog", Font.PLAIN, 9) },
						new Integer[] { null }, new AtFraction(0.5f), new AtFraction(0.90000004f)) });
		overviewNorthHeader.setBackgroundPaint(new ShapeGradientPaint(new Color(218, 226, 233),
				new Color(235, 239, 243), 90f, 1.0f, 0.5f, false));
		overviewNorthHeader.setExpandToCorner(3);
		overviewNorthHeader.setTextAntiAlias(5);
		// The overview uses fixed 23-pixel rows.
		overviewVerticalLayout.setRowSizeNormal(new SizeSpec(new AtFixed(23f), null, null));
		activityDayAShape.setCornerRadius(2.0);
		activityDayAShape.setOutlineStrokeWidth(1.0f);
		activityDayAShape.setPaintContext("day");
		activityDayAShape.setRepaintPadding(new java.awt.Insets(4, 4, 8, 8));
		activityDayAShape.setShadowCornerRadius(16.0);
		activityDayAShape.setShadowPlaceRect(new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f),
				new AtEnd(0f), null, null, new java.awt.Insets(0, 1, 2, 1)));
		activityDayAShape.setShadowSliceSize(20);
		activityDayAShape.setTextFont(new Font("Dialog", Font.PLAIN, 10));
		activityDayAShape.setTextPlaceRect(new AbsRect(new AtStart(3f), new AtStart(13f), new AtEnd(0f),
				new AtEnd(0f), null, null, null));
		activityDayAShape.setTitleFont(new Font("Dialog", Font.PLAIN, 9));
		activityDayAShape.setTitlePlaceRect(new AbsRect(new AtStart(3f), new AtStart(4f), new AtEnd(-14f),
				new AtStart(15f), null, null, null));
		// The day-view title shows the activity's start time through the $startTime$ template,
		// while month shapes show $summary$.
		activityDayAShape.setTitleTemplate("$startTime$");
		
		// Adds the clash validation icon from TimetableViewController as a named sub-shape of the
		// day-view activity shape, registered under VALIDATION_ICON_CALENDAR_IDENTIFIER.
		activityDayAShape.addSubShape(new ImageAShape(VALIDATION_ICON_CALENDAR_IDENTIFIER, TimetableViewController.clashValidationIcon, new AbsRect(new AtFraction(0.5f), new AtEnd(-10f))));
		
		activityMonthAShape
				.setBackgroundPlaceRect(new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f),
						new AtEnd(0f), null, null, null));
		activityMonthAShape.setCornerRadius(2.0);
		activityMonthAShape.setOutlineStrokeWidth(1.0f);
		// The paint context pairs this shape with monthDateArea, whose activity paint context is
		// also "week"; the day shape pairs with dayDateArea through "day", and topDayAShape with
		// topDayArea through "top".
		activityMonthAShape.setPaintContext("week");
		activityMonthAShape.setResizeHandles(0);
		activityMonthAShape.setShapeNamePrefix("month_");
		activityMonthAShape.setTextFont(new Font("Dialog", Font.PLAIN, 9));
		activityMonthAShape.setTextTemplate("");
		activityMonthAShape.setTitleAlignX(new AtStart(5f));
		activityMonthAShape.setTitleAlignY(new AtStart(0f));
		activityMonthAShape.setTitleFont(new Font("Dialog", Font.PLAIN, 10));
		activityMonthAShape.setTitleForeground(new Color(80, 80, 120));
		activityMonthAShape.setTitlePlaceRect(new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f),
				new AtEnd(0f), null, null, null));
		activityMonthAShape.setTitleTemplate("$summary$");
		
		activityMonthAShape.addMouseInteractionListener(new MouseInteractionListener() {
			
			public void mouseInteracted(MouseInteractionEvent ml) {
			}
					
		});

		// Month rows are given 40 pixels and then expanded to fill the grid's height.
		weekLayout.setRowSizeNormal(new SizeSpec(new AtFixed(40f), null, null));
		weekLayout.setExpandRowsToFit(true);
		// Month grid header has two rows: the month and year in 16-point bold across the range,
		// then a weekday name above each day column.
		weekDateHeader
				.setHeaderRows(new CellDecorationRow[] {
						new CellDecorationRow(DateRangeI.RANGE_TYPE_MILLIS, new DateFormatList(
								"MMMM yyyy", null), new AtFixed(25f), new AbsRect(new AtStart(0f),
								new AtStart(0f), new AtEnd(0f), new AtEnd(0f), null, null, null), (Paint[]) null,
								new Paint[] { new Color(80, 80, 80) }, null,
								new Font[] { new Font("SansSerif", Font.BOLD, 16) }, new Integer[] { null },
								new AtFraction(0.5f), new AtFraction(0.5f)),
						new CellDecorationRow(DateRangeI.RANGE_TYPE_DAY, new DateFormatList("EEEE", null),
								new AtFixed(21f), new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(
										0f), new AtEnd(0f), null, null, null), (Paint[]) null, new Paint[] { new Color(
										118, 118, 118) }, new DefaultRepetition(0, 1, null, null),
								new Font[] { new Font("Dialog", Font.PLAIN, 10) },
								new Integer[] { null }, new AtFraction(0.5f), new AtFraction(0.5f)) });
		weekDateHeader.setBackgroundPaint(new java.awt.Color(255, 255, 255));
		weekDateHeader.setTextAntiAlias(5);
		// Hours 00.00-08.00 are compressed to 2-pixel rows while the rest use 15 pixels. With the
		// 30-minute cells set on dayDateArea, the night hours take 16 rows and 32 pixels, against
		// 30 pixels for each ordinary hour.
		dayLayout.setCompressRowsFormat(1);
		dayLayout.setCompressRowsRanges("00.00-08.00");
		dayLayout.setRowSizeCompressed(new SizeSpec(new AtFixed(2f), null, null));
		dayLayout.setRowSizeNormal(new SizeSpec(new AtFixed(15f), null, null));
		dayLayout.setExpandRowsToFit(true);
		dayDateHeader.setHeaderRows(new CellDecorationRow[] { new CellDecorationRow(DateRangeI.RANGE_TYPE_DAY,
				new DateFormatList("EEE, MMM d|EEE|1E", null), new AtFixed(25f), new AbsRect(
						new AtStart(0f), new AtStart(0f), new AtEnd(0f), new AtEnd(0f), null, null, null),
				(Paint[]) null, new Paint[] { new Color(0, 0, 0) }, new DefaultRepetition(0, 1, null, null), new Font[] { new Font(
						"Dialog", Font.PLAIN, 10) }, new Integer[] { null }, new AtFraction(0.5f),
				new AtFraction(0.5f)) });
		dayDateHeader.setBackgroundPaint(new java.awt.Color(255, 255, 255));
		dayDateHeader.setTextAntiAlias(5);
		// Connects the year spinner to overviewDateArea at year boundaries, so stepping the
		// spinner moves the overview by a year.
		yearConnector.setBoundaryType(DateRangeI.RANGE_TYPE_YEAR);
		yearConnector.setConnectedDateArea(overviewDateArea);
		yearConnector.setExpandCount(1);
		// West time header of the day grid: an hour label per hour, 46 pixels across, the same
		// width given to topDayLeftPanel.
		dayTimeHeader
				.setHeaderRows(new CellDecorationRow[] { new CellDecorationRow(DateRangeI.RANGE_TYPE_HOUR,
						new DateFormatList("H.mm", null), new AtFixed(46f), new AbsRect(new AtStart(0f),
								new AtStart(0f), new AtEnd(0f), new AtEnd(0f), null, null, null), (Paint[]) null,
						new Paint[] { new Color(161, 161, 161) }, new DefaultRepetition(0, 1,
								new AtStart(2f), null), new Font[] { new Font("Dialog", Font.PLAIN, 9) },
						new Integer[] { null }, new AtEnd(-3f), new AtStart(-7f)) });
		dayTimeHeader.setBackgroundPaint(new java.awt.Color(255, 255, 255));
		// Category sub-row header shows each grid row name from $gridRowName$ in 9-point text with
		// a light matte cell border.
		dayCategoryHeader
				.setHeaderLevels(new DefaultSubRowLevel[] { new DefaultSubRowLevel("$gridRowName$",
						new AtFixed(15f), new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f),
								new AtEnd(0f), null, null, null), (Paint[]) null, new Paint[] { new Color(102, 102,
								102) }, null, 999, new Font[] { new Font("Dialog", Font.PLAIN, 9) },
						new Integer[] { null }, new AtFraction(0.5f), new AtStart(2f),
						1, 0) });
		dayCategoryHeader.setBackgroundPaint(new java.awt.Color(255, 255, 255));
		dayCategoryHeader.setCellBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, new java.awt.Color(204,
				204, 204)));
		// Shapes for the all-day strip above the day grid, matched to topDayArea by the "top"
		// paint context.
		topDayAShape.setOutlinePaint(null);
		topDayAShape.setPaintContext("top");
		topDayAShape.setResizeHandles(0);
		topDayAShape.setShadowCornerRadius(12.0);
		topDayAShape.setShadowPaint(new Color(0, 0, 0, 213));
		topDayAShape.setShadowPlaceRect(new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f),
				new AtEnd(0f), null, null, new java.awt.Insets(0, 1, 2, 1)));
		topDayAShape.setShapeNamePrefix("top_");
		topDayAShape.setTitleAlignX(new AtStart(2f));
		topDayAShape.setTitleAlignY(new AtStart(1f));
		topDayAShape.setTitleFont(new Font("SansSerif", Font.PLAIN, 10));
		topDayAShape.setTitleTemplate("$summary$");
		westPanel.setBackground(new java.awt.Color(219, 227, 234));
		westPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(170, 170, 170)));
		// West column of 190 pixels preferred width; its BoxLayout stacks a spacer, the category
		// tree, a spacer, the year spinner bar and the overview from top to bottom.
		westPanel.setMinimumSize(new java.awt.Dimension(190, 26));
		westPanel.setPreferredSize(new java.awt.Dimension(190, 100));
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
		spacer2.setMinimumSize(new java.awt.Dimension(10, 8));
		spacer2.setOpaque(false);
		spacer2.setPreferredSize(new java.awt.Dimension(10, 8));
		westPanel.add(spacer2);
		catTree.setBorder(BorderFactory.createEmptyBorder(4, 12, 10, 10));
		catTree.setShowsRootHandles(true);
		catTree.setBackgroundPaint(new java.awt.Color(255, 255, 255));
		catTree.setFolderCheckVisible(false);
		catTree.setFolderCheckWidth(0);
		catTree.setFolderFont(new Font("Dialog", Font.BOLD, 12));
		catTree.setFolderForeground(new Color(80, 80, 120));
		catTree.setFolderIconTextGap(6);
		catTree.setFont(new Font("SansSerif", Font.PLAIN, 11));
		catTree.setLeafCheckCursor(new Cursor(Cursor.HAND_CURSOR));
		catTree.setLeafCheckPlaceRect(new AbsRect(new AtStart(1f), new AtStart(4f), new AtEnd(-1f),
				new AtEnd(-4f), null, null, null));
		catTree.setLeafCheckWidth(15);
		catTree.setLeafLabelCursor(new Cursor(Cursor.HAND_CURSOR));
		catTree.setLeafLabelSelectable(true);
		catTree.setLeafRowHeight(21);
		catTree.setLeafSelectedFont(new Font("SansSerif", Font.BOLD, 11));
		catTree.setMinimumSize(new java.awt.Dimension(54, 140));
		catTree.setOpaque(false);
		// Check clicks on a category leaf reach catTreeInteractionOccured, which rebuilds the
		// current grid's activity views.
		catTree.addInteractionListener(new InteractionListener() {
			public void interactionOccured(InteractionEvent evt) {
				catTreeInteractionOccured(evt);
			}
		});
		westPanel.add(catTree);
		spacer1.setMinimumSize(new java.awt.Dimension(10, 12));
		spacer1.setOpaque(false);
		spacer1.setPreferredSize(new java.awt.Dimension(10, 12));
		westPanel.add(spacer1);
		paintPanelBean2.setBackgroundPaint(new ShapeGradientPaint(new java.awt.Color(223, 223, 223),
				new java.awt.Color(252, 252, 252), 90f, 1.0f, 0.5f, false));
		paintPanelBean2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(165, 165,
				165)));
		paintPanelBean2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dateSpinnerBean1.setAlignment(11);
		dateSpinnerBean1.setArrowShadowColor(new java.awt.Color(204, 204, 204));
		dateSpinnerBean1.setArrowSize(10);
		// The spinner steps by Calendar.YEAR and shows "yyyy"; it cannot be typed into, so the
		// year changes only through its arrows.
		dateSpinnerBean1.setCalendarField(Calendar.YEAR);
		dateSpinnerBean1.setDateFormatString("yyyy");
		dateSpinnerBean1.setDateGroupConnector(yearConnector);
		dateSpinnerBean1.setEditable(false);
		dateSpinnerBean1.setEditorBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		dateSpinnerBean1.setFont(new Font("Dialog", Font.BOLD, 12));
		paintPanelBean2.add(dateSpinnerBean1);
		westPanel.add(paintPanelBean2);
		overviewDateArea.setBackground(new java.awt.Color(219, 227, 234));
		overviewDateArea.setNorthDateHeader(overviewNorthHeader);
		overviewDateArea.setSecondaryDimensionLayout(overviewVerticalLayout);
		overviewDateArea.setWestDateHeader(overviewWestHeader);
		// The overview shows no activities; it is used only to pick a range, and its selection is
		// bounded to whole months by the month selection boundary type.
		overviewDateArea.setActivitiesSupported(false);
		overviewDateArea.setBackgroundPaint(new ShapeGradientPaint(new java.awt.Color(198, 204, 211),
				new java.awt.Color(218, 226, 233), 90f, 1.0f, 0.5f, false));
		overviewDateArea.setDateAreaInnerBorder(BorderFactory.createMatteBorder(0, 0, 0, 1,
				new java.awt.Color(160, 160, 160)));
		overviewDateArea.setDateAreaOuterBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
				new java.awt.Color(182, 197, 212)));
		overviewDateArea.setDesignTimeHelp(false);
		overviewDateArea.setDividerPaint(new java.awt.Color(160, 160, 160));
		overviewDateArea.setHorizontalGridLinePaintEven(new java.awt.Color(182, 197, 212));
		overviewDateArea.setHorizontalGridLinePaintOdd(new java.awt.Color(182, 197, 212));
		overviewDateArea.setLabelAntiAlias(5);
		overviewDateArea.setLabelBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, new java.awt.Color(255,
				255, 255, 100)));
		overviewDateArea.setLabelDateFormat("d");
		overviewDateArea.setLabelFont(new Font("SansSerif", Font.BOLD, 12));
		overviewDateArea.setLabelForeground(new java.awt.Color(51, 51, 51));
		overviewDateArea.setLabelNowBackground(new java.awt.Color(109, 138, 183));
		overviewDateArea.setLabelNowBorder(BorderFactory.createCompoundBorder(new MatteBorder(2, 0, 0, 0, new Color(0,0,0,150)), new MatteBorder(1, 1, 1, 1, new Color(0,0,0,50))));
		overviewDateArea.setLabelNowForeground(Color.white);
		overviewDateArea.setLabelNowShadowForeground(Color.black);
		overviewDateArea.setLabelPlaceRect(new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f),
				new AtEnd(0f), null, null, null));
		overviewDateArea.setLabelShadowForeground(Color.white);
		overviewDateArea.setLayerForGridLines(85);
		overviewDateArea.setOpaque(false);
		overviewDateArea.setSelectionBoundaryType(DateRangeI.RANGE_TYPE_MONTH);
		overviewDateArea.setSelectionPaint(new ShapeGradientPaint(new AtStart(0f), new AtStart(30f),
				new Color(110, 130, 150, 70), new AtStart(0f), new AtStart(0f),
				new Color(110, 130, 150, 40), false));
		overviewDateArea.setSelectionType(1);
		overviewDateArea.setVerticalGridLinePaintEven(new java.awt.Color(182, 197, 212));
		overviewDateArea.setVerticalGridLinePaintOdd(new java.awt.Color(182, 197, 212));
		overviewDateArea.setVerticalGridLineShowLast(true);

		// Selections in the overview drive the main grid through overviewDateAreaDateRangeChanged.
		overviewDateArea.addDateChangeListener(new DateChangeListener() {
			public void dateRangeChanged(DateChangeEvent evt) {
				overviewDateAreaDateRangeChanged(evt);
			}
		});

		westPanel.add(overviewDateArea);

		southPanel.setOpaque(false);
		
		// A 45-pixel lead-in, then no gaps. The fixed widths below add up to 319 pixels for the
		// seven buttons, and the date range label follows 20 pixels after them.
		southPanel.setLayout(new MigLayout("", "45[]0[]0[]0[]0[]0[]",	"0[]0"));
		
		southPanel.add(previousB, "w 20!");
		southPanel.add(dayB, "w 55!");
		southPanel.add(weekB, "w 57!");
		southPanel.add(weeksB, "w 57!");
		southPanel.add(monthB, "w 55!");
		southPanel.add(listB, "w 55!");
		southPanel.add(nextB, "w 20!");
		southPanel.add(dateRangeDisplay, "gapx 20!");
		
		// "South" is a MigLayout dock constraint, so the bar runs along the bottom edge outside
		// the cell that mainParentPanel fills.
		add(southPanel, "South");

		mainParentPanel.setOpaque(false);
		// Cards are keyed "dayView", "monthView" and "listView", the same keys setDisplayMode
		// shows.
		mainParentPanel.setLayout(new CardLayout());
		
		dayPanel.setLayout(new BorderLayout());
		topDayPanel.setLayout(new BorderLayout());
		topDayLeftPanel.setOpaque(false);
		// 46 pixels wide to match dayTimeHeader, so the all-day strip's day columns line up with
		// the day grid below.
		topDayLeftPanel.setPreferredSize(new java.awt.Dimension(46, 10));
		topDayLeftPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 7));
		yearLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		yearLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Year shown before any range is set; updateDisplayedRanges replaces it with the year or
		// years of the shown range.
		yearLabel.setText("" + new GregorianCalendar().get(Calendar.YEAR));
		topDayLeftPanel.add(yearLabel);
		allDayLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		allDayLabel.setForeground(new java.awt.Color(161, 161, 161));
		allDayLabel.setHorizontalAlignment(SwingConstants.CENTER);
		allDayLabel.setText("all-day");
		topDayLeftPanel.add(allDayLabel);
		topDayPanel.add(topDayLeftPanel, BorderLayout.WEST);
		// The all-day strip rounds activities to day boundaries, so each one occupies whole day
		// columns.
		topDayArea.setActivityLayouts(new ActivityLayout[] { new TimeBoundsLayout(new AtFixed(1f),
				new AtStart(1f), new AtEnd(-1f), new AtStart(1f), new AtEnd(0f),
				2, new AtFixed(16f), null, null,
				new String[] { "TimeBounds" }, new BoundaryRounder(DateRangeI.RANGE_TYPE_DAY, true, true,
						false, null, null, new Integer(0))) });
		topDayArea.setActivityPaintContext("top");
		// Shares dayDateHeader, so the weekday labels sit above the all-day strip rather than
		// directly above the timed grid.
		topDayArea.setNorthDateHeader(dayDateHeader);
		topDayArea.setWrapBoundary(null);
		topDayArea.setCategoryShowRoot(true);
		topDayArea.setDesignTimeHelp(false);
		topDayArea.setHorizontalGridLinePaintEven(new java.awt.Color(204, 204, 204));
		topDayArea.setHorizontalGridLinePaintOdd(new java.awt.Color(204, 204, 204));
		topDayArea.setHorizontalGridLineShowFirst(true);
		topDayArea.setVerticalGridLinePaintEven(new java.awt.Color(204, 204, 204));
		topDayArea.setVerticalGridLinePaintOdd(new java.awt.Color(204, 204, 204));
		topDayArea.setVerticalGridLineShowFirst(true);
		topDayArea.setVerticalGridLineShowLast(true);
		topDayPanel.add(topDayArea, BorderLayout.CENTER);
		topEndSpacer.setOpaque(false);
		topEndSpacer.setPreferredSize(new java.awt.Dimension(13, 10));
		topDayPanel.add(topEndSpacer, BorderLayout.EAST);
		topDivider.setBackgroundPaint(new ShapeGradientPaint(new AtStart(0f), new AtStart(1f),
				new java.awt.Color(236, 236, 236), new AtStart(0f), new AtEnd(-1f), new java.awt.Color(
						223, 223, 223), false));
		topDivider.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(200, 200, 200)));
		topDivider.setMinimumSize(new java.awt.Dimension(100, 4));
		topDivider.setPreferredSize(new java.awt.Dimension(100, 4));
		topDivider.setLayout(new FlowLayout(FlowLayout.LEFT, 50, 0));
		topDayPanel.add(topDivider, BorderLayout.SOUTH);
		dayPanel.add(topDayPanel, BorderLayout.NORTH);
		dayDateArea.setActivityLayouts(new ActivityLayout[] { new TimeBoundsLayout(
				new AtFraction(-1f), new AtStart(0f), new AtEnd(0f), new AtStart(-1f), new AtEnd(1f),
				-1, null, null, null, new String[] { "TimeBounds" },
				null) });
		dayDateArea.getDateArea().setGridLineSpecProvider(new GridLineSpecProvider() {
			public GridLineSpecification createSpecification(DateArea area) {
				return new GridLineSpecification(
						new DefaultGridLineProvider(
								new GridLineRepetition[] {
										new GridLineRepetition(0, 2, new AtStart(1f), new AtEnd(-1f),
												1, new java.awt.Color(204, 204, 204)),
										new GridLineRepetition(1, 1, new AtStart(1f), new AtEnd(-1f),
												1, new java.awt.Color(229, 229, 229)) }),
						new DefaultGridLineProvider(new GridLineRepetition[] {
								new GridLineRepetition(0, 7, new AtStart(-7f), new AtEnd(0f), 1,
										new java.awt.Color(204, 204, 204)),
								new GridLineRepetition(1, 1, new AtStart(1f), new AtEnd(-1f), 1,
										new java.awt.Color(229, 229, 229)) }));
			}
		});
		dayDateArea.setActivityPaintContext("day");
		dayDateArea.setPrimaryDimension(1);
		// Each cell of the day grid covers 30 minutes.
		dayDateArea.setPrimaryDimensionCellType(DateRangeI.RANGE_TYPE_MINUTE);
		dayDateArea.setPrimaryDimensionCellTypeCount(30);
		dayDateArea.setPrimaryDimensionLayout(dayLayout);
		dayDateArea.setWestDateHeader(dayTimeHeader);
		// Wrapping at each day starts a new column per day of the visible range, so a seven-day
		// range shows seven columns.
		dayDateArea.setWrapBoundary(new Integer(DateRangeI.RANGE_TYPE_DAY));
		dayDateArea.setCategoryShowRoot(true);
		dayDateArea.setDesignTimeHelp(false);
		dayDateArea.setHorizontalGridLineShowFirst(true);
		dayDateArea.setHorizontalGridLineShowLast(true);
		// Activities under the pointer and selected ones are drawn above any they overlap.
		dayDateArea.setMouseOverActivitiesOntop(true);
		dayDateArea.setSelectedActivitiesOntop(true);
		dayDateArea.setSelectionBoundaryType(DateRangeI.RANGE_TYPE_MINUTE);
		dayDateArea.setSelectionType(1);
		dayDateArea.setSelectedActivitiesOntop(true);
		dayDateArea.setShowNoFitIcon(true);
		dayDateArea.setVerticalGridLineShowFirst(true);
		dayPanel.add(dayDateArea, BorderLayout.CENTER);
		mainParentPanel.add(dayPanel, "dayView");
		monthDateArea.setActivityLayouts(new ActivityLayout[] {
				new TimeBoundsLayout(new AtFixed(1f), new AtStart(0f), new AtEnd(0f), new AtStart(14f),
						new AtEnd(0f), 0, new AtFixed(12f), new AtFixed(
								8f), null, new String[] { "TimeBounds" }, new BoundaryRounder(
								DateRangeI.RANGE_TYPE_DAY, true, true, false, null, null, new Integer(0))),
				new FlexGridLayout(new AtStart(0f), new AtStart(1f), true, true, new Integer(1), null,
						new Integer(13), 1, 0, new AbsRect(new AtStart(0f),
								new AtStart(14f), new AtEnd(0f), new AtEnd(0f), null, null, null),
						new String[] { "FlexGrid" }) });
		monthDateArea.setActivityPaintContext("week");
		monthDateArea.setNorthDateHeader(weekDateHeader);
		monthDateArea.setSecondaryDimensionLayout(weekLayout);
		monthDateArea.setDesignTimeHelp(false);
		monthDateArea.setDividerPaint(new java.awt.Color(161, 165, 180));
		monthDateArea.setHorizontalGridLinePaintEven(new java.awt.Color(204, 204, 204));
		monthDateArea.setHorizontalGridLinePaintOdd(new java.awt.Color(204, 204, 204));
		monthDateArea.setHorizontalGridLineShowFirst(true);
		monthDateArea.setLabelAlignX(new AtFraction(1f));
		monthDateArea.setLabelAlignY(new AtStart(0f));
		monthDateArea.setLabelAntiAlias(5);
		monthDateArea.setLabelDateFormat("d");
		monthDateArea.setLabelFirstDateFormat("d");
		monthDateArea.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
		monthDateArea.setLabelForeground(new java.awt.Color(48, 48, 48));
		monthDateArea.setLabelPlaceRect(new AbsRect(new AtStart(0f), new AtStart(2f), new AtEnd(-3f),
				new AtStart(15f), null, null, null));
		monthDateArea.setLayoutOptimizeBoundary(new Integer(DateRangeI.RANGE_TYPE_WEEK));
		monthDateArea.setSelectionMousePressedPaint(new java.awt.Color(251, 248, 244));
		monthDateArea.setSelectionType(1);
		monthDateArea.setVerticalGridLinePaintEven(new java.awt.Color(204, 204, 204));
		monthDateArea.setVerticalGridLinePaintOdd(new java.awt.Color(204, 204, 204));

		monthDateArea.addDateChangeListener(new DateChangeListener() {
			public void dateRangeChanged(DateChangeEvent evt) {
			}
		});
		mainParentPanel.add(monthDateArea, "monthView");


		// List card: a 20-pixel row for the optional checkbox, then the session list taking the
		// remaining height.
		JPanel listPanel = new JPanel(new MigLayout("top left, insets 0, gap 0", "grow,fill", "0[20!]0[grow,fill]0"));

		// The entity class decides which list card is built. The view's own controller is checked
		// first; for a CalendarViewController its parent is used, and that parent must be a
		// TimetableViewController or the cast throws.
		Class entityClass = null;

		if (getViewController() instanceof TimetableViewController)
			entityClass = ((TimetableViewController)getViewController()).getObjectClass();
		else if (getViewController() instanceof CalendarViewController)
			entityClass = ((TimetableViewController)getViewController().getParentController()).getObjectClass();

		// the checkbox is not shown in CourseClass or Session mode
		if (!CourseClass.class.equals(entityClass) && !Session.class.equals(entityClass)) {
			final CheckBox onlyCurrentClassesCheckbox = new CheckBox();
			onlyCurrentClassesCheckbox.setLabelText("Display only sessions for current classes");
			onlyCurrentClassesCheckbox.setPropertyKey("onlyCurrentClasses");
			listPanel.add(onlyCurrentClassesCheckbox);
		}
		// Create session list for the list view
		this.sessionList = new SubrecordList<Session>(KeyCode.SESSION);
		// Starts with an empty add action; setAllowAddSession later sets it to
		// "cal_addSessionAction" or to null.
		this.sessionList.setAddButtonAction("");
		this.sessionList.setRemoveButtonAction("cal_removeSessionAction");
		this.sessionList.setSelectRecordAction("cal_selectSessionAction");
		this.sessionList.setLabelText("Sessions");
		this.sessionList.setPropertyKey("timetabled_session_list");
		// The first flag is false only in CourseClass mode; the other three are always true here.
		this.sessionList.setTableModel(new PersistentObjectTableModel<Session>(Session.createTableColumnModelForSession(!CourseClass.class.equals(entityClass), true, true, true)));
		this.sessionList.setObjectClass(Session.class);

		this.sessionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				TimetableViewController timetableViewController = (TimetableViewController) controller().getParentController();

				// When the list selection is cleared while the timetable is in selected mode and
				// the list card is current, the session under edit is cleared too, just as a click
				// on empty grid space does.
				if (sessionList.getRowSelected() == null && timetableViewController.isSelectedMode()
						&& "listView".equals(timetableViewController.getCalendarViewController().getCurrentViewType())){
					timetableViewController.selectSessionForEditing(null);
				}
			}
		});

		// A grow weight of 200 gives the session list twice the share of extra space that a
		// component at MigLayout's default weight of 100 would get.
		listPanel.add(this.sessionList, "newline, gap 0, grow 200");

		// Create unavailable rule list for the list view
		this.unavailableRuleList = new SubrecordList<UnavailableRule>(KeyCode.UNAVAILABLE_RULE);
		this.unavailableRuleList.setAddButtonAction("cal_add_unavailable_ruleAction");
		this.unavailableRuleList.setSelectRecordAction("cal_selected_unavailability_rule");
		this.unavailableRuleList.setRemoveButtonAction("cal_remove_unavailable_ruleAction");
		this.unavailableRuleList.setLabelText("Availability rules: busy at the following times");
		this.unavailableRuleList.setPropertyKey("cal_unavailability");
		this.unavailableRuleList.setTableModel(new PersistentObjectTableModel<UnavailableRule>(UnavailableRule.createTableColumnModelForUnavailableRules()));
		this.unavailableRuleList.setObjectClass(UnavailableRule.class);


		todayButton.setText(" Today ");
		todayButton.setDefaultCapable(false);
		todayButton.setFocusPainted(false);
		todayButton.addActionListener(todayButtonActionListener());

		// CourseClass shows only listPanel, without checkbox or rules. Session splits listPanel
		// above the rule list. Null shows only the rule list and leaves listPanel out. Any other
		// class also splits them, with the checkbox shown in listPanel.
		if (CourseClass.class.equals(entityClass)) {
			mainParentPanel.add(listPanel, "listView");
		} else if (Session.class.equals(entityClass)) {
			sessionAndUnavailableLists = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, listPanel, unavailableRuleList);
			mainParentPanel.add(sessionAndUnavailableLists, "listView");
		} else if (null == entityClass) {
			 mainParentPanel.add(unavailableRuleList, "listView");
		} else {
			sessionAndUnavailableLists = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, listPanel, unavailableRuleList);
			mainParentPanel.add(sessionAndUnavailableLists, "listView");
		}

		// Reset the divider location whenever the panel is resized
		mainParentPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Re-centres the divider at half the height on each resize of the card panel.
				if (sessionAndUnavailableLists != null) {
					sessionAndUnavailableLists.setDividerLocation(0.5);
				}
			}
		});
		
		add(mainParentPanel);

	}
	
	/**
	 * Sets the first session currently being updated/new as current displayed date.
	 */
	private void setSelectedSessionStartDate()  {
		// Reads the pending sessions of the parent TimetableViewController. A null or empty list
		// leaves the displayed date as it is; otherwise the start of the first session becomes the
		// displayed date.
		List<Session> activeSessionsList = ((TimetableViewController) controller().getParentController()).sessionsToBeUpdated();
		if (activeSessionsList != null && activeSessionsList.size() > 0) {
			controller().setCurrentDisplayedDate(activeSessionsList.get(0).getStartDatetime());
		}
	}

	private void overviewDateAreaDateRangeChanged(DateChangeEvent evt) {
		// Only SELECTED changes move the main grid; every other change type from the overview is
		// ignored.
		if (evt.getType() == DateChangeEvent.SELECTED) {
			updateDisplayedRanges(evt.getNewRange());
		}
	}

	public void updateDisplayedRanges(ImmutableDateRange newVisibleDateRange) {

		// The current grid is updated only when a view type is known; the all-day strip below is
		// always updated.
		if (getCurrentCalendarBean() != null) {
			getCurrentCalendarBean().getDateArea().setVisibleDateRange(newVisibleDateRange);
			getCurrentCalendarBean().revalidate();
		}

		topDayArea.getDateArea().setVisibleDateRange(newVisibleDateRange);
		topDayArea.revalidate();

		int startYear = newVisibleDateRange.getStart().get(Calendar.YEAR);
		int endYear = newVisibleDateRange.getEnd().get(Calendar.YEAR);

		// A range within one year gets a single 10-point year. A range running from December into
		// January stacks both years in 8-point HTML text so they fit the 46-pixel corner.
		if ((endYear - startYear) > 0) {
			yearLabel.setFont(new Font("Dialog", Font.PLAIN, 8));
			yearLabel.setText("<html>" + startYear + "<br>" + endYear + "</body></html>");
		} else {
			yearLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
			yearLabel.setText("" + startYear);
		}
	}

	private void catTreeInteractionOccured(InteractionEvent evt) {
		// Only "checkClicked" matters: after a category's check state changes, the current grid
		// rebuilds its activity views.
		if ("checkClicked".equals(evt.getCommand().getValue())) {
			getCurrentCalendarBean().getDateArea().recreateActivityViews();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Sets both each bean and its inner DefaultDateArea; every other child of the panel is
		// left to super.setEnabled.
		super.setEnabled(enabled);
		dayDateArea.setEnabled(enabled);
		dayDateArea.getDateArea().setEnabled(enabled);
		monthDateArea.setEnabled(enabled);
		monthDateArea.getDateArea().setEnabled(enabled);
	}
	
	/**
	 * Returns a new listener on each call; each one selects a range in the overview just as
	 * todayButton does.
	 */
	public ActionListener todayButtonActionListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				todayButtonActionPerformed(e);
			}
		};
	}
	
	private void todayButtonActionPerformed(ActionEvent e) {
		DateRange dr = new DateRange();
		// Sizes the range using the overview's selection boundary type, a month, and selects it
		// there; the overview's DateChangeListener forwards SELECTED changes to
		// updateDisplayedRanges.
		dr.setSize(overviewDateArea.getSelectionBoundaryType(), 1, 1000);
		overviewDateArea.getDateArea().setSelectedRange(dr);
	}

	/**
	 * Both getters return the inner DefaultDateArea of a grid bean rather than the bean itself.
	 */
	public DefaultDateArea getDayDateArea() {
		return dayDateArea.getDateArea();
	}

	public DefaultDateArea getMonthDateArea() {
		return monthDateArea.getDateArea();
	}
	
	/**
	 * Returning true makes every getEditable check in the constructor's listeners pass.
	 */
	public boolean getEditable() {
		return true;
	}
	
	@Override
	public void repaint() {
		
		// Repaints the shown grid bean before the panel; getCurrentCalendarBean returns null until
		// the controller reports a view type, hence the guard.
		if (getCurrentCalendarBean() != null) {
			getCurrentCalendarBean().repaint();
		}
		
		super.repaint();		
	}
	
	public CalendarViewController controller() {
		
		// Returns null when the view controller is of any other type.
		if (getViewController() instanceof CalendarViewController) {
			return (CalendarViewController) getViewController();
		} else {
			return null;
		}
		
	}
	
	public ArrayList getSelectedCategoryIDs() {
		ArrayList catIDs = new ArrayList();

		// Walks the tree rows from last to first, so IDs come out in reverse row order; JTree
		// counts only visible rows, so categories inside collapsed folders are never examined.
		for (int i = catTree.getTree().getRowCount()-1; i >= 0; i--) {
			Category cat = (Category)catTree.getTree().getPathForRow(i).getLastPathComponent();
			// A missing check property counts as unchecked; only a Boolean true adds the
			// category's ID.
			Boolean checkWasSelected = (Boolean)cat.getProperty(CategoryTreeBean.CHECK_SELECTED_KEY);
			if (checkWasSelected != null && checkWasSelected) {
				catIDs.add(cat.getId());	
			}
		}
		return catIDs;
	}

	
	/*
	 * Allow or disallow the adding of list sessions in the CalendarView.
	 */
	public void setAllowAddSession(boolean allow) {
		// Null removes the add action; initComponents starts the list with an empty string
		// instead.
		if (sessionList != null) {
			sessionList.setAddButtonAction(allow ? "cal_addSessionAction" : null);
		}
	}
	
	public void deselectListSessions() {
		sessionList.deselectAllRecords();
	}
	
	public void disableSessionRemove() {
		// Sets the remove action to an empty string, the same value initComponents gives the add
		// action.
		sessionList.setRemoveButtonAction("");
	}

}

/*
 * Drives the setup wizard: one shared controller builds the welcome, overview and five step
 * panels, stacks them in one panel, and shows exactly one at a time. Clicking a step title on the
 * overview opens that step; Done on a step checks the data that step needs and either posts a
 * validation message or returns to the overview. Step completion is never stored: each check
 * queries preferences or the shared database context when asked, so overview icons and Done
 * reflect saved data. Until a college name is set, only the welcome, overview and preferences
 * panels can be shown.
 */
package ish.oncourse.wizard;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ViewController;
import ish.view.components.ViewPanel;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;

import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * 
 * This controller manages the GUI flow of the setup wizard.
 * 
 * 
 */
public class WizardController extends ViewController {
	private static final Logger logger = Logger.getLogger(WizardController.class);
	/**
	 * Tick marks a finished step and cross an unfinished one; getValueForKey picks between them
	 * for the overview icons.
	 */
	private static Icon tick = ResourcesUtil.imageIcon("/resources/images/green-tick.png");
	private static Icon cross = ResourcesUtil.imageIcon("/resources/images/cross_hover.png");

	public static Icon iconLogo = ResourcesUtil.imageIcon(
			"/resources/images/onCourse.png", 50, 50);
	public static String VALIDATION_KEY = "validation";
	public static String OK_BUTTON_KEY = "ok_button";
	public static String WELCOME_SCREEN_NEXT = "welcome_screen_next";

	/**
	 * Icon keys have no stored value; getValueForKey computes them on every read.
	 */
	public static String PREF_ICON_KEY = "pref_icon_key";
	public static String SITE_ICON_KEY = "site_icon_key";
	public static String TUTOR_ICON_KEY = "tutor_icon_key";
	public static String COURSE_ICON_KEY = "course_icon_key";
	public static String COURSECLASS_ICON_KEY = "courseClass_icon_key";

	/**
	 * Title keys hold the step names shown on the overview and double as the click keys
	 * propertyChange matches to open a step.
	 */
	public static String PREF_TITLE_KEY = "pref_title_key";
	public static String SITE_TITLE_KEY = "site_title_key";
	public static String TUTOR_TITLE_KEY = "tutor_title_key";
	public static String COURSE_TITLE_KEY = "course_title_key";
	public static String COURSECLASS_TITLE_KEY = "courseClass_title_key";
	
	public static String PREF_INSTRUCTIONS_KEY = "pref_instructions_key";
	public static String SITE_INSTRUCTIONS_KEY = "site_instructions_key";
	public static String TUTOR_INSTRUCTIONS_KEY = "tutor_instructions_key";
	public static String COURSE_INSTRUCTIONS_KEY = "course_instructions_key";
	public static String COURSECLASS_INSTRUCTIONS_KEY = "courseClass_instructions_key";


	/**
	 * Read once when the class loads; initGui copies each text into its instructions key for the
	 * step views.
	 */
	private static String preferenceText = ResourcesUtil
			.readFile("/resources/wizard/prefs.html");
	private static String siteText = ResourcesUtil
	.readFile("/resources/wizard/site.html");
	private static String courseText = ResourcesUtil
	.readFile("/resources/wizard/course.html");
	private static String tutorText = ResourcesUtil
	.readFile("/resources/wizard/tutor.html");
	private static String courseclassText = ResourcesUtil
	.readFile("/resources/wizard/courseclass.html");

	WizardWelcomeView welcomeView;
	WizardView wizardView;
	PreferenceWizardView preferenceWizardView;
	SiteWizardView siteWizardView;
	TutorWizardView tutorWizardView;
	CourseWizardView courseWizardView;
	CourseClassWizardView courseClassWizardView;
	
	/**
	 * The panel last passed to setView; actionPerformed compares it with each step view to know
	 * which requirement Done must check.
	 */
	ViewPanel currentView;

	boolean welcomeViewDisposed = false;

	/**
	 * Created lazily by sharedInstance, whose first call builds every wizard panel through the
	 * constructor's init.
	 */
	private static WizardController sharedInstance;

	/**
	 * 
	 * @return an instance of the wizard controller.
	 */
	public static WizardController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new WizardController();
		}
		return sharedInstance;
	}

	private WizardController() {
		super(null, false);
		// init runs here so a returned instance already has its titles, panels and instructions
		// set.
		init();
	}

	@Override
	public String getPreferenceIdentifier() {
		return "wizard4";
	}

	/**
	 * Titles are stored before the panels are built and before the base init runs, so those values
	 * are in place for both.
	 */
	@Override
	protected void init() {
		// Initalise the title's keys:
		setValueForKey(PREF_TITLE_KEY, "Preferences");
		setValueForKey(SITE_TITLE_KEY, "Sites and Rooms");
		setValueForKey(TUTOR_TITLE_KEY, "Tutors");
		setValueForKey(COURSE_TITLE_KEY, "Courses");
		setValueForKey(COURSECLASS_TITLE_KEY, "Classes");

		// Initialise the initial view:

		initGui();

		super.init();
	}

	@Override
	public void setFrameTitle(ViewController contentController) {
		// Fixed title; the content controller argument is not used.
		this.getFrame().setTitle("Setup wizard");
	}

	/**
	 * Each panel takes this controller, then all are stacked in one CardLayout panel; every one
	 * but the welcome view is then hidden, so the welcome screen shows first.
	 */
	private void initGui() {
		welcomeView = new WizardWelcomeView(this);
		wizardView = new WizardView(this);
		preferenceWizardView = new PreferenceWizardView(this);
		siteWizardView = new SiteWizardView(this);
		tutorWizardView = new TutorWizardView(this);
		courseWizardView = new CourseWizardView(this);
		courseClassWizardView = new CourseClassWizardView(this);
		ViewPanel panel = new ViewPanel(this);

		panel.setLayout(new CardLayout());
		panel.add(welcomeView, "welcomeView");
		panel.add(wizardView, "wizardView");
		panel.add(preferenceWizardView, "preferenceWizardView");
		panel.add(siteWizardView, "preferenceWizardView");
		panel.add(tutorWizardView, "tutorWizardView");
		panel.add(courseWizardView, "courseWizardView");
		panel.add(courseClassWizardView, "courseClassWizardView");

		setViewPanel(panel);
		wizardView.setVisible(false);
		preferenceWizardView.setVisible(false);
		siteWizardView.setVisible(false);
		tutorWizardView.setVisible(false);
		courseWizardView.setVisible(false);
		courseClassWizardView.setVisible(false);
		
		// Instruction texts are pushed after the panels exist; the keys the step views bind to are
		// filled here.
		setValueForKey(PREF_INSTRUCTIONS_KEY,preferenceText );
		setValueForKey(SITE_INSTRUCTIONS_KEY,siteText );
		setValueForKey(COURSE_INSTRUCTIONS_KEY,courseText );
		setValueForKey(COURSECLASS_INSTRUCTIONS_KEY,courseclassText );
		setValueForKey(TUTOR_INSTRUCTIONS_KEY,tutorText );
		

	}

	/**
	 * True only when a college name is stored and non-empty; null and "" both count as unset.
	 */
	public static boolean preferencesSet() {
		return PreferenceController.getController().getCollegeName() != null
				&& PreferenceController.getController().getCollegeName()
						.length() > 0;
	}

	/**
	 * Each presence check fetches every row of its entity through the shared context and tests the
	 * count, so each call costs a query.
	 */
	public static boolean sitePresent() {
		return ContextManager
				.getSharedContext()
				.performQuery(new SelectQuery(Site.class)).size() > 0;
	}

	public static boolean roomPresent() {
		return ContextManager
				.getSharedContext()
				.performQuery(new SelectQuery(Room.class)).size() > 0;
	}

	public static boolean tutorPresent() {
		return ContextManager
				.getSharedContext()
				.performQuery(new SelectQuery(Tutor.class)).size() > 0;
	}

	public static boolean coursePresent() {
		return ContextManager
				.getSharedContext()
				.performQuery(new SelectQuery(Course.class)).size() > 0;
	}

	public static boolean courseClassPresent() {
		return ContextManager
				.getSharedContext()
				.performQuery(new SelectQuery(CourseClass.class)).size() > 0;
	}

	/**
	 * The icon keys are computed on each read instead of stored, so the overview shows current
	 * state. Each icon key is decided by the presence check of its own step.
	 */
	@Override
	public Object getValueForKey(String key) {

		if (PREF_ICON_KEY.equals(key)) {
			return preferencesSet() ? tick : cross;
		}
		if (SITE_ICON_KEY.equals(key)) {
			return sitePresent() ? tick : cross;
		}
		if (TUTOR_ICON_KEY.equals(key)) {
			return tutorPresent() ? tick : cross;
		}
		if (COURSE_ICON_KEY.equals(key)) {
			return coursePresent() ? tick : cross;
		}
		if (COURSECLASS_ICON_KEY.equals(key)) {
			return courseClassPresent() ? tick : cross;
		}
		// Titles, instructions and the validation message have no computed value and come from the
		// stored values.
		return super.getValueForKey(key);
	}

	/**
	 * Gate: while preferences are unset, a request for a site, tutor, course or class view shows a
	 * modal dialog and leaves currentView and visibility unchanged. Example: empty college name,
	 * Tutors clicked, dialog shown, tutor view stays hidden. Otherwise each panel is made visible
	 * only if it is the requested one, so exactly one panel shows.
	 */
	private void setView(ViewPanel currentView) {

		if (!preferencesSet() && currentView != wizardView 
				&& currentView != welcomeView 
				&& currentView != preferenceWizardView) {
			// don't allow them to navigate away from the wizard until
			// preferences are set.
			this.getFrame().createModalDialog(
					"Please setup preferences first.");
		} else {
			welcomeView.setVisible(currentView == welcomeView);
			wizardView.setVisible(currentView == wizardView);
			preferenceWizardView.setVisible(currentView == preferenceWizardView);
			siteWizardView.setVisible(currentView == siteWizardView);
			tutorWizardView.setVisible(currentView == tutorWizardView);
			courseWizardView.setVisible(currentView == courseWizardView);
			courseClassWizardView.setVisible(currentView == courseClassWizardView);
			this.currentView = currentView;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Done checks only the requirement of the step now showing; on the welcome or overview
		// view none match and it falls to the final branch.
		if (OK_BUTTON_KEY.equals(e.getActionCommand())) {
			
			// ensure all steps to this point are complete.
			if (preferenceWizardView == currentView && !preferencesSet())	{
				setValueForKey(
						VALIDATION_KEY,
						"Please enter and save your preferences before progressing to the next step.");
				// The event makes views bound to VALIDATION_KEY redisplay the new message.
				fireEvent(new CustomValueChangeEvent(this, VALIDATION_KEY));
								
			} else if (siteWizardView == currentView && !sitePresent() && !roomPresent())	{
				setValueForKey(
						VALIDATION_KEY,
						"Please enter and save your site before progressing to the next step.");
				fireEvent(new CustomValueChangeEvent(this, VALIDATION_KEY));					
				
			} else if (tutorWizardView == currentView && !tutorPresent()) {
				setValueForKey(
						VALIDATION_KEY,
						"Please enter and save your tutor before progressing to the next step.");
				fireEvent(new CustomValueChangeEvent(this, VALIDATION_KEY));					
				
			} else if (courseWizardView == currentView && !coursePresent()) {
					setValueForKey(
							VALIDATION_KEY,
							"Please enter and save your course before progressing to the next step.");
					fireEvent(new CustomValueChangeEvent(this, VALIDATION_KEY));					
					
			} else if (courseClassWizardView == currentView && !courseClassPresent()) {
						setValueForKey(
								VALIDATION_KEY,
								"Please enter and save your class before progressing to the next step.");
						fireEvent(new CustomValueChangeEvent(this, VALIDATION_KEY));					
						
			} else {
				// setView always allows the overview, so passing a step returns there and the
				// overview icons are recomputed on their next read.
				setView(wizardView);
				
				// reset the validation message 
				setValueForKey(VALIDATION_KEY,"");
				fireEvent(new CustomValueChangeEvent(this, VALIDATION_KEY));
			}
		} 
		else if (WELCOME_SCREEN_NEXT.equals(e.getActionCommand())) {
			// Leave the welcome view and show the wizard overview:
			setView(wizardView);
		}
		else {
			// Other commands go to the base controller.
			super.actionPerformed(e);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A property named after a title key opens that step; preferences are always reachable,
		// other steps are still gated by setView.
		String key = evt.getPropertyName();
		if (PREF_TITLE_KEY.equals(key)) {
			setView(preferenceWizardView);
		} else if (SITE_TITLE_KEY.equals(key)) {
			setView(siteWizardView);
		} else if (TUTOR_TITLE_KEY.equals(key)) {
			setView(tutorWizardView);
		} else if (COURSE_TITLE_KEY.equals(key)) {
			setView(courseWizardView);
		} else if (COURSECLASS_TITLE_KEY.equals(key)) {
			setView(courseClassWizardView);
		} else {
			super.propertyChange(evt);
		}
	}

}

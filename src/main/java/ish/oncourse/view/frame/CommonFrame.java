/*
 * Builds the shared Swing menu bar for the application's windows and wires each item either to a
 * shared ActionsHub action or to a listener that asks the ControllerManager to open a list
 * controller. The constructor first builds the menus in initComponents, then adds platform- and
 * role-specific items: About and Quit for the toolbar frame off Mac, and a raw SQL item in debug
 * mode. It then replaces the Control-based shortcuts with ones using the platform menu mask. The
 * Windows menu holds no fixed items: it is filled from the visible frames of this type each time
 * it opens and emptied when it closes or an entry is chosen.
 */
package ish.oncourse.view.frame;

import ish.oncourse.AngelApp;
import ish.oncourse.ControllerManager;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.entity.EmailTemplateListController;
import ish.oncourse.controller.entity.ReportListController;
import ish.util.RuntimeUtil;
import ish.util.SQLFrame;
import ish.util.URILauncher;
import ish.view.CopyAndPasteUtil;
import ish.view.frame.IshFrame;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

public class CommonFrame extends IshFrame {
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(CommonFrame.class);
	
	/**
	 * Platform menu shortcut modifier from the AWT toolkit (Command on Mac, Control elsewhere);
	 * the constructor uses it to replace the Control-based shortcuts set in initComponents.
	 */
	public static final int MENU_MASK = Toolkit.getDefaultToolkit()
			.getMenuShortcutKeyMask();

	/**
	 * Loaded once for the class; the constructor sets its image as the window icon of every frame.
	 */
	private static final ImageIcon ONCOURSE_IMAGE = ResourcesUtil
			.imageIcon("/resources/images/onCourse.png");

	/**
	 * Created only for a toolbar frame on a non-Mac platform and left null otherwise, so any new
	 * code using it must allow for null.
	 */
	private JMenuItem quit_notForMac;
	private JMenuItem about_notForMac;
	private JSeparator jSeparator4;
	/**
	 * Returned by getImportExportMenu, which lets callers add items after construction.
	 */
	private JMenu ImportExportMenu;
	private JMenuItem accounts;
	private JMenuItem attachments;
	private JMenuItem banking;
	private JMenuItem certificates;
	private JMenuItem classes;
	private JMenuItem copy; 
	private JMenuItem courses;
	private JMenu coursesMenu;
	private JMenuItem cut; 
	private JMenuItem discounts;
	private JMenu editMenu; 
	private JMenuItem enrolments;
	private JMenuItem exportAvetmiss;
	private JMenu fileMenu; 
	private JMenu financialMenu;
	private JMenuItem financialPreferences;
	private JMenu helpMenu; 
	private JMenuItem importAvetmissStudents;
	private JMenuItem importXML;
	private JMenuItem invoices;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JSeparator jSeparator3;
	private JSeparator jSeparator5;
	private JSeparator jSeparator6;
	private JSeparator jSeparator7;
	private JSeparator jSeparator8;
	private JSeparator jSeparator9;
	/**
	 * One separator instance, reused each time the Windows menu is rebuilt; a Swing component has
	 * a single parent, so adding it again moves it rather than duplicating it.
	 */
	private JSeparator jSeparator10;
	private JMenuBar menuBar; 
	private JMenuItem modules;
	private JMenuItem newEnrolment;
	private JMenuItem paste; 
	private JMenuItem paymentsIn;
	private JMenuItem products;
	private JMenuItem paymentsOut;
	private JMenu peopleMenu;
	private JMenu preferenceMenu;
	private JMenuItem preferences;
	private JMenuItem qualifications;
	private JMenuItem reconcile;
	private JMenuItem reportBug;
	private JMenuItem requestFeatureRequest;
	private JMenu resourceMenu;
	private JMenuItem rooms;
	private JMenuItem sites;
	private JMenuItem students;
	private JMenuItem contacts;
	private JMenuItem tagGroups;
	private JMenuItem customFields;
	private JMenuItem taxes;
	private JMenuItem trainingpackages;
	private JMenuItem transactions;
	private JMenuItem tutors;
	private JMenuItem tutorRoleWages;
	private JMenuItem users;
	private JMenuItem roles;
	private JMenuItem waitingLists; 
	private JMenuItem windowClose; 
	/**
	 * Has no permanent items: windowMenuMenuSelected fills it on open, and the deselect handler,
	 * the cancel handler and each plain window entry empty it again.
	 */
	private JMenu windowMenu;
	private JMenuItem mailingLists;
	private JMenuItem concessionTypes;
	private JMenuItem memberships;
	private JMenuItem traineeships;
	private JMenuItem traineeshipClasses;

	/**
	 * Each shorter constructor delegates to the three-argument one, using toolbar false, null
	 * bounds or an empty title for whatever it is not given.
	 */
	public CommonFrame() {
		this("");
	}

	public CommonFrame(Rectangle bounds) {
		this(bounds, "");
	}

	public CommonFrame(Rectangle baseScreenBounds, String title) {
		this(false, baseScreenBounds, title);
	}

	public CommonFrame(String title) {
		this(false, null, title);
	}

	public CommonFrame(boolean toolbar) {
		this(toolbar, null, "");
	}

	public CommonFrame(boolean toolbar, Rectangle baseScreenBounds) {
		this(toolbar, baseScreenBounds, "");
	}

	/**
	 * @param toolbar whether this is the toolbar frame; on non-Mac platforms it gets the About and Quit items
	 */
	public CommonFrame(boolean toolbar, Rectangle baseScreenBounds,
			String title) {
		// Bounds go to IshFrame first, and initComponents must run before everything below,
		// because it is where the menus and items used later are assigned.
		super(baseScreenBounds);
		setTitle(title);
		initComponents();

		// Off Mac, only the toolbar frame gets About and Quit. About calls viewSplash(0) and Quit
		// delegates to the application's handleQuit.
		if (!RuntimeUtil.isRunningOnMac()) {
			if(toolbar){
			about_notForMac = new JMenuItem();
			about_notForMac.setText("About");
			about_notForMac.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					controllerManager().viewSplash(0);
				}
			});

			quit_notForMac = new JMenuItem();
			quit_notForMac.setText("Quit");
			quit_notForMac.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					AngelApp.application().handleQuit();
				}
			});
			
			// Appended after the Wizard, feature request and bug report items built in
			// initComponents, so About ends up last, between two separators.
			helpMenu.add(new JSeparator());
			helpMenu.add(about_notForMac);
	        helpMenu.add(new JSeparator());
			
			
			// Quit becomes the last File item, after Logout; its Alt+F4 shortcut is fixed rather
			// than derived from MENU_MASK.
			fileMenu.add(quit_notForMac);
			quit_notForMac.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_F4, KeyEvent.ALT_MASK));
			}
		}
		
		setIconImage(ONCOURSE_IMAGE.getImage());

		// These calls run after initComponents and replace its Control-based accelerators, so on
		// Mac the shortcuts are Cmd+W, Cmd+C and so on; changing a shortcut only in initComponents
		// has no effect for these items.
		windowClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
				MENU_MASK));
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_MASK));
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU_MASK));
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU_MASK));
		
		// Menu mask plus 1 to 7 opens courses, classes, students, tutors, enrolments, sites and
		// rooms in that order, and E opens quick enrolment; enrolments, sites, rooms and quick
		// enrolment get a shortcut only here.
		courses.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, MENU_MASK));
		classes.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, MENU_MASK));
		students.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, MENU_MASK));
		tutors.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, MENU_MASK));
		enrolments.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, MENU_MASK));
		sites.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, MENU_MASK));
		rooms.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7, MENU_MASK));
		newEnrolment.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, MENU_MASK));
		
		
		// Binds the three Edit items to this frame through CopyAndPasteUtil; the items must
		// already exist, which is why this follows initComponents.
		CopyAndPasteUtil.registerAsCopy(copy, thisFrame());
		CopyAndPasteUtil.registerAsCut(cut, thisFrame());
		CopyAndPasteUtil.registerAsPaste(paste, thisFrame());
		
		// Debug mode adds a Resources item, below a separator after Attachments, that opens a new
		// packed SQLFrame on each click.
		if(AngelApp.DEBUG_MODE)
		{
			resourceMenu.add(new JSeparator());
			JMenuItem rawSQL = new JMenuItem("Raw SQL processor (debug mode only)");
			rawSQL.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					SQLFrame f = new SQLFrame();
					f.pack();
					f.setVisible(true);
			    }
			});
			resourceMenu.add(rawSQL);
		}
	}

	/**
	 * Returns this frame typed as CommonFrame, and the constructor passes it as the frame for the
	 * copy, cut and paste registrations.
	 */
	public CommonFrame thisFrame() {
		return this;
	}

	/**
	 * Gives Meta plus comma on Mac and null elsewhere, and setAccelerator treats null as no
	 * shortcut for the General preferences item.
	 */
	public static KeyStroke preferencesAccelerator() {
		if (RuntimeUtil.isRunningOnMac()) {
			return KeyStroke.getKeyStroke(KeyEvent.VK_COMMA,
					KeyEvent.META_MASK);
		}
		return null;
	}

	/**
	 * Looked up from the application object on each call rather than cached, so each handler uses
	 * whatever manager the application holds at click time.
	 */
	protected ControllerManager controllerManager() {
		return AngelApp.application().controllerManager();
	}

	/**
	 * Disables Close Window and the whole Edit menu; both stay visible but greyed out.
	 */
	public void initiateForToolbar() {
		windowClose.setEnabled(false);
		editMenu.setEnabled(false);
	}

	public JMenu getFileMenu() {
		return fileMenu;
	}

	public JMenu getEditMenu() {
		return editMenu;
	}

	/**
	 * Creates the field-held components first, then fills the menus. An item's position comes from
	 * the order of the add calls, not from when its action is set.
	 */
	private void initComponents() {
		menuBar = new JMenuBar();
		fileMenu = new JMenu();
		preferenceMenu = new JMenu();
		preferences = new JMenuItem();
		financialPreferences = new JMenuItem();
		jSeparator3 = new JSeparator();
		tagGroups = new JMenuItem();
		customFields= new JMenuItem();
		tutorRoleWages = new JMenuItem();
		users = new JMenuItem();
		roles = new JMenuItem();
		taxes = new JMenuItem();
		ImportExportMenu = new JMenu();
		importXML = new JMenuItem();
		importAvetmissStudents = new JMenuItem();
		exportAvetmiss = new JMenuItem();
		jSeparator2 = new JSeparator();
		windowClose = new JMenuItem();
		editMenu = new JMenu();
		cut = new JMenuItem();
		copy = new JMenuItem();
		paste = new JMenuItem();
		coursesMenu = new JMenu();
		courses = new JMenuItem();
		traineeships = new JMenuItem();
		classes = new JMenuItem();
		jSeparator8 = new JSeparator();
		mailingLists = new JMenuItem();		
		discounts = new JMenuItem();
		jSeparator1 = new JSeparator();
		trainingpackages = new JMenuItem();
		qualifications = new JMenuItem();
		modules = new JMenuItem();
		peopleMenu = new JMenu();
		students = new JMenuItem();
		contacts = new JMenuItem();
		tutors = new JMenuItem();
		jSeparator5 = new JSeparator();
		enrolments = new JMenuItem();
		certificates = new JMenuItem();
		waitingLists = new JMenuItem();
		newEnrolment = new JMenuItem();
		resourceMenu = new JMenu();
		sites = new JMenuItem();
		rooms = new JMenuItem();
		jSeparator9 = new JSeparator();
		attachments = new JMenuItem();
		financialMenu = new JMenu();
		invoices = new JMenuItem();
		paymentsIn = new JMenuItem();
		products = new JMenuItem();
		memberships = new JMenuItem();
		paymentsOut = new JMenuItem();
		jSeparator6 = new JSeparator();
		banking = new JMenuItem();
		reconcile = new JMenuItem();
		jSeparator7 = new JSeparator();
		accounts = new JMenuItem();
		transactions = new JMenuItem();
		windowMenu = new JMenu();
		helpMenu = new JMenu();
		requestFeatureRequest = new JMenuItem();
		reportBug = new JMenuItem();
		jSeparator10 = new JSeparator();
		concessionTypes = new JMenuItem();
		traineeshipClasses = new JMenuItem();

		setName("thisCommonFrame");
		
		fileMenu.setMnemonic('F');
		fileMenu.setText("File");

		preferenceMenu.setText("Preferences");

		// An item given an action takes its text and enabled state from the shared ActionsHub
		// action, so no label is set here.
		preferences.setAction(ActionsHub.OPEN_GENERAL_PREFERENCES_ACTION);
		// Off Mac this is null, leaving this item without a shortcut.
		preferences.setAccelerator(preferencesAccelerator());
		preferenceMenu.add(preferences);

		financialPreferences.setAction(ActionsHub.OPEN_FINANCIAL_PREFERENCES_ACTION);
		preferenceMenu.add(financialPreferences);

		preferenceMenu.add(jSeparator3);

		tagGroups.setAction(ActionsHub.OPEN_TAGS_ACTION);

		customFields.setAction(ActionsHub.OPEN_CUSTOM_FIELDS_ACTION);

		concessionTypes.setAction(ActionsHub.OPEN_CONCESSION_TYPES_ACTION);
		
		// Kept local because nothing else in the class refers to it.
		JMenuItem contactRelationTypes = new JMenuItem();
		contactRelationTypes.setAction(ActionsHub.OPEN_CONTACT_RELATION_TYPES_ACTION);

		preferenceMenu.add(tagGroups);
		preferenceMenu.add(customFields);
		preferenceMenu.add(concessionTypes);
		preferenceMenu.add(contactRelationTypes);
		
		users.setAction(ActionsHub.OPEN_USERS_ACTION);
		preferenceMenu.add(new JSeparator());
		preferenceMenu.add(users);
		
		roles.setAction(ActionsHub.OPEN_ACL_ROLES_ACTION);
		preferenceMenu.add(roles);

		// Added to Resources first, but the later add to preferenceMenu moves it, since a Swing
		// component has one parent, so it shows only under Preferences.
		JMenuItem reports = new JMenuItem("Reports");
		resourceMenu.add(reports);
		reports.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Opens the report list by passing a new controller to addControllerInThread;
				// Email Templates below follows the same pattern.
				controllerManager().addControllerInThread(new ReportListController());
			}
		});
		preferenceMenu.add(new JSeparator());
		preferenceMenu.add(reports);
		
		/*******************************************
		 * Email area 
		 */
		JMenuItem emailTemplates = new JMenuItem("Email Templates");
		preferenceMenu.add(emailTemplates);
		emailTemplates.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				controllerManager().addControllerInThread( new EmailTemplateListController());
			}
		});

		tutorRoleWages.setAction(ActionsHub.OPEN_TUTOR_ROLE_WAGES_ACTION);

		preferenceMenu.add(tutorRoleWages);
		
		// Preferences becomes a submenu of File, followed by Import/Export, a separator, Close
		// Window and Logout.
		fileMenu.add(preferenceMenu);

		ImportExportMenu.setText("Import/Export");

		importXML.setAction(ActionsHub.IMPORT_XML_ACTION);

		importAvetmissStudents.setAction(ActionsHub.IMPORT_AVETMISS_ACTION);
		
		exportAvetmiss.setAction(ActionsHub.EXPORT_AVETMISS_ACTION);
		
		
		ImportExportMenu.add(importXML);
		ImportExportMenu.add(importAvetmissStudents);
		ImportExportMenu.add(exportAvetmiss);

		fileMenu.add(ImportExportMenu);

		fileMenu.add(jSeparator2);

		windowClose.setText("Close Window");
		windowClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				windowCloseActionPerformed(evt);
			}
		});
		fileMenu.add(windowClose);

		JMenuItem logout = new JMenuItem("Logout");
		logout.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
					controllerManager().getLoginController().logout(false);
			}
		});
		fileMenu.add(logout);

		menuBar.add(fileMenu);

		editMenu.setMnemonic('E');
		editMenu.setText("Edit");

		// The constructor later replaces this Control-based shortcut with the MENU_MASK one, so it
		// only holds during initComponents.
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		cut.setMnemonic('X');
		cut.setText("Cut");
		editMenu.add(cut);

		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		copy.setMnemonic('C');
		copy.setText("Copy");
		editMenu.add(copy);

		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		paste.setMnemonic('V');
		paste.setText("Paste");
		editMenu.add(paste);

		menuBar.add(editMenu);

		coursesMenu.setMnemonic('C');
		coursesMenu.setText("Courses");

		// Also replaced in the constructor with the MENU_MASK variant, as are Classes, Students
		// and Tutors below.
		courses.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK));

		courses.setAction(ActionsHub.OPEN_COURSES_ACTION);
		coursesMenu.add(courses);

		classes.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK));
		classes.setAction(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		coursesMenu.add(classes);

		coursesMenu.add(jSeparator8);

		discounts.setAction(ActionsHub.OPEN_DISCOUNTS_ACTION);
		coursesMenu.add(discounts);

		coursesMenu.add(jSeparator1);

		traineeships.setAction(ActionsHub.OPEN_TRAINEESHIP_COURSES_ACTION);
		coursesMenu.add(traineeships);

		traineeshipClasses.setAction(ActionsHub.OPEN_TRAINEESHIPS_ACTION);
		coursesMenu.add(traineeshipClasses);

		coursesMenu.add(new JSeparator());

		trainingpackages.setAction(ActionsHub.OPEN_TRAINING_PACKAGES_ACTION);
		coursesMenu.add(trainingpackages);

		qualifications.setAction(ActionsHub.OPEN_QUALIFICATIONS_ACTION);
		coursesMenu.add(qualifications);

		modules.setAction(ActionsHub.OPEN_MODULES_ACTION);
		coursesMenu.add(modules);

		menuBar.add(coursesMenu);

		peopleMenu.setMnemonic('P');
		peopleMenu.setText("People");

		contacts.setAction(ActionsHub.OPEN_CONTACTS_ACTION);
		peopleMenu.add(contacts);
		
		peopleMenu.add(new JSeparator());
		
		students.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK));
		students.setAction(ActionsHub.OPEN_STUDENTS_ACTION);
		peopleMenu.add(students);

		tutors.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_MASK));
		tutors.setAction(ActionsHub.OPEN_TUTORS_ACTION);
		peopleMenu.add(tutors);
		peopleMenu.add(jSeparator5);

		enrolments.setAction(ActionsHub.OPEN_ENROLMENTS_ACTION);
		peopleMenu.add(enrolments);

		certificates.setAction(ActionsHub.OPEN_CERTIFICATES_ACTION);
		peopleMenu.add(certificates);
		
		peopleMenu.add(new JSeparator());

		memberships.setAction(ActionsHub.OPEN_MEMBERSHIPS_ACTION);
		
		mailingLists.setAction(ActionsHub.OPEN_MAILING_LISTS_ACTION);
		peopleMenu.add(mailingLists);

		waitingLists.setAction(ActionsHub.OPEN_WAITING_LISTS_ACTION);
		peopleMenu.add(waitingLists);
		
		peopleMenu.add(new JSeparator());
		
		newEnrolment.setAction(ActionsHub.OPEN_QUICK_ENROLL);
		peopleMenu.add(newEnrolment);

		menuBar.add(peopleMenu);

		resourceMenu.setMnemonic('R');
		resourceMenu.setText("Resources");

		sites.setAction(ActionsHub.OPEN_SITES_ACTION);
		
		resourceMenu.add(sites);

		rooms.setAction(ActionsHub.OPEN_ROOMS_ACTION);
		resourceMenu.add(rooms);

		products.setAction(ActionsHub.OPEN_PRODUCTS_ACTION);
		resourceMenu.add(products);

		resourceMenu.add(jSeparator9);

		attachments.setAction(ActionsHub.OPEN_ATTACHMENTS_ACTION);
		resourceMenu.add(attachments);

		menuBar.add(resourceMenu);

		// Uses 'i' as the mnemonic, leaving 'F' to the File menu.
		financialMenu.setMnemonic('i');
		financialMenu.setText("Financial");

		invoices.setAction(ActionsHub.OPEN_INVOICES_ACTION);
		financialMenu.add(invoices);

		paymentsIn.setAction(ActionsHub.OPEN_PAYMENTS_IN_ACTION);
		financialMenu.add(paymentsIn);

		paymentsOut.setAction(ActionsHub.OPEN_PAYMENTS_OUT_ACTION);
		financialMenu.add(paymentsOut);
		financialMenu.add(new JSeparator());

		JMenuItem payslips = new JMenuItem();
		payslips.setAction(ActionsHub.OPEN_PAYSLIPS_ACTION);
		financialMenu.add(payslips);
		
		financialMenu.add(jSeparator6);

		banking.setAction(ActionsHub.OPEN_BANKING_ACTION);
		financialMenu.add(banking);

		reconcile.setAction(ActionsHub.OPEN_RECONCILE_ACTION);
		financialMenu.add(reconcile);

		financialMenu.add(jSeparator7);

		// The action is set before Taxes but the item is added after it, so Taxes shows above
		// Accounts.
		accounts.setAction(ActionsHub.OPEN_ACCOUNTS_ACTION);

		taxes.setAction(ActionsHub.OPEN_TAXES_ACTION);
		financialMenu.add(taxes);

		financialMenu.add(accounts);

		transactions.setAction(ActionsHub.OPEN_TRANSACTIONS_ACTION);
		financialMenu.add(transactions);

		JMenuItem glJournalEntry = new JMenuItem();
		glJournalEntry.setAction(ActionsHub.OPEN_GL_JOURNAL_ENTRY);
		financialMenu.add(glJournalEntry);

		menuBar.add(financialMenu);
        

		windowMenu.setText("Windows");

		// Each menu event maps to a private handler: opening rebuilds the list of windows, and
		// closing or cancelling clears it.
		windowMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent evt) {
				windowMenuMenuSelected(evt);
			}

			public void menuDeselected(MenuEvent evt) {
				windowMenuMenuDeselected(evt);
			}

			public void menuCanceled(MenuEvent evt) {
				windowMenuMenuCanceled(evt);
			}
		});

		menuBar.add(windowMenu);

		// Wizard is the first Help item, followed by feature request and bug report; the
		// constructor may append About after them.
		JMenuItem wizard = new JMenuItem();
		wizard.setAction(ActionsHub.OPEN_WIZARD_ACTION);
		        
		helpMenu.add(wizard);
		helpMenu.setText("Help");

		requestFeatureRequest.setText("Request feature ...");
		requestFeatureRequest.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(final java.awt.event.ActionEvent evt) {
						requestFeatureRequestActionPerformed(evt);
					}
				});
		helpMenu.add(requestFeatureRequest);

		reportBug.setText("Report bug ...");
		reportBug.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				reportBugActionPerformed(evt);
			}
		});
		helpMenu.add(reportBug);

		menuBar.add(helpMenu);

		setJMenuBar(menuBar);

	}

	public JMenu getImportExportMenu() {
		return ImportExportMenu;
	}

	/**
	 * Hands a fixed page URL to URILauncher. A malformed URL or a launch failure is only printed
	 * to standard error, and the user gets no message.
	 */
	private void reportBugActionPerformed(ActionEvent evt) {
		try {
			URILauncher.openURL(new URL("http://www.vendor.example/oncourse/bug"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works like reportBugActionPerformed, but with a different fixed page.
	 */
	private void requestFeatureRequestActionPerformed(ActionEvent evt) {
		try {
			URILauncher.openURL(new URL(
					"http://www.vendor.example/oncourse/feature"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing on both cancel and deselect keeps entries for closed or retitled windows out of the
	 * next opening.
	 */
	private void windowMenuMenuCanceled(MenuEvent evt) {
		windowMenu.removeAll();
	}

	private void windowMenuMenuDeselected(MenuEvent evt) {
		windowMenu.removeAll();
	}

	
	/**
	 * Scans every frame from Frame.getFrames and keeps the visible CommonFrames that
	 * isSuppressedInWindowMenu does not exclude, adding one entry each in getFrames order. The
	 * frame with the exact title checked below gets a checkbox followed by the shared separator,
	 * and every other frame gets a plain item that brings that frame to the front.
	 */
	private void windowMenuMenuSelected(MenuEvent evt) {
		Frame frames[] = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof CommonFrame) {
				final CommonFrame frame = (CommonFrame) frames[i];
				if (!frame.isSuppressedInWindowMenu() && frame.isVisible()) {
					JMenuItem menuItem;
					// The checkbox shows isToolbarVisible when the menu opens and passes clicks to
					// hideActionPerformed.
					if (frame.getTitle().equals("onCourse")) {
						menuItem = new JCheckBoxMenuItem(frame.getTitle());
						menuItem.setSelected(controllerManager()
								.isToolbarVisible());
						menuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								hideActionPerformed(e);
							}
						});
					} else {
						menuItem = new JMenuItem(frame.getTitle());
						menuItem.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(
									final java.awt.event.ActionEvent evt) {
								frame.toFront();
								// Empties the menu as soon as a window is chosen, just as the
								// deselect handler does.
								windowMenu.removeAll();
							}
						});
					}
					windowMenu.add(menuItem);
					if(menuItem instanceof JCheckBoxMenuItem){
						windowMenu.add(jSeparator10);
					}
				}
			}
		}
		// With only the checkbox and its separator present (for example, the toolbar and no other
		// visible window) the count is 2, and the trailing separator is removed. With two plain
		// entries and no checkbox, the remove call does nothing because the separator was never
		// added.
		if (windowMenu.getItemCount()==2){
			windowMenu.remove(jSeparator10);
		}
	}

	/**
	 * Simulates a close by calling windowClosing directly on each registered window listener with
	 * a new WINDOW_CLOSING event. The event is never posted to the queue, so only what those
	 * listeners do takes effect.
	 */
	private void windowCloseActionPerformed(final ActionEvent evt) {
		for (int i = 0; i < getWindowListeners().length; i++) {
			getWindowListeners()[i].windowClosing(new WindowEvent(this,
					WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * Brings the toolbar to front if it is not focused, otherwise toggles its visibility.
	 */
	private void hideActionPerformed(final ActionEvent e) {
		// Only the checkbox entry in the Windows menu routes here, so this check passes for every
		// click from that menu.
		if (e.getSource() instanceof JCheckBoxMenuItem) {
			// A click on an unfocused toolbar only raises it, so hiding it takes a second click
			// once it has focus.
			if (!controllerManager().getToolbarController().getFrame()
					.isFocused()) {
				controllerManager().getToolbarController().getFrame().toFront();
			} else if (controllerManager().isToolbarVisible()) {
				controllerManager().hideToolbar();
			} else {
				controllerManager().restoreToolbar();
			}
		}
	}
}

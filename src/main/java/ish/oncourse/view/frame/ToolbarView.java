/*
 * Builds the dashboard toolbar panel. It has a header row with a logo and an administration-centre
 * label, a fixed-size middle area holding a navigation panel and a wrapping status label, and a
 * bottom row of four tab buttons. The constructor runs initComponents, which first calls
 * createButtons, so every button, the four navigation grids and the administration-centre label
 * exist before they are placed into layouts. The navigation area starts with a welcome panel
 * showing and all four grids hidden. selectView later hides the welcome panel, marks one tab
 * selected, reveals the matching grid and colours the middle area's border.
 */
package ish.oncourse.view.frame;

import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ToolbarView extends ViewPanel {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(ToolbarView.class);

    /**
     * Public so code outside the class can reach these components; every one is assigned during
     * construction, either here in initComponents or in createButtons.
     */
    public JLabel logoLabel;
    public CustomComponent navPanel;
    public JPanel navPanel1;
    public JPanel navPanel2;
    public JPanel navPanel3;
    public JPanel navPanel4;
    public JPanel welcomePanel;

    public LabelComponent status;

    /**
     * Each of these is built once in createButtons; a Swing component can have only one parent, so
     * any of them appears in at most one navigation grid.
     */
    ToolbarButton paymentOutButton;
    ToolbarButton purchaseOrderButton;
    ToolbarButton discountButton;
    ToolbarButton siteButton;
    ToolbarButton roomButton;
    ToolbarButton enrolmentButton;
    ToolbarButton trainingPackageButton;
    ToolbarButton qualificationButton;
    ToolbarButton moduleButton;
    ToolbarButton studentButton;
    ToolbarButton certificateButton;
    ToolbarButton enrollNow;
    ToolbarButton traineeshipCourseButton;
    ToolbarButton traineeshipButton;
    ToolbarButton avetmissExportButton;
    ToolbarButton accountButton;
    ToolbarButton depositBankingButton;
    ToolbarButton transactionButton;
    ToolbarButton reconcileButton;
    ToolbarButton mailingListButton;
    ToolbarButton payrollButton;
    ToolbarButton tagButton;
    ToolbarButton membershipButton;
    ToolbarButton attachmentButton;

	/**
	 * Sits in the second column of the header strip, right-aligned opposite the logo.
	 */
	LabelComponent administrationCentre;

	/**
	 * Holds navPanel and status; selectView replaces its border to match the chosen section.
	 */
	JPanel midPanel;
	/**
	 * The four buttons of the bottom row; selectView sets at most one of them selected.
	 */
	ToolbarButton courseTab;
	ToolbarButton customerTab;
	ToolbarButton accountTab;
	ToolbarButton marketingTab;

	/**
     * Creates new form Toolbar
     */
    public ToolbarView(ViewController controller) {
        super(controller);
        logger.debug("init");

    	// Every child is created and laid out here, so the panel is complete when the constructor
    	// returns; selectView must not run before this, since it dereferences welcomePanel, the
    	// tabs, the grids and midPanel.
    	initComponents();
    }

    private void initComponents() {
    	// Colour of the whole toolbar; the navigation area and midPanel use a lighter shade (252,
    	// 246, 236) so they stand out against it.
    	setBackground(new Color(231, 230, 202));
        // Must run first: navPanel1 to navPanel4, administrationCentre and the four tabs are
        // created there and added further down; adding them while still null would make
        // Container.add throw a NullPointerException.
        createButtons();

        // create gui
        logoLabel = new JLabel();
        ImageIcon icon = ResourcesUtil.imageIcon("/resources/images/toolbar/dashboard_logo.png");
        logoLabel.setIcon(icon);

        navPanel = new CustomComponent();
        navPanel.setOpaque(true);
        navPanel.setBackground(new Color(252, 246, 236));
        navPanel.setIsContainer(true);
        navPanel.setPropertyKey("toolbar_nav");
        // hidemode 3 drops invisible children from the layout entirely, so whichever of the
        // welcome panel or the four grids is visible takes the first cell rather than leaving gaps
        // for the hidden ones.
        navPanel.setLayout(new MigLayout("wrap 4, hidemode 3", "0[fill, grow]push",
        "0[fill, grow][fill, grow][fill, grow][fill, grow][fill,grow]push"));

        welcomePanel = new JPanel();
        welcomePanel.setOpaque(false);
        // A single column inset 80 pixels from the left; the three rows sit between push gaps with
        // a 40-pixel minimum above, so the welcome lines are roughly centred vertically but never
        // closer than 40 pixels to the top.
        welcomePanel.setLayout(new MigLayout("wrap 1", "80[]push", "40:push[][][]push"));
        Label label = new Label();
        label.setText("Welcome to onCourse");
        label.setFont(StyleManager.SplashVersionFont);

        Label label1 = new Label();
        label1.setText("the comprehensive marketing and enrolment system");
        label1.setFont(StyleManager.EntryFieldFont);

        Label label2 = new Label();
        label2.setText("for anyone who delivers training.");
        label2.setFont(StyleManager.EntryFieldFont);

        welcomePanel.add(label);
        welcomePanel.add(label1);
        welcomePanel.add(label2);
        // Added first and left as the only visible child, so it fills the navigation area until
        // selectView is called.
        navPanel.add(welcomePanel);
        navPanel.add(navPanel1);
        navPanel.add(navPanel2);
        navPanel.add(navPanel3);
        navPanel.add(navPanel4);
        // The grids start hidden; each call to selectView shows at most one of them.
        navPanel1.setVisible(false);
        navPanel2.setVisible(false);
        navPanel3.setVisible(false);
        navPanel4.setVisible(false);

        status = new LabelComponent();
        status.setWrap(true);
        status.setHorizontalAlignment(SwingConstants.LEFT);
        status.setHorizontalTextPosition(SwingConstants.LEFT);
        status.setPropertyKey("toolbar_message");
        status.setFont(StyleManager.ListCellFont);

		JPanel panel = new JPanel();
		panel.setOpaque(false);

        midPanel = new JPanel();
		// Two columns with 8-pixel gaps: navPanel on the left, status on the right; the single row
		// grows and fills vertically.
		midPanel.setLayout(new MigLayout("wrap 2", "0[]8[]8","0[grow, fill]0"));
		// Fixed at 480x200 so the area keeps its size whichever grid is showing; a grid of four
		// 115-pixel columns and four 50-pixel rows needs 460x200, which fits.
		midPanel.add(navPanel, "w 480!, h 200!");
        // Status is fixed at 200 pixels wide with a minimum of 100 high, aligned right, with
        // 10-pixel gaps above and below so wrapped messages stay off the edges.
        midPanel.add(status, "gaptop 10, gapbottom 10, w 200!, h 100::, al right");

      	midPanel.setBackground(new Color(252, 246, 236));

        // Header strip: the logo column grows and holds a 316-pixel-wide logo, the administration
        // centre sits right-aligned in the second column, and the single row is exactly 66 pixels
        // tall with its contents bottom-aligned.
        panel.setLayout(new MigLayout("wrap 2","12[grow]10[right]12","0[66:66:66, bottom]0"));
        panel.add(logoLabel, "al left, w 316!");
        panel.add(administrationCentre);

		// Five columns and three rows: a 66-pixel header, a growing middle and a 37-pixel tab row
		// followed by a 10-pixel bottom gap.
		setLayout(new MigLayout("wrap 5","12[]0[]0[]0[]0[]12","0[66:66:66, bottom]0[grow, fill]0[37:37:37]10"));

       	// Spanning all five columns fills the first row, so midPanel starts the second row and the
       	// tabs the third.
       	add(panel, "span 5, growx");
       	// Width check: midPanel's columns give 0 + 480 + 8 + 200 + 8 = 696, and the 2-pixel
       	// LineBorder set by selectView adds 2 on each side, giving exactly 700.
       	add(midPanel, "span 5, w 700!, gapleft 1, gapright 1");

       	// The order of these four adds sets the left-to-right order of the tabs in columns one to
       	// four of the last row; the fifth column stays empty.
       	add(courseTab);
       	add(customerTab);
       	add(accountTab);
       	add(marketingTab);
    }

    /**
     * Builds every button, the administration-centre label and the four navigation grids. Each
     * grid is a four-by-four MigLayout of 115x50 cells, and explicit wrap and skip constraints
     * steer buttons into particular cells, so reordering adds moves buttons between rows.
     */
    private void createButtons() {
    	// The tabs use the four-argument ToolbarButton constructor with a trailing true, while
    	// every navigation button below uses the three-argument form.
    	courseTab = new ToolbarButton("dashtab_course", null, ActionsHub.TOOLBAR_COURSE, true);
    	courseTab.setDescription("Create and manage all the core information for courses, timetables, vocational competencies and more. Start here to set up your training offerings and products.");
    	customerTab = new ToolbarButton("dashtab_customer", null, ActionsHub.TOOLBAR_CUSTOMER, true);
    	customerTab.setDescription("Manage students, enquiries, and tutors. Take enrolments, process refunds and manage all aspects of how you deal with your customers");
    	accountTab = new ToolbarButton("dashtab_accounts", KeyCode.ACCOUNT, ActionsHub.TOOLBAR_ACCOUNT , true);
    	accountTab.setDescription("Money stuff. Everything you want to do with tracking debtors, money in and money out. Later on you'll want to run tutor payroll, deposit banking and reconcile your bank statements.");
    	marketingTab = new ToolbarButton("dashtab_marketing", KeyCode.GENERAL_PREFERENCES, ActionsHub.TOOLBAR_MARKETING, true);
    	marketingTab.setDescription("Training isn't much fun without students showing up. Use the functionality here to provide discounts and promotional codes, set up memberships, and attach images and documents to the website. You can categorise courses by subject, leads by type, tutors by skills and more. Mailing lists are a great way to send regular information to potential students.");

        enrollNow = new ToolbarButton("dash_qe", null, ActionsHub.OPEN_QUICK_ENROLL);
        enrollNow.setDescription("Take enrolments, create and edit students, take money, sell products and more. All from one easy to use window. Each enrolment processed though quick enrol creates a single invoice. Students can enrol in multiple classes at once, or have their enrolment paid for by a 3rd party, such as their employer.");

        trainingPackageButton = new ToolbarButton("TrainingPackage", KeyCode.NTIS_DATA, ActionsHub.OPEN_TRAINING_PACKAGES_ACTION);
        trainingPackageButton.setDescription("A Training Package is a group of qualifications.");

        studentButton = new ToolbarButton("dash_student", KeyCode.CONTACT, ActionsHub.OPEN_STUDENTS_ACTION);
        studentButton.setDescription("Students may enrol in classes or wait for a place to become available in a course.");

        qualificationButton = new ToolbarButton("dash_qualification", KeyCode.NTIS_DATA, ActionsHub.OPEN_QUALIFICATIONS_ACTION);
        qualificationButton.setDescription("Qualifications (also called Accredited Courses) can be either regional or national and represent a formal achievement gained by a student recognised by other training institutions.");

        enrolmentButton = new ToolbarButton("dash_enrolment", KeyCode.ENROLMENT, ActionsHub.OPEN_ENROLMENTS_ACTION);
        enrolmentButton.setDescription("An enrolment represents a student attending a class.");

        discountButton = new ToolbarButton("dash_discount", KeyCode.DISCOUNT, ActionsHub.OPEN_DISCOUNTS_ACTION);
        discountButton.setDescription("Discounts are marketing tools, allowing price reduction for selected products and customers. A discount may be a linked to a concession type, a promotional code, a membership or more.");

        moduleButton = new ToolbarButton("dash_uoc", KeyCode.NTIS_DATA, ActionsHub.OPEN_MODULES_ACTION);
        moduleButton.setDescription("Units of Competency (also called Modules) are single achievements each resulting in an Outcome for a student. Several units of competency make up a qualification as defined by you in a Course.");

        siteButton = new ToolbarButton("dash_site", KeyCode.SITE, ActionsHub.OPEN_SITES_ACTION);
        siteButton.setDescription("Sites are a grouping of one or more rooms in a single location. Driving and public transport directions are associated with sites and web users may use them to narrow their shortlist of courses.");

        purchaseOrderButton = new ToolbarButton("dash_purchase", KeyCode.PURCHASE, ActionsHub.OPEN_PURCHASES_ACTION);
        purchaseOrderButton.setDescription("Purchase orders are created for the purchase of goods or services from suppliers. Student refunds should be created through a reverse invoice (credit note) instead.");

        certificateButton = new ToolbarButton("dash_certificate", KeyCode.CERTIFICATE, ActionsHub.OPEN_CERTIFICATES_ACTION);
        certificateButton.setDescription("A Certificate is documentary evidence of Outcomes achieved by a Student. They might represent a full Qualification earned or be a Statement of Attendance in several Units of Competency.");

        roomButton = new ToolbarButton("dash_room", KeyCode.ROOM, ActionsHub.OPEN_ROOMS_ACTION);
        roomButton.setDescription("Rooms are the specific locations where sessions are held. They might be actual rooms in a building, a part of a hall or an outdoor space.");

        paymentOutButton = new ToolbarButton("dash_payout", KeyCode.PAYMENT_OUT, ActionsHub.OPEN_PAYMENTS_OUT_ACTION);
        paymentOutButton.setDescription("A payment out usually represents a refund to a student or other customer.");

        traineeshipCourseButton = new ToolbarButton("dash_traineecourse", KeyCode.COURSE, ActionsHub.OPEN_TRAINEESHIP_COURSES_ACTION);
        traineeshipCourseButton.setDescription("These are the courses you offer specifically to trainees. You'll need to set up one of these before you can enrol someone in a traineeship.");

        traineeshipButton = new ToolbarButton("dash_traineeship", KeyCode.CLASS, ActionsHub.OPEN_TRAINEESHIPS_ACTION);
        traineeshipButton.setDescription("These are the individual enrolments by students into a Traineeship programme.");

        avetmissExportButton = new ToolbarButton("dash_avetmiss", KeyCode.SPECIAL_AVETMISS_EXPORT, ActionsHub.EXPORT_AVETMISS_ACTION);
        avetmissExportButton.setDescription("To export data to the Australian AVETMISS standard, choose this option. You can export a data range of data. If you wish to export for just some classes, choose those classes from the class list and export from the cog wheel.");

        accountButton = new ToolbarButton("dash_account", KeyCode.ACCOUNT, ActionsHub.OPEN_ACCOUNTS_ACTION);
        accountButton.setDescription("For accountants only. This is where you can define the general ledger setup for your organisation.");

        depositBankingButton = new ToolbarButton("dash_deposit", KeyCode.BANKING, ActionsHub.OPEN_BANKING_ACTION);
        depositBankingButton.setDescription("Just what it says. Deposit banking for each administration centre you define.");

        transactionButton = new ToolbarButton("dash_transaction", KeyCode.TRANSACTION, ActionsHub.OPEN_TRANSACTIONS_ACTION);
        transactionButton.setDescription("For accountants only. Display all the transactions against the general ledger.");

        reconcileButton = new ToolbarButton("dash_reconcile", KeyCode.RECONCILIATION, ActionsHub.OPEN_RECONCILE_ACTION);
        reconcileButton.setDescription("Each month you'll want to verify that onCourse payments match your bank statement.");

        mailingListButton = new ToolbarButton("dash_mailing", KeyCode.MAILING_LIST, ActionsHub.OPEN_MAILING_LISTS_ACTION);
        mailingListButton.setDescription("Mailing lists might be an email list to which you send regular newsletters or a list to which you post brochures or pretty much any other list of people you want to maintain.");

        payrollButton = new ToolbarButton("dash_payroll", KeyCode.PAYSLIP, ActionsHub.OPEN_PAYSLIPS_ACTION);
        payrollButton.setDescription("Show payslips from here. Before you can create a payslip, you'll need to have created a class with a wage budget type.");

        tagButton = new ToolbarButton("dash_tag", KeyCode.TAG, ActionsHub.OPEN_TAGS_ACTION);
        tagButton.setDescription("Tags are an extremely powerful way to categorise data in onCourse. You can group courses by subject, tutors by skills, potential leads by interest level, students by loyalty or anything you choose.");

        membershipButton = new ToolbarButton("dash_membership", null, ActionsHub.OPEN_MEMBERSHIP_PRODUCTS_ACTION);
        membershipButton.setDescription("Memberships are another flexible grouping of people, with expiry dates. You can sell a membership for money and they could be linked to a discount. A membership might represent shareholders or simply people who purchased unlimited training (at 100% discount) for a fixed period of time.");

        attachmentButton = new ToolbarButton("dash_attachment", KeyCode.ATTACHMENT_INFO, ActionsHub.OPEN_ATTACHMENTS_ACTION);
        attachmentButton.setDescription("Attachments are images, pdfs, or other documents which can be attached to courses, classes, tutors, students, or sites. You can use them to attach images to a course on the web site, a pdf of class notes or internal reference checks on tutors.");

        // Text and icon are right-aligned so the label sits flush with the header's right edge; an
        // arrow icon appears while the mouse is over it.
        administrationCentre = new LabelComponent();
        administrationCentre.setPropertyKey("admin_centre");
        administrationCentre.setShowArrowIconWhenMouseOver(true);
        administrationCentre.setHorizontalTextPosition(SwingConstants.RIGHT);
        administrationCentre.setHorizontalAlignment(SwingConstants.RIGHT);

		// Grid for the "courses" tab. Rows: course, site, qualification, traineeship course;
		// class, room, module, traineeship; session, tutor, certificate with the fourth cell
		// empty; then skip 2 puts the AVETMISS export in column three, under certificate.
		navPanel1 = new JPanel();
		navPanel1.setOpaque(false);
		navPanel1.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push","0[50]0[50]0[50]0[50]push"));
		// The get...Button methods return a fresh instance per call because the same kinds of
		// button also appear in other grids, and one component cannot be added to two parents
		// without being removed from the first.
		navPanel1.add(getCourseButton());
		navPanel1.add(siteButton);
		navPanel1.add(qualificationButton);
		navPanel1.add(traineeshipCourseButton,"wrap");
		navPanel1.add(getClasButton());
		navPanel1.add(roomButton);
		navPanel1.add(moduleButton);
		navPanel1.add(traineeshipButton,"wrap");
		navPanel1.add(getSessionButton());
		navPanel1.add(getTutorButton());
		navPanel1.add(certificateButton,"wrap");
		navPanel1.add(avetmissExportButton,"skip 2");

		// Grid for the "customer" tab. Row one fills all four cells and wraps by itself: course,
		// contact, waiting list, quick enrol. Then class, student, enrolment; session, tutor,
		// invoice; and skip 2 puts payment in under invoice in column three.
		navPanel2 = new JPanel();
		navPanel2.setOpaque(false);
		navPanel2.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push","0[50]0[50]0[50]0[50]push"));
		navPanel2.add(getCourseButton());
		navPanel2.add(getContactButton());
		navPanel2.add(getWaitingListButton());
		navPanel2.add(enrollNow);
		navPanel2.add(getClasButton());
		navPanel2.add(studentButton);
		navPanel2.add(enrolmentButton,"wrap");
		navPanel2.add(getSessionButton());
		navPanel2.add(getTutorButton());
		navPanel2.add(getInvoiceButton(),"wrap");
		navPanel2.add(getPaymentInButton(),"skip 2");

		// Grid for the "account" tab. Rows: invoice, account, tutor, deposit banking; payment in,
		// transaction, class, reconcile; then payment out, an empty cell from skip 1, and payroll
		// in column three.
		navPanel3 = new JPanel();
		navPanel3.setOpaque(false);
		navPanel3.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push","0[50]0[50]0[50]0[50]push"));
		navPanel3.add(getInvoiceButton());
		navPanel3.add(accountButton);
		navPanel3.add(getTutorButton());
		navPanel3.add(depositBankingButton,"wrap");
		navPanel3.add(getPaymentInButton());
		navPanel3.add(transactionButton);
		navPanel3.add(getClasButton());
		navPanel3.add(reconcileButton,"wrap");
		navPanel3.add(paymentOutButton);
		navPanel3.add(payrollButton,"skip 1, wrap");

		// Grid for the "marketing" tab, filled three cells per row through explicit wraps: tag,
		// mailing list, discount; course, waiting list, membership; class, contact, attachment;
		// and session alone in the fourth row.
		navPanel4 = new JPanel();
		navPanel4.setOpaque(false);
		navPanel4.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push","0[50]0[50]0[50]0[50]push"));
		navPanel4.add(tagButton);
		navPanel4.add(mailingListButton);
		navPanel4.add(discountButton, "wrap");
		navPanel4.add(getCourseButton());
		navPanel4.add(getWaitingListButton());
		navPanel4.add(membershipButton, "wrap");
		navPanel4.add(getClasButton());
		navPanel4.add(getContactButton());
		navPanel4.add(attachmentButton, "wrap");
		navPanel4.add(getSessionButton());
	}

    /**
     * Switches the navigation area to one section by matching tabName against "courses",
     * "customer", "account" and "marketing". Calling equals on the literals means a null name
     * throws nothing. Any other value still hides the welcome panel and every grid and deselects
     * all tabs, but leaves the current border in place.
     */
    public void selectView(String tabName) {
    	// Hidden on every call, and nothing in this class shows it again, so the welcome text
    	// appears only until the first selection.
    	welcomePanel.setVisible(false);

    	// Each tab compares against the same name, so at most one ends up selected and the rest
    	// are cleared.
    	courseTab.setSelected("courses".equals(tabName));
    	customerTab.setSelected("customer".equals(tabName));
    	accountTab.setSelected("account".equals(tabName));
    	marketingTab.setSelected("marketing".equals(tabName));

    	// At most one grid becomes visible; under hidemode 3 it then takes the first cell of
    	// navPanel.
    	navPanel1.setVisible("courses".equals(tabName));
    	navPanel2.setVisible("customer".equals(tabName));
    	navPanel3.setVisible("account".equals(tabName));
    	navPanel4.setVisible("marketing".equals(tabName));

    	// The border colour marks the active section; every branch uses a 2-pixel LineBorder,
    	// which the 700-pixel width given to midPanel allows for.
    	if ("courses".equals(tabName)) {
    		midPanel.setBorder(new LineBorder(new Color(253,143,73), 2));
    	}
    	else if ("customer".equals(tabName)) {
    		midPanel.setBorder(new LineBorder(new Color(173,80,87), 2));
    	}
    	else if ("account".equals(tabName)) {
    		midPanel.setBorder(new LineBorder(new Color(140, 194, 173), 2));
    	}
    	else if ("marketing".equals(tabName)) {
    		midPanel.setBorder(new LineBorder(new Color(99, 69, 55), 2));
    	}
    	// Lays out the navigation area again right away so the newly visible grid takes the space
    	// the hidden children gave up.
    	navPanel.doLayout();
    }

	/**
	 * Returns a new timetable button on each call; the courses, customer and marketing grids each
	 * take their own instance.
	 */
	private ToolbarButton getSessionButton() {
		ToolbarButton sessionButton = new ToolbarButton("dash_timetable", KeyCode.SESSION, ActionsHub.OPEN_SESSIONS_ACTION);
		sessionButton.setDescription("The timetable allows you to view all your scheduled class sessions plus see at a glance which rooms and tutors are available for additional classes. You can also set whole college unavailability, or unavailability for a particular site, room or tutor if they have bookings or commitments outside of your classes.");
		return sessionButton;
	}

	/**
	 * Returns a new class button on each call; all four grids take their own instance.
	 */
	private ToolbarButton getClasButton() {
		ToolbarButton clasButton = new ToolbarButton("dash_class", KeyCode.CLASS, ActionsHub.OPEN_COURSE_CLASSES_ACTION);
        clasButton.setDescription("Classes represent a group of Students progressing through a course. A class has a cost, student enrolments, one or more tutors and start and end dates. You can easily duplicate classes ready for the next intake of enrolments.");
		return clasButton;
	}

	/**
	 * Returns a new course button on each call; the courses, customer and marketing grids each
	 * take their own instance.
	 */
	private ToolbarButton getCourseButton() {
		ToolbarButton courseButton =new ToolbarButton("dash_course", KeyCode.COURSE, ActionsHub.OPEN_COURSES_ACTION);
		courseButton.setDescription("Courses are the product you provide. They describe what is taught and any accreditations which are achieved. If these accreditations change, then you should create a new course. Students do not enrol in a course directly.");
		return courseButton;
	}

	/**
	 * Returns a new contact button on each call; the customer and marketing grids each take their
	 * own instance.
	 */
	private ToolbarButton getContactButton() {
		ToolbarButton button =new ToolbarButton("dash_contact", KeyCode.CONTACT, ActionsHub.OPEN_CONTACTS_ACTION);
		button.setDescription("Contacts include both Tutors and Students as well as other companies and people who are prospective leads, vendors or any other contacts.");
		return button;
	}

	/**
	 * Returns a new waiting-list button on each call; the customer and marketing grids each take
	 * their own instance.
	 */
	private ToolbarButton getWaitingListButton() {
		ToolbarButton waitingListButton = new ToolbarButton("dash_waiting", KeyCode.WAITING_LIST, ActionsHub.OPEN_WAITING_LISTS_ACTION);
		waitingListButton.setDescription("Waiting lists are students who wish to be notified of a place becoming available in a course of their choice. This may be because existing classes are full or held at a site or time they do not wish to attend.");
		return waitingListButton;
	}

	/**
	 * Returns a new invoice button on each call; the customer and account grids each take their
	 * own instance.
	 */
	private ToolbarButton getInvoiceButton() {
		ToolbarButton invoiceButton = new ToolbarButton("dash_invoice", KeyCode.INVOICE, ActionsHub.OPEN_INVOICES_ACTION);
		invoiceButton.setDescription("Invoices represent income, either for enrolment into a class or for other goods or services provided.");
		return invoiceButton;
	}

	/**
	 * Returns a new payment-in button on each call; the customer and account grids each take their
	 * own instance.
	 */
	private ToolbarButton getPaymentInButton() {
		ToolbarButton paymentInButton = new ToolbarButton("dash_payin", KeyCode.PAYMENT_IN, ActionsHub.OPEN_PAYMENTS_IN_ACTION);
		paymentInButton.setDescription("Payments to the college usually from students or other customers.");
		return paymentInButton;
	}

	/**
	 * Returns a new tutor button on each call; the courses, customer and account grids each take
	 * their own instance.
	 */
	private ToolbarButton getTutorButton() {
		ToolbarButton tutorButton = new ToolbarButton("dash_tutor", KeyCode.CONTACT, ActionsHub.OPEN_TUTORS_ACTION);
		tutorButton.setDescription("Tutors are people or companies who teach or operate a Class.");
		return tutorButton;
	}
}

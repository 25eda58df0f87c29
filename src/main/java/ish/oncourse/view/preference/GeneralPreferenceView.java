/*
 * Builds the college preferences screen as one Swing panel: a college name and ABN row sits above
 * a tabbed pane whose tabs are Services, Messaging, LDAP, Maintenance, AVETMISS, Printing and
 * Export, in that order. The constructor passes the controller to the superclass and builds every
 * component through initComponents, which calls createLicensesPanel and createLDAPpanel along the
 * way. Only after that does it register the view with the controller's custom event dispatcher.
 * Most input fields carry a property key naming the preference they show, while buttons and lists
 * carry action names in the same slot. License and plan details on the Services tab are read from
 * PreferenceController once, during building, and drawn as tick or untick icons.
 */
package ish.oncourse.view.preference;

import ish.event.CustomValueChangeListener;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Report;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.preference.PreferenceViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.util.URILauncher;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.SelectableLabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Main view class which contains all tabs-specific field and components to display and entry the
 * specific preferences for a college
 * 
 * 
 */
@SuppressWarnings("all")
public class GeneralPreferenceView extends ViewPanel implements CustomValueChangeListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(GeneralPreferenceView.class);

	/**
	 * Field initialisers run after the superclass constructor returns and before the constructor
	 * body, so both icons are loaded before initComponents needs them. They are shared by every
	 * status row built in addNewLabel and by the replication status label in createLicensesPanel.
	 */
	private ImageIcon tick = ResourcesUtil.imageIcon("/resources/images/green-tick.png");
	/**
	 * The counterpart of tick, shown wherever a license flag is false or the last replication run
	 * is too old or absent.
	 */
	private ImageIcon untick = ResourcesUtil.imageIcon("/resources/images/red-untick.png");

	// if we can close the frame (after some validations)
	private volatile boolean canClose = false;

	// unused fields in current design
	@SuppressWarnings("unused")
	private CheckBox enableAutomaticLogout;
	/**
	 * The seven day checkboxes each get their own backup.<day> key and are laid out side by side
	 * in one row of the Maintenance tab. Together they choose the weekdays on which a backup runs.
	 */
	@SuppressWarnings("unused")
	private CheckBox enableBackup, backupMon, backupTue, backupWed, backupThu, backupFri, backupSat, backupSun;
	/**
	 * These three combo boxes get a label and a property key in initComponents, but no items are
	 * added to them in this class.
	 */
	@SuppressWarnings("unused")
	private ComboBox backupTime, avetmissType, state;

	// tab panels in the form
	private JPanel servicesPanel, mailPanel, maintenancePanel, avetmissPanel, printingPanel, exportPanel, avetmissDetailsPanel,
			avetmissContactPanel;

	// controller for timetable view
	private TimetableViewController timetableController;

	// Components that we refer to as fields so that we can use them later
	private TabbedPanel tabbedPane;
	/**
	 * label2 heads the retained-history block and label5 and label6 caption the backupHistory and
	 * backupNumber fields on the Maintenance tab. label3 and label4 head the two AVETMISS
	 * sub-panels.
	 */
	private Label label2, label3, label4, label5, label6;
	private Label ldapSecurityLabel;

	/**
	 * The multi-line header text for printed reports, sized in the Printing layout to a preferred
	 * 570 by 130 pixels.
	 */
	private TextAreaWithLabel printHeader;
	/**
	 * Lists ExportTemplate records in a table built from createTableColumnModelForExportTemplates.
	 * Its add, load and remove behaviour is wired through action-name strings rather than
	 * listeners.
	 */
	private SubrecordList<ExportTemplate> exportTemplateList;

	private TextFieldWithLabel logoutTimeout, backupDir;
	private TextFieldWithLabel organisationName, collegeUrl, backupHistory, backupNumber;
	private TextFieldWithLabel smsFrom, identifier, collegeName, collegeABN, address1, address2, suburb, postcode, contactName,
			telephone, fax, contactEmail, certSignatoryName, certSignatoryTitle;

	/**
	 * The four outgoing-mail fields, laid out in the Messaging tab as two rows of two: the SMTP
	 * host beside the from address, and the queue count beside the admin address.
	 */
	private TextFieldWithLabel outgoingMailServerAddress, emailFromAddress, emailsQueued, adminEmailAddress;

	private CheckBox emailsBounceProcess;
	/**
	 * These incoming-mail fields are indented 25 pixels under the bounce checkbox, which visually
	 * groups them as its settings.
	 */
	private TextFieldWithLabel incomingMailServerAddress, emailDomain, emailAccount;
	private PasswordFieldWithLabel emailPassword;

	private CheckBox useOnlyOfferedQualifications;
	private CheckBox showRTOGUI;

	/**
	 * The order matters. The superclass receives the controller before anything else,
	 * initComponents then builds all tabs, and registration comes last, so the view joins the
	 * dispatcher only once every field exists.
	 */
	public GeneralPreferenceView(PreferenceViewController controller) {
		super(controller);
		initComponents();

		// attach controller to views events through listener
		getViewController().getCustomEventDispatcher().addListener(this);
	}

	/**
	 * Casts ViewController to PreferenceViewController.
	 * 
	 * @return PreferenceViewController
	 */
	public PreferenceViewController getController() {
		// The cast holds as long as getViewController returns the controller passed to the
		// constructor, whose parameter type is already PreferenceViewController.
		return (PreferenceViewController) getViewController();
	}

	/**
	 * Hook for the windowClosing event; currently does nothing.
	 * 
	 */
	protected void processWindowEvent(WindowEvent event) {
		// canClose is volatile, so a value written on another thread is seen here without extra
		// locking. The check needs both a closing event and canClose set to true.
		if (event.getID() == WindowEvent.WINDOW_CLOSING && canClose) {
		}
	}

	/**
	 * Create the view, add all tab panels and configure them.
	 */
	private void initComponents() {

		// Kept as a local because only the AVETMISS details grid refers to it. Its value is
		// reached only through its property key.
		ComboBox jurisdictionBox;

		// The minimum and preferred size are both 800 by 600, while the group layout at the end
		// asks at least 700 pixels of width and 600 of height for the tab pane alone.
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(800, 600));

		// The name and ABN fields sit above the tabs rather than inside one, so they stay visible
		// whichever tab is open. viewLayout places them on one row.
		collegeName = new TextFieldWithLabel();
		collegeName.setLabelText("College name");
		collegeName.setPropertyKey("college.name");

		collegeABN = new TextFieldWithLabel();
		collegeABN.setLabelText("College ABN");
		collegeABN.setPropertyKey("college.abn");

		// tabbedPane must exist before any addTab call, including the one inside createLDAPpanel.
		// Tabs appear in the order their addTab calls run.
		tabbedPane = new TabbedPanel();
		tabbedPane.setFont(StyleManager.TabPanelFont);
		tabbedPane.setName("");

		servicesPanel = new JPanel();
		servicesPanel.setOpaque(false);

		// The website URL is the only preference field on the Services tab; everything else there
		// comes from createLicensesPanel.
		collegeUrl = new TextFieldWithLabel();
		collegeUrl.setLabelText("College website URL");
		collegeUrl.setPropertyKey("web.url");

		// Created here but placed on the Messaging tab under the SMS heading. It must appear in
		// both groups of mailLayout.
		smsFrom = new TextFieldWithLabel();
		smsFrom.setLabelText("SMS from");
		smsFrom.setPropertyKey("sms.from");

		// Adding the tab before filling the panel works because a Swing container can be populated
		// after it has been added to its parent.
		tabbedPane.addTab("Services", servicesPanel);

		// The licensing grid reads every flag and plan name once, here. All its labels are locals,
		// so nothing in this class updates them afterwards.
		JPanel licensesPanel = createLicensesPanel();

		// With "wrap 1" and one growing, filling column, each added component takes its own
		// full-width row: first the URL field, then the licensing grid.
		servicesPanel.setLayout(new MigLayout("wrap 1", "[grow, fill]"));
		servicesPanel.add(collegeUrl);
		servicesPanel.add(licensesPanel);

		/*
		 * Mail panel
		 */
		mailPanel = new JPanel();
		// Each tab panel is made non-opaque so the tabbed pane's own background shows through
		// instead of a default panel fill.
		mailPanel.setOpaque(false);

		Label mailHeadingLabel = new Label();
		mailHeadingLabel.setText("Outgoing Emails");
		mailHeadingLabel.setFont(StyleManager.SubHeadFont);

		outgoingMailServerAddress = new TextFieldWithLabel();
		outgoingMailServerAddress.setLabelText("Outgoing mail server address (SMTP)");
		outgoingMailServerAddress.setPropertyKey("email.smtphost");

		emailFromAddress = new TextFieldWithLabel();
		emailFromAddress.setLabelText("Email from address (e.g. \"info@abc.com.au\")");
		emailFromAddress.setPropertyKey("email.from");

		emailsQueued = new TextFieldWithLabel();
		// Read-only: the field only displays the count held under email.queue.count and takes no
		// edits.
		emailsQueued.setEditable(false);
		emailsQueued.setLabelText("Emails queued");
		emailsQueued.setPropertyKey("email.queue.count");

		adminEmailAddress = new TextFieldWithLabel();
		adminEmailAddress.setLabelText("System administrator email address");
		adminEmailAddress.setPropertyKey("email.admin");

		tabbedPane.addTab("Messaging", mailPanel);

		// Styled with the heading font because it heads the incoming-mail block. In the vertical
		// group it sits directly above the POP3 host row.
		emailsBounceProcess = new CheckBox();
		emailsBounceProcess.setLabelText("Detect and process bounced emails (VERP):");
		emailsBounceProcess.setFont(StyleManager.SubHeadFont);
		emailsBounceProcess.setPropertyKey("email.bounce");

		incomingMailServerAddress = new TextFieldWithLabel();
		incomingMailServerAddress.setLabelText("Incoming mail server address (POP3)");
		incomingMailServerAddress.setPropertyKey("email.pop3host");

		emailDomain = new TextFieldWithLabel();
		emailDomain.setLabelText("Email address to which bounces are sent");
		emailDomain.setPropertyKey("email.bounce.address");

		emailAccount = new TextFieldWithLabel();
		emailAccount.setLabelText("Account");
		emailAccount.setPropertyKey("email.pop3.account");

		emailPassword = new PasswordFieldWithLabel();
		emailPassword.setLabelText("Password");
		emailPassword.setPropertyKey("email.pop3.password");

		Label smsHeadingLabel = new Label();
		smsHeadingLabel.setText("SMS");
		smsHeadingLabel.setFont(StyleManager.SubHeadFont);

		// The horizontal group lays out rows of pairs. In each pair the left field has a minimum
		// of 250 and stays at its preferred width, a fixed 20-pixel gap follows, and the right
		// field has a minimum of 140 and may grow up to Short.MAX_VALUE. For example, when the
		// panel widens, only the right-hand field of each pair stretches. Every component named
		// here must also appear in the vertical group, because GroupLayout needs each one placed
		// in both dimensions.
		GroupLayout mailLayout = new GroupLayout(mailPanel);
		mailLayout.setHorizontalGroup(mailLayout.createSequentialGroup().addContainerGap()

		.add(mailLayout

		.createParallelGroup()

		.add(mailHeadingLabel)

				// send email

				.add(mailLayout.createSequentialGroup().add(outgoingMailServerAddress, 250, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(20, 20, 20)
						.add(emailFromAddress, 140, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

				.add(mailLayout.createSequentialGroup().add(emailsQueued, 250, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(20, 20, 20)
						.add(adminEmailAddress, 140, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

				// receive email
				.add(mailLayout.createSequentialGroup().add(25, 25, 25).add(incomingMailServerAddress, 250, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(20, 20, 20).add(emailDomain, 140, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.add(mailLayout.createSequentialGroup().add(25, 25, 25).add(emailAccount, 250, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(20, 20, 20)
						.add(emailPassword, 140, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

				// bouncing
				.add(emailsBounceProcess)
				.add(smsHeadingLabel)
				.add(smsFrom, 140, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap());

		// The vertical group runs from top to bottom: heading, 5 pixels, then parallel groups that
		// keep each pair on one baseline row. Next come the bounce checkbox after 10 pixels, the
		// two incoming rows, 15 pixels, the SMS heading and smsFrom. A final gap grows without
		// limit, so extra height collects at the bottom and the rows stay at the top.
		mailLayout.setVerticalGroup(mailLayout.createSequentialGroup().addContainerGap().add(mailHeadingLabel).add(5, 5, 5)
				.add(mailLayout.createParallelGroup()
						.add(outgoingMailServerAddress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
						.add(emailFromAddress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)

				.add(mailLayout.createParallelGroup()
						.add(emailsQueued, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
						.add(adminEmailAddress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
				.add(10, 10, 10).add(emailsBounceProcess, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)

				.add(mailLayout.createParallelGroup()
						.add(incomingMailServerAddress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
						.add(emailDomain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
				.add(mailLayout.createParallelGroup()
						.add(emailAccount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
						.add(emailPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
				.add(15, 15, 15).add(smsHeadingLabel).add(5, 5, 5)
				.add(smsFrom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// A GroupLayout is bound to the container given to its constructor, so it has to be set on
		// that same mailPanel.
		mailPanel.setLayout(mailLayout);

		// LDAP panel
		createLDAPpanel();

		/*
		 * Maintenance panel
		 */

		maintenancePanel = new JPanel();
		// The Maintenance tab holds the automatic logout setting and the scheduled backup
		// settings: directory, weekdays, time and history counts.
		maintenancePanel.setOpaque(false);

		enableAutomaticLogout = new CheckBox();
		enableAutomaticLogout.setFont(StyleManager.SubHeadFont);
		enableAutomaticLogout.setLabelText("Automatic logout");
		enableAutomaticLogout.setPropertyKey("logout.enabled");

		logoutTimeout = new TextFieldWithLabel();
		// The label states the unit as minutes. The field itself is plain text and no number check
		// happens in this class.
		logoutTimeout.setLabelText("Minutes of inactivity until automatic logout");
		logoutTimeout.setPropertyKey("logout.timeout");

		enableBackup = new CheckBox();
		enableBackup.setFont(StyleManager.SubHeadFont);
		enableBackup.setLabelText("Automatic server data backup");
		enableBackup.setPropertyKey("backup.enabled");

		backupDir = new TextFieldWithLabel();
		backupDir.setLabelText("Server backup directory");
		// The backup directory is described as a server-side path, so it is entered as text and
		// not chosen through a file dialog.
		backupDir.setPropertyKey("backup.destination");

		backupMon = new CheckBox();
		backupMon.setLabelText("Mon");
		backupMon.setPropertyKey("backup.monday");

		backupTue = new CheckBox();
		backupTue.setLabelText("Tue");
		backupTue.setPropertyKey("backup.tuesday");

		backupWed = new CheckBox();
		backupWed.setLabelText("Wed");
		backupWed.setPropertyKey("backup.wednesday");

		backupThu = new CheckBox();
		backupThu.setLabelText("Thu");
		backupThu.setPropertyKey("backup.thursday");

		backupFri = new CheckBox();
		backupFri.setLabelText("Fri");
		backupFri.setPropertyKey("backup.friday");

		backupSat = new CheckBox();
		backupSat.setLabelText("Sat");
		backupSat.setPropertyKey("backup.saturday");

		backupSun = new CheckBox();
		backupSun.setLabelText("Sun");
		backupSun.setPropertyKey("backup.sunday");

		label5 = new Label();
		label5.setHorizontalAlignment(SwingConstants.TRAILING);
		label5.setText("Maximum backups kept");
		label5.setFont(StyleManager.EntryFieldFont);

		label6 = new Label();
		label6.setHorizontalAlignment(SwingConstants.TRAILING);
		label6.setText("Next backup number");
		label6.setFont(StyleManager.EntryFieldFont);

		backupHistory = new TextFieldWithLabel();
		// The caption is left empty because label5 stands beside this field in its own fixed
		// 140-pixel column. backupNumber is paired with label6 in the same way.
		backupHistory.setLabelText("");
		backupHistory.setPropertyKey("backup.maxhistory");

		backupNumber = new TextFieldWithLabel();
		backupNumber.setLabelText("");
		backupNumber.setPropertyKey("backup.nextnumber");

		backupTime = new ComboBox();
		backupTime.setLabelText("Backup time");
		// The key holds a minute of the day, but this class adds no entries to the combo.
		backupTime.setPropertyKey("backup.minuteofday");

		label2 = new Label();
		label2.setText("Retained backup history");
		label2.setFont(StyleManager.SubHeadFont);

		tabbedPane.addTab("Maintenance", maintenancePanel);

		GroupLayout maintenanceLayout = new GroupLayout(maintenancePanel);

		// Horizontally, every block is indented 8 pixels from the left edge. The enableBackup
		// checkbox is held at exactly 224 pixels. The history rows add a further 24 pixels of
		// indent and use fixed 140-pixel label and 100-pixel field columns. backupDir and the
		// weekday row sit at 30 pixels: backupDir prefers 466 pixels and may grow, and the seven
		// day boxes are separated by fixed 28-pixel gaps. A 32-pixel strip closes the right edge.
		maintenanceLayout.setHorizontalGroup(maintenanceLayout.createParallelGroup(GroupLayout.LEADING)

		.add(maintenanceLayout
				.createSequentialGroup()
				.add(maintenanceLayout

						.createParallelGroup(GroupLayout.LEADING)

						.add(maintenanceLayout
								.createSequentialGroup()
								.add(8, 8, 8)
								.add(maintenanceLayout
										.createParallelGroup(GroupLayout.LEADING)

										.add(maintenanceLayout.createSequentialGroup()

												.add(maintenanceLayout
														.createParallelGroup(GroupLayout.LEADING)

														.add(maintenanceLayout.createSequentialGroup()
																.add(enableAutomaticLogout, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE).add(30, 30, 30)
																.add(logoutTimeout, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
																		GroupLayout.PREFERRED_SIZE))

												)

										)

								)

						)

						.add(maintenanceLayout.createSequentialGroup().add(8, 8, 8)
								.add(enableBackup, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE))

						.add(maintenanceLayout.createSequentialGroup().add(8, 8, 8).add(maintenanceLayout

								.createParallelGroup(GroupLayout.LEADING)

								.add(maintenanceLayout
										.createSequentialGroup()
										.add(24, 24, 24)

										.add(maintenanceLayout
												.createParallelGroup(GroupLayout.LEADING)

												.add(label6, 140, 140, 140).add(label5, 140, 140, 140))

										.addPreferredGap(LayoutStyle.RELATED)

										.add(maintenanceLayout
												.createParallelGroup(GroupLayout.LEADING)

												.add(backupHistory, 100, 100, 100)
												.add(backupNumber, 100, 100, 100)

										)

								).add(label2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)

						))

						.add(maintenanceLayout

								.createSequentialGroup()
								.add(30, 30, 30)
								.add(maintenanceLayout
										.createParallelGroup(GroupLayout.LEADING)
										.add(GroupLayout.TRAILING, backupDir, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)
										.add(maintenanceLayout
												.createSequentialGroup()
												.add(maintenanceLayout
														.createParallelGroup(GroupLayout.LEADING)

														.add(backupTime, GroupLayout.DEFAULT_SIZE, 118, 118)
														.add(maintenanceLayout
																.createSequentialGroup()
																.add(backupMon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.add(28, 28, 28)
																.add(backupTue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.add(28, 28, 28)
																.add(backupWed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.add(28, 28, 28)
																.add(backupThu, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.add(28, 28, 28)
																.add(backupFri, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.add(28, 28, 28)
																.add(backupSat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.add(28, 28, 28)
																.add(backupSun, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))))
						)))

						.add(32, 32, 32))

		);
		// Vertically, the logout checkbox and timeout share one row, followed by the backup
		// checkbox, the directory, and all seven day boxes in a single parallel group so they line
		// up. Then come backupTime, a 20-pixel gap, the history heading, another 20 pixels, and
		// the two history rows. The closing gap is at least 61 pixels and absorbs any spare
		// height.
		maintenanceLayout.setVerticalGroup(maintenanceLayout.createSequentialGroup().addContainerGap()

		.add(maintenanceLayout

				.createParallelGroup(GroupLayout.LEADING)

				.add(logoutTimeout, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(enableAutomaticLogout, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

		)

		.addContainerGap()

		.add(enableBackup, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

		.addContainerGap()

		.add(backupDir, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

		.addContainerGap()

		.add(maintenanceLayout

				.createParallelGroup(GroupLayout.LEADING)

				.add(backupMon, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(backupSun, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(backupSat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(backupTue, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(backupWed, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(backupThu, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(backupFri, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

		)

		.addContainerGap()

		.add(backupTime, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

		.add(20, 20, 20)

		.add(label2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

		.add(20, 20, 20)

		.add(maintenanceLayout.createParallelGroup(GroupLayout.LEADING)

				.add(label5, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(backupHistory, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))

		.addPreferredGap(LayoutStyle.RELATED)

		.add(maintenanceLayout
				.createParallelGroup(GroupLayout.LEADING)

				.add(backupNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(label6, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))

		.add(61, 61, Short.MAX_VALUE));

		maintenancePanel.setLayout(maintenanceLayout);

		/*
		 * Avetmiss panel
		 */
		showRTOGUI = new CheckBox();
		// The property key and label are set before the checkbox is placed as the first row of the
		// AVETMISS tab.
		showRTOGUI.setPropertyKey("enableRTOGUI");
		showRTOGUI.setLabelText("Show RTO related screens and menus");

		avetmissPanel = new JPanel();
		avetmissPanel.setOpaque(false);

		label3 = new Label();
		label3.setText("Training Organisation");
		label3.setFont(StyleManager.SubHeadFont);

		label4 = new Label();
		label4.setText("Optional");
		label4.setFont(StyleManager.SubHeadFont);
		// The 3-pixel bottom border adds a little space between this heading and the contact grid
		// placed after it.
		label4.setBorder(new EmptyBorder(0, 0, 3, 0));

		avetmissDetailsPanel = new JPanel();
		avetmissDetailsPanel.setOpaque(false);

		avetmissType = new ComboBox();
		avetmissType.setLabelText("Type");
		avetmissType.setPropertyKey("avetmiss.type");

		identifier = new TextFieldWithLabel();
		identifier.setLabelText("Identifier");
		identifier.setPropertyKey("avetmiss.identifier");

		address1 = new TextFieldWithLabel();
		address1.setLabelText("Address 1");
		address1.setPropertyKey("avetmiss.address.line1");

		suburb = new TextFieldWithLabel();
		suburb.setLabelText("Suburb");
		suburb.setPropertyKey("avetmiss.address.suburb");

		address2 = new TextFieldWithLabel();
		address2.setLabelText("Address 2");
		address2.setPropertyKey("avetmiss.address.line2");

		postcode = new TextFieldWithLabel();
		postcode.setLabelText("Postcode");
		postcode.setPropertyKey("avetmiss.address.postcode");

		state = new ComboBox();
		state.setLabelText("State");
		state.setPropertyKey("avetmiss.address.state");

		organisationName = new TextFieldWithLabel();
		organisationName.setLabelText("Training organisation name");
		organisationName.setPropertyKey("avetmiss.collegename");

		jurisdictionBox = new ComboBox();
		jurisdictionBox.setPropertyKey("avetmiss.jurisdiction");
		jurisdictionBox.setLabelText("AVETMISS jurisdiction");

		avetmissContactPanel = new JPanel();
		avetmissContactPanel.setOpaque(false);

		telephone = new TextFieldWithLabel();
		telephone.setLabelText("Telephone");
		telephone.setPropertyKey("avetmiss.phone");

		fax = new TextFieldWithLabel();
		fax.setLabelText("Fax");
		fax.setPropertyKey("avetmiss.fax");

		contactName = new TextFieldWithLabel();
		contactName.setLabelText("Contact name");
		contactName.setPropertyKey("avetmiss.contactname");

		contactEmail = new TextFieldWithLabel();
		contactEmail.setLabelText("Email");
		contactEmail.setPropertyKey("avetmiss.email");

		certSignatoryName = new TextFieldWithLabel();
		certSignatoryName.setLabelText("Certificate Signatory Name");
		certSignatoryName.setPropertyKey("avetmiss.certificate.signatory.name");

		certSignatoryTitle = new TextFieldWithLabel();
		certSignatoryTitle.setLabelText("Certificate Signatory Title");
		certSignatoryTitle.setPropertyKey("avetmiss.certificate.signatory.title");

		// This checkbox goes in the contact grid with "span 2", so it takes a whole row below the
		// signatory fields.
		useOnlyOfferedQualifications = new CheckBox();
		useOnlyOfferedQualifications.setLabelText("Only show 'offered' Qualifications and Modules");
		useOnlyOfferedQualifications.setPropertyKey("use.offered.qualifications.only");

		tabbedPane.addTab("AVETMISS", avetmissPanel);

		// With "wrap 2", cells fill left to right and wrap after every second component, so the
		// order of the add calls decides the grid: contact name and email, telephone and fax,
		// signatory name and title, then the checkbox spanning both columns.
		avetmissContactPanel.setLayout(new MigLayout("wrap 2", "[fill, grow][fill, grow]"));
		avetmissContactPanel.add(contactName);
		avetmissContactPanel.add(contactEmail);
		avetmissContactPanel.add(telephone);
		avetmissContactPanel.add(fax);
		avetmissContactPanel.add(certSignatoryName);
		avetmissContactPanel.add(certSignatoryTitle);
		avetmissContactPanel.add(useOnlyOfferedQualifications, "span 2");

		// The details grid fills in the same two-column order: organisation name and jurisdiction,
		// identifier and type, address 1 and suburb, then address 2 and a shared cell. "split 2"
		// on postcode puts it and the next added component, state, into that one cell, so state
		// must stay the call straight after postcode.
		avetmissDetailsPanel.setLayout(new MigLayout("wrap 2", "[grow, fill][grow, fill]"));
		avetmissDetailsPanel.add(organisationName);
		avetmissDetailsPanel.add(jurisdictionBox);
		avetmissDetailsPanel.add(identifier);
		avetmissDetailsPanel.add(avetmissType);
		avetmissDetailsPanel.add(address1);
		avetmissDetailsPanel.add(suburb);
		avetmissDetailsPanel.add(address2);
		avetmissDetailsPanel.add(postcode, "split 2");
		avetmissDetailsPanel.add(state);

		// The whole AVETMISS tab is one full-width column: RTO checkbox, first heading, details
		// grid, second heading, contact grid. Each grid gets a 2-pixel top gap under its heading.
		avetmissPanel.setLayout(new MigLayout("wrap 1", "[grow, fill]"));
		avetmissPanel.add(showRTOGUI);
		avetmissPanel.add(label3);
		avetmissPanel.add(avetmissDetailsPanel, "gaptop 2");
		avetmissPanel.add(label4);
		avetmissPanel.add(avetmissContactPanel, "gaptop 2");

		printingPanel = new JPanel();
		printingPanel.setOpaque(false);

		printHeader = new TextAreaWithLabel();
		printHeader.setLabelText("header text (address) which comes below the college name on all printed reports");
		printHeader.setPropertyKey("print.header");

		// The button's property key holds an action name, not a preference name, in the same way
		// as the LDAP test buttons.
		Button printLogoButton = new Button();
		printLogoButton.setLabelText("Set print header logo... ");
		printLogoButton.setPropertyKey("set_print_logo_action");

		tabbedPane.addTab("Printing", printingPanel);

		GroupLayout printingLayout = new GroupLayout(printingPanel);
		// The header area is pinned to its preferred width with a minimum and maximum of its
		// preferred size around 570. The button sits below it at its preferred size, and the third
		// sequential group holds only a container gap.
		printingLayout.setHorizontalGroup(printingLayout.createParallelGroup(GroupLayout.LEADING)
				.add(printingLayout.createSequentialGroup().addContainerGap().add(printHeader, GroupLayout.PREFERRED_SIZE, 570, GroupLayout.PREFERRED_SIZE).addContainerGap())
				.add(printingLayout.createSequentialGroup().addContainerGap().add(printLogoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
				.add(printingLayout.createSequentialGroup().addContainerGap()));
		// Vertically, the header is held at 130 pixels with the button directly beneath it; the
		// parallel wrapper leaves any extra height below them.
		printingLayout
				.setVerticalGroup(printingLayout.createParallelGroup(GroupLayout.LEADING).add(
						printingLayout.createSequentialGroup().addContainerGap().add(printHeader, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).add(printLogoButton, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap() ));

		printingPanel.setLayout(printingLayout);
		
		exportPanel = new JPanel();
		exportPanel.setOpaque(false);
		// KeyCode.EXPORTTEMPLATE is given to the list's constructor, and the list's add, load and
		// remove behaviour is named by the action strings set on the following lines.
		exportTemplateList = new SubrecordList<ExportTemplate>(KeyCode.EXPORTTEMPLATE);
		exportTemplateList.setAddButtonAction("exporttemplate_import_action");
		exportTemplateList.setLabelText("available export templates");
		exportTemplateList.setLoadRecordAction("exporttemplate_load_action");
		exportTemplateList.setPropertyKey("exporttemplate_property");
		// The table model takes its columns from the static factory below, so column changes made
		// there show up in this list.
		exportTemplateList.setTableModel(new PersistentObjectTableModel<ExportTemplate>(createTableColumnModelForExportTemplates()));
		exportTemplateList.setRemoveButtonAction("exporttemplate_delete_action");
		tabbedPane.addTab("Export", exportPanel);
		GroupLayout exportLayout = new GroupLayout(exportPanel);
		// A minimum size of 0 in both directions lets the list shrink with the window, while
		// Short.MAX_VALUE lets it fill all the space between the container gaps.
		exportLayout.setHorizontalGroup(exportLayout.createParallelGroup(GroupLayout.LEADING).add(exportLayout.createSequentialGroup().addContainerGap().add(exportTemplateList,GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE).addContainerGap()));
		exportLayout.setVerticalGroup(exportLayout.createParallelGroup(GroupLayout.LEADING).add(exportLayout.createSequentialGroup().addContainerGap().add(exportTemplateList,GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE).addContainerGap()));
		exportPanel.setLayout(exportLayout);
        
		// Horizontally, the top row is the name field, which is at least 500 pixels and grows,
		// then an 8-pixel gap and the ABN field fixed at 130. That row alone needs 638 pixels plus
		// container gaps. The tab pane below is at least 700 pixels wide and grows.
		GroupLayout viewLayout = new GroupLayout(this);
		viewLayout.setHorizontalGroup(viewLayout

				.createSequentialGroup()

				.addContainerGap()

				.add(viewLayout

						.createParallelGroup()

						.add(tabbedPane, 700, 700, Short.MAX_VALUE)

						.add( viewLayout.createSequentialGroup().add(collegeName, 500, 500, Short.MAX_VALUE).add(8, 8, 8).add(collegeABN, 130, 130, 130)

				)

				).addContainerGap()

		);
		// Vertically, the name and ABN row keeps its preferred height, and the tab pane, which is
		// at least 600 pixels tall, takes all remaining height.
		viewLayout.setVerticalGroup(viewLayout

				.createParallelGroup(GroupLayout.LEADING)

				.add(viewLayout.createSequentialGroup()

				.addContainerGap()

				.add(viewLayout
						.createParallelGroup()

						.add(collegeName, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(collegeABN, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

				)

				.addContainerGap()

				.add(tabbedPane, 600, 600, Short.MAX_VALUE)

				.addContainerGap())

		);

		setLayout(viewLayout);

		// Sets the current size to 700 by 600, next to the 800 by 600 minimum and preferred sizes
		// set at the start of this method.
		setSize(700, 600);
	}

	/**
	 * Local util method to add labels
	 */
	private void addNewLabel(JPanel panel, String text, boolean ticked) {

		// Each call adds exactly two components, the text and then its icon. In the two-column
		// licensing grid that fills one whole row, text on the left and icon in the right-aligned
		// 150-pixel column, which keeps later rows paired correctly.
		Label textLabel = new Label();
		textLabel.setText(text);
		textLabel.setFont(StyleManager.EntryFieldFont);
		// Insets of 4 pixels on the top, left and bottom give the text some room, and the zero
		// right inset lets it run up to the column gap.
		textLabel.setBorder(new EmptyBorder(4, 4, 4, 0));

		Label iconLabel = new Label();
		iconLabel.setText("");
		// A true flag gives the tick icon and a false flag the untick icon. For example,
		// getLicenseSms() returning false draws the SMS row with untick.
		if (ticked)
			iconLabel.setIcon(tick);
		else
			iconLabel.setIcon(untick);

		panel.add(textLabel);
		panel.add(iconLabel);

	}

	/**
	 * Util method for creating Licenses panel
	 */
	private JPanel createLicensesPanel() {

		CheckBox ccBox;
		CheckBox sslBox;
		Label whatsThisLabel;

		// This local shadows the field of the same name. Inside this method servicesPanel means
		// the new licensing grid, which initComponents then nests inside the real Services tab.
		JPanel servicesPanel = new JPanel();
		servicesPanel.setOpaque(false);

		// Two columns: the first grows and fills, a 50-pixel gap follows, and the second is
		// right-aligned and exactly 150 pixels wide ("150!" fixes min, preferred and max). Icons
		// and plan names therefore line up along the right edge.
		servicesPanel.setLayout(new MigLayout("wrap 2", "[grow, fill]50[align right,  150!]"));

		// This is a heading for the support plan
		Label supportPlanNameLabel = new Label();
		supportPlanNameLabel.setText("ish support plan");
		supportPlanNameLabel.setFont(StyleManager.SubHeadFont);
		servicesPanel.add(supportPlanNameLabel);

		// This is a label with the name of the plan
		Label supportPlanNameLabel2 = new Label();
		// The plan name is read from the controller once. The label is a local, so a later change
		// to the plan is not shown by this view.
		supportPlanNameLabel2.setText(PreferenceController.getController().getSupportPlanName());
		supportPlanNameLabel2.setFont(StyleManager.SubHeadFont);
		servicesPanel.add(supportPlanNameLabel2, "wrap, skip 1");

		// This is a label with the expiry date of the plan
		Label supportPlanExpiryLabel2 = new Label();
		supportPlanExpiryLabel2.setText(PreferenceController.getController().getSupportPlanExpiry());
		supportPlanExpiryLabel2.setFont(StyleManager.SubHeadFont);
		supportPlanExpiryLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		// The 20-pixel bottom gap separates the plan block from the security hash row below it.
		servicesPanel.add(supportPlanExpiryLabel2, "wrap, gapbottom 20");

		// This is a label showing the customer's security hash
		SelectableLabelComponent securityHashLc = new SelectableLabelComponent();
		// Unlike the plan labels, this one gets its text through a property key. It is added with
		// "span, wrap", so it takes a whole row and the license rows start cleanly on the next
		// row.
		securityHashLc.setPropertyKey("services.readonly.securityhash");
		securityHashLc.setFont(StyleManager.SubHeadFont);
		securityHashLc.setHorizontalAlignment(SwingConstants.LEFT);
		servicesPanel.add(securityHashLc, "span, wrap");

		// Eight status rows follow, each a label and an icon chosen from one license flag. The
		// credit card flag is read again further down to decide whether ccBox is shown.
		addNewLabel(servicesPanel, "AVETMISS data updates", PreferenceController.getController().getLicenseAvetmissUpdates());
		addNewLabel(servicesPanel, "Email", PreferenceController.getController().getLicenseEmail());
		addNewLabel(servicesPanel, "SMS", PreferenceController.getController().getLicenseSms());
		addNewLabel(servicesPanel, "Credit card", PreferenceController.getController().getLicenseCCProcessing());
		addNewLabel(servicesPanel, "Budget", PreferenceController.getController().getLicenseBudget());
		addNewLabel(servicesPanel, "Access control", PreferenceController.getController().getLicenseAccessControl());
		addNewLabel(servicesPanel, "External database", PreferenceController.getController().getLicenseExternalDB());
		addNewLabel(servicesPanel, "Payroll", PreferenceController.getController().getLicensePayroll());

		// This is a heading for the website plan
		Label websitePlanNameLabel = new Label();
		websitePlanNameLabel.setText("Website");
		websitePlanNameLabel.setFont(StyleManager.SubHeadFont);
		// The heading and the plan name fill one grid row, and both take a 20-pixel top gap from
		// this heading's row.
		servicesPanel.add(websitePlanNameLabel, "gaptop 20");

		// This is a label with the name of the website plan
		Label websitePlanNameLabel2 = new Label();
		websitePlanNameLabel2.setText(PreferenceController.getController().getWebsitePlanName());
		websitePlanNameLabel2.setFont(StyleManager.SubHeadFont);
		servicesPanel.add(websitePlanNameLabel2);

		// The two website license rows are pairs built by addNewLabel, like the service license
		// rows above.
		addNewLabel(servicesPanel, "Tutor portal", PreferenceController.getController().getLicenseWebsiteTutorPortal());
		addNewLabel(servicesPanel, "Online enrolments", PreferenceController.getController().getLicenseWebsiteOnlineEnrolments());

		// This is a label for onCourse ish services
		Label servicesLabel = new Label();
		servicesLabel.setText("ish onCourse Services");
		servicesLabel.setFont(StyleManager.SubHeadFont);
		// The heading and the status icon each get "gaptop 20", so the two cells of this row stay
		// level.
		servicesPanel.add(servicesLabel, "gaptop 20");

		// Ticked if replication last ran less than ten minutes ago
		Label servicesLabel2 = new Label();
		servicesLabel2.setText("");
		// The null check comes first, so getTime is never called on a missing timestamp; the
		// getter is called twice. 10 * 60 * 1000 is 600,000 ms. For example, a run 4 minutes ago
		// gives 240,000 < 600,000, which shows tick; exactly 10 minutes gives 600,000, not less,
		// which shows untick. A timestamp in the future gives a negative difference and also shows
		// tick.
		if (PreferenceController.getController().getAngelReplicationLastRun() != null
				&& ((new Date()).getTime() - PreferenceController.getController().getAngelReplicationLastRun().getTime()) < 10 * 60 * 1000)
			servicesLabel2.setIcon(tick);
		else
			servicesLabel2.setIcon(untick);
		servicesPanel.add(servicesLabel2, "gaptop 20");

		// ccBox and sslBox are single cells, not pairs. When both licenses are present they share
		// one row, ccBox on the left and sslBox on the right; otherwise the one present takes the
		// left cell.
		if (PreferenceController.getController().getLicenseCCProcessing()) {
			ccBox = new CheckBox();
			ccBox.setPropertyKey("services.cc");
			ccBox.setLabelText("Enable credit card processing from onCourse client");
			// The -2 top inset pulls the checkbox up by two pixels, and the 40-pixel left inset
			// indents it under the services heading.
			ccBox.setBorder(new EmptyBorder(-2, 40, 0, 0));
			ccBox.setFont(StyleManager.EntryFieldFont);
			servicesPanel.add(ccBox);
		}

		if (PreferenceController.getController().getLicenseSSL()) {
			sslBox = new CheckBox();
			sslBox.setPropertyKey("services.ssl.only");
			sslBox.setLabelText("Allow only SSL connections");
			sslBox.setBorder(new EmptyBorder(-2, 40, 0, 0));
			sslBox.setFont(StyleManager.EntryFieldFont);
			servicesPanel.add(sslBox);
		}

		// whatsthis services label
		whatsThisLabel = new Label();
		whatsThisLabel.setBorder(new EmptyBorder(2, 8, 0, 0));
		whatsThisLabel.setText("What are ish services?");
		whatsThisLabel.setUnderlineWhenMouseOver(true);
		// Only mouseClicked is handled, and it forwards to the private handler below, which
		// ignores the event object.
		whatsThisLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				whatsThisIshServicesMouseClicked(evt);
			}
		});

		add(whatsThisLabel);

		// description for ish services
		if (PreferenceController.getController().getLicenseWebsite()) {
			new LabelComponent().setPropertyKey("ish.oncourse.controller.preference.SERVICES_DESCRIPTION");
		}

		return servicesPanel;

	}

	/**
	 * Launch browser to display website page when the label is clicked
	 */
	private void whatsThisIshServicesMouseClicked(MouseEvent evt) {
		// All the browser work is done by URILauncher; nothing from the event is used.
		URILauncher.openWhatsThisURL();
	}

	/**
	 * Configure LDAP tab.
	 */
	@SuppressWarnings("unused")
	private void createLDAPpanel() {

		// All LDAP controls are locals. After this method returns they are reachable only through
		// the panel and their property keys.
		TextFieldWithLabel bindUserDn, baseDn, userSearchFilter, usernameAttribute, groupNameAttribute;
		PasswordFieldWithLabel bindUserPassword;
		TextFieldWithLabel groupMemberAttribute, groupSearchFilter;
		CheckBox authentication, authorisation;

		JPanel ldapPanel = new JPanel();
		ldapPanel.setOpaque(false);

		Label ldapHeading = new Label();

		Label usersHeading = new Label();

		Label rolesHeading = new Label();

		TextFieldWithLabel host = new TextFieldWithLabel();
		TextFieldWithLabel domain = new TextFieldWithLabel();
		TextFieldWithLabel port = new TextFieldWithLabel();
		ComboBox authenticationSecurityCombo = new ComboBox();

		// Only this checkbox's label says admin users are left out of LDAP authentication.
		// Authorisation is a separate flag with its own key.
		authentication = new CheckBox();
		authentication.setPropertyKey("services.ldap.authentication");
		authentication.setLabelText("Enable LDAP/AD authentication (ignored for admin users)");

		authorisation = new CheckBox();
		authorisation.setPropertyKey("services.ldap.authorisation");
		authorisation.setLabelText("Enable LDAP/AD authorisation");

		bindUserDn = new TextFieldWithLabel();
		bindUserPassword = new PasswordFieldWithLabel();
		baseDn = new TextFieldWithLabel();
		userSearchFilter = new TextFieldWithLabel();
		usernameAttribute = new TextFieldWithLabel();
		groupMemberAttribute = new TextFieldWithLabel();
		groupNameAttribute = new TextFieldWithLabel();
		groupSearchFilter = new TextFieldWithLabel();

		CheckBox posixStyle = new CheckBox();

		// The two test buttons carry action names as property keys, like the printing logo button.
		Button testConnection = new Button();
		testConnection.setPropertyKey("test_ldap_connection_action");
		testConnection.setLabelText("Test connection");

		Button testUser = new Button();
		testUser.setPropertyKey("test_ldap_user_connection_action");
		testUser.setLabelText("Test user");

		ldapHeading.setText("LDAP server parameter");
		ldapHeading.setFont(StyleManager.SubHeadFont);

		usersHeading.setText("Users");
		usersHeading.setFont(StyleManager.SubHeadFont);

		rolesHeading.setText("Roles");
		rolesHeading.setFont(StyleManager.SubHeadFont);

		host.setLabelText("Host");
		host.setPropertyKey("ldap.host");

		// Created here so it can share the port row; both layout groups place it directly after
		// port.
		CheckBox sslCheckbox = new CheckBox();
		sslCheckbox.setPropertyKey("ldap.ssl");
		sslCheckbox.setLabelText("SSL");

		domain.setLabelText("Domain, e.g. mycompany.com.au");
		domain.setPropertyKey("ldap.domain");

		port.setLabelText("Port, e.g. 389");
		port.setPropertyKey("ldap.serverport");

		authenticationSecurityCombo.setLabelText("Authentication");
		authenticationSecurityCombo.setPropertyKey("ldap.security");

		bindUserDn.setLabelText("Bind user DN");
		bindUserDn.setPropertyKey("ldap.bind.user.dn");

		bindUserPassword.setLabelText("Bind user password");
		bindUserPassword.setPropertyKey("ldap.bind.user.pass");

		baseDn.setLabelText("Base DN");
		baseDn.setPropertyKey("ldap.base.dn");

		userSearchFilter.setLabelText("User search filter");
		userSearchFilter.setPropertyKey("ldap.user.search.filter");

		usernameAttribute.setLabelText("Username attribute");
		usernameAttribute.setPropertyKey("ldap.username.attibute");

		groupSearchFilter.setLabelText("Group search filter");
		groupSearchFilter.setPropertyKey("ldap.group.search.filter");

		groupMemberAttribute.setLabelText("Group member attribute");
		groupMemberAttribute.setPropertyKey("ldap.group.member.attibute");

		groupNameAttribute.setLabelText("Group name attribute");
		groupNameAttribute.setPropertyKey("ldap.group.attibute");

		posixStyle.setLabelText("Posix style groups");
		posixStyle.setPropertyKey("ldap.group.posixstyle");

		// Called from initComponents between the Messaging and Maintenance tabs, so this tab lands
		// third. tabbedPane must already be assigned when this runs.
		tabbedPane.addTab("LDAP", ldapPanel);

		// Layout Components

		GroupLayout ldapLayout = new GroupLayout(ldapPanel);
		// Horizontally, the server block is indented 10 pixels in two columns: host, port with
		// SSL, and base DN on the left, then an 8-pixel gap, then bind DN, password and a fixed
		// 150-pixel test button on the right. The user and role rows below keep the same 10-pixel
		// indent with 8-pixel gaps between fields.
		ldapLayout.setHorizontalGroup(ldapLayout.createSequentialGroup().addContainerGap()

				.add(ldapLayout
						.createParallelGroup()

						.add(authentication)

						.add(ldapHeading)

						.add(ldapLayout
								.createSequentialGroup()
								.add(10, 10, 10)

								.add(ldapLayout
										.createParallelGroup()

										.add(host)

										.add(ldapLayout
												.createSequentialGroup()

												.add(port)

												.add(sslCheckbox))

										.add(baseDn))

								.add(8, 8, 8)

								.add(ldapLayout
										.createParallelGroup()

										.add(bindUserDn)

										.add(bindUserPassword)

										.add(testConnection, 150, 150, 150)))

						.add(usersHeading)

						.add(ldapLayout

								.createSequentialGroup()

								.add(10, 10, 10)

								.add(usernameAttribute)

								.add(8, 8, 8)

								.add(userSearchFilter))

						.add(ldapLayout

								.createSequentialGroup()

								.add(10, 10, 10)

								.add(testUser, 150, 150, 150))

						.add(authorisation)

						.add(rolesHeading)

						.add(ldapLayout
								.createSequentialGroup()

								.add(10, 10, 10)

								.add(groupMemberAttribute)

								.add(8, 8, 8)

								.add(groupNameAttribute)

								.add(posixStyle)

				)

						.add(ldapLayout
								.createSequentialGroup()

								.add(10, 10, 10)

								.add(groupSearchFilter)

				)));
		// Vertically, the two server columns are side-by-side sequences inside one parallel group,
		// so each column stacks on its own. Fixed gaps of 10 pixels under each heading and 20
		// pixels between sections separate them. Every component added horizontally appears here
		// as well, as GroupLayout requires.
		ldapLayout.setVerticalGroup(ldapLayout

				.createParallelGroup()

				.add(ldapLayout

						.createSequentialGroup()

						.add(authentication, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

						.add(ldapHeading)

						.add(10, 10, 10)

						.add(ldapLayout
								.createParallelGroup()

								.add(ldapLayout
										.createSequentialGroup()
										.add(host, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(ldapLayout

												.createParallelGroup()

												.add(port, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.add(sslCheckbox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.add(baseDn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))

								.add(ldapLayout

										.createSequentialGroup()
										.add(bindUserDn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(bindUserPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.add(testConnection, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
												GroupLayout.PREFERRED_SIZE)))
						.add(20, 20, 20)

						.add(usersHeading, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

						.add(10, 10, 10)

						.add(ldapLayout

								.createParallelGroup()

								.add(usernameAttribute, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(userSearchFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						)

						.add(ldapLayout

								.createSequentialGroup()

								.add(testUser, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))

						.add(20, 20, 20)

						.add(ldapLayout

								.createSequentialGroup()

								.add(authorisation, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))

						.add(rolesHeading, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

						.add(10, 10, 10)

						.add(ldapLayout
								.createParallelGroup()

								.add(groupMemberAttribute, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.add(groupNameAttribute, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(posixStyle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

						)

						.add(ldapLayout

								.createParallelGroup()

								.add(groupSearchFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

				)));
		ldapPanel.setLayout(ldapLayout);

	}

	/**
	 * Common method to create table columns for reports
	 */
	public static PersistentObjectTableColumnModel createTableColumnModelForReports() {

		// Public and static, so a column model can be built without a view instance. Each column
		// pairs a property name with its header; isHidden is shown under the "Sub-report" header.
		PersistentObjectTableColumnModel tcm = new PersistentObjectTableColumnModel(Report.class);
		tcm.addColumn(new PersistentObjectTableColumn("name", "Name"));
		tcm.addColumn(new PersistentObjectTableColumn("versionNumber", "Version"));
		tcm.addColumn(new PersistentObjectTableColumn("isHidden", "Sub-report"));

		return tcm;
	}
	
	/**
	 * Builds the columns for the export template list in initComponents. The entity property
	 * appears under the header "Window". A new model is made on every call, so callers do not
	 * share column state.
	 */
	public static PersistentObjectTableColumnModel createTableColumnModelForExportTemplates() {

        PersistentObjectTableColumnModel tcm = new PersistentObjectTableColumnModel(ExportTemplate.class);
        tcm.addColumn(new PersistentObjectTableColumn("name", "Name"));
        tcm.addColumn(new PersistentObjectTableColumn("entity", "Window"));
        tcm.addColumn(new PersistentObjectTableColumn("versionNumber", "Version"));
        return tcm;
    }

}

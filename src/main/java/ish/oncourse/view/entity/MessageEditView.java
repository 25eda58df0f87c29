/*
 * Builds the form for composing a message and previewing its recipients. The left panel holds
 * email, SMS and post settings, with plain and HTML email bodies on a small tab pane. The right
 * side holds the send-to-suppressed option and four recipient tables on tabs. The view listens on
 * the controller's custom event dispatcher: a value change for one of the four list keys retitles
 * that tab with a recipient count, and an access-rights change for "forceSend" enables or disables
 * the explanatory label. The constructor registers the listener, builds the components and then
 * attaches table models, in that order.
 */
package ish.oncourse.view.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.AccessRightsChangeListener;
import ish.event.CustomValueChangeEvent;
import ish.event.CustomValueChangeListener;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.util.URILauncher;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Acts as both an access-rights listener and a value-change listener, so both dispatchEvent
 * overloads are reached through the controller's dispatcher.
 */
public class MessageEditView extends ViewPanel implements AccessRightsChangeListener, CustomValueChangeListener {
	private static final long	serialVersionUID	= 1L;

	private CheckBox					cbSMStoEmailed;
	private CheckBox					cbSendEmail;
	private CheckBox					cbSendSMS;
	private CheckBox					cbSendPost;
	private CheckBox					cbSendToSuppressed;
	/**
	 * Each of the four recipient tables shares its property key with the event key that retitles
	 * its tab, for example "email_list".
	 */
	private SubrecordList<Contact>	emailTable;
	private javax.swing.JPanel			jPanel1;
	private TabbedPanel				jTabbedPane1;
	private Label					helpLabel;
	private SubrecordList<Contact>	postTable;
	private SubrecordList<Contact>	neitherTable;
	private Label					sendToSuppressedLabel;
	private SubrecordList<Contact>	smsTable;
	/**
	 * Plain-text and HTML email bodies each sit on their own tab of this inner pane.
	 */
	private JTabbedPane				tbEmailMessage;
	private javax.swing.JPanel			panelTextMssg;
	private TextAreaWithLabel			tfEmailMessage;
	private javax.swing.JPanel			panelHtmlMssg;
	private TextAreaWithLabel			tfEmailHtmlMessage;
	private TextFieldWithLabel			tfEmailWeburlMessage;
	private TextAreaWithLabel			tfSMSMessage;
	private TextFieldWithLabel			tfEmailFrom;
	private TextFieldWithLabel			tfSubject;
	private TextFieldWithLabel			tfPostDescription;

	public MessageEditView(MessageEditController viewController) {
		super(viewController);
		// The view registers itself before initComponents, so any event dispatched during
		// component construction would reach a view whose fields are still null.
		getViewController().getCustomEventDispatcher().addListener(this);
		initComponents();
		// Table models can only be attached after initComponents has created the tables. Email,
		// SMS and post each get an extra leading column for their "will_receive" key, and the
		// neither table passes null, so it shows the name column alone.
		this.emailTable.setObjectClass(Contact.class);
		this.emailTable.setTableModel(new PersistentObjectTableModel<Contact>(createColumnModelForContact("will_receive_email", viewController))); //$NON-NLS-1$
		this.smsTable.setObjectClass(Contact.class);
		this.smsTable.setTableModel(new PersistentObjectTableModel<Contact>(createColumnModelForContact("will_receive_sms", viewController))); //$NON-NLS-1$
		this.postTable.setObjectClass(Contact.class);
		this.postTable.setTableModel(new PersistentObjectTableModel<Contact>(createColumnModelForContact("will_receive_post", viewController))); //$NON-NLS-1$
		this.neitherTable.setObjectClass(Contact.class);
		this.neitherTable.setTableModel(new PersistentObjectTableModel<Contact>(createColumnModelForContact(null, viewController))); //$NON-NLS-1$

	}

	/**
	 * Reacts only to the "forceSend" key and mirrors its edit permission on the explanatory label;
	 * a null event or any other key is ignored.
	 */
	public void dispatchEvent(AccessRightsChangeEvent e) {
		if (e != null) {
			if ("forceSend".equals(e.getPropertyKey()))
				sendToSuppressedLabel.setEnabled(e.allowEdit());

		}
	}

	/**
	 * Builds a Contact column model tied to the controller. When extraColumnKey is non-null it
	 * becomes the first column, with an empty header; "contactName" then follows under "Name". A
	 * null key therefore yields one column, and a non-null key yields two.
	 */
	private PersistentObjectTableColumnModel createColumnModelForContact(String extraColumnKey, EditController controller) {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Contact.class, controller);
		if (null != extraColumnKey)
			model.addColumn(new PersistentObjectTableColumn(extraColumnKey, "")); //$NON-NLS-1$

		model.addColumn(new PersistentObjectTableColumn("contactName", "Name")); //$NON-NLS-1$ //$NON-NLS-2$
		return model;
	}

	/**
	 * Finds the tab by its component rather than by a fixed index, then retitles it with the size
	 * of the controller's email list; three contacts give "Email (3)". The SMS and post methods
	 * below follow the same steps with their own lists.
	 */
	private void setEmailCount() {
		int count = ((MessageEditController) getViewController()).getListForEmail().size();
		jTabbedPane1.setTitleAt(jTabbedPane1.indexOfComponent(emailTable), "Email (" + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void setSMSCount() {
		int count = ((MessageEditController) getViewController()).getListForSms().size();
		jTabbedPane1.setTitleAt(jTabbedPane1.indexOfComponent(smsTable), "SMS (" + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void setPostCount() {
		int count = ((MessageEditController) getViewController()).getListForPost().size();
		jTabbedPane1.setTitleAt(jTabbedPane1.indexOfComponent(postTable), "Post (" + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Unlike the other three, this method takes its count from the caller, because the neither
	 * list is read through getValueForKey and may be null.
	 */
	private void setNeitherCount(int count) {

		jTabbedPane1.setTitleAt(jTabbedPane1.indexOfComponent(neitherTable), "None (" + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void initComponents() {
		jPanel1 = new javax.swing.JPanel();
		cbSendEmail = new CheckBox();
		tfEmailFrom = new TextFieldWithLabel();
		tfSubject = new TextFieldWithLabel();
		tbEmailMessage = new JTabbedPane();
		// The controller is registered as the change listener on the email body tabs, so it is
		// told when the user switches between plain and HTML.
		tbEmailMessage.addChangeListener((MessageEditController) getViewController());
		// The plain-text body sits in a BorderLayout centre so it fills its tab, and the panel is
		// made transparent to match the HTML panel.
		panelTextMssg = new JPanel(new BorderLayout());
		tfEmailMessage = new TextAreaWithLabel();
		panelHtmlMssg = new javax.swing.JPanel();
		tfEmailHtmlMessage = new TextAreaWithLabel();
		tfEmailWeburlMessage = new TextFieldWithLabel();
		cbSMStoEmailed = new CheckBox();
		tfSMSMessage = new TextAreaWithLabel();
		cbSendSMS = new CheckBox();
		cbSendPost = new CheckBox();
		helpLabel = new Label();
		jTabbedPane1 = new TabbedPanel();
		emailTable = new SubrecordList<Contact>();
		smsTable = new SubrecordList<Contact>();
		postTable = new SubrecordList<Contact>();
		neitherTable = new SubrecordList<Contact>();
		cbSendToSuppressed = new CheckBox();
		sendToSuppressedLabel = new Label();
		tfPostDescription = new TextFieldWithLabel();

		cbSendEmail.setLabelText("Send Email"); //$NON-NLS-1$
		cbSendEmail.setPropertyKey("sendEmail"); //$NON-NLS-1$

		tfEmailFrom.setLabelText("From email address"); //$NON-NLS-1$
		tfEmailFrom.setPropertyKey("emailFrom"); //$NON-NLS-1$
		tfEmailFrom.setBorder(new EmptyBorder(0, 5, 0, 0));

		tfSubject.setLabelText("Subject"); //$NON-NLS-1$
		tfSubject.setPropertyKey("emailSubject"); //$NON-NLS-1$
		tfSubject.setBorder(new EmptyBorder(0, 5, 0, 0));

		tfEmailMessage.setLabelText("Plain Text Message");
		tfEmailMessage.setPropertyKey("emailBody"); //$NON-NLS-1$

		panelTextMssg.add(tfEmailMessage, BorderLayout.CENTER);
		panelTextMssg.setOpaque(false);
		tbEmailMessage.add("Plain", panelTextMssg);
		tfEmailWeburlMessage.setLabelText("Web URL for HTML Message");
		tfEmailWeburlMessage.setPropertyKey("emailWeburl");

		tfEmailHtmlMessage.setLabelText(("HTML Message"));
		tfEmailHtmlMessage.setPropertyKey(("emailHtmlBody"));

		// In the HTML tab the body area stacks above the web URL field. The body takes all spare
		// height, while the URL field is held at its preferred height.
		GroupLayout emailHtmlMessLayout = new GroupLayout(panelHtmlMssg);
		panelHtmlMssg.setLayout(emailHtmlMessLayout);
		emailHtmlMessLayout.setHorizontalGroup(emailHtmlMessLayout.createParallelGroup().add(tfEmailHtmlMessage,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).add(tfEmailWeburlMessage, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
		emailHtmlMessLayout.setVerticalGroup(emailHtmlMessLayout.createSequentialGroup().add(tfEmailHtmlMessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
				tfEmailWeburlMessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
		panelHtmlMssg.setOpaque(false);

		tbEmailMessage.add("HTML", panelHtmlMssg);
		cbSMStoEmailed.setLabelText("including people who are emailed"); //$NON-NLS-1$
		// Bound to the "email&sms" key and labelled "including people who are emailed", this check
		// box sits beside the help link below the SMS toggle.
		cbSMStoEmailed.setPropertyKey("email&sms"); //$NON-NLS-1$
		cbSMStoEmailed.setBorder(new EmptyBorder(0, 5, 0, 0));

		// Character counting is switched on for the SMS text, and its label states a 160-character
		// maximum.
		tfSMSMessage.setCharacterCountEnabled(true);
		tfSMSMessage.setLabelText("Message (160 charaters maximum)"); //$NON-NLS-1$
		tfSMSMessage.setPropertyKey("smsText"); //$NON-NLS-1$
		tfSMSMessage.setBorder(new EmptyBorder(0, 5, 0, 0));

		cbSendSMS.setLabelText("Send SMS"); //$NON-NLS-1$
		cbSendSMS.setPropertyKey("sendSms"); //$NON-NLS-1$

		cbSendPost.setLabelText("Send post"); //$NON-NLS-1$
		cbSendPost.setPropertyKey("sendPost");

		tfPostDescription.setLabelText("Description");
		tfPostDescription.setPropertyKey("postDescription");
		tfPostDescription.setBorder(new EmptyBorder(0, 5, 0, 0));

		helpLabel.setText("What's this?"); //$NON-NLS-1$
		helpLabel.setUnderlineWhenMouseOver(true);
		helpLabel.setBorder(new EmptyBorder(6, 0, 0, 0));
		// A click on the help label goes through whatsThisIshServicesMouseClicked to
		// URILauncher.openWhatsThisURL.
		helpLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				whatsThisIshServicesMouseClicked(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// The left panel is one leading-aligned column between container gaps. Text fields and
		// tabs prefer 340 pixels and may stretch, and the toggles are fixed at 150 or 185. The
		// only two-item row puts the SMS-to-emailed box and the help label apart with a gap of at
		// least 67.
		jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createSequentialGroup().addContainerGap().add(
        jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(cbSendEmail, 150, 150, GroupLayout.PREFERRED_SIZE).add(
        tfEmailFrom, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE).add(tfSubject, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE).add(
        tbEmailMessage, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE).add(cbSendSMS, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE).add(
        tfSMSMessage, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE).add(jPanel1Layout.createSequentialGroup().add(cbSMStoEmailed,
        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 67, Short.MAX_VALUE).add(
        helpLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(cbSendPost, GroupLayout.PREFERRED_SIZE,
        185, GroupLayout.PREFERRED_SIZE).add(tfPostDescription, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)).addContainerGap());
		// The vertical order runs down the column with 5-pixel gaps after the toggles. The email
		// tab pane is fixed at 207 pixels high and the SMS text at 130, so these sizes, rather
		// than the window, set the panel's height.
		jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createSequentialGroup().addContainerGap().add(cbSendEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE).add(5, 5, 5).add(tfEmailFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
        tfSubject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(tbEmailMessage, GroupLayout.PREFERRED_SIZE,
        207, GroupLayout.PREFERRED_SIZE).add(cbSendSMS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(5, 5, 5).add(
        jPanel1Layout.createParallelGroup().add(cbSMStoEmailed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
        helpLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(5, 5, 5).add(tfSMSMessage,
        GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).add(cbSendPost).add(tfPostDescription).addContainerGap());

		// All four recipient tables get the same setup: empty label, empty add, remove, select and
		// load-record actions, and a list property key that dispatchEvent matches on.
		emailTable.setAddButtonAction(""); //$NON-NLS-1$
		emailTable.setLabelText(""); //$NON-NLS-1$
		emailTable.setPropertyKey("email_list"); //$NON-NLS-1$
		emailTable.setRemoveButtonAction(""); //$NON-NLS-1$
		emailTable.setSelectRecordAction(""); //$NON-NLS-1$
		emailTable.setLoadRecordAction(""); //$NON-NLS-1$

		jTabbedPane1.addTab("Email", emailTable); //$NON-NLS-1$

		smsTable.setAddButtonAction(""); //$NON-NLS-1$
		smsTable.setLabelText(""); //$NON-NLS-1$
		smsTable.setPropertyKey("sms_list"); //$NON-NLS-1$
		smsTable.setRemoveButtonAction(""); //$NON-NLS-1$
		smsTable.setSelectRecordAction(""); //$NON-NLS-1$
		smsTable.setLoadRecordAction(""); //$NON-NLS-1$

		jTabbedPane1.addTab("SMS", smsTable); //$NON-NLS-1$

		postTable.setAddButtonAction(""); //$NON-NLS-1$
		postTable.setLabelText(""); //$NON-NLS-1$
		postTable.setPropertyKey("post_list"); //$NON-NLS-1$
		postTable.setRemoveButtonAction(""); //$NON-NLS-1$
		postTable.setSelectRecordAction(""); //$NON-NLS-1$
		postTable.setLoadRecordAction(""); //$NON-NLS-1$

		jTabbedPane1.addTab("Post", postTable); //$NON-NLS-1$

		neitherTable.setAddButtonAction(""); //$NON-NLS-1$
		neitherTable.setLabelText(""); //$NON-NLS-1$
		neitherTable.setPropertyKey("neither_list"); //$NON-NLS-1$
		neitherTable.setRemoveButtonAction(""); //$NON-NLS-1$
		neitherTable.setSelectRecordAction(""); //$NON-NLS-1$
		neitherTable.setLoadRecordAction(""); //$NON-NLS-1$

		// The tab titles set here are replaced by the count methods once a list change event
		// arrives. Because those methods find tabs by component, reordering these tabs does not
		// break them.
		jTabbedPane1.addTab("Neither", neitherTable); //$NON-NLS-1$

		cbSendToSuppressed.setLabelText("Send to suppressed people"); //$NON-NLS-1$
		// The check box uses the same "forceSend" key that the access-rights handler watches.
		cbSendToSuppressed.setPropertyKey("forceSend"); //$NON-NLS-1$

		// The HTML wrapper lets the long explanation wrap inside the label's width.
		sendToSuppressedLabel.setText("<HTML> (who have requested to not be contacted for marketing purposes) </HTML>"); //$NON-NLS-1$
		sendToSuppressedLabel.setOpaque(true);
		sendToSuppressedLabel.setRequestFocusEnabled(false);

		GroupLayout thisLayout = new GroupLayout(this);
		this.setLayout(thisLayout);
		// The whole view is laid out in two sides: jPanel1 on the left at its preferred width, and
		// on the right a column of the suppressed check box, its explanation indented 3 pixels,
		// and the recipient tabs, which prefer 318 pixels and stretch to fill the remaining width.
		thisLayout.setHorizontalGroup(
        thisLayout.createParallelGroup().add(
        thisLayout.createSequentialGroup().add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
        thisLayout.createParallelGroup().add(
        thisLayout.createSequentialGroup().add(3, 3, 3).add(sendToSuppressedLabel, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)).add(
        thisLayout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED).add(
        thisLayout.createParallelGroup().add(
        GroupLayout.TRAILING,
        jTabbedPane1,
        GroupLayout.DEFAULT_SIZE,
        318,
        Short.MAX_VALUE).add(
        thisLayout.createSequentialGroup().add(cbSendToSuppressed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
        LayoutStyle.RELATED,
        137,
        Short.MAX_VALUE)))))
        .addContainerGap()));
		// Vertically, the right column uses gaps of 5 and 11 pixels and lets the recipient tabs
		// take spare height from a preferred 410. jPanel1 runs alongside it in parallel and may
		// grow without limit.
		thisLayout.setVerticalGroup(
        thisLayout.createParallelGroup().add(
        thisLayout.createSequentialGroup().addContainerGap().add(cbSendToSuppressed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
        5,
        5,
        5).add(sendToSuppressedLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(11, 11, 11).add(
        jTabbedPane1,
        GroupLayout.DEFAULT_SIZE,
        410,
        Short.MAX_VALUE)).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(10, 10, 10));
	}
	private void whatsThisIshServicesMouseClicked(MouseEvent evt) {
		URILauncher.openWhatsThisURL();
	}

	/** changes the tab titles when the message recipient counts change */
	public void dispatchEvent(CustomValueChangeEvent event) {
		// Only the four list keys are handled. Email, SMS and post counts come from the
		// controller's typed list getters, while the neither count is read by key and taken as 0
		// when the value is null.
		if (event != null) {
			if ("email_list".equals(event.getPropertyKey())) { //$NON-NLS-1$
				setEmailCount();
			} else if ("sms_list".equals(event.getPropertyKey())) { //$NON-NLS-1$
				setSMSCount();
			} else if ("post_list".equals(event.getPropertyKey())) {
				setPostCount();
			} else if ("neither_list".equals(event.getPropertyKey())) { //$NON-NLS-1$
				List list = (List) getViewController().getValueForKey("neither_list"); //$NON-NLS-1$
				setNeitherCount(list == null ? 0 : list.size());
			}
		}
	}
}

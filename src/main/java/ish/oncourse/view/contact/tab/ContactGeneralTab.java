/*
 * Builds the General tab of the contact editor. Tags run across the top. Below them, the left
 * column holds postal address, mobile phone, email, memberships, waiting list and custom fields,
 * and the right column holds the alert message, phones, web password, birth date, gender,
 * concessions and related contacts. Each block comes from its own private factory method and is
 * placed at explicit MigLayout cell coordinates, so the add order in the constructor does not
 * decide position. Each field built here names the record property it shows through a property
 * key.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.common.ResourcesUtil;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.CustomFieldsContainer;
import ish.view.components.LabelComponent;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.SmallComboAlternative;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class ContactGeneralTab extends JPanel 
{

    private static final long serialVersionUID = 1L;

    private static ImageIcon COG = ResourcesUtil
            .imageIcon("/resources/images/cog_very_small.png");

    private static ImageIcon COG_OVER = ResourcesUtil
            .imageIcon("/resources/images/cog_very_small_over.png");


	public ContactGeneralTab() 
	{
		setOpaque(false);
		
		TagsComponent tags = new TagsComponent();
		tags.setPropertyKey("taggingRelations");
		
		JPanel addressPanel = createAddressPanelWrapper();
		JPanel mobilePhoneWrapper = createMobilePhoneWrapper();
		JPanel emailWrapper = createEmailWrapper();

		SubrecordList<Membership> membershipsList = new SubrecordList<Membership>();
		PersistentObjectTableColumnModel membershipsListModel = new PersistentObjectTableColumnModel(
				Membership.class);

		// The columns read expiryDate and, through a dotted path, the product's name. The list is
		// given no add or remove action.
		membershipsListModel.addColumn(new PersistentObjectTableColumn(
				"expiryDate", "Expires"));
		membershipsListModel.addColumn(new PersistentObjectTableColumn(
				"product.name", "Name"));

		membershipsList.setObjectClass(Membership.class);
		membershipsList.setRemoveButtonAction(null);
		membershipsList.setAddButtonAction(null);
		membershipsList.setLabelText("Memberships");
		membershipsList
				.setTableModel(new PersistentObjectTableModel<Membership>(
						membershipsListModel));
		membershipsList.setPropertyKey("memberships");
		
		JPanel waitingListPanel = createWaitingListPanel();
		JPanel detailsPanel = createDetailsPanel();

		CustomFieldsContainer cutomFieldsComponent = new CustomFieldsContainer();

		// Rows run tags, address, mobile, email, then a growing row for memberships, then waiting
		// list, with 3-pixel gaps after the address, mobile and email rows. Custom fields go in
		// row 6, past the rows listed here. There are two equal growing fill columns split by 8
		// pixels, with no outer inset.
		this.setLayout(new MigLayout("wrap 2", "0" + "[grow, fill]8"
				+ "[grow, fill]" + "0",
				"0" + "[]" + "[]" + "3" + "[]" + "3" + "[]" + "3" + "[grow, fill]"
						+ "[]" + "0"));

		// Cell arguments are column, row, span x and span y, so the tags span both columns of row
		// 0.
		this.add(tags, "cell 0 0 2 1" + ", growx");
		
		this.add(addressPanel, "cell 0 1"
				+ ", growx, growy");
		this.add(mobilePhoneWrapper, "cell 0 2");
		this.add(emailWrapper, "cell 0 3");


		this.add(membershipsList, "cell 0 4" + ", growx"
				+ ", growy");
		this.add(waitingListPanel, "cell 0 5" + ", growx"
				+ ", growy");
		this.add(cutomFieldsComponent, "cell 0 6");

		// Details occupy column 1 from row 1 through row 5 (span 1 column, 5 rows), beside every
		// left-hand block except the tags and custom fields.
		this.add(detailsPanel, "cell 1 1 1 5" + ", growy");

	}

    /**
     * Column model for the concessions list in the details panel. It shows the concession type's
     * name through a dotted path, then the number and the expiry.
     */
    private PersistentObjectTableColumnModel createTableColumnModel()
    {
		PersistentObjectTableColumnModel tableColumnModel = new PersistentObjectTableColumnModel(
				StudentConcession.class);
		tableColumnModel.addColumn(new PersistentObjectTableColumn("concessionType.name",
				"Name"));
		tableColumnModel.addColumn(new PersistentObjectTableColumn("concessionNumber",
				"Number"));
		tableColumnModel.addColumn(new PersistentObjectTableColumn("expiresOn",
				"Expiry"));
		
		return tableColumnModel;
	}

	/**
	 * A left-aligned FlowLayout with zero gaps keeps the waiting-list label flush with the edge.
	 * The label is shown as a link whose action and suppress flag are looked up by the two keys.
	 */
	private JPanel createWaitingListPanel() 
	{
		JPanel wrapper = new JPanel();
		wrapper.setOpaque(false);
		
		LabelComponent waitingList = new LabelComponent();
		waitingList.setFont(StyleManager.EntryFieldFont);
		waitingList.setPropertyKey("waitinglist_course");
		waitingList.setShowLink(true);
		waitingList.setLinkActionKey("waitinglist_course_action");
		waitingList.setSuppressActionLinkKey("suppress_waitinglist_course_action");
		wrapper.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wrapper.add(waitingList);
		
		return wrapper;
	}

	private JPanel createEmailWrapper() 
	{
		JPanel emailWrapper = new JPanel();
		emailWrapper.setOpaque(false);

		SmallComboAlternative deliveryEmail = new SmallComboAlternative ();
		deliveryEmail.setPropertyKey("delivery_email") ;
		// The delivery control gets the allow and delivery-status property keys and their labels
		// as two arrays, given in matching order here.
		deliveryEmail.setPropertyKeys(new String []{"allowEmail", "deliveryStatusEmail"}, 
				new String [] {"accept email marketing material", "undeliverable"});
		
		JPanel emailp = createAddressPanel();
		// Frames the box with a 1-pixel line of near-black at alpha 15 out of 255, with 7 pixels
		// of padding inside on every side.
		emailp.setBorder(new CompoundBorder(
				new LineBorder(new Color(8,8,8,15), 1), new EmptyBorder(7, 7, 7, 7)));
		emailp.setBackground(new Color(8,8,8,8));
		
		TextFieldWithLabel email = new TextFieldWithLabel();
		email.setLabelText("Email");
		email.setPropertyKey("email");
		
		emailp.setLayout(new BorderLayout());
		emailp.add(email, BorderLayout.NORTH);
		
		// One column with no outer gaps: the delivery control sits in the first row, and the
		// framed box sits in a second row that fills and grows.
		emailWrapper.setLayout(new MigLayout("wrap 1" //$NON-NLS-1$
				, "0" + "[grow]" + "0" //$NON-NLS-1$
				, "0" + "[]" + "[fill, grow]" + "0")); //$NON-NLS-1$
		
		emailWrapper.add(deliveryEmail);
		emailWrapper.add(emailp, "growx");
		
		return emailWrapper;
	}

	/**
	 * Same structure as the email wrapper, bound to the SMS allow and delivery-status properties
	 * and to the mobilePhone field.
	 */
	private JPanel createMobilePhoneWrapper() 
	{
		JPanel mobileWrapper = new JPanel();
		mobileWrapper.setOpaque(false);

		SmallComboAlternative deliveryMessage = new SmallComboAlternative ();
		deliveryMessage.setPropertyKey("delivery_sms") ;
		deliveryMessage.setPropertyKeys(new String []{"allowSms", "deliveryStatusSms"}, 
						new String [] {"accept sms marketing material", 
										"undeliverable"});
		
		JPanel mobileP = createAddressPanel();
		mobileP.setBorder(new CompoundBorder(
						new LineBorder(new Color(8,8,8,15), 1), 
						new EmptyBorder(7, 7, 7, 7)));
		mobileP.setBackground(new Color(8,8,8,8));
		
		TextFieldWithLabel mobilePhone = new TextFieldWithLabel();
		mobilePhone.setLabelText("Mobile phone");
		mobilePhone.setPropertyKey("mobilePhone");
		
		mobileP.setLayout(new BorderLayout());
		mobileP.add(mobilePhone, BorderLayout.NORTH);
		
		mobileWrapper.setLayout(new MigLayout("wrap 1" //$NON-NLS-1$
						, "0" + "[grow]" + "0" //$NON-NLS-1$
						, "0" + "[]" + "[fill, grow]" + "0")); //$NON-NLS-1$
		
		mobileWrapper.add(deliveryMessage);
		mobileWrapper.add(mobileP, "growx");
		
		return mobileWrapper;
	}

	/**
	 * Same wrapper for postal delivery. Here the framed box keeps the full address panel built by
	 * createAddressPanel.
	 */
	private JPanel createAddressPanelWrapper() 
	{
		JPanel addressPanelWrapper = new JPanel();
		addressPanelWrapper.setOpaque(false);

		SmallComboAlternative deliveryPost = new SmallComboAlternative ();
		deliveryPost.setPropertyKey("delivery_post") ;
		deliveryPost.setPropertyKeys(new String []{"allowPost", "deliveryStatusPost"}, 
										new String [] {"accept postal marketing material",
										"undeliverable"});
		
		JPanel addressP = createAddressPanel();
		addressP.setBorder(new CompoundBorder(
										new LineBorder(new Color(8,8,8,15), 1), 
										new EmptyBorder(7, 7, 7, 7)));
		addressP.setBackground(new Color(8,8,8,8));
	
		addressPanelWrapper.setLayout(new MigLayout("wrap 1" //$NON-NLS-1$
								, "0" + "[grow]" + "0" //$NON-NLS-1$
								, "0" + "[]" + "[fill, grow]" + "0")); //$NON-NLS-1$
		
		addressPanelWrapper.add(deliveryPost);
		addressPanelWrapper.add(addressP, "growx");
		
		return addressPanelWrapper;
	}


	/**
	 * Three columns. Row 0 holds the street text area across all three. Row 1 holds suburb, state
	 * and postcode, with only the suburb column widening. Row 2 holds the country picker across
	 * all three. The first row takes any extra height.
	 */
	private JPanel createAddressPanel() 
	{
		JPanel addressPanel = new JPanel();
		addressPanel.setOpaque(false);
		
		TextAreaWithLabel address = new TextAreaWithLabel();
		// A minimum height of 87 pixels stops the layout squeezing the street area below that
		// size.
		address.setMinimumSize(new Dimension(10, 87));
		address.setLabelText("Address");
		address.setPropertyKey("street");

		TextFieldWithLabel suburb = new TextFieldWithLabel();
		suburb.setLabelText("Suburb");
		suburb.setPropertyKey("suburb");

		TextFieldWithLabel state = new TextFieldWithLabel();
		state.setLabelText("State");
		state.setPropertyKey("state");

		TextFieldWithLabel postCode = new TextFieldWithLabel();
		postCode.setLabelText("Postcode");
		postCode.setPropertyKey("postcode");
		
	 

		// The country is chosen from Country records and shown by their name property.
		ClairvoyanceField country = new ClairvoyanceField(Country.class);
		country.setPropertyKey("country");
		country.setDisplayFieldPropertyKey("name");
		country.setLabelText("Country");
		
		addressPanel
				.setLayout(new MigLayout(
						"wrap 3", "0"
								+ "[fill,grow]8[]8[]"
								+ "0", "0" + "[fill, grow][][]" + "0"));

		addressPanel.add(address, "span 3, growx");
		addressPanel.add(suburb, " growx");
		addressPanel.add(state);
		addressPanel.add(postCode);
		addressPanel.add(country, "span 3, growx");
		
		return addressPanel;
	}

	private JPanel createDetailsPanel() 
	{
		JPanel detailsPanel = new JPanel();
		detailsPanel.setOpaque(false);
		
		TextFieldWithLabel message = new TextFieldWithLabel();
		message.setPropertyKey("message");
		message.setLabelText("Message (alert for operator)");
		
		TextFieldWithLabel homePhone = new TextFieldWithLabel();
		homePhone.setLabelText("Home phone");
		homePhone.setPropertyKey("homePhone");
		
		TextFieldWithLabel fax = new TextFieldWithLabel();
		fax.setLabelText("Fax");
		fax.setPropertyKey("fax");
		
		TextFieldWithLabel workPhone = new TextFieldWithLabel();
		workPhone.setLabelText("Work phone");
		workPhone.setPropertyKey("workPhone");
		
		PasswordFieldWithLabel webPassword = new PasswordFieldWithLabel();
		webPassword.setPropertyKey("webPassword");
		webPassword.setLabelText("Web password");
		webPassword.setSize(new Dimension(100, 20));

		TextFieldWithLabel dob = new TextFieldWithLabel();
		dob.setPropertyKey("birthDate");
		dob.setLabelText("Date of birth");
		
		ComboBox cbGender = new ComboBox();
		cbGender.setPropertyKey("isMale");
		cbGender.setLabelText("Gender");

		SubrecordList<ContactRelation> contactRelationsList = new SubrecordList<ContactRelation>();
		PersistentObjectTableColumnModel contactRelationsListModel = new PersistentObjectTableColumnModel(
				ContactRelation.class);

		contactRelationsListModel.addColumn(new PersistentObjectTableColumn(
				"relation_prop", "Relation"));

		// Clicking a relation link follows its toContact path. Removing a row is set to delete it
		// from the database, unlike the attachments list in the details view.
		contactRelationsList.setWhenLinkClickedTraverseVia("toContact");
		contactRelationsList.setObjectClass(ContactRelation.class);
		contactRelationsList.setRemoveButtonDeletesFromDb(true);
		contactRelationsList
				.setTableModel(new PersistentObjectTableModel<ContactRelation>(
						contactRelationsListModel));
		contactRelationsList.setPropertyKey("related_contacts");
		
		
		
		SubrecordList<StudentConcession> concessionList = new SubrecordList<StudentConcession>();
    	
    	
    	concessionList.setObjectClass(StudentConcession.class);
    	concessionList.setLabelText("Concessions");
    	// Concessions are read through the contact's student relation via the dotted key.
    	concessionList.setPropertyKey("student.concessions");
    	concessionList.setTableModel(new PersistentObjectTableModel<StudentConcession>(
    			createTableColumnModel()));
		
		// An 18-pixel top inset, then rows for the message, three field pairs, and two growing
		// rows for concessions and relations.
		detailsPanel.setLayout(new MigLayout("wrap 2" //$NON-NLS-1$
				, "0" + "[grow, fill]8" + "[grow, fill]" + "0" //$NON-NLS-1$
				, "18" + "[]" + "[]" + "[]" + "[]" + "[grow, fill]" + "[grow, fill]" + "0")); //$NON-NLS-1$


		detailsPanel.add(message, "span 2,growx");
		
		
		// With wrap 2, these fill rows left then right: home and work phone, fax and web password,
		// then birth date and gender.
		detailsPanel.add(homePhone);
		detailsPanel.add(workPhone);
		detailsPanel.add(fax);
		detailsPanel.add(webPassword);
		detailsPanel.add(dob);
		detailsPanel.add(cbGender);

		detailsPanel.add(concessionList, "span 2, growx");
		detailsPanel.add(contactRelationsList, "span 2, growx");
		
		return detailsPanel;
	}
}

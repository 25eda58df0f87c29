/*
 * Merges two duplicate contacts into the first one through a Swing screen. The constructor
 * snapshots both contacts in a separate context and records the pair as a ContactDuplicate in the
 * controller's context. It then moves contact 2's student and tutor records and its to-many
 * relations onto contact 1 straight away. init lays out the details view of contact 1 beside a
 * four-column table, which update fills with each simple property whose values differ; a click on
 * either side copies that side's value onto contact 1. saveDiff deletes contact 2 and validates
 * every pending change, then either commits with a signature in contact 1's notes or rolls
 * everything back and rebuilds the table.
 */
package ish.oncourse.controller.deduplication;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactDuplicate;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Language;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.view.cell.TableHeader;
import ish.oncourse.view.contact.ContactDetailsView;
import ish.oncourse.view.contact.ContactHeaderSimple;
import ish.util.DateFormatter;
import ish.util.RuntimeUtil;
import ish.util.TimeFormatter;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;
import org.apache.log4j.Logger;

public class ContactDedupeController extends ViewController implements MouseListener  {
	
	private static final Logger logger = Logger.getLogger(ContactDedupeController.class);
	
	/**
	 * Shown in the arrow column when contact 1's value is the chosen one.
	 */
	private final Icon leftArrow = ResourcesUtil.imageIcon("/resources/images/leftArrow.png");
	
	/**
	 * Shown in the arrow column when contact 2's value is the chosen one; mouseClicked reads the
	 * current icon to decide which side a click on the arrow selects.
	 */
	private final Icon rightArrow = ResourcesUtil.imageIcon("/resources/images/rightArrow.png");
	
	/**
	 * Key of a flag kept on the controller, not on a contact; when true, the tutor's class list is
	 * filtered to classes that have not ended or have no end date.
	 */
	public final static String DISPLAY_CURRENT_CLASSES_FOR_TUTOR = "display_current_classes_for_tutor";
	
	/**
	 * Contact keys that getMergableProperties leaves out of every map, so they are neither
	 * compared in the table nor moved as relations.
	 */
	public final static List<String> skippedContactProperties;
		
	/**
	 * Student keys left out when the "student."-prefixed entries and the student relation map are
	 * built.
	 */
	public final static List<String> skippedStudentProperties;
	
	/**
	 * Tutor keys left out when the "tutor."-prefixed entries and the tutor relation map are built.
	 */
	public final static List<String> skippedTutorProperties;
	
	static {
		skippedContactProperties = new Vector<String>();
		skippedContactProperties.add("id");
		skippedContactProperties.add("student");
		skippedContactProperties.add("tutor");
		skippedContactProperties.add("isStudent");
		skippedContactProperties.add("isTutor");
		skippedContactProperties.add("isCompany");
		skippedContactProperties.add("contactName");
		skippedContactProperties.add("birthdate_as_string");	
		skippedContactProperties.add("contactDuplicate1");	
		skippedContactProperties.add("contactDuplicate2");		
		skippedContactProperties.add("id");
		skippedContactProperties.add("createdOn");
		skippedContactProperties.add("modifiedOn");
		skippedContactProperties.add("toContacts");
		skippedContactProperties.add("fromContacts");
		skippedContactProperties.add("willowId");
		skippedContactProperties.add("delivery_email");
		skippedContactProperties.add("delivery_sms");
		skippedContactProperties.add("delivery_post");
		
		skippedContactProperties.add("deliveryStatusEmail");
		skippedContactProperties.add("deliveryStatusSms");
		skippedContactProperties.add("deliveryStatusSms");
		skippedContactProperties.add("uniqueCode");
		skippedContactProperties.add("phones");
		skippedContactProperties.add("calendar_url");
		skippedContactProperties.add("webPassword");	
		    
		skippedStudentProperties = new Vector<String>();
		skippedStudentProperties.add("outcomes");
		skippedStudentProperties.add("id");
		skippedStudentProperties.add("willowId");
		skippedStudentProperties.add("createdOn");
		skippedStudentProperties.add("modifiedOn");
		skippedStudentProperties.add("concessionTypeObsolete");
		skippedStudentProperties.add("concessionNumberObsolete");

				
		skippedTutorProperties = new Vector<String>();
		skippedTutorProperties.add("id");
		skippedTutorProperties.add("willowId");
		skippedTutorProperties.add("createdOn");
		skippedTutorProperties.add("modifiedOn");			
    }
	
	/**
	 * Draws every column header as a left-aligned TableHeader with no sort indicator, taking the
	 * header value as its text.
	 */
	private DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer() {
		  private static final long serialVersionUID = 1L;
		
		  @Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				return new TableHeader((String) value, TableHeader.SORT_NONE, SwingConstants.LEFT, table);
			}		
	  };	
	
	/**
	 * This key and WARNING_LABEL are, with DISPLAY_CURRENT_CLASSES_FOR_TUTOR, the only keys that
	 * getValueForKey and setValueForKey keep on the controller instead of on contact 1.
	 */
	public final static String DIFFTABLE_DESC = "difftable_desc";
	public final static String WARNING_LABEL = "warning_label";
	
	/**
	 * Holds the pair being merged; getContact1 and getContact2 read through it, and because it
	 * lives in the controller's context it is committed or rolled back along with the merge.
	 */
	private ContactDuplicate contactdupe;
	
	private Difftable table;
	
	private DefaultTableModel model;

	/**
	 * Property key of each table row, kept in step with the model so that row index n in
	 * mouseClicked maps to the nth entry.
	 */
	private Vector<String> propertiesDisplayed;
	
	/**
	 * Details view of the merged contact; the enable methods show or hide its tabs.
	 */
	private ContactDetailsView main;
	
	/**
	 * Copies in a dedicated context that the merge never edits, so they keep each contact's values
	 * from before the relations were moved and before any choice was made.
	 */
	private Contact contact1Copy;
	private Contact contact2Copy;
	
	/**
	 * Date of the latest enrolment, or "never", worked out before the merge and used only in the
	 * frame title.
	 */
	private String contact1LastEnrolled;
	private String contact2LastEnrolled;
		
	/**
	 * Built once by getMergableProperties and shared by every instance; each maps a property key
	 * to the label shown in the Field column.
	 */
	private static LinkedHashMap<String, String> mergableProperties;
	private static LinkedHashMap<String, String> mergableContactRelationshipProperties;
	private static LinkedHashMap<String, String> mergableStudentRelationshipProperties;
	private static LinkedHashMap<String, String> mergableTutorRelationshipProperties;

	/**
	 *
	 * @param contact1 contact
	 * @param contact2 other contact
	 */
	public ContactDedupeController(Contact contact1, Contact contact2) 
	{
		
		// Both contacts are required: every later step reads values from both.
		if (contact1 == null || contact2 == null)
		{
			throw new IllegalArgumentException("Initialised merge controller with null param " + contact1 + " " + contact2);
		}
		
		// Local copies in a new dedicated context stay untouched when contact 1 and contact 2 are
		// edited in the controller's context.
		CayenneContext tempContext = ContextManager.getNewDedicatedContext();
		
 		this.contact1Copy = tempContext.localObject(contact1);
 		this.contact2Copy = tempContext.localObject(contact2);		
		
		// The duplicate record and the two contacts it points to are all in the controller's
		// context, so the relation moves and deletes below can be committed or rolled back as one
		// unit.
		this.contactdupe = ((org.apache.cayenne.CayenneContext) getContext()).newObject(ContactDuplicate.class);
		contactdupe.setFirstContact(getContext().localObject(contact1));
		contactdupe.setSecondContact(getContext().localObject(contact2));
		contactdupe.setCreatedByUser(getContext().localObject(LoginController.getCurrentUser()));
		contactdupe.setIsFalsePositive(Boolean.FALSE);
		contactdupe.setMatchScore(new Integer(0));
		
		// Read from the contacts passed in, so enrolments moved by mergeRelationships do not
		// change either date.
		contact1LastEnrolled = lastEnrolled(contact1);
		contact2LastEnrolled = lastEnrolled(contact2);
		
		// Must run before init, because update and the details view read contact 1 after contact
		// 2's records have been moved onto it.
		mergeRelationships();
		
		this.init();
	}
	
	/**
	 * Moves each element of the first object's to-many relation into the same relation on the
	 * second object, unless the second already holds it. Both lists are copied first so that
	 * removing and adding do not change the lists being walked. Callers pass contact 2 first, so
	 * items flow from contact 2 to contact 1.
	 */
	private void moveARelationship(PersistentObject toContact, PersistentObject fromContact, String relationName) {
		
		List firstList = new ArrayList((List)toContact.getValueForKey(relationName));
	 	List secondList = new ArrayList((List)fromContact.getValueForKey(relationName));
		
		Iterator ite = firstList.iterator();
		
		while (ite.hasNext()) {
	 		PersistentObject next = (PersistentObject)ite.next();	
	 		// An element already on the receiving side is left in place on the giving side, which
	 		// keeps the receiving list free of duplicates.
	 		if (!secondList.contains(next)) {
	 			toContact.removeValueForKey(relationName, next);
	 			fromContact.addValueForKey(relationName, next);
	 		}
	 	}		
	}
	
	/**
	 * Moves everything contact 2 owns onto contact 1 in the controller's context. Student and
	 * tutor roles are handled first, then links between the pair are removed, and then the
	 * remaining to-many contact relations are moved. Nothing is committed here; saveDiff commits
	 * or rolls it all back.
	 */
	private void mergeRelationships() {
		// When both have the role, each to-many relation of contact 2's student moves to contact
		// 1's student; contact 2's own Student row stays behind and is deleted in saveDiff. When
		// only contact 2 has the role, the whole Student record is reassigned instead.
		if (getContact1().getIsStudent() && getContact2().getIsStudent()) {
			for (String relationName : getStudentRelationshipProperties().keySet()) {
				if (getContact2().getStudent().getValueForKey(relationName) != null ) {					
					if (getContact2().getStudent().getValueForKey(relationName) instanceof List) {
						moveARelationship(getContact2().getStudent(), getContact1().getStudent(), relationName);
					}
				}
			}
			

		} else if (!getContact1().getIsStudent() && getContact2().getIsStudent()) {
			Student student = getContact2().getStudent();
			getContact2().setStudent(null);
			getContact1().setStudent(student);
			
		} else if (getContact1().getIsStudent() && !getContact2().getIsStudent()) {
			//nothing
		}
		
		if (getContact1().getIsTutor() && getContact2().getIsTutor()) {
			for (String relationName : getTutorRelationshipProperties().keySet()) {
				if (getContact2().getTutor().getValueForKey(relationName) != null ) {					
					if (getContact2().getTutor().getValueForKey(relationName) instanceof List) {
						moveARelationship(getContact2().getTutor(), getContact1().getTutor(), relationName);
					}
				}
			}
			

		} else if (!getContact1().getIsTutor() && getContact2().getIsTutor()) {
			Tutor tutor = getContact2().getTutor();
			getContact2().setTutor(null);
			getContact1().setTutor(tutor);
			
		} else if (getContact1().getIsTutor() && !getContact2().getIsTutor()) {
			//nothing
		}
		
		
		// A relation between contact 2 and contact 1 would link the merged contact to itself once
		// contact 2 is gone, so each such row is deleted rather than moved.
		Iterator ite = getContact2().getToContacts().iterator();
		while (ite.hasNext()) {
			ContactRelation contactRelation = (ContactRelation)ite.next();
			if (contactRelation.getToContact().equals(getContact1())) {
				getContext().deleteObject(contactRelation);
			}
		}
		
		ite = getContact2().getFromContacts().iterator();
		while (ite.hasNext()) {
			ContactRelation contactRelation = (ContactRelation)ite.next();
			if (contactRelation.getFromContact().equals(getContact1())) {
				getContext().deleteObject(contactRelation);
			}
		}		
		
		
		// Both directions of contact relations move from contact 2 to contact 1 after the links
		// between the pair have been removed.
		moveARelationship(getContact2(), getContact1(), "fromContacts");
		moveARelationship(getContact2(), getContact1(), "toContacts");		
		
		// Only values that are Lists are moved; the relation map can also hold to-one keys, whose
		// values are not Lists.
		for (String relationName : getContactRelationshipProperties().keySet()) {
			if (getContact2().getValueForKey(relationName) != null ) {					
				if (getContact2().getValueForKey(relationName) instanceof List) {
					moveARelationship(getContact2(), getContact1(), relationName);
				}
			}
		}		
	}
	
	/**
	 * Switches the fields and tabs that belong to the student role, firing access-right changes
	 * whose levels are swapped between the two branches, then revalidates.
	 */
	private void enableStudentEntry(boolean enabled) {
		if (enabled) {
			fireEvent(new AccessRightsChangeEvent(this, "student.concessionNumberObsolete", 4));
			fireEvent(new AccessRightsChangeEvent(this, "student.concessionTypeObsolete", 4));
			fireEvent(new AccessRightsChangeEvent(this, "isCompany", 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "student.concessionNumberObsolete", 0));
			fireEvent(new AccessRightsChangeEvent(this, "student.concessionTypeObsolete", 0));
			fireEvent(new AccessRightsChangeEvent(this, "isCompany", 4));
		}
		
		main.showEnrolmentTab(enabled);
		main.showAvetmissTab(enabled);
		
		processValidation();		
	}
	
	/**
	 * Same pattern for the tutor role: the start and finish date fields, then the resume and
	 * classes tabs.
	 */
	private void enableTutorEntry(boolean enabled) {
		if (enabled) {
			fireEvent(new AccessRightsChangeEvent(this, "tutor.dateStarted", 4));
			fireEvent(new AccessRightsChangeEvent(this, "tutor.dateFinished", 4));			
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "tutor.dateStarted", 0));
			fireEvent(new AccessRightsChangeEvent(this, "tutor.dateFinished", 0));		
		}
		
		main.showResumeTab(enabled);
		main.showClassesTab(enabled);
		
		processValidation();		
	}
	
	/**
	 * For a company the birth date, gender and first-name fields change access and the labels
	 * become "ABN" and "Company name"; otherwise they read "Tax file number" and "Last name".
	 */
	private void enableCompanyEntry(boolean enabled) {
		if (!enabled) {
			fireEvent(new AccessRightsChangeEvent(this, "birthDate", 4));
			fireEvent(new AccessRightsChangeEvent(this, "isMale", 4));
			fireEvent(new AccessRightsChangeEvent(this, "isStudent", 4));
			fireEvent(new AccessRightsChangeEvent(this, "firstName", 4));
			fireEvent(new CustomPropertyChangeEvent(this, "tfn",
					"label_changed", "Tax file number"));
			fireEvent(new CustomPropertyChangeEvent(this, "lastName",
					"label_changed", "Last name"));			
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "birthDate", 0));
			fireEvent(new AccessRightsChangeEvent(this, "isMale", 0));
			fireEvent(new AccessRightsChangeEvent(this, "isStudent", 1));		
			fireEvent(new AccessRightsChangeEvent(this, "firstName", 0));
			fireEvent(new CustomPropertyChangeEvent(this, "tfn",
					"label_changed", "ABN"));
			fireEvent(new CustomPropertyChangeEvent(this, "lastName",
					"label_changed", "Company name"));					
		}	
		
		processValidation();
	}
	
	@Override
	protected void init() 
	{
		ViewPanel panel = new ViewPanel(this);
		panel.setLayout(new BorderLayout());
		
		// These values are stored on the controller and read back through the property keys of the
		// labels and check box built below.
		setValueForKey(DIFFTABLE_DESC, "A pair of duplicate contacts has been found. <br>" +
				"The following fields differ between the two contacts. Please choose the field to retain. The merged contacts details appear to the far left.");
		setValueForKey(DISPLAY_CURRENT_CLASSES_FOR_TUTOR, true);
		setValueForKey(WARNING_LABEL,
				"Merging these contacts is final and cannot be undone.");

		ContactHeaderSimple header = new ContactHeaderSimple(this);
		main = new ContactDetailsView(this);
		
		panel.add(header, BorderLayout.NORTH);
		panel.add(main, BorderLayout.CENTER);
		
		ViewPanel centralPanel = new ViewPanel(this);
		centralPanel.setLayout(new BorderLayout());
		
		table = new Difftable();
		JScrollPane scroll = new JScrollPane(table);
		model = new DefaultTableModel();
		table.setModel(model);
		table.setCellSelectionEnabled(false);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.addMouseListener(this);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		// Fills the table before the labels and panels are assembled; the details view has already
		// been created, so refreshCustomComponents inside update has components to refresh.
		update();
		
		LabelComponent infoLabel = new LabelComponent();
		infoLabel.setPropertyKey(DIFFTABLE_DESC);
		infoLabel.setWrap(true);
		infoLabel.setFont(StyleManager.LabelFont);
		infoLabel.setBorder(new EmptyBorder(0, 0, 10, 0));
		

		LabelComponent warningLabel = new LabelComponent();
		warningLabel.setPropertyKey(WARNING_LABEL);
		warningLabel.setWrap(true);
		warningLabel.setForeground(Color.RED);
		warningLabel.setFont(StyleManager.LabelFont);
		warningLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		warningLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		warningLabel.setBorder(new EmptyBorder(5, 0, 0, 0));
		
		ViewPanel tablePanel = new ViewPanel(this);
		tablePanel.setLayout(new BorderLayout());
		tablePanel.setBorder(new EmptyBorder(5, 20, 5, 20));
		tablePanel.add(infoLabel, BorderLayout.NORTH);
		tablePanel.add(scroll, BorderLayout.CENTER);
		tablePanel.add(warningLabel, BorderLayout.SOUTH);
		
		centralPanel.add(panel, BorderLayout.WEST);
		centralPanel.add(tablePanel, BorderLayout.CENTER);
		
		setViewPanel(centralPanel, "CONTROL_PANEL_EDIT");
		
		super.init();
		
		// The sections follow contact 1's flags as they stand after mergeRelationships, so a role
		// that only contact 2 had is already enabled here.
		enableCompanyEntry(getContact1().getIsCompany());
		enableTutorEntry(getContact1().getIsTutor());
		enableStudentEntry(getContact1().getIsStudent());
		
		// A role that canRemoveStudentRole or canRemoveTutorRole refuses to drop has its check box
		// access changed so it cannot be cleared.
		if (getContact1().getIsStudent() && !getContact1().canRemoveStudentRole()) {
			fireEvent(new AccessRightsChangeEvent(this, "isStudent", 1));
		}
		
		if (getContact1().getIsTutor() && !getContact1().canRemoveTutorRole()) {
			fireEvent(new AccessRightsChangeEvent(this, "isTutor", 1));
		}
		
		filterClasses();
		
		// Previous and next navigation is switched off for the merge screen.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY",
				0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY",
				0));
		
		// The user must not add or delete items in the following views.
		fireEvent(new CustomPropertyChangeEvent(this, "attachmentInfos",
				"REMOVE_RECORD_ACTION_PROP", null));
		fireEvent(new CustomPropertyChangeEvent(this, "related_contacts",
				"REMOVE_RECORD_ACTION_PROP", null));
		fireEvent(new CustomPropertyChangeEvent(this, "attachmentInfos",
				"ADD_RECORD_ACTION_PROP", null));
		fireEvent(new CustomPropertyChangeEvent(this, "related_contacts",
				"ADD_RECORD_ACTION_PROP", null));
	}
	
	/**
	 * Sends the class-list filter expression to the tutor's classes view, or null for no filter,
	 * depending on the flag under DISPLAY_CURRENT_CLASSES_FOR_TUTOR.
	 */
	private void filterClasses() {
		if ((Boolean)getValueForKey(DISPLAY_CURRENT_CLASSES_FOR_TUTOR)) {
			fireEvent(new CustomPropertyChangeEvent(this, "tutor.courseClassRoles.courseClass", "expressionChanged", CourseClass.getExpressionForClassesWhichNotEndedOrHaveNoEndDate()));			
		} else {
			fireEvent(new CustomPropertyChangeEvent(this, "tutor.courseClassRoles.courseClass", "expressionChanged", null));			
		}		
	}
	
	/**
	 * Rebuilds the difference table from scratch. It is called from init and again after a
	 * rollback in saveDiff. For each mergeable simple property it also writes the default choice
	 * onto contact 1: the value from contact 1 when it has one, otherwise the value from contact
	 * 2.
	 */
	private void update() {
		
		// Rows are removed from the last to the first, so each index is still valid when it is
		// removed.
		for (int i = this.model.getRowCount() - 1; i >= 0; i--) {
			logger.debug("i = " + i);
			this.model.removeRow(i);
		}
		this.table.cleanRenderers();
		this.propertiesDisplayed = new Vector<String>();
		
		
		// Fewer than three columns means this is the first call, so the four columns and their
		// header renderers are created; later calls only refresh the two name headers.
		if (this.table.getColumnCount() < 3) {
			this.model.addColumn("Field");
			this.model.addColumn("Contact 1: " + getContact1().getName());
			this.model.addColumn("");
			this.model.addColumn("Contact 2: " + getContact2().getName());
			table.getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
			table.getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
			table.getColumnModel().getColumn(2).setHeaderRenderer(headerRenderer);
			table.getColumnModel().getColumn(3).setHeaderRenderer(headerRenderer);
		} else {
			table.getColumnModel().getColumn(1).setHeaderValue("Contact 1: " + getContact1().getName());
			table.getColumnModel().getColumn(3).setHeaderValue("Contact 2: " + getContact2().getName());
			this.table.getTableHeader().repaint();
		}

		// i counts the rows actually added. It is raised exactly once before each addRow, so the
		// renderer row indexes, the model rows and propertiesDisplayed stay aligned. For example,
		// if firstName is equal and lastName differs, firstName gets no row and lastName becomes
		// row 0.
		int i = 0;
		for (String property : getMergableProperties().keySet()) {
			Class type = Contact.getDataTypeForKey(property);
			Object value1 = contact1Copy.getValueForKey(property);
			if (value1 == null) {
				// A null in the snapshot for a student or tutor key can mean contact 1 had no such
				// record; the record may then have come from contact 2 through mergeRelationships,
				// so the value is read from live contact 1.
				if (property.startsWith("student") && contact1Copy.getStudent() == null) {
					value1 = getContact1().getValueForKey(property);
				} else if (property.startsWith("tutor") && contact1Copy.getTutor() == null) {
					value1 = getContact1().getValueForKey(property);
				}
			}
			Object value2 = getContact2().getValueForKey(property);			
			// When both sides are empty the property is cleared on contact 1 and gets no row.
			if (value1 == null && value2 == null) {
				setValueForKey(property, null);
				continue;
			}
			if ((type == Integer.class || type == Date.class || type == String.class 
					|| type == BigDecimal.class || type == Long.class || type == Boolean.class || type == Language.class || type == Country.class) ) {
				//if one is null then keep the one that isn't.
				if (value1 == null) {			
					setValueForKey(property, value2);
					this.table.setCellRenderer(i, 0, new DifftableRenderer());
					this.table.setCellRenderer(i, 1, new DifftableRenderer(false));
					this.table.setCellRenderer(i, 2, new DifftableRenderer(rightArrow));
					this.table.setCellRenderer(i, 3, new DifftableRenderer(true));
					i++;
					addRow(property, null, value2);
					continue;
				} else {
					//first isn't null
					setValueForKey(property, value1);
				}
				
				// Dates are compared with compareTo, so only the instant decides whether a row is
				// shown; other types use equals. A row is added only when the values differ, with
				// contact 1's value chosen by default.
				if (value1 instanceof Date) { 
					if (value2 != null) {
						if (((Date)value1).compareTo((Date)value2) != 0) {
							this.table.setCellRenderer(i, 0, new DifftableRenderer());
							this.table.setCellRenderer(i, 1, new DifftableRenderer(true));
							this.table.setCellRenderer(i, 2, new DifftableRenderer(leftArrow));
							this.table.setCellRenderer(i, 3, new DifftableRenderer(false));
							i++;
							addRow(property, value1, value2);	
						}
					} else {
						this.table.setCellRenderer(i, 0, new DifftableRenderer());
						this.table.setCellRenderer(i, 1, new DifftableRenderer(true));
						this.table.setCellRenderer(i, 2, new DifftableRenderer(leftArrow));
						this.table.setCellRenderer(i, 3, new DifftableRenderer(false));
						i++;
						addRow(property, value1, value2);							
					}
				} else {
					if (!value1.equals(value2))  {
						this.table.setCellRenderer(i, 0, new DifftableRenderer());
						this.table.setCellRenderer(i, 1, new DifftableRenderer(true));
						this.table.setCellRenderer(i, 2, new DifftableRenderer(leftArrow));
						this.table.setCellRenderer(i, 3, new DifftableRenderer(false));
						i++;
						addRow(property, value1, value2);	
					}
				}
			}
		}
		
		// The Field and arrow columns are capped at fixed widths, and the two value columns share
		// the rest.
		this.table.getColumnModel().getColumn(0).setPreferredWidth(90);
		this.table.getColumnModel().getColumn(2).setPreferredWidth(39);  
		this.table.getColumnModel().getColumn(0).setMaxWidth(90);
		this.table.getColumnModel().getColumn(2).setMaxWidth(39);		  	
		
		refreshCustomComponents();
		setFrameTitle(this);
	}
	
	/**
	 * Appends one row and its key. Values with a choices map are shown as their choice text, and
	 * birth dates are formatted; the arrow column starts empty because its renderer draws the
	 * icon.
	 */
	private void addRow(String property, Object value1, Object value2) {

		Map choices = Contact.getChoicesForKey(Contact.class, property);
		if (choices != null) {
			if (value1 != null) {
				value1 = Contact.getChoiceForValue(value1, choices);
			}
			if (value2 != null) {
				value2 = Contact.getChoiceForValue(value2, choices);
			}
		}
		
		if (property.equals("birthDate")) {
			if (value1 != null) {
				value1 = DateFormatter.formatDate((Date)value1);
			}
			if (value2 != null) {
				value2 = DateFormatter.formatDate((Date)value2);
			}			
		}
		// The Field column shows the label from getMergableProperties, not the raw key.
		this.model.addRow(new Object[] {getMergableProperties().get(property), value1, null, value2});			
		this.propertiesDisplayed.add(property);
	}
	
	@Override
	public void setFrameTitle(ViewController caller) {
		
		// With no frame there is nothing to title.
		if (getFrame() == null) {
			return;
		}
		
		// Falls back to "Loading..." until the snapshot and the duplicate record exist.
		if (contact1Copy == null || getContact2() == null) {
			getFrame().setTitle("Loading...");
			return;
		}
		
		// Produces "Comparing student <name> (last enrolled: <date>) with <name>", where the
		// student part and date appear only for a side whose snapshot has a student record.
		String title = "Comparing ";
		
		if (contact1Copy != null) {		
			if (contact1Copy.getStudent() != null) {
				title += "student " + contact1Copy.getFullName() + " (last enrolled: " + contact1LastEnrolled +  ") ";
			} else {
				title += contact1Copy.getFullName() + " ";
			}
		}
		
		String title2 = "with ";

		if (contact2Copy != null) {
			if (contact2Copy.getStudent() != null) {
				title2 += "student " + contact2Copy.getFullName() + " (last enrolled: " + contact2LastEnrolled + ") ";
			} else {
				title2 += contact2Copy.getFullName() + " ";
			}
		}
		
		getFrame().setTitle(title + title2);
	}
	
	@Override
	public String getPreferenceIdentifier() {
		return "dedupe.contact";
	}
	
	/**
	 * Turns a click into a choice for that row. Column 0 chooses nothing. Column 1 or 3 picks that
	 * contact. A click on the arrow column picks the side opposite to the one the arrow marks, so
	 * clicking it repeatedly toggles between the two sides.
	 */
	@Override
	public void mouseClicked(MouseEvent mouseevent) {
		Point point = mouseevent.getPoint();
		int rowIndex = table.rowAtPoint(point);
		int colIndex = table.columnAtPoint(point);

		// The row index maps to a key through propertiesDisplayed, which update and addRow keep
		// parallel to the model rows.
		String property = this.propertiesDisplayed.get(rowIndex);

		logger.debug("row : " + rowIndex + " col: " + colIndex + " key : " + property);
		
		if (colIndex != 0) {
			if (colIndex == 1 || (colIndex == 2 && (((DifftableRenderer) this.table
					.getCellRenderer(rowIndex, 2)).getIcon() == rightArrow))) {
				//user has chosen the first contact

				this.table.setCellRenderer(rowIndex, 1, new DifftableRenderer(true));
				this.table.setCellRenderer(rowIndex, 2, new DifftableRenderer(leftArrow));
				this.table.setCellRenderer(rowIndex, 3, new DifftableRenderer(false));
				
				// Contact 1's value is taken from the unedited snapshot, because the live contact
				// 1 may already hold contact 2's value from an earlier choice.
				Object chosen = contact1Copy.getValueForKey(property);
				if (chosen == null && ((property.startsWith("student") && contact1Copy.getStudent() == null)
						|| (property.startsWith("tutor") && contact1Copy.getTutor() == null))) {
					// The record came over from contact 2, so its unedited values are in that copy.
					chosen = contact2Copy.getValueForKey(property);
				}
				setValueForKey(property, chosen);
				if (property.equals("email")) {
					//the web password is taken together with the email
					setValueForKey("webPassword", contact1Copy.getValueForKey("webPassword"));
				}
			} else if ((colIndex == 3 || (colIndex == 2 && (((DifftableRenderer) this.table
					.getCellRenderer(rowIndex, 2)).getIcon() == leftArrow)))) {
				//user has chosen the second contact
				
				this.table.setCellRenderer(rowIndex, 1, new DifftableRenderer(false));
				this.table.setCellRenderer(rowIndex, 2, new DifftableRenderer(rightArrow));
				this.table.setCellRenderer(rowIndex, 3, new DifftableRenderer(true));				

				// Contact 2 is read live, because its simple properties are never edited during
				// the merge.
				setValueForKey(property, getContact2().getValueForKey(property));				
				if (property.equals("email")) {
					//the web password is taken together with the email
					setValueForKey("webPassword", getContact2().getValueForKey("webPassword"));
				}
			}			
		}
		
		
		
		
		// Fired for every click, including column 0, so the details view re-reads the property
		// from contact 1.
		fireEvent(new CustomValueChangeEvent(this, property));
		this.table.repaint();

	}
	
	@Override
	public void mousePressed(MouseEvent mouseevent) {
	}
	
	@Override
	public void mouseReleased(MouseEvent mouseevent) {
	}
	
	@Override
	public void mouseEntered(MouseEvent mouseevent) {
	}
	
	@Override
	public void mouseExited(MouseEvent mouseevent) {
	}	
	
	@Override
	public Map<String, ?> getChoicesForKey(String property) {
		// Returns an empty map when contact 1 cannot be read; otherwise the Contact class supplies
		// the choices.
		if (getContact1() == null) {
			return Collections.EMPTY_MAP;
		}

		return PersistentObject.getChoicesForKey(Contact.class, property);
	}
	
	private Contact getContact1() {
		return contactdupe.getFirstContact();
	}

	private Contact getContact2() {
		return contactdupe.getSecondContact();
	}
	
	@Override
	public DefaultFormatter getFormatterForKey(String property) {

		return PersistentObject.getDefaultFormatterForKey(Contact.class, property);
	}
	
	/**
	 * Save runs the merge; cancel and every other control go to the superclass. Events whose
	 * source is not a CustomComponent are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent ace) {
		logger.debug("actionPerformed executed event: " + ace);

		if (ace.getSource() instanceof CustomComponent) {

			CustomComponent comp = (CustomComponent) ace.getSource();

			if ("CONTROL_PANEL_CANCEL_PROPERTY"
					.equals(comp.getPropertyKey())) {				
				super.actionPerformed(ace);				
			} else if ("CONTROL_PANEL_SAVE_PROPERTY"
					.equals(comp.getPropertyKey())) {

				saveDiff();

			} else {

				super.actionPerformed(ace);
			}
		}
	}
	
	public void saveDiff() {
		// Contact 2 is deleted before validation so its delete rules are checked together with
		// every other pending change of the merge. Its own student and tutor rows, left when both
		// contacts had the role, go with it.
		if (getContact2().getStudent() != null) {
			getContext().deleteObject(getContact2().getStudent());
		}
		if (getContact2().getTutor() != null) {
			getContext().deleteObject(getContact2().getTutor());
		}
		getContext().deleteObject(getContact2());
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY",
				1));
		// Every uncommitted object in the context is checked: deleted ones with their delete
		// rules, all others with their save rules. This covers the moved relations, contact 1's
		// edits and the new duplicate record.
		ValidationResult result = new ValidationResult();
		
		for (PersistentObject object : (Collection<PersistentObject>) (Collection) getContext().uncommittedObjects()) {
			if (object.getPersistenceState() == PersistenceState.DELETED) {
				object.validateForDelete(result);
			} else {
				object.validateForSave(result);
			}
		}
		
		// The errors are joined with <br> into one message.
		if (result.hasFailures()) {
			String failuresList = "";
			for(int i=0; i<result.getFailures().size(); i++) {
				failuresList += result.getFailures().get(i).getError() + "<br>";				
			}
			
			getFrame().createModalDialog("The contacts cannot be merged:<br>" + failuresList);
			
			// Rolling back discards every pending change in the context, including the relation
			// moves made by the constructor, the deletions above and the duplicate record. update
			// then only rebuilds the table; it does not move relations again.
			getContext().rollbackChanges();
			update();
			
			
		} else {
			// Adds a line to contact 1's notes, for example existing notes, a line separator, then
			// "Merged by <first> <last> on <date> <time>"; empty notes become an empty string
			// first.
			String owner = getContact1().getNotes() == null ? "" : getContact1().getNotes();
			String ownerSig = owner + RuntimeUtil.LINE_SEPARATOR + "Merged by " + LoginController.getCurrentUser().getFirstName() + " " + LoginController.getCurrentUser().getLastName() + " on " + DateFormatter.formatDate(new Date(), true) + " " + TimeFormatter.formatTime(new Date()); 
			getContact1().setNotes(ownerSig);		

			// One commit writes the merged contact 1, the deletion of contact 2 and the duplicate
			// record together.
			getContext().commitChanges();			
						
			// Open contact lists are refreshed so the deleted contact 2 disappears from them.
			updateLists();
			getFrame().createModalDialog("Contacts successfully merged.");
			dispose();
		}
	}
		
	/**
	 * Builds a label from a property key. Three keys have fixed labels. Any other key has its
	 * first character upper-cased, a space put before each later capital, and each later capital
	 * lower-cased, so "lastName" becomes "Last name". A key with no capitals only gains a capital
	 * first letter, so "student.tag_prop" becomes "Student.tag_prop".
	 */
	private static String formatPropertyForDisplay(String definition) {
		
		if (definition.equals("isMale")) {
			return "Gender";
		}

		if (definition.equals("isStillAtSchool")) {
			return "Still at school";
		}
		
		if (definition.equals("isOverseasClient")) {
			return "Overseas";
		}		
		
		StringBuffer s=new StringBuffer();
		int length = definition.length();
		for (int i=0 ; i<length ; i++) {
			char c = definition.charAt(i);
			if (i == 0) {
				s.append(Character.toUpperCase(c));
			} else {
				if (Character.isUpperCase(c)) {
					s.append(" ");
				}
				s.append(Character.toLowerCase(c));
			}
		}
		return s.toString();
		
	}
	
	/**
	 * Each of these accessors first calls getMergableProperties, which builds all four maps on
	 * first use, so the map returned is never null.
	 */
	public static Map<String, String> getContactRelationshipProperties() {
		getMergableProperties();
		return mergableContactRelationshipProperties;
	}	
	
	public static Map<String, String> getStudentRelationshipProperties() {
		getMergableProperties();
		return mergableStudentRelationshipProperties;
	}
	
	public static Map<String, String> getTutorRelationshipProperties() {
		getMergableProperties();
		return mergableTutorRelationshipProperties;
	}
	
	/**
	 * Lazily sorts the Contact, Student and Tutor property keys into the simple-property map and
	 * three relation maps, by whether the key's data type is a PersistentObject. Student and tutor
	 * simple keys are stored with a "student." or "tutor." prefix, so contact 1 resolves them as
	 * paths. For example, Student's isOverseasClient becomes "student.isOverseasClient" with the
	 * label "Overseas".
	 */
	public static Map<String, String> getMergableProperties() {
		if (mergableProperties == null) {
			
			//Ensure stable order: keep the order in which the properties are listed.
			mergableProperties = new LinkedHashMap<String, String>();
			// LinkedHashMap keeps the order in which the keys are put in, which is the order of
			// the table rows and of the relation moves.
			mergableContactRelationshipProperties = new LinkedHashMap<String, String>();
			mergableStudentRelationshipProperties = new LinkedHashMap<String, String>();
			mergableTutorRelationshipProperties = new LinkedHashMap<String, String>();
			
			Iterator ite = Contact.allPropertyKeys.iterator();
			
			while (ite.hasNext()) {
				String property = (String)ite.next();
				Class type = Contact.getDataTypeForKey(property);
				if (skippedContactProperties.contains(property)) {
					continue;
				}
				// A key with no data type is logged and left out of every map.
				if (type == null) {
					logger.warn("missed " + property + " in contact");
				} else {
					if (PersistentObject.class.isAssignableFrom(type)) {
						mergableContactRelationshipProperties.put(property, formatPropertyForDisplay(property));
					} else if (!PersistentObject.class.isAssignableFrom(type)) {
						mergableProperties.put(property, formatPropertyForDisplay(property));						
					}
				}
			}
			
			ite = Student.allPropertyKeys.iterator();
			
			while (ite.hasNext()) {
				String property = (String)ite.next();
				Class type = Student.getDataTypeForKey(property);
				if (skippedStudentProperties.contains(property)) {
					continue;
				}
				if (type == null) {
					logger.warn("missed " + property + " in student");
				} else {
					if (PersistentObject.class.isAssignableFrom(type)) {
						mergableStudentRelationshipProperties.put(property, formatPropertyForDisplay(property));
					} else if (!PersistentObject.class.isAssignableFrom(type)) {
						if (skippedStudentProperties.contains(property)) {
							continue;
						}
						// The prefixed key is what update reads from both contacts and what
						// mouseClicked writes back through setValueForKey.
						mergableProperties.put("student." + property, formatPropertyForDisplay(property));
					}					
				}
			}
			
			// Tutor keys come from Tutor._PropertyKeys, unlike the Contact and Student loops,
			// which use allPropertyKeys.
			ite = Tutor._PropertyKeys.iterator();
			
			while (ite.hasNext()) {
				String property = (String)ite.next();
				Class type = Tutor.getDataTypeForKey(property);
				if (skippedTutorProperties.contains(property)) {
					continue;
				}
				if (type == null) {
					logger.warn("missed " + property + " in tutor");
				} else {
					if (PersistentObject.class.isAssignableFrom(type)) {
						mergableTutorRelationshipProperties.put(property, formatPropertyForDisplay(property));
					} else if (!PersistentObject.class.isAssignableFrom(type)) {
						if (mergableProperties.containsKey(property)) {
							continue;
						}						
						mergableProperties.put("tutor." + property, formatPropertyForDisplay(property));
					}
				}
			}			
			
			// Tag keys are added to each relation map by hand, with labels produced by the same
			// formatting.
			mergableContactRelationshipProperties.put("tag_prop", formatPropertyForDisplay("tag_prop"));
			mergableStudentRelationshipProperties.put("student.tag_prop", formatPropertyForDisplay("student.tag_prop"));
			mergableTutorRelationshipProperties.put("tutor.tag_prop", formatPropertyForDisplay("tutor.tag_prop"));			
		}
		
		return mergableProperties;
	}
	
	/**
	 * Asks every open ContactListController to reload its list.
	 */
	private void updateLists() {
		Iterator ite = controllerManager().getListControllersOfType(
				ContactListController.class).iterator();

		while (ite.hasNext()) {
			ContactListController contactListController = (ContactListController) ite
					.next();
			contactListController.updateList();
		}

	}
	
	/**
	 * Gives the name for a Country or Language and null for any other object, including null.
	 */
	public static String getDisplayValue(PersistentObject po) {
		if (po instanceof Country) {
			return ((Country)po).getName();
		} 
		if (po instanceof Language) {
			return ((Language)po).getName();
		}
		return null;
	}
	
	/**
	 * After the superclass stores the value, unticking a role that canRemoveStudentRole or
	 * canRemoveTutorRole refuses is answered with a dialog instead of hiding that role's sections.
	 * Any other change of the role flags switches them on or off, and the class-filter flag
	 * re-sends the filter.
	 */
	@Override
	public void valueChanged(CustomComponentInterface comp, Object value) {
		super.valueChanged(comp, value);
		
		if ("isStudent".equals(comp.getPropertyKey())) {
			if (value != null ) {
				if (value == Boolean.FALSE && !getContact1().canRemoveStudentRole()) {
					getFrame().createModalDialog("You cannot remove student role, one of merged contacts is enrolled in some class.");
				} else {
					enableStudentEntry((Boolean)value);
				}
			}
		} else if ("isTutor".equals(comp.getPropertyKey())) {
			if (value != null ) {
				if (value == Boolean.FALSE && !getContact1().canRemoveTutorRole()) {
					getFrame().createModalDialog("You cannot remove tutor role, one of merged contacts is teaching classes.");
				} else {
					enableTutorEntry((Boolean)value);
				}
			}
		} else if (DISPLAY_CURRENT_CLASSES_FOR_TUTOR.equals(comp.getPropertyKey())) {
			filterClasses();
		}		
	}
	
	/**
	 * Apart from the three controller keys, every key is read from contact 1, so the details view
	 * shows and edits the merged result directly.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (DISPLAY_CURRENT_CLASSES_FOR_TUTOR.equals(key) || DIFFTABLE_DESC.equals(key) || WARNING_LABEL.equals(key)) {
			return super.getValueForKey(key);
		}
		
	    return getContact1().getValueForKey(key);
	}
	
	/**
	 * Writes onto contact 1 unless the key is one of the three kept on the controller.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if (DISPLAY_CURRENT_CLASSES_FOR_TUTOR.equals(key) || DIFFTABLE_DESC.equals(key) || WARNING_LABEL.equals(key)) {
			super.setValueForKey(key, value);
			return;
		}
		
		// A related object, for example a Country taken from contact 2 or from a snapshot copy, is
		// swapped for the same record in contact 1's context, because contact 1 can only refer to
		// objects from its own context.
		if (value instanceof PersistentObject) {
			value = getContact1().getObjectContext().localObject(((PersistentObject)value).getObjectId(), null);
		}
		
		// A value is written only when it differs, so re-choosing the current value adds no
		// change, and null over null is skipped.
		if (getContact1().getValueForKey(key) == null) {
			if (value != null) {
				getContact1().setValueForKey(key, value);	
			}
			
		} else {
			if (!getContact1().getValueForKey(key).equals(value)) { 
				getContact1().setValueForKey(key, value);
			}			
		}
	}
	
	/**
	 * Formats the creation date of the latest enrolment of a student contact, and returns "never"
	 * for a non-student or a student with no enrolments.
	 */
	private String lastEnrolled(Contact c) {
		if (c.getIsStudent()) {
			if (c.getStudent().getEnrolments() != null && c.getStudent().getEnrolments().size() != 0) {
				Date maxDate = null;
				
				for (Enrolment e : c.getStudent().getEnrolments()) {
					// The first enrolment seeds maxDate, and any later creation date replaces it,
					// so after the loop it holds the newest one.
					if (maxDate == null || maxDate.before(e.getCreatedOn())) {
						maxDate = e.getCreatedOn();
					}
				}
				return DateFormatter.formatDate(maxDate);
			}
		}
		
		return "never";
	}
}

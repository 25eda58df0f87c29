/*
 * Drives the contact list window: it sets up the list view and table columns, offers predefined
 * filter nodes for companies, students and tutors, lists the properties the find dialog can search
 * on, and builds the cog menu whose actions work on the highlighted contacts. Most behaviour comes
 * through overrides that the TaggableListController base calls, so the order in which they run is
 * set there; init installs the OutputList panel before handing over to super.init. Subclasses such
 * as StudentListController and TutorListController change which filter nodes start selected, and
 * the tutor list also gets a pay generation item.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.deduplication.ContactDedupeController;
import ish.oncourse.controller.find.FindRelatedRecordsController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.print.Report;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.OutputList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

public class ContactListController extends TaggableListController<Contact> {

	private static final Logger logger = Logger.getLogger(ContactListController.class);

	/**
	 * Labels of the predefined filter nodes; getCustomDisplayNodesForKey matches keys against
	 * them, and getSavedFinds hides saved finds that carry the same names.
	 */
	private static final String CompaniesPredefinedFilterLabel = "Companies";
	private static final String StudentsPredefinedFilterLabel = "Students";
	private static final String TutorsPredefinedFilterLabel = "Tutors";	

	/**
	 * Built on the first call to getCustomSearchNodeKeys and then reused as an unmodifiable list.
	 */
	private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;
    private List<ListViewTreeNode.ListFilterDisplayNode>  companiesSavedFindTreeNodes;
	private List<ListViewTreeNode.ListFilterDisplayNode>  studentsSavedFindTreeNodes;
	private List<ListViewTreeNode.ListFilterDisplayNode>  tutorsSavedFindTreeNodes;
	
	private Expression additionalExpression;	
	
	@Override
	public List<JMenuItem> getCogMenuItems() {
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

		// The count is read once, so every label and enabled state reflects the highlight when the
		// menu is built; e.g. 1 gives "Send message to 1 contact" and 3 gives "contacts".
		final int recordsCount = highlightedRecordsCount();
		
		JMenuItem item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				specialMassMessage();
			}
		}, null );
        item.setEnabled(recordsCount > 0);
        item.setText("Send message to " + recordsCount + " contact" + (recordsCount != 1 ? "s" : ""));
		menuItems.add(item);
		// A null entry sits between groups; the final loop skips nulls.
		menuItems.add(null);
        
        item = new CogItem(new IActionStrategy() {
        	public void execute(EventObject e) {
        		specialDeDupe();
			}
        }, KeyCode.SPECIAL_DE_DUPE );
		// Merging takes exactly two records; with 1 or 3 highlighted the item stays disabled.
		item.setEnabled(recordsCount == 2);
		item.setText("Merge 2 selected contacts");
        menuItems.add(item);
        

        item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				specialFindRelated();
			}
		}, null );
		item.setEnabled(recordsCount > 0);
       		
		item.setText("Find records related to " + recordsCount + " selected contacts.");
        
		menuItems.add(item);
        
        // Only the tutor list subclass gets the pay generation item.
        if(this instanceof TutorListController){
        	menuItems.add(null);
        	boolean contactsSelected = recordsCount > 0;
        	
        	item = new CogItem(new IActionStrategy() {
    			public void execute(EventObject e) {
    				generatePayslips();				
    			}
    		}, null );
    		item.setEnabled(contactsSelected);
    		
    		item.setText("Generate tutor pay for " + recordsCount + " tutor" + (recordsCount != 1 ? "s" : "") + "...");
    		
    		menuItems.add(item);
        }
        
        // common part of actions items
        for (JMenuItem actionItem : menuItems) {
			// Each real item gets its action named after its visible text, and this controller is
			// registered as its listener.
			if (actionItem != null) {
				((PermissibleAction)actionItem.getAction()).setName(actionItem.getText());
				actionItem.addActionListener(this);
			}
		}

        return menuItems;
	}
	
	private void generatePayslips(){
		new PayslipGenerationDialogController(this);
	}

	@Override
	protected String[] getPrefetches(){
		// Relationships fetched together with the contacts; the student.studentNumber column and
		// the student and tutor find properties traverse them.
		return new String[]{"student", "tutor"};
	}
	
	public ContactListController(CayenneContext context, SavedFind find) {
		super(Contact.class, context, true, true, true, find);		
	}


	public ContactListController() {
		super(Contact.class, true, true, true);
	}
	
	public ContactListController(SavedFind find){
		super(Contact.class, find);
	}

		
	@Override
	public void init()
	{
		// The view panel is set before super.init runs.
		setViewPanel(new OutputList(this),
				"CONTROL_PANEL_NONE");
		
		super.init();
	}

	@Override
	public Expression getBaseQueryFilter() {
		return additionalExpression;
	}
	
    
    private void specialDeDupe()
    {
		// Rechecked here because the highlight may have changed since the cog menu was built.
		if(highlightedRecords().size() != 2)
		{
			this.getFrame().createModalDialog("There must be exactly two students selected.");
			return;
		}	
		
		Contact contact1 = highlightedRecords().get(0);
		Contact contact2 = highlightedRecords().get(1);
		
		// Both contacts must have the same isCompany value; a company and a person are not merged.
		if(contact1.getIsCompany() != contact2.getIsCompany()){
			this.getFrame().createModalDialog("You cannot merge company with a person.");
		} else {
			
			//check for possible duplication errors 
			// - duplicated enrolments on the same course class
			Student student1 = null, student2 = null;
			// Only when both contacts are students, every pair of valid enrolments is compared by
			// course class unique code, and the first shared class stops the merge with a dialog
			// naming that code; e.g. both enrolled in a class coded ABC-1 stops here.
			if(contact1.getIsStudent() && contact2.getIsStudent()){
				student1 = contact1.getStudent();
				student2 = contact2.getStudent();
				
				for(Enrolment enrolment1 : student1.getValidEnrolments()){
					
					for(Enrolment enrolment2 : student2.getValidEnrolments()){
						
						if(enrolment1.getCourseClass().getUniqueCode().equals(enrolment2.getCourseClass().getUniqueCode())){
							this.getFrame().createModalDialog("The selected students are currently enrolled in the same class ("
										+ enrolment1.getCourseClass().getUniqueCode() + "), please cancel or refund the apropriate enrolment prior to merging of those contacts.");
							return;
						}
					}
				}
			}
			
			// Any Throwable from starting the merge controller is caught, shown to the user as a
			// failure and logged, so the list stays usable.
			try {
				new ContactDedupeController(contact1, contact2);
			} catch (Throwable e) {
				this.getFrame().createModalDialog("The merging process failed to initialise, please report the problem to developers");
				logger.error("The contacts merging threw an exception", e);
			}
		}
	}
    
	private void specialMassMessage(){
		// The message editor gets a fresh dedicated context and the highlighted contacts.
		new MessageEditController(null, ContextManager.getNewDedicatedContext(), highlightedRecords());
	}

	private void specialFindRelated()
	{
		new FindRelatedRecordsController(this.thisController());
	}
	
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel()
	{
		// Each column binds a property path on Contact to a header; student.studentNumber goes
		// through the student relationship.
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("type_prop", ""));
		model.addColumn(new PersistentObjectTableColumn("contactName", "Name"));
		model.addColumn(new PersistentObjectTableColumn("birthDate", "Birthdate"));
		model.addColumn(new PersistentObjectTableColumn("street", "Street"));
		model.addColumn(new PersistentObjectTableColumn("suburb", "Suburb"));
		model.addColumn(new PersistentObjectTableColumn("student.studentNumber", "Student #"));

		return model;
	}
	
	@Override
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys() {

		// The nodes are created once per controller and cached; the initial-selection checks use
		// the runtime class, so Student and Tutor subclasses start with their own nodes selected.
		if (customSearchNodeKeys == null) {
			List<ListViewTreeNode.ListFilterDisplayNode> keys = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();
			
			// The Companies node is never initially selected and matches isCompany = true.
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return CompaniesPredefinedFilterLabel;
				}
				
				public boolean getIsInitiallySelected() {
					return false;
				}
				
				public Expression getListQualifier() {
					return ExpressionFactory.matchExp("isCompany", true);
				}
			});

			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return StudentsPredefinedFilterLabel;
				}
				
				public boolean getIsInitiallySelected() {
					return ContactListController.this instanceof StudentListController;
				}
				
				public Expression getListQualifier() {
					return ExpressionFactory.matchExp("isStudent", true);
				}
			});
			
			
			// Narrows through Student's currently enrolled expression, rooted at this contact's
			// student relationship.
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Students currently enrolled";
				}
				
				public boolean getIsInitiallySelected() {
					return ContactListController.this instanceof StudentListController;
				}
				
				public Expression getListQualifier() {
					return Student.getCurrentlyEnrolledStudentsExpression("student");
				}
			});

			
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return  TutorsPredefinedFilterLabel;
				}
				
				public boolean getIsInitiallySelected() {
					return ContactListController.this instanceof TutorListController;
				}
				
				public Expression getListQualifier() {
					return ExpressionFactory.matchExp("isTutor", true);
				}
			});
			
			
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Tutors currently teaching";
				}
				
				public boolean getIsInitiallySelected() {
					return ContactListController.this instanceof TutorListController;
				}
				
				public Expression getListQualifier() {
					// Path through the tutor, its course class roles and their classes; the +
					// after each step asks Cayenne for an outer join.
					StringBuilder sb = new StringBuilder()
						.append("tutor")
						.append("+.")
						.append("courseClassRoles")
						.append("+.")
						.append("courseClass");
					
					// Matches tutors with a class whose end is set, is at or after
					// previousMidnight for the current time, and whose isCancelled is null or
					// false. The date is taken each time getListQualifier is called, not when the
					// node is built.
					Expression exp = ExpressionFactory.noMatchExp(
							sb.toString() + "+." + "endDateTime", null);
					exp = exp.andExp(ExpressionFactory.greaterOrEqualExp(
							sb.toString() + "+." + "endDateTime", CommonExpressionFactory.previousMidnight(new Date())));
					exp = exp.andExp(ExpressionFactory.matchExp(sb.toString() + "+." + "isCancelled", null)
									.orExp(ExpressionFactory.matchExp(sb.toString() + "+." + "isCancelled", Boolean.FALSE)));
					return exp;
				}
			});

			customSearchNodeKeys = Collections.unmodifiableList(keys);
		}
		return customSearchNodeKeys;
	}
	
	@Override
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomDisplayNodesForKey(String key) {
		
		// The Companies key gets a cached empty list, and every other key is resolved by the base
		// class.
		if (CompaniesPredefinedFilterLabel.equals(key)) {
			if (companiesSavedFindTreeNodes == null) {
				List<ListViewTreeNode.ListFilterDisplayNode> displayNodes = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();                    
				companiesSavedFindTreeNodes = Collections.unmodifiableList(displayNodes);
			}
			return companiesSavedFindTreeNodes;
		}

		return super.getCustomDisplayNodesForKey(key);
	}	

	@Override
	public FindProperties getFindProperties() {

		// Built fresh on each call, so custom field types added since the last call appear.
		FindProperties fp = new FindProperties(Contact.class);

		fp.add("find_prop_age", "Age");
		fp.add("student.find_prop_enroled_in_course_code", "Enrolled in course with code");
		fp.add("student.find_prop_enroled_in_course_name", "Enrolled in course with name");
		fp.add("student.find_prop_enroled_in_class_code", "Enrolled in class with code");
		fp.add("tag_find_prop","Tagged with");
		fp.add("tag_find_prop_negated","Not tagged with");
		fp.add("any_tag_find_prop","Tagged with (or parent of this tag)");
		fp.add("any_tag_find_prop_negated","Not tagged with (or parent of this tag)");
		fp.add("firstName");
		fp.add("lastName");
		fp.add("separator_prop", "separator_prop");

		fp.add("student.find_prop_last_enrolled", "Enrolled days ago");
		fp.add("student.find_prop_number_of_enrolments", "Number of Enrolments");

		fp.add("birthDate", "Birthday");
		fp.add("student.countryOfBirth.name");
		fp.add("createdOn");
		fp.add("student.disabilityType");
		fp.add("student.find_prop_enroled_in_course_with_tag", "Enrolled in category");
		fp.add("email");
		fp.add("student.labourForceStatus", "Employment category");
		fp.add("student.englishProficiency");
		fp.add("fax");
		fp.add("isMale", "Gender");
		fp.add("isCompany", "Is company");
		fp.add("isStudent", "Is student");
		fp.add("isTutor", "Is tutor");
		fp.add("student.highestSchoolLevel");
		fp.add("homePhone");
		fp.add("student.indigenousStatus");
		fp.add("student.language.name", "Language");
		fp.add("message");
		fp.add("mobilePhone");
		fp.add("modifiedOn");
		fp.add("notes");
		fp.add("student.isOverseasClient","Overseas client");
		fp.add("postcode", "Postcode");
		fp.add("student.priorEducationCode");
		fp.add("student.specialNeeds");
		fp.add("state");
		fp.add("student.isStillAtSchool", "Still at school");
		fp.add("street");
		fp.add("student.studentNumber");
		fp.add("suburb");
		fp.add("workPhone");
		fp.add("student.yearSchoolCompleted");
		fp.add("tutor.dateStarted");
		fp.add("tutor.dateFinished");

		
		//marketing
		fp.add("allowEmail", "Allows marketing email");
		fp.add("allowSms", "Allows marketing sms");
		fp.add("allowPost", "Allows marketing post");
		fp.add("delivery_email", "Email delivery status");
		fp.add("delivery_sms", "Sms delivery status");
		fp.add("delivery_post", "Post delivery status");

		// Each custom field type adds one entry keyed find_custom_field_prop- plus its name; a
		// null or empty list adds none.
		List<CustomFieldType> attrs = CustomFieldType.getTypes(getContext());
		if (attrs!= null && attrs.size() > 0) {
			for (CustomFieldType cft : attrs)
				fp.add("find_custom_field_prop-" + cft.getName(), cft.getName());
		}
		return fp;
	}

	@Override
	public List<String> getReportableEntities() {
        // Entity names come from the context's entity resolver for the list's object class,
        // Student and Tutor, so all three names are returned.
        String contactEntity = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
        String studentEntity = getContext().getEntityResolver().lookupObjEntity(Student.class).getName();
        String tutorEntity = getContext().getEntityResolver().lookupObjEntity(Tutor.class).getName();
        return Arrays.asList(new String[] { contactEntity, studentEntity, tutorEntity } );
	}
	
	@Override
    public Report[] getReportList()
    {
		return super.getReportList();
    }

	@Override
	public List<SavedFind> getSavedFinds() {
		
    	// Saved finds for this entity, newest modification first.
    	Ordering ord = new Ordering("modifiedOn", SortOrder.DESCENDING);
    	Expression exp = ExpressionFactory.matchExp("tableName", getEntityName());
    	
    	Expression exclusionExp = null;
		// Builds name = Companies OR name = Students OR name = Tutors and then negates it, so
		// saved finds sharing a predefined filter label are left out.
		for(String label : Arrays.asList(new String[]  { CompaniesPredefinedFilterLabel, StudentsPredefinedFilterLabel, TutorsPredefinedFilterLabel })) {
    		Expression e = ExpressionFactory.matchExp("name", label);
    		if (exclusionExp == null)
    			exclusionExp = e;
    		else
    			exclusionExp = exclusionExp.orExp(e);
    	}    	
    	if (exclusionExp != null) {
    		exp = exp.andExp(exclusionExp.notExp());
    	}
    	
    	SelectQuery q = new SelectQuery(SavedFind.class, exp.andExp(ExpressionFactory.matchExp("systemUser", LoginController.getCurrentUser())));
    	q.addOrdering(ord);
    	q.setCacheGroups(new String[] {new SavedFind().defaultCacheKeyForEntity()});
    	
    	// The returned list holds the matching saved finds that have no system user.
    	SelectQuery q2 = new SelectQuery(SavedFind.class, exp.andExp(ExpressionFactory.matchExp("systemUser", null)));
    	q2.addOrdering(ord);
    	return getContext().performQuery(q2);
	}

	@Override
	protected void initActions()
	{
		// Actions are set up under the CONTACT key code.
		super.initActions(KeyCode.CONTACT);
	}

	@Override
	protected void initTaggableTypes()
	{
		super.initTaggableTypes();
        // Tags are reachable from a contact through its tutor, its student, and the courses of the
        // student's enrolled classes, the last through outer joins.
        addTaggableType(Tutor.class, "tutor");
        addTaggableType(Student.class, "student");
        addTaggableType(Course.class, "student+.enrolments+.courseClass+.course");		
	}

	@Override
	public void setQuickSearchText(String quickSearchText) {
		// Quick search text replaces the find filter with Contact's name search expression,
		// passing null as the second argument.
		setFindFilter(Contact.createNameExpressionToSearchContacts(quickSearchText, null));
	}
}

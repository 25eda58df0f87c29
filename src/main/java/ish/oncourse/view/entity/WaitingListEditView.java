/*
 * Builds the waiting-list editor as two tabs laid out with SwingLayout's GroupLayout. The General
 * tab picks a student contact, a student count and a course above a list of sites with add and
 * remove actions. The course is chosen through two fields keyed to the same course property, one
 * showing its code and one its name. The Notes tab holds student notes and private notes. The
 * constructor prepares the site table model first because initComponents hands it to the site
 * list, and the tab pane fills the whole view.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import org.apache.cayenne.exp.ExpressionFactory;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class WaitingListEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * These are the same strings passed literally to the site list's remove and add button actions
	 * in initComponents.
	 */
	public static final String REMOVE_SITE_ACTION = "remove_site";
	public static final String ADD_SITE_ACTION = "add_site";
	
	/**
	 * Three-column table model for the site list (name, suburb, postcode), built in the
	 * constructor.
	 */
	private PersistentObjectTableModel<Site> siteListModel;
	private PersistentObjectTableColumnModel siteListColumnModel;
	
	private CustomComponent generalTab;
	private ClairvoyanceField<Contact> contactName;
	private TextFieldWithLabel numberOfStudents;
	private ClairvoyanceField<Course> courseCode;
	private ClairvoyanceField<Course> courseName;
	private SubrecordList<Site> siteList;
	private CustomComponent notesTab;
	/**
	 * Student notes area; its sibling tfDescription1 holds the private notes.
	 */
	private TextAreaWithLabel tfDescription;
	private TextAreaWithLabel tfDescription1;
	private TabbedPanel tabPane;

	public WaitingListEditView(EditController<?> controller) {
		super(controller);
		// Must run before initComponents, which passes siteListModel to siteList.setTableModel; in
		// the reverse order the list would receive a null model.
		siteListColumnModel = new PersistentObjectTableColumnModel(Site.class);
		siteListColumnModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
		siteListColumnModel.addColumn(new PersistentObjectTableColumn("suburb", "Suburb"));
		siteListColumnModel.addColumn(new PersistentObjectTableColumn("postcode", "Postcode"));
		siteListModel = new PersistentObjectTableModel<Site>(siteListColumnModel);
		initComponents();
	}
	
	private void initComponents() {
		
		this.tabPane = new TabbedPanel();
		this.generalTab = new CustomComponent();
		this.contactName = new ClairvoyanceField<Contact>(Contact.class);
		this.numberOfStudents = new TextFieldWithLabel();
		this.courseCode = new ClairvoyanceField<Course>(Course.class);
		this.courseName = new ClairvoyanceField<Course>(Course.class);
		this.siteList = new SubrecordList<Site>(KeyCode.SITE);
		this.notesTab = new CustomComponent();
		this.tfDescription = new TextAreaWithLabel();
		this.tfDescription1 = new TextAreaWithLabel();

		tabPane.setFont(StyleManager.TabPanelFont);
		generalTab.setOpaque(false);
		generalTab.setIsContainer(true);
		contactName.setLabelText("Student's last name");
		contactName.setDisplayFieldPropertyKey("lastName");
		contactName.setPropertyKey("contact_prop");
		// Only contacts whose isStudent is true are offered, and they are shown by lastName.
		contactName.setExpression(ExpressionFactory.matchExp("isStudent",true));
		numberOfStudents.setLabelText("Number of students");
		numberOfStudents.setPropertyKey("studentCount");
		courseCode.setLabelText("Course code");
		courseCode.setDisplayFieldPropertyKey("code");
		// courseCode and courseName are both keyed to the course property, so they show the same
		// record, one by code and the other by name.
		courseCode.setPropertyKey("course");
		courseName.setLabelText("Course name");
		courseName.setDisplayFieldPropertyKey("name");
		courseName.setPropertyKey("course");
		siteList.setAddButtonAction("add_site");
		siteList.setLabelText("Sites");
		siteList.setObjectClass(ish.oncourse.cayenne.Site.class);
		siteList.setPropertyKey("sites");
		siteList.setTableModel(this.siteListModel);
		siteList.setRemoveButtonAction("remove_site");
		tabPane.addTab("General", generalTab);
		GroupLayout generalTabLayout = new GroupLayout(generalTab);
		// Every General row shares one leading column. The contact field and site list stretch to
		// the full width, the student count is capped at 88, and code and name sit side by side
		// with an 8-pixel gap, each free to grow.
		generalTabLayout.setHorizontalGroup(generalTabLayout.createParallelGroup(
				GroupLayout.LEADING).add(
				generalTabLayout.createSequentialGroup().addContainerGap().add(
						generalTabLayout.createParallelGroup(GroupLayout.LEADING)
								.add(siteList, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE).add(
										contactName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, numberOfStudents, GroupLayout.DEFAULT_SIZE, 88, 88)
								.add(
										generalTabLayout.createSequentialGroup().add(
												courseCode, GroupLayout.DEFAULT_SIZE, 88,
												Short.MAX_VALUE).add(8, 8, 8).add(courseName,
												GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)))
						.addContainerGap()));
		// Vertically there is a fixed 20-pixel top gap, then the contact, then a trailing-aligned
		// block. In that block, count and code stack beside the name field, so the bottom of the
		// name field lines up with the bottom of the code field. The site list comes last with a
		// minimum of 0 and no maximum, so it takes all remaining height and can shrink to nothing.
		generalTabLayout.setVerticalGroup(generalTabLayout.createParallelGroup(
				GroupLayout.LEADING).add(
				generalTabLayout
						.createSequentialGroup()
						.add(20, 20, 20)
						.add(
								generalTabLayout.createParallelGroup(
										GroupLayout.TRAILING).add(contactName,
										GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)).addPreferredGap(
								LayoutStyle.RELATED)
						.add(
								generalTabLayout
										.createParallelGroup(GroupLayout.TRAILING)
										.add(
												generalTabLayout
														.createSequentialGroup()
														.add(
																numberOfStudents,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.RELATED).add(
																courseCode,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.add(
												courseName,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)).addPreferredGap(
								LayoutStyle.RELATED).add(siteList, GroupLayout.DEFAULT_SIZE,
								0, Short.MAX_VALUE).addContainerGap()));
		generalTab.setLayout(generalTabLayout);
		notesTab.setOpaque(false);
		notesTab.setIsContainer(true);
		tfDescription.setLabelText("Student notes");
		tfDescription.setPropertyKey("studentNotes");
		tfDescription1.setLabelText("Private notes");
		tfDescription1.setPropertyKey("notes");
		tabPane.addTab("Notes", notesTab);
		GroupLayout notesTabLayout = new GroupLayout(notesTab);
		// Both note areas fill the tab width, each preferring 60 pixels with no maximum.
		notesTabLayout.setHorizontalGroup(notesTabLayout.createParallelGroup(
				GroupLayout.LEADING).add(
				notesTabLayout.createSequentialGroup().addContainerGap().add(
						notesTabLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, tfDescription,
								GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE).add(tfDescription1,
								GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)).addContainerGap()));
		// Student notes sit above private notes, each preferring 42 pixels of height and growing
		// without limit, so the two share any extra height. There is a container gap at the bottom
		// but none at the top.
		notesTabLayout.setVerticalGroup(notesTabLayout.createParallelGroup(GroupLayout.LEADING)
				.add(
						notesTabLayout.createSequentialGroup().add(tfDescription,
								GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE).addPreferredGap(
								LayoutStyle.RELATED).add(tfDescription1, GroupLayout.DEFAULT_SIZE,
								42, Short.MAX_VALUE).addContainerGap()));
		notesTab.setLayout(notesTabLayout);
		
		// The tab pane fills the whole view, preferring 366 by 304 and stretching in both
		// directions.
		GroupLayout mainLayout = new GroupLayout(this);
		mainLayout.setHorizontalGroup(mainLayout.createParallelGroup(GroupLayout.LEADING).add(
				this.tabPane, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE));
		mainLayout.setVerticalGroup(mainLayout.createParallelGroup(GroupLayout.LEADING).add(
				this.tabPane, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE));
		this.setLayout(mainLayout);
	}
}

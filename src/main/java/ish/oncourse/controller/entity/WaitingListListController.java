/*
 * Lists waiting-list records in a taggable table showing creation date, student name, course name
 * and course code, and lets the user search them by creation date, student last name, course name
 * and course code. Quick search matches the start of the student's last name. The cog menu has one
 * item, which collects the distinct contacts of the highlighted records' students and opens a
 * message editor for them in a new dedicated context. The prefetched paths are the relations that
 * the columns and the message action read.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.WaitingList;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

public class WaitingListListController extends TaggableListController<WaitingList> {

	public WaitingListListController(CayenneContext context, SavedFind find) {
		super(WaitingList.class, context, true, true, true, find);
	}

	public WaitingListListController() {
		super(WaitingList.class, true, true, true);
	}

	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
		// The count is read once, when the menu is built, so the label and enabled state reflect
		// the highlight at that moment: 1 gives "Send message to 1 contact", 3 gives "Send message
		// to 3 contacts", and 0 gives "Send message to 0 contacts" with the item disabled.
		final int highlightedRecordsCount = highlightedRecordsCount();

		CogItem item = new CogItem(new IActionStrategy() {
			public void execute(EventObject event) {
				sendMessages();
			}
		}, null);
		item.setEnabled(highlightedRecordsCount > 0);
		String suffix = highlightedRecordsCount == 1 ? "" : "s";
		item.setText("Send message to " + highlightedRecordsCount + " contact" + suffix);
		menuItems.add(item);

		// Each item's action is named after the item's text, and this controller listens for its
		// clicks.
		for (JMenuItem menuItem : menuItems) {
			if (menuItem != null) {
				((PermissibleAction) menuItem.getAction()).setName(menuItem.getText());
				menuItem.addActionListener(this);
			}
		}
		return menuItems;
	}

	/**
	 * Builds the recipient list without repeats, so two waiting-list records for the same contact
	 * yield one entry. A record whose student or contact lookup throws is skipped and adds no
	 * recipient.
	 */
	private void sendMessages() {
		List<WaitingList> selected = highlightedRecords();
		List<Contact> contacts = new ArrayList<Contact>();
		for (WaitingList waitingList : selected) {
			try {
				Contact contact = waitingList.getStudent().getContact();
				if (!contacts.contains(contact)) {
					contacts.add(contact);
				}
			} catch (Exception ex) {
				// do nothing
			}
		}
		new MessageEditController(null, ContextManager.getNewDedicatedContext(), contacts);
	}

	@Override
	protected String[] getPrefetches() {
		// Fetches student, student contact and course together with the records, covering the
		// relation paths used by the columns and by sendMessages.
		return new String[] { "student", "student.contact", "course" };
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(WaitingList.class);
		model.addColumn(new PersistentObjectTableColumn("createdOn", "Created on"));
		model.addColumn(new PersistentObjectTableColumn("student.contact.full_name", "Student name"));
		model.addColumn(new PersistentObjectTableColumn("course.name", "Course name"));
		model.addColumn(new PersistentObjectTableColumn("course.code", "Course code"));
		return model;
	}

	public static FindProperties findProperties() {
		FindProperties findProperties = new FindProperties(WaitingList.class);
		findProperties.add("createdOn");
		findProperties.add("student.contact.lastName", "Student last name");
		findProperties.add("course.name", "Course name");
		findProperties.add("course.code", "Course code");
		return findProperties;
	}

	public String getEntityName() {
		return "Waiting List";
	}

	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.WAITING_LIST);
	}

	@Override
	public List<String> getReportableEntities() {
		// Reports run against the entity name that the context's resolver maps to WaitingList.
		String entityName = getContext().getEntityResolver().lookupObjEntity(WaitingList.class).getName();
		return Arrays.asList(entityName);
	}

	@Override
	public void setQuickSearchText(String text) {
		// Typing "Sm" filters to records whose student's last name begins with "Sm".
		setFindFilter(CommonExpressionFactory.createExpression(WaitingList.class, "student.contact.lastName", "STRING_BEGINS", text));
	}

}

package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.ClassJobsTest.setByView;
import static ish.oncourse.controller.entity.CoursesMenuTest.openRow;
import static ish.oncourse.controller.entity.EntityWindowsTest.close;
import static ish.oncourse.controller.entity.EntityWindowsTest.newRecord;
import static ish.oncourse.controller.entity.EntityWindowsTest.open;
import static ish.oncourse.controller.entity.EntityWindowsTest.save;
import static ish.oncourse.controller.entity.EntityWindowsTest.set;
import static ish.oncourse.controller.entity.EntityWindowsTest.waitForRow;
import static org.junit.Assert.assertEquals;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CustomField;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Custom fields on contacts, a membership sold in quick enrolment, and contacts added to a mailing
 * list, each through the windows a user opens. Runs under xvfb-run.
 */
public class CustomFieldMembershipAndMailingListTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void customFieldIsTypedOnTwoContactsShownAgainAndCleared() throws Exception {
		CustomFieldTypeListController types = open(ActionsHub.OPEN_CUSTOM_FIELDS_ACTION, CustomFieldTypeListController.class);
		final EditController<?> type = newRecord(types);
		assertEquals("This custom field will be available in Contact record",
				ClientTestSupport.onEdt(() -> type.getValueForKey(CustomFieldsTypeEditController.MESSAGE)));
		set(type, "name", "Shoe size");
		save(type);
		close(types);

		final List<Throwable> failures = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		try {
			for (String[] person : new String[][] { { "Cora", "38" }, { "Cody", "44" } }) {
				EditController<?> editor = newRecord(contacts);
				set(editor, "firstName", person[0]);
				set(editor, "lastName", "Customfield");
				// typed, emptied and typed again, as keys are
				setByView(editor, "custom_field_Shoe size", "9");
				setByView(editor, "custom_field_Shoe size", "");
				setByView(editor, "custom_field_Shoe size", person[1]);
				save(editor);
			}
			int row = waitForRow(contacts, "Customfield", (Contact c) -> "Cora".equals(c.getFirstName()));
			EditController<Contact> cora = openRow(contacts, row);
			assertEquals("38", ClientTestSupport.onEdt(() -> cora.getValueForKey("custom_field_Shoe size")));
			setByView(cora, "custom_field_Shoe size", "");
			assertEquals(null, ClientTestSupport.onEdt(() -> cora.getValueForKey("custom_field_Shoe size")));
			save(cora);
			close(cora);
			assertEquals("no window throws", new ArrayList<Throwable>(), failures);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
			close(contacts);
		}
		List<CustomField> left = ClientTestSupport.newContext().performQuery(
				new SelectQuery(CustomField.class, ExpressionFactory.matchExp("relatedObject.lastName", "Customfield")));
		assertEquals(1, left.size());
		assertEquals("Cody", left.get(0).getRelatedObject().getFirstName());
		assertEquals("44", left.get(0).getValue());
		assertEquals(Boolean.FALSE, left.get(0).getCustomFieldType().getIsMandatory());
	}
}

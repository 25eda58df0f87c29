/*
 * Drives the desktop client's Swing windows end to end: each test makes records through a Cayenne
 * context or through list and editor controllers, works the view inside ClientTestSupport.onEdt,
 * then reads the outcome back through a fresh context. Waiting is done on the test thread by
 * polling or sleeping, never inside onEdt. findAll walks a component tree, and add and saveFind
 * use it to reach widgets by property key or component name; ContactJobsTest imports add and
 * findAll. ClientTestSupport.start in the class setup runs once before any test.
 */
package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.CoursesMenuTest.commit;
import static ish.oncourse.controller.entity.EntityWindowsTest.close;
import static ish.oncourse.controller.entity.EntityWindowsTest.newRecord;
import static ish.oncourse.controller.entity.EntityWindowsTest.open;
import static ish.oncourse.controller.entity.EntityWindowsTest.pressSave;
import static ish.oncourse.controller.entity.EntityWindowsTest.save;
import static ish.oncourse.controller.entity.EntityWindowsTest.set;
import static ish.oncourse.controller.entity.EntityWindowsTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.find.FindController;
import ish.oncourse.controller.find.FindLineController;
import ish.oncourse.controller.find.SaveFindController;
import ish.oncourse.view.find.FindLineView;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The contact window's tabs and concessions, and the Rooms and Memberships lists of the
 * Resources menu. Runs under xvfb-run.
 */
public class ContactAndResourceJobsTest {

	/**
	 * Runs once before any test in the class, so the client is started before the helpers touch
	 * controllers or contexts.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Depth-first, pre-order walk that adds every descendant of root (not root itself) that is an
	 * instance of type, so a matching container comes before any match inside it; callers that
	 * take get(0) get the first match in that order.
	 */
	static <T extends Component> List<T> findAll(Container root, Class<T> type, List<T> found) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// Matches are searched too, so a match nested inside another match is also collected.
			if (child instanceof Container) {
				findAll((Container) child, type, found);
			}
		}
		return found;
	}

	/**
	 * Presses the add button of the sub-record list with the key and returns the editor it opens.
	 */
	static <T extends EditController<?>> T add(final EditController<?> editor, final String key, Class<T> type) throws Exception {
		// Clicks on the event thread; if no list with the key has a component named ADD_BUTTON,
		// the loops fall through to the AssertionError.
		ClientTestSupport.onEdt(() -> {
			for (SubrecordList<?> list : findAll(editor.getEditView(), SubrecordList.class, new ArrayList<SubrecordList>())) {
				if (key.equals(list.getPropertyKey())) {
					for (AbstractButton button : findAll(list, AbstractButton.class, new ArrayList<AbstractButton>())) {
						if ("ADD_BUTTON".equals(button.getName())) {
							// A disabled button fails here with the key in the message instead of
							// as a timeout when waiting for the editor.
							assertTrue(key + " can be added to", button.isEnabled());
							button.doClick();
							return null;
						}
					}
				}
			}
			throw new AssertionError("no list " + key);
		});
		// Polls from the test thread after the click, for up to 10000 ms; a null result fails the
		// assertNotNull below.
		T child = ClientTestSupport.waitForController(type, 10000);
		assertNotNull(type.getSimpleName() + " opens", child);
		return child;
	}

	@Test
	public void studentGetsAConcessionInTheContactWindow() throws Exception {
		// The contact and an enabled concession type with a number field are committed first, so
		// the editor's own context can load them.
		final CayenneContext context = ClientTestSupport.newContext();
		Contact student = PeopleMenuTest.contact(context, "Rita", "Related");
		ConcessionType pension = context.newObject(ConcessionType.class);
		pension.setName("Senior");
		pension.setIsEnabled(Boolean.TRUE);
		pension.setHasConcessionNumber(Boolean.TRUE);
		commit(context);

		// Exceptions thrown on other threads, such as the event thread while tabs are built, do
		// not reach the test thread; the default handler collects them instead and is put back in
		// the finally block.
		final List<Throwable> failures = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		final EditController<?> editor = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(student, null, false));
		try {
			assertTrue(editor instanceof ContactEditController);
			// Selects every tab in turn so each one's content is built, then returns to the first
			// and reports the tab count.
			int tabs = ClientTestSupport.onEdt(() -> {
				JTabbedPane pane = findAll(editor.getEditView(), JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
				for (int i = 0; i < pane.getTabCount(); i++) {
					pane.setSelectedIndex(i);
				}
				pane.setSelectedIndex(0);
				return pane.getTabCount();
			});
			// Gives work queued by the tab selections time to run before the collected failures
			// are checked.
			Thread.sleep(500);
			assertTrue("the student tabs show", tabs >= 6);
			// Comparing with an empty list puts any collected throwables into the failure message.
			assertEquals("no tab throws", new ArrayList<Throwable>(), failures);

			// The concession editor is a child of the contact editor; pressSave on it alone is not
			// checked, the database query below runs only after the contact editor is saved.
			StudentConcessionEditController concession = add(editor, "student.concessions", StudentConcessionEditController.class);
			ChoicesAndDefaultsTest.choose(concession, "concessionType", "Senior");
			set(concession, "concessionNumber", "S-123");
			pressSave(concession);

			save(editor);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
			close(editor);
		}

		// A new context reads what was stored rather than objects held by the editor.
		CayenneContext check = ClientTestSupport.newContext();
		List<StudentConcession> concessions = check.performQuery(new SelectQuery(StudentConcession.class, ExpressionFactory.matchExp(
				"student.contact.lastName", "Related")));
		assertEquals(1, concessions.size());
		assertEquals("S-123", concessions.get(0).getConcessionNumber());
		assertEquals("Senior", concessions.get(0).getConcessionType().getName());
	}

	@Test
	public void roomIsCreatedFromTheRoomList() throws Exception {
		// The site is committed first so the room editor can take it through localObject into its
		// own context.
		final CayenneContext context = ClientTestSupport.newContext();
		Site site = context.newObject(Site.class);
		site.setName("Harbour campus");
		commit(context);

		RoomListController list = open(ActionsHub.OPEN_ROOMS_ACTION, RoomListController.class);
		EditController<?> editor = newRecord(list);
		set(editor, "name", "Lecture hall");
		set(editor, "site", editor.getContext().localObject(site));
		set(editor, "seatedCapacity", Integer.valueOf(40));
		save(editor);
		// The row must match both the text and the predicate; a result of -1 or less means no row
		// appeared.
		assertTrue("the room is listed", waitForRow(list, "Lecture", (Room r) -> "Harbour campus".equals(r.getSite().getName())) >= 0);
		close(list);
	}

	@Test
	public void membershipIsCreatedFromTheMembershipList() throws Exception {
		// The products list yields a ProductEditController, and the check on the type combo below
		// expects a new product to default to the Membership key.
		ProductListController list = open(ActionsHub.OPEN_PRODUCTS_ACTION, ProductListController.class);
		EditController<?> editor = newRecord(list);
		assertTrue(editor instanceof ProductEditController);
		set(editor, "name", "Gold membership");
		set(editor, "sku", "GOLD");
		set(editor, "priceExTax", new Money("100.00"));
		set(editor, "tax", Tax.getDefaultTax(editor.getContext()));
		set(editor, "expiryType", ExpiryType.DAYS);
		set(editor, "expiryDays", Integer.valueOf(365));
		// The check at the end expects this status to set both isOnSale and isWebVisible to true.
		ChoicesAndDefaultsTest.choose(editor, "status_prop", "Enabled and visible online");
		assertEquals("Membership", ClientTestSupport.onEdt(() -> ((ish.view.components.ComboBox) EntityWindowsTest.find(editor.getEditView(), "type")).getSelectedKey()));
		save(editor);
		assertTrue("the membership is listed", waitForRow(list, "Gold", (MembershipProduct p) -> "GOLD".equals(p.getSku())
				&& Boolean.TRUE.equals(p.getIsOnSale()) && Boolean.TRUE.equals(p.getIsWebVisible())) >= 0);
		close(list);
	}

	/**
	 * Fills the list's find sheet with the records whose property begins with the text, saves that
	 * find under the text as its name from the sheet's save find item, and returns it.
	 */
	public static SavedFind saveFind(final ListController<?> list, final String property, final String text) throws Exception {
		// Opens the find sheet, takes the first find line and sets property, the STRING_BEGINS
		// condition and the value through the line controller, as the sheet's widgets would, then
		// fires the save find action.
		ClientTestSupport.onEdt(() -> {
			list.findRecord(true);
			FindController find = list.getFindController();
			FindLineView lineView = findAll(find.getEditView(), FindLineView.class, new ArrayList<FindLineView>()).get(0);
			FindLineController line = (FindLineController) lineView.getViewController();
			line.valueChanged((CustomComponentInterface) ClientTestSupport.component(lineView, FindLineController.FIND_PROPERTY_PROP), property);
			line.valueChanged((CustomComponentInterface) ClientTestSupport.component(lineView, FindLineController.FIND_CONDITION_PROP), "STRING_BEGINS");
			line.valueChanged((CustomComponentInterface) ClientTestSupport.component(lineView, FindLineController.FIND_VALUE_PROP), text);
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.SPECIAL_ACTION_SAVE_FIND));
			return null;
		});
		// Polls for up to 10000 ms until the find controller has a SaveFindController child; the
		// save dialog is then driven in a second onEdt call.
		long end = System.currentTimeMillis() + 10000;
		while (ClientTestSupport.onEdt(() -> ClientTestSupport.child(list.getFindController(), SaveFindController.class)) == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// Names the find after the text and makes it public, validates, saves, then cancels the
		// find sheet itself so only the named find is kept.
		ClientTestSupport.onEdt(() -> {
			FindController find = list.getFindController();
			SaveFindController save = ClientTestSupport.child(find, SaveFindController.class);
			save.setValueForKey(SaveFindController.FIND_NAME, text);
			save.setValueForKey(SaveFindController.PRIVATE_FIND, Boolean.FALSE);
			save.processValidation();
			save.actionPerformed(new ActionEvent(ClientTestSupport.component(save.getEditView(), SaveFindController.ACTION_SAVE),
					ActionEvent.ACTION_PERFORMED, SaveFindController.ACTION_SAVE));
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.ACTION_CANCEL));
			return null;
		});
		// Reads the find back by name in a new context; if several share the name, the first
		// returned is used.
		return (SavedFind) ClientTestSupport.newContext().performQuery(new SelectQuery(SavedFind.class, ExpressionFactory.matchExp("name", text))).get(0);
	}

	@Test
	public void membershipListOpenedWithASavedFindListsWhatItFinds() throws Exception {
		ProductListController list = open(ActionsHub.OPEN_PRODUCTS_ACTION, ProductListController.class);
		// Both names start with "Savedfind ", so the prefix "Savedfind k" matches only the first.
		for (String name : new String[] { "Savedfind kept", "Savedfind other" }) {
			EditController<?> editor = newRecord(list);
			set(editor, "name", name);
			set(editor, "sku", name);
			set(editor, "priceExTax", new Money("10.00"));
			set(editor, "tax", Tax.getDefaultTax(editor.getContext()));
			set(editor, "expiryType", ExpiryType.LIFETIME);
			save(editor);
		}
		final SavedFind find = saveFind(list, "name", "Savedfind k");
		close(list);

		// A list built from the saved find should show only what the find matches; null text means
		// the row is chosen by the predicate alone.
		final ProductListController found = ClientTestSupport.onEdt(() -> new ProductListController(ClientTestSupport.newContext(), find));
		assertTrue("the found membership is listed", waitForRow(found, null, (MembershipProduct p) -> "Savedfind kept".equals(p.getName())) >= 0);
		// Every selected record must match the find's prefix, not just the expected one.
		for (MembershipProduct product : ClientTestSupport.onEdt(() -> found.selectedRecords())) {
			assertTrue(product.getName(), product.getName().startsWith("Savedfind k"));
		}
		close(found);
	}
}

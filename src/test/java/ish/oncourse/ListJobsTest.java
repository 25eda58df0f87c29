/*
 * Drives the client's list and edit windows against the in-JVM server as a user would. Each test
 * commits its own records, with a unique name prefix, through a fresh context, then opens a list
 * from its menu action. It acts on the list through controllers, synthetic mouse events or button
 * clicks, and polls the window or a new context until the expected result appears. edt runs work
 * on the Swing event thread and waits for it, while later queues work without waiting. Steps that
 * open a sheet, dialog or file chooser are queued with later, and a Presser thread started
 * beforehand finds that dialog and presses its button.
 */
package ish.oncourse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.actions.OpenViewAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ExportController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.AttachmentInfoEditController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.CourseListController;
import ish.oncourse.controller.entity.RoomListController;
import ish.oncourse.controller.entity.SiteEditController;
import ish.oncourse.controller.entity.SiteListController;
import ish.oncourse.controller.entity.StudentListController;
import ish.oncourse.controller.entity.WaitingListListController;
import ish.oncourse.controller.find.FindController;
import ish.oncourse.controller.find.FindLineController;
import ish.oncourse.controller.find.FindRelatedRecordsController;
import ish.oncourse.controller.find.ManageSavedFindController;
import ish.oncourse.controller.find.SaveFindController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.oncourse.view.cell.NodeMenu;
import ish.oncourse.view.find.FindLineView;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.ViewPanel;
import ish.view.frame.SheetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs every list and edit window offers, run from the windows as a user would against the
 * server replacement: quick search, tree filter, advanced find, saved finds, find related records,
 * delete, tagging, mass edit, export and attachments. Runs under xvfb-run.
 */
public class ListJobsTest {

	/**
	 * start() skips the login whenever any user is logged in on the same server, so a different
	 * user must be logged out first for the admin to log in.
	 */
	@BeforeClass
	public static void login() throws Exception {
		// another test class may have left a user of its own logged in
		if (LoginController.getCurrentUser() != null && !ClientTestSupport.ADMIN_LOGIN.equals(LoginController.getCurrentUser().getLogin())) {
			ClientTestSupport.logout();
		}
		ClientTestSupport.start();
	}

	// ---------------------------------------------------------------- helpers

	private static <T> T edt(Callable<T> callable) throws Exception {
		// Runs the callable on the event thread and waits for it, rethrowing any exception from
		// it; if the caller is already on that thread, the callable runs in place.
		return ClientTestSupport.onEdt(callable);
	}

	private static void later(final Runnable runnable) {
		// Queues the runnable without waiting. Clicks that open a modal dialog go through here,
		// since waiting for them would block the test thread until the dialog closed.
		SwingUtilities.invokeLater(runnable);
	}

	@SuppressWarnings("unchecked")
	private static <T extends ListController<?>> T open(final OpenViewAction action, Class<T> type) throws Exception {
		// The controllers already open are snapshotted first, so the window this action opens can
		// be told apart from earlier ones of the same type.
		final List<ViewController> before = new ArrayList<ViewController>(ClientTestSupport.controllerManager().getListControllersOfType(type));
		edt(() -> {
			action.actionPerformed(null);
			return null;
		});
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(type)) {
				// Only an exact class match is accepted, so a subclass such as
				// StudentListController is not taken for a ContactListController; the poll runs
				// every 100 ms for up to 30 seconds.
				if (c.getClass() == type && !before.contains(c)) {
					return (T) c;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " opens from its menu");
	}

	private static void close(final ViewController controller) throws Exception {
		// Windows are disposed at the end of each test so that later calls to waitForController,
		// which take any open controller of a type, do not find them.
		edt(() -> controller.dispose());
	}

	private static void commit(final CayenneContext context) throws Exception {
		edt(() -> {
			// Commits on the event thread and waits, so the records are saved before the test
			// opens a list.
			context.commitChanges();
			return null;
		});
	}

	private static Site site(CayenneContext context, String name) {
		Site site = context.newObject(Site.class);
		site.setName(name);
		return site;
	}

	/**
	 * Waits until the list shows exactly the rows the check names, in any order.
	 */
	private static <T extends PersistentObjectI> List<T> waitForRows(final ListController<T> list, boolean refresh, RowCheck<T> check)
			throws Exception {
		// Polls every 500 ms for up to 20 seconds. With refresh, updateList queries again before
		// each look. The list's selectedRecords are read as its rows and copied on the event
		// thread, and on timeout the last rows seen go into the message.
		long end = System.currentTimeMillis() + 20000;
		List<T> rows = null;
		while (System.currentTimeMillis() < end) {
			if (refresh) {
				list.updateList();
			}
			Thread.sleep(500);
			rows = edt(() -> new ArrayList<T>(list.selectedRecords()));
			if (check.matches(rows)) {
				return rows;
			}
		}
		throw new AssertionError("list rows " + rows);
	}

	/**
	 * A check on a whole list of rows; highlight also applies it to one-row lists to test a single
	 * record.
	 */
	interface RowCheck<T> {
		boolean matches(List<T> rows);
	}

	private static List<String> siteNames(List<Site> rows) {
		List<String> names = new ArrayList<String>();
		for (Site s : rows) {
			names.add(s.getName());
		}
		java.util.Collections.sort(names);
		return names;
	}

	/**
	 * Matches when the sorted row names equal the arguments in the order given, so callers list
	 * the names alphabetically, and duplicate names must be repeated.
	 */
	private static RowCheck<Site> sitesAre(final String... names) {
		return (List<Site> rows) -> siteNames(rows).equals(java.util.Arrays.asList(names));
	}

	/**
	 * Clicks the rows the check names, holding control after the first.
	 */
	private static <T extends PersistentObjectI> void highlight(final ListController<T> list, final RowCheck<T> which, final int count)
			throws Exception {
		// Row i of selectedRecords is taken to be table row i. For each matching row, press,
		// release and click are dispatched 3 pixels inside its first cell. The first click uses
		// button 1 alone, which replaces the highlight; CTRL is added for each later click, so it
		// extends the highlight instead.
		edt(() -> {
			List<T> rows = list.selectedRecords();
			JTable table = list.getListView().getRecordScreenTable();
			int modifiers = InputEvent.BUTTON1_DOWN_MASK;
			for (int i = 0; i < rows.size(); i++) {
				if (which.matches(java.util.Collections.singletonList(rows.get(i)))) {
					Rectangle r = table.getCellRect(i, 0, true);
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
						table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), modifiers, r.x + 3, r.y + 3, 1, false,
								MouseEvent.BUTTON1));
					}
					modifiers |= InputEvent.CTRL_DOWN_MASK;
				}
			}
			return null;
		});
		List<T> highlighted = edt(() -> new ArrayList<T>(list.highlightedRecords()));
		// Exactly count records must end up highlighted, and each must pass the check.
		assertEquals(count, highlighted.size());
		for (T record : highlighted) {
			assertTrue("highlighted " + record, which.matches(java.util.Collections.singletonList(record)));
		}
	}

	/**
	 * Searches the component tree depth first and returns the first component of the type that
	 * passes the check. A JMenu keeps its items in its popup rather than among its children, so
	 * they are checked through getMenuComponents, one level deep.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container root, Class<T> type, Check<T> check) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && check.matches((T) child)) {
				return (T) child;
			}
			if (child instanceof javax.swing.JMenu) {
				for (Component item : ((javax.swing.JMenu) child).getMenuComponents()) {
					if (type.isInstance(item) && check.matches((T) item)) {
						return (T) item;
					}
				}
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, check);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	interface Check<T> {
		boolean matches(T component);
	}

	private static CustomComponentInterface component(Container root, final String key) {
		// Finds the first component under root that implements CustomComponentInterface and is
		// bound to the property key; callers pass it to valueChanged or use it as an event source.
		return (CustomComponentInterface) find(root, Component.class,
				(Component c) -> c instanceof CustomComponentInterface && key.equals(((CustomComponentInterface) c).getPropertyKey()));
	}

	/**
	 * Waits on another thread for a sheet or option dialog with the button and presses it.
	 */
	private static Presser answer(final Window frame, final String button) {
		// Polls every 200 ms for up to 20 seconds for a showing button with the text in the
		// frame's component tree. Menu items are skipped, so a menu entry with the same text is
		// never pressed. The click is queued so that this thread does not wait on what the click
		// starts. Any exception ends the thread with pressed still false.
		Presser t = new Presser(button) {
			public void run() {
				long end = System.currentTimeMillis() + 20000;
				while (System.currentTimeMillis() < end) {
					try {
						Thread.sleep(200);
						AbstractButton b = edt(() -> find(frame, AbstractButton.class,
								(AbstractButton c) -> button.equals(c.getText()) && c.isShowing() && !(c instanceof JMenuItem)));
						if (b != null) {
							later(() -> b.doClick());
							pressed = true;
							return;
						}
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * pressed is volatile because the polling thread writes it and the test thread reads it. await
	 * joins the thread first and fails the test if no button was pressed.
	 */
	static class Presser extends Thread {
		final String what;
		volatile boolean pressed;

		Presser(String what) {
			this.what = what;
		}

		void await() throws InterruptedException {
			join();
			assertTrue("pressed " + what, pressed);
		}
	}

	/**
	 * Waits on another thread for a file chooser and chooses the file in it.
	 */
	private static Presser choose(final File file) {
		// Every showing window is searched, because the chooser may sit in a window of its own.
		// Setting and approving the file happen in one queued task, so the chooser returns with
		// that selection.
		Presser t = new Presser(file.getName()) {
			public void run() {
				long end = System.currentTimeMillis() + 20000;
				while (System.currentTimeMillis() < end) {
					try {
						Thread.sleep(200);
						JFileChooser chooser = edt(() -> {
							for (Window w : Window.getWindows()) {
								if (w.isShowing()) {
									JFileChooser found = find(w, JFileChooser.class, (JFileChooser c) -> true);
									if (found != null) {
										return found;
									}
								}
							}
							return null;
						});
						if (chooser != null) {
							later(() -> {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
							});
							pressed = true;
							return;
						}
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * Polls every 200 ms for up to 20 seconds and fails with the description; a null result counts
	 * as false. The condition runs on the calling thread, so conditions that read Swing state wrap
	 * themselves in edt.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError(what);
	}

	/**
	 * Clicks the tree node with the label, with the popup button when asked.
	 */
	private static void clickNode(final ListController<?> list, final String label, final boolean popup) throws Exception {
		// Only rows the tree currently shows are searched, so the parents of a nested node must
		// already be expanded. A single MOUSE_CLICKED is sent 5,3 pixels inside the row. With
		// popup, it carries button 3 and the popup-trigger flag, for the node's menu; otherwise it
		// is a plain button-1 click, which the filter tests use to tick a node.
		edt(() -> {
			JTree tree = find(list.getListView(), JTree.class, (JTree t) -> true);
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (label.equals(path.getLastPathComponent().toString())) {
					Rectangle r = tree.getRowBounds(row);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
							popup ? InputEvent.BUTTON3_DOWN_MASK : 0, r.x + 5, r.y + 3, 1, popup,
							popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
					return null;
				}
			}
			// Thrown inside edt, this reaches the test through onEdt's rethrow.
			throw new AssertionError("no tree node " + label);
		});
	}

	/**
	 * Waits for a window or sheet whose controller is of the type.
	 */
	private static <T> T waitForController(final Class<T> type) throws Exception {
		// Looks both in the controller manager's lists and in each showing window's ViewPanel, so
		// a controller is found whichever way it can be reached; the raw Class cast lets any type
		// be passed. A one-element array carries the result out of the lambdas, and the window
		// search runs last, so its find wins.
		final Object[] found = new Object[1];
		waitFor(type.getSimpleName() + " opens", () -> edt(() -> {
			for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType((Class) type)) {
				if (type.isInstance(c)) {
					found[0] = c;
				}
			}
			for (Window w : Window.getWindows()) {
				ViewPanel panel = w.isShowing() ? find(w, ViewPanel.class, (ViewPanel p) -> type.isInstance(p.getViewController())) : null;
				if (panel != null) {
					found[0] = panel.getViewController();
				}
			}
			return found[0] != null;
		}));
		return type.cast(found[0]);
	}

	/**
	 * Opens the list's cog menu with its button and presses the item.
	 */
	private static void cog(final ListController<?> list, final String text) throws Exception {
		edt(() -> {
			// The cog component itself is the event source of ACTION_COG.
			Container cog = (Container) component(list.getListView(), ListController.ACTION_COG);
			list.actionPerformed(new ActionEvent(cog, ActionEvent.ACTION_PERFORMED, ListController.ACTION_COG));
			return null;
		});
		final JMenuItem[] item = new JMenuItem[1];
		waitFor("the cog menu offers " + text, () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				// Items are matched by text prefix because their text can carry a count, as in
				// "Show 2 courses on website".
				JMenuItem found = find(w, JMenuItem.class, (JMenuItem m) -> m.getText() != null && m.getText().startsWith(text) && m.isShowing());
				item[0] = found != null ? found : item[0];
			}
			return item[0] != null;
		}));
		edt(() -> {
			// Queued from inside edt, so the click runs after this call returns and any dialog it
			// opens cannot block the test thread.
			later(() -> item[0].doClick());
			return null;
		});
	}

	/**
	 * Builds an uncommitted root tag that requires the given entity class, with one child tag per
	 * name; callers reach the children through getChildTags.
	 */
	private static Tag tagGroup(CayenneContext context, String group, Class<?> type, String... children) {
		Tag root = context.newObject(Tag.class);
		root.setName(group);
		root.createTagRequirement(type);
		for (String name : children) {
			Tag child = context.newObject(Tag.class);
			child.setName(name);
			child.setParentTag(root);
		}
		return root;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void quickSearchNarrowsTheList() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		site(context, "Quick Alpha");
		site(context, "Quick Beta");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			// Posting the field's action event runs the search as pressing Enter would, so the
			// later wait needs no refresh.
			list.getEditView().getTxtSearch().setText("Quick Al");
			list.getEditView().getTxtSearch().postActionEvent();
			return null;
		});
		waitForRows(list, false, sitesAre("Quick Alpha"));
		close(list);
	}

	@Test
	public void aMovedColumnKeepsItsValues() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		site(context, "Movecol Alpha").setSuburb("Bondi");
		site(context, "Movecol Beta").setSuburb("Manly");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			// setQuickSearchText is followed by a wait with refresh, so updateList runs the
			// search.
			list.setQuickSearchText("Movecol");
			return null;
		});
		final List<Site> rows = waitForRows(list, true, sitesAre("Movecol Alpha", "Movecol Beta"));
		edt(() -> {
			// the Suburb header is dragged in front of Name
			JTable table = list.getListView().getRecordScreenTable();
			// moveColumn changes only the view order, and getValueAt takes view indexes. After
			// Suburb, at first the second column, moves to the front, column 0 must hold each
			// row's suburb and column 1 its name. The columns are moved back before the list
			// closes.
			table.moveColumn(1, 0);
			assertEquals("Suburb", table.getColumnModel().getColumn(0).getHeaderValue());
			for (int row = 0; row < rows.size(); row++) {
				assertEquals(rows.get(row).getSuburb(), table.getValueAt(row, 0));
				assertEquals(rows.get(row).getName(), table.getValueAt(row, 1));
			}
			table.moveColumn(0, 1);
			return null;
		});
		close(list);
	}

	@Test
	public void treeNodesFilterTheList() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		Contact company = context.newObject(Contact.class);
		company.setLastName("Treefilter Company");
		company.setIsCompany(Boolean.TRUE);
		Contact person = context.newObject(Contact.class);
		person.setFirstName("Tina");
		person.setLastName("Treefilter");
		person.setIsStudent(Boolean.TRUE);
		commit(context);

		// a predefined node
		final ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		edt(() -> {
			contacts.setQuickSearchText("Treefilter");
			return null;
		});
		// The Companies node together with the search must leave only the company, not the student
		// with the same last name.
		clickNode(contacts, "Companies", false);
		waitForRows(contacts, false, (List<Contact> rows) -> rows.size() == 1 && Boolean.TRUE.equals(rows.get(0).getIsCompany()));
		close(contacts);

		// a tag node
		Tag group = tagGroup(context, "Treefilter regions", Site.class, "Treefilter north", "Treefilter south");
		Site north = site(context, "Treefilter N");
		site(context, "Treefilter S");
		// The child is chosen by name, so nothing depends on the order of getChildTags.
		north.addToTags(group.getChildTags().get(0).getName().equals("Treefilter north") ? group.getChildTags().get(0)
				: group.getChildTags().get(1));
		commit(context);
		final SiteListController sites = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			sites.setQuickSearchText("Treefilter");
			return null;
		});
		clickNode(sites, "Treefilter north", false);
		waitForRows(sites, false, sitesAre("Treefilter N"));
		close(sites);
	}

	@Test
	public void aPartlyTickedTagNodeIsUntickedWithItsChildren() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		Tag state = tagGroup(context, "Untick regions", Site.class, "Untick state").getChildTags().get(0);
		site(context, "Untick X");
		// Each of two sites gets its own tag under the state tag; the third site has none.
		for (String name : new String[] { "N", "S" }) {
			Tag tag = context.newObject(Tag.class);
			tag.setName("Untick " + name + " tag");
			tag.setParentTag(state);
			site(context, "Untick " + name).addToTags(tag);
		}
		commit(context);
		final SiteListController sites = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			sites.setQuickSearchText("Untick");
			JTree tree = find(sites.getListView(), JTree.class, (JTree t) -> true);
			// getRowCount is read again on each pass, so rows that appear when a row is expanded
			// are expanded in turn, down to the nested tags.
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}
			return null;
		});
		clickNode(sites, "Untick N tag", false);
		waitForRows(sites, false, sitesAre("Untick N"));
		// the parent, partly ticked, is clicked: no tag filters the list any more
		clickNode(sites, "Untick state", false);
		// Three rows means every site matching the search is back, the untagged one included.
		waitForRows(sites, false, (List<Site> rows) -> rows.size() == 3);
		close(sites);
	}

	@Test
	public void aTagTickedInTheStudentsListShowsTheStudentsTaggedWithIt() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		Tag art = tagGroup(context, "Studenttag interests", Contact.class, "Studenttag art").getChildTags().get(0);
		// Three students and one tutor share the prefix. All but one student carry the tag, so
		// only the two tagged students pass both the Students node and the tag.
		for (String name : new String[] { "Anna", "Bert", "Cleo", "Tom" }) {
			Contact contact = context.newObject(Contact.class);
			contact.setFirstName(name);
			contact.setLastName("Studenttag");
			contact.setIsStudent(!"Tom".equals(name));
			contact.setIsTutor("Tom".equals(name));
			if (!"Cleo".equals(name)) {
				contact.addToTags(art);
			}
		}
		commit(context);

		// The Students action opens a StudentListController, which the test holds through its
		// ContactListController supertype.
		final ContactListController students = open(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class);
		edt(() -> {
			students.setQuickSearchText("Studenttag");
			return null;
		});
		// the Students filter alone, "isStudent = true", and the tag
		clickNode(students, "Students currently enrolled", false);
		clickNode(students, "Studenttag art", false);
		waitForRows(students, false, (List<Contact> rows) -> rows.stream().map(Contact::getFirstName).sorted()
				.collect(java.util.stream.Collectors.toList()).equals(java.util.Arrays.asList("Anna", "Bert")));
		close(students);
	}

	@Test
	public void tagsOfTwoGroupsFilterTheEarlierOfTwoLists() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		Tag red = tagGroup(context, "Twolist colours", Site.class, "Twolist red").getChildTags().get(0);
		Tag big = tagGroup(context, "Twolist sizes", Site.class, "Twolist big").getChildTags().get(0);
		Site both = site(context, "Twolist both");
		both.addToTags(red);
		both.addToTags(big);
		site(context, "Twolist red only").addToTags(red);
		commit(context);
		final SiteListController sites = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			sites.setQuickSearchText("Twolist");
			return null;
		});
		// another list with a filter tree opens after it
		final ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		// The ticks go to the sites list while the later contacts list is still open, and they
		// must filter the sites list; with a tag from each group, only the site that carries both
		// remains.
		clickNode(sites, "Twolist red", false);
		clickNode(sites, "Twolist big", false);
		waitForRows(sites, false, sitesAre("Twolist both"));
		close(contacts);
		close(sites);
	}

	/**
	 * Opens the find sheet with the list's Find menu item and fills its first line.
	 */
	private static FindController advancedFind(final ListController<?> list, final String prefix) throws Exception {
		edt(() -> {
			// button searches the frame's components and its menu bar, so the Edit menu's Find
			// item is found by its text.
			AbstractButton findItem = ClientTestSupport.button(list.getFrame(), "Find");
			assertNotNull("Edit menu has Find", findItem);
			findItem.doClick();
			return null;
		});
		final FindController find = list.getFindController();
		waitFor("the find sheet opens", () -> edt(() -> find.getIsDisplayed()));
		edt(() -> {
			FindLineView lineView = find(find.getEditView(), FindLineView.class, (FindLineView v) -> true);
			FindLineController line = (FindLineController) lineView.getViewController();
			// The first line's property, condition and value are set through valueChanged, in that
			// order, with the line's own components as sources. The method returns before Find is
			// pressed, so callers can add lines or save the find first.
			line.valueChanged(component(lineView, FindLineController.FIND_PROPERTY_PROP), "name");
			line.valueChanged(component(lineView, FindLineController.FIND_CONDITION_PROP), "STRING_BEGINS");
			line.valueChanged(component(lineView, FindLineController.FIND_VALUE_PROP), prefix);
			return null;
		});
		return find;
	}

	@Test
	public void advancedFindFiltersTheList() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		site(context, "Advanced One");
		site(context, "Advanced Two");
		site(context, "Other Advanced");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		// With "begins with", the prefix "Advanced T" keeps "Advanced Two" but drops "Advanced
		// One" and "Other Advanced".
		final FindController find = advancedFind(list, "Advanced T");
		edt(() -> {
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.ACTION_FIND));
			return null;
		});
		waitForRows(list, false, sitesAre("Advanced Two"));
		close(list);
	}

	@Test
	public void findLinesOnOnePathKeepTheirConditions() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		for (String name : new String[] { "Pathone", "Pathtwo", "Paththree" }) {
			Room room = context.newObject(Room.class);
			room.setName("Path room " + name);
			room.setSeatedCapacity(10);
			room.setSite(site(context, name + " site"));
		}
		commit(context);
		final RoomListController list = open(ActionsHub.OPEN_ROOMS_ACTION, RoomListController.class);
		final FindController find = advancedFind(list, "Path room");
		// two lines on the site's name: neither of two sites
		for (final String site : new String[] { "Pathone site", "Pathtwo site" }) {
			edt(() -> {
				// Each pass adds a line and then takes the line whose value is still null; the
				// first line already holds "Path room", so each pass fills only its new line.
				find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.ACTION_ADDLINE));
				FindLineView lineView = find(find.getEditView(), FindLineView.class,
						(FindLineView v) -> v.getViewController().getValueForKey(FindLineController.FIND_VALUE_PROP) == null);
				FindLineController line = (FindLineController) lineView.getViewController();
				line.valueChanged(component(lineView, FindLineController.FIND_PROPERTY_PROP), "site.name");
				line.valueChanged(component(lineView, FindLineController.FIND_CONDITION_PROP), "STRING_<>");
				line.valueChanged(component(lineView, FindLineController.FIND_VALUE_PROP), site);
				return null;
			});
		}
		edt(() -> {
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.ACTION_FIND));
			return null;
		});
		// The first line matches all three rooms, and the two not-equal lines on site.name drop
		// two of them. Only the room at Paththree site is left, showing that both lines on the
		// same path kept their conditions.
		waitForRows(list, false, (List<Room> rows) -> rows.size() == 1 && "Path room Paththree".equals(rows.get(0).getName()));
		close(list);
	}

	@Test
	public void findIsSavedListedRestoredAndRemoved() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		site(context, "Saved One");
		site(context, "Saved Two");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		final FindController find = advancedFind(list, "Saved O");

		// save it from the find sheet's cog menu
		edt(() -> {
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.SPECIAL_ACTION_SAVE_FIND));
			return null;
		});
		// The save sheet is found wherever it shows, either among the listed controllers or in a
		// window's ViewPanel.
		final SaveFindController save = waitForController(SaveFindController.class);
		edt(() -> {
			save.setValueForKey(SaveFindController.FIND_NAME, "Saved O sites");
			save.setValueForKey(SaveFindController.PRIVATE_FIND, Boolean.FALSE);
			save.processValidation();
			save.actionPerformed(new ActionEvent(component(save.getEditView(), SaveFindController.ACTION_SAVE), ActionEvent.ACTION_PERFORMED,
					SaveFindController.ACTION_SAVE));
			return null;
		});
		// A new context shows that the saved find reached the database, with the list's entity,
		// Site, as its table name.
		List<SavedFind> saved = ClientTestSupport.newContext().performQuery(
				new SelectQuery(SavedFind.class, ExpressionFactory.matchExp("name", "Saved O sites")));
		assertEquals(1, saved.size());
		assertEquals("Site", saved.get(0).getTableName());

		// the saved find is a custom filter node of the tree
		edt(() -> {
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.ACTION_CANCEL));
			return null;
		});
		clickNode(list, "Saved O sites", false);
		waitForRows(list, false, sitesAre("Saved One"));

		// restored into the find sheet from its cog menu
		edt(() -> {
			// The find sheet is opened again and its current saved find cleared before the menu is
			// built. The menu entry is matched by prefix, and clicking it must restore the value
			// "Saved O" into a line.
			list.findRecord(true);
			find.setSavedFind(null);
			JPopupMenu menu = find.getFindMenu(list.getEditView(), find);
			JMenuItem item = null;
			for (MenuElement e : menu.getSubElements()) {
				if (e instanceof JMenuItem && ((JMenuItem) e).getText().startsWith("Saved O sites")) {
					item = (JMenuItem) e;
				}
			}
			assertNotNull("the cog menu lists the find", item);
			item.doClick();
			FindLineView lineView = find(find.getEditView(), FindLineView.class, (FindLineView v) -> true);
			assertNotNull("the find's line is restored", lineView);
			assertEquals("Saved O", lineView.getViewController().getValueForKey(FindLineController.FIND_VALUE_PROP));
			return null;
		});

		// removed in the manage sheet
		edt(() -> {
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.SPECIAL_ACTION_MANAGE_FIND));
			return null;
		});
		final ManageSavedFindController manage = waitForController(ManageSavedFindController.class);
		edt(() -> {
			List<?> finds = (List<?>) manage.getValueForKey(ManageSavedFindController.LIST);
			assertEquals(1, finds.size());
			// The remove request is sent as the property change the sheet handles, with the find
			// as the new value. The sheet's list must empty at once, and a new context must then
			// find no saved find with that name.
			manage.propertyChange(new java.beans.PropertyChangeEvent(manage, "REMOVE_RECORDS_ACTION", null, finds.get(0)));
			assertTrue(((List<?>) manage.getValueForKey(ManageSavedFindController.LIST)).isEmpty());
			return null;
		});
		assertTrue(ClientTestSupport.newContext().performQuery(
				new SelectQuery(SavedFind.class, ExpressionFactory.matchExp("name", "Saved O sites"))).isEmpty());
		close(list);
	}

	@Test
	public void relatedRecordsOpenInANewList() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		Contact student = context.newObject(Contact.class);
		student.setFirstName("Rita");
		student.setLastName("Relatedfind");
		student.setIsStudent(Boolean.TRUE);
		Course course = context.newObject(Course.class);
		course.setName("Related course");
		course.setCode("RELF");
		WaitingList waiting = context.newObject(WaitingList.class);
		waiting.setStudent(student.getStudent());
		waiting.setCourse(course);
		waiting.setStudentCount(1);
		commit(context);

		final ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		edt(() -> {
			contacts.setQuickSearchText("Relatedfind");
			return null;
		});
		waitForRows(contacts, true, (List<Contact> rows) -> rows.size() == 1);
		// The one row is highlighted because the cog's related-records action works on highlighted
		// records.
		highlight(contacts, (List<Contact> r) -> true, 1);
		cog(contacts, "Find records related");
		final FindRelatedRecordsController related = waitForController(FindRelatedRecordsController.class);
		edt(() -> {
			// Choosing waiting lists and acting from the control panel's save component runs the
			// search. Its result is looked for in a new WaitingListListController: the one waiting
			// list, for course RELF.
			related.setValueForKey(FindRelatedRecordsController.CHOICE_PROP, FindRelatedRecordsController.WAITING_LISTS);
			related.actionPerformed(new ActionEvent(component(related.getControlPanel(), ViewController.CONTROL_PANEL_SAVE_PROPERTY),
					ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		WaitingListListController waitingLists = waitForController(WaitingListListController.class);
		waitForRows(waitingLists, false, (List<WaitingList> rows) -> rows.size() == 1 && "RELF".equals(rows.get(0).getCourse().getCode()));
		close(waitingLists);
		close(contacts);
	}

	@Test
	public void deleteAsksThenDeletes() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		site(context, "Deleteme Site");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			list.setQuickSearchText("Deleteme");
			return null;
		});
		waitForRows(list, true, sitesAre("Deleteme Site"));
		highlight(list, (List<Site> r) -> true, 1);
		// The answerer starts before the click, so it is already polling when the confirmation
		// appears, and it presses that confirmation's Delete button.
		Presser answer = answer(list.getFrame(), "Delete");
		edt(() -> {
			Container delete = (Container) component(list.getListView(), "action_delete");
			// The delete control is a custom component around a button. Its first button is
			// clicked through later, so the confirmation cannot block this edt call.
			final AbstractButton button = find(delete, AbstractButton.class, (AbstractButton b) -> true);
			later(() -> button.doClick());
			return null;
		});
		answer.await();
		// The result is polled in a new context, because the delete finishes only after the
		// confirmation is answered.
		waitFor("the site is deleted", () -> ClientTestSupport.newContext().performQuery(
				new SelectQuery(Site.class, ExpressionFactory.matchExp("name", "Deleteme Site"))).isEmpty());
		close(list);
	}

	@Test
	public void cancelOnLeavingAnUnsavableRecordKeepsItsChanges() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		site(context, "Traverse One");
		site(context, "Traverse Two");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			list.setQuickSearchText("Traverse");
			return null;
		});
		final List<Site> rows = waitForRows(list, true, sitesAre("Traverse One", "Traverse Two"));
		edt(() -> {
			list.loadRecord(rows.get(0), 0);
			return null;
		});
		final EditController<?> editor = waitForController(SiteEditController.class);
		edt(() -> {
			// An empty name is the change that makes the record unsavable.
			editor.setValueForKey("name", "");
			return null;
		});
		// the next record is asked for; the question's Cancel keeps the unsaved change
		later(() -> editor.nextRecord());
		// A single event-thread step both finds the showing sheet's Cancel button and queues its
		// click. The poll goes on until a button has been found.
		waitFor("the question is asked", () -> edt(() -> {
			SheetDialog sheet = find(editor.getFrame(), SheetDialog.class, (SheetDialog d) -> d.isShowing());
			AbstractButton cancel = sheet == null ? null
					: find(sheet, AbstractButton.class, (AbstractButton b) -> "Cancel".equals(b.getText()) && b.isShowing());
			if (cancel != null) {
				later(() -> cancel.doClick());
			}
			return cancel != null;
		}));
		waitFor("the question is answered", () -> edt(() -> find(editor.getFrame(), SheetDialog.class, (SheetDialog d) -> d.isShowing()) == null));
		// The editor must still be on the first record, with its empty name, which shows that
		// Cancel kept the record and its unsaved change.
		assertEquals(rows.get(0).getObjectId(), edt(() -> editor.getRecord().getObjectId()));
		assertEquals("", edt(() -> ((Site) editor.getRecord()).getName()));
		close(editor);
		close(list);
	}

	@Test
	public void oneRecordIsTaggedInItsEditWindow() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		tagGroup(context, "Tagone group", Site.class, "Tagone term");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		// newRecord opens an edit window on a new, unsaved site.
		final EditController<?> editor = edt(() -> (EditController<?>) list.newRecord());
		edt(() -> {
			editor.setValueForKey("name", "Tagone Site");
			TagsComponent tags = find(editor.getEditView(), TagsComponent.class, (TagsComponent t) -> true);
			// The first showing button of the tags component opens the tag menu as a popup.
			AbstractButton add = find(tags, AbstractButton.class, (AbstractButton b) -> b.isShowing());
			add.doClick();
			return null;
		});
		edt(() -> {
			JPopupMenu menu = null;
			for (Window w : Window.getWindows()) {
				// The popup is searched for in every window, and the last one found is kept. Each
				// entry is a NodeMenu; menuSelected is called on the group before its first
				// submenu entry, the only child, is clicked.
				JPopupMenu p = find(w, JPopupMenu.class, (JPopupMenu m) -> m.isShowing());
				menu = p != null ? p : menu;
			}
			assertNotNull("the tag menu shows", menu);
			NodeMenu group = null;
			for (MenuElement e : menu.getSubElements()) {
				if (((NodeMenu) e).getNode().getName().equals("Tagone group")) {
					group = (NodeMenu) e;
				}
			}
			group.menuSelected(null);
			NodeMenu term = (NodeMenu) group.getMenuComponent(0);
			term.mouseClicked(new MouseEvent(term, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			return null;
		});
		// commitChanges(true, null) returns whether the record saved, and the saved site must
		// carry exactly that one term.
		boolean saved = edt(() -> editor.commitChanges(true, null));
		assertTrue(saved);
		Site site = (Site) ClientTestSupport.newContext().performQuery(
				new SelectQuery(Site.class, ExpressionFactory.matchExp("name", "Tagone Site"))).get(0);
		assertEquals(1, site.getTags().size());
		assertEquals("Tagone term", site.getTags().get(0).getName());
		close(list);
	}

	@Test
	public void highlightedRecordsAreTaggedAndUntaggedFromTheTree() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		tagGroup(context, "Masstag group", Site.class, "Masstag term");
		site(context, "Masstag A");
		site(context, "Masstag B");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			list.setQuickSearchText("Masstag");
			return null;
		});
		waitForRows(list, true, sitesAre("Masstag A", "Masstag B"));
		// The first pass adds the tag to both highlighted sites and the second removes it. Each
		// pass highlights both rows again, right-clicks the term and picks the popup entry naming
		// the action and the count, such as "Add this tag to 2 highlighted records".
		for (final boolean add : new boolean[] { true, false }) {
			highlight(list, (List<Site> r) -> true, 2);
			clickNode(list, "Masstag term", true);
			final String text = (add ? "Add this tag to" : "Remove this tag from") + " 2 highlighted records";
			Presser confirm = answer(list.getFrame(), "Continue");
			edt(() -> {
				JMenuItem item = null;
				for (Window w : Window.getWindows()) {
					JMenuItem found = find(w, JMenuItem.class, (JMenuItem m) -> text.equals(m.getText()) && m.isShowing());
					item = found != null ? found : item;
				}
				assertNotNull("the tag node's popup offers: " + text, item);
				final JMenuItem chosen = item;
				later(() -> chosen.doClick());
				return null;
			});
			confirm.await();
			// The OK answerer starts only after Continue was pressed, since its message follows
			// the confirmation.
			answer(list.getFrame(), "OK").await();
			// Each site must hold one tag after adding and none after removing.
			final int expected = add ? 1 : 0;
			waitFor("tags " + (add ? "added" : "removed"), () -> {
				List<Site> sites = ClientTestSupport.newContext().performQuery(
						new SelectQuery(Site.class, ExpressionFactory.likeExp("name", "Masstag%")));
				return sites.size() == 2 && sites.get(0).getTags().size() == expected && sites.get(1).getTags().size() == expected;
			});
		}
		close(list);
	}

	@Test
	public void coursesAreMassEditedFromTheCog() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		for (String code : new String[] { "MEA", "MEB" }) {
			Course course = context.newObject(Course.class);
			course.setName("Massedit " + code);
			course.setCode(code);
			course.setIsShownOnWeb(Boolean.FALSE);
		}
		commit(context);
		final CourseListController list = open(ActionsHub.OPEN_COURSES_ACTION, CourseListController.class);
		edt(() -> {
			list.setQuickSearchText("Massedit");
			return null;
		});
		waitForRows(list, true, (List<Course> rows) -> rows.size() == 2);
		highlight(list, (List<Course> r) -> true, 2);
		// The OK answerer starts before the cog item is chosen, because the message it answers
		// follows that click.
		Presser done = answer(list.getFrame(), "OK");
		cog(list, "Show 2 courses on website");
		done.await();
		waitFor("both courses are shown on the web", () -> {
			List<Course> courses = ClientTestSupport.newContext().performQuery(
					new SelectQuery(Course.class, ExpressionFactory.likeExp("name", "Massedit%")));
			return courses.size() == 2 && Boolean.TRUE.equals(courses.get(0).getIsShownOnWeb())
					&& Boolean.TRUE.equals(courses.get(1).getIsShownOnWeb());
		});
		close(list);
	}

	@Test
	public void aFailedMassTagTakesItsProgressOverlayAway() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		tagGroup(context, "Gonesite group", Site.class, "Gonesite term");
		site(context, "Gonesite A");
		commit(context);
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			list.setQuickSearchText("Gonesite");
			return null;
		});
		waitForRows(list, true, sitesAre("Gonesite A"));
		highlight(list, (List<Site> r) -> true, 1);
		// another user deletes the site meanwhile, so tagging it fails
		CayenneContext other = ClientTestSupport.newContext();
		// The site is deleted through a second context and committed, so the list still shows a
		// site the server no longer has.
		other.deleteObject(other.performQuery(new SelectQuery(Site.class, ExpressionFactory.matchExp("name", "Gonesite A"))).get(0));
		commit(other);
		clickNode(list, "Gonesite term", true);
		Presser confirm = answer(list.getFrame(), "Continue");
		edt(() -> {
			JMenuItem item = null;
			for (Window w : Window.getWindows()) {
				JMenuItem found = find(w, JMenuItem.class, (JMenuItem m) -> "Add this tag to 1 highlighted records".equals(m.getText()) && m.isShowing());
				item = found != null ? found : item;
			}
			final JMenuItem chosen = item;
			later(() -> chosen.doClick());
			return null;
		});
		confirm.await();
		// The test passes once the ProgressComponent glass pane is gone after the failure; tags
		// are not checked.
		waitFor("the progress overlay goes", () -> edt(() -> !(list.getFrame().getGlassPane() instanceof ProgressComponent)));
		close(list);
	}

	@Test
	public void sitesAreExportedWithATemplate() throws Exception {
		File xsl = File.createTempFile("sites", ".xsl");
		// The stylesheet's ish: header elements give the template a name, the entity Site, a
		// version and a key code. Its output is the name of each site starting with Xslexport,
		// sorted, each followed by ";".
		Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:ish=\"urn:ish\">"
				+ "<ish:name>Site names</ish:name><ish:entity>Site</ish:entity><ish:version>1</ish:version><ish:keyCode>test.siteNames</ish:keyCode>"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"data/Site[starts-with(name,'Xslexport')]\">"
				+ "<xsl:sort select=\"name\"/><xsl:value-of select=\"name\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
		CayenneContext context = ClientTestSupport.newContext();
		// The template is built from the file into the context and committed together with the two
		// sites.
		final ExportTemplate template = ExportTemplate.importTemplateForExport(xsl, context, new ArrayList<ExportTemplate>());
		site(context, "Xslexport Alpha");
		site(context, "Xslexport Beta");
		commit(context);

		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		edt(() -> {
			AbstractButton item = ClientTestSupport.button(list.getFrame(), "Export Sites");
			assertNotNull("Import/Export menu has Export Sites", item);
			item.doClick();
			return null;
		});
		final ExportController export = list.getExportController();
		waitFor("the export sheet opens", () -> edt(() -> export.getIsDisplayed()));
		final File out = File.createTempFile("sites", ".txt");
		// The temp name is reserved and then deleted, so a length above zero shows the export has
		// written the file.
		out.delete();
		Presser chooser = choose(out);
		edt(() -> {
			// The template is set as a copy made by localObject in the list's own context, not as
			// the object from the committing context.
			export.setValueForKey(ExportController.XSL_TRANSFORM, list.getContext().localObject(template));
			export.setValueForKey(ExportController.XSLT_RECORDS, ExportController.XSLT_ALL_RECORDS);
			// The export runs through later because it opens the file chooser that the Presser
			// started just before answers.
			later(() -> export.actionPerformed(new ActionEvent(export, ActionEvent.ACTION_PERFORMED, ExportController.ACTION_EXPORT)));
			return null;
		});
		chooser.await();
		waitFor("the export is written", () -> out.length() > 0);
		assertEquals("Xslexport Alpha;Xslexport Beta;", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		close(list);
	}

	@Test
	public void fileIsAttachedAndSavedAgain() throws Exception {
		File file = File.createTempFile("attach", ".txt");
		Files.write(file.toPath(), "attached text".getBytes("UTF-8"));
		final SiteListController list = open(ActionsHub.OPEN_SITES_ACTION, SiteListController.class);
		final EditController<?> siteEditor = edt(() -> (EditController<?>) list.newRecord());
		edt(() -> {
			siteEditor.setValueForKey("name", "Attach Site");
			SubrecordList<?> attachments = find(siteEditor.getEditView(), SubrecordList.class,
					(SubrecordList s) -> "attachmentInfos".equals(s.getPropertyKey()));
			attachments.getAddButton().doClick();
			return null;
		});
		final AttachmentInfoEditController editor = waitForController(AttachmentInfoEditController.class);
		Presser chooser = choose(file);
		edt(() -> {
			later(() -> editor.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED,
					AttachmentInfoEditController.LOCATE_FILE_ACTION)));
			return null;
		});
		chooser.await();
		// The chooser returns before the file's content is in the record, so the content is
		// polled.
		waitFor("the file is read", () -> edt(() -> editor.getRecord().getAttachmentData().getContent() != null));
		// The attachment window commits first, then the site window, and each must report success.
		assertTrue(edt(() -> editor.commitChanges(true, null)));
		assertTrue(edt(() -> siteEditor.commitChanges(true, null)));

		Site site = (Site) ClientTestSupport.newContext().performQuery(
				new SelectQuery(Site.class, ExpressionFactory.matchExp("name", "Attach Site"))).get(0);
		assertEquals(1, site.getAttachmentInfos().size());
		final AttachmentInfo attachment = site.getAttachmentInfos().get(0);
		assertEquals(file.getName(), attachment.getName());

		// save a copy from the attachment's window
		final AttachmentInfoEditController reopened = edt(() -> new AttachmentInfoEditController(null, ClientTestSupport.newContext(), list,
				attachment, Boolean.FALSE));
		// A new window on the saved attachment, in a new context, saves its data to a new file
		// next to the original. Equal bytes show that the stored content comes back unchanged.
		File copy = new File(file.getParentFile(), "copy-" + file.getName());
		copy.delete();
		chooser = choose(copy);
		edt(() -> {
			later(() -> reopened.actionPerformed(new ActionEvent(reopened, ActionEvent.ACTION_PERFORMED,
					AttachmentInfoEditController.SAVE_FILE_ACTION)));
			return null;
		});
		chooser.await();
		waitFor("the copy is written", () -> copy.length() > 0);
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
		close(reopened);
		close(list);
	}
}

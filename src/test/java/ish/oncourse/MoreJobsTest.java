/*
 * Exercises more client features through their windows: the toolbar's administration centre label,
 * resending enrolment confirmations, a contact's messages tab, a room's unavailability rules and
 * the SQL window. Test data is built in fresh Cayenne contexts and committed on the event thread;
 * the tests then drive components through ClientTestSupport.onEdt and check the results by
 * querying new contexts. Before any test runs, the class logs in and sets the SMTP host and sender
 * address preferences. When an action raises sheets, clickAndConfirm runs the click without
 * waiting and presses each showing sheet's first button until the click returns.
 */
package ish.oncourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.messaging.MessageHandler;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ToolbarController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.EnrolmentListController;
import ish.oncourse.controller.entity.MessagePersonEditController;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.util.SQLFrame;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.frame.SheetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration centre label, resent enrolment confirmations, a person's messages, a room's
 * unavailability rules and the raw SQL window, used as a user does. Runs under xvfb-run.
 */
public class MoreJobsTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
		ClientTestSupport.onEdt(() -> {
			PreferenceController.getController().setValueForKey("email.smtphost", "mail.example.org");
			PreferenceController.getController().setValueForKey("email.from", "office@example.org");
			return null;
		});
	}

	/**
	 * Depth first, collecting every match including nested ones, and returns the list it was given
	 * so calls can be chained.
	 */
	private static <T extends Component> List<T> findAll(Container root, Class<T> type, List<T> found) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				findAll((Container) child, type, found);
			}
		}
		return found;
	}

	/**
	 * Only visible windows are searched.
	 */
	private static <T extends Component> List<T> findShown(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Window window : Window.getWindows()) {
			if (window.isVisible()) {
				findAll(window, type, found);
			}
		}
		return found;
	}

	private static Contact student(CayenneContext context, String first, String last) {
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName(first);
		contact.setLastName(last);
		contact.setEmail(first.toLowerCase() + "@example.com");
		contact.setIsCompany(Boolean.FALSE);
		contact.setIsStudent(Boolean.TRUE);
		return contact;
	}

	private static void commit(final CayenneContext context) throws Exception {
		ClientTestSupport.onEdt(() -> {
			context.commitChanges();
			return null;
		});
	}

	private static List<?> messagesTo(String lastName) {
		return ClientTestSupport.newContext().performQuery(
				new SelectQuery(MessagePerson.class, ExpressionFactory.matchExp("contact.lastName", lastName)));
	}

	/**
	 * Runs the click later on the event thread and presses the button of each sheet it shows until
	 * it returns.
	 */
	private static void clickAndConfirm(final Runnable click) throws Exception {
		// The flag is set in a finally block, so the wait below also ends when the click throws.
		final boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			try {
				click.run();
			} finally {
				done[0] = true;
			}
		});
		long end = System.currentTimeMillis() + 20000;
		// Every 300 ms, for up to 20 seconds, the first button of each showing sheet is queued for
		// a click, until the click itself has returned.
		while (!done[0] && System.currentTimeMillis() < end) {
			Thread.sleep(300);
			for (final SheetDialog sheet : ClientTestSupport.onEdt(() -> findShown(SheetDialog.class))) {
				List<AbstractButton> buttons = findAll(sheet, AbstractButton.class, new ArrayList<AbstractButton>());
				if (!buttons.isEmpty()) {
					SwingUtilities.invokeLater(() -> buttons.get(0).doClick());
				}
			}
		}
		// Fails when the click is still running after 20 seconds.
		assertTrue("the click finished", done[0]);
	}

	@Test
	public void administrationCentreIsChangedFromTheToolbarLabel() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		// A second site marked as an administration centre, so the toolbar's menu can offer it.
		Site site = context.newObject(Site.class);
		site.setName("Second centre");
		site.setIsAdministrationCentre(Boolean.TRUE);
		commit(context);

		final ToolbarController toolbar = ClientTestSupport.controllerManager().getToolbarController();
		ClientTestSupport.onEdt(() -> {
			for (CustomComponent label : findAll(toolbar.getFrame(), CustomComponent.class, new ArrayList<CustomComponent>())) {
				if (ToolbarController.ADMIN_CENTRE.equals(label.getPropertyKey())) {
					// the label inside takes the clicks; its arrow zone is the top left 12 x 12
					Component inner = label.getComponent(0);
					inner.dispatchEvent(new MouseEvent(inner, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
							MouseEvent.BUTTON1));
					return null;
				}
			}
			throw new AssertionError("no administration centre label");
		});
		ClientTestSupport.onEdt(() -> {
			// The offered centre is picked from a showing popup, and the popup is then hidden.
			for (JPopupMenu popup : findShown(JPopupMenu.class)) {
				for (Component item : popup.getComponents()) {
					if (item instanceof JMenuItem && "Second centre".equals(((JMenuItem) item).getText())) {
						((JMenuItem) item).doClick();
						popup.setVisible(false);
						return null;
					}
				}
			}
			throw new AssertionError("the administration centres are not offered");
		});
		SystemUser user = (SystemUser) ClientTestSupport.newContext().performQuery(
				new SelectQuery(SystemUser.class, ExpressionFactory.matchExp("login", ClientTestSupport.ADMIN_LOGIN))).get(0);
		// The choice is stored as the admin user's default centre, and the label shows it after
		// the "Administration centre: " prefix.
		assertEquals("Second centre", user.getDefaultAdministrationCentre().getName());
		assertEquals("Administration centre: Second centre", toolbar.getValueForKey(ToolbarController.ADMIN_CENTRE));
	}

	@Test
	public void enrolmentConfirmationsAreResentFromTheEnrolmentsCog() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		final Course course = context.newObject(Course.class);
		course.setName("Course RESEND");
		course.setCode("RESEND");
		CourseClass courseClass = context.newObject(CourseClass.class);
		courseClass.setCourse(course);
		courseClass.setCode("1");
		courseClass.setIsCancelled(Boolean.FALSE);
		courseClass.setMaximumPlaces(10);
		courseClass.setFeeExGst(new Money("100.00"));
		courseClass.setTax(Tax.getDefaultTax(context));
		courseClass.setIncomeAccount(Account.getDefaultStudentEnrolmentsAccount(context));
		// The class starts seven days from now and ends two hours later.
		Calendar start = new GregorianCalendar();
		start.add(Calendar.DATE, 7);
		courseClass.setStartDateTime(start.getTime());
		start.add(Calendar.HOUR, 2);
		courseClass.setEndDateTime(start.getTime());
		final Contact first = student(context, "Ron", "Resend");
		final Contact second = student(context, "Rae", "Resend");
		commit(context);
		for (final Contact contact : new Contact[] { first, second }) {
			// Each student is enrolled through a quick enrol controller paying cash; the commit
			// must succeed, with the validation result as the failure message, and the controller
			// is disposed either way.
			ClientTestSupport.onEdt(() -> {
				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				try {
					qe.addContact(contact).addEnrolment().setValueForKey(QEEnrolmentController.COURSE, course);
					qe.setValueForKey("type", PaymentType.CASH);
					assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
				} finally {
					qe.dispose();
				}
				return null;
			});
		}
		// Counted beforehand so the final check is relative: two enrolments must add exactly two
		// messages.
		int before = messagesTo("Resend").size();

		ClientTestSupport.onEdt(() -> {
			ActionsHub.OPEN_ENROLMENTS_ACTION.actionPerformed(null);
			return null;
		});
		final EnrolmentListController list = ClientTestSupport.waitForController(EnrolmentListController.class, 30000);
		assertNotNull(list);
		try {
			list.setQuickSearchText("Resend");
			long end = System.currentTimeMillis() + 30000;
			int rows = 0;
			// Reloads every 700 ms for up to 30 seconds until two rows of the RESEND course are
			// selected.
			while (rows < 2 && System.currentTimeMillis() < end) {
				list.updateList();
				Thread.sleep(700);
				rows = ClientTestSupport.onEdt(() -> {
					List<Enrolment> records = list.selectedRecords();
					// The selection is cleared on each pass, so only RESEND rows end up selected.
					list.getListView().getRecordScreenTable().clearSelection();
					int count = 0;
					for (int i = 0; i < records.size(); i++) {
						if ("RESEND".equals(records.get(i).getCourseClass().getCourse().getCode())) {
							list.getListView().getRecordScreenTable().addRowSelectionInterval(i, i);
							count++;
						}
					}
					return count;
				});
			}
			assertEquals(2, rows);
			final JMenuItem resend = ClientTestSupport.onEdt(() -> {
				for (JMenuItem item : list.getCogMenuItems()) {
					if (item != null && item.getText().startsWith("Resend enrolment confirmation")) {
						return item;
					}
				}
				return null;
			});
			assertNotNull("the cog offers to resend", resend);
			assertTrue(resend.isEnabled());
			clickAndConfirm(() -> resend.doClick());
		} finally {
			ClientTestSupport.onEdt(() -> list.dispose());
		}
		assertEquals("one confirmation per enrolment", before + 2, messagesTo("Resend").size());
	}

	@Test
	public void queuedMessageOpensFromTheContactsMessagesTab() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		final Contact contact = student(context, "Mona", "Messaged");
		commit(context);
		// Queues a confirmation for the contact's student with no classes, directly through
		// MessageHandler in a dedicated context; the call must return true.
		assertTrue(new MessageHandler<CourseClass>(ContextManager.getNewDedicatedContext(), PreferenceController.getController(),
				ContextManager.getObjectTypes(), LoginController.getCurrentUser()).queueEnrolmentConfirmation(contact.getStudent(),
				Collections.<CourseClass> emptyList(), "1"));

		final EditController<?> editor = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(
				ClientTestSupport.newContext().localObject(contact), null, false));
		try {
			ClientTestSupport.onEdt(() -> {
				// The subrecord list keyed messages must show exactly the one queued message, and
				// a double click on its first row opens it.
				for (SubrecordList<?> messages : findAll(editor.getEditView(), SubrecordList.class, new ArrayList<SubrecordList>())) {
					if ("messages".equals(messages.getPropertyKey())) {
						JTable table = findAll(messages, JTable.class, new ArrayList<JTable>()).get(0);
						assertEquals("the queued message is listed", 1, table.getRowCount());
						table.setRowSelectionInterval(0, 0);
						table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false,
								MouseEvent.BUTTON1));
						return null;
					}
				}
				throw new AssertionError("no Messages tab");
			});
			// Waits up to 10 seconds for the message's editor, which must belong to the Messaged
			// contact.
			MessagePersonEditController message = ClientTestSupport.waitForController(MessagePersonEditController.class, 10000);
			assertNotNull("the message opens", message);
			assertEquals("Messaged", message.getRecord().getContact().getLastName());
			ClientTestSupport.onEdt(() -> message.dispose());
		} finally {
			ClientTestSupport.onEdt(() -> editor.dispose());
		}
	}

	/**
	 * Depth first through child controllers, returning the first UnavailableRuleEditController
	 * found, or null.
	 */
	private static UnavailableRuleEditController ruleEditor(ViewController parent) {
		for (ViewController child : parent.getChildControllers()) {
			UnavailableRuleEditController found = child instanceof UnavailableRuleEditController ? (UnavailableRuleEditController) child
					: ruleEditor(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void unavailableRuleAddedInARoomsTimetableIsSaved() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		Site site = context.newObject(Site.class);
		site.setName("Rule campus");
		Room room = context.newObject(Room.class);
		room.setName("Closed room");
		room.setSite(site);
		room.setSeatedCapacity(10);
		commit(context);

		final EditController<?> editor = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(
				ClientTestSupport.newContext().localObject(room), null, false));
		try {
			ClientTestSupport.onEdt(() -> {
				for (SubrecordList<?> rules : findAll(editor.getFrame(), SubrecordList.class, new ArrayList<SubrecordList>())) {
					// The unavailability list is recognised by its add action, and its add button
					// by the name ADD_BUTTON.
					if ("cal_add_unavailable_ruleAction".equals(rules.getAddButtonAction())) {
						for (AbstractButton button : findAll(rules, AbstractButton.class, new ArrayList<AbstractButton>())) {
							if ("ADD_BUTTON".equals(button.getName())) {
								button.doClick();
								return null;
							}
						}
					}
				}
				throw new AssertionError("no unavailability list");
			});
			final UnavailableRuleEditController rule = ClientTestSupport.onEdt(() -> ruleEditor(editor));
			assertNotNull("the rule editor shows the new rule", rule.getRecord());
			// a rule of a room is saved with the room window
			boolean saved = ClientTestSupport.onEdt(() -> {
				rule.setValueForKey("explanation", "Painting");
				// Only the room window is committed; the rule set on the rule editor must be saved
				// with it.
				return editor.commitChanges(true, null);
			});
			assertTrue("the room window saves", saved);
		} finally {
			ClientTestSupport.onEdt(() -> editor.dispose());
		}
		// The room is read back in a new context and must hold exactly one rule with the given
		// explanation.
		List<?> rules = ClientTestSupport.newContext().localObject(room).getUnavailableRules();
		assertEquals(1, rules.size());
		assertEquals("Painting", ((UnavailableRule) rules.get(0)).getExplanation());
	}

	@Test
	public void rawSqlSelectShowsTheRows() throws Exception {
		final SQLFrame frame = ClientTestSupport.onEdt(new Callable<SQLFrame>() {
			public SQLFrame call() {
				// as the Resources menu item of the debug mode builds it
				SQLFrame f = new SQLFrame();
				f.pack();
				f.setVisible(true);
				return f;
			}
		});
		try {
			JTable table = ClientTestSupport.onEdt(() -> {
				// The query goes into the first text area, Run is pressed, and the first table
				// holds the result.
				findAll(frame, JTextArea.class, new ArrayList<JTextArea>()).get(0).setText("select login from SystemUser");
				ClientTestSupport.button(frame, "Run").doClick();
				return findAll(frame, JTable.class, new ArrayList<JTable>()).get(0);
			});
			// Exactly one row must come back, and it holds the admin's login.
			assertEquals(1, table.getRowCount());
			assertEquals(ClientTestSupport.ADMIN_LOGIN, String.valueOf(table.getValueAt(0, 0)));
		} finally {
			ClientTestSupport.onEdt(() -> {
				frame.dispose();
				return null;
			});
		}
	}
}

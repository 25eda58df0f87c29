package ish.oncourse;

import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ClassCostFlowType;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.controller.EULAController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.server.AngelServer;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Runs the client against the server replacement in this JVM: {@link #start()} starts an
 * AngelServer on a free port with a fresh H2 database under target/, and logs in through the
 * login window's own controller as the seeded admin, agreeing to the licence if it is asked.
 * Needs a display (run under xvfb-run).
 */
public final class ClientTestSupport {

	public static final String ADMIN_LOGIN = "admin";
	public static final String ADMIN_PASSWORD = "password";

	private static AngelServer server;

	private ClientTestSupport() {
	}

	/**
	 * Starts the shared server once per JVM and makes sure its admin is logged in.
	 */
	public static synchronized void start() throws Exception {
		if (server == null) {
			server = startServer("client");
			final AngelServer started = server;
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						started.stop();
					} catch (Exception e) {
						// the JVM ends anyway
					}
				}
			});
		}
		if (LoginController.getCurrentUser() != null && serverUrl(server).equals(LoginController.getCurrentServer())) {
			return;
		}
		if (LoginController.getCurrentUser() != null) {
			logout();
		}
		String error = login(server, ADMIN_LOGIN, ADMIN_PASSWORD);
		if (error != null) {
			throw new IllegalStateException("Login failed: " + error);
		}
		EULAController eula = findController(EULAController.class);
		if (eula != null) {
			agree(eula);
		}
	}

	/**
	 * Starts a server of its own with a fresh database.
	 */
	public static AngelServer startServer(String name) throws Exception {
		// the window toolkit must be up before the server marks the JVM headless
		GraphicsEnvironment.isHeadless();
		AngelApp.APPLICATION_DEPLOYED = true;
		File db = new File("target/test-db/" + name + "-" + System.nanoTime() + "/angel");
		db.getParentFile().mkdirs();
		AngelServer angelServer = new AngelServer(0, db);
		angelServer.start();
		return angelServer;
	}

	public static String serverUrl(AngelServer angelServer) {
		return "http://localhost:" + angelServer.getPort();
	}

	public static AngelServer getServer() {
		return server;
	}

	/**
	 * Fills the login window and presses its Login button.
	 * 
	 * @return the error the window shows, or null when logged in
	 */
	public static String login(final AngelServer angelServer, final String login, final String password) throws Exception {
		Preferences preferences = Preferences.userNodeForPackage(LoginController.class);
		final String[] saved = { preferences.get(LoginController.USER, null), preferences.get(LoginController.HOST, null),
				preferences.get(LoginController.PORT, null), preferences.get(LoginController.SSL, null) };
		try {
			return onEdt(new Callable<String>() {
				public String call() {
					LoginController controller = controllerManager().getLoginController();
					controllerManager().viewLogin();
					controller.setValueForKey(LoginController.USER, login);
					controller.setValueForKey(LoginController.PASSWORD, password);
					controller.setValueForKey(LoginController.HOST, "localhost");
					controller.setValueForKey(LoginController.PORT, String.valueOf(angelServer.getPort()));
					controller.setValueForKey(LoginController.SSL, Boolean.FALSE);
					button(controller.getLoginFrame(), "Login").doClick();
					if (LoginController.getCurrentUser() != null) {
						return null;
					}
					return errorText(controller.getLoginFrame());
				}
			});
		} finally {
			// a test leaves the remembered server of the real client as it was
			String[] keys = { LoginController.USER, LoginController.HOST, LoginController.PORT, LoginController.SSL };
			for (int i = 0; i < keys.length; i++) {
				if (saved[i] == null) {
					preferences.remove(keys[i]);
				} else {
					preferences.put(keys[i], saved[i]);
				}
			}
		}
	}

	/**
	 * Ticks the licence box and presses Agree.
	 */
	public static void agree(final EULAController eula) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				eula.setValueForKey(EULAController.CONFIRMATION, Boolean.TRUE);
				eula.actionPerformed(new ActionEvent(eula, ActionEvent.ACTION_PERFORMED, EULAController.AGREE_BUTTON));
				return null;
			}
		});
	}

	public static void logout() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				controllerManager().getLoginController().logout(false);
				return null;
			}
		});
	}

	public static ControllerManager controllerManager() {
		return AngelApp.application().controllerManager();
	}

	public static CayenneContext newContext() {
		return ContextManager.getNewDedicatedContext();
	}

	/**
	 * @return the first open controller of the type, or null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ViewController> T findController(Class<T> type) {
		List<ViewController> controllers = controllerManager().getListControllersOfType(type);
		return controllers.isEmpty() ? null : (T) controllers.get(0);
	}

	/**
	 * Waits up to the given milliseconds for a controller of the type to open.
	 */
	public static <T extends ViewController> T waitForController(Class<T> type, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		T controller = findController(type);
		while (controller == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			controller = findController(type);
		}
		return controller;
	}

	public static <T> T onEdt(final Callable<T> callable) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return callable.call();
		}
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(callable.call());
				} catch (Exception e) {
					failure.set(e);
				}
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * @return the button or menu item with the text, searched through the component tree and its
	 *         menus
	 */
	public static AbstractButton button(Container root, String text) {
		if (root instanceof javax.swing.JMenu) {
			for (Component item : ((javax.swing.JMenu) root).getMenuComponents()) {
				AbstractButton found = item instanceof Container ? button((Container) item, text) : null;
				if (found != null) {
					return found;
				}
			}
		}
		if (root instanceof AbstractButton && text.equals(((AbstractButton) root).getText())) {
			return (AbstractButton) root;
		}
		if (root instanceof javax.swing.JFrame && ((javax.swing.JFrame) root).getJMenuBar() != null) {
			AbstractButton found = button(((javax.swing.JFrame) root).getJMenuBar(), text);
			if (found != null) {
				return found;
			}
		}
		for (Component child : root.getComponents()) {
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the text of the login window's error label (the label showing HTML), or null
	 */
	public static String errorText(Container root) {
		for (Component child : root.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getText() != null && ((JLabel) child).getText().startsWith("<HTML>")) {
				return ((JLabel) child).getText();
			}
			if (child instanceof Container) {
				String found = errorText((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the first child controller of the type, or null
	 */
	public static <T> T child(ViewController parent, Class<T> type) {
		for (ViewController child : parent.getChildControllers()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	/**
	 * @return the custom component or subrecord list bound to the property key, searched through
	 *         the component tree, or null
	 */
	public static Component component(Container root, String key) {
		for (Component child : root.getComponents()) {
			if (child instanceof CustomComponent && key.equals(((CustomComponent) child).getPropertyKey())) {
				return child;
			}
			if (child instanceof SubrecordList && key.equals(((SubrecordList<?>) child).getPropertyKey())) {
				return child;
			}
			if (child instanceof Container) {
				Component found = component((Container) child, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return a class coded 1, not cancelled, of a new course, uncommitted
	 */
	public static CourseClass newClass(CayenneContext context, String courseName, String courseCode) {
		Course course = context.newObject(Course.class);
		course.setName(courseName);
		course.setCode(courseCode);
		CourseClass courseClass = context.newObject(CourseClass.class);
		courseClass.setCourse(course);
		courseClass.setCode("1");
		courseClass.setIsCancelled(Boolean.FALSE);
		return courseClass;
	}

	/**
	 * @return the tutor's wage of 80.00 a session in the class, uncommitted
	 */
	public static ClassCost tutorWage(CayenneContext context, CourseClass courseClass, Contact tutor) throws Exception {
		ClassCost wage = context.newObject(ClassCost.class);
		wage.setCourseClass(courseClass);
		wage.setContact(tutor);
		wage.setDescription("Tutor wage");
		wage.setFlowType(ClassCostFlowType.WAGES);
		wage.setRepetitionType(ClassCostRepetitionType.PER_SESSION);
		wage.setPerUnitAmountExTax(new Money("80.00"));
		wage.setIsSunk(Boolean.FALSE);
		wage.setTax(null);
		wage.setAccount(Account.getDefaultWagesAccount(context));
		return wage;
	}
}

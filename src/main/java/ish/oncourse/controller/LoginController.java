package ish.oncourse.controller;

import com.caucho.hessian.client.HessianProxyFactory;

import foxtrot.Task;
import foxtrot.Worker;

import ish.event.AuthorizationQueue;
import ish.event.LogoutListener;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SystemUser;
import ish.view.frame.Login;

import java.awt.event.WindowEvent;
import java.net.HttpRetryException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.remote.ClientChannel;
import org.apache.cayenne.remote.hessian.HessianConnection;
import org.apache.log4j.Logger;

/**
 * Drives the login window and holds the session of the user logged in: the ROP connection to the
 * server, the user, the session id and the credentials for the other Hessian services. Host, port
 * and SSL are remembered between runs.
 */
public class LoginController extends ViewController {
	private static final Logger logger = Logger.getLogger(LoginController.class);

	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String SSL = "ssl";

	static final String DEFAULT_HOST = "localhost";
	static final String DEFAULT_PORT = "8181";

	private static LoginController sharedInstance;

	private static SystemUser currentUser;
	private static String currentServer;
	private static String currentSessionId;

	private final Preferences preferences = Preferences.userNodeForPackage(LoginController.class);
	private final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();
	private HessianProxyFactory factory;
	private Login loginFrame;

	public static synchronized LoginController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new LoginController();
		}
		return sharedInstance;
	}

	private LoginController() {
		super();
		setValueForKey(USER, preferences.get(USER, ""));
		setValueForKey(HOST, preferences.get(HOST, DEFAULT_HOST));
		setValueForKey(PORT, preferences.get(PORT, DEFAULT_PORT));
		setValueForKey(SSL, preferences.getBoolean(SSL, false));
	}

	/**
	 * @return the user logged in, or null
	 */
	public static SystemUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * @return the ROP session id, which is the server's HTTP session id
	 */
	public static String getCurrentSessionId() {
		return currentSessionId;
	}

	/**
	 * @return the server logged in to, as http(s)://host:port
	 */
	public static String getCurrentServer() {
		return currentServer;
	}

	/**
	 * @return a Hessian proxy factory carrying the credentials of this login
	 */
	public HessianProxyFactory getFactory() {
		return factory;
	}

	public void addLogoutListener(LogoutListener listener) {
		if (!logoutListeners.contains(listener)) {
			logoutListeners.add(listener);
		}
	}

	/**
	 * Shows the login window.
	 */
	@Override
	public void init() {
		if (loginFrame == null) {
			loginFrame = new Login(this);
			setFrame(loginFrame);
			loginFrame.intializeCustomComponents();
		}
		setValueForKey(PASSWORD, null);
		refreshCustomComponents();
		loginFrame.setErrorMessage("");
		loginFrame.showLoginThrobber(false);
		loginFrame.setLocationRelativeTo(null);
		loginFrame.setVisible(true);
		loginFrame.toFront();
	}

	public Login getLoginFrame() {
		return loginFrame;
	}

	/**
	 * Checks the entries, shows what is missing and tells whether a login can be tried.
	 */
	public boolean canLogin() {
		String error = null;
		if (isBlank(getValueForKey(USER))) {
			error = "Please enter your login.";
		} else if (isBlank(getValueForKey(HOST))) {
			error = "Please enter the server host (Advanced).";
		} else if (getPort() == null) {
			error = "The port must be a number between 1 and 65535 (Advanced).";
		}
		if (loginFrame != null) {
			loginFrame.setErrorMessage(error);
		}
		return error == null;
	}

	/**
	 * There is no server discovery: the host and port stay as they are.
	 */
	public void findServer() {
		logger.debug("find server: no discovery service, keeping " + getValueForKey(HOST) + ":" + getValueForKey(PORT));
	}

	/**
	 * Connects to the server with the entered login and password. On success the login window
	 * hides and the session starts; otherwise the error shows in the login window.
	 */
	public void attemptLogin() {
		if (!canLogin()) {
			return;
		}
		final String login = getValueForKey(USER).toString().trim();
		final String password = getValueForKey(PASSWORD) == null ? "" : getValueForKey(PASSWORD).toString();
		final String host = getValueForKey(HOST).toString().trim();
		final boolean ssl = Boolean.TRUE.equals(getValueForKey(SSL));
		final String server = (ssl ? "https" : "http") + "://" + host + ":" + getPort();

		loginFrame.setErrorMessage("");
		loginFrame.showLoginThrobber(true);

		String error;
		try {
			Task task = new Task() {
				public Object run() {
					return connect(server, login, password);
				}
			};
			error = (String) (SwingUtilities.isEventDispatchThread() ? Worker.post(task) : task.run());
		} catch (Exception e) {
			logger.warn("Login failed", e);
			error = "The login failed: " + e.getMessage();
		}
		loginFrame.showLoginThrobber(false);

		if (error != null) {
			loginFrame.setErrorMessage(error);
			return;
		}

		preferences.put(USER, login);
		preferences.put(HOST, host);
		preferences.put(PORT, getPort().toString());
		preferences.putBoolean(SSL, ssl);

		setValueForKey(PASSWORD, null);
		loginFrame.setVisible(false);

		AuthorizationQueue.authorize(currentUser);

		// the licence agreement comes first until this login has agreed to it
		if (PreferenceController.getController().getEulaAgreement(login)) {
			controllerManager().loginComplete();
		} else {
			controllerManager().addController(new EULAController());
		}
	}

	/**
	 * Opens the ROP connection and finds the user.
	 * 
	 * @return null on success, otherwise the message for the login window
	 */
	private String connect(String server, String login, String password) {
		HessianConnection connection = new HessianConnection(server + "/cayenne", login, password, null);
		ClientChannel channel;
		try {
			// the channel opens the remote session, which checks the credentials
			channel = new ClientChannel(connection);
		} catch (RuntimeException e) {
			logger.info("Could not connect to " + server, e);
			if (isUnauthorised(e)) {
				return "The login or password is incorrect.";
			}
			return "The server at " + server + " could not be reached. Check the host and port under Advanced.";
		}

		ContextManager.setChannel(channel);
		CayenneContext context = ContextManager.getSharedContext();
		List<?> users = context.performQuery(new SelectQuery(SystemUser.class, ExpressionFactory.matchExp("login", login)));
		if (users.isEmpty() || !Boolean.TRUE.equals(((SystemUser) users.get(0)).getIsActive())) {
			ContextManager.setChannel(null);
			return "The login or password is incorrect.";
		}

		currentUser = (SystemUser) users.get(0);
		currentServer = server;
		currentSessionId = connection.getSession().getSessionId();

		factory = new HessianProxyFactory();
		factory.setUser(login);
		factory.setPassword(password);

		logger.info("User " + login + " logged in to " + server);
		return null;
	}

	/**
	 * The server answers HTTP 401 to wrong credentials.
	 */
	private static boolean isUnauthorised(Throwable e) {
		for (Throwable t = e; t != null && t.getCause() != t; t = t.getCause()) {
			if (t instanceof HttpRetryException && ((HttpRetryException) t).responseCode() == 401) {
				return true;
			}
			if (t.getMessage() != null && t.getMessage().contains("code: 401")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ends the session: closes every window, tells the logout listeners and shows the login window
	 * again.
	 * 
	 * @param connectionLost true when the server can no longer be reached, so nothing is saved
	 */
	public void logout(boolean connectionLost) {
		logger.info("Logging out" + (connectionLost ? " after the connection was lost" : ""));
		controllerManager().closeSession(connectionLost);

		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.handleLogout();
		}
		logoutListeners.clear();

		currentUser = null;
		currentServer = null;
		currentSessionId = null;
		factory = null;
		ContextManager.setChannel(null);

		init();
		if (connectionLost) {
			loginFrame.setErrorMessage("The connection to the server was lost. Please log in again.");
		}
	}

	private Integer getPort() {
		Object port = getValueForKey(PORT);
		if (port == null) {
			return null;
		}
		try {
			int value = Integer.parseInt(port.toString().trim());
			return value > 0 && value < 65536 ? value : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isBlank(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	@Override
	public boolean saveFramePosition() {
		return false;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		application().handleQuit();
	}

	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public String getPreferenceIdentifier() {
		return "login";
	}

	@Override
	public CayenneContext getContext() {
		return null;
	}
}

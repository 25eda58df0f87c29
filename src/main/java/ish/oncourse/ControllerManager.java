package ish.oncourse;

import ish.oncourse.controller.HeartBeatThread;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.SplashController;
import ish.oncourse.controller.ToolbarController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.financial.CreateJournalEntryController;
import ish.oncourse.controller.preference.PreferenceViewController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.util.xmlimport.ImportManager;
import ish.util.SwingUtil;
import ish.view.frame.IshFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Keeps the open top-level controllers of the client and opens the windows that are not plain
 * lists: splash, singletons, quick enrol, journal entry, imports, and after login the toolbar.
 */
public class ControllerManager {
	private static final Logger logger = Logger.getLogger(ControllerManager.class);

	private final List<ViewController> controllers = new Vector<ViewController>();

	private ToolbarController toolbarController;
	private Thread heartBeatThread;
	private volatile boolean connectionLost = false;

	public void addController(ViewController controller) {
		if (controller != null && !controllers.contains(controller)) {
			logger.debug("adding controller " + controller.getClass().getName());
			controllers.add(controller);
		}
	}

	/**
	 * Registers the controller from another thread, so the caller returns at once.
	 */
	public void addControllerInThread(final ViewController controller) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				addController(controller);
			}
		}, "addController");
		thread.start();
	}

	/**
	 * A singleton that hides its frame stays registered; any other controller is dropped.
	 */
	public void removeController(ViewController controller) {
		if (controller == null) {
			return;
		}
		if (controller.isSingleton()) {
			if (controller.hidesFrameOnDispose() && !connectionLost && controllers.contains(controller)) {
				controller.hideFrame();
				return;
			}
			controller.disposeFrame();
		}
		controllers.remove(controller);
	}

	/**
	 * Shows the shared instance of a singleton controller, creating it on first use.
	 */
	public void viewSingleton(Class<? extends ViewController> controllerClass, Map<String, ? extends Object> params) {
		ViewController controller = null;
		synchronized (controllers) {
			for (ViewController c : controllers) {
				if (c.getClass() == controllerClass) {
					controller = c;
				}
			}
		}
		if (controller == null) {
			try {
				controller = (ViewController) controllerClass.getMethod("sharedInstance").invoke(null);
			} catch (Exception e) {
				logger.error("Could not open " + controllerClass.getName(), e);
				return;
			}
			addController(controller);
		}
		Map<String, ? extends Object> map = params;
		if (map == null) {
			map = Collections.emptyMap();
		}
		controller.showFrameWithParams(map);
		if (controller.getFrame() != null) {
			controller.getFrame().toFront();
		}
	}

	/**
	 * Shows the splash; with a timeout (seconds) it blocks the calling thread that long and hides,
	 * with 0 it shows the credits until dismissed.
	 */
	public void viewSplash(int timeout) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(SplashController.SHOW_PARAM_TIMEOUT, timeout);
		SplashController splash = SplashController.sharedInstance();
		addController(splash);
		splash.showFrameWithParams(params);
	}

	public void viewPreferences() {
		viewSingleton(PreferenceViewController.class, null);
	}

	public QEController createQuickEnrolController() {
		QEController controller = new QEController();
		addController(controller);
		return controller;
	}

	public void createNewGLJournalEntry() {
		addController(new CreateJournalEntryController());
	}

	public void importXML() {
		ImportManager.run();
	}

	/**
	 * Creates students from the AVETMISS NAT00080/NAT00085 files of a folder the user picks.
	 */
	public void importAvetmiss(IshFrame frame) {
		File defaultDir = null;
		File folder = SwingUtil.selectDirDialog(frame, defaultDir, "Choose the folder holding " + AvetmissStudentImport.CLIENT_FILE + " and "
				+ AvetmissStudentImport.POSTAL_FILE);
		if (folder == null) {
			return;
		}
		AvetmissStudentImport studentImport = new AvetmissStudentImport(ContextManager.getNewDedicatedContext());
		try {
			studentImport.importFolder(folder);
		} catch (Exception e) {
			logger.warn("AVETMISS import failed", e);
			IshFrame.createGlobalModalDialog("The AVETMISS files could not be read. " + e.getMessage(), "Import AVETMISS", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String message = studentImport.getImported() + " students imported.";
		if (studentImport.getFailed() > 0 || studentImport.getLog().length() > 0) {
			message += " " + studentImport.getFailed() + " not imported.\n" + studentImport.getLog();
		}
		IshFrame.createGlobalModalDialog(message, "Import AVETMISS", studentImport.getFailed() > 0 ? JOptionPane.WARNING_MESSAGE
				: JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the login window.
	 */
	public void viewLogin() {
		getLoginController().init();
	}

	/**
	 * After login and licence agreement: opens the main window and starts the heartbeat.
	 */
	public void loginComplete() {
		toolbarController = new ToolbarController();
		addController(toolbarController);
		try {
			heartBeatThread = new Thread(new HeartBeatThread(), "heartbeat");
			heartBeatThread.setDaemon(true);
			heartBeatThread.start();
		} catch (Exception e) {
			logger.error("The heartbeat could not be started", e);
		}
	}

	/**
	 * Closes every window of the session and stops the heartbeat.
	 * 
	 * @param lost true when the server can no longer be reached
	 */
	public void closeSession(boolean lost) {
		connectionLost = lost;
		try {
			if (heartBeatThread != null) {
				heartBeatThread.interrupt();
				heartBeatThread = null;
			}
			for (ViewController controller : new ArrayList<ViewController>(controllers)) {
				try {
					controller.dispose();
				} catch (Exception e) {
					logger.warn("Error closing " + controller.getClass().getName(), e);
				}
				if (controllers.contains(controller)) {
					controller.disposeFrame();
					controllers.remove(controller);
				}
			}
			toolbarController = null;
		} finally {
			connectionLost = false;
		}
	}

	public LoginController getLoginController() {
		return LoginController.sharedInstance();
	}

	public ToolbarController getToolbarController() {
		return toolbarController;
	}

	public boolean isToolbarVisible() {
		return toolbarController != null && toolbarController.getFrame() != null && toolbarController.getFrame().isVisible();
	}

	public void hideToolbar() {
		if (toolbarController != null && toolbarController.getFrame() != null) {
			toolbarController.getFrame().setVisible(false);
		}
	}

	public void restoreToolbar() {
		if (toolbarController != null && toolbarController.getFrame() != null) {
			toolbarController.getFrame().setVisible(true);
			toolbarController.getFrame().toFront();
		}
	}

	public boolean isConnectionLost() {
		return connectionLost;
	}

	/**
	 * @return the open controllers that are instances of the class, subclasses included
	 */
	public List<ViewController> getListControllersOfType(Class<?> type) {
		List<ViewController> result = new ArrayList<ViewController>();
		synchronized (controllers) {
			for (ViewController controller : controllers) {
				if (type.isInstance(controller)) {
					result.add(controller);
				}
			}
		}
		return result;
	}
}

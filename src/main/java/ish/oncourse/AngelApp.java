package ish.oncourse;

import ish.oncourse.controller.LoginController;
import ish.util.Log4jErrorAppender;

import java.io.File;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The client's start: shows the splash, then the login window. The rest opens from there.
 */
public class AngelApp {
	private static final Logger logger = Logger.getLogger(AngelApp.class);

	/**
	 * Debug features (raw SQL window, editing built-in reports...), switched on with
	 * -Dangel.debug=true.
	 */
	public static final boolean DEBUG_MODE = Boolean.getBoolean("angel.debug");

	/**
	 * Set when the program runs, as opposed to its views being built by a tool.
	 */
	public static boolean APPLICATION_DEPLOYED = false;

	/**
	 * Seconds the splash shows at start.
	 */
	public static final int SPLASH_SECONDS = 2;

	private static AngelApp APPLICATION;

	static {
		// ReportDataSource compiles reports into the directory this property names
		if (System.getProperty("jasper.reports.compile.temp") == null) {
			System.setProperty("jasper.reports.compile.temp", System.getProperty("java.io.tmpdir"));
		}
	}

	private final ControllerManager controllerManager = new ControllerManager();
	private volatile boolean quitting = false;

	public static void main(String[] args) {
		APPLICATION_DEPLOYED = true;
		// errors logged, and errors nothing catches, open the error dialog
		Logger.getRootLogger().addAppender(new Log4jErrorAppender());
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				logger.error("Uncaught exception in " + thread.getName(), e);
			}
		});
		application().start(SPLASH_SECONDS);
	}

	public static synchronized AngelApp application() {
		if (APPLICATION == null) {
			APPLICATION = new AngelApp();
		}
		return APPLICATION;
	}

	/**
	 * Shows the splash for the given seconds (blocking the calling thread), then the login window.
	 */
	public void start(int splashSeconds) {
		logger.info("Starting client, build " + getSVNVersion());
		if (splashSeconds > 0) {
			controllerManager.viewSplash(splashSeconds);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				controllerManager.viewLogin();
			}
		});
	}

	public ControllerManager controllerManager() {
		return controllerManager;
	}

	/**
	 * @return the build of the client jar (Implementation-Build of its manifest); without one the
	 *         text holds "error"
	 */
	public String getSVNVersion() {
		try {
			File location = new File(AngelApp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (location.isFile()) {
				JarFile jar = new JarFile(location);
				try {
					Manifest manifest = jar.getManifest();
					String build = manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Build");
					if (build != null) {
						return build;
					}
				} finally {
					jar.close();
				}
			}
		} catch (Exception e) {
			logger.debug("No build information", e);
		}
		return "error: no build information";
	}

	public boolean isQuitting() {
		return quitting;
	}

	/**
	 * Closes the windows of the session, so they save what they keep, and exits.
	 */
	public void handleQuit() {
		quitting = true;
		logger.info("Quitting");
		try {
			if (LoginController.getCurrentUser() != null) {
				controllerManager.closeSession(false);
			}
		} catch (Exception e) {
			logger.warn("Error while closing the windows", e);
		}
		System.exit(0);
	}
}

package ish.oncourse.controller;

import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;

import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.common.AngelServerServices;
import ish.persistence.CommonPreferenceController;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A thread that regularly pings the angel server to keep the session alive.
 */
public class HeartBeatThread extends EventQueue implements Runnable {
	private static final Logger logger = Logger.getLogger(HeartBeatThread.class);
	private AngelServerProxy proxy;	
	/**
	 * This field is static. dispatchEvent writes it on the event thread, and the heartbeat loop
	 * reads it.
	 */
	private static long lastActive;
	/**
	 * The timeout is held in seconds, and 0 means no automatic logout. For example, 15 minutes
	 * becomes 900.
	 */
	private long timeout = 0;
	/**
	 * set once this queue is pushed and records activity
	 */
	private boolean recording = false;

	public HeartBeatThread() throws MalformedURLException {
		super();
		HessianProxyFactory factory = new HessianProxyFactory();
		proxy = new AngelServerProxy(new URL(LoginController.getCurrentServer() + "/angel-server"), factory);
	}
	
	/**
	 * Invokes the ping method on the angel server every minute, also logs the user out if there is no activity after a user-configured length of time.
	 */
	public void run() {
		// The timeout is read again every minute, so the automatic logout can be switched on while
		// the application is running; activity is recorded from the first reading that finds it on.
		logoutIfIdle(System.currentTimeMillis());
		try {
			while(true) {
				try {
					// A failed ping is ignored, so the loop keeps pinging.
					proxy.invoke(AngelServerServices.class, AngelServerServices.class.getMethod("ping", String.class), new Object[] {LoginController.
							getCurrentSessionId()});
				} catch(Throwable t) {
					
				}
				Thread.sleep(1000 * 60); // Sleep for 1 minute.
				if (logoutIfIdle(System.currentTimeMillis())) {
					break;
				}
			}
		} catch (InterruptedException e) {
			
		}
	}

	/**
	 * Reads the automatic logout preferences as they are saved now and logs out when there was no
	 * activity for their minutes until the given time.
	 * 
	 * @return true when logging out
	 */
	public boolean logoutIfIdle(long now) {
		try {
			CommonPreferenceController preferences = new PreferenceController(ContextManager.getNewDedicatedContext());
			// Timeout is in minutes, so let's get seconds for comparison against the current time.
			timeout = preferences.getLogoutEnabled() ? preferences.getLogoutTimeout() * 60L : 0;
		} catch (RuntimeException e) {
			// like a failed ping: the server is not reached, the timeout read last stays
			logger.debug("the automatic logout preferences cannot be read", e);
		}
		if (timeout != 0) {
			if (!recording) {
				// Pushing this queue routes every AWT event through dispatchEvent, which stamps
				// lastActive. The first stamp makes idle time count from here.
				Toolkit.getDefaultToolkit().getSystemEventQueue().push(this);
				updateTimer();
				recording = true;
			}
			// For example, with a 900 s timeout and 901 s idle, the check falls through to
			// logout. It runs once a minute, so logout can come up to a minute after the
			// limit.
			if (((now - lastActive) / 1000) < timeout) {
				return false;
			}
			
			// Logout runs on the event thread, and the break stops all further pings.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AngelApp.application().controllerManager().getLoginController().logout(false);
				}
			});
			return true;
		}
		return false;
	}
	
	// Override the AWT event queue so that we can notify the heart beat thead that there was user activity.
	protected void dispatchEvent(AWTEvent event) {
		super.dispatchEvent(event);
		updateTimer();
	}
	
	private void updateTimer() {
		lastActive = System.currentTimeMillis();
	}
	
	/**
	 * This proxy class will modify the request headers to include the current session id, if it
	 * exists.
	 */
	class AngelServerProxy extends HessianProxy {

		protected AngelServerProxy(URL url, HessianProxyFactory factory) {
			super(url, factory);
		}
		
		protected void addRequestHeaders(URLConnection conn) {
			super.addRequestHeaders(conn);
			if (LoginController.getCurrentSessionId() != null) {
				// The session id goes as the JSESSIONID cookie, so each ping reaches the current
				// server session.
				conn.setRequestProperty("Cookie", "JSESSIONID=" + LoginController.getCurrentSessionId());
			}
		}
		
	}
	
}

package ish.oncourse.controller;

import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;

import ish.oncourse.AngelApp;
import ish.oncourse.PreferenceController;
import ish.oncourse.common.AngelServerServices;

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
	private static volatile long lastActive;
	/**
	 * The timeout is held in seconds, and 0 means no automatic logout. For example, 15 minutes
	 * becomes 900.
	 */
	private long timeout = 0;

	public HeartBeatThread() throws MalformedURLException {
		super();
		HessianProxyFactory factory = new HessianProxyFactory();
		proxy = new AngelServerProxy(new URL(LoginController.getCurrentServer() + "/angel-server"), factory);
		
		if (PreferenceController.getController().getLogoutEnabled()) {
			// Timeout is in minutes, so let's get seconds for comparison against the current time.
			timeout = PreferenceController.getController().getLogoutTimeout() * 60L;
		}
	}
	
	/**
	 * Invokes the ping method on the angel server every minute, also logs the user out if there is no activity after a user-configured length of time.
	 */
	public void run() {
		// If there is no timeout, no activity will be recorded anyway and we'll ping the angel server forever regardless,
		// so we just don't need to register the event queue if we're not going to do anything with the results.
		// Yes, this presupposes that the logout timeout value can't be modified while the main application is running.
		if (timeout != 0) {
			// Pushing this queue routes every AWT event through dispatchEvent, which stamps
			// lastActive. The first stamp makes idle time count from start-up.
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(this);
			updateTimer();
		}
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
	 * Logs out when there was no activity for the timeout read at login until the given time.
	 * 
	 * @return true when logging out
	 */
	public boolean logoutIfIdle(long now) {
		if (timeout != 0) {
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

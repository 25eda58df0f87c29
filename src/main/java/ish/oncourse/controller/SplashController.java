/*
 * Controls the application's splash window through one shared controller that builds the frame
 * when shown and removes itself through the controller manager when dismissed. The canHide flag
 * gates dismissal: showFrameWithParams clears it before the frame appears and sets it only once
 * the frame is ready, so a focus loss, key press or click before then does nothing.
 */
package ish.oncourse.controller;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.view.frame.SplashScreen;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import org.apache.log4j.Logger;

public class SplashController extends ViewController implements FocusListener, KeyListener {
	private static final Logger logger = Logger.getLogger(SplashController.class);
	
	public static final String SHOW_PARAM_TIMEOUT = "timeout";
	
	private SplashScreen frame;
	
	/**
	 * Volatile so that a change made in showFrameWithParams is seen by hideFrame when it is called
	 * from another thread.
	 */
	private volatile boolean canHide = false;
	
	private static SplashController sharedInstance;
	
	
	/**
	 * Shared instance.
	 * 
	 * @return the splash controller
	 */
	public static SplashController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new SplashController();
		}
		return sharedInstance;
	}
	
	/**
	 * Instantiates a new splash controller.
	 */
	private SplashController() {
		
	}

	@Override
	public void disposeFrame() {
		if (frame != null) {
			frame.dispose();
		}
		frame = null;
	}

	@Override
	public boolean hidesFrameOnDispose() {
		return false;
	}

	@Override
	public void hideFrame() {
		// Dismissal goes through the controller manager rather than hiding the window, and it is
		// ignored until showFrameWithParams has finished setting up.
		if (canHide) {
			controllerManager().removeController(this);
		}
	}

	public void focusGained(FocusEvent e) {}

	public void focusLost(FocusEvent e) {
		hideFrame();
	}
	
	@Override
	public CayenneContext getContext() {
		return null;
	}

	@Override
	public String getPreferenceIdentifier() {
		return "login";
	}

	@Override
	public void keyPressed(KeyEvent e) {
		hideFrame();
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}

	/**
	 * Mouse clicked.
	 */
	public void mouseClicked() {
		hideFrame();
	}
	
	@Override
	public void setFrameTitle(ViewController childController) {}


	@Override
	public void showFrameWithParams(Map<String, ? extends Object> params) {
		canHide = false;
		frame = new SplashScreen(this);
		frame.addFocusListener(this);
		frame.addKeyListener(this);
		frame.setLocationRelativeTo(null);
		
		Number timeouts = (Number) params.get(SHOW_PARAM_TIMEOUT);
		
		frame.setVisible(true);
		
		// with a timeout the splash hides itself after that many seconds
		if (timeouts != null && timeouts.intValue() > 0) {
			try {
				// Blocks the calling thread for the given number of seconds; an interrupt cuts the
				// wait short, and the splash is still removed.
				Thread.sleep(1000L * timeouts.intValue());
			} catch (InterruptedException e0) {}
			canHide = true;
			hideFrame();
		} else {
			logger.debug("showFrameWithParams setting credits visible");
			// Without a timeout, the splash stays up showing credits until a focus loss, key press
			// or click dismisses it.
			frame.setCreditsVisible();
			canHide = true;
		}
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
}

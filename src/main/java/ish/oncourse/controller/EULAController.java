/*
 * Shows the end-user licence agreement in an undecorated, fixed-size window that opens as soon as
 * the controller is built. The Agree button's access state follows the confirmation checkbox:
 * ticking it changes Agree and hides the validation prompt, unticking reverses both. Save copies
 * the bundled licence HTML to a file the user picks; Decline closes the window and quits the
 * application; Agree records acceptance for the logged-in user's login, completes login and
 * removes this controller.
 */
package ish.oncourse.controller;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.PreferenceController;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.view.frame.EULAView;
import ish.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class EULAController extends ViewController {
	private static final String RELATIVE_EULA_PATH = "resources/eula.html";

	private static Logger logger = Logger.getLogger(EULAController.class);

	// Keys that are used for property bindings
	public static final String CONFIRMATION = "confirmation";
	public static final String EULA_TEXT = "eula_text";
	public static final String VALIDATION = "validation";

	// buttons
	public static final String SAVE_BUTTON = "save_button";
	public static final String DECLINE_BUTTON = "decline_button";
	public static final String AGREE_BUTTON = "agree_button";

	/**
	 * The constructor calls init, so building the controller reads the licence file and shows the
	 * window.
	 */
	public EULAController() {
		init();
	}
	
	@Override
	public void init() {
		// The bound values are set before EULAView is created so the view can read them when it
		// binds.
		setValueForKey(EULA_TEXT, ResourcesUtil.readFile(RELATIVE_EULA_PATH));
		setValueForKey(CONFIRMATION, false);
		setValueForKey(VALIDATION, "Please read to the bottom of the terms and conditions and tick the checkbox.");

		setViewPanel(new EULAView(this));
		super.init();
		
		//Do not let the user switch to any other window
		if (getFrame().getJMenuBar() != null) {
			getFrame().getJMenuBar().setEnabled(false);
		}
		getFrame().setResizable(false);
		// setUndecorated must run while the frame is not displayable; super.init() has shown it,
		// so it is disposed first, then packed and shown again.
		getFrame().dispose();
		getFrame().setUndecorated(true);
		getFrame().pack();
		getFrame().setLocationRelativeTo(null);
		getFrame().setVisible(true);

		//By default set agree button to be disabled
		fireEvent(new AccessRightsChangeEvent(this, AGREE_BUTTON, 1));
		fireEvent(new CustomValueChangeEvent(this,AGREE_BUTTON));
	}

	@Override
	public void setFrameTitle(ViewController parent) {
		getFrame().setTitle("End user licence agreement");
	}

	@Override
	public String getPreferenceIdentifier() {
		return "eula";
	}

	@Override
	public void setValueForKey(String key, Object theValue) {
		// The value is stored before the events fire, so listeners see the new confirmation state.
		// A null or non-Boolean value counts as unticked.
		super.setValueForKey(key, theValue);

		if (CONFIRMATION.equals(key)) {
			if (Boolean.TRUE.equals(theValue)) {
				fireEvent(new AccessRightsChangeEvent(this, AGREE_BUTTON, 4));
				fireEvent(new AccessRightsChangeEvent(this, VALIDATION, 0));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, AGREE_BUTTON, 1));
				fireEvent(new AccessRightsChangeEvent(this, VALIDATION, 4));
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (SAVE_BUTTON.equals(e.getActionCommand())) {

			File file = SwingUtil.saveFileDialog(getFrame(), null,
					"Save to disk: choose location", "eula", "html", false);

			if (file != null) {
				try {
					// The resource is copied one byte at a time until read returns -1.
					file.createNewFile();
					FileOutputStream fos = null;

					try {
						fos = new FileOutputStream(file);
						InputStream bis = ResourcesUtil.getResourceAsInputStream(RELATIVE_EULA_PATH);
						int theChar = 0;
						while ((theChar = bis.read()) != -1) {
							fos.write(theChar);
						}
						bis.close();
					} catch (FileNotFoundException fnfe) {
						//ignore
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
				} catch (IOException e1) {
					// the file was not written
					file = null;
				}
			}

			// After an IOException, file was set to null, so the failure dialog is shown.
			if (file != null && file.exists()) {
				getFrame().createModalDialog("The file was saved successfully");
			} else {
				getFrame().createModalDialog("The file was not saved");
			}

		} else if (DECLINE_BUTTON.equals(e.getActionCommand())) {
			dispose();
			AngelApp.application().handleQuit();
		} else if (AGREE_BUTTON.equals(e.getActionCommand())) {
			
			// Needs a logged-in current user, since acceptance is stored against that user's
			// login.
			PreferenceController.getController().setEulaAgreement(LoginController.getCurrentUser().getLogin());
			AngelApp.application().controllerManager().loginComplete();

			getFrame().dispose();
			
			application().controllerManager().removeController(this);
		}
		// Runs for every action command, including after the window is disposed on Decline or
		// Agree.
		super.actionPerformed(e);
	}
}

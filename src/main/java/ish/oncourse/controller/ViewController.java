package ish.oncourse.controller;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomEvent;
import ish.event.CustomEventDispatcher;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.ControllerManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.MassEditAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.view.frame.CommonFrame;
import ish.print.Report;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.ViewUtils;
import ish.view.components.BaseEditPanel;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;
import ish.view.frame.IshFrame;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.CayenneRuntimeException;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.query.RefreshQuery;
import org.apache.cayenne.validation.ValidationException;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

/**
 * Superclass of all MVC controllers, adjusting MVC specific functionality.
 * 
 */
public abstract class ViewController implements WindowListener, CustomComponentListener, PropertyChangeListener, ActionListener, KeyListener, AWTEventListener {

	private static final Logger logger = Logger.getLogger(ViewController.class);

	/**
	 * Represents no control panel.
	 */
	public static final String CONTROL_PANEL_NONE = "CONTROL_PANEL_NONE";

	/**
	 * Represents OK and Cancel buttons on control panel.
	 */
	public static final String CONTROL_PANEL_OK = "CONTROL_PANEL_OK";

	/**
	 * View panel.
	 */
	private ViewPanel viewPanel;

	/**
	 * Control panel.
	 */
	private BaseEditPanel controlPanel;

	/**
	 * The latest validationResult.
	 */
	private ValidationResult validationResult;

	/**
	 * Base panel.
	 */
	private JPanel basePanel;

	/**
	 * Map with values.
	 */
	private final HashMap<String, Object> propertyValues;

	/**
	 * Frame size.
	 */
	private Rectangle preferredFrameRect;

	private Thread asyncUpdateThread;

	private ViewController parentController;
	/**
	 * Registered child controllers.
	 * 
	 */
	private final Vector<ViewController> childControllers = new Vector<>();

	/**
	 * If I got opened from an EditController, the parentController will be null, but I will still store my Editcontroller here, so that I can refresh its data after I close myself.
	 */
	private ViewController ownerController;

	/**
	 * Blocking controller; cleared when its sheet is removed.
	 */
	private ViewController blockerController;

	private CustomEventDispatcher customEventDispatcher;

	private IshFrame frame;
	
	private boolean isModal;

	/**
	 * Key to indicate next button.
	 */
	public static final String CONTROL_PANEL_NEXT_PROPERTY = "CONTROL_PANEL_NEXT_PROPERTY";

	/**
	 * Key to indicate previous button.
	 */
	public static final String CONTROL_PANEL_PREV_PROPERTY = "CONTROL_PANEL_PREV_PROPERTY";

	/**
	 * Key to indicate info button.
	 */
	public static final String CONTROL_PANEL_INFO_PROPERTY = "CONTROL_PANEL_INFO_PROPERTY";

	/**
	 * Key to indicate cancel button.
	 */
	public static final String CONTROL_PANEL_CANCEL_PROPERTY = "CONTROL_PANEL_CANCEL_PROPERTY";

	/**
	 * Key to indicate save button.
	 */
	public static final String CONTROL_PANEL_SAVE_PROPERTY = "CONTROL_PANEL_SAVE_PROPERTY";

	/**
	 * Represents Edit button on edit control panel.
	 */
	public static final String CONTROL_PANEL_EDIT = "CONTROL_PANEL_EDIT";
	
	private CayenneContext context;

    /**
	 * Default constructor.
	 * 
	 */
    public ViewController() {
        this(false);
    }
    
    public ViewController(boolean isModal) {
    	this(null, isModal);
    }

    public ViewController(ViewController controller) {
    	this(controller, false);
   	}

    public ViewController(ViewController controller, boolean isModal) {
    	this(controller, isModal, null);
    }
    
    public ViewController(ViewController controller, boolean isModal, CayenneContext context) {
    	this(controller, null, isModal, context);
    }
    /**
	 * Constructor.
	 * 
	 * @param parentController -
	 *            parent VC
	 */
    public ViewController(ViewController parentController, ViewController controller, boolean isModal, CayenneContext context) {

		validationResult = null;

		this.isModal = isModal;

		this.parentController = parentController;
		this.setOwnerController(controller);

		propertyValues = new HashMap<>();
		viewPanel = null;
		controlPanel = null;
		basePanel = null;
		setCustomEventDispatcher(new CustomEventDispatcher());

		// Registration happens before any subclass constructor body runs, so the parent can
		// validate or send events to a child that is not fully built.
		if (this.parentController != null) {
			this.parentController.addChild(this);
		}

		if (context != null) {
			this.setContext(context);
		}
		// Every controller receives every key event in the application until dispose() removes
		// this listener; eventDispatched filters by frame state.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
	}

	/**
	 * Gets application shortcut.
	 * 
	 * @return Angel app
	 */
	protected final AngelApp application() {
		return AngelApp.application();
	}

	/**
	 * @return controller manager
	 */
	public final ControllerManager controllerManager() {
		if (application() != null) {
			return application().controllerManager();
		}

		return null;
	}

	protected void init() {
		logger.debug("init called in " + getClass());

		// One column with no insets. The first row (view) grows, and the second row (control
		// panel) keeps its preferred height.
		this.getBasePanel().setLayout(new MigLayout("wrap 1", "0[fill,grow]0", "0[fill,grow]0[]0"));
		
		if (this.getEditView() != null) {
			if (this.getControlPanel() == null) {
				this.getBasePanel().add(this.getEditView());
			} else {
                this.getBasePanel().add(this.getEditView());
                this.getBasePanel().add(this.getControlPanel());
			}
		}

		// A modal controller shows as a sheet on its owner's frame, so it cannot start without an
		// owner.
		if (isModal() && getOwnerController() == null) {
			RuntimeException e = new RuntimeException("Error, tried to initialize a modal controller with no owner.");
			logger.error(e);
			throw e;
		}

		if (isModal()) {
			if (getParentController() == null) {
				getOwnerController().getFrame().createSheet(getBasePanel());
				// give the UI a moment to load
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A modal controller with a parent is left without a sheet or a frame of its own.
				logger.warn("the modal dialog should be initialised, but cannot because parent controller is set");
			}
		} else if (getParentController() == null) {
			// A top-level controller gets its own CommonFrame, positioned and sized from saved
			// preferences by setFrame.
			if (!hasFrame()) {
				setFrame(new CommonFrame(this.getPreferredFrameRectangle()));
				getFrame().add(this.getBasePanel(), "bottom");
			}
		} else if (getParentController() != null && getOwnerController() == null) {
			// not modal
			
		} else {
			// Reached by a non-modal controller that has both a parent and an owner.
			RuntimeException e = new RuntimeException("Error, tried to initialize an embedded controller in a strange way.");
			logger.error(e);
			throw e;
		}

		// place this frame over the owner frame and hide the owner
		if (this.getOwnerController() != null && !isModal()) {
			if (this.hasFrame()) {
				getFrame().setLocation(this.getOwnerController().getFrame().getLocation());
			}
			this.getOwnerController().getFrame().setVisible(false);
		}

		// Packs once, then a saved size with positive width and height overrides the packed size.
		if (!isModal() && getFrame() != null && !this.getFrame().isPacked()) {
			logger.debug("packing frame...");
			this.getFrame().pack();

			Rectangle preferredFrameRectangle = this.getPreferredFrameRectangle();

			if (preferredFrameRectangle != null && preferredFrameRectangle.getSize().getHeight() > 0 && preferredFrameRectangle.getSize().getWidth() > 0) {
				this.getFrame().setSize(preferredFrameRectangle.getSize());
			}
		}

		if (!isModal()) {
			logger.debug("doLayout will set visible");
			if (getFrame() != null) {
				getFrame().setVisible(true);
				this.setFrameTitle(this);
			}
		}

		try {
			ViewUtils.registerCustomListeners(getEditView(), this);
			if (this.getControlPanel() != null) {
				ViewUtils.registerCustomListeners(this.getControlPanel(), this);
			}
			this.refreshCustomComponents();
		} catch (Exception e) {
			logger.error("The component registration unsuccessful",e);
		}

		this.setDefaultButton();

		try {
			// Validation errors at startup are only logged, so the window still opens.
			processValidation();
		} catch (Exception e) {
			logger.error("Initial validation failed ", e);
		}
	}
	
	public boolean isModal(){
		return this.isModal;
	}

	/**
	 * Getter for ownerController.
	 * @return owner controller
	 */
	protected ViewController getOwnerController() {
		return ownerController;
	}

	/**
	 * Setter for ownerController.
	 * @param ownerController
	 */
	protected void setOwnerController(ViewController ownerController) {
		this.ownerController = ownerController;
	}

	/**
	 * Getter for property 'blockerController'.
	 * 
	 * @return Value for property 'blockerController'.
	 */
	protected ViewController getBlockerController() {
		return blockerController;
	}

	/**
	 * Setter for property 'blockerController'.
	 * 
	 * @param blockerController
	 *            Value to set for property 'blockerController'.
	 */
	protected void setBlockerController(ViewController blockerController) {
		this.blockerController = blockerController;
	}

	/**
	 * @param event - Custom event
	 */
	public void fireEvent(CustomEvent event) {
		this.fireEvent(event, false);
	}

	/**
	 * @param event - Custom event
	 * @param toChildren -
	 *            indicator for event propagation direction (current -> child)
	 */
	@SuppressWarnings("unchecked")
	public void fireEvent(CustomEvent event, boolean toChildren) {
		// Fires locally first, then depth-first through every descendant, holding this
		// controller's lock while walking its children.
		if (toChildren) {
			this.fireEvent(event, false);
			synchronized (this) {
				List v = this.getChildControllers();

				for (int i = 0, count = v.size(); i < count; i++) {
					ViewController vc = (ViewController) v.get(i);

					logger.debug(this.getClass().getName() + " sending " + event.getClass().getName() + "(" + event.getPropertyKey() + ") to child: " + vc);

					vc.fireEvent(event, toChildren);
				}
			}
		} else {
			if (this.getCustomEventDispatcher() != null) {
				getCustomEventDispatcher().fireEvent(event);
			}
		}
	}

	/**
	 * @return event dispatcher
	 */
	public CustomEventDispatcher getCustomEventDispatcher() {
		return customEventDispatcher;
	}

	/**
	 * Setter for property 'customEventDispatcher'.
	 * 
	 * @param customEventDispatcher
	 *            Value to set for property 'customEventDispatcher'.
	 */
	public void setCustomEventDispatcher(CustomEventDispatcher customEventDispatcher) {
		this.customEventDispatcher = customEventDispatcher;
	}


	protected ValidationResult getValidationResult() {
		// Never returns null; before the first validation an empty result is returned but not
		// stored.
		if (this.validationResult == null) {
			return new ValidationResult();
		}
		return this.validationResult;
	}

	/**
	 * Setter for property 'validationResult'.
	 * 
	 * @param validationResult
	 *            Value to set for property 'validationResult'.
	 */
	private void setValidationResult(final ValidationResult validationResult) {
		this.validationResult = validationResult;
	}

	/**
	 * Empty, each subclass can override and add validation
	 */
	protected ValidationResult performLocalValidation() {
		return new ValidationResult();
	}

	/**
	 * Validation processing. Tries to find if user should edit anything in screen.
	 * 
	 * @return validation result
	 */
	public final ValidationResult processValidation() {
		// Validation always runs from the root, so any controller's call revalidates the whole
		// tree. This controller then fires its event with the result the root stored for it.
		if (this != this.getRootController()) {
			logger.debug("processValidation to root..." + this);
			this.getRootController().processValidation();
		} else {
			logger.debug("processValidation from root..." + this);

			setValidationResult(this.processLocalValidation());
		}

		ValidationResult v = getValidationResult();

		this.postValidationDelegate();

		if (logger.isDebugEnabled() && v.hasFailures()) {
			logger.debug("validation found " + v.getFailures().size() + " validation failures:");

			int i = 0;
			for (ValidationFailure failure : v.getFailures()) {
				i++;
				logger.debug(i + " - " + failure);
			}
		}

		this.fireEvent(new ValidationChangeEvent(this, v));

		return v;
	}

	/**
	 * Method that processes the validation of all children and this controller. It also sets the local validation to every child.
	 * 
	 * @return validation results (compound)
	 */
	@SuppressWarnings("synthetic-access")
	private final ValidationResult processLocalValidation() {
		ValidationResult value = new ValidationResult();
		value.addAll(performLocalValidation());

		// Iterates over a copy so a child added or removed during validation cannot disturb the
		// loop.
		for (ViewController child : new ArrayList<>(getChildControllers())) {
			ValidationResult res = child.processLocalValidation();
			// Each child keeps its own part of the result, which is what its getValidationResult()
			// and Save button see. The parent's result includes every descendant's failures.
			child.setValidationResult(res);
			value.addAll(res);
		}
		if (logger.isDebugEnabled() && value.hasFailures()) {
			logger.warn("validation = " + value);

		}

		return value;
	}

	/**
	 * Logs the current validation failures.
	 * 
	 */
	public void debugValidation() {

		logger.debug("There are " + this.getValidationResult().getFailures().size() + "validation exceptions");

		for (int i = 0; i < this.getValidationResult().getFailures().size(); i++) {
			ValidationFailure failure = this.getValidationResult().getFailures().get(i);

			logger.debug((i + 1) + " " + failure.getError() + " " + failure.getDescription());
		}
	}

	/**
	 * Method is called after each validation processing.
	 */
	public void postValidationDelegate() {
		this.enableSave();
	}

	/**
	 * Enables save button depending on the validation result.
	 * 
	 */
	protected void enableSave() {
		// Runs after every validation through postValidationDelegate; an override of that method
		// that does not call super stops Save from following validation.
		if (!getValidationResult().hasFailures()) {
			this.fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, 4));
		} else {
			this.fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, 1));
		}
	}

	/**
	 * Clears frame's sheet owned by the sender and all it's children controllers.
	 * 
	 * @return If success returns true, otherwise false
	 */

	public synchronized boolean dispose() {
		logger.debug("Dispose view controller.");

		try {
			// A modal controller with an owner lives as a sheet on the owner's frame, so it
			// removes that sheet instead of disposing a frame.
			boolean shouldDisposeSheet = this.isModal() && getOwnerController() != null;

			if (!shouldDisposeSheet && this.hasFrame() && frame.hasSheet()) {
				// The only path that returns false: a blocking sheet keeps this frame open and
				// brings it forward.
				if (frame.isSheetBlockingFrameDisposal()) {
					this.getFrame().toFront();
					logger.warn("Cannot dispose controller, there is a dialog displayed.");
					return false;
				}
			}

			if (!this.controllerManager().isConnectionLost() && this.hasFrame() && saveFramePosition()) {
				PreferenceController.getController().setFramePosition(this.getPreferenceIdentifier(), this.getFrame().getBounds());
			}

			// Iterates from the end because each child's dispose() calls removeChild on this
			// controller, shrinking the list; a forward index would skip children.
			for (int i = this.getChildControllers().size() - 1; i >= 0; i--) {
				getChildControllers().get(i).dispose();
			}

			if (shouldDisposeSheet) {
				this.getOwnerController().getFrame().removeSheet();
				// Restores the owner's default button and, while connected, revalidates and
				// refreshes the owner, since the sheet's edits may have changed its data.
				this.getOwnerController().setDefaultButton();
				if (!this.controllerManager().isConnectionLost()) {
					this.getOwnerController().processValidation();
					this.getOwnerController().refreshCustomComponents();
				}
				getOwnerController().setBlockerController(null);
			} else if (this.hasFrame()) {
				logger.debug("disposing " + this.getClass());
				this.getFrame().dispose();
			}

			// Removes the toolkit listener added in the constructor; until then the controller
			// stays reachable and keeps reacting to Escape.
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
			
			// Root controllers are tracked by the controller manager; children only by their
			// parent.
			if (this.getParentController() != null) {
				this.getParentController().removeChild(this);
			} else {
				this.controllerManager().removeController(this);
			}
		} catch (Throwable e) {
			if (this.controllerManager() != null && !this.controllerManager().isConnectionLost()) {
				logger.error("Error while disposing of the frame", e);
			}
		}

		return true;
	}

	/**
	 * Sets the appropriate default / enter button for the current controller.
	 */
	public void setDefaultButton() {
	}

    /**
      * Sets view panel.
      *  @param view
      *            Panel
     */
    protected final void setViewPanel(ViewPanel view) {
		this.setViewPanel(view, ViewController.CONTROL_PANEL_NONE);
	}

	/**
	 * Set view panel and controller.
	 * 
	 * @param view
	 *            Panel
	 * @param panel
	 *            Control panel
	 */
    protected final void setViewPanel(ViewPanel view, String panel) {
		viewPanel = view;
		setControlPanel(panel);
	}

    /**
	 * Returns view panel.
	 * 
	 * @return View panel
	 */
	public ViewPanel getEditView() {
		return viewPanel;
	}

    /**
     * Returns main panel.
     * 
     * @return Base panel
     */
    protected final JPanel getBasePanel() {
		if (basePanel == null) {
			basePanel = new JPanel();
		}

		return basePanel;
	}

	/**
	 * Sets control panel and initializes it.
	 * 
	 * @param panel
	 *            Control panel
	 */
	protected void setControlPanel(String panel) {
		logger.debug("Setting edit control panel " + panel);

		// setViewPanel assigns the view before calling this, so the check passes there.
		if (this.getEditView() == null) {
			throw new RuntimeException("View panel not set!");
		}

		// Null and CONTROL_PANEL_NONE add no control panel; CONTROL_PANEL_OK and unknown names
		// create none either.
		if (panel == null || panel.equals(CONTROL_PANEL_NONE)) {
			return;
		} else if (CONTROL_PANEL_EDIT.equals(panel)) {
			this.setControlPanel(new BaseEditPanel(this));
		} else if (panel.equals(CONTROL_PANEL_OK)) {
		}
	}

	protected final void setControlPanel(BaseEditPanel panel) {
		controlPanel = panel;
	}

	/**
	 * Gets control panel.
	 * 
	 * @return Control panel
	 */
	public BaseEditPanel getControlPanel() {
		return controlPanel;
	}

	/**
	 * @return parent controller or <code>null</code>
	 */
	public ViewController getParentController() {
		return parentController;
	}

	/**
	 * Returns the top-most parent controller in the parent-child hierarchy.
	 * 
	 * @return Root controller
	 */
	public ViewController getRootController() {
		if (this.getParentController() != null) {
			return this.getParentController().getRootController();
		} else {
			return this;
		}
	}

	/**
	 * The default version of this method simply fires valueChanged events for every custom component.
	 * 
	 */
	public void refreshCustomComponents() {
		this.refreshCustomComponents(this);
		this.setFrameTitle(this);
	}

	protected void refreshCustomComponents(Object source) {
		// Fires a value change for every key with listeners so each component reloads its value.
		for (String key : getCustomEventDispatcher().getListenerKeys()) {
			this.fireEvent(new CustomValueChangeEvent(source, key));
		}
	}

	/**
	 * Get top-most frame for all editors. <br>
	 * If frame is not present then look for parent controller. If parent controller exists then return it. <br>
	 * If top-most controller is not present then look for controller owner. Return it's frame.
	 * 
	 * @return frame
	 */
	public IshFrame getFrame() {
		// Resolution order: own frame, then the parent's, then the owner's; null when none exists.
		if (this.hasFrame()) {
			return frame;
		}

		if (this.getParentController() != null) {
			return this.getParentController().getFrame();
		}

		if (this.getOwnerController() != null) {
			return this.getOwnerController().getFrame();
		}

		return null;
	}

	public Rectangle getPreferredFrameRectangle() {
		// The lookup is cached once it returns a rectangle; a null result is looked up again on
		// every call.
		if (preferredFrameRect == null) {
			if (this.saveFramePosition()) {
				preferredFrameRect = PreferenceController.getController().getFramePosition(this.getPreferenceIdentifier());
			}
		}

		return preferredFrameRect;
	}

	/**
	 * Indicates whether frame is set for the editor.
	 * 
	 * @return is frame defined for editor?
	 */
	public boolean hasFrame() {
		return frame != null;
	}

	/**
	 * Sets main frame for the editor. If frame already set then it is not set again. If frame was present in preferences it's position is loaded from properties.
	 * 
	 * @param frame
	 */
    public void setFrame(IshFrame frame) {
		// Only the first frame is kept; later calls change nothing.
		if (this.frame != null) {
			return;
		}

		this.frame = frame;

		// Closing goes through windowClosing and dispose(), which can refuse while a blocking
		// sheet is shown.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		int width = -1;
		int height = -1;

		int x = 1;
		int y = 1;

		if (this.getPreferredFrameRectangle() != null) {
			x = (int) this.getPreferredFrameRectangle().getX();
			y = (int) this.getPreferredFrameRectangle().getY();

			width = (int) this.getPreferredFrameRectangle().getWidth();
			height = (int) this.getPreferredFrameRectangle().getHeight();
		}

		// -1 marks "no saved size", leaving the frame's own size.
		if (width != -1 && height != -1) {
			frame.setSize(width, height);
		}

		Frame[] frames = Frame.getFrames();

		boolean atTheSameLocation = false;
		// Cascades by 20 pixels until no other visible CommonFrame has its top-left at the same
		// point, rescanning all frames after each shift. Example: with frames at (1,1) and
		// (21,21), a new frame without saved bounds lands at (41,41).
		do {
			atTheSameLocation = true;

			selected_frame_loop: for (int i = 0; i < frames.length; i++) {
				if (frames[i] == frame) {
					// same frame, skip
					continue selected_frame_loop;
				}

				if (frames[i] instanceof CommonFrame && frames[i].isVisible()) {
					Point location = frames[i].getLocationOnScreen();
					if ((int) location.getX() == x && (int) location.getY() == y) {
						atTheSameLocation = false;
					}
				}
			}
			if (!atTheSameLocation) {
				x += 20;
				y += 20;
			}
		} while (!atTheSameLocation);

		frame.setLocation(x, y);

		frame.addWindowListener(this);
	}

    public void addChild(ViewController controller) {
		if (!childControllers.contains(controller)) {
			childControllers.add(controller);
		}
	}

	public void removeChild(ViewController controller) {
		if (childControllers.contains(controller)) {
			childControllers.remove(controller);
		}
	}

	public final List<ViewController> getChildControllers() {
		return childControllers;
	}

	/**
	 * Setter for property 'frameTitle'.
	 * 
	 * @param controller
	 *            Value to set for property 'frameTitle'.
	 */
	public abstract void setFrameTitle(ViewController controller);

	public abstract String getPreferenceIdentifier();

	public void windowOpened(WindowEvent arg0) {

	}

	public void windowClosing(WindowEvent arg0) {
		// Closing a disabled frame is ignored.
		if (this.getFrame() != null && this.getFrame().isEnabled()) {
			this.dispose();
		}
	}

	public void windowClosed(WindowEvent arg0) {

	}

	public void windowIconified(WindowEvent arg0) {

	}

	public void windowDeiconified(WindowEvent arg0) {

	}

	public void windowActivated(WindowEvent arg0) {

	}

	public void windowDeactivated(WindowEvent arg0) {

	}

	/**
	 * Updates value for a key.
	 * 
	 * @param key -
	 *            Key
	 * @param value -
	 *            Value
	 */
	public void setValueForKey(String key, Object value) {
		if (propertyValues.containsKey(key)) {
			Object v = propertyValues.get(key);

			// Null-safe comparison: an existing key is rewritten only when the value differs. A
			// new key is stored even with a null value.
			if ((v != null && !v.equals(value)) || (value != null && !value.equals(v))) {
				propertyValues.put(key, value);
			}
		} else {
			propertyValues.put(key, value);
		}
	}

	/**
	 * Queries value for a key.
	 * 
	 * @param key -
	 *            Key
	 * @return Object - Value for the given key
	 */
	public Object getValueForKey(String key) {
		return propertyValues.get(key);
	}

	public Map<String, ?> getChoicesForKey(String key) {
		return null;
	}

	/**
	 * Gets key expression.
	 * 
	 * @param key -
	 *            Key
	 * 
	 * @return Expression for the given key
	 */
	public Expression getExpressionForKey(String key) {
		return null;
	}

	/**
	 * Gets key formatter.
	 * 
	 * @param key -
	 *            Key
	 * 
	 * @return formatter for the given key
	 */
	public DefaultFormatter getFormatterForKey(String key) {
		return new ish.util.DefaultFormatter();
	}

	/**
	 * Gets default renderer for a key.
	 * 
	 * @param type -
	 *            Entity type
	 * @param key -
	 *            Key
	 * 
	 * @return renderer for the given key
	 */
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> type, String key) {
		return PersistentObject.getDefaultRendererForKey(type, key);
	}

	/**
	 * Gets default editor for a key.
	 * 
	 * @param type -
	 *            Entity type
	 * @param key -
	 *            Key
	 * 
	 * @return the default editor for the given key
	 */
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> type, String key) {
		return PersistentObject.getDefaultEditorForKey(type, key);
	}

	/**
	 * Called on all controllers, all the time, when the value has changed. setValueForKey has not been called by default. This is the place to do this, and possibly other local validation.
	 * 
	 * @param component
	 * @param value
	 */
	public void valueChanged(CustomComponentInterface component, Object value) {
		if (component == null) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("(" + component.getPropertyKey() + ") valueChanged: value: '" + value + "'");
		}

		// Stores the value, notifies listeners of that key, then revalidates the whole tree from
		// the root.
		setValueForKey(component.getPropertyKey(), value);
		this.fireEvent(new CustomValueChangeEvent(component, component.getPropertyKey()));
		this.processValidation();
	}

	public void valueChanged(PersistentObjectI object, String key, Object value) {
		// An Integer property given a Boolean stores 1 for true and 0 for false.
		if (PersistentObject.getDataTypeForKey(object.getClass(), key) == Integer.class && value instanceof Boolean) {
			object.setValueForKey(key, Boolean.TRUE.equals(value) ? 1 : 0);
		} else {
			object.setValueForKey(key, value);
		}
	}

	/**
	 * Executed when the save button is pressed.
	 */
	private void commitChanges() {
		// Save path: commit with the progress overlay, then dispose on success.
		this.commitChanges(true);
	}

	public final void commitChanges(final boolean disposeFrameAfterCommit) {
		boolean useProgressComponent = true;

		this.commitChanges(disposeFrameAfterCommit, useProgressComponent);
	}

	/**
	 * @param disposeFrameAfterCommit - Have to dispose frame
	 * @param useProgressComponent - Use progress component
	 */
	public final void commitChanges(final boolean disposeFrameAfterCommit, boolean useProgressComponent) {
		if (useProgressComponent) {
			if (this.frame == null) {
				// After this assignment hasFrame() is true, so later getFrame() and dispose()
				// calls treat the owner's frame as this controller's own.
				this.frame = getFrame();
			}

			final ProgressComponent progressOverlay;

			if (this.frame != null) {
				progressOverlay = getCommitProgressComponent(this.frame);
				progressOverlay.display();
			} else {
				progressOverlay = null;
			}

			// run() catches its own exceptions, so commit errors are logged there and never reach
			// failure().
			AsyncWorker.post(new AsyncTask() {

				public void failure(final Throwable arg0) {
				}

				public void success(final Object arg0) {
				}

				public Object run() {
					try {
						commitChanges(disposeFrameAfterCommit, progressOverlay);
						// Runs whatever commitChanges returned; only an exception skips it. A
						// successful commit may already have disposed the overlay.
						if (progressOverlay != null) {
							progressOverlay.dispose();
						}
					} catch (Exception e1) {
						logger.error("data could not be saved", e1);
						if (progressOverlay != null) {
							progressOverlay.dispose();
							getFrame().createModalDialog("There was a problem saving data. " +
									"The changes have not been saved.");
						}
					}
					return null;
				}
			});
		} else {
			try {
				commitChanges(disposeFrameAfterCommit, null);
			} catch (Exception e) {
				logger.error("data could not be saved", e);
			}
		}

	}

	public void actionPerformed(ActionEvent event) {
		logger.debug("actionPerformed event: " + event);

		if (event.getSource() instanceof CustomComponent) {
			CustomComponent c = (CustomComponent) event.getSource();

			if (c.getPropertyKey() == null) {
				return;
			} else if (c.getPropertyKey().equals(ViewController.CONTROL_PANEL_CANCEL_PROPERTY)) {
				// Cancel rolls back the context and closes; Save commits and closes after success.
				this.rollbackChanges(true);
			} else if (c.getPropertyKey().equals(ViewController.CONTROL_PANEL_SAVE_PROPERTY)) {
				this.commitChanges();
			} else if (c.getPropertyKey().equals(ViewController.CONTROL_PANEL_NEXT_PROPERTY) || c.getPropertyKey().equals(ViewController.CONTROL_PANEL_PREV_PROPERTY)) {
				//do nothing
			}
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// forward key presses up to the parent controller; the root handles escape
		if (this.getParentController() != null) {
			this.getParentController().keyPressed(e);
		} else {
			logger.debug("ViewController got keyPressed event");
			// Escape at the root calls dispose(), which leaves the frame open while a blocking
			// sheet is shown.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				this.dispose();
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void propertyChange(final PropertyChangeEvent event) {
		if ((event.getSource() instanceof ClairvoyanceField) && "link_action".equals(event.getPropertyName())) {
			// The new value of link_action must be a PersistentObject; it opens in a new edit
			// controller registered with the controller manager.
			EditController tmpControler = ControllerFactory.createEditController((PersistentObject) event.getNewValue(), null, false);
			AngelApp.application().controllerManager().addController(tmpControler);
		}
	}

	/**
	 * Returns filtered report list
	 * 
	 * @return reports
	 */
	public Report[] getReportList() {
		return new Report[0];
	}

	/**
	 * Returns export template list.
	 * 
	 * @return export templates
	 */
	public ExportTemplate[] getExportTemplateList() {
		return new ExportTemplate[0];
	}

	/**
	 * Checks if frame position must be stored upon window close.
	 * 
	 * @return store frame position?
	 */
	public boolean saveFramePosition() {
		return true;
	}
	
	/**
	 * @return controller instance
	 */
	public ViewController thisController() {
		return this;
	}

	public void eventDispatched(AWTEvent e) {
		if (e instanceof KeyEvent) {
			KeyEvent event = (KeyEvent) e;
			// All live controllers get each key event, so a child whose getFrame() resolves to its
			// parent's frame passes the same checks as the parent.
			if ((event.getKeyCode() == KeyEvent.VK_ESCAPE) && this.getFrame() != null && this.getFrame().isActive() && this.getFrame().isVisible() && !this.getFrame().hasSheet()) {
				// Frames that are CommonFrame instances are never closed by Escape here.
				if (!(this.getFrame() instanceof CommonFrame)) {
					this.dispose();
				}
			}
		}
	}

	public CayenneContext getContext() {
		// Lazily creates a dedicated context; from then on setContext() throws because a context
		// is already set.
		if (context == null) {
			context = ContextManager.getNewDedicatedContext();
		}

		return context;
	}

	public void resetContext() {
		// The next getContext() call creates a fresh dedicated context.
		this.context = null;
	}

	/**
	 * Calling this method will force a refresh against DB for all objects registered in this editor's context.
	 */
	public final void refreshAllRegisteredNodes() {
		@SuppressWarnings("unchecked")
		List<Object> gm = new ArrayList<> (this.getContext().getGraphManager().registeredNodes());

		for (int i = 0; i < gm.size(); i++) {
			Persistent n = (Persistent) gm.get(i);

			this.getContext().performGenericQuery(new RefreshQuery(n));
		}
	}

	public boolean commitChanges(boolean disposeAfter, ProgressComponent component) {
		return this.commitChanges(disposeAfter, component, true);
	}

    public boolean commitChanges(boolean disposeAfter, final ProgressComponent progressOverlay, final boolean disposeProgressOverlay) {
		this.processValidation();

		logger.debug("Commit changes, validation count: " + this.getValidationResult().getFailures().size());

		if (this.getValidationResult().hasFailures()) {
			return false;
		}

		// A controller sharing its parent's or owner's context commits nothing itself; its changes
		// stay in that shared context until the parent or owner commits.
		if (this.getParentController() != null && this.getParentController().getContext() == this.getContext()) {
			if (disposeAfter) {
				this.dispose();
			}
			return true;
		} else if (this.getOwnerController() != null && this.getOwnerController().getContext() == this.getContext()) {
			if (disposeAfter) {
				this.dispose();
			}
			return true;
		} else if (this.isModal()) {
			logger.warn("committing to parent");
			try {
				// Pushes changes only into the parent context; nothing reaches the database until
				// that context commits.
				this.getContext().commitChangesToParent();

				if (disposeAfter) {
					this.dispose();
				}
				return true;
			} catch (ValidationException e1) {
				logger.debug("ValidationException thrown during commit.", e1);
				processValidationExceptionThrownOnServer(e1);
				return false;
			}
		} else {
            // Server-side validation failures keep the context's edits so the user can correct
            // them; only the generic Exception path rolls the context back.
            try {
                this.getContext().commitChanges();

                // Passing false for disposeProgressOverlay lets a caller keep the overlay showing
                // after a successful commit. The validation and Cayenne failure paths leave the
                // overlay to the caller.
                if (progressOverlay != null && disposeProgressOverlay) {
                    progressOverlay.dispose();
                }
            } catch (final ValidationException validationException) {
                logger.debug("ValidationException thrown during commit.", validationException);

                processValidationExceptionThrownOnServer(validationException);

                return false;
            } catch (final CayenneRuntimeException arunre) {
                logger.warn("."+arunre.getClass() +"\n" +
                    "---------------------------" +
                    " " + arunre.getMessage()+"\n" +
                    "-----------------------");
                if (arunre.getCause() != null) {
                    logger.warn(".."+arunre.getCause().getClass()+"\n" +
                        "++++++++++++++++++++++++" +
                        " " + arunre.getCause().getMessage()+"\n" +
                        "+++++++++++++++++++++++++++++++");
                }

                if (arunre instanceof ValidationException) {
                    final ValidationException validationException = (ValidationException) arunre;

                    logger.debug("ValidationException thrown during commit.", validationException);

                    processValidationExceptionThrownOnServer(validationException);

                } else if (arunre.getCause() != null && arunre.getCause() instanceof ValidationException) {
                     // A ValidationException wrapped as the cause of another Cayenne exception
                     // gets the same correction dialog as a direct one.
                     final ValidationException validationException = (ValidationException) arunre.getCause();

                    logger.debug("ValidationException thrown during commit.", validationException);

                    processValidationExceptionThrownOnServer(validationException);
                    
                } else {
                    this.getFrame().createModalDialog("There was a problem saving data. " +
                    		"The changes have not been saved.");
                }
                return false;
            } catch (Exception ex) {
                // Any other failure discards every uncommitted change in this context before
                // telling the user.
                this.getContext().rollbackChanges();

                if (progressOverlay != null) {
                    progressOverlay.dispose();
                }

                this.getFrame().createModalDialog("There was a problem saving data. " +
                		"The changes have not been saved.");

                // This message means a record being saved no longer exists, so the editor is
                // closed after the dialog.
                if (ex.getMessage() != null && ex.getMessage().contains("No object for ID exists")) {
                    logger.warn("Exception thrown during commit", ex);
                    this.dispose();
                } else {
                    logger.debug("Exception thrown during commit", ex);
                }
                return false;
            }
            if (disposeAfter) {
                this.dispose();
            }
            return true;
        }
	}

	public void processValidationExceptionThrownOnServer(ValidationException exception) {
		String failures = "";

		for (ValidationFailure failure : exception.getValidationResult().getFailures()) {
			String objName = "";

			// Without a PersistentObject source or a short description, the line starts with ": ".
			if (failure.getSource() instanceof PersistentObject) {
				String osn = ((PersistentObject) failure.getSource()).getShortRecordDescription();

				if (osn != null) {
					objName = osn;
				}
			}

			// Example: failures described "d1" on record A and "d2" on record B give "A: d1<br/>B:
			// d2<br/>" in the dialog's HTML.
			failures += objName + ": " + failure.getDescription() + "<br/>";
		}

		int button = this.getFrame().createModalDialog("There was a problem saving data. The changes have not been saved.<BR>"
				+ "This data could not be saved due to the following problem(s) in what you have entered: " + "<BR>" + failures + "<BR><BR>"
				+ "Please correct these problems and try again.", "Correct problems", "Discard changes");

		// A return of 1 keeps the edits for correction; any other value rolls back and disposes.
		if (button == 1) {
			return;
		}

		this.rollbackChanges(true);
	}

	public final void setContext(CayenneContext context) {
		if (context == null) {
			IllegalArgumentException iae = new IllegalArgumentException("Controller passed a null context");
			logger.error("Window could not be opened.", iae);
			throw iae;
		}

		if (this.context != null) {
			// IllegalAccessError is an Error, so catch (Exception) blocks do not stop it.
			IllegalAccessError ae = new IllegalAccessError("Cayenne controller already has a context. Cannot change it.");

			logger.error("Window could not be opened.", ae);
			
			throw ae;
		}

		if (context.hasChanges()) {
			logger.debug("Controller initiated with a context that has changes.");
		}

		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public final void invalidateNewObjectsInContext() {
		// The raw cast assumes every new object is a PersistentObject; any other type throws
		// ClassCastException.
		for (PersistentObject po : (Collection<PersistentObject>) (Collection) getContext().newObjects()) {
			po.setPersistenceState(PersistenceState.HOLLOW);
		}
	}

	public void rollbackChanges(boolean disposeAfter) {

		// With the connection lost the context is not rolled back, but the controller is still
		// disposed when asked.
		if (!this.controllerManager().isConnectionLost()) {
			this.getContext().rollbackChanges();
		}

		if (disposeAfter) {
			this.dispose();
		}
	}

	/**
	 * Disposes the frame.
	 */
	public void disposeFrame() {
		if (this.getFrame() != null) {
			this.getFrame().dispose();
		}
	}
	public void hideFrame() {
		this.getFrame().setVisible(false);
	}

	public boolean hidesFrameOnDispose() {
		return false;
	}

	public void showFrameWithParams(Map<String, ? extends Object> params) {
		this.getFrame().setVisible(true);
	}

	public boolean isSingleton() {
		return false;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Handles popup request.
	 * 
	 * @param event
	 *            Mouse event
	 * @param rows
	 *            array of selected nodes
	 */
	public void handlePopupRequest(MouseEvent event, List<? extends PersistentObjectI> rows) {
		// Mass edit is offered only for two or more rows.
		if (rows.size() <= 1) {
			return;
		}

		// the type of the first object is used, assuming all rows are of the same type
		List<MassEditAction> menuActions = PersistentObject.getMassEditActions(rows, rows.get(0).getClass());

		if (menuActions == null) {
			return;
		}

		JPopupMenu popup = new JPopupMenu();

		for (final MassEditAction action : menuActions) {
			action.setController(this);
			JMenuItem item = new JMenuItem(action);
			item.setFont(StyleManager.LabelFont);
			popup.add(item);
		}

		popup.show((Component) event.getSource(), (int) event.getPoint().getX(), (int) event.getPoint().getY());
	}

	public void childEditControllerDisposed(boolean processValidation) {

	}

	/**
	 * This method retrieves the default ClairvoyanceListModel class for the particular type's property key if the object is a PersistentObject.
	 * 
	 * @param key
	 * @param type
	 * @return class to be used by Clairvoyance for List Generation
	 */
	@SuppressWarnings("cast")
	public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key, Class<? extends PersistentObjectI> type) {
		return PersistentObject.getDefaultClairvoyanceListModelForKey(type, key);
	}

	/**
	 * This method retrieves the default ClairvoyanceListRenderer class for the particular type's property key if the object is a PersistentObject.
	 * 
	 * @param key
	 * @param type
	 * @return class to be used by Clairvoyance for List Rendering
	 */
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key, Class<? extends PersistentObjectI> type) {
		return PersistentObject.getDefaultClairvoyanceListRendererForKey(type, key);
	}

	public Class<? extends EditController<?>> overrideDefaultEditControllerClassFor(Object object) {
		return null;
	}

	public Thread getAsyncUpdateThread() {
		return asyncUpdateThread;
	}

	public Thread createNewAsyncUpdateThread() {
		return null;
	}

	public void startAsyncUpdate() {
		// Stops any running update thread first, so this controller runs at most one at a time.
		stopAsyncUpdate();

		asyncUpdateThread = createNewAsyncUpdateThread();

		// The base createNewAsyncUpdateThread() returns null, so nothing starts unless a subclass
		// supplies a thread.
		if (asyncUpdateThread != null) {
			asyncUpdateThread.setPriority(Thread.MIN_PRIORITY);
			asyncUpdateThread.start();
		}
	}

	public void stopAsyncUpdate() {
		if (asyncUpdateThread != null && !asyncUpdateThread.isInterrupted()) {
			asyncUpdateThread.interrupt();

			try {
				// Waits for the thread to finish; a thread that is already interrupted is not
				// joined.
				asyncUpdateThread.join();
			} catch (InterruptedException ie) {
			}
		}
	}

	public KeyCode getKeyCode() {
		return null;
	}

	public boolean can(final int right) {
		return this.can(this.getKeyCode(), right);
	}

	/**
	 * With no current user every right check passes; otherwise the user's rights for the code
	 * decide.
	 */
	public boolean can(KeyCode code, int right) {
		if (LoginController.getCurrentUser() == null) {
			return true; // no user logged in
		}

		return LoginController.getCurrentUser().can(code, right);
	}

	protected ProgressComponent getCommitProgressComponent(IshFrame frame) {
		return ProgressComponent.createProgressOverlay(
				frame,
				true);
	}
}

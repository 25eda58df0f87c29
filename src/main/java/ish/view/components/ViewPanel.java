package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.CustomValueChangeListener;
import ish.event.ValidationChangeEvent;
import ish.event.ValidationChangeListener;
import ish.oncourse.AngelApp;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.lang.ref.WeakReference;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

public class ViewPanel extends JPanel implements ValidationChangeListener, CustomValueChangeListener {

	private static final long	serialVersionUID	= 1L;	
	private static final Logger logger = Logger.getLogger(ViewPanel.class);

	/**
	 * Held weakly, so the panel does not by itself keep the controller alive. getViewController
	 * may return null.
	 */
	private WeakReference<ViewController>		viewController;

	/**
	 * A Unique key used for finding relevant information for the relevant {@link ViewLine} 
	 */
	private String propertyKey;
	
	/**
	 * Captured during field initialisation, before the constructor body runs.
	 */
	private Border defaultBorder = this.getBorder();
	
	public ViewPanel() {
		this(null);
	}

	public ViewPanel(ViewController viewController) {
		setPropertyKey("this_object");
		setViewController(viewController);

		// When deployed, a non-null controller is required here or this line throws.
		if (AngelApp.APPLICATION_DEPLOYED)
			getViewController().getCustomEventDispatcher().addListener(this);
		
		this.addPropertyChangeListener(viewController);
	}
	
	
	/**
	 * @see #propertyKey
	 * @return the propertyKey
	 */
	public String getPropertyKey() {
		return propertyKey;
	}

	/**
	 * @see #propertyKey
	 * @param propertyKey the propertyKey to set
	 */
	public void setPropertyKey(String propertyKey) {
		logger.debug("setPropertyKey:" + propertyKey);
		this.propertyKey = propertyKey;
	}	
	
	public ViewController getViewController() {
		return this.viewController == null ? null : this.viewController.get();
	}
	
	/**
	 * No-op hook for subclasses. dispatchEvent(ValidationChangeEvent) delivers matching results
	 * here.
	 */
	public void setValidation(ValidationResult result) {
		
	}
	
	private void setViewController(ViewController viewController) {
		logger.debug("(" + getPropertyKey() + ") setViewController:" + viewController);
		if (viewController == null) { 
			this.viewController = null;
		} else {
			this.viewController = new WeakReference<ViewController>(viewController);
		}
	}
		
	public void dispatchEvent(CustomValueChangeEvent event) {
	}

	
	public void dispatchEvent(ValidationChangeEvent event) {
		
		if (null == event) { 
			return;
		}
		
		logger.debug("valueChange global event source:" + event.getSource());
		
		// Only process if the event applies to the current record.
		if ((event.getSource() == this.getViewController()) ||
				((getViewController() instanceof EditController) &&
				(((EditController)getViewController()).getRecord() == event.getSource()))) {
			
			if (event.getValue() instanceof ValidationResult) {
				setValidation((ValidationResult)event.getValue());
			} else {				
				logger.debug("Empty event (expecting validation result)");
			}
		}
	}

	/**
	 * Function is called for the each level of components starts from
	 * container. container param set up with border line for all
	 * JComponent
	 * (if Jpanel has line border then all nested components should
	 * have as well)
	 * @param container
	 */
	public final static void addLineBorderToEachComponent(Container container) {
		
		if (container.getComponents() == null) {
			return;
		}
		
		for (Component c : container.getComponents()) {

			// Viewports are skipped. Every other JComponent at every depth gets a border with
			// random colour channels in 0–254.
			if (c instanceof JComponent && !(c instanceof JViewport)) {
				Random rand = new Random();
				((JComponent) c).setBorder(new LineBorder(new Color(rand.nextInt(255), rand.nextInt(255), rand.nextInt(255))));
			}

			if (c instanceof Container) {
				addLineBorderToEachComponent((Container) c);
			}
		}
	}
	
	/**
	 * Disable access rights 
	 */
	public void disableAll() {
		// One event is fired per custom component found in this panel, each carrying that
		// component's property key.
		for(CustomComponentInterface cci : ViewUtils.getCustomComponentsInContainer(this))
		getViewController().fireEvent(new AccessRightsChangeEvent(this, cci.getPropertyKey(), 1));	
	}
}

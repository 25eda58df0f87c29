package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ClassCancellationView;
import ish.util.MoneyFormatter;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * Dialog controller for cancelling the highlighted classes.
 * 
 */
public class ClassCancellationController extends ViewController {
	// logger
	private static Logger logger = Logger.getLogger(ClassCancellationController.class);
	
	// variables
	public static final String REFUND = "refund";
	public static final String MESSAGE = "message";
	public static final String EMAIL_NOTICE = "email_notice";
	public static final String SMS_NOTICE = "sms_notice";
	public static final String NOTICE_TEXT = "notice_text";
	public static final String CANCELLATION_FEE = " cancellation_fee";
	public static final String CANCELLATION_FEE_TAX = " cancellation_fee_tax";
	
	private boolean refund;
	private boolean refundForFreeClasses;
	private int classCount;
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent controller.
	 */
	public ClassCancellationController(ViewController parent) {
		super(null, parent, true, parent.getContext());
		
		// initialise with data
		if (initialiseWithData()) {
			// initialise main ui
			init();
		} else {
			dispose();
		}
	}
	
	/**
	 * Initialises the model properties from the highlighted records.
	 * 
	 * @return true if initialisation succeeded
	 */
	private boolean initialiseWithData() {
		
		// Stays true only when every highlighted class has a fee ex GST equal to Money.ZERO; an
		// empty selection also leaves it true. The view is built with this flag.
		refundForFreeClasses = true;
		List list = ((ListController) getOwnerController()).highlightedRecords();
		// MESSAGE text is built from this count, so it must be set before init() runs.
		classCount = list.size();
		for (Object o : list) {
			CourseClass cc = (CourseClass) o;
			if (!cc.getFeeExGst().equals(Money.ZERO)) {
				refundForFreeClasses = false;
			} 
		}
		
		return true;
	}
	
	/**
	 * Initializes the view and is called in the init method of the superclass.
	 */
	protected void init() {
		
		// set values
		setValueForKey(REFUND, true);
		setValueForKey(MESSAGE, getValueForKey(MESSAGE));
		setValueForKey(CANCELLATION_FEE, Money.ZERO);
		// The tax choice starts at the context's default tax; the fee starts at zero.
		setValueForKey(CANCELLATION_FEE_TAX, Tax.getDefaultTax(getContext()));
		
		// configure and add the view
		setViewPanel(new ClassCancellationView(this, refundForFreeClasses), "CONTROL_PANEL_EDIT");
		super.init();
		
		// Previous and next buttons get access 0, and the save button is relabelled "Proceed",
		// because this dialog edits no record sequence.
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", "Proceed"));

	}
	
	/**
	 * Makes the save button the default button of the frame.
	 */
	public void setDefaultButton() {
		
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "default_button_changed", getFrame()));
	}
	
	/**
	 * Key value coding implementation returning the generated message for the
	 * MESSAGE key or the data stored in the controller.
	 */
	public Object getValueForKey(String key) {
		
		if (MESSAGE.equals(key)) {
			String s = null;
			
			// Exactly one class gives the singular wording; any other count, including 0, uses the
			// plural form.
			if (classCount == 1) {
				s = "You are about to cancel one class.";
			} else {
				s = "You are about to cancel " + classCount + " classes.";
			} 

			return s;
		} else {
			return super.getValueForKey(key);
		}
	}
	
	/**
	 * Overriden to avoid titles like "New Course Class" and "View Course
	 * Class" to appear.
	 */
	public void setFrameTitle(ViewController caller) {
	}
	
	/**
	 * The preferences key for this controller.
	 */
	public String getPreferenceIdentifier() {
		return "cancelClasses";
	}
	
	/**
	 * @see ViewController#valueChanged(CustomComponentInterface, Object)
	 */
	public void valueChanged(CustomComponentInterface sender, Object value) {
		// super.valueChanged runs first; the REFUND check below reads the stored value, not the
		// value argument.
		super.valueChanged(sender, value);
		
		// Only a change to the REFUND option touches the access of the fee and tax fields; they
		// get access 4 while refund is on and 0 while it is off.
		if (REFUND.equals(sender.getPropertyKey())) {
			
			// reset the access type based on enabled/disabled option
			if ((Boolean) getValueForKey(REFUND)) {
				fireEvent(new AccessRightsChangeEvent(this,CANCELLATION_FEE, 4));
				fireEvent(new AccessRightsChangeEvent(this,CANCELLATION_FEE_TAX, 4));
			} else {
				fireEvent(new AccessRightsChangeEvent(this,CANCELLATION_FEE, 0));
				fireEvent(new AccessRightsChangeEvent(this,CANCELLATION_FEE_TAX, 0));
			} 
		} 
    }
	
    /**
     * @see ish.oncourse.controller.ViewController#getFormatterForKey(java.lang.String)
     */
    public DefaultFormatter getFormatterForKey(String key) {
    	
    	// Only the fee gets the money formatter; the tax field is filled from the choices in
    	// getChoicesForKey.
    	if (CANCELLATION_FEE.equals(key)) {
    		return (MoneyFormatter.getSharedInstance());
    	} else {
    		return super.getFormatterForKey(key);
    	}
    }
    
    /**
     * @see ViewController#getChoicesForKey(String)
     */
	public Map<String, ?> getChoicesForKey(String key) {
		if (CANCELLATION_FEE_TAX.equals(key)) {
			return Tax.getTaxes();
		} else {
			return super.getChoicesForKey(key);
		}
	}
	
	/**
	 * Save button action cancelling the classes through the owner controller.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Only the save button of a dialog owned by a ClassListController cancels classes; every
		// other action goes to the superclass. The dialog is disposed first, then the owner gets
		// the refund flag, fee and tax stored in this controller.
		if ((e.getSource() instanceof CustomComponent)
			  && ((CustomComponent) e.getSource()).getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")
			  && getOwnerController() instanceof ClassListController) {
			
			// dispose current controller
			dispose();
			((ClassListController) getOwnerController()).cancelClasses((Boolean) getValueForKey(REFUND),
					(Money) getValueForKey(CANCELLATION_FEE), (Tax) getValueForKey(CANCELLATION_FEE_TAX));
		} else {
			super.actionPerformed(e);
		}
	}
}

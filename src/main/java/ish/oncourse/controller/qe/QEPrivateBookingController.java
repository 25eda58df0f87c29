package ish.oncourse.controller.qe;

import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.oncourse.view.qe.QEPrivateBooking;
import ish.oncourse.view.qe.QEPrivateBookingLine;
import ish.oncourse.view.qe.QEViewLine;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.SimpleValidationFailure;
import org.apache.log4j.Logger;

public class QEPrivateBookingController extends TwoViewController<CourseClass> {

	public final static String COURSE_CLASS = "course_class";

	private static final Logger logger = Logger.getLogger(QEPrivateBookingController.class);
	
	public final static String SITE_PROP = "selected_site";
	public final static String SHORT_DESC_PROP = "short_desc"; 
	
	
	public QEPrivateBookingController(ViewController parentController, CayenneContext context, ViewController qeobjectController,
			CourseClass cc) throws IllegalStateException, NullPointerException {

		super(parentController, context, qeobjectController, cc, false);

		super.init();
	}

	@Override
	protected void init() {
		// Defaults are applied only where values are null, so an existing start, 60-minute session
		// length and repeat interval of 1 are never overwritten.
		getRecord().setIsPrivateBooking(true);
		if (getRecord().getStartDateTime() == null)
			getRecord().setStartDateTime(new Date());
		if (getRecord().getMinutesPerSession() == null)
			getRecord().setMinutesPerSession(60);
		if (getRecord().getSessionRepeatInterval() == null)
			getRecord().setSessionRepeatInterval(1);

		setViewPanel(new QEPrivateBooking(this), "CONTROL_PANEL_NONE");

		setLineView(new QEPrivateBookingLine(this));
	}

	public QEViewLine getLineView() {
		return (QEViewLine) super.getLineView();
	}

	public QEController getParentController() {
		return (QEController) super.getParentController();
	}

	public void select() {
		getParentController().getEditView().setEditView(getEditView());
	}

	public String getEntityName() {
		return null;
	}

	public String getRecordDescription() {
		return null;
	}

	public Object getValueForKey(String key) {
		logger.debug("getValueForKey(" + key + ")");

		// Shows "Private booking" until a course is chosen, then the course name with the class's
		// unique code in brackets.
		if (SHORT_DESC_PROP.equals(key)) {
			if (getRecord().getCourse() == null) {
				return "Private booking";
			} else {
				return getRecord().getCourse().getName() + " (" + getRecord().getUniqueCode() + ")";
			}
		} else if ("course".equals(key)) {
			return getRecord().getCourse();
		} else if (COURSE_CLASS.equals(key)) {
			return getRecord();
		}

		return super.getValueForKey(key);
	}

	public void valueChanged(CustomComponentInterface component, Object currentValue) {
		super.valueChanged(component, currentValue);

		// The class code is defaulted only when the course has more than one class. The contacts
		// are enrolled once a course is chosen; without a course their enrolments are removed. The
		// short description is refreshed in either case.
		if ("course".equals(component.getPropertyKey()) || "code".equals(component.getPropertyKey())) {
			if (getRecord() != null && getRecord().getCourse() != null && getRecord().getCourse().getCourseClasses().size() > 1) {
				// figure out the next best class code. This is a little messy,
				// because we have to work out the largest
				// class, add 1 to the value, and then pray that it is unique.
				Ordering ordering = new Ordering("code", SortOrder.ASCENDING_INSENSITIVE);
				List<Ordering> orderings = new ArrayList<Ordering>();
				orderings.add(ordering);

				// The classes are copied because Ordering.orderList sorts in place, and the
				// course's own relationship list must keep its order.
				ArrayList<CourseClass> closs = new ArrayList(getRecord().getCourse().getCourseClasses());
				// Codes sort as case-insensitive strings, so "10" comes before "9" and the last
				// class is the one coded "9".
				Ordering.orderList(closs, orderings);

				// default the code from the last class ordered by code,
				// unless the code itself has been edited
				if (!"code".equals(component.getPropertyKey())) {
					getRecord().setCode((closs.get((closs.size() - 1))).getNextAvailableCode());
				} else {
					getRecord().setCode((String) currentValue);
				}

				fireEvent(new CustomValueChangeEvent(component, "code"));

				getParentController().addEnrolmentsForPrivateBooking(getRecord());
				processValidation();
				
			} else {
				if (getRecord() != null && getRecord().getCourse() != null) {
					// the code entered is kept
					getParentController().addEnrolmentsForPrivateBooking(getRecord());
					processValidation();
				} else if (getRecord() != null) {
					//if we have no course than remove enrolments 
					getParentController().removeEnrolmentsAfterClassDeleted(getRecord());
				}
			}
			

			fireEvent(new CustomValueChangeEvent(component, SHORT_DESC_PROP));
		} else if ("fee_with_tax".equals(component.getPropertyKey()) || "feeExGst".equals(component.getPropertyKey())) {	
			// we need to re-evaluate the price of each of the invoice lines involved
			// when the fee of the class is modified, 
			getParentController().updateInvoiceLinesAfterClassPriceChange(getRecord());			
			
			// propogate the invoice line change, this
			// causes the total price of the selected invoice lines to be
			// re-evaluated.
			getParentController().propagateInvoiceLineChange();
		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		// perform any transient validation in a subclass and return it
		ValidationResult vr = super.performLocalValidation();

		// make sure the class dates &c. are valid.
		getRecord().validateForSave(vr);

		// A private booking with no enrolments always fails validation.
		if (getRecord().getEnrolments().size() == 0)
			vr.addFailure(new SimpleValidationFailure(getRecord(),
					"The newly created private booking must have enrolments"));

		// also fire off an event.
		fireEvent(new ValidationChangeEvent(this, vr), false);

		// set the validation message
		if (getLineView() != null) {
			// The result is also shown on the line so the list entry reflects it.
			getLineView().setValidationMessage(vr);
		}

		return vr;
	}

	public Map<String, ?> getChoicesForKey(String key) {
		if ("incomeAccount".equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		} else if ("deliveryMode".equals(key)) {
			return CourseClass.getChoicesForKey("deliveryMode");
		} else if ("fundingSource".equals(key)) {
			return CourseClass.getChoicesForKey("fundingSource");
		} else if ("tax".equals(key)) {
			return Tax.getTaxes();
		}

		return super.getChoicesForKey(key);
	}

	/**
	 * Sets the value and notifies the dependent fee and course properties.
	 */
	public void setValueForKey(String key, Object value) {
		// Dependent fees are fired after super stores the value, so listeners read the new amount.
		// The inclusive and exclusive fees refresh each other, and a tax change refreshes the
		// inclusive fee.
		super.setValueForKey(key, value);

		if ("fee_with_tax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "feeExGst"));
		} else if ("tax".equals(key) || "feeExGst".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "fee_with_tax"));
		} else if ("course".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "course.code"), true);
		}
	}

    /**
     * We need to remove this private booking from the view if it was just used to edit.
     * This method overrides base class's method - in all cases for private booking (including edit)
     * remove layout from container.
     */
	public boolean cancelEditRecord(boolean showPanel) {
		// The children are copied first because cancelling a child may change the child list
		// during the loop. Unlike TwoViewController.cancelEditRecord, the record is not deleted
		// from the context here. The booking is only disposed, and true is always returned.
		if (getChildControllers() != null) {
			List<ViewController> children = new ArrayList<ViewController>(this.getChildControllers());

			for (ViewController child : children) {
				if (child instanceof EditController) {
					((EditController) child).cancelEditRecord(showPanel);
				}
			}
		}
		dispose();
		return true;
	}

    /**
     * Add a tutor to the class.
     */
    public void addTutor() {
        // Cayenne's own context type is needed for newObject(). The tutor editor gets no parent
        // controller, takes this booking as its owner, and is registered with the controller
        // manager.
        org.apache.cayenne.CayenneContext ctx = (org.apache.cayenne.CayenneContext) getContext();
		CourseClassTutor tutor = ctx.newObject(CourseClassTutor.class);
        tutor.setCourseClass(getRecord());
  
        TutorRoleEditController tutorRc = new TutorRoleEditController(null, getContext(), thisController(), tutor, true, true);
        controllerManager().addController(tutorRc);
    }
}

/*
 * Builds and runs the edit screen for a tutor payslip, nesting the pay lines as sub-controllers
 * and line views inside the payslip view. Each pay line goes to one of two places. Lines tied to a
 * class cost and a course class are grouped by course class and then by class cost. Lines without
 * a class cost go to a single custom group, and lines whose class cost has no course class are not
 * shown. The children are built in initChildren, torn down and rebuilt in setRecord, and extended
 * by the add-payline action; a finalised payslip has its save and add-payline controls restricted
 * by events.
 */
package ish.oncourse.controller.payslip;

import ish.event.AccessRightsChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PayslipStatus;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipEditView;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class PayslipEditController extends EditController<Payslip> {

	/**
	 * A String with which to identify the 'add payline' button.
	 */
	public static final String ADD_PAY_LINE_BUTTON = "add_payline";
	
	/**
	 * used to group non-class paylines (paylines which don't belong to classes)
	 */
	private PayslipCustomPaylinesController customPaylinesGroupingController;
	
	/**
	 * used to calculate Total value for paylines
	 */
	private PayslipPaylinesTotalController paylinesTotalController;
	
	/**
	 * course class controllers created for the current record
	 */
	private List<PayslipCourseClassController> courseClassControllers;
    
    private static Logger logger = Logger.getLogger(PayslipEditController.class);

	public PayslipEditController(ViewController parentController, CayenneContext context,
			ViewController listController, Payslip record, Boolean newRecord) throws IllegalStateException,
			NullPointerException {

		super(parentController, context, listController, record, newRecord);
	}

	/**
	 * @see ish.oncourse.controller.EditController#init()
	 */
	@Override
	public void init() {
		// The key code must be set before super.init runs.
		keyCode = KeyCode.PAYSLIP;

		setViewPanel(new PayslipEditView(this), "CONTROL_PANEL_EDIT");
		super.init();

		// Children are built only after super.init, because they are added to the edit view that
		// setViewPanel supplied.
		initChildren();

		if (!isNewRecord()) {
			// An existing payslip keeps its contact, so the contact field gets a rights-change
			// event with level 1.
			this.fireEvent(new AccessRightsChangeEvent(this, "contact", 1));
		}
		
		if (PayslipStatus.FINALISED.equals(getRecord().getStatus())) {
			this.fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", 1));
			this.fireEvent(new AccessRightsChangeEvent(this, ADD_PAY_LINE_BUTTON, 1));
		}
	}

	/**
	 * Does nothing when the payslip has no contact, so no group or total controllers exist until a
	 * contact is set and setRecord is called again.
	 */
	private void initChildren() {
		Contact contact = getRecord().getContact();
		if (null == contact) {
			return;
		}
		
		// init CourseClassController with its children (the same for many to one class cost controller and then pay line controllers)
		// --all in Map<CourseClass, List<PayLine>>--
		Map<CourseClass, List<PayLine>> classPaylineMap = new TreeMap<CourseClass, List<PayLine>>(new Comparator<CourseClass>(){
			// Orders classes by course code and then by class code, both ignoring case; class code
			// is only compared when both classes hold the same Course object. A result of 0 makes
			// the TreeMap treat two classes as one key, so their pay lines share one list.
			public int compare(CourseClass o1, CourseClass o2) {
				Course c1 = o1.getCourse();
				Course c2 = o2.getCourse();
				if (c1 != c2) {
					return c1.getCode().compareToIgnoreCase(c2.getCode());
				} else {
					return o1.getCode().compareToIgnoreCase(o2.getCode());
				}
			};
		});
		
		List<PayLine> customPaylines = new ArrayList<PayLine>();
		
		// read all related pay lines into a copy that can be sorted
		List<PayLine> allPaylines = new ArrayList<PayLine>( getRecord().getPaylines() );

		// order all paylines by date, then description
		Ordering.orderList(allPaylines, Arrays.asList(new Ordering[] {
			new Ordering("dateFor", SortOrder.ASCENDING),
			new Ordering("description", SortOrder.ASCENDING_INSENSITIVE) 
		}));
		
		// Only the first pay line built across all class groups gets true; the custom group later
		// starts again at true.
		boolean first = true;
		// When the contact is not a tutor, no class grouping takes place and every pay line is
		// treated as custom.
		if (null != contact.getTutor()) {
			for (PayLine payline : allPaylines) {
				if (null == payline.getClassCost()) {
					customPaylines.add(payline);
					continue;
				} else if (null == payline.getClassCost().getCourseClass()) {
					// A pay line with a class cost but no course class fits neither group, so it
					// is dropped from the view.
					continue;
				}
				
				// add non-custom paylines to corresponding classes
				CourseClass cc = payline.getClassCost().getCourseClass();
				// Pay lines are added in the sorted date and description order, so each class's
				// list keeps that order.
				List<PayLine> classPaylines = classPaylineMap.get(cc);
				if (null == classPaylines) {
					classPaylines = new ArrayList<PayLine>();
					classPaylineMap.put(cc, classPaylines);
				}
				classPaylines.add(payline);
			}
			
			// create all structure
			courseClassControllers = new ArrayList<PayslipCourseClassController>();
			// Iterating the TreeMap key set builds the class controllers in course-code then
			// class-code order.
			for ( CourseClass cc : classPaylineMap.keySet() ) {
				PayslipCourseClassController ccController = new PayslipCourseClassController(this, getContext(), null, cc); 
				courseClassControllers.add(ccController);
				((PayslipEditView) getEditView()).addTo(ccController.getLineView());
				
				// The map is keyed by class cost and is new for each course class, so pay lines
				// sharing a class cost nest under one class cost controller. For example, three
				// lines over two costs give two cost controllers holding two lines and one line.
				Map<Object, PayslipClassCostController> classCostControllers = new HashMap<Object, PayslipClassCostController>();
				for ( PayLine pl : classPaylineMap.get(cc) ) {
					// init class cost controller
					PayslipClassCostController classCostController = classCostControllers.get(pl.getClassCost());
					if (null == classCostController) {
						classCostController = new PayslipClassCostController(ccController, getContext(), null, pl.getClassCost());
						classCostControllers.put(pl.getClassCost(), classCostController);
						ccController.addChild(classCostController);
						
						ccController.getLineView().addChildLine(classCostController.getLineView());
					}
					
					// add payline controller
					PayslipPayLineController payController = new PayslipPayLineController(classCostController, getContext(), null, pl, first);
					classCostController.addChild(payController);
						
					classCostController.getLineView().addChildLine(payController.getLineView());

					first = false;
				}
			}
		} else {
			// everything goes to custom paylines only
			customPaylines = getRecord().getPaylines();
		}
		
		// The custom group is shown whenever custom paylines exist.
		if (customPaylines.size() > 0) {
			addCustomPaylinesGroupingIfNeeded();
			first = true;
			for (PayLine payline : customPaylines) {
				PayslipPayLineController payController = new PayslipPayLineController(customPaylinesGroupingController, getContext(), null, payline, first);
				customPaylinesGroupingController.addChild(payController);
				
				first = false;
				customPaylinesGroupingController.getLineView().addChildLine( payController.getLineView() );
			}
		}
		
		// The total controller is created after the groups, so its line view sits below them in
		// the edit view.
		paylinesTotalController = new PayslipPaylinesTotalController(this, getContext(), null, getRecord());
		addChild(paylinesTotalController);
		((PayslipEditView) getEditView()).addTo(paylinesTotalController.getLineView());

		// Each child is refreshed once the whole tree exists.
		for (ViewController controller : getChildControllers()) {
			controller.refreshCustomComponents();
		}
	}
	
	
	
	/**
	 * Creates at most one custom group for each record, whether called from initChildren or from
	 * the add-payline action; setRecord clears it.
	 */
	private void addCustomPaylinesGroupingIfNeeded() {
		if (null == customPaylinesGroupingController) {
			customPaylinesGroupingController = new PayslipCustomPaylinesController(this, getContext(), null, getRecord());
			addChild(customPaylinesGroupingController);
			((PayslipEditView) getEditView()).addTo(customPaylinesGroupingController.getLineView());
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// The payslip cannot pass validation without a contact. This failure is added on top of
		// whatever the superclass found.
		if (this.getRecord().getContact() == null) {
			result.addFailure(ValidationWarning.validationFailure(this, "contact",
					"Enter contact name."));
		}

		fireEvent(new ValidationChangeEvent(this, result), true);
		return result;
	}

	/**
	 * @see ViewController#getEntityName()
	 */
	public String getEntityName() {
		return "Tutor pay";
	}

	/**
	 * @see ViewController#getRecordDescription()
	 */
	public String getRecordDescription() {
		return "Tutor pay for " + getRecord().getContact().getFullName();
	}

	/**
	 * @see ish.oncourse.controller.AbstractViewController#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (ADD_PAY_LINE_BUTTON.equals(e.getActionCommand())) {
			// The new pay line is dated today with the time cut to midnight, and starts with a
			// zero value and zero quantity.
			final PayLine payline = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class);
			payline.setPayslip(getRecord());
			payline.setDateFor(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
			payline.setValue(Money.ZERO);
			payline.setQuantity(BigDecimal.ZERO);
			
			addCustomPaylinesGroupingIfNeeded();
			
			// This constructor takes no first flag, unlike the calls in initChildren.
			final PayslipPayLineController paylineController = new PayslipPayLineController(customPaylinesGroupingController, getContext(), null, payline);
			customPaylinesGroupingController.addChild(paylineController);
			// The new pay line's edit view is added to the payslip view later on the Swing event
			// thread, followed by a revalidate to lay it out.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((PayslipEditView) getEditView()).addTo(paylineController.getEditView());
					((PayslipEditView) getEditView()).revalidate();
				}
			});
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * @see ViewController#commitChanges(boolean, ish.view.components.ProgressComponent)
	 */
	@Override
	public boolean commitChanges(boolean newRecord, ProgressComponent progressComponent) {

		boolean changesCommited = super.commitChanges(newRecord, progressComponent);

		return changesCommited;
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setRecord(ish.oncourse.cayenne.PersistentObjectI)
	 */
	@Override
	public void setRecord(PersistentObjectI record) {
		// The old children belong to the previous record, so each is removed both from the
		// controller tree and from the edit view before the tree is rebuilt.
		super.setRecord(record);
		
		//refresh children
		if (null != customPaylinesGroupingController) {
			removeChild(customPaylinesGroupingController);
			((PayslipEditView) getEditView()).removeFrom(customPaylinesGroupingController.getLineView());
		}
		// The fields are cleared even when already null, so initChildren and
		// addCustomPaylinesGroupingIfNeeded always start from an empty state.
		customPaylinesGroupingController = null;
		
		if (null != courseClassControllers) {
			for (PayslipCourseClassController ccController : courseClassControllers) {
				removeChild(ccController);
				((PayslipEditView) getEditView()).removeFrom(ccController.getLineView());
			}
		}
		courseClassControllers = null;
		
		if (null != paylinesTotalController) {
			removeChild(paylinesTotalController);
			((PayslipEditView) getEditView()).removeFrom(paylinesTotalController.getLineView());
		}
		paylinesTotalController = null;
		
		// re create children metadata for the new record
		initChildren();
		// The finalised locks are applied again for the new record, as in init; the contact rights
		// event from init is not sent here.
		if (PayslipStatus.FINALISED.equals(getRecord().getStatus())) {
			this.fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", 1));
			this.fireEvent(new AccessRightsChangeEvent(this, ADD_PAY_LINE_BUTTON, 1));
		}
	}
}

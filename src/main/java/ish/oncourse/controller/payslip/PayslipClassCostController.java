package ish.oncourse.controller.payslip;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipClassCostLine;

import org.apache.log4j.Logger;

/**
 * Groups payslip lines under one class cost.
 */
public class PayslipClassCostController  extends PayslipsGroupingController<ClassCost> {

	private static final Logger	logger	= Logger.getLogger(PayslipClassCostController.class);
	
	/**
	 * Value key for the class cost type description,
	 * that identify class cost type to user.
	 */
	public static final String CLASS_COST_TYPE_DESCRIPTION_KEY = "classCostTypeDescription";
	
	/**
	 * Creates class cost payslips controller.
	 * 
	 * @param parentController parentController
	 * @param context cayenne context
	 * @param parent view controller
	 * @param classCost class cost
	 */
	public PayslipClassCostController(final ViewController parentController, final CayenneContext context, final ViewController parent, final ClassCost classCost) throws IllegalStateException, NullPointerException {
		super(parentController, context, parent, classCost, false);
	}
	
	/**
	 * Cancel definite class cost data line controllers.
	 */
	@Override
	public boolean cancelEditRecord(boolean canBeCanceled) {
		
		// Each child EditController is cancelled with false before this controller cancels itself,
		// whatever value was passed in.
		for (ViewController vc : getChildControllers()) {
			if(vc instanceof EditController) {
				((EditController)vc).cancelEditRecord(false);
			}
		}
		
		return super.cancelEditRecord(canBeCanceled);
	}
	
	/**
	 * @return description and repetition type of the class cost, or an empty string.
	 */
	private String getClassCostTypeDescription() {
		final StringBuilder result = new StringBuilder();
		
		
		// The result is an empty string when there is no record or no repetition type. The
		// description is never shown on its own.
		if ((getRecord() != null) && (getRecord().getRepetitionType() != null)) {
			// HTML markup. For a description D and repetition type R this gives "<b>D</b>—[R]",
			// with no spaces around the em dash.
			result.append("<b>");
			result.append(getRecord().getDescription());
			result.append("</b>");
			result.append('\u2014');
			result.append('[');
			result.append(getRecord().getRepetitionType().getDisplayName());
			result.append(']');
		}
		
		return  result.toString();
	}
	
	@Override
	public String getEntityName() {
		return "Class cost";
	}

	@Override
	public PayslipClassCostLine getLineView() {
		return (PayslipClassCostLine) super.getLineView();
	}

	@Override
	public String getRecordDescription() {
		return null;
	}

	@Override
	public void select() {
		return;
	}
	
	@Override
	public Object getValueForKey(final String key) {
		if (CLASS_COST_TYPE_DESCRIPTION_KEY.equals(key)) {
			return getClassCostTypeDescription();
		} else {
			return super.getValueForKey(key);
		}
	}

	@Override
	protected void init() {
		// The line view has to be in place before super.init() runs.
		setLineView(new PayslipClassCostLine(this));
		super.init();
	}
}

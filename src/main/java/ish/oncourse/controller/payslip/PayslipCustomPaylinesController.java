/*
 * Drives the custom paylines group of a payslip, with the payslip as the record of a
 * PayslipsGroupingController. getValueForKey answers the heading and subheading keys with fixed
 * texts, answers "actualRate" with a fixed BigDecimal, and passes every other key to the
 * superclass. init installs a PayslipCustomPaylines line view before the superclass initialises.
 */
package ish.oncourse.controller.payslip;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipCustomPaylines;

import java.math.BigDecimal;

public class PayslipCustomPaylinesController extends PayslipsGroupingController<Payslip> {
	
	public static final String HEADING_DESCRIPTION_KEY = "headingDescription";
	public static final String SUBHEADINGS_DESCRIPTION_KEY = "subheadingsDescription";

	/**
	 * Create payslip custom paylines controller.
	 * 
	 * @param parentController parentController
	 * @param context cayenne context
	 * @param parent view controller
	 * @param payslip payslip
	 */
	public PayslipCustomPaylinesController(final ViewController parentController, final CayenneContext context, final ViewController parent, final Payslip payslip) throws IllegalStateException, NullPointerException {
		super(parentController, context, parent, payslip, false);
	}
	
	/**
	 * Allows loading records from objects that was modified by user.
	 */
	@Override
	protected boolean allowsLoadingModifiedRecords() {
		return true;
	}
	
	@Override
	public String getEntityName() {
		return "Custom paylines";
	}

	@Override
	public PayslipCustomPaylines getLineView() {
		// The cast matches the view installed by init, so it holds only once init has run.
		return (PayslipCustomPaylines) super.getLineView();
	}

	@Override
	public String getRecordDescription() {
		return null;
	}

	@Override
	public void select() {
		return;
	}
	
	public String getSubheadingsDescription() {
		return "Total";
	}

	public String getHeadingDescription() {
		return "Custom paylines";
	}

	@Override
	public Object getValueForKey(final String key) {
		if ("actualRate".equals(key)) {
			// The same value is returned for every payslip, whatever its lines hold.
			return BigDecimal.valueOf(10000l);
		} else if (HEADING_DESCRIPTION_KEY.equals(key)) {
			return getHeadingDescription();
		} else if (SUBHEADINGS_DESCRIPTION_KEY.equals(key)) {
			return getSubheadingsDescription();
		}
		else {
			return super.getValueForKey(key);
		}
	}

	@Override
	protected void init() {
		// The line view is set first, so it is already in place when super.init() runs.
		setLineView(new PayslipCustomPaylines(this));
		super.init();
	}
}

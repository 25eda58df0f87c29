/*
 * Backs the totals row of a payslip edit screen. It sums getTotal() from every
 * PayslipsGroupingController child of its PayslipEditController parent and exposes the heading and
 * that sum through getValueForKey keys. Pay line controllers fire change events on the sum key, so
 * the row is recomputed after each edit.
 */
package ish.oncourse.controller.payslip;

import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipPaylinesTotalView;

/**
 * View controller for the payslip totals line
 */
public class PayslipPaylinesTotalController extends PayslipsGroupingController<Payslip> {

	public static final String HEADING_DESCRIPTION_KEY = "headingDescription";

	/**
	 * Pay line controllers fire a value change on this key to make the total be re-read.
	 */
	public static final String SUBHEADINGS_DESCRIPTION_KEY = "subheadingsDescription";

	/**
	 * Construct with given parameters for the specified record parameter
	 */
	public PayslipPaylinesTotalController(final ViewController parentController, final CayenneContext context, final ViewController rootController, final Payslip record)
			throws IllegalStateException, NullPointerException {
		super(parentController, context, rootController, record, false);
	}

	@Override
	public String getEntityName() {
		return "Tutor pay totals";
	}

	public String getHeadingDescription() {
		return "Total";
	}

	/**
	 * Overriding to give it type specific refinements
	 * 
	 * @see ish.oncourse.controller.payslip.PayslipsGroupingController#getLineView()
	 */
	@Override
	public PayslipPaylinesTotalView getLineView() {
		return (PayslipPaylinesTotalView) super.getLineView();
	}

	@Override
	public String getRecordDescription() {
		return null;
	}

	public String getSubheadingsDescription() {
		// The parent must be a PayslipEditController, or the cast throws ClassCastException.
		final PayslipEditController parentController = (PayslipEditController) getParentController();
		Money total = Money.ZERO;

		for (final ViewController child : parentController.getChildControllers()) {
			if (child instanceof PayslipsGroupingController) {
				final Money currentTotal = ((PayslipsGroupingController<?>) child).getTotal();
				// Null totals are skipped; child totals of 10, null and 5 sum to 15. Disabled or
				// deleted pay lines contribute zero.
				if (currentTotal == null) {
					continue;
				}

				total = total.add(currentTotal);
			}
		}

		final StringBuilder sb = new StringBuilder();
		// The text is whatever Money.toString gives for the sum.
		sb.append(total);
		return sb.toString();
	}

	@Override
	public Object getValueForKey(final String key) {
		if (HEADING_DESCRIPTION_KEY.equals(key)) {
			return getHeadingDescription();
		}

		if (SUBHEADINGS_DESCRIPTION_KEY.equals(key)) {
			return getSubheadingsDescription();
		}

		return super.getValueForKey(key);
	}

	@Override
	protected void init() {
		// The line view is set before super.init(), which runs with it in place.
		setLineView(new PayslipPaylinesTotalView(this));

		super.init();
	}

	@Override
	public void select() {
	}
}

package ish.oncourse.controller.payslip;

import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.util.MoneyFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * Controller to manage grouped view of tutor attendances required to evaluate
 * whether to generate new pay slips for a certain tutor array or roles. This
 * class provides default implementations of some of the PayslipViewLineListing
 * interface.
 * 
 */
public abstract class PayslipsGroupingController<T extends PersistentObject>
		extends TwoViewController<T> implements PayslipViewLineListing {

	private static final Logger logger = Logger
			.getLogger(PayslipsGroupingController.class);

	public PayslipsGroupingController(final ViewController pc,
			final CayenneContext sc, final ViewController vc, final T m,
			final boolean c) throws IllegalStateException,
			NullPointerException {
		super(pc, sc, vc, m, c);
	}

	/**
	 * Cancels edits in all child edit controllers, then in this controller.
	 * 
	 * @param hard
	 *            passed on to the cancel of this controller
	 */
	@Override
	public boolean cancelEditRecord(final boolean hard) {
		// Children are always cancelled softly (false), whatever hard is. Only this controller's
		// own cancel receives hard, and it runs after the children.
		for (ViewController next : this.getChildControllers()) {
			if (next instanceof EditController) {
				((EditController) next).cancelEditRecord(false);
			}
		}
		return super.cancelEditRecord(hard);
	}

	/**
	 * Adds an amount of non-breaking HTML spaces.
	 * 
	 * @param builder
	 *            the HTML code string builder to add the spaces to
	 * @param count
	 *            the amount of non-breaking spaces to add
	 */
	protected void addNonBreakingSpaces(final StringBuilder builder,
			final int count) {
		// A count of zero or less appends nothing.
		for (int i = 0; i < count; i++) {
			builder.append("&nbsp;");
		}
	}

	/**
	 * @see PayslipViewLineListing#getActualRate()
	 */
	public Money getActualRate() {
		// Rates are summed across children, not averaged. Two children at 30 and 40 give 70. A
		// null child value is skipped, and no children gives zero.
		Money total = Money.ZERO;
		for (PayslipViewLineListing nextLine : this.getChildPayslipViewLines()) {
			Money next = nextLine.getActualRate();
			if (next != null) {
				total = total.add(next);
			}
		}
		return total;
	}

	/**
	 * @see PayslipViewLineListing#getActualUnits()
	 */
	public BigDecimal getActualUnits() {
		BigDecimal total = BigDecimal.ZERO;
		for (PayslipViewLineListing nextLine : this.getChildPayslipViewLines()) {
			BigDecimal next = nextLine.getActualUnits();
			if (next != null) {
				total = total.add(next);
			}
		}
		return total;
	}

	/**
	 * @see PayslipViewLineListing#getBudgetRate()
	 */
	public Money getBudgetRate() {
		Money total = Money.ZERO;
		for (PayslipViewLineListing nextLine : this.getChildPayslipViewLines()) {
			Money next = nextLine.getBudgetRate();
			if (next != null) {
				total = total.add(next);
			}
		}
		return total;
	}

	/**
	 * Returns all child view controllers that implement the
	 * PayslipViewLineListing interface.
	 * 
	 * @return collection of view controllers implementing the
	 *         PayslipViewLineListing interface
	 */
	protected final List<PayslipViewLineListing> getChildPayslipViewLines() {
		// Children that do not implement PayslipViewLineListing are left out of every total. The
		// list is a new unmodifiable snapshot on each call.
		List<PayslipViewLineListing> tmp = new ArrayList<PayslipViewLineListing>();
		for (ViewController vc : this.getChildControllers()) {
			if (vc instanceof PayslipViewLineListing) {
				tmp.add((PayslipViewLineListing) vc);
			}
		}
		return Collections.unmodifiableList(tmp);
	}

	/**
	 * Returns a list of all dates spanned across all subnodes.
	 * 
	 * @return list of dates spanned across all subnodes
	 */
	public Collection<Date> getDatesFor() {
		// Child dates are concatenated in child order, without sorting or removing duplicates.
		List<Date> tmp = new ArrayList<Date>();
		for (PayslipViewLineListing next : this.getChildPayslipViewLines()) {
			tmp.addAll(next.getDatesFor());
		}
		return tmp;
	}

	/**
	 * Returns the formatter for the summary keys of the listing.
	 */
	@Override
	public DefaultFormatter getFormatterForKey(final String key) {
		// The keys here must match those in getValueForKey and refreshListing. Money keys share
		// one MoneyFormatter; unit keys get a new DefaultFormatter per call. "datesFor" is left to
		// the superclass.
		if ("actualRate".equals(key)) {
			return MoneyFormatter.getSharedInstance();
		}
		else if ("actualUnits".equals(key)) {
			return new DefaultFormatter();
		}
		else if ("budgetRate".equals(key)) {
			return MoneyFormatter.getSharedInstance();
		}
		else if ("rosteredUnits".equals(key)) {
			return new DefaultFormatter();
		}
		else if ("total".equals(key)) {
			return MoneyFormatter.getSharedInstance();
		}
		else {
			return super.getFormatterForKey(key);
		}
	}

	/**
	 * @see PayslipViewLineListing#getRosteredUnits()
	 */
	public BigDecimal getRosteredUnits() {
		BigDecimal total = BigDecimal.ZERO;
		for (PayslipViewLineListing nextLine : this.getChildPayslipViewLines()) {
			BigDecimal next = nextLine.getRosteredUnits();
			if (next != null) {
				total = total.add(next);
			}
		}
		return total;
	}

	/**
	 * @see PayslipViewLineListing#getTotal()
	 */
	public Money getTotal() {
		Money total = Money.ZERO;
		for (PayslipViewLineListing nextLine : this.getChildPayslipViewLines()) {
			Money next = nextLine.getTotal();
			if (next != null) {
				total = total.add(next);
			}
		}
		return total;
	}

	/**
	 * Returns the summary values of the listing by key.
	 */
	@Override
	public Object getValueForKey(final String key) {
		// Each total is recomputed from the children on every call; nothing is cached.
		if ("actualRate".equals(key)) {
			return this.getActualRate();
		}
		else if ("actualUnits".equals(key)) {
			return this.getActualUnits();
		}
		else if ("budgetRate".equals(key)) {
			return this.getBudgetRate();
		}
		else if ("datesFor".equals(key)) {
			return this.getDatesFor();
		}
		else if ("rosteredUnits".equals(key)) {
			return this.getRosteredUnits();
		}
		else if ("total".equals(key)) {
			return this.getTotal();
		}
		else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * Fires value change events for the summary values of the listing of
	 * tutor attendances, rates and pays.
	 */
	protected void refreshListing() {
		// "datesFor" gets no change event, so listeners on it are not notified here.
		this.fireEvent(new CustomValueChangeEvent(this, "actualRate"));
		this.fireEvent(new CustomValueChangeEvent(this, "actualUnits"));
		this.fireEvent(new CustomValueChangeEvent(this, "budgetRate"));
		this.fireEvent(new CustomValueChangeEvent(this, "rosteredUnits"));
		this.fireEvent(new CustomValueChangeEvent(this, "total"));
	}

	/**
	 * Refreshes the listing and the custom components of all child
	 * controllers.
	 */
	@Override
	public void refreshCustomComponents() {
		// Own summary events fire first, then each child refreshes, then the superclass refreshes.
		this.refreshListing();
		for (ViewController vc : this.getChildControllers()) {
			vc.refreshCustomComponents();
		}
		super.refreshCustomComponents();
	}

}

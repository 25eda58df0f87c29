package ish.oncourse.controller.payslip;

import ish.math.Money;
import ish.oncourse.cayenne.ContactInterface;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollFactory;
import ish.payroll.IPayrollGenerating;
import ish.payroll.IPayrollLine;
import ish.payroll.IPayslip;
import ish.view.components.ProgressComponent;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Generates new pay slips (including budget amounts/units) for newly release
 * timesheets.
 */
public class PayslipsGenerationController implements Runnable {

	private static final Logger logger = Logger
			.getLogger(PayslipsGenerationController.class);

	/**
	 * Payroll Factory. We need a reference of a payslip factory to make new
	 * payslips.
	 */
	private final IPayrollFactory factory;

	/**
	 * Flag to indicate whether to include unapproved timesheets.
	 */
	private boolean includeUnapprovedTimesheetAttendance;
	/**
	 * Flag to indicate whether to include unmarked timesheets.
	 */
	private boolean includeUnmarkedTimesheetAttendance;

	/**
	 * Collection of IPayrollCosting objects being processed.
	 */
	private Set<IPayrollCosting> payrollCostings;

	/**
	 * Collection of generators producing IPayrollCosting.
	 */
	private Set<IPayrollGenerating> payrollGenerators;

	/**
	 * Map of per-contact payslip lines.
	 */
	private Map<ContactInterface, Set<IPayrollLine>> payrollLines;

	/**
	 * Map containing pay slips generated for each tutor.
	 */
	private Map<ContactInterface, IPayslip> resultingPayslips;

	/**
	 * Date to generate until.
	 */
	private final Date untilDate;

	/**
	 * The component that will show the progress of the generation.
	 */
	private ProgressComponent progressComponent;

	/**
	 * Constructor for PayslipGenerationController.
	 * 
	 * @param f
	 *            an IPayrollFactory that will be used to generate payslips.
	 */
	public PayslipsGenerationController(final IPayrollFactory f,
			final Date until, final ProgressComponent pc) {
		// clear() sets every collection to an empty one, so the getters never return null, even
		// before the first run.
		super();
		this.factory = f;
		this.untilDate = until;
		this.progressComponent = pc;
		// Generators are added after construction; without any, run() produces no payslips.
		this.clear();
	}

	/**
	 * Adds a new payroll costing to the existing list of payroll fees (and
	 * indirectly to the pay lines).
	 * 
	 * @param costing
	 *            IPayrollCosting to add
	 */
	private void addPayrollCosting(final IPayrollCosting costing) {
		if (costing != null) {
			this.addPayrollCostings(Arrays.asList(costing));
		}
	}

	/**
	 * Adds a new collection of payroll costings to the existing collection of
	 * payslip lines.
	 * 
	 * @param costings
	 *            payroll costings to add
	 */
	private void addPayrollCostings(
			final Collection<IPayrollCosting> costings) {
		// Copy-on-write: a new unmodifiable set replaces the old one, so a set handed out earlier
		// never changes. Costings equal under HashSet rules are kept once.
		if (costings != null && costings.size() > 0) {
			Set<IPayrollCosting> tmp = new HashSet<IPayrollCosting>(
					this.getCostings());
			tmp.addAll(costings);
			this.payrollCostings = Collections.unmodifiableSet(tmp);
		}
	}

	/**
	 * Adds a new payroll line to the existing set of pay lines for a certain
	 * contact.
	 * 
	 * @param payslipLine
	 *            IPayrollLine to add
	 */
	private void addPayrollLineForContact(final IPayrollLine payslipLine,
			final ContactInterface c) {
		if (payslipLine != null) {
			this.addPayrollLinesForContact(Arrays.asList(payslipLine), c);
		}
	}

	/**
	 * Adds a new collection of payroll lines to the existing collection of
	 * payslip lines for a certain contact.
	 * 
	 * @param payslipLines
	 *            IPayrollLines to add
	 */
	private void addPayrollLinesForContact(
			final Collection<IPayrollLine> payslipLines,
			final ContactInterface c) {
		if (payslipLines != null && payslipLines.size() > 0) {
			logger.debug("adding payroll lines:" + payslipLines);
			// Only the outer map is copied. A contact's existing line set is shared with earlier
			// maps, so the addAll below also shows through them.
			Map<ContactInterface, Set<IPayrollLine>> map = new HashMap<ContactInterface, Set<IPayrollLine>>(
					this.getPaylines());
			Set<IPayrollLine> tmpPaylines = map.get(c);
			if (tmpPaylines == null) {
				tmpPaylines = new HashSet<IPayrollLine>();
				// A null contact is accepted as a key here; such lines are dropped later, when
				// payslips are built.
				map.put(c, tmpPaylines);
			}
			tmpPaylines.addAll(payslipLines);
			this.payrollLines = Collections.unmodifiableMap(map);
		}
	}

	/**
	 * Adds a tutor pay containing the specified collection of payslip lines to
	 * the collection of resulting (generated) payslips.
	 * 
	 * @param payslipLines
	 *            collection of IPayrollLine objects to support the payslip
	 * @param c
	 *            contact to generate the payslip to
	 */
	private void addPayslipForLinesWithContact(
			final Collection<IPayrollLine> payslipLines,
			final ContactInterface c) {
		if (payslipLines != null && payslipLines.size() > 0 && c != null) {
			logger.debug("adding tutor pay line:" + payslipLines.size()
					+ " contact:" + c.getFullName());

			// check if we have at least one payline that can actually be paid
			boolean hasPayable = false;
			for (IPayrollLine pl : payslipLines) {
				if (this.isPaylinePayable(pl)) {
					hasPayable = true;
					break;
				}
			}

			logger.debug("has money to pay " + hasPayable);
			if (!hasPayable) {
				return;
			}

			IPayslip p = this.resultingPayslips.get(c);
			logger.debug("tutor pay:" + p);

			if (p == null) {
				// A new payslip takes every line passed in, payable or not. The payable filter
				// below applies only when an existing payslip is extended.
				p = this.newPayslip(c, payslipLines);
				this.resultingPayslips.put(c, p);
			}
			else {
				for (IPayrollLine pl : payslipLines) {
					if (this.isPaylinePayable(pl)) {
						p.addPayline(pl);
					}
				}
			}

			logger.debug("tutor pay updated:" + payslipLines.size() + " - "
					+ p.getPayslipPaymentLines().size());
		}
	}

	/**
	 * Adds a new payslip generator to the existing list.
	 * 
	 * @param generator
	 *            IPayrollGenerating
	 */
	public synchronized void addPayslipGenerator(
			final IPayrollGenerating generator) {
		if (generator != null) {
			this.addPayslipGenerators(Arrays.asList(generator));
		}
	}

	/**
	 * Adds a new collection of payslip generators to the existing list.
	 * 
	 * @param generators
	 *            IPayrollGenerating objects to add
	 */
	public synchronized void addPayslipGenerators(
			final Collection<? extends IPayrollGenerating> generators) {
		if (generators != null && generators.size() > 0) {
			Set<IPayrollGenerating> tmp = new HashSet<IPayrollGenerating>(
					this.getGenerators());
			tmp.addAll(generators);
			this.payrollGenerators = Collections.unmodifiableSet(tmp);
		}
	}

	/**
	 * Cleanup from records supporting previous generations to avoid duplicates.
	 * Currently does nothing.
	 */
	private void cleanupFromPreviousGenerations() {
	}

	/**
	 * Clears the generator from all collections including the unmodifiable
	 * ones.
	 */
	public synchronized void clear() {
		this.payrollGenerators = Collections.emptySet();
		this.clearResults();
	}

	/**
	 * Clears the costings, pay lines and resulting payslips of previous
	 * generations.
	 */
	private void clearResults() {
		this.payrollCostings = Collections.emptySet();
		this.payrollLines = Collections.emptyMap();
		// A fresh map rather than clear(), so a collection returned earlier by
		// getResultingPayslips() keeps the previous results.
		this.resultingPayslips = new HashMap<ContactInterface, IPayslip>();
	}

	/**
	 * Returns the current collection of IPayrollCosting objects being
	 * generated. It is unmodifiable hence all changes needs to be performed via
	 * add/remove* methods of this object.
	 * 
	 * @return current collection of IPayrollCosting objects.
	 */
	private Collection<IPayrollCosting> getCostings() {
		return this.payrollCostings;
	}

	/**
	 * Returns the IPayrollFactory used in this generator.
	 * 
	 * @return IPayrollFactory being used for production
	 */
	public synchronized IPayrollFactory getFactory() {
		return this.factory;
	}

	/**
	 * Returns the currest collection of objects that generate
	 * IPayrollCostings. It is unmodifiable hence all changes needs to be
	 * performed via add/remove* methods of this object.
	 * 
	 * @return current collection to get objects IPayrollCostings from
	 */
	public synchronized Collection<IPayrollGenerating> getGenerators() {
		// Unmodifiable; change it through addPayslipGenerator(s) or clear().
		return this.payrollGenerators;
	}

	/**
	 * Returns wether to include unapproved attendance into the results.
	 * 
	 * @return whether to include unapproved attendance into the results
	 */
	public synchronized boolean getIncludeUnapprovedTimesheetAttendance() {
		return this.includeUnapprovedTimesheetAttendance;
	}

	/**
	 * Returns wether to include unmerked attendance into the results.
	 * 
	 * @return whether to include unmerked attendance into the results
	 */
	public synchronized boolean getIncludeUnmarkedTimesheetAttendance() {
		return this.includeUnmarkedTimesheetAttendance;
	}

	/**
	 * Returns the collection of per-contact payslip lines.
	 * 
	 * @return collection of per-contact payslip lines
	 */
	private Map<ContactInterface, Set<IPayrollLine>> getPaylines() {
		return this.payrollLines;
	}

	/**
	 * Returns the set of new Payslip objects.
	 * 
	 * @return set of new payslips
	 */
	public synchronized Collection<IPayslip> getResultingPayslips() {
		logger.debug("return results:" + this.resultingPayslips.values().size());
		// This is a live view of the current result map. The next run() swaps in a new map, so the
		// view does not see later results.
		return this.resultingPayslips.values();
	}

	/**
	 * Returns the until date.
	 * 
	 * @return the until date
	 */
	public synchronized Date getUntilDate() {
		return this.untilDate;
	}

	/**
	 * Checks if a payline is supposed to be paied,
	 * 
	 * @return true if the payline can be paied
	 */
	private boolean isPaylinePayable(final IPayrollLine payline) {
		if (payline == null) {
			return false;
		}

		final Money budgetAmount = payline.getPayslipBudgetAmount();
		final BigDecimal budgetQuantity = payline.getPayslipBudgetUnits();

		logger.debug("budget amount and quantity " + budgetAmount + " "
				+ budgetQuantity);

		return budgetAmount != null && Money.ZERO.isLessThan(budgetAmount)
				&& budgetQuantity != null
				&& BigDecimal.ZERO.compareTo(budgetQuantity) < 0;
	}

	/**
	 * Creates a new instance of the Payslip with attendances and a pay lines
	 * for a certain contact. If the contact is not provided or no pay lines
	 * are passed in, null is returned.
	 * 
	 * @param c
	 *            Contact to associate the pay slip with
	 * @param lines
	 *            Collection of IPayrollLine objects to add to the pay slip
	 * @return Payslip instance made with the factory
	 */
	private IPayslip newPayslip(final ContactInterface c,
			final Collection<IPayrollLine> lines) {
		IPayslip tp = null;
		if (c != null && lines != null && lines.size() > 0) {
			tp = this.getFactory().newInstance();
			tp.setContact(c);
			for (IPayrollLine pl : lines) {
				tp.addPayline(pl);
			}
		}
		return tp;
	}

	/**
	 * Runs the generation.
	 * 
	 */
	
	public synchronized void run() {
		this.progressComponent.display();
		this.progressComponent.setProgress(0);

		// Results are reset before each run, so repeated runs do not pile up payslips. Generators
		// and include flags are kept.
		this.clearResults();

		logger.debug("running generator");

		// obtain the list of costings
		for (IPayrollGenerating pg : this.getGenerators()) {
			// Costings from all generators are merged into one set, so a costing returned by two
			// generators is processed once.
			this.addPayrollCostings(pg.payslipCostings(this.getUntilDate()));
		}

		logger.debug("costings count:" + this.getCostings().size());
		this.progressComponent.setProgress(30);

		// cleanup

		this.cleanupFromPreviousGenerations();

		// obtain the list of unpaid costings with quantities, that is those
		// that actually
		// have to be paid
		List<IPayrollLine> tmpPayrollLines;
		for (IPayrollCosting next : this.getCostings()) {
			// Every costing must also be a PersistentObject, or this cast throws
			// ClassCastException.
			logger.debug("costing:" + ((PersistentObject) next).getObjectId());

			// Lines are refreshed with the until date and both include flags before the unpaid
			// ones are read from the same costing.
			next.updatePayslipLines(this.getUntilDate(),
					this.getIncludeUnapprovedTimesheetAttendance(),
					this.getIncludeUnmarkedTimesheetAttendance());

			logger.debug("obtain:" + ((PersistentObject) next).getObjectId());
			tmpPayrollLines = next.unpaidPayslipLines(this.getUntilDate());

			logger.debug("adding:" + tmpPayrollLines.size());
			// Several costings for the same contact merge into that contact's one line set, so
			// each contact gets at most one payslip.
			this.addPayrollLinesForContact(tmpPayrollLines, next.getContact());
		}
		this.progressComponent.setProgress(60);

		// generate pay slips
		logger.debug("generating tutor pay...");
		// Each contact appears once in keySet(), so the lookup in resultingPayslips finds nothing
		// within a single run.
		for (ContactInterface c : this.getPaylines().keySet()) {
			logger.debug("next contact..." + (c == null ? null : c.getFullName()) + " : "
					+ this.getPaylines().get(c).size());
			this.addPayslipForLinesWithContact(this.getPaylines().get(c), c);
		}
		this.progressComponent.setProgress(90);
	}

	/**
	 * Sets wether to include unapproved attendance into the results.
	 * 
	 * @param flag
	 *            whether to include unapproved attendance into the results or
	 *            not
	 */
	public synchronized void setIncludeUnapprovedTimesheetAttendance(
			final boolean flag) {
		this.includeUnapprovedTimesheetAttendance = flag;
	}

	/**
	 * Sets wether to include unmarked attendance into the results.
	 * 
	 * @param flag
	 *            whether to include unmarked attendance into the results or not
	 */
	public synchronized void setIncludeUnmarkedTimesheetAttendance(
			final boolean flag) {
		this.includeUnmarkedTimesheetAttendance = flag;
	}

}

/*
 * Lists payslips and adds a cog menu with three bulk actions over the highlighted rows: mark
 * completed, mark approved and finalise. Each action copies the highlighted payslips into a new
 * dedicated context, changes only those its rule allows, and commits and refreshes the list only
 * if something changed. The menu counts statuses among the highlighted rows to enable each item.
 * Deletion is refused while any highlighted payslip is approved or finalised.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PayslipStatus;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class PayslipListController extends ListController<Payslip> {
	private static final Logger logger = Logger.getLogger(PayslipListController.class);

	/**
	 * Constructor with <CODE>find</CODE>.
	 * 
	 * @param serverContext server CayenneContext
	 * @param find model for find view
	 */
	public PayslipListController(CayenneContext serverContext, SavedFind find) {
		super(Payslip.class, serverContext, true, true, true, find);
	}

	public PayslipListController() {
		super(Payslip.class, true, true, true);
	}

	/**
	 * Sets the finalised flag on each highlighted payslip not already finalised, whatever its
	 * status. When all are already finalised, hasChanges stays false, so nothing is committed or
	 * refreshed.
	 */
	private void finalisePayslips() {
		final List<Payslip> payslips = highlightedRecords();

		if (payslips != null) {
			final CayenneContext context = ContextManager.getNewDedicatedContext();
			for (final Payslip p : payslips) {
				final Payslip localPayslip = context.localObject(p);
				if (!localPayslip.getIsFinalised()) {
					localPayslip.setIsFinalised(true);
				}
			}

			if (context.hasChanges()) {
				context.commitChanges();
				updateList();
			}
		}
	}

	private void approvePayslips() {
		final List<Payslip> payslips = highlightedRecords();

		if (payslips != null) {
			final CayenneContext context = ContextManager.getNewDedicatedContext();
			for (final Payslip p : payslips) {
				final Payslip localPayslip = context.localObject(p);
				// Finalised payslips are skipped; every other one, including completed ones,
				// becomes approved.
				if (!localPayslip.getIsFinalised()) {
					localPayslip.setStatus(PayslipStatus.APPROVED);
				}
			}

			if (context.hasChanges()) {
				context.commitChanges();
				updateList();
			}
		}
	}

	private void completePayslips() {
		final List<Payslip> payslips = highlightedRecords();

		if (payslips != null) {
			final CayenneContext context = ContextManager.getNewDedicatedContext();
			for (final Payslip p : payslips) {
				final Payslip localPayslip = context.localObject(p);
				// Skips payslips that are finalised or approved, so an approved payslip is not
				// reset to completed.
				if (!localPayslip.getIsFinalised() && !localPayslip.getIsApproved()) {
					localPayslip.setStatus(PayslipStatus.COMPLETED);
				}
			}

			if (context.hasChanges()) {
				context.commitChanges();
				updateList();
			}
		}
	}

	@Override
	public List<JMenuItem> getCogMenuItems() {
		final List<JMenuItem> items = new ArrayList<JMenuItem>();

		// The counts test status values, while the actions test the getIsFinalised and
		// getIsApproved flags. For example, one completed and one approved payslip give count 2,
		// approve 2 and complete 1, so all three items are enabled.
		final int count = highlightedRecordsCount();
		int complete = 0;
		int approve = 0;
		for (final Payslip p : highlightedRecords()) {
			if (!PayslipStatus.FINALISED.equals(p.getStatus())) {
				approve++;
				if (!PayslipStatus.APPROVED.equals(p.getStatus())) {
					complete++;
				}
			}
		}

		/* add "mark completed records" action" */
		{
			final CogItem item = new CogItem(new IActionStrategy() {
				public void execute(final EventObject arg0) {
					completePayslips();
				}
			}, null);
			item.setEnabled(complete > 0);
			// The label uses the total highlighted count, not the number of payslips that will
			// change; a count of 0 or 1 gives the singular "tutor pay".
			item.setText("Mark " + count + " tutor pay" + (count <= 1 ? "" : "s") + " as completed");
			items.add(item);
		}

		/* add "mark approved records" action" */
		{
			final CogItem item = new CogItem(new IActionStrategy() {
				public void execute(final EventObject arg0) {
					approvePayslips();
				}
			}, null);
			item.setEnabled(approve > 0);
			item.setText("Mark " + count + " tutor pay" + (count <= 1 ? "" : "s") + " as approved");
			items.add(item);
		}

		/* add "finalise items" action" */
		{
			final CogItem item = new CogItem(new IActionStrategy() {
				public void execute(final EventObject arg0) {
					finalisePayslips();
				}
			}, null);
			// Finalise is enabled whenever any row is highlighted, regardless of status.
			item.setEnabled(count > 0);
			item.setText("Finalise " + count + " tutor pay" + (count <= 1 ? "" : "s"));
			items.add(item);
		}

		// Each item's action takes the item's label as its name, and this controller listens to
		// the item; the cast expects the action to be a PermissibleAction.
		for (final JMenuItem item : items) {
			if (item != null) {
				((PermissibleAction) item.getAction()).setName(item.getText());
				item.addActionListener(this);
			}
		}

		return items;
	}

	@Override
	protected String[] getPrefetches() {
		return new String[] { "paylines" };
	}

	/**
	 * Creates a table column model for payslips table.
	 * (invoked by init())
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		final PersistentObjectTableColumnModel tcm = new PersistentObjectTableColumnModel(getObjectClass());
		tcm.addColumn(new PersistentObjectTableColumn("contact.contactName", "Name"));
		tcm.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		tcm.addColumn(new PersistentObjectTableColumn("status", "Status"));

		return tcm;

	}

	public static FindProperties findProperties() {
		FindProperties findProperties = null;

		findProperties = new FindProperties(Payslip.class);

		findProperties.add("createdOn");
		findProperties.add("status");
		findProperties.add("contact.lastName");

		return findProperties;
	}

	@Override
	public boolean canDeleteHighlightedRecords() {
		boolean canDeleteAll = true;

		for (final Payslip payslip : highlightedRecords()) {
			// The running value is and-ed on each pass, so a single approved or finalised payslip
			// makes canDeleteAll false for good. The superclass check must also pass.
			canDeleteAll = !(payslip.getIsFinalised() || payslip.getIsApproved()) && canDeleteAll;
		}

		return super.canDeleteHighlightedRecords() && canDeleteAll;
	}

	/**
	 * Returns the find properties.
	 * 
	 */
	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public List<String> getReportableEntities() {
		// Reports are offered for one entity: the name the context's entity resolver maps to the
		// payslip class.
		final String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(entityName);
	}

	/**
	 * Initializes type dependent actions.
	 */
	@Override
	protected void initActions() {
		super.initActions(KeyCode.PAYSLIP);
	}

	/**
	 * Sets the find filter from the quick search text.
	 */
	@Override
	public void setQuickSearchText(final String value) {
		// Quick search keeps payslips whose contact last name begins with the typed text.
		setFindFilter(CommonExpressionFactory.createExpression(Payslip.class, "contact.lastName", "STRING_BEGINS", value));
	}
}

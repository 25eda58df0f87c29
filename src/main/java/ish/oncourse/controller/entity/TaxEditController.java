package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.TaxEditView;
import ish.util.PercentFormatter;
import ish.view.components.ProgressComponent;

import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Record controller for the {@link Tax} entity.
 * 
 */
public class TaxEditController extends EditController<Tax> {
	private static final Logger logger = Logger.getLogger(TaxEditController.class);

	/**
	 * Creates a new instance of TaxEditController.
	 * 
	 * @param parentController
	 *            View controller for the parent which initiated the creation of
	 *            this controller
	 * @param context
	 *            An associated CayenneContext instance
	 * @param initiatingController
	 *            The controller which created the child editing controller
	 * @param record
	 *            The record for this controller
	 */
	public TaxEditController(ViewController parentController, CayenneContext context,
			ViewController initiatingController, Tax record,
			Boolean isNew) throws IllegalStateException, NullPointerException {
		super(parentController, context, initiatingController, record, isNew);
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#getFormatterForKey(java.lang.String)
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String propertyName) {

		// Rates are edited and shown through a PercentFormatter. Every other property falls back
		// to the parent's formatter.
		if ("rate".equals(propertyName)) {
			return new PercentFormatter();
		}

		return super.getFormatterForKey(propertyName);
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Tax";
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		return getTax().getDescription();
	}

	/**
	 * Returns the record as a Tax.
	 * 
	 * @return the Tax which this controller edits
	 */
	private Tax getTax() {
		return getRecord();
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.EditController#init()
	 */
	@Override
	public void init() {
		// The view panel is set before super.init(), so the parent initialises with this view
		// already in place.
		setViewPanel(new TaxEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// For the default tax, access-rights events (level 1) are fired on taxCode and isDefault
		// after init, so that the view built above receives them.
		if (Boolean.TRUE.equals(getTax().getIsDefault())) {
			this.fireEvent(new AccessRightsChangeEvent(this, "taxCode",
					1));
			this.fireEvent(new AccessRightsChangeEvent(this, "isDefault",
					1));
		}
	}

	/**
	 * Clears the default flag on all other taxes when this tax is the default,
	 * then commits.
	 */
	@Override
	public boolean commitChanges(boolean promptUser, ProgressComponent context) {

		// At most one tax may be default. When this one is, every other default tax is cleared in
		// the same context, so the single commit below saves all the flag changes together.
		if (Boolean.TRUE.equals(getTax().getIsDefault())) {
			SelectQuery query = new SelectQuery(Tax.class);
			List<Tax> taxes = (List<Tax>) getContext().performQuery(query);

			for (Tax tax : taxes) {
				// Matching by object id skips the tax being edited. Only taxes that are already
				// default are changed, so the rest are not marked modified.
				if (!tax.getObjectId().equals(getTax().getObjectId()) && Boolean.TRUE.equals(tax.getIsDefault())) {
					tax.setIsDefault(Boolean.FALSE);
				}
			}
		}

		return super.commitChanges(promptUser, context);
	}
}

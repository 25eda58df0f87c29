/*
 * Edits a single Site record. It builds the site edit view and embeds a timetable for the site as
 * a child controller. It refuses a change that would leave no administration centre, and it can
 * open a map lookup for the site's address through URILauncher. The view is created in init before
 * the inherited setup, and the timetable view is attached to it afterwards.
 */
package ish.oncourse.controller.entity;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.SiteEditView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.util.URILauncher;
import ish.view.components.CustomComponentInterface;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.log4j.Logger;

public class SiteEditController extends EditController<Site> {
	private static final Logger logger = Logger.getLogger(SiteEditController.class);
	public static final String TIMETABLE = "timetable";
	private SiteEditView main;

	public SiteEditController(ViewController parentController,
			CayenneContext context, ViewController ownerController, Site site,
			Boolean isNewRecord) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, ownerController, site, isNewRecord);
		logger.debug("init");
	}

	/**
	 * The view must exist before super.init(). The timetable controller is created after it, with
	 * this controller as parent and the current site, and its edit view is then placed inside the
	 * site view.
	 */
	public void init() {
		keyCode = KeyCode.SITE;
		main = new SiteEditView(this);
		setViewPanel(main, "CONTROL_PANEL_EDIT");
		super.init();
		logger.warn("creating timetableController with parent controller = " + this);
		TimetableViewController timetableController = new TimetableViewController(this, false, getContext(), getSite(), null);
		addChild(timetableController);

		main.setTimetableView((TimetableEditView) timetableController.getEditView());
}
	public Site getSite() {
		return getRecord();
	}

	public String getEntityName() {
		return "Site";
	}

	public String getRecordDescription() {
		return getSite().getName();
	}

	/**
	 * Handles isAdministrationCentre being set to false. The change is refused when it would leave
	 * no centre: a new site while no centres exist, or a saved site that is the only centre,
	 * matched by id. Example: one centre exists and it is this site. Unticking shows the dialog,
	 * fires a change event for the property and returns without calling super.valueChanged, so the
	 * record keeps its value.
	 */
	public void valueChanged(CustomComponentInterface sender, Object value) {
		if ("isAdministrationCentre".equals(sender
				.getPropertyKey())) {
			if (Boolean.FALSE.equals(value)) {
				List adminCentres = Site.getAdministrationCentres();
				if ((adminCentres.size() == 0 && isNewRecord())
						|| (!isNewRecord()
								&& adminCentres.size() == 1 && ((Site) adminCentres
								.get(0)).getId().equals(getRecord().getId()))) {
					getFrame()
							.createModalDialog(
									"There must be at least one administration centre defined");
					fireEvent(new CustomValueChangeEvent(this, sender
							.getPropertyKey()));
					return;
				}
			}
		}
		super.valueChanged(sender, value);
	}

	/**
	 * The search term is "street, suburb" when both are set, otherwise whichever one is set. With
	 * neither set, the bare map URL opens. Example: street Main St and suburb Springfield give
	 * map=Main+St%2C+Springfield.
	 */
	public void showLocationCoords() {
		String mapsUrl = "http://maps.vendor.example/coordinates";
		String searchTerm = null;
		if (getSite().getStreet() != null && getSite().getSuburb() != null) {
			searchTerm = getSite().getStreet() + ", " + getSite().getSuburb();
		} else if (getSite().getStreet() != null) {
			searchTerm = getSite().getStreet();
		} else if (getSite().getSuburb() != null) {
			searchTerm = getSite().getSuburb();
		}
		try {
			if (searchTerm != null) {
				URILauncher.openURL(mapsUrl + "?map="
						+ URLEncoder.encode(searchTerm, "UTF-8"));
			} else {
				URILauncher.openURL(mapsUrl);
			}
		} catch (IOException e) {
			getFrame()
					.createModalDialog(
							"The site address cannot be checked online.");
		}
	}
}

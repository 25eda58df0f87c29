package ish.oncourse.util.export;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Site;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Writes the delivery location file NAT00020.txt, one CRLF-ended row of 180 characters per site.
 * The sites are the ones export 120 reported, so it runs after 120.
 */
public class Avetmiss020 extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(Avetmiss020.class);
	private Collection<Site> sites;

	public Avetmiss020(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00020.txt");
		setSites(null);
	}

	public void setSites(Collection<Site> sites) {
		this.sites = sites;
	}

	@Override
	public boolean runExport() {
		if (sites == null) {
			logger.error("Sites not set.", new Exception());
			return false;
		}
		return super.runExport();
	}

	/**
	 * Exports Training Organisation Delivery Location information as required for AVETMISS
	 * Validation and Statistical Reporting.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {
		String trainingOrgId = PreferenceController.getController().getAvetmissID();
		for (Site site : sites) {
			if (site == null) {
				continue;
			}
			out.write(upperPadField(10, trainingOrgId));
			out.write(padField(10, site.getRecordId().toString()));
			out.write(padField(100, site.getName()));
			out.write(padField(4, site.getPostcode()));
			String state = stateIdentifier(site.getState());
			out.write(padField(2, state == null ? "@@" : state));
			out.write(padField(50, site.getSuburb()));
			if (site.getCountry() != null && site.getCountry().getSaccCode() != null) {
				out.write(padField(4, site.getCountry().getSaccCode()));
			} else {
				out.write(padField(4, "@@@@"));
			}
			out.write("\r\n".getBytes());
			out.flush();
		}
		out.close();
	}
}

/*
 * Shares one outcome collection among the AQTF files, each opened under the AQTF jurisdiction.
 * setOutcomes must be called before runExport, since each subclass's export reads outcomes
 * directly.
 */
package ish.oncourse.util.export;

import ish.oncourse.cayenne.Outcome;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Base of the AQTF files: each counts the outcomes that ExportRunner hands in.
 */
public abstract class AqtfExport extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(AqtfExport.class);
	protected Collection<Outcome> outcomes;

	public AqtfExport(String path, String fileName) throws FileNotFoundException {
		super(path, ExportJurisdiction.AQTF, fileName);
	}

	public void setOutcomes(Collection<Outcome> outcomes) {
		this.outcomes = outcomes;
	}

	@Override
	public boolean runExport() {
		// Stops before export, which would iterate a null collection; the stack trace shows the
		// caller.
		if (outcomes == null) {
			logger.error("Outcomes not set.", new Exception());
			return false;
		}
		return super.runExport();
	}
}

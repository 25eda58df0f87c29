package ish.oncourse.util.export;

import ish.oncourse.PreferenceController;
import ish.oncourse.common.ExportJurisdiction;
import ish.persistence.CommonPreferenceController;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes the training organisation file NAT00010.txt: one CRLF-ended row of 448 characters built
 * from the college's AVETMISS preferences.
 */
public class Avetmiss010 extends AvetmissExport {

	public Avetmiss010(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00010.txt");
	}

	/**
	 * Exports Training Organisation information as required for AVETMISS Validation and
	 * Statistical Reporting.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {
		CommonPreferenceController pref = PreferenceController.getController();
		out.write(upperPadField(10, pref.getAvetmissID()));
		out.write(padField(100, pref.getAvetmissCollegeName()));
		out.write(padField(2, pref.getAvetmissType()));
		out.write(padField(50, pref.getAvetmissAddress1()));
		out.write(padField(50, pref.getAvetmissAddress2()));
		out.write(padField(50, pref.getAvetmissSuburb()));
		out.write(padField(4, pref.getAvetmissPostcode()));
		out.write(padField(2, pref.getAvetmissState()));
		// contact name, telephone, facsimile and email are not kept in the preferences
		out.write(padField(60));
		out.write(padField(20));
		out.write(padField(20));
		out.write(padField(80));
		out.write("\r\n".getBytes());
		out.flush();
		out.close();
	}
}

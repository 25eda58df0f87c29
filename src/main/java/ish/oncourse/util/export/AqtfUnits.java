package ish.oncourse.util.export;

import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.OutcomeStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the AQTF competency completion file of units, AQTF_Units.txt: one CRLF-ended row of 136
 * characters per unit, with its national code, title and the number of its outcomes that were
 * enrolled, completed, not completed and withdrawn.
 */
public class AqtfUnits extends AqtfExport {

	/**
	 * outcomes that count as a completed unit
	 */
	static final List<OutcomeStatus> COMPLETED = Arrays.asList(
			OutcomeStatus.STATUS_ASSESSABLE_PASS,
			OutcomeStatus.STATUS_ASSESSABLE_RPL_GRANTED,
			OutcomeStatus.STATUS_ASSESSABLE_RCC_GRANTED,
			OutcomeStatus.STATUS_ASSESSABLE_CREDIT_TRANSFER,
			OutcomeStatus.STATUS_NON_ASSESSABLE_COMPLETED);

	/**
	 * outcomes that count as a unit not completed
	 */
	static final List<OutcomeStatus> NOT_COMPLETED = Arrays.asList(
			OutcomeStatus.STATUS_ASSESSABLE_FAIL,
			OutcomeStatus.STATUS_ASSESSABLE_RPL_NOT_GRANTED,
			OutcomeStatus.STATUS_ASSESSABLE_RCC_NOT_GRANTED,
			OutcomeStatus.STATUS_NON_ASSESSABLE_NOT_COMPLETED);

	public AqtfUnits(String path) throws FileNotFoundException {
		super(path, "AQTF_Units.txt");
	}

	@Override
	protected void export() throws FileNotFoundException, IOException {
		// counts by module: enrolled, completed, not completed, withdrawn
		Map<Module, int[]> units = new LinkedHashMap<Module, int[]>();
		for (Outcome outcome : outcomes) {
			if (outcome.getModule() == null) {
				continue;
			}
			int[] counts = units.get(outcome.getModule());
			if (counts == null) {
				counts = new int[4];
				units.put(outcome.getModule(), counts);
			}
			counts[0]++;
			if (COMPLETED.contains(outcome.getStatus())) {
				counts[1]++;
			} else if (NOT_COMPLETED.contains(outcome.getStatus())) {
				counts[2]++;
			} else if (OutcomeStatus.STATUS_ASSESSABLE_WITHDRAWN.equals(outcome.getStatus())) {
				counts[3]++;
			}
		}
		for (Map.Entry<Module, int[]> unit : units.entrySet()) {
			out.write(upperPadField(12, unit.getKey().getNationalCode()));
			out.write(padField(100, unit.getKey().getTitle()));
			for (int count : unit.getValue()) {
				out.write(padField(6, count));
			}
			out.write("\r\n".getBytes());
			out.flush();
		}
		out.close();
	}
}

/*
 * Writes the NAT00130.txt export: one fixed-width line for each distinct pair of qualification
 * national code and student number, built from the outcomes supplied through setOutcomes.
 * runExport refuses to run until that collection is set, and the inherited run then calls export,
 * which builds the keyed lines in getOutput and prints them. Issued, unrevoked, undeleted
 * qualification certificates give lines marked as issued. Enrolments that pass the course or
 * booking checks and end before the export end date fill the remaining keys, marked issued only
 * when none of their outcomes has a status in badOutcomes.
 */
package ish.oncourse.util.export;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.common.ExportJurisdiction;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

public class Avetmiss130 extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(Avetmiss130.class);
	private Collection<Outcome> outcomes;
	private Date exportEndDate;
	/**
	 * Outcome statuses that keep an enrolment of a qualification-sufficient course out of the
	 * collected set, and that make an enrolment-built line report the qualification as not issued.
	 */
	private static final List<OutcomeStatus> badOutcomes = Arrays.asList(
				OutcomeStatus.STATUS_NOT_SET,
				OutcomeStatus.STATUS_ASSESSABLE_CONTINUING_ENROLMENT,
				OutcomeStatus.STATUS_ASSESSABLE_FAIL,
				OutcomeStatus.STATUS_ASSESSABLE_RCC_NOT_GRANTED,
				OutcomeStatus.STATUS_ASSESSABLE_RPL_NOT_GRANTED,
				OutcomeStatus.STATUS_ASSESSABLE_WITHDRAWN,
				OutcomeStatus.STATUS_ASSESSABLE_DET_DID_NOT_START,
				OutcomeStatus.STATUS_NO_RESULT_QLD
			);
	
	/**
	 * Shorter list for the NSW site or DET booking route, where only an unset status excludes the
	 * enrolment.
	 */
	private static final List<OutcomeStatus> badOutcomesNSW = Arrays.asList(
			OutcomeStatus.STATUS_NOT_SET
		);
	
	public Avetmiss130(String exportPath, ExportJurisdiction jurisdiction) throws FileNotFoundException
	{
		super(exportPath, jurisdiction, "NAT00130.txt");
		// Starts with no outcomes, so runExport fails until the caller supplies them.
		setOutcomes(null);
		this.jurisdiction = jurisdiction;
	}

	public void setOutcomes(Collection<Outcome> outcomes) {
		this.outcomes = outcomes;
	}
	
	public void setExportEndDate(Date exportEndDate) {
		this.exportEndDate = exportEndDate;
	}

	@Override
	public boolean runExport() {
		if (outcomes == null) {
			logger.error("Outcomes not set.", new Exception());
			return false;
		}
		return super.runExport();
	}
	
	/**
	 * Certificate records are added first and enrolment records only fill empty keys, so a
	 * certificate always takes precedence. Keys join code and number with a "|" separator, e.g.
	 * "BSB30110" and 1234 give "BSB30110|1234".
	 */
	private HashMap<String, OutputLine> getOutput() {
		HashMap<String, OutputLine> output = new HashMap<String, OutputLine>();
		OutputLine line = null;
		HashSet<Enrolment> enrolments = new HashSet<Enrolment>();
		for (Outcome outcome : outcomes) { 
			// add each certificate separately to avoid duplicates
			for (Certificate certificate : outcome.getCertificates()) {
				if(certificate.getIsQualification() && certificate.getRevokedOn() == null && !certificate.isDeleted()) {
					String key = certificate.getQualification().getNationalCode() + "|" + certificate.getStudent().getStudentNumber();
					line = output.get(key);
					
					if (line == null) {
						line = new OutputLine();
						line.trainingOrgId = PreferenceController.getController().getAvetmissID();
						line.courseId = certificate.getQualification().getNationalCode();
						line.clientId = String.valueOf(certificate.getStudent().getStudentNumber()); 
						line.endDate = outcome.getEndDate();
						line.qualificationIssued = true;
						
						output.put(key, line);
					}
				}
			}
			// only outcomes linked to both an enrolment and a module are considered
			if(outcome.getEnrolment() != null && outcome.getModule() != null)
				{
					// An enrolment is collected here when its course is sufficient for a
					// qualification, none of its outcomes has a bad status, and its latest outcome
					// end date is strictly before exportEndDate; with no exportEndDate, neither
					// check collects anything.
					if(outcome.getEnrolment().getCourseClass().getCourse().getIsSufficientForQualification() &&
					   !hasBadOutcome(outcome.getEnrolment()) && exportEndDate != null &&
					   getLastOutcomeEndDate(outcome.getEnrolment()).before(exportEndDate)) {
							enrolments.add(outcome.getEnrolment());
					}
					String detBookingId = outcome.getEnrolment().getCourseClass().getDetBookingId();
					Integer vetCourseSiteID = outcome.getEnrolment().getCourseClass().getVetCourseSiteID();
					
					// Second route: an NSW export with a positive VET course site id, or any class
					// with a non-empty DET booking id, only needs no outcome with an unset status;
					// the set keeps an enrolment reached by both routes, or through several
					// outcomes, just once.
					if(((ExportJurisdiction.NSW.equals(jurisdiction) && vetCourseSiteID != null && vetCourseSiteID.intValue() > 0) ||
					   (detBookingId != null && detBookingId.length() > 0)) &&
					   !hasBadOutcomeNSW(outcome.getEnrolment()) && exportEndDate != null &&
					   getLastOutcomeEndDate(outcome.getEnrolment()).before(exportEndDate)) {
							enrolments.add(outcome.getEnrolment());
					}
				}
		}
		
		// Add lines for collected enrolments that have no certificate line yet
		for(Enrolment enrolment : enrolments) {
			// Without a qualification there is no national code for the key, so such enrolments
			// produce no line.
			if (enrolment.getCourseClass().getCourse().getQualification() == null) {
				continue;
			}
			String key = enrolment.getCourseClass().getCourse().getQualification().getNationalCode() + "|" + enrolment.getStudent().getStudentNumber();
			line = output.get(key);
			if (line == null) {
				line = new OutputLine();
				line.trainingOrgId = PreferenceController.getController().getAvetmissID();
				line.courseId = enrolment.getCourseClass().getCourse().getQualification().getNationalCode();
				line.clientId = String.valueOf(enrolment.getStudent().getStudentNumber()); 
				line.endDate = getLastOutcomeEndDate(enrolment);
				// For example, an enrolment with a withdrawn outcome gives "N", while certificate
				// lines are always "Y".
				line.qualificationIssued = !hasBadOutcome(enrolment);
				
				output.put(key, line);
			}
		}
		return output;
	}
	
	@Override
	protected void export() throws IOException {
		HashMap <String, OutputLine> records = getOutput();
		// Lines come out in HashMap iteration order, so rows have no guaranteed order in the file.
		for(String key : records.keySet()) {
			OutputLine line = records.get(key);
			line.print(out);
		}
		out.close();

	}
	
	private class OutputLine {
		String trainingOrgId;
		String courseId;
		String clientId;
		Date endDate;
		boolean qualificationIssued;
		
		/**
		 * Each row holds the fields at widths 10, 10, 10, 4 and 1, followed by CRLF.
		 */
		void print(BufferedOutputStream out) throws IOException 
		{
			out.write(upperPadField(10, trainingOrgId));
			out.write(upperPadField(10, courseId));
			out.write(padField(10, clientId));
			Calendar cal = new GregorianCalendar();
			// Only the calendar year of the end date is kept; with no end date the field is filled
			// with @ signs.
			if (endDate != null) {
				cal.setTime(endDate);
				out.write(padField(4, "" + cal.get(Calendar.YEAR)));
			} else {
				out.write(padField(4, "@@@@"));
			}
			out.write(padField(1, qualificationIssued ? "Y" : "N"));
			out.write("\r\n".getBytes());
			out.flush();
		}
	}
	
	private boolean hasBadOutcome(Enrolment enrolment) {
		for (Outcome outcome : enrolment.getOutcomes()) {
			if (badOutcomes.contains(outcome.getStatus())) {
				return true;
			}
		}
		return false;
	}
	private boolean hasBadOutcomeNSW(Enrolment enrolment) {
		for (Outcome outcome : enrolment.getOutcomes()) {
			if (badOutcomesNSW.contains(outcome.getStatus())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null for an enrolment with no outcomes; otherwise it starts from the first outcome's
	 * end date and keeps any strictly later one, so end dates on day 3, day 9 and day 5 give day
	 * 9.
	 */
	private Date getLastOutcomeEndDate(Enrolment enrolment) {
		if(enrolment.getOutcomes().size() == 0) {
			return null;
		}
		Date latest = enrolment.getOutcomes().get(0).getEndDate();
		for(Outcome outc : enrolment.getOutcomes()) {
			if(outc.getEndDate().after(latest)) {
				latest  = outc.getEndDate();
			}
		}
		
		return latest;
	}
}

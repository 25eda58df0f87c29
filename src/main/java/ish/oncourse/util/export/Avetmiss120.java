/*
 * Writes one fixed-width line per outcome into NAT00120.txt. Each line holds the training site,
 * student, module or course code, qualification, dates, delivery mode, result, hours, funding and
 * fee fields, and for jurisdictions other than PLAIN a run of jurisdiction-specific fields.
 * Callers configure the instance through the setters and then call runExport, which refuses to run
 * while the outcomes are null. export walks the outcomes in order and substitutes defaults or
 * empty fields when related records are missing. It also adds the site used for each line to the
 * collection given to setSites, and the qualification found for a module outcome decides the later
 * 3/8 flag and the study-reason field.
 */
package ish.oncourse.util.export;

import ish.math.Money;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.VETFeeExemptionType;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public class Avetmiss120 extends AvetmissExport{
	private static final Logger logger = Logger.getLogger(Avetmiss120.class);

	private Collection<Outcome> outcomes;
	/**
	 * An outcome whose end date falls after this date gets result 70, or an empty field in NSW,
	 * instead of its own status; null turns that check off.
	 */
	private Date exportEndDate;
	/**
	 * When true, an outcome with a null or NOT_SET status is reported as 81 even if its course has
	 * modules.
	 */
	private boolean setDefaultOutcome;
	/**
	 * Receives the site written for every outcome, so it has to be a mutable collection set before
	 * export runs.
	 */
	private Collection<Site> sites;
	/**
	 * Fallback site, used when an outcome's class, room or site cannot be reached.
	 */
	private Site adminSite;
	
	/**
	 * The outcomes and the end date start null; sites, adminSite and the default-outcome flag are
	 * set only through their setters.
	 */
	public Avetmiss120(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00120.txt");
		setOutcomes(null);
		setExportEndDate(null);
		this.jurisdiction = jurisdiction;
	}
	
	public void setExportEndDate(Date exportEndDate) {
		this.exportEndDate = exportEndDate;
	}
	
	public void setSites(Collection<Site> sites) {
		this.sites = sites;
	}
	
	public void setAdminSite(Site adminSite) {
		this.adminSite = adminSite;
	}
	
	public void setOutcomes(Collection<Outcome> outcomes) {
		this.outcomes = outcomes;
	}
	
	public void setDefaultOutcome(boolean setDefaultOutcome) {
		this.setDefaultOutcome = setDefaultOutcome;
	}

	@Override
	public boolean runExport() {
		if (outcomes==null) {
			logger.error("Outcomes not set.",new Exception());
			return false;
		}
		
		return super.runExport();
	}
	
	/**
	 * Exports Student Outcome information as required for AVETMISS
	 * Validation and Statistical Reporting.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {

		for (Outcome outcome : outcomes) {
			// Shouldn't ever happen
			if(outcome.getEnrolment().getStudent()==null){
				// An outcome whose enrolment has no student is logged and produces no line.
				logger.error("Outcome with no student.");
				continue;
			}
				
			try {
				// Any failure in this chain, such as a class with no room, is caught, and the
				// admin site is written and recorded instead.
				Site site = outcome.getEnrolment().getCourseClass().getRoom().getSite();
				sites.add(site);
				out.write(padField(10, site.getRecordId().toString()));
			}catch(Exception e) {
				out.write(padField(10, adminSite.getRecordId().toString()));
				sites.add(adminSite);
			}
			
			// A missing student number leaves this field empty rather than dropping the record.
			try {
				out.write(padField(10, outcome.getEnrolment().getStudent().getStudentNumber().toString()));						
			}catch(Exception e) {
				out.write(padField(10));
				logger.error("An outcome enrolment found without a related student",e);
			}
			
			// An outcome without a module is reported under its course code, with an empty field
			// if the class or course is missing.
			if(outcome.getModule()==null){
				try {
					String code = outcome.getEnrolment().getCourseClass().getCourse().getCode();
					out.write(upperPadField(12, code));						
				}catch(Exception e) {
					out.write(padField(12));
					logger.error("An outcome found without a related course",e);
				}
			}else{
				out.write(upperPadField(12, outcome.getModule().getNationalCode()));
			} 
			
			// The qualification is looked up only for module outcomes. A course outcome keeps the
			// empty string, which later yields flag 8 and an empty study reason.
			String qualificationCode = "";
			if (outcome.getModule()!=null) {
				try {
					qualificationCode = outcome.getEnrolment().getCourseClass().getCourse().getQualification().getNationalCode();
				} catch (Exception e) {
					// no qualification, no problem
				}
			} 
							
			out.write(upperPadField(10, qualificationCode));
			
			// A missing start or end date is written as eight zeros.
			if(outcome.getStartDate()!=null){
				out.write(padField(8, dateFormatter.format(outcome.getStartDate())));
			}else{
				out.write(padField(8,"00000000"));
			}
			
			if(outcome.getEndDate()!=null){
				out.write(padField(8, dateFormatter.format(outcome.getEndDate())));
			}else{
				out.write(padField(8,"00000000"));
			}
			OutcomeStatus status = outcome.getStatus();
			// RPL and RCC outcomes, granted or not, and credit transfers take delivery mode 90
			// before any jurisdiction rule applies.
			if(OutcomeStatus.STATUS_ASSESSABLE_RPL_GRANTED.equals(status) || OutcomeStatus.STATUS_ASSESSABLE_RPL_NOT_GRANTED.equals(status) ||
					OutcomeStatus.STATUS_ASSESSABLE_RCC_GRANTED.equals(status) ||OutcomeStatus.STATUS_ASSESSABLE_RCC_NOT_GRANTED.equals(status) ||
					OutcomeStatus.STATUS_ASSESSABLE_CREDIT_TRANSFER.equals(status)
			){
				out.write(padField(2, "90"));
			}else if(ExportJurisdiction.QLD.equals(jurisdiction)&& OutcomeStatus.STATUS_NOT_SET.equals(status)){
				// QLD also reports unset outcomes as 90, and SA writes @@ for outcomes that did
				// not start.
				out.write(padField(2, "90"));
			}else if(ExportJurisdiction.SA.equals(jurisdiction)&& OutcomeStatus.STATUS_ASSESSABLE_DET_DID_NOT_START.equals(status)) {
				out.write(padField(2, "@@"));
			}else{
				// Otherwise the stored delivery mode is mapped. A null mode, a value missing from
				// the map or a mapping to 90 all become 10, so 90 comes only from the status rules
				// above.
				Integer deliveryMode = outcome.getDeliveryMode();
				if(deliveryMode==null){
					out.write(padField(2, "10"));
				}else {
					String deliveryModeCode = Outcome.DELIVERY_MODES_AVETMISS_EXPORT_MAP.get(deliveryMode);
					if (deliveryModeCode==null || "90".equals(deliveryModeCode)) {
						out.write(padField(2, "10"));												
					}else {
						out.write(padField(2, deliveryModeCode));
					}
				}
			}
					// Result rules are tested in order. An outcome ending after exportEndDate gets
					// 70 (empty in NSW) whatever its status, so a did-not-start outcome ending
					// after that date also gets 70.
					if(exportEndDate!=null && outcome.getEndDate()!=null && outcome.getEndDate().compareTo(exportEndDate)>0){
						if(ExportJurisdiction.NSW.equals(jurisdiction)) {
							out.write(padField(2));
						}else{
							out.write(padField(2, "70"));
						}
					}else if(OutcomeStatus.STATUS_ASSESSABLE_DET_DID_NOT_START.equals(status)){
						// A did-not-start outcome gives @@ in SA, the raw status value in NSW and
						// 40 elsewhere.
						if(ExportJurisdiction.SA.equals(jurisdiction)) {
							out.write(padField(2, "@@"));
						}else if(ExportJurisdiction.NSW.equals(jurisdiction)) {
							out.write(padField(2, status.getDatabaseValue()));
						}else{
							out.write(padField(2, "40"));
						}
					}else if(OutcomeStatus.STATUS_NO_RESULT_QLD.equals(status) && !ExportJurisdiction.QLD.equals(jurisdiction)){
						// The QLD-only no-result status becomes 00 outside QLD.
						out.write(padField(2, "00"));
					}else if((status==null || OutcomeStatus.STATUS_NOT_SET.equals(status)) && 
							(setDefaultOutcome==true || outcome.getEnrolment().getCourseClass().getCourse().getModules().size()==0)){
						// A null or NOT_SET status becomes 81 when setDefaultOutcome is on or the
						// course has no modules. Otherwise a null status gives 00, and NOT_SET
						// falls through to its database value.
						out.write(padField(2, "81"));						
					} else if(status==null){
						out.write(padField(2, "00"));
					} else {
						out.write(padField(2, status.getDatabaseValue()));						
					}
					
					
			// Credit transfers and outcomes without reportable hours write 0000. Other hours are
			// rounded to the nearest whole number, so 12.5 becomes 13.
			if(OutcomeStatus.STATUS_ASSESSABLE_CREDIT_TRANSFER.equals(outcome.getStatus()) || outcome.getReportableHours()==null){
				out.write(padField(4,"0000"));
			}else{
				out.write(padField(4, Math.round(outcome.getReportableHours().floatValue())));
			}
			
			out.write(padField(2, ""+outcome.getEnrolment().getFundingSource().getAvetmissCode()));
			
			
			// 3 when a qualification code was found above, 8 otherwise.
			if(qualificationCode.length()>0){
				out.write(padField(1, "3"));
			}else{
				out.write(padField(1, "8"));
			}
			
			out.write(upperPadField(10, outcome.getEnrolment().getVetTrainingContractID()));
						
			out.write(upperPadField(10, outcome.getEnrolment().getVetClientID()));

			// study reason is only reported for outcomes that belong to a qualification
			try{
				if(qualificationCode.length()==0 || outcome.getEnrolment().getStudyReason()==null){
					out.write(padField(2));
				}else{
					// An unmatched study reason keeps 11. The matched reasons take 1 to 8 in the
					// order tested, and personal interest takes 12.
					int studyReasonCode = 11;
									
					int intValue = outcome.getEnrolment().getStudyReason().intValue();
					if(intValue==Enrolment.STUDY_REASON_JOB.intValue()){
						studyReasonCode=1;
					}else if(intValue==Enrolment.STUDY_REASON_DEVELOP_BUSINESS.intValue()){
						studyReasonCode=2;
					}else if(intValue==Enrolment.STUDY_REASON_START_BUSINESS.intValue()){
						studyReasonCode=3;
					}else if(intValue==Enrolment.STUDY_REASON_CAREER_CHANGE.intValue()){
						studyReasonCode=4;
					}else if(intValue==Enrolment.STUDY_REASON_BETTER_JOB.intValue()){
						studyReasonCode=5;
					}else if(intValue==Enrolment.STUDY_REASON_JOB_REQUIREMENT.intValue()){
						studyReasonCode=6;
					}else if(intValue==Enrolment.STUDY_REASON_EXTRA_JOB_SKILLS.intValue()){
						studyReasonCode=7;
					}else if(intValue==Enrolment.STUDY_REASON_FOR_ANOTHER_COURSE.intValue()){
						studyReasonCode=8;
					}else if(intValue==Enrolment.STUDY_REASON_PERSONAL_INTEREST.intValue()){
						studyReasonCode=12;
					}
					
					out.write(padField(2, studyReasonCode));
				}
			}catch(Exception e){
				// no enrolment
				out.write(padField(2));
				// Any exception while reading the enrolment's study reason leaves the field empty
				// and logs an error.
				logger.error("Outcome found but without an enrolment",new Exception());
			}
			
			out.write(padField(1, "N"));
			
			// jurisdiction-specific fields
			if(!ExportJurisdiction.PLAIN.equals(jurisdiction)) {
				
				// This and every field up to the jurisdiction switch are written only when the
				// jurisdiction is not PLAIN; this first one is left empty.
				out.write(padField(3));						
			
				out.write(padField(3, outcome.getVetFundingSourceStateID()));
				
				// money stays null if the fee lookup fails, which rules out the zero-fee Y below.
				Money money = null;
				
				try {
					// The fee is the invoice line's total including tax, written through intValue;
					// a missing invoice line or any other failure writes 0000 instead.
					money = outcome.getEnrolment().getInvoiceLine().getPriceTotalIncTax();	// tuition fee
					out.write(padField(4, money.intValue()));
					// A fee outside 0 to 9999 is still written and only triggers a warning, since
					// the field holds four digits.
					if (money.longValue()<0 || money.longValue()>9999) {
						logger.warn("AVETMISS export: Student fee is over $9999 or less than $0. This cannot be properly reported within the AVETMISS standard.");
					}
				} catch (Exception e) {
					out.write(padField(4, "0000"));												
				}
				
				if (ExportJurisdiction.VIC.equals(jurisdiction)) {
					try {
						// VIC writes the exemption type's letter, and NO, UNSET, Z and any other
						// value give Z. A null type makes the switch throw a NullPointerException,
						// which is caught to write Z as well.
						VETFeeExemptionType exemptionType = outcome.getEnrolment().getVetFeeExemptionType();
						switch (exemptionType) {
						case NO:
							out.write(padField(1, "Z"));
							break;
						case YES:
							out.write(padField(1, "Y"));
							break;
						case G:
							out.write(padField(1, "G"));
							break;						
						case H:
							out.write(padField(1, "H"));
							break;
						case M:
							out.write(padField(1, "M"));
							break;
						case O:
							out.write(padField(1, "O"));
							break;
						case P:
							out.write(padField(1, "P"));
							break;
						case V:
							out.write(padField(1, "V"));
							break;
						case Z:
							out.write(padField(1, "Z"));
							break;
						case UNSET:
							out.write(padField(1, "Z"));
							break;
						default:
							out.write(padField(1, "Z"));
							break;
						}
					} catch (NullPointerException e) {
						out.write(padField(1, "Z"));
					}
				} else if (money!=null && (Money.ZERO.compareTo(money))==0) {
					// Outside VIC a zero fee gives Y; otherwise the field is Y only when the
					// enrolment's exemption type is YES, else N.
					out.write(padField(1, "Y"));
				}else {
					if(VETFeeExemptionType.YES.equals(outcome.getEnrolment().getVetFeeExemptionType())) {
						out.write(padField(1, "Y"));
					}else {
						out.write(padField(1, "N"));						
					}
				}
	
				out.write(upperPadField(12, outcome.getVetPurchasingContractID()));
				
				out.write(upperPadField(3, outcome.getVetPurchasingContractScheduleID()));		
												
				// Hours attended are reported only for withdrawn outcomes in QLD or VIC that have
				// a value; every other outcome leaves the field empty.
				if((ExportJurisdiction.QLD.equals(jurisdiction)||ExportJurisdiction.VIC.equals(jurisdiction)) && OutcomeStatus.STATUS_ASSESSABLE_WITHDRAWN.equals(outcome.getStatus()) && outcome.getHoursAttended()!=null){
					out.write(padField(4, outcome.getHoursAttended()));
				}else{
					out.write(padField(4));
				}
				
				// NSW adds two 10-wide IDs, QLD adds a full-time flag, VIC adds four fields, and
				// TAS, SA and WA add nothing.
				switch(jurisdiction) {
				case NSW:
					try{
						// A booking ID that is null or not numeric makes parseInt throw, which
						// leaves the field empty.
						out.write(padField(10,Integer.parseInt(outcome.getEnrolment().getCourseClass().getDetBookingId())));
					}catch(Exception e){
						out.write(padField(10));
					}
					
					try{
						out.write(padField(10,outcome.getEnrolment().getCourseClass().getVetCourseSiteID().intValue()));
					}catch(Exception e){
						out.write(padField(10));								
					}
					break;		
				case QLD:
					// A null full-time flag leaves the field empty rather than defaulting to N.
					if(outcome.getEnrolment().getVetIsFullTime()==null) {
						out.write(padField(1));
					}else {
						if(outcome.getEnrolment().getVetIsFullTime()){
							out.write(padField(1, "Y"));
						}else{
							out.write(padField(1, "N"));
						}
					}
					break;
				case TAS:
				case SA:
				case WA:
					break;
				case VIC:
					// VIC writes the class start date, or zeros when it is missing, then two Y/N
					// flags where only Boolean.TRUE gives Y, so null counts as N.
					if(outcome.getEnrolment().getCourseClass().getStartDateTime()!=null){
						out.write(padField(8, dateFormatter.format(outcome.getEnrolment().getCourseClass().getStartDateTime())));
					}else{
						out.write(padField(8,"00000000"));
					}
					
					if(Boolean.TRUE.equals(outcome.getEnrolment().getEligibilityExemptionIndicator())) {
						out.write(padField(1, "Y"));
					}else {
						out.write(padField(1, "N"));													
					}
					
					if(Boolean.TRUE.equals(outcome.getEnrolment().getVetFeeIndicator())) {
						out.write(padField(1, "Y"));							
					}else {
						out.write(padField(1, "N"));			
					}
					
					// The industry code is written only for the funding source state IDs LSG, PSG
					// and SSG.
					if(Arrays.asList(new String[]{"LSG","PSG","SSG"}).contains(outcome.getVetFundingSourceStateID())){
						out.write(padField(2, outcome.getEnrolment().getStudentIndustryANZSICCode().toString()));						
					}else{
						out.write(padField(2));
					}				
					break;
				// Any other jurisdiction stops the export with an IllegalStateException; PLAIN
				// never reaches this switch because of the check above.
				default:
					throw new IllegalStateException("AVETMISS export has an invalid jurisdiction");
				}
			}
			// Each record ends with CRLF and is flushed, and the stream is closed once after the
			// loop.
			out.write("\r\n".getBytes());
			out.flush();			
		}
		out.close();
	}
}

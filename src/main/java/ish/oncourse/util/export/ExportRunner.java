/*
 * Runs an export on a background thread: it collects outcomes, writes either the AQTF or the
 * AVETMISS file set into a new timestamped folder, and reports the result in a global modal
 * dialog. run() first fills outcomeList, either from the classes given at construction or from a
 * date-range search. buildDataPhase2 then derives the student, class, qualification and
 * international-student sets from those outcomes. The writers receive these shared sets by
 * reference, so the build must finish before any writer is configured or run.
 */
package ish.oncourse.util.export;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassFundingSource;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;
import ish.view.frame.IshFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class ExportRunner extends Thread {
	private static final Logger logger = Logger.getLogger(ExportRunner.class);
	private String destinationPath;
	private Date exportStartDate;
	private Date exportEndDate;

	/**
	 * Every query and relationship traversal in this runner uses this shared context.
	 */
	private final CayenneContext context = ContextManager.getSharedContext();
	/**
	 * All collections are HashSets, so an object reached by more than one path, such as an outcome
	 * found by both date-range passes, is held only once.
	 */
	private Collection<Outcome> outcomeList = new HashSet<Outcome>();
	private Collection<CourseClass> classList = new HashSet<CourseClass>();
	private Collection<Student> studentList = new HashSet<Student>();
	private Collection<Student> internationalStudentList = new HashSet<Student>();
	private Collection<Site> siteList = new HashSet<Site>();
	private Collection<Qualification> qualificationList = new HashSet<Qualification>();

	/**
	 * Captured once at construction, so the folder name and the export date given to export 080
	 * use the same instant.
	 */
	private Calendar currentDate = Calendar.getInstance();
    /**
     * Gives folder names of four-digit year, two-digit month and day, a hyphen, then 24-hour
     * hours, minutes and seconds.
     */
    private SimpleDateFormat exportFilenameFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private boolean setDefaultOutcome;
    private Site adminSite;

	
	/**
	 * Only the date-range queries apply this filter; the class-based build ignores it.
	 */
	private boolean isVet = false;
    private ExportJurisdiction jurisdiction;
    /**
     * Only buildDataFromDates sets this, when any exception is thrown while gathering data.
     */
    private boolean dataBuildFailed = false;

	

	/**
	 * Leaves classList empty, so run() takes the date-range build.
	 */
	public ExportRunner(String destinationPath, Date exportStartDate, Date exportEndDate, boolean isVet, boolean setDefaultOutcome,
                        ExportJurisdiction jurisdiction) {
		this.destinationPath = destinationPath;
		this.exportStartDate = exportStartDate;
		this.exportEndDate = exportEndDate;
		this.isVet = isVet;
        this.setDefaultOutcome = setDefaultOutcome;
        this.jurisdiction = jurisdiction;
	}
	
	public ExportRunner(String destinationPath, boolean isVet, boolean setDefaultOutcome, ExportJurisdiction jurisdiction,
                        Collection<CourseClass> classes) {
		this.destinationPath = destinationPath;
		this.isVet = isVet;
        this.setDefaultOutcome = setDefaultOutcome;
        this.jurisdiction = jurisdiction;

		// A null or empty collection leaves classList empty, so run() falls back to the date-range
		// build.
		if (classes != null) classList.addAll(classes);
	}
	
	@Override
	public void run() {
		logger.info("Building export data...");

		// build data
		// if we have a list of classes, only work off them
		if (classList.size() > 0) {
			buildDataFromClasses();
		}
		else {
			buildDataFromDates();
		}
		if (dataBuildFailed) {
			IshFrame.createGlobalModalDialog("The export data could not be gathered, so no export files were created.", "Export result", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The count includes classes derived from outcomes, not only those passed to the
		// constructor.
		logger.info("Data built. AVETMISS export for " + classList.size() + " classes.");
		
		// build destination
		if (!this.destinationPath.endsWith(System.getProperty("file.separator"))) {
			this.destinationPath += System.getProperty("file.separator");
		}
		this.destinationPath += exportFilenameFormatter.format(currentDate.getTime());
		new File(destinationPath).mkdirs(); 
			
		// The first returned site flagged as administration centre becomes the admin site passed
		// to export 120.
		Expression qual = ExpressionFactory.matchExp("isAdministrationCentre", Boolean.TRUE);
		SelectQuery q = new SelectQuery(Site.class, qual);
		List<Site> sites = (List<Site>) context.performQuery(q);
		adminSite = sites.get(0);

        try {

            // Only the AQTF jurisdiction selects the AQTF files; any other value, including null,
            // writes the AVETMISS set.
            if (ExportJurisdiction.AQTF.equals(jurisdiction)) {
                runAQTF();
            } else {
                runAvetmiss();
            }

            IshFrame.createGlobalModalDialog("The AVETMISS export files were created in " + destinationPath, "Export result", JOptionPane.INFORMATION_MESSAGE);
        } catch (FileNotFoundException e) {
            logger.error("Could not write export files to " + destinationPath, e);
            IshFrame.createGlobalModalDialog("The AVETMISS export files could not be created in " + destinationPath, "Export result", JOptionPane.ERROR_MESSAGE);
        }
	}

    /**
     * All ten writers share one folder and jurisdiction and are given the runner's collections
     * directly rather than copies.
     */
    private void runAvetmiss() throws FileNotFoundException {
        Avetmiss010 avetmiss010 = new Avetmiss010(this.destinationPath, jurisdiction);
        Avetmiss020 avetmiss020 = new Avetmiss020(this.destinationPath, jurisdiction);
        Avetmiss030 avetmiss030 = new Avetmiss030(this.destinationPath, jurisdiction);
        Avetmiss060 avetmiss060 = new Avetmiss060(this.destinationPath, jurisdiction);
        Avetmiss080 avetmiss080 = new Avetmiss080(this.destinationPath, jurisdiction);
        Avetmiss085 avetmiss085 = new Avetmiss085(this.destinationPath, jurisdiction);
        Avetmiss090 avetmiss090 = new Avetmiss090(this.destinationPath, jurisdiction);
        Avetmiss100 avetmiss100 = new Avetmiss100(this.destinationPath, jurisdiction);
        Avetmiss120 avetmiss120 = new Avetmiss120(this.destinationPath, jurisdiction);
        Avetmiss130 avetmiss130 = new Avetmiss130(this.destinationPath, jurisdiction);

		// configure exports
        avetmiss080.setExportDate(currentDate);
        avetmiss120.setExportEndDate(exportEndDate);
        avetmiss120.setDefaultOutcome(setDefaultOutcome);
        // No build method adds to siteList. Exports 120 and 020 receive the same set object, and
        // 020 runs after 120 below.
        logger.info("Passing empty site set to export 120.");
        avetmiss120.setSites(siteList);
        avetmiss120.setAdminSite(adminSite);

        logger.info("Passing site set reference to export 020.");
        avetmiss020.setSites(siteList);


        logger.info("Passing " + qualificationList.size()
                + " qualifications to export 030.");
        avetmiss030.setQualifications(qualificationList);

        logger.info("Passing " + outcomeList.size()
                + "  outcomes to export 060");
        avetmiss060.setOutcomes(outcomeList);

        logger.info("Passing " + studentList.size()
                + " students to export 080, 085, 090, 100.");
        avetmiss080.setStudents(studentList);
        avetmiss085.setStudents(studentList);
        avetmiss090.setStudents(studentList);            
        avetmiss100.setStudents(studentList);

        logger.info("Passing " + outcomeList.size() + " outcomes to export 120.");
        avetmiss120.setOutcomes(outcomeList);

        logger.info("Passing " + outcomeList.size() + " outcomes to export 130.");
        avetmiss130.setOutcomes(outcomeList);
        avetmiss130.setExportEndDate(exportEndDate);

        // Export 080 receives both the full student set and the subset funded as international
        // full fee.
        logger.info("Passing " + internationalStudentList.size() + " international students to export 80.");
        
        avetmiss080.setInternationalStudents(internationalStudentList);
        
        // run all exports
        avetmiss010.runExport();
        logger.info("010 done.");
        avetmiss030.runExport();
        logger.info("030 done.");
        avetmiss060.runExport();
        logger.info("060 done.");
        avetmiss080.runExport();
        logger.info("080 done.");
        avetmiss085.runExport();
        logger.info("085 done.");
        avetmiss090.runExport();
        logger.info("090 done.");
        avetmiss100.runExport();
        logger.info("100 done.");
        avetmiss120.runExport();
        logger.info("120 done.");
        avetmiss020.runExport();
        logger.info("020 done.");
        avetmiss130.runExport();
        logger.info("130 done.");
    }

    /**
     * The three AQTF writers all work from the same outcome set; the student, class, qualification
     * and site sets are not passed to them.
     */
    private void runAQTF() throws FileNotFoundException {

        AqtfOrganisation organisation = new AqtfOrganisation(this.destinationPath);
        AqtfQualifications qualifications = new AqtfQualifications(this.destinationPath);
        AqtfUnits units = new AqtfUnits(this.destinationPath);

        logger.info("Passing " + outcomeList.size() + " outcomes to exports.");

        organisation.setOutcomes(outcomeList);
        qualifications.setOutcomes(outcomeList);
        units.setOutcomes(outcomeList);


        organisation.runExport();
        logger.info("AQTF Organisations done.");
        qualifications.runExport();
        logger.info("AQTF Qualifications done.");
        units.runExport();
        logger.info("AQTF Units done.");
    }
    
    @SuppressWarnings("unchecked")
	private void buildDataFromClasses() {
    	for (CourseClass courseClass : classList) {
    		// since we have a list of specific classes, we will just look at outcomes from successful enrolments.
    		for (Enrolment enrolment : (Collection<Enrolment>) courseClass.getEnrolments()) {
    			if (EnrolmentStatus.SUCCESS.equals(enrolment.getStatus())) {
    				outcomeList.addAll(enrolment.getOutcomes());
    			}
    		}
    	}
    	
    	buildDataPhase2();
    }

    @SuppressWarnings("unchecked")
	private void buildDataFromDates() {
        Expression qual;
        SelectQuery q;

        try {
            //first only bring in classes
            q = new SelectQuery(CourseClass.class);
            // A class is included when it overlaps the range at all, that is, it starts on or
            // before the end and ends on or after the start.
            qual = ExpressionFactory.lessOrEqualExp("startDateTime", exportEndDate);
            q.andQualifier(qual);
            qual = ExpressionFactory.greaterOrEqualExp("endDateTime", exportStartDate);
            q.andQualifier(qual);

            if (isVet) {
                Expression e = ExpressionFactory.matchExp("course.isVET", Boolean.TRUE);
                q.andQualifier(e);
            }
            
        	for (CourseClass courseClass : ((List<CourseClass>) context.performQuery(q))) {
        		// since we have courseClasses that start prior to the export start date
        		// and finish after the end date, we have to find and include outcomes from successful
        		// enrolments if they fall in the date range
        		for (Enrolment enrolment : (Collection<Enrolment>) courseClass.getEnrolments()) {
        			if (EnrolmentStatus.SUCCESS.equals(enrolment.getStatus())) {
        				// verify the outcome overlaps the export date range
        				for (Outcome o : (Collection<Outcome>) enrolment.getOutcomes()) {
        					// The test is inclusive at both ends. With a range of days 1 to 31, an
        					// outcome running from day 25 to day 40 is kept, and one ending
        					// exactly on day 1 is kept, but one running from day 35 to day 40 is
        					// not.
        					if ((o.getEndDate().after(exportStartDate) || o.getEndDate().equals(exportStartDate))
        					&& (o.getStartDate().before(exportEndDate) || o.getStartDate().equals(exportEndDate))) {
        						outcomeList.add(o);
        					}
        				}
        			}
        		}
        	}
        	
        	// Now grab all the outcomes and add to list
            q = new SelectQuery(Outcome.class);
            qual = ExpressionFactory.lessOrEqualExp("startDate", exportEndDate);
            q.andQualifier(qual);
            qual = ExpressionFactory.greaterOrEqualExp("endDate", exportStartDate);
            q.andQualifier(qual);
            qual = ExpressionFactory.matchExp("enrolment.status", EnrolmentStatus.SUCCESS);
            q.andQualifier(qual);

            if (isVet) {
                Expression e = ExpressionFactory.matchExp("enrolment.courseClass.course.isVET", Boolean.TRUE);
                q.andQualifier(e);
            }

            outcomeList.addAll((Collection<Outcome>) context.performQuery(q));
            
            buildDataPhase2();

        } catch (Exception e) {
            logger.error("Error getting data.", e);
            dataBuildFailed = true;
        }
    }
    
    @SuppressWarnings("unchecked")
	private void buildDataPhase2() {
    	// build lists
    	for (Outcome outcome : outcomeList) {
    		studentList.add(outcome.getEnrolment().getStudent());
    		CourseClass cc = outcome.getEnrolment().getCourseClass();
    		classList.add(cc);
    		
    		if (cc.getCourse().getQualification() != null && outcome.getModule() != null) {
    			qualificationList.add(cc.getCourse().getQualification());
    		}
    		
			// add student to international student list
    		if (ClassFundingSource.INTERNATIONAL_FULL_FEE.equals(outcome.getFundingSource())) {
    			internationalStudentList.add(outcome.getEnrolment().getStudent());
    		}
    	}
    }    
}

/*
 * Report is a stored report whose source text is held as bytes in the data field and is exposed as
 * the string property "report" through getReport, setReport and the key-value accessors.
 * importReport reads a report file and checks it for the report root tag. It pulls the report's
 * settings out of property elements with getPropertyFromXml. It then finds any Report with the
 * same keyCode among stored and uncommitted objects, and updates it, creates a new one, or leaves
 * it alone when its version is not older. getReportWithKeyCode looks up a single report by
 * keyCode.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Report;
import ish.util.RuntimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class Report extends _Report {

    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(Report.class);

    public static final String REPORT_PROPERTY = "report";

	private static final String IS_SUBREPORT_PROPERTY = "isSubreport";

	/**
	 * Holds the generated property keys plus "report", in insertion order and unmodifiable, so
	 * callers see the text form of the data as an ordinary property.
	 */
	public static final Set<String> allPropertyKeys;

	static {
		Set<String> _allPropertyKeys = new LinkedHashSet<String>(_Report._PropertyKeys);
		_allPropertyKeys.add(Report.REPORT_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(_allPropertyKeys);
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return ish.oncourse.cayenne.TaggableClasses.REPORT;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	/**
	 * Decodes the stored bytes with the platform default charset; both a null array and an empty
	 * array give null rather than an empty string.
	 */
	public String getReport() {
		byte data[] = getData();
		if (data == null || data.length == 0)
			return null;
		return new String(data);
	}
	
	/**
	 * Finds the first property element for the name and returns the text between its value=" and
	 * the next "/>. For name="keyCode" value="abc"/> this gives "abc". It gives null when the
	 * pattern is not found after position 0 or the value is empty.
	 */
	private static Object getPropertyFromXml(StringBuffer xml, String propertyName)
	{
		String findPattern = "<property name=\"" + propertyName + "\" value=\"";
		int start = xml.indexOf(findPattern);
		int end = xml.indexOf("\"/>", start);
		
		if ( start > 0 && end > start + findPattern.length() )
			return xml.substring(start + findPattern.length(), end);
		
		return null;
		
	}	

	/**
	 * Import the reports
	 */
    public static Object importReport(File file, CayenneContext context, boolean allowCurrentVersion, boolean performCommit) throws IOException, IllegalStateException {  	
    	
    	StringBuffer xml = new StringBuffer();
		// The file is decoded as UTF-8 line by line, and each line gets the runtime line separator
		// back, so the stored text keeps its line structure.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF8"));
		
		String read;
		try {
			while ( (read = br.readLine() ) != null )
			{
				xml.append(read);
				xml.append(RuntimeUtil.LINE_SEPARATOR);
			}
		} finally {
			br.close();
		}
		Object report = null;

		
		// first, make sure this is a single report file
		if ( xml.toString().indexOf("<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\"") == -1) {
			logger.debug("Imported file does not contain jasper report tag");
			throw new IllegalStateException("imported file is not a valid report.");
 		}
		
		// look up all the properties
		Object versionNumber = getPropertyFromXml(xml, "versionNumber");
		Object name = getPropertyFromXml(xml, "name");
		Object entity = getPropertyFromXml(xml, "entity");
		Object isSubreport = getPropertyFromXml(xml, IS_SUBREPORT_PROPERTY);
		Object isVisible = getPropertyFromXml(xml, "isVisible");
		Object keyCode = getPropertyFromXml(xml, "keyCode");
		Object sortOn = getPropertyFromXml(xml, "sortOn");

		logger.debug("versionNumber = "+versionNumber);
		logger.debug("name = "+name);
		logger.debug("entity = "+entity);
		logger.debug(IS_SUBREPORT_PROPERTY + " = "+isSubreport);
		logger.debug("isVisible = "+isVisible);
		logger.debug("keyCode = "+keyCode);
		logger.debug("sortOn = "+sortOn);		
		
		// just make sure we have the required properties and that the version number (if set) is numeric
		Integer version = null;
		// The version, name and keyCode checks run only when allowCurrentVersion is false;
		// otherwise version stays null, and the later version comparison and overwrite guard are
		// skipped.
		if ( !allowCurrentVersion ) {
			if ( versionNumber == null
			     || ! versionNumber.toString().matches("^\\d+$")
			     || name == null
			     || name.toString().length() == 0
			     || keyCode == null
			     || keyCode.toString().length() == 0
			) {
				logger.debug("Required fields not configured correctly");
				throw new IllegalStateException("imported file is not a valid report.");
			}
			version = new Integer(Integer.parseInt(versionNumber.toString()));
		}
		
		// Missing flags default to not a subreport and visible; any text other than "true" (case
		// ignored) parses as false.
		Boolean isSub = isSubreport == null ? false : Boolean.valueOf(isSubreport.toString());
		Boolean visible = isVisible == null ? true : Boolean.valueOf(isVisible.toString());

		if ( entity == null ) {
			logger.debug("Required entity property not configured");
			throw new IllegalStateException("imported file is not a valid report.");
		}

		Report currentReport = null;
		
		// look to see if we have a report with this keyCode (check committed and uncommitted reports)
		Expression findKeyCode = ExpressionFactory.matchExp("keyCode", keyCode);
		// Reports created in this context but not yet committed do not appear in the query result,
		// so they are added from the context's new objects to catch a second import of the same
		// keyCode before a commit.
		List<Report> reports = (List<Report>) context.performQuery(new SelectQuery(Report.class, findKeyCode));
		
		for ( PersistentObject r : context.getNewObjectsOfType(Report.class) ) {
			if ( r instanceof Report && ((Report)r).getKeyCode().equals(keyCode) ) {
				reports.add((Report)r);
			}
		}

		// With one match, that report is updated in place; with several, the first is kept and
		// every later one is deleted from the context.
		if (reports.size() == 1) {
			currentReport = reports.get(0);
		}
		else if (reports.size() > 1) {
			// we have multiple with the same keyCode - delete all but the first
			currentReport = reports.get(0);
			for ( int i = 1; i < reports.size(); i++ ) {
				context.deleteObject(reports.get(i));
			}
			logger.info("We have multiple reports with the same keyCode["+keyCode+"], removed!");
		}
		
		if ( currentReport == null ) {
			// we are a new line report
			currentReport = context.newObject(Report.class);			
		}
		else {
			// When the file has a version and the stored report has none, the stored one is
			// treated as a user report and the import throws. When the stored version is equal or
			// newer, for example 5 against 4, the import returns the name string and changes
			// nothing, so callers get either a String or a Report.
			if ( version != null ) {
				if ( currentReport.getVersionNumber() == null ) {
					IllegalStateException ise = new IllegalStateException("Attempting to write over a user report");
					logger.error("Attempting to write over a user report["+keyCode+"]", ise);
					throw ise;
				}
				if (currentReport.getVersionNumber().compareTo(version) >= 0) {
					// not older than current version
					// return the name
					return name.toString();
				}
			}
		}

		logger.debug("Updating report");
		
		currentReport.setReport(xml.toString());
		currentReport.setEntity(entity.toString());
		// Visibility is first set in Java Class but editable by users. If false in class then must remain false
		// Editable by users and stored in database. At import we do not change visibility if user has set visibility
		currentReport.setIsVisible(currentReport.getIsVisible() && visible); 
		currentReport.setKeyCode(keyCode.toString());
		currentReport.setIsHidden(isSub);
		currentReport.setName(name.toString());
		currentReport.setVersionNumber(version);
		if (sortOn != null) {
			currentReport.setSortOn(sortOn.toString());
		}
		// The stored compiled form is discarded because it was built from the source text that has
		// just been replaced.
		currentReport.setCompiledReport(null);
		
		// With performCommit false, the changes stay uncommitted in the context, and the caller
		// must commit them.
		if ( context.hasChanges() && performCommit ) {
			logger.debug("Saving report");
			context.commitChanges();
		}		
		return currentReport;
	}
	

    
	/**
	 * Encodes with the platform default charset, which getReport also uses, so a round trip
	 * through this pair keeps the text; null clears the data.
	 */
	public void setReport(String report) {
		if ( report != null ) {
			setData(report.getBytes());
		}
		else {
			setData(null);
		}
	}
	
	@Override
	public Object getValueForKey(String key) {
        // Routes the "report" key to the string form of the data, so generic key-value code reads
        // and writes the text instead of raw bytes.
        if (REPORT_PROPERTY.equals(key)) {
            return getReport();
        } else {
            return super.getValueForKey(key);
        }
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
        if (REPORT_PROPERTY.equals(key)) {
            setReport((String) value);
        } else {
            super.setValueForKey(key, value);
        }
	}
	
	/**
     * @param keyCode
     * @return Report if keyCode found, null otherwise
     */
    public static Report getReportWithKeyCode(String keyCode, ObjectContext context) {
    	// A null context is replaced by a fresh dedicated context, so the returned Report then
    	// belongs to that context and not to any caller's context.
    	ObjectContext ctx = context;
    	if (ctx == null) {
    		ctx = ContextManager.getNewDedicatedContext();
    	}
        Expression keyCodeExp = ExpressionFactory.matchExp( 
                "keyCode",
                keyCode);
        List<Report> reports = (List<Report>) ctx.performQuery(new SelectQuery(
                ish.oncourse.cayenne.Report.class,
                keyCodeExp));
        
        if (reports == null || reports.size() == 0) {
            return null;
        }
        // When several reports share the keyCode, the first in query order is returned.
        return reports.get(0);
    }

	public void onEntityCreation() {
		super.onEntityCreation();
		// New reports default to visible when no value was set, which is what the AND in
		// importReport combines with for a newly created report.
		if ( getIsVisible() == null ) {
			setIsVisible(true);
		}
	}
	
}

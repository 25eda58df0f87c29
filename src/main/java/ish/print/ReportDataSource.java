package ish.print;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Image;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonPreferenceController;
import ish.util.RuntimeUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/***************************************************
 * ReportDataSource.java
 * the main job of the DataSource is to materialise objects on demand, as required by Jasper to fill the report
 * a ReportDataSource can be initiated with a List of objects and so fills the Report field by field sequentially over the objects
 */
public class ReportDataSource extends Report implements JRRewindableDataSource {
    private static final Logger logger = Logger.getLogger(ReportDataSource.class);
    // the source and destination objects
    private ish.oncourse.cayenne.Report report;
    /**
     * Starts before the first record. Jasper calls next() before reading any field, so the first
     * next() moves the cursor to 0.
     */
    private int index = -1;
    private List<? extends PrintableObject> records;
    // optional map of parameters
    private Map<String, Object> parameters = new HashMap<>();
    // the precompiled report
    private JasperReport jasperReport;
    // the name of the report
    private String reportName;
    /**
     * -1 means the subreport fields have not been counted yet. getIsAnySubReport counts them once
     * and keeps the result.
     */
    private int subReportCount;
    // a set of filter expressions for related objects
    private Map<String, Expression> expressions;
    // the ViewController to use
    private ViewController controller;
    // the set of subreports that this report uses
    private Map compiledReports;
    // the images used in the report.
    private static Map<String, byte[]> images;
    // the report prefs, cached by key
    private static Map reportPreferences;
    // set while the caches for images and prefs are being cleared
    private static boolean cacheLocked = false;

    /****************************************************
     * create a new ReportDataSource object
     * <P>
     * DataSource are typically created to act as the subreport as there are no available
     * methods for passing array datasources as params into Jasper reports at runtime
     *
     * @param report ish.oncourse.cayenne.Report root report that we are transforming
     */
    public ReportDataSource(ish.oncourse.cayenne.Report report) throws NullPointerException {
        // With null records, next() returns false straight away. The source yields no rows until
        // setRecords or setRecord is called.
        this(report, null);
    }

    /****************************************************
     * create a new ReportDataSource object
     * <P>
     * DataSource are typically created to act as the subreport as there are no available
     * methods for passing array datasources as params into Jasper reports at runtime
     *
     * @param report ish.oncourse.cayenne.Report report that we are transforming
     * @param record PrintableObject to adapt for printing
     */
    public ReportDataSource(ish.oncourse.cayenne.Report report, List<? extends PrintableObject> record) throws NullPointerException {
        // Starts as an empty map, so the filter check in getFieldValue never sees a null map.
        setExpressions(new HashMap<>());
        subReportCount = -1;
        this.report = report;
        this.records = record;
        // fail fast on a null report
        this.report.getClass();
    }

    public ish.oncourse.cayenne.Report getReport() {

        return report;
    }

    public String getReportXML() {
        return report.getReport();
    }

    /**
     * Fills from the report compiled by compiledReport(). This method does not compile, so
     * jasperReport must already be set.
     */
    @Override
    public JasperPrint getJPrint() throws Exception {
        logger.debug("Current Currency = " + PreferenceController.getController().getCountry());
        // need to pass the locale Country in
        parameters.put(JRParameter.REPORT_LOCALE, PreferenceController.getController().getCountry().locale());
        // pass the reporName as a parameter if necessary as an override, otherwise the report can access it from the object directly
        parameters.put("ReportName", getReportName());
        // The locale and "ReportName" entries overwrite any values the caller put under the same
        // keys. This object is also the top-level data source.
        return JasperFillManager.fillReport(this.jasperReport, parameters, this);
    }

    /**
     * Guards getIsAnySubReport, which reads fields from the compiled report.
     */
    private void assertJasperCompiled() {
        if (jasperReport == null) {
            throw new IllegalStateException("Report has not been compiled!");
        }
    }

    /**
     * Compiles once per instance. Later calls return the same JasperReport.
     */
    public JasperReport compiledReport() throws JRException {
        if (jasperReport == null) {
            jasperReport = compileReport(report);
        }
        return jasperReport;
    }

    /************************************************
     * compileReport sep method stub for compiling subreports as there is no other way to
     * access them in the context of child DS
     *
     * @param r ish.oncourse.cayenne.Report to compile
     * @return compiled Report
     * @throws net.sf.jasperreports.engine.JRException Jasper Report encountered an exception
     */
    public JasperReport compileReport(ish.oncourse.cayenne.Report r) throws JRException {
        // Stored compiled bytes are preferred. An empty array counts as absent and falls through
        // to compiling the source in getData().
        if (r.getCompiledReport() != null && r.getCompiledReport().length > 0) {
            logger.debug("using precompiled report");
            // load the serialised report off the db
            return (JasperReport) JRLoader.loadObject(new ByteArrayInputStream(r.getCompiledReport()));
        } else {
            // test if java can compile
            //try to compile with java to see whether jasper can
            //second check that the temp directory is writable as thats where jasper will write during compile
            if (!RuntimeUtil.isJDKBinOnSystemPath("1.4.2")) {
                // Compiling needs a JDK on the system path and a writable directory named by the
                // "jasper.reports.compile.temp" system property.
                throw new JRException("ish onCourse cannot compile the reports, the JDK is not registered in the operating system");
            } else if (!new File(System.getProperty("jasper.reports.compile.temp")).canWrite()) {
                throw new JRException("ish onCourse cannot write to the temporary directory: \"" + System.getProperty("jasper.reports.compile.temp") + "\" and so is unable to print the report.");
            } else {
                logger.debug("compiling report");
                return JasperCompileManager.compileReport(new ByteArrayInputStream(r.getData()));
            }
        }

    }

    /** **************************************************
     * get the name for this report object to be used in the jasper process
     * typically used if the report uses the "Report Name" as a filename or otherwise
     *
     * @return String reportName
     */
    @Override
    public String getReportName() {
        // An explicit setReportName value wins. Otherwise the stored report's name is used.
        if (reportName != null) {
            return reportName;
        } else {
            return report.getName();
        }
    }

    public void setReportName(String reportName) {
            this.reportName = reportName;
    }

    /**
     * allows multiple pring objects to define their own prefix for the names of the exported files
     */
    @Override
    public String getReportFilePrefix(List<? extends PrintableObject> list) {
        // The list is not consulted. Both branches give the same result as getReportName().
        if (reportName == null) {
            return getReportName();
        } else {
            return reportName;
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see ish.print.Report#reportXmlPath()
    */
    @Override
    protected String reportXmlPath() {
        return null;
    }

    /* (non-Javadoc)
      * @see ish.print.Report#overrideFiles()
      */
    @Override
    public boolean overrideFiles(List<? extends PrintableObject> pos) {
        return false;
    }

    /** **************************************************
     * return the list of PrintableObject that this dataSource is pulling fields for
     *
     * @return List of PrintableObject
     */
    public List<? extends PrintableObject> getRecords() {
        return records;
    }

    /** **************************************************
     * set the list of PrintableObject that this dataSource will pull fields of
     *
     * @param records List of PrintableObject
     */
    public void setRecords(List<? extends PrintableObject> records) throws Exception {
        this.records = records;
        // Rewinds the cursor so the new list is read from its first record.
        index = -1;
    }

    public void setController(ViewController c) {
        this.controller = c;
    }

    /** **************************************************
     * for onCourse reports we are dealing with single objects a lot of the time
     * so a convenience method to save us having to wrap these in a list before setting
     *
     * @param record PrintableObject
     */
    public void setRecord(PrintableObject record) throws Exception {
        // Wraps the single record in a fixed-size one-element list.
        setRecords(Arrays.asList(new PrintableObject[]{record}));
    }

    /**
     * Counts fields whose names start with "subreport". For example, fields "subreport.lines",
     * "subreport.notes" and "name" give 2, so the result is true.
     */
    public boolean getIsAnySubReport() {
        assertJasperCompiled();
        if (subReportCount < 0) {
            subReportCount = 0;
            JRField[] fields = jasperReport.getFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    JRField field = fields[i];
                    if (field != null) {
                        if ((field.getName() != null) && (field.getName().startsWith("subreport"))) {
                            subReportCount++;
                        }
                    }
                }
            }
        }
        return (subReportCount > 0);
    }

    /** **************************************************
     * move to the next record, false once the records are exhausted
     */
    public boolean next() {
        // Null records act as an empty source.
        if (getRecords() == null) {
            return false;
        } else {
            // Pre-increments the cursor. For two records, successive calls give index 0 true, 1
            // true, 2 false.
            index++;
            return (index < getRecords().size());
        }
    }

    /**
     * default fall through to the concrete fields defined for the object in
     * PrintableObject using the call to to getValueForKey()
     * <P>
     * for more sophisticated get methods use a subclass of ReportDataSource
     */
    public Object getFieldValue(JRField f) throws JRException {
        // The branches below dispatch on the field name prefix. "datasource.this" and
        // "datasource.parent" are tested before the general "datasource." case, and this order
        // decides which branch a name takes.
        if (f == null) {
            return null;
        }
        String fieldName = f.getName();

        if (fieldName != null) {
            logger.debug("r: " + report.getName() + " [" + report.hashCode() + "] d: " + this + " [" + hashCode() + "] fieldName :" + fieldName);

            // -------------------------------------------------SUB REPORT
            if (fieldName.startsWith("subreport.")) {
                // Takes the text after the first "subreport.". For example,
                // "subreport.invoiceLines" gives "invoiceLines".
                String keyCode = fieldName.substring(fieldName.indexOf("subreport.") + "subreport.".length());
                logger.debug("getting the subreport with reportName: " + keyCode);
                // if already compiled, return ..
                if (getCompiledReports().containsKey(keyCode)) {
                    // The compiled report cache belongs to this instance only.
                    return getCompiledReports().get(keyCode);
                } else {
                    // look the subreport up by its key code
                    Expression qual = ExpressionFactory.likeExp("keyCode", keyCode);
                    SelectQuery q = new SelectQuery(ish.oncourse.cayenne.Report.class, qual);
                    // Needs a controller with a context. Only the first matching report is
                    // compiled.
                    List matchingReports = getController().getContext().performQuery(q);
                    if (matchingReports.size() > 0) {
                        // compiled report not in cache ..
                        return compileReport((ish.oncourse.cayenne.Report) matchingReports.get(0));
                    } else {
                        logger.warn("trying to print not existing sub report :" + fieldName);
                        return null;
                    }
                }

                // -------------------------------------------------THIS
            } else if (fieldName.equals("datasource.this")) {

                // we need an 'anonymous' subreport
                List record = new Vector();
                // Needs next() to have returned true. Builds a one-row child source over the
                // current record with the same report.
                record.add(getRecords().get(index));
                ReportDataSource rds;
                // instantiate
                rds = new ReportDataSource(report, record);
                // if we have a controller assign it
                if (controller != null) {
                    rds.setController(controller);
                }
                logger.debug("new rds: " + rds.getReportName() + " " + rds.hashCode());

                return rds;

                // -------------------------------------------------PARENT
            } else if (fieldName.startsWith("datasource.parent")) {

                // we're going to utilise the parent
                List record = new Vector();
                // Any name starting with "datasource.parent" gets a one-row source over the
                // current record, the same as "datasource.this".
                PrintableObject o = getRecords().get(index);

                record.add(o);
                ReportDataSource rds;
                // instantiate
                rds = new ReportDataSource(report, record);
                // if we have a controller assign it
                if (controller != null) {
                    rds.setController(controller);
                }
                return rds;

                // -------------------------------------------------DATASOURCE. ...
            } else if (fieldName.startsWith("datasource.")) {

                if (fieldName.equals("datasource.title")) {

                    // The title source is built from the report alone. No records are passed to it
                    // here.
                    TitleSubreportDataSource rds = new TitleSubreportDataSource(report);
                    if (controller != null) {
                        rds.setController(controller);
                    }
                    return rds;
                } else {
                    List subRecords = null;

                    // we need to dig down
                    // get the key path
                    String keyValue = fieldName.substring(fieldName.indexOf(".") + 1, fieldName.length());
                    logger.debug("expressionName '" + keyValue + "' out of " + this);
                    try {
                        // get the parent object
                        if ((getRecords() != null) && (getRecords().size() >= index) && (getRecords().get(index) != null)) {
                            // A List value is used directly as the child rows. Any other non-null
                            // value becomes a single row.
                            Object value = ((PrintableObject) getRecords().get(index)).getValueForKey(keyValue);
                            if (value != null) {
                                if (value instanceof List) {
                                    subRecords = (List) value;
                                } else {
                                    subRecords = new Vector();
                                    subRecords.add(value);
                                }
                            }
                        }
                        // let's try and use the controller .. For printCOntroller some of the "subReportKeys" are accessors on the controller..
                        if (subRecords == null && getController() != null) {
                            // The controller is consulted only when the current record gave
                            // nothing.
                            subRecords = (List<? extends PrintableObject>) getController().getValueForKey(keyValue);
                        }
                        // From here on, subRecords is never null. An empty list gives a child
                        // source with no rows.
                        if (subRecords == null) {
                            subRecords = new Vector();
                        }
                        // we (may) have a filter expression for this field - check to see ...
                        if (!expressions.isEmpty() && expressions.containsKey(fieldName)) {
                            logger.debug("applying expression to " + subRecords.size());
                            subRecords = expressions.get(fieldName).filterObjects(subRecords);
                        }
                        logger.debug(keyValue + " subRecords size .. = " + (subRecords == null ? "null" : (subRecords.size() + "")));
                    } catch (Exception e) {
                        // Any failure is rethrown as JRException, which ends the fill.
                        throw new JRException(e);
                    }

                    ReportDataSource rds;
                    // instantiate
                    rds = new ReportDataSource(report, subRecords);
                    // if we have a controller assign it
                    if (controller != null) {
                        rds.setController(controller);
                    }
                    logger.debug("new rds: " + rds.getReportName() + " " + rds.hashCode() + " " + rds.index);
                    return rds;
                }

                // -------------------------------------------------IMAGE. ...
            } else if (fieldName.startsWith("image.")) {
                // Every occurrence of "image." is removed, not only the prefix. For example,
                // "image.logo" gives "logo".
                String image = fieldName.replace("image.", "");
                logger.debug("keyCode .. = " + image);
                //if cached then check if cuurent
                if (!cacheLocked && getImages().containsKey(image)) {
                    // do these images change often enough that this is a good idea?
                    // well they ARE supposed to be immutable!
                    logger.debug("cached image:" + image + " length:" + getImages().get(image).length);
                    // Returns a new stream on each call, because Jasper reads a stream to its end.
                    return new ByteArrayInputStream(getImages().get(image));
                } else {
                    // Looks for an Image by key code first, then for an attachment by name. The
                    // first match wins in both cases.
                    Expression qual = ExpressionFactory.likeExp("keyCode", image);
                    SelectQuery q = new SelectQuery(Image.class, qual);
                    List matchingImages = getController().getContext().performQuery(q);
                    byte[] data = null;
                    if (matchingImages.size() > 0) {
                        data = ((Image) matchingImages.get(0)).getImage();
                    } else {
                        // fall back to an attachment with that name
                        qual = ExpressionFactory.likeExp("name", image);
                        q = new SelectQuery(AttachmentInfo.class, qual);
                        List matchingAttachemnntInfo = getController().getContext().performQuery(q);
                        if (matchingAttachemnntInfo.size() > 0) {
                            AttachmentInfo ai = ((AttachmentInfo) matchingAttachemnntInfo.get(0));
                            data = ai.getAttachmentData().getContent();
                        }
                    }
                    // Only found data is cached. A missing image is queried again on every
                    // request.
                    if (data != null) {
                        // do these images change often enough that this is a good idea?
                        if (!cacheLocked) {
                            // well they are after all, supposed to be immutable
                            getImages().put(image, data);
                        }
                        logger.debug("found image:" + image + " length:" + data.length);
                        return new ByteArrayInputStream(data);
                    } else {
                        logger.warn("attempted to access non existing image " + image);
                        return null;
                    }
                }
                // -------------------------------------------------PREFERENCE. ...
            } else if (fieldName.startsWith("pref.")) {
                // pref.acc.period.end.date
                // We assume that the pref is immutable across the length of the transaction
                String keyCode = fieldName.substring(fieldName.indexOf(".") + 1);
                // Null values are cached too, so a preference that reads as null is not queried
                // again until clearCaches.
                if (!cacheLocked && getReportPrefs().containsKey(keyCode)) {
                    return getReportPrefs().get(keyCode);
                } else {
                    //if not found in the cache then hit the db
                    Object value = null;
                    try {
                        value = PreferenceController.getController().getValueForKey(keyCode);
                        // if its a key code value we need to use the object instead
                        if (keyCode.equals("avetmiss.address.state")) {
                            // translate to value ..
                            value = PersistentObject.getKeyForValue(value, CommonPreferenceController.AddressStates);
                        }
                    } catch (Exception e) {
                        // Exceptions for which CayenneContext.ignoreableException is true
                        // propagate. Any other exception is logged, and the value stays null.
                        if (CayenneContext.ignoreableException(e)) {
                            //re throw critical exceptions
                            throw (RuntimeException) e;
                        }
                        logger.error("Could not read key code for report " + this.getReportName(), e);
                        return null;
                    }
                    // Caches the value read, which may be null.
                    if (!cacheLocked) {
                        getReportPrefs().put(keyCode, value);
                    }
                    return value;
                }

                // -------------------------------------------------GLOBAL. ...
            } else if (fieldName.startsWith("global.")) {
                String keyValue = fieldName.substring(fieldName.indexOf(".") + 1);
                // Global keys come from the controller. Without a controller they read as null.
                if (controller != null) {
                    logger.debug("global key:" + keyValue + " value:" + controller.getValueForKey(keyValue));
                    return controller.getValueForKey(keyValue);
                } else {
                    return null;
                }
                // -------------------------------------------------FIELD. ...
            } else {
                Object obj;
                try {
                    // Plain fields are read from the current record, so next() must have returned
                    // true first.
                    obj = ((PrintableObject) getRecords().get(index)).getValueForKey(fieldName);

                    if (logger.isDebugEnabled()) {
                        if (obj == null) {
                            logger.debug("------------empty result for key " + fieldName + " >" + ((PrintableObject) getRecords().get(index)).toString());
                        } else {
                            logger.debug("------------result for -" + fieldName + "- is " + obj + " (" + obj.getClass().getSimpleName() + ")");
                        }
                    }
                    return obj;

                } catch (Exception e) {
                    throw new JRException("Could not materialise value for key " + fieldName, e);
                }

            }

        }
        // A field with a null name yields null.
        return null;
    }

    /**
     * @return Returns the expressions.
     */
    public Map<String, Expression> getExpressions() {
        return expressions;
    }

    /**
     * @param expressions The expressions to set.
     */
    public void setExpressions(Map<String, Expression> expressions) {
        this.expressions = expressions;
    }

    /**
     * @return the parameters
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * @param parameters the parameters to set
     */
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the controller
     */
    public ViewController getController() {
        return controller;
    }

    /**
     * Created on first use and held per instance.
     */
    private Map getCompiledReports() {
        if (compiledReports == null) {
            compiledReports = new LinkedHashMap();
        }
        return compiledReports;
    }

    /**
     * Static, so every data source shares these cached images.
     */
    private static Map<String, byte[]> getImages() {
        if (images == null) {
            images = new LinkedHashMap();
        }
        return images;
    }

    private static Map getReportPrefs() {
        if (reportPreferences == null) {
            reportPreferences = new LinkedHashMap();
        }
        return reportPreferences;
    }

    /**
     * The caches are static, so clearing them affects all instances. Each map is recreated on its
     * next access.
     */
    public void clearCaches() {
        cacheLocked = true;
        images = null;
        reportPreferences = null;
        cacheLocked = false;
    }

    @Override
    public String toString() {
        // Also used in debug logging in getFieldValue.
        return "<Report: name: '" + report.getName() + "' key: '" + report.getKeyCode() + ">";

    }

    /**
     * Puts the cursor back before the first record, so the next next() starts over. Jasper uses
     * this to re-read a rewindable source.
     */
    public void moveFirst() throws JRException {
        index = -1;
    }
}

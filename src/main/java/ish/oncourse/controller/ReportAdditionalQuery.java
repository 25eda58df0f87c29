/*
 * Reads an optional extra report parameter described by property elements in a report's XML,
 * builds Swing input widgets for it, and later applies the values the user entered.
 * parseAdditionalQuery creates an instance only when the report XML names an additional property.
 * createComponents then writes default values into the PrintController under property keys and
 * registers each widget with the controller's event dispatcher. filterRecords reads those same
 * keys back to narrow, replace or defer the filtering of the records being printed. The
 * controller's key-value store is the state shared by both steps, so createComponents must run
 * before filterRecords.
 */
package ish.oncourse.controller;

import ish.oncourse.cayenne.CalendarEnabled;
import ish.print.PrintObjectProxyFactory;
import ish.print.PrintableObject;
import ish.print.ReportDataSource;
import ish.print.TimetablePrintableObject;
import ish.util.DateFormatter;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class ReportAdditionalQuery {
	private PrintController controller = null;
	private static final Logger logger = Logger.getLogger(ReportAdditionalQuery.class);

	// Visual elements
	public static String VISUAL_ELEMENT = "visualElement";
	/**
	 * Values matched against the visualElement property; each selects one branch in
	 * createComponents and filterRecords, and any other value gives no component and falls to the
	 * proxy-object branch in filterRecords.
	 */
	public static String VISUAL_ELEMENT_CHECKBOX = "Checkbox";
	public static String VISUAL_ELEMENT_DATERANGE = "DateRange";
	public static String VISUAL_ELEMENT_STATEMENT = "Statement";
	public static String VISUAL_ELEMENT_TIMETABLE = "Timetable";

	private String name;
	private String visualElement; // user ui element
	private String property1;
	private String property2;
	private String displayLabel1;
	private String displayLabel2;
	private String defaultValue1;
	private String defaultValue2;
	private String datasource;
	/**
	 * Comparison operator spliced into a checkbox filter expression, or the word current; the
	 * constructor turns escaped angle brackets from the XML back into symbols.
	 */
	private String condition;
	private String proxyObject;
	/**
	 * TRUE when the XML omits the property, null when it says NONE, and otherwise true only for a
	 * case-insensitive TRUE.
	 */
	private Boolean executeBeforeCreatingProxy;

	private ReportAdditionalQuery(PrintController controller, ReportDataSource reportDataSource) {
		this.controller = controller;
		name = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty");
		datasource = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.datasource");
		displayLabel1 = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.displayLabel1");
		displayLabel2 = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.displayLabel2");
		visualElement = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.visualElement");
		defaultValue1 = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.defaultValue1");
		defaultValue2 = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.defaultValue2");
		property1 = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.property1");
		property2 = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.property2");
		proxyObject = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.proxyObject");
		String conditionString = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.condition");

		this.executeBeforeCreatingProxy = Boolean.TRUE;
		String property = getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty.beforeCreatingProxy");
		if (property != null) {
			if(property.equalsIgnoreCase("NONE")) {
				this.executeBeforeCreatingProxy = null;
			} else {
				this.executeBeforeCreatingProxy = "TRUE".equalsIgnoreCase(property);
			}
		}
				
		if (conditionString != null) {
			// The value is cut from raw XML text, so a less-than or greater-than sign arrives in
			// its entity form and is mapped back here; any other string is kept as written.
			if (conditionString.equals("&lt;")) {
				this.condition = "<";
			} else if (conditionString.equals("&gt;")) {
				this.condition = ">";
			} else {
				this.condition = conditionString;
			}
		}

	}
	/**
	 * 
	 * @param xml the report xml
	 * @param propertyName the name of the property to look up
	 * @return - the value of the property associated with the argument propertyName, or null
	 *           ie getPropertyFromXml(xml, "ish.oncourse.additionalProperty") would return
	 *           'ish.oncourse.op.query.DateRangeSession' from the string:
	 *           <order>
	 *             <property name="ish.oncourse.additionalProperty" value="ish.oncourse.op.query.DateRangeSession" />
	 *           </order>
	 */
	private static String getPropertyFromXml(String xml, String propertyName) {
		// This is a plain text search, not XML parsing: the attribute must follow name with
		// exactly one space and double quotes, and the value runs up to the next double quote.
		String deb = "<property name=\"" + propertyName + "\" value=\"";
		String end = "\"";
		int debIndex = xml.indexOf(deb);
		int endIndex = xml.indexOf(end, debIndex + deb.length());
		// An empty value, with the closing quote right after the opening one, fails the second
		// test and yields null, as does a missing property, for which indexOf returns -1.
		if (debIndex > 0 && endIndex > (debIndex + deb.length())) {
			return xml.substring(debIndex + deb.length(), endIndex);
		}
		return null;
	}

	/**
	 * This creates a new ReportAdditionalQuery if the argument passed is non null, and the
	 * ish.oncourse.additionalProperty is not null.
	 * 
	 * @param controller the print controller
	 * @param reportDataSource the report data source
	 * @return the query, or null
	 */
	public static ReportAdditionalQuery parseAdditionalQuery(PrintController controller,
			ReportDataSource reportDataSource) {
		// The constructor repeats this lookup; checking it first means callers get null rather
		// than a query with no name.
		if (reportDataSource != null
				&& getPropertyFromXml(reportDataSource.getReportXML(), "ish.oncourse.additionalProperty") != null) {
			return new ReportAdditionalQuery(controller, reportDataSource);
		}
		return null;
	}

	/**
	 * Builds the widget for the configured visual element and writes its default values into the
	 * controller, so filterRecords finds them even if the user changes nothing; returns null for
	 * an unrecognised element.
	 */
	public Component createComponents() {
		if(VISUAL_ELEMENT_CHECKBOX.equals(this.visualElement)) {
			CheckBox box = new CheckBox();
			box.setPropertyKey(property1);
			box.setLabelText(displayLabel1);
			// Only the exact lower-case string true checks the box; anything else, including null,
			// stores false.
			controller.setValueForKey(property1, "true".equals(defaultValue1));
			box.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(box);
			return box;
		} else if (VISUAL_ELEMENT_DATERANGE.equals(this.visualElement)) {
			TextFieldWithLabel fromDate = new TextFieldWithLabel();
			TextFieldWithLabel toDate = new TextFieldWithLabel();
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("wrap 2", "[fill, 150!][fill, 150!]"));

			// Date range widgets use the fixed keys dateRange_from and dateRange_to, not property1
			// and property2; filterRecords uses those two as the entity properties to compare.
			fromDate.setPropertyKey("dateRange_from");
			fromDate.setLabelText(displayLabel1);

			String dateString = defaultValue1;
			// For a financial year starting 1 July: from July on, the string carries no year;
			// otherwise it carries the previous calendar year, so in March of year Y the start
			// becomes 1/07/(Y-1).
			if (dateString.equals("financialYearStart")) {
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(new Date());
				if (cal.get(Calendar.MONTH) >= Calendar.JULY)
					dateString = "1/07";
				else
					dateString = "1/07/" + (cal.get(Calendar.YEAR) - 1);
			}

			controller.setValueForKey("dateRange_from", DateFormatter.parseDate(dateString));
			fromDate.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(fromDate);
			fromDate.setFormatter(new DateFormatter());
			panel.add(fromDate);

			toDate.setPropertyKey("dateRange_to");
			toDate.setLabelText(displayLabel2);
			controller.setValueForKey("dateRange_to", DateFormatter.parseDate(defaultValue2));
			toDate.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(toDate);
			toDate.setFormatter(new DateFormatter());
			panel.add(toDate);

			fromDate.setVisible(true);
			toDate.setVisible(true);
			return panel;
		} else if (VISUAL_ELEMENT_TIMETABLE.equals(this.visualElement)) {
			TextFieldWithLabel fromDate = new TextFieldWithLabel();
			TextFieldWithLabel endDate = new TextFieldWithLabel();
			ComboBox viewtype = new ComboBox();
			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(2, 2, 8, 0));
			fromDate.setPropertyKey("timetable_from");
			fromDate.setLabelText("From date");
			// The timetable starts today with no end date, which leaves the range open until the
			// user fills it in, and its type defaults to weekView.
			controller.setValueForKey("timetable_from", DateFormatter.today().getTime());
			fromDate.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(fromDate);
			fromDate.setFormatter(new DateFormatter());
			panel.add(fromDate);
			
			endDate.setPropertyKey("timetable_to");
			endDate.setLabelText("To date");
			controller.setValueForKey("timetable_to", null);
			endDate.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(endDate);
			endDate.setFormatter(new DateFormatter());
			panel.add(endDate);
			
			viewtype.setPropertyKey("timetable_type");
			viewtype.setLabelText("Timetable type");
			controller.setValueForKey("timetable_type", "weekView");
			viewtype.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(viewtype);

			panel.add(viewtype);

			fromDate.setVisible(true);
			endDate.setVisible(true);
			viewtype.setVisible(true);
			return panel;
		} else if (VISUAL_ELEMENT_STATEMENT.equals(this.visualElement)) {
			TextFieldWithLabel fromDate = new TextFieldWithLabel();
			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(2, 1, 8, 8));
			// The statement panel stores its date under property1 and its checkbox under
			// property2, so these reach filterRecords as value1 and value2 and are passed to the
			// proxy factory.
			fromDate.setPropertyKey(property1);
			fromDate.setLabelText(displayLabel1);
			controller.setValueForKey(property1, DateFormatter.parseDate(defaultValue1));
			fromDate.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(fromDate);
			fromDate.setFormatter(new DateFormatter());
			panel.add(fromDate);

			CheckBox box = new CheckBox();
			box.setPropertyKey(property2);
			box.setLabelText(displayLabel2);
			controller.setValueForKey(property2, "true".equals(defaultValue2));
			box.setCustomComponentListener(controller);
			controller.getCustomEventDispatcher().addListener(box);

			panel.add(box);

			box.setVisible(true);
			fromDate.setVisible(true);
			return panel;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<? extends PrintableObject> filterRecords(List<? extends PrintableObject> records, ReportDataSource reportDataSource) {
		Expression queryExpression = null;
		// Only the checkbox branch and the proxy factory use these two values; the date range and
		// timetable branches read their own fixed keys.
		Object value1 = controller.getValueForKey(property1);
		Object value2 = controller.getValueForKey(property2);

		if (VISUAL_ELEMENT_CHECKBOX.equals(visualElement)) {
			// An unchecked box adds no filter at all.
			if ((Boolean) value1) {
				// With condition current, the filter keeps records whose property1 is now or
				// later; otherwise the text is parsed as an expression, so a property isPaid with
				// condition = gives isPaid = true.
				if (condition.equals("current")) {
					queryExpression = ExpressionFactory.greaterOrEqualExp(property1, new Date());
				} else {
					queryExpression = Expression.fromString(property1 + " " + condition + " " + value1.toString());
				}
			}
		} else if (VISUAL_ELEMENT_DATERANGE.equals(visualElement)) {
			Date fromDate = (Date) controller.getValueForKey("dateRange_from");
			Date toDate = (Date) controller.getValueForKey("dateRange_to");
			Expression fromExp = null;
			Expression toExp = null;
			// Both bounds are strict and each is optional; with only a from date set, just the
			// greater-than test applies.
			if (property1 != null && property1.length() > 0 && fromDate != null) {
				fromExp = ExpressionFactory.greaterExp(property1, fromDate);
			}
			if (property2 != null && property2.length() > 0 && toDate != null) {
				toExp = ExpressionFactory.lessExp(property2, toDate);
			}
			if (fromExp != null && toExp != null) {
				queryExpression = fromExp.andExp(toExp);
			} else if (fromExp != null) {
				queryExpression = fromExp;
			} else if (toExp != null) {
				queryExpression = toExp;
			}
		} else if (VISUAL_ELEMENT_TIMETABLE.equals(visualElement)) {
			// Each record must be CalendarEnabled; its sessions are pooled so that the date bounds
			// filter sessions rather than records, and here the bounds are inclusive, unlike the
			// date range branch.
			List sessions = new Vector();
			for (int i = 0; i < records.size(); i++) {
				CalendarEnabled enrolment = (CalendarEnabled) records.get(i);
				sessions.addAll(enrolment.getSessions());
			}

			Date fromDate = (Date) controller.getValueForKey("timetable_from");
			Date toDate = (Date) controller.getValueForKey("timetable_to");
			
			Expression fromEx = null, toEx = null;
			if (fromDate != null) {
				fromEx = ExpressionFactory.greaterOrEqualExp("startDatetime", fromDate);
			}
			if (toDate != null) {
				toEx = ExpressionFactory.lessOrEqualExp("endDatetime", toDate);
			}
			if (fromEx != null && toEx != null) {
				sessions = fromEx.andExp(toEx).filterObjects(sessions);
			} else if (fromEx != null) {
				sessions = fromEx.filterObjects(sessions);
			} else if (toEx != null) {
				sessions = toEx.filterObjects(sessions);
			}

			TimetablePrintableObject printableObject = new TimetablePrintableObject();
			// The records are replaced by timetable objects built from the filtered sessions, and
			// queryExpression stays null, so the final filtering step is skipped.
			records = (List<? extends PrintableObject>) printableObject.getPrintableObjects(sessions, fromDate, toDate, controller);
		} else {
			if (proxyObject != null) {
				try {
					// The class named by proxyObject must have a no-argument constructor and
					// implement PrintObjectProxyFactory; if loading or conversion fails, the
					// warning is logged and the records pass through unchanged.
					PrintObjectProxyFactory factory = (PrintObjectProxyFactory)Class.forName(proxyObject).newInstance();
					records = (List<? extends PrintableObject>) factory.getPrintableObjects(records, value1, value2, controller);
				} catch (Exception e) {
					logger.warn("failed to create proxy objects", e);
				}
			}
		}

		if (queryExpression != null) {
			// A named datasource receives the expression in the report data source's expression
			// map under that name, leaving the filtering to whatever reads the map; without a
			// name, the records are filtered in memory here.
			if (datasource != null && datasource.length() > 0) {
				reportDataSource.getExpressions().put(datasource, queryExpression);
			} else {
				records = queryExpression.filterObjects(records);
			}
		}
		return records;
	}

	public String getProperty1() {
		return this.property1;
	}

	public String getProperty2() {
		return this.property2;
	}

	public String getVisualElement() {
		return this.visualElement;
	}

	public Boolean getExecuteBeforeCreatingProxy() {
		return executeBeforeCreatingProxy;
	}
}

package ish.print;

import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * A report the print controller can fill and export.
 */
public abstract class Report {

	/**
	 * @return the filled report
	 */
	public abstract JasperPrint getJPrint() throws Exception;

	public abstract String getReportName();

	/**
	 * @return the start of the names of the files the printed list is exported to
	 */
	public abstract String getReportFilePrefix(List<? extends PrintableObject> list);

	/**
	 * @return path of the report's source file, or null when the report has none
	 */
	protected abstract String reportXmlPath();

	/**
	 * @return whether the report files are to be replaced for printing these objects
	 */
	public abstract boolean overrideFiles(List<? extends PrintableObject> pos);
}

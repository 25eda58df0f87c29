package ish.print;

/**
 * Yields one row per instance because printed is never reset, so each print needs a new instance.
 */
public class TitleSubreportDataSource extends ReportDataSource {
  boolean printed = false;

  public TitleSubreportDataSource(ish.oncourse.cayenne.Report report) throws NullPointerException {
    super(report);
  }
  
  // yields exactly one row so the title subreport is printed once
  @Override
  public boolean next() {
    if (!printed) {
      printed = true;
      return true;
    } else {
      return false;
    }
  }
  
}

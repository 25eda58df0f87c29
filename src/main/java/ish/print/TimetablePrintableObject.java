/*
 * Turns a list of sessions into a series of calendar page images for printing. getPrintableObjects
 * builds a timetable view controller under the print controller and points its calendar at the
 * start date. It then captures one image per visible date range, stepping forward until a range
 * ends after the end date. Each captured page is a new instance that holds its image and, as
 * source objects, the print controller's list to print. getShortRecordDescription uses that list
 * to name the page after a single course class or as "multiple records".
 */
package ish.print;

import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.timetable.CalendarViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.timetable.CalendarView;

import java.awt.Image;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.RepaintManager;

import org.apache.log4j.Logger;

public class TimetablePrintableObject implements PrintableObject,
    PrintObjectProxyFactory {
  private static final Logger logger = Logger.getLogger(TimetablePrintableObject.class);

  public static final String NAME_PROP = "name";
  public static final String IMAGE_PROP = "calendarImage";

  private Image image;
  private String name;
  private List<? extends PrintableObject> sourceObjects;

  /**
   * Any key other than NAME_PROP returns the image, so an unrecognised key never yields null.
   */
  public Object getValueForKey(String key) {
    if (NAME_PROP.equals(key)) {
      return this.getName();
    } else {
      return this.getCalendarImage();
    }
  }

  public TimetablePrintableObject() {
    super();
  }

  public Object getCalendarImage() {
    return image;
  }

  public void setCalendarImage(Image image) {
    this.image = image;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * objectsToProxy must hold Session objects, since they are cast to Session below. startObj and
   * endObj must be Dates or null, and a null bound is derived from the sessions.
   */
  public List<? extends PrintableObject> getPrintableObjects(
      List<? extends PrintableObject> objectsToProxy, Object startObj,
      Object endObj, PrintController controller) {
    Vector result = new Vector();
     Vector sessions = new Vector(objectsToProxy); 
    Date startDate = (Date) startObj;

    Date endDate = (Date) endObj;

    // An empty list returns an empty result before any controller or view is built.
    if (sessions == null || sessions.size() == 0) { 
      return result;
    }
    
    // The earliest session start wins, but the search begins at the current time. Example: if it
    // is now day 10 and sessions start on days 12 and 15, the start stays at day 10.
    if (startDate == null) { 
      startDate = new Date(); 
      for (Session session : (Vector<Session>) sessions) { 
        if (startDate.after(session.getStartDatetime())) { 
          startDate = session.getStartDatetime(); 
        } 
      } 
    } 
    
    // The calendar receives its own copy, so startDate stays as computed for the log line below.
    Date timetableStartDate = new Date(startDate.getTime()); 
    
    // The latest session end wins, and the search begins at the current time. If every session has
    // already ended, the end is now.
    if (endDate == null) { 
      endDate = new Date(); 
      for (Session session : (Vector<Session>) sessions) { 
        if (endDate.before(session.getEndDatetime())) { 
          endDate = session.getEndDatetime(); 
        } 
      } 
    } 
      logger.debug("## preparing calendar ## ");
      logger.debug("will print sessions :" + sessions.size());
      
      
      /* Build the timetable controller as we would do for display */
      controller.setValueForKey("timetable_sessions",
          sessions);
      logger.debug("creating timetableController with parent controller = "+controller);
      TimetableViewController timeController = new TimetableViewController(
          controller, false, controller.getContext(), null, sessions);
      controller.addChild(timeController);

      // disable double buffering on the timetable panel

      RepaintManager rm = RepaintManager.currentManager(timeController
          .getEditView());
      rm.setDoubleBufferingEnabled(false);

      timeController.getEditView().setPropertyKey(
          "timetable_sessions");

      CalendarViewController calController = timeController
          .getCalendarViewController();
      logger.debug("selecting the view");
      
      // The view type stored under "timetable_type" also sets how far each page advances below.
      String viewType = (String) controller.getValueForKey("timetable_type");
      
      calController.setCurrentViewType(viewType);
      calController
          .setExtraUnavailableRulesForDisplay(UnavailableRule
              .getCollegeRules(timeController.getContext()));
      calController.displayDateOnCalendar(timetableStartDate);

      logger.debug("## preparation complete, printing " + startDate + " to "
          + endDate + " ## ");

      int dayCount = 0;
      
      // A page is captured before the end test, so at least one page is always produced. Example:
      // with a one-week view whose first range ends on day 7 and an endDate of day 10, a second
      // page ending day 14 is captured and then the loop stops.
      while (true) {
      dayCount++;
        logger.debug("About to print date range "
            + calController.currentVisibleDateRange().getStartTime() + " to "
            + calController.currentVisibleDateRange().getEndTime());
        TimetablePrintableObject timetablePage = new TimetablePrintableObject();
        calController.displayDataOnCalendar();
        timetablePage.setCalendarImage(((CalendarView) calController
            .getEditView()).getCalendarImage());
        // Every page shares the controller's list to print, not the sessions passed in.
        timetablePage.setSourceObjects(controller.getListToPrint()); 
        result.add(timetablePage);

        if (calController.currentVisibleDateRange().getEndTime()
            .after(endDate)) {
          break;
        }
        
        // This gives eight advance calls per page for VIEW_8_WEEKS and one for any other view
        // type.
        int numWeeks = 1;
        if ("VIEW_8_WEEKS".equals(calController.getCurrentViewType())){
          numWeeks=8;
        }
        
        int w=0;
        
        // step past the remaining weeks of a multi-week view; the final step follows below
        while(w < numWeeks - 1){
          calController.nextBActionPerformed(null);
          w++;
        }
        
        calController.nextBActionPerformed(null);
      }

      // re-enable double-buffering on the current view's repaint
      // manager
      rm.setDoubleBufferingEnabled(true);
    
    return result;
  }

  /**
   * getSourceObjects must be set, as getPrintableObjects does for each page. An empty list reaches
   * the loop, finds no class and returns "multiple records".
   */
  public String getShortRecordDescription() {
      if (this.getSourceObjects().size()  == 1) {
          return ((PrintableObject)this.getSourceObjects().get(0)).getShortRecordDescription();
      } else {
          // take the name of these sessions to be the same as the first,
          // but only if they are all for the same course class - otherwise use
          // "multiple"

          CourseClass firstCC = null;
          
          Iterator iter = this.getSourceObjects().iterator();
          while (iter.hasNext()) {
              PrintableObject obj = (PrintableObject) iter.next();
              
              CourseClass thisCC = null;
              // Objects that are neither a Session nor a CourseClass give a null class. If that
              // happens first, the next object's class is adopted.
              if (obj instanceof Session) {
                  thisCC = ((Session)obj).getCourseClass();
              } else if (obj instanceof CourseClass) {
                  thisCC = (CourseClass)obj;
              }
              
              if (firstCC == null) {
                  firstCC = thisCC;
              } else {
                  // A mismatch stops the search, so three sessions of one class return that
                  // class's description, while any other class among them gives "multiple
                  // records".
                  if (! firstCC.equals(thisCC)) {
                      firstCC = null;
                      break;
                  }
              }
          }
          
          return (firstCC == null) ? "multiple records" : firstCC.getShortRecordDescription();
      }
    }

  public List<? extends PrintableObject> getSourceObjects() {
    return sourceObjects;
  }

  public void setSourceObjects(List<? extends PrintableObject> sourceObjects) {
    this.sourceObjects = sourceObjects;
  }
}

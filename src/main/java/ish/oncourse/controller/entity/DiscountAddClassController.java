/*
 * A dialog controller that adds course classes to the discount being edited by its owning
 * DiscountEditController, in one of four modes held under ADD_CLASSES: every class of a tag, every
 * class of a course, one chosen class, or all current classes. The view's edits arrive through
 * valueChanged, which switches the mode to match the field just used and then revalidates.
 * performLocalValidation turns the add action on or off for the active mode. On the add action,
 * actionPerformed gathers the classes for that mode, moves each into this controller's context,
 * links it to the discount unless already linked, and closes the dialog.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.DiscountAddClassView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class DiscountAddClassController extends ViewController {
    private static Logger logger = Logger.getLogger(DiscountAddClassController.class);

    public static final String ADD_CLASSES = "add_classes";

    public static final String ADD_CLASSES_TAG = "add_classes_cat";
    
    public static final String ADD_CLASSES_COURSE = "add_classes_course";
    
    public static final String ADD_CLASSES_CLASS = "add_classes_class";
    
    public static final String ADD_CLASSES_ALL = "add_classes_all";
    
    public static final String TAGS = "tags";
    
    public static final String COURSE = "course";

    public static final String COURSE_CLASS_CODE1 = "cclass_code1";

    public static final String COURSE_CLASS_CODE2 = "cclass_code2";

    public static final String ACTION_ADD_CLASS_ADD = "add_class_add";

    public static final String ACTION_ADD_CLASS_CANCEL = "add_class_cancel";

    /**
     * The controller is fully set up inside the constructor, so the owner must already hold a
     * Discount record when the dialog is created.
     */
    public DiscountAddClassController(ViewController ownerController, CayenneContext context) {
        super(null, ownerController, true, context);
        init();
    }

    public Map<String, ?> getChoicesForKey(String key) {
        if(TAGS.equals(key)) {
        	// Merges the children of every tag group that applies to courses or classes into one
        	// ordered map. If a key appears in two groups, the later value wins but the key keeps
        	// its first position.
        	Map categories = new LinkedHashMap();
        	for(Tag tg : TagRequirement.getTagGroupsFor(Course.class,CourseClass.class)) {
        		categories.putAll(tg.getAllChildren());
        	}
            return categories;
        } else if (COURSE_CLASS_CODE2.equals(key)) {
            // Lists the classes of the course stored under COURSE_CLASS_CODE1, keyed by class
            // code. The map is empty when no course is chosen. If two classes share a code, the
            // later one replaces the earlier.
            LinkedHashMap<String, CourseClass> codes = new LinkedHashMap<String, CourseClass>();
            if (getValueForKey(COURSE_CLASS_CODE1) != null) {
                Course course = (Course) getValueForKey(COURSE_CLASS_CODE1);
                for (int i = 0; i < course.getCourseClasses().size(); i++) {
                    CourseClass cc = course.getCourseClasses().get(i);
                    codes.put(cc.getCode(), cc);
                }
            }
            return codes;
        } else
            return super.getChoicesForKey(key);
    }

    protected void init() {
        // The dialog opens in the add-all mode, which performLocalValidation always accepts. The
        // course keys are cleared before the view is built so that no earlier selection shows.
        setValueForKey(ADD_CLASSES, ADD_CLASSES_ALL);
        setValueForKey(COURSE_CLASS_CODE1, null);
        setValueForKey(COURSE, null);

        setViewPanel(new DiscountAddClassView(this), "CONTROL_PANEL_NONE");
        super.init();
    }

    public void setDefaultButton() {
        fireEvent(new CustomPropertyChangeEvent(this, ACTION_ADD_CLASS_ADD, "default_button_changed", getFrame()));
    }

    public void setFrameTitle(ViewController childController) {}

    public String getPreferenceIdentifier() {
        return "addClass";
    }

    private Discount getDiscount() {
        // The cast assumes the dialog was opened from a DiscountEditController. Any other owner
        // throws ClassCastException here.
        DiscountEditController controller = (DiscountEditController) getOwnerController();
        return controller.getRecord();
    }

    private void addClasses(List<CourseClass> courseClasses) {
        for (CourseClass cclass : courseClasses) {
            addClass(cclass);
        }
    }

    private void addClass(CourseClass courseClass) {
        // object may belong to another context
        CourseClass cclass = getContext().localObject(courseClass);
        // The contains check stops a class from being linked twice. That can happen when a tag
        // covers both a course and one of its classes, or when the add-all mode meets classes that
        // are already linked.
        if (!getDiscount().getCourseClasses().contains(cclass)) {
        	getDiscount().addToCourseClasses(cclass);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (ACTION_ADD_CLASS_ADD.equals(e.getActionCommand())) {
        	if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_TAG)) {
        		Tag tag = (Tag) getValueForKey(TAGS);
                // The tag can return courses and classes together. A course adds all of its
                // classes, and a class adds only itself.
                List<PersistentObject> taggedObjects = tag.getRelatedObjects(Course.class,CourseClass.class);
                for(PersistentObject p : taggedObjects) {
        			if(p instanceof Course) {
        				addClasses(((Course) p).getCourseClasses());
        			} else if(p instanceof CourseClass ) {
        				addClass((CourseClass)p);
        			}
        		}
            } else if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_COURSE)) {
                addClasses(((Course) getValueForKey(COURSE)).getCourseClasses());
            } else if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_CLASS)) {
                addClasses(Arrays.asList(new CourseClass[] { (CourseClass) getValueForKey(COURSE_CLASS_CODE2) }));
            } else if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_ALL)) {
                // Builds the condition (endDateTime >= now OR endDateTime is null) AND isCancelled
                // is not TRUE, because orExp is applied before andExp. A class that ended
                // yesterday is skipped, and an open-ended class that is not cancelled is added.
                Expression exp = ExpressionFactory.greaterOrEqualExp("endDateTime", Calendar.getInstance().getTime()).orExp(
                        ExpressionFactory.matchExp("endDateTime", null)).andExp(ExpressionFactory.noMatchExp("isCancelled", Boolean.TRUE));
                addClasses(getContext().performQuery(new SelectQuery(CourseClass.class, exp)));
            }
            // The dialog closes after any add mode, including one whose query or course returned
            // no classes.
            dispose();
        } else if (ACTION_ADD_CLASS_CANCEL.equals(e.getActionCommand())) {
            dispose();
        } else
            super.actionPerformed(e);
    }

    /**
     * Process changes to values of interface elements which allows indicating which way to add classes
     */
    public void valueChanged(CustomComponentInterface component, Object newValue) {
        // The superclass runs first so that the new value is already stored when the checks below
        // read it.
        super.valueChanged(component, newValue);

        if (COURSE.equals(component.getPropertyKey())) {

            if (newValue != null && ((Course) newValue).getCourseClasses() != null) {
                // Relabels the course choice with its class count. For example, a course with 3
                // classes shows "Course (3)".
                fireEvent(new CustomPropertyChangeEvent(component, ADD_CLASSES_COURSE, "label_changed", "Course (" + ((Course) newValue).getCourseClasses().size() + ")"));
            }
            // Picking a course selects course mode, and the event tells the view to update its
            // mode control.
            setValueForKey(ADD_CLASSES, ADD_CLASSES_COURSE);
            fireEvent(new CustomValueChangeEvent(this, ADD_CLASSES));

        } else if (COURSE_CLASS_CODE1.equals(component.getPropertyKey())) {

            // Preselects the first class of the newly chosen course, or null when the course has
            // none. The class mode then stays disabled until a class exists.
            if (getChoicesForKey(COURSE_CLASS_CODE2).size() == 0) {
                setValueForKey(COURSE_CLASS_CODE2, null);
            } else
                setValueForKey(COURSE_CLASS_CODE2, getChoicesForKey(COURSE_CLASS_CODE2).values().iterator().next());

            fireEvent(new CustomValueChangeEvent(this, COURSE_CLASS_CODE2));

            setValueForKey(ADD_CLASSES, ADD_CLASSES_CLASS);
            fireEvent(new CustomValueChangeEvent(this, ADD_CLASSES));
        }

        // Runs on every change so that the add action always matches the current mode and fields.
        processValidation();
    }

    /**
     * Validate "Add Classes" dialog and enable the add button accordingly
     */
    public ValidationResult performLocalValidation() {
        ValidationResult valResults = super.performLocalValidation();

        // Course mode needs a course with at least one class. An empty course is rejected so that
        // adding cannot silently do nothing.
        if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_COURSE)) {
            if (getValueForKey(COURSE) != null) {
                if (((Course) getValueForKey(COURSE)).getCourseClasses().size() == 0) {
                    enableAddButton(false);
                    valResults.addFailure(ValidationFailure.validationFailure(this, COURSE, "Selected course has no classes"));
                } else {
                    enableAddButton(true);
                }
            } else {
                valResults.addFailure(ValidationFailure.validationFailure(this, COURSE, "Please enter a course code"));
                enableAddButton(false);
            }
        } else if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_CLASS)) {
            if (getValueForKey(COURSE_CLASS_CODE2) != null)
                enableAddButton(true);
            else {
                // The failure is reported on COURSE_CLASS_CODE1, the course field the user fills
                // first, because the class list depends on it.
                valResults.addFailure(ValidationFailure.validationFailure(this, COURSE_CLASS_CODE1, "Please enter a course code"));
                enableAddButton(false);
            }
        } else if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_TAG)) {
            if (getValueForKey(TAGS) != null)
                enableAddButton(true);
            else {
                valResults.addFailure(ValidationFailure.validationFailure(this, TAGS, "Please choose a tag"));
                enableAddButton(false);
            }
        } else if (getValueForKey(ADD_CLASSES).equals(ADD_CLASSES_ALL)) {
            // The all mode needs no input, so the action is always enabled in it.
            enableAddButton(true);
        }

        return valResults;
    }

    private void enableAddButton(boolean enabled) {
        // Fires access code 4 for true and code 1 for false, in both cases on the add action.
        if (enabled)
            fireEvent(new AccessRightsChangeEvent(this, ACTION_ADD_CLASS_ADD, 4));
        else
            fireEvent(new AccessRightsChangeEvent(this, ACTION_ADD_CLASS_ADD, 1));
    }

}

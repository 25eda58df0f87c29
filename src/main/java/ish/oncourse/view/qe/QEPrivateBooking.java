/*
 * Lays out the edit form for a private booking on a course class. It offers the course by code or
 * by name, the class code, the course's brochure text, income account, fees and tax, and an
 * embedded timetable editor. Fields bind by property key to the CourseClass held by the
 * EditController. During layout, a TimetableViewController is created for the class stored under
 * "course_class" and registered as a child of this view's controller. Its edit view is then placed
 * at the bottom of the form.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class QEPrivateBooking extends ViewPanel {

    private static final long serialVersionUID = 1L;
    private static ImageIcon PRIVATE_BOOKING_ICON = ResourcesUtil
            .imageIcon("/resources/images/otherCharge_small.png");

    public QEPrivateBooking(EditController<CourseClass> controller) {
        super(controller);

        initComponents();
    }

    private void initComponents() {

        Label headerLabel = new Label();
        headerLabel.setText("Private booking");
        headerLabel.setIcon(PRIVATE_BOOKING_ICON);
        headerLabel.setFont(StyleManager.SubHeadFont);
        headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        // Both pickers write the same "course" property; one displays the course by "code" and the
        // other by "name", so either can set it.
        ClairvoyanceField<Course> courseCodeField = new ClairvoyanceField<Course>(Course.class);
        courseCodeField.setLabelText("Course code");
        courseCodeField.setDisplayFieldPropertyKey("code");
        courseCodeField.setPropertyKey("course");

        ClairvoyanceField<Course> courseNameField = new ClairvoyanceField<Course>(Course.class);
        courseNameField.setLabelText("Course name");
        courseNameField.setDisplayFieldPropertyKey("name");
        courseNameField.setPropertyKey("course");

        LabelComponent brochure = new LabelComponent();
        brochure.setPropertyKey("course.printedBrochureDescription");
        brochure.setFont(StyleManager.EntryFieldFont);
        // The label is set to hide when the brochure description is null. Combined with hidemode 2
        // below, a hidden label and its gaps shrink to zero size.
        brochure.setHideWhenNull(true);
        brochure.setWrap(true);

        TextFieldWithLabel classCode = new TextFieldWithLabel();
        classCode.setPropertyKey("code");
        classCode.setLabelText("Class code");

        ComboBox incomeAccountCombo = new ComboBox();
        incomeAccountCombo.setLabelText("Income account");
        incomeAccountCombo.setPropertyKey("incomeAccount");

        TextFieldWithLabel feeExTax = new TextFieldWithLabel();
        feeExTax.setLabelText("Fee ex tax");
        feeExTax.setPropertyKey("feeExGst");

        TextFieldWithLabel totalFee = new TextFieldWithLabel();
        totalFee.setLabelText("Total fee");
        totalFee.setPropertyKey("fee_with_tax");

        ComboBox taxCombo = new ComboBox();
        taxCombo.setLabelText("Tax");
        taxCombo.setPropertyKey("tax");

        // Add in the timetable editor
        CourseClass courseClass = (CourseClass) getViewController().getValueForKey("course_class");
        TimetableViewController timetableViewController = new TimetableViewController(
                getViewController(), false, getViewController().getContext(), courseClass, null);
        // The timetable controller is made a child of this view's controller before its edit view
        // is added to the layout.
        getViewController().addChild(timetableViewController);

        // nogrid flows each row freely in add order with related horizontal gaps, and "wrap" ends
        // a row. The rows are: header; course name, course code and class code; brochure; account,
        // fees and tax; and finally the timetable.
        setLayout(new MigLayout("nogrid, gapx related", "fill, grow",
                "[]20[]related[]0[]0[]related[]10"));
        add(headerLabel, "wrap");
        add(courseNameField, "width 220, gapbefore 5");
        add(courseCodeField, "width 120");
        add(classCode, "width 120, wrap");
        add(brochure, "width 250, wrap, hidemode 2");
        add(incomeAccountCombo, "width 220");
        add(feeExTax);
        add(totalFee);
        add(taxCombo, "wrap");
        add(timetableViewController.getEditView(), "gapbefore 5");
    }
}

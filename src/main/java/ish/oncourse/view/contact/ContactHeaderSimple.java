/*
 * Lays out a one-row contact header. It holds a fixed 50 by 50 profile picture, first and last
 * name fields, the student number, and three icon-only toggle buttons bound to the isStudent,
 * isTutor and isCompany flags of the edited record. The role icons load once into static fields
 * when the class initialises, and every header shares them. The constructor sets up the panel and
 * leaves all building to initComponents, whose MigLayout replaces the BorderLayout set just before
 * that call.
 */
package ish.oncourse.view.contact;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.ImageComponent;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ToggleButton;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ContactHeaderSimple extends ViewPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Each role has a plain image and a -selected image. The toggles below use the -selected image
     * for the unselected state and the plain image for the selected state, whether the button is
     * enabled or disabled.
     */
    private static ImageIcon STUDENT = ResourcesUtil
    .imageIcon("/resources/images/contact-student.png");

    private static ImageIcon STUDENT_SELECTED = ResourcesUtil
            .imageIcon("/resources/images/contact-student-selected.png");

    private static ImageIcon TUTOR = ResourcesUtil
    .imageIcon("/resources/images/contact-tutor.png");

    private static ImageIcon TUTOR_SELECTED = ResourcesUtil
            .imageIcon("/resources/images/contact-tutor-selected.png");

    private static ImageIcon COMPANY = ResourcesUtil
    .imageIcon("/resources/images/contact-company.png");

    private static ImageIcon COMPANY_SELECTED = ResourcesUtil
            .imageIcon("/resources/images/contact-company-selected.png");

    private static final Logger logger = Logger.getLogger(ContactHeaderSimple.class);

    public ContactHeaderSimple(ViewController viewController) {
        super(viewController);
        logger.debug("init");

        // create a BorderLayout manager - this causes the components within the
        // window to resize appropriately when the window is resized.
        this.setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        
        ImageComponent profilePicture = new ImageComponent();
        profilePicture.setPropertyKey("profile_picture");

        // Setting minimum, preferred and maximum all to 50 by 50 pins the picture to the [50:50]
        // first column. When the property is null, the no_pic image is drawn instead.
        profilePicture.setMinimumSize(new Dimension(50, 50));
        profilePicture.setPreferredSize(new Dimension(50, 50));
        profilePicture.setMaximumSize(new Dimension(50, 50));
        profilePicture.setDisplayImagePlaceholderWhenNull(ResourcesUtil.imageIcon("/resources/images/no_pic.png"));

        TextFieldWithLabel lastname = new TextFieldWithLabel();
        lastname.setLabelText("Last name");
        lastname.setPropertyKey("lastName");

        TextFieldWithLabel firstname = new TextFieldWithLabel();
        firstname.setLabelText("First name");
        firstname.setPropertyKey("firstName");

        LabelComponent studentNumber = new LabelComponent();
        studentNumber.setPropertyKey("studentNumber");
        
        // An empty label with no border, margin or content fill leaves only the icon, so the
        // button shows its state solely through which image is painted.
        ToggleButton student = new ToggleButton();
        student.setPropertyKey("isStudent");
        student.setIcon(STUDENT_SELECTED);
        student.setSelectedIcon(STUDENT);
        student.setDisabledIcon(STUDENT_SELECTED);
        student.setDisabledSelectedIcon(STUDENT);
        student.setLabelText("");
        student.setBorder(new EmptyBorder(0, 0, 0, 0));
        student.setBorderPainted(false);
        student.setContentAreaFilled(false);
        student.setMargin(new Insets(0, 0, 0, 0));

        ToggleButton tutor = new ToggleButton();
        tutor.setPropertyKey("isTutor");
        tutor.setIcon(TUTOR_SELECTED);
        tutor.setSelectedIcon(TUTOR);
        tutor.setDisabledIcon(TUTOR_SELECTED);
        tutor.setDisabledSelectedIcon(TUTOR);
        tutor.setLabelText("");
        tutor.setBorder(new EmptyBorder(0, 0, 0, 0));
        tutor.setBorderPainted(false);
        tutor.setContentAreaFilled(false);
        tutor.setMargin(new Insets(0, 0, 0, 0));

        ToggleButton company = new ToggleButton();
        company.setPropertyKey("isCompany");
        company.setIcon(COMPANY_SELECTED);
        company.setSelectedIcon(COMPANY);
        company.setDisabledIcon(COMPANY_SELECTED);
        company.setDisabledSelectedIcon(COMPANY);
        company.setLabelText("");
        company.setMargin(new Insets(0, 0, 0, 0));
        company.setBorder(new EmptyBorder(0, 0, 0, 0));
        company.setBorderPainted(false);
        company.setContentAreaFilled(false);

        // One row with seven columns: the picture, two 200-pixel fill columns for the names, the
        // student number, then an 8:push gap that pushes the three toggles to the right, where
        // they sit with zero gaps between them. The StyleManager insets are concatenated in as the
        // outer gaps, and the row ends with a 5-pixel gap.
        setLayout(new MigLayout("", StyleManager.editScreenInsets.left
                + "[50:50]8" + "[fill,200]8" + "[fill,200]8" + "[]8:push"
                + "[]0[]0[]" + StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top + "[]" + 5));

        // Components take cells left to right in the order they are added, so this order has to
        // match the column constraints above.
        add(profilePicture);
        add(firstname);
        add(lastname);
        add(studentNumber);

        // Minimum, preferred and maximum widths are equal, which fixes each toggle at 84, 68 or 92
        // pixels. Each is aligned to the top of the row with a 6-pixel vertical gap.
        add(student, "width 84:84:84," + "top, gapy 6");
        add(tutor, "width 68:68:68,top,gapy 6");
        add(company, " width 92:92:92," + "top, gapy 6");
    }
}

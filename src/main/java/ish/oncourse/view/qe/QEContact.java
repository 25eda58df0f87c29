/*
 * Builds the contact editing panel: a 50-pixel picture, name entry fields, three icon toggles for
 * student, tutor and company, the embedded contact details view, and a row relating the contact to
 * a payer. Every widget binds by property key to the controller passed in, which updateIcon casts
 * to EditController. The constructor lays everything out, picks the placeholder image from the
 * current record, and then puts focus on the name lookup field. The show*Tab methods pass their
 * flag on to the embedded details view.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.contact.ContactDetailsView;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.ImageComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ToggleButton;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class QEContact extends ViewPanel 
{
	 private static final long serialVersionUID = 1L;
	    private static final Logger logger = Logger.getLogger(QEContact.class);

	    /**
	     * These icons are static, so they are loaded once when the class loads and are shared by
	     * every panel.
	     */
	    private static ImageIcon STUDENT = ResourcesUtil.imageIcon("/resources/images/contact-student.png");
	    private static ImageIcon STUDENT_SELECTED = ResourcesUtil.imageIcon("/resources/images/contact-student-selected.png");

	    private static ImageIcon TUTOR = ResourcesUtil.imageIcon("/resources/images/contact-tutor.png");
	    private static ImageIcon TUTOR_SELECTED = ResourcesUtil.imageIcon("/resources/images/contact-tutor-selected.png");

	    private static ImageIcon COMPANY = ResourcesUtil.imageIcon("/resources/images/contact-company.png");
	    private static ImageIcon COMPANY_SELECTED = ResourcesUtil.imageIcon("/resources/images/contact-company-selected.png");

	    private static ImageIcon PERSON_ICON = ResourcesUtil.imageIcon("/resources/images/no_pic.png");
	    private static ImageIcon COMPANY_ICON = ResourcesUtil.imageIcon("/resources/images/company_large.png");

	    private ImageComponent contactIcon;
	    /**
	     * This lookup field is bound to the "this_object" key. It may create new records and shows
	     * a record by its last name.
	     */
	    private ClairvoyanceField<Contact> clair;
	    private ContactDetailsView main;

	    public QEContact(ViewController contactListController) {
	        super(contactListController);

	        logger.debug("init");

	        initComponents();

	        // Focus can only be requested here, after initComponents, because clair is created
	        // there.
	        clair.requestFocusInWindow();
	    }

	    private void initComponents() {
	        // The rows are a 3-pixel top inset, two natural-height rows, a third row that grows
	        // and fills, and a final natural-height row.
	        this.setLayout(new MigLayout("hidemode 3, nogrid, fill", "", "3[][][grow, fill][]"));

	        contactIcon = new ImageComponent();
	        contactIcon.setPropertyKey("profile_picture");
	        // Minimum, preferred and maximum sizes are all 50x50, so the layout can neither
	        // stretch nor shrink the picture.
	        contactIcon.setMinimumSize(new Dimension(50, 50));
	        contactIcon.setPreferredSize(new Dimension(50, 50));
	        contactIcon.setMaximumSize(new Dimension(50, 50));
	        // This placeholder is used when the record has no picture. updateIcon may later swap
	        // it for the company image.
	        contactIcon.setDisplayImagePlaceholderWhenNull(PERSON_ICON);
	        add(contactIcon);


	        JPanel jpanel = new JPanel();
	        // The 17-pixel top gap in the row spec pushes the name fields down inside this
	        // sub-panel.
	        jpanel.setLayout(new MigLayout("hidemode 3, nogrid, fill", "fill", "17[]0"));

	        TextFieldWithLabel firstName = new TextFieldWithLabel();
	        firstName.setPropertyKey("firstName");
	        firstName.setLabelText("First name");
	        // With hidemode 2, a hidden field collapses to zero size, so whichever of these three
	        // fields is hidden leaves room for the others.
	        jpanel.add(firstName, "w 150::, growx, hidemode 2");

	        TextFieldWithLabel lastName = new TextFieldWithLabel();
	        lastName.setPropertyKey("lastName");
	        lastName.setLabelText("Last name");
	        jpanel.add(lastName, "w 200::, growx, hidemode 2");

	        clair = new ClairvoyanceField<Contact>(Contact.class);
	        clair.setAllowsRecordCreation(true);
	        clair.setLabelText("Name");
	        clair.setDisplayFieldPropertyKey("lastName");
	        clair.setPropertyKey("this_object");
	        jpanel.add(clair, "w 350::, growx, hidemode 2");

	        add(jpanel, "w 350::, growx");

	        JPanel populationPanel = new JPanel();
	        // The grid has four gap-free columns for three toggles. Each toggle's width is fixed
	        // when it is added (84, 68 and 92).
	        populationPanel.setLayout(new MigLayout("wrap 4", "0[]0[]0[]0", "0[]0[]0[]0"));
	        
	        ToggleButton isStudent = new ToggleButton();
	        isStudent.setPropertyKey("isStudent");
	        // The roles are swapped: the *_SELECTED image shows while the toggle is off and the
	        // plain image while it is on. The disabled states follow the same swap.
	        isStudent.setIcon(STUDENT_SELECTED);
	        isStudent.setSelectedIcon(STUDENT);
	        isStudent.setDisabledIcon(STUDENT_SELECTED);
	        isStudent.setDisabledSelectedIcon(STUDENT);

	        isStudent.setLabelText("");
	        // The border, the painted border and the content fill are all turned off so that only
	        // the icon image is drawn.
	        isStudent.setBorder(new EmptyBorder(0,0,0,0));
	        isStudent.setBorderPainted(false);
	        isStudent.setContentAreaFilled(false);
	        populationPanel.add(isStudent, "width 84");
	        
	        ToggleButton isTutor = new ToggleButton();
	        isTutor.setPropertyKey("isTutor");
	        isTutor.setIcon(TUTOR_SELECTED);
	        isTutor.setSelectedIcon(TUTOR);
	        isTutor.setDisabledIcon(TUTOR_SELECTED);
	        isTutor.setDisabledSelectedIcon(TUTOR);
	        isTutor.setLabelText("");
	        isTutor.setBorder(new EmptyBorder(0,0,0,0));
	        isTutor.setBorderPainted(false);
	        isTutor.setContentAreaFilled(false);
	        populationPanel.add(isTutor, "width 68");
	        

	        ToggleButton isCompany = new ToggleButton();
	        isCompany.setPropertyKey("isCompany");
	        isCompany.setIcon(COMPANY_SELECTED);
	        isCompany.setSelectedIcon(COMPANY);
	        isCompany.setDisabledIcon(COMPANY_SELECTED);
	        isCompany.setDisabledSelectedIcon(COMPANY);

	        isCompany.setLabelText("");
	        isCompany.setMargin(new Insets(0,0,0,0));
	        isCompany.setBorder(new EmptyBorder(0,0,0,0));
	        isCompany.setBorderPainted(false);
	        isCompany.setContentAreaFilled(false);
	        populationPanel.add(isCompany, "width 92");

	        // "gapleft push" pushes the toggles to the right edge of the first row, and "wrap"
	        // ends that row.
	        add(populationPanel, "gapleft push, wrap");

	        // The details view shares this panel's controller, so its fields bind to the same
	        // record.
	        main = new ContactDetailsView(getViewController());

	        add(main, "newline, growx, growy, gap 0, wrap");

	        // This container is bound to "quick_relation_panel". Its four children read as one
	        // sentence: "Above contact is <relation> of the payer <payer>", on a five-column wrap.
	        CustomComponent customComponent = new CustomComponent();
	        customComponent.setPropertyKey("quick_relation_panel");
	        customComponent.setLayout(new MigLayout("wrap 5"));
	        customComponent.setIsContainer(true);
	        
	        Label contactIs = new Label();
	        contactIs.setText("Above contact is ");
	        contactIs.setFont(StyleManager.EntryFieldFont);
	        
	        ComboBox quickCombo = new ComboBox();
	        quickCombo.setPropertyKey("contact_relation_proxy");
	        quickCombo.setLabelText("");


	        Label contactIsOf = new Label();
	        contactIsOf.setText(" of the payer ");
	        contactIsOf.setFont(StyleManager.EntryFieldFont);

	        LabelComponent labelComponent = new LabelComponent();
	        labelComponent.setPropertyKey("payer");
	        labelComponent.setFont(StyleManager.EntryFieldFont);
	        

	        customComponent.add(contactIs);
	        customComponent.add(quickCombo);
	        customComponent.add(contactIsOf);
	        customComponent.add(labelComponent);

	        add(customComponent);

	        // This runs last so that the placeholder matches any record already loaded. With no
	        // record, the person image set earlier stays.
	        updateIcon();
	    }

	    @Deprecated
	    public ContactDetailsView getMainPanel() {
	        return main;
		}

		public void updateIcon() {

	        // The cast assumes the constructor was given an EditController. Any other
	        // ViewController throws a ClassCastException here.
	        Contact contact = (Contact) ((EditController)getViewController()).getRecord();

	        if (contact == null) {
	            return;
	        }

	        // Only the image shown when the picture is null is swapped; the bound picture itself
	        // is left untouched.
	        if (contact.getIsCompany()) {
	            contactIcon.setDisplayImagePlaceholderWhenNull(COMPANY_ICON);
	        } else {
	            contactIcon.setDisplayImagePlaceholderWhenNull(PERSON_ICON);
	        }

	    }

	    /**
	     * This method and the three that follow hand the visibility flag straight to the matching
	     * method of the embedded details view.
	     */
	    public void showEnrolmentTab(boolean isVisible) {
	    	this.main.showEnrolmentTab(isVisible);
	    }
	    
	    public void showAvetmissTab(boolean isVisible) {
	    	this.main.showAvetmissTab(isVisible);
	    }

	    public void showResumeTab(boolean isVisible) {
	    	this.main.showResumeTab(isVisible);
	    }
	    
	    public void showClassesTab(boolean isVisible) {
	    	this.main.showClassesTab(isVisible);
	    }
}

/*
 * Renders one contact row of a list. The row holds a validation icon, a 32-pixel picture, the
 * contact name, email and print confirmation icons, a delete button docked to the right, and a red
 * message line beneath. It fills in the validationIcon, deleteButton, getMyPanel and
 * getChildrenPanel provided by QEViewLine. Every display part registers this line as its mouse
 * listener, so a click anywhere on the row reaches the same handling. Like QEContact, it casts its
 * controller to EditController and switches the placeholder picture between person and company by
 * the record's type.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.ImageComponent;
import ish.view.components.LabelComponent;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class QEContactLine extends QEViewLine
{
	private static final Logger logger = Logger.getLogger(QEContactLine.class);
	    private static final long serialVersionUID = 1L;
	    private static ImageIcon EMAIL_ICON = ResourcesUtil.imageIcon("/resources/images/email_icon.png");
	    private static ImageIcon PRINT_ICON = ResourcesUtil.imageIcon("/resources/images/print_icon.png");
	    private static ImageIcon PERSON_ICON = ResourcesUtil.imageIcon("/resources/images/no_pic.png");
	    private static ImageIcon COMPANY_ICON = ResourcesUtil.imageIcon("/resources/images/company.png");

	    private ImageComponent contactIcon;

	    public QEContactLine(ViewController contactLineController) {
	        super(contactLineController);

	        contactIcon = new ImageComponent();
	        contactIcon.setPropertyKey("profile_picture");
	        // The size is fixed at 32x32 so the layout cannot resize the picture.
	        contactIcon.setMinimumSize(new Dimension(32, 32));
	        contactIcon.setPreferredSize(new Dimension(32, 32));
	        contactIcon.setMaximumSize(new Dimension(32, 32));
	        contactIcon.setDisplayImagePlaceholderWhenNull(PERSON_ICON);
	        contactIcon.addMouseListener(this);
	        // Every display part in this row is made non-focusable, so keyboard focus skips them.
	        contactIcon.setFocusable(false);

	        LabelComponent contactName = new LabelComponent();
	        contactName.setPropertyKey("contactName");
	        contactName.setFont(StyleManager.EntryFieldFont);
	        contactName.addMouseListener(this);
	        contactName.setVerticalAlignment(SwingConstants.BOTTOM);
	        contactName.setHorizontalAlignment(SwingConstants.LEFT);
	        contactName.setFocusable(false);


	        LabelComponent message = new LabelComponent();
	        message.setPropertyKey("message");
	        message.setFont(StyleManager.EntryFieldFont);
	        message.setForeground(Color.RED);
	        message.addMouseListener(this);
	        message.setFocusable(false);


	        LabelComponent emailConfirm = new LabelComponent();
	        emailConfirm.setIcon(EMAIL_ICON);
	        emailConfirm.setPropertyKey("email_confirmation_icon");
	        emailConfirm.setVerticalAlignment(SwingConstants.BOTTOM);
	        emailConfirm.addMouseListener(this);
	        emailConfirm.setFocusable(false);

	        LabelComponent printConfirm = new LabelComponent();
	        printConfirm.setIcon(PRINT_ICON);
	        printConfirm.setPropertyKey("print_confirmation_icon");
	        printConfirm.setVerticalAlignment(SwingConstants.BOTTOM);
	        printConfirm.addMouseListener(this);
	        printConfirm.setFocusable(false);

	        // Columns: a 1-pixel inset, an 8-pixel slot for the validation icon, a 30-pixel slot
	        // for the picture, the name, then 5- and 10-pixel slots for the email and print icons,
	        // with push taking the rest. The delete button docks east outside these columns, and
	        // the message starts a new row spanning them all.
	        getMyPanel().setLayout(new MigLayout("insets 0, align left center", "1[8!]5[30!]5[]0[5]0[10]push", "3[]3"));

	        getMyPanel().add(validationIcon);
	        getMyPanel().add(contactIcon);
	        getMyPanel().add(contactName);
	        getMyPanel().add(emailConfirm);
	        getMyPanel().add(printConfirm);
	        getMyPanel().add(deleteButton, "width 15!, dock east");
	        getMyPanel().add(message, "newline, span");
	        getMyPanel().setFocusable(false);
	        // The row panel and the children panel from QEViewLine are both added to this
	        // component, row first.
	        this.add(getMyPanel());
	        this.add(getChildrenPanel());
	    }

	    @Override
	    public void setValidationMessage(ValidationResult validationResult) {
	        // When no contact is chosen, the result passed in is ignored and the icon always asks
	        // for a contact. Otherwise QEViewLine displays the result as usual.
	        if (((EditController)getViewController()).getRecord() == null) {
	            validationIcon.setVisible(true);
	            validationIcon.setToolTipText("Enter a contact.");
	        } else {
	            super.setValidationMessage(validationResult);
	        }
	    }

	    /**
	     * Makes the same placeholder choice as QEContact but uses the smaller company image.
	     * Nothing changes when there is no record.
	     */
	    public void updateIcon() {
	        Contact contact = (Contact) ((EditController)getViewController()).getRecord();

	        if (contact == null) {
	            return;
	        }

	        if (contact.getIsCompany()) {
	            contactIcon.setDisplayImagePlaceholderWhenNull(COMPANY_ICON);
	        } else {
	            contactIcon.setDisplayImagePlaceholderWhenNull(PERSON_ICON);
	        }

	    }
	}

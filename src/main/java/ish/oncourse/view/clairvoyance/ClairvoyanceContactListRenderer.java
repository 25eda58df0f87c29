/*
 * Turns a Student, Tutor or Contact into the line shown in the contact lookup list, always through
 * the underlying Contact. Companies show their last name; individuals show first name then last
 * name when the list model is a ClairvoyanceContactListModel in space mode, and "last, first"
 * otherwise. A selected entry becomes HTML with the suburb and, for individuals, the birth date
 * appended in small coloured text.
 */
package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tutor;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;
import ish.view.components.clairvoyance.ClairvoyanceNewObjectPlaceholder;

import java.text.SimpleDateFormat;

import javax.swing.ListCellRenderer;

public class ClairvoyanceContactListRenderer extends ClairvoyanceListRenderer implements ListCellRenderer<Object> {
	private static final long serialVersionUID = 1L;
	
	private static SimpleDateFormat  birthdateFormatter = new SimpleDateFormat("d MMM yyyy"); 


	public ClairvoyanceContactListRenderer(ClairvoyanceField field, String text) {
		super(field, text);
	}


	@Override
	protected String formatString(Object object) {
		// A null entry is shown as a loading marker and the new-object placeholder as "New...";
		// any type other than the three contact holders throws.
		if (object == null) {
			return "loading...";
		} else if (object instanceof ClairvoyanceNewObjectPlaceholder) {
			return "New...";
		} else {
            Contact contact = null;
            if (object instanceof Student) {
                contact = ((Student) object).getContact();
            } else if (object instanceof Tutor) {
                contact = ((Tutor) object).getContact();
            } else if (object instanceof Contact) {
                contact = (Contact) object;
            } else {
                throw new IllegalStateException("the contact list renderer cannot work with " + object);
            }

            // Name order follows the list model's mode: only space mode puts the first name first;
            // comma mode, the default mode, or a different model put the last name first.
            if (contact.getIsCompany()) {
                return contact.getLastName();
            } else if (getClairvoyance().getDisplayList().getModel() instanceof ClairvoyanceContactListModel
					&& ((ClairvoyanceContactListModel) getClairvoyance()
							.getDisplayList().getModel()).getContactClairMode() == ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_SPACE) {
				return contact.getFirstName() + " " + contact.getLastName();
			} else {
                return contact.getLastName() + ", " + contact.getFirstName();
            }
        }
	}

	
	@Override
	protected String formatString(Object object, boolean isSelected) {
		// Null and placeholder entries never get HTML, and unselected entries keep the plain text,
		// so only the highlighted row carries extra detail.
		if (object == null || object instanceof ClairvoyanceNewObjectPlaceholder) {
			return formatString(object);
		} else {
			if (!isSelected) {
				return formatString(object);
			} else {
                StringBuffer stringBuffer = new StringBuffer(
                        "<html><body>" + formatString(object));
                Contact contact = null;
                if (object instanceof Student) {
                    contact = ((Student) object).getContact();
                } else if (object instanceof Tutor) {
                    contact = ((Tutor) object).getContact();
                } else if (object instanceof Contact) {
                    contact = (Contact) object;
                } else {
                    throw new IllegalStateException("the contact list renderer cannot work with " + object);
                }
                // extra info: suburb and birthdate
				stringBuffer.append("<font color=#FFF8C6 size=-2>");

				if (contact.getSuburb() != null) {
					stringBuffer.append("  " + contact.getSuburb());
				}

				// Companies never show a birth date, even if one is set; a null suburb or birth
				// date is simply left out.
				if (!contact.getIsCompany() && contact.getBirthDate() != null) {
					stringBuffer.append("  "
							+ birthdateFormatter.format(contact.getBirthDate()));
				}
                stringBuffer.append("</font></body></html>");
                return stringBuffer.toString();
            }
		}
	}
}

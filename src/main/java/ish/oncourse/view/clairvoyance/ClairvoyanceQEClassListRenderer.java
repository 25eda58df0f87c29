/*
 * Formats lookup-list entries for the course and class search: a Course shows its code, a
 * CourseClass its unique code, null an empty string and the new-object placeholder "New...". Any
 * other type throws.
 */
package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;
import ish.view.components.clairvoyance.ClairvoyanceNewObjectPlaceholder;

import java.text.SimpleDateFormat;

import javax.swing.ListCellRenderer;

public class ClairvoyanceQEClassListRenderer extends ClairvoyanceListRenderer implements ListCellRenderer<Object> {
	private static final long serialVersionUID = 1L;
	
	private static SimpleDateFormat birthdateFormatter = new SimpleDateFormat("d MMM yyyy"); 


	public ClairvoyanceQEClassListRenderer(ClairvoyanceField field, String text) {
		super(field, text);
	}


	@Override
	protected String formatString(Object object) {
		// Unlike the contact renderer's loading text, a null entry shows as empty.
		if (object == null) {
			return "";
		} else if (object instanceof ClairvoyanceNewObjectPlaceholder) {
			return "New...";
		} else {
            if (object instanceof Course) {
                return ((Course)object).getCode();
            } else if (object instanceof CourseClass) {
                return ((CourseClass)object).getUniqueCode();
            } else {
                // Other objects throw, so the list model must supply only Course or CourseClass
                // records besides the placeholder.
                throw new IllegalStateException("the contact list renderer cannot work with " + object);
            }
        }
	}

	
	@Override
	protected String formatString(Object object, boolean isSelected) {
		if (object == null || object instanceof ClairvoyanceNewObjectPlaceholder) {
			return formatString(object);
		} else {
			if (!isSelected) {
				return formatString(object);
			} else {
                StringBuffer stringBuffer = new StringBuffer("<html><body>" + formatString(object));

				// Selected entries return the same plain code as unselected ones; no HTML detail
				// is added for courses or classes.
				if (object instanceof Course) {
					return ((Course) object).getCode();
				} else if (object instanceof CourseClass) {
					return ((CourseClass) object).getUniqueCode();
				} else {
					throw new IllegalStateException(
							"the contact list renderer cannot work with "
									+ object);
				}
			}
		}
	}
}

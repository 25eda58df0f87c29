/*
 * Container that builds one labelled text field per custom field type, each keyed "custom_field_"
 * plus the type's name. The fields have a fixed width and sit in a GroupLayout grid, three to a
 * row. A new horizontal sequence and a new vertical parallel group are opened each time a row
 * fills.
 */
package ish.view.components;

import ish.event.CustomComponentListener;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CustomFieldType;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

/**
 * Container with a text field for each custom field type, laid out in rows.
 */
public class CustomFieldsContainer extends CustomComponent {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CustomFieldsContainer.class);
	/**
	 * Fields per row; with seven types the rows hold three, three and one field.
	 */
	private static int NUMBER_OF_FIELDS_IN_ROW = 3;
	

	public CustomFieldsContainer() {
		super();
		
		setIsContainer(true);
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);


		List<CustomFieldType> allCustomfieldTypes = CustomFieldType.getTypes(ContextManager.getSharedContext());

		// Horizontally the rows sit in parallel and each row is a sequence; vertically the rows
		// follow one another and a row's fields share one line.
		GroupLayout.ParallelGroup hParentGroup = layout.createParallelGroup();
		GroupLayout.SequentialGroup vParentGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		GroupLayout.ParallelGroup vGroup = layout.createParallelGroup();

		hParentGroup.add(hGroup);
		vParentGroup.add(vGroup);

		int counter = 0;
		for (CustomFieldType type : allCustomfieldTypes) {

			if (counter == NUMBER_OF_FIELDS_IN_ROW) {
				counter = 0;
				hGroup = layout.createSequentialGroup();
				vGroup = layout.createParallelGroup();

				hParentGroup.add(hGroup);
				vParentGroup.add(vGroup);
			} else if (counter != 0) {
				// A fixed 8-pixel gap goes before every field except the first in a row.
				hGroup.add(8, 8, 8);
			}

			TextFieldWithLabel customFieldWidget = new TextFieldWithLabel();
			customFieldWidget.setPropertyKey("custom_field_" + type.getName());
			customFieldWidget.setLabelText(type.getName());

			hGroup.add(customFieldWidget, 200, 200, 200);
			vGroup.add(customFieldWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);

			counter++;
		}
		

		layout.setHorizontalGroup(hParentGroup);
		layout.setVerticalGroup(vParentGroup);

	}
	
	@Override
	public synchronized void setCustomComponentListener(CustomComponentListener controller) {
		super.setCustomComponentListener(controller);
	}
}

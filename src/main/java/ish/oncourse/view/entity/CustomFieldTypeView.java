/*
 * Builds a form with a name field and a mandatory checkbox on one row, a default-value field below
 * them, and a message label at the bottom, each tagged with a property key; the controller is only
 * handed to the ViewPanel constructor.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.EditController;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.border.EmptyBorder;

import org.jdesktop.layout.GroupLayout;

public class CustomFieldTypeView extends ViewPanel
{
	private static final long serialVersionUID = 1L;
	
	public CustomFieldTypeView(EditController<?> aController)
	{
		super(aController);
		
		setBorder(new EmptyBorder(10, 20, 20, 20));
		
		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setPropertyKey("name");
		name.setLabelText("Name");
		
		TextFieldWithLabel defaultValue = new TextFieldWithLabel();
		defaultValue.setPropertyKey("defaultValue");
		defaultValue.setLabelText("Default value");
		
		CheckBox isMandatory = new CheckBox();
		isMandatory.setPropertyKey("isMandatory");
		isMandatory.setLabelText("Is mandatory");
		isMandatory.setBorder(new EmptyBorder(0, 0, 5, 0)); // hack to align checkbox with name textfield
		
		LabelComponent message = new LabelComponent();
		message.setPropertyKey("message");
		// The message label copies the name field's font so both render in the same typeface.
		message.setFont(name.getFont());
		
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup()
				.add(layout.createSequentialGroup()
						.add(name)
						.add(8, 8, 8)
						.add(isMandatory, 120, 120, 120))
				.add(defaultValue, 350, 350, Short.MAX_VALUE)
				.add(message));
		// Vertically only the message can take extra height, since its maximum is Short.MAX_VALUE;
		// the name row aligns its two components on their leading edge.
		layout.setVerticalGroup(
				layout.createSequentialGroup()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(name)
					.add(isMandatory))
				.add(defaultValue)
				.add(message, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	}
}

/*
 * Small form for testing directory user access: a title, user name and password fields side by
 * side, and Test and Close buttons. No listeners are attached in this class. Every field and
 * button is set up only with a property key and a label, and the controller passed to the
 * constructor goes straight to ViewPanel.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.preference.LdapUserAccessTestController;
import ish.view.components.Button;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import org.jdesktop.layout.GroupLayout;

public class LdapUserAccessTestView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public LdapUserAccessTestView(LdapUserAccessTestController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		Label label1 = new Label();
		TextFieldWithLabel textFieldWithLabel1 = new TextFieldWithLabel();
		TextFieldWithLabel textFieldWithLabel2 = new TextFieldWithLabel();
		Button testButton = new Button();
		Button buttonClose = new Button();

		//---- label1 ----
		label1.setText("Test user access");

		//---- textFieldWithLabel1 ----
        textFieldWithLabel1.setPropertyKey("username");
		textFieldWithLabel1.setLabelText("User name");

		//---- textFieldWithLabel2 ----
        textFieldWithLabel2.setPropertyKey("password");
		textFieldWithLabel2.setLabelText("Password");

		// The buttons get property keys just like the input fields; these keys are the only action
		// wiring that appears in this class.
		testButton.setPropertyKey("testAction");
		testButton.setLabelText("Test");
        buttonClose.setPropertyKey("CONTROL_PANEL_CANCEL_PROPERTY");
		buttonClose.setLabelText("Close");
		
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally, everything sits between 20 px margins: the title on its own, the two
		// fields in a row 8 px apart, and the two buttons after an 80 px indent.
		layout.setHorizontalGroup(
			layout.createSequentialGroup()
				.add(20, 20, 20)
				.add(layout.createParallelGroup()
					.add(label1)
					.add(layout.createSequentialGroup()
						.add(textFieldWithLabel1)
						.add(8, 8, 8)
						.add(textFieldWithLabel2))
					.add(layout.createSequentialGroup()
						.add(80, 80, 80)
						.add(testButton)
						.add(buttonClose)))
				.add(20, 20, 20)
		);
		// Vertically, the title, fields and buttons are held at their preferred heights. The
		// 0-to-unbounded gap between the fields and the buttons takes all extra height, pushing
		// the button row to the bottom while the title and fields stay at the top.
		layout.setVerticalGroup(
			layout.createSequentialGroup()
				.addContainerGap()
				.add(label1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(layout.createParallelGroup()
					.add(textFieldWithLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(textFieldWithLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.add(0, 0, Short.MAX_VALUE)
				.add(layout.createParallelGroup()
					.add(testButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(buttonClose, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap()
		);
	}
}

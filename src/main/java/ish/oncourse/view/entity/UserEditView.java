/*
 * Builds the user editor as a tabbed panel that fills the view. The General tab holds login,
 * password, names, email, default administration centre, the active and admin flags, role and a
 * read-only last-login time. The Created messages tab lists the user's messages. Every component
 * carries a property key naming the value it shows, and the General tab uses SwingLayout's
 * GroupLayout with fixed 8-pixel gaps between paired fields.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Message;
import ish.oncourse.controller.entity.UserEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class UserEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private CheckBox isActive;
	private CheckBox adminCheckBox;
	private PasswordFieldWithLabel password;
	private TextFieldWithLabel login;
	private TextFieldWithLabel firstName;
	private TextFieldWithLabel lastName;
	private TextFieldWithLabel lastLoggedIn;
	private TextFieldWithLabel email;
	private ComboBox defaultAdminSite;
	private ComboBox role;
	private SubrecordList<Message> messages;

	public UserEditView(UserEditController controller) {
		super(controller);
		// BorderLayout is set before initComponents, so the tabbed panel added at CENTER takes all
		// of the view's space.
		setLayout(new BorderLayout());
		initComponents();
	}

	private void initComponents() {

		TabbedPanel tabbedPanel = new TabbedPanel();
		add(tabbedPanel, BorderLayout.CENTER);

		JPanel generalPanel = new JPanel();
		GroupLayout generalLayout = new GroupLayout(generalPanel);
		generalPanel.setLayout(generalLayout);

		login = new TextFieldWithLabel();
		firstName = new TextFieldWithLabel();
		lastName = new TextFieldWithLabel();
		lastLoggedIn = new TextFieldWithLabel();
		password = new PasswordFieldWithLabel();
		email = new TextFieldWithLabel();
		defaultAdminSite = new ComboBox();

		defaultAdminSite.setPropertyKey("defaultAdministrationCentre");
		defaultAdminSite.setLabelText("Default administration centre");

		email.setPropertyKey("email");
		email.setLabelText("Email");

		isActive = new CheckBox();
		isActive.setLabelText("Active");
		isActive.setPropertyKey("isActive");

		adminCheckBox = new CheckBox();
		adminCheckBox.setLabelText("Admin");
		adminCheckBox.setPropertyKey("isAdmin");

		role = new ComboBox();
		role.setPropertyKey("current_role");
		role.setLabelText("Role");

		login.setLabelText("Login");
		login.setPropertyKey("login");

		firstName.setLabelText("First name");
		firstName.setPropertyKey("firstName");

		lastName.setLabelText("Last name");
		lastName.setPropertyKey("lastName");

		lastLoggedIn.setEditable(false);
		lastLoggedIn.setLabelText("Last logged in");
		lastLoggedIn.setPropertyKey("lastLoginOn");

		password.setLabelText("Password");
		password.setPropertyKey("cleartextpassword");

		// Horizontally, login/password, first/last name, active/last login and admin/role each
		// form a row of two with an 8-pixel gap, while email and the default centre stand alone.
		// All rows share one parallel column between container gaps.
		generalLayout.setHorizontalGroup(generalLayout.createSequentialGroup().addContainerGap().add(
				generalLayout.createParallelGroup().add(
						generalLayout.createSequentialGroup().add(login).add(8, 8, 8).add(password))
						.add(generalLayout.createSequentialGroup().add(firstName).add(8, 8, 8).add(
								lastName)).add(email).add(defaultAdminSite).add(
								generalLayout.createSequentialGroup().add(isActive).add(8, 8, 8).add(
										lastLoggedIn)).add(
								generalLayout.createSequentialGroup().add(adminCheckBox).add(8, 8, 8)
										.add(role))).addContainerGap());

		// On-screen order comes from this vertical group, not the horizontal one, so the default
		// administration centre appears above email even though email is listed first
		// horizontally. GroupLayout needs every component in both groups, and each one here is in
		// both.
		generalLayout.setVerticalGroup(generalLayout.createSequentialGroup().addContainerGap().add(
				generalLayout.createParallelGroup().add(login).add(password)).add(
				generalLayout.createParallelGroup().add(firstName).add(lastName)).add(
				defaultAdminSite).add(email).add(
				generalLayout.createParallelGroup().add(isActive).add(lastLoggedIn)).add(
				generalLayout.createParallelGroup().add(adminCheckBox).add(role)).addContainerGap());

		tabbedPanel.add(generalPanel, "General");

		// Columns appear in the order they are added: creation time first, then description.
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(
				Message.class);
		columnModel.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		columnModel.addColumn(new PersistentObjectTableColumn("short_desc", "Description"));

		// Both the add and remove actions are passed as null. The list is keyed to the
		// createdMessages property and uses the two-column Message table model.
		messages = new SubrecordList<Message>();
		messages.setObjectClass(Message.class);
		messages.setAddButtonAction(null);
		messages.setRemoveButtonAction(null);
		messages.setTableModel(new PersistentObjectTableModel<Message>(columnModel));
		messages.setPropertyKey("createdMessages");

		tabbedPanel.add(messages, "Created messages");

	}
}

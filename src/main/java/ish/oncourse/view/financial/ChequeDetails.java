/*
 * Groups three labelled text fields for a cheque's bank, branch and drawer into one container
 * component registered under CHEQUE_DETAILS_PROP, with each field bound by its own property key.
 * The constructor marks the component as a container and sets its key before initComponents builds
 * the fields and a GroupLayout. That layout places bank and branch side by side above a full-width
 * drawer field.
 */
package ish.oncourse.view.financial;

import ish.view.components.CustomComponent;

public class ChequeDetails extends CustomComponent {
	private static final long serialVersionUID = 1L;


	private ish.view.components.TextFieldWithLabel chequeBankField;
	private ish.view.components.TextFieldWithLabel chequeBranchField;
	private ish.view.components.TextFieldWithLabel chequeDrawerField;


	/**
	 * Public so other code can refer to this component by the same key it registers with in the
	 * constructor.
	 */
	public static final String CHEQUE_DETAILS_PROP = "cheque_details_property";
	public ChequeDetails() {
		// Both calls come before initComponents, so the container flag and key are already set
		// when the child fields are created.
		setIsContainer(true);
		setPropertyKey(CHEQUE_DETAILS_PROP);

		initComponents();
	}
	
	private void initComponents() {

		chequeBranchField = new ish.view.components.TextFieldWithLabel();
		chequeDrawerField = new ish.view.components.TextFieldWithLabel();
		chequeBankField = new ish.view.components.TextFieldWithLabel();

		chequeBranchField.setLabelText("Cheque branch");
		chequeBranchField.setPropertyKey("chequeBranch");

		chequeDrawerField.setLabelText("Cheque drawer");
		chequeDrawerField.setPropertyKey("chequeDrawer");

		chequeBankField.setLabelText("Cheque bank");
		chequeBankField.setPropertyKey("chequeBank");

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		setLayout(layout);
		// Horizontally, the bank field is fixed at 148 pixels, followed by an 8 pixel gap, and the
		// branch field takes the rest. The drawer field starts at 221 pixels and can grow to
		// Short.MAX_VALUE, so on a 400 pixel wide row the branch field gets what remains after 148
		// + 8 and the container gaps.
		layout.setHorizontalGroup(
						layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(layout.createSequentialGroup()
														.addContainerGap()
														.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																		.add(chequeDrawerField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE)
																		.add(layout.createSequentialGroup()
																						.add(chequeBankField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 148, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																						.add(8, 8, 8)
																						.add(chequeBranchField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
														.addContainerGap())
		);
		// Vertically, bank and branch share the first row at preferred height, with a related gap
		// before the drawer row. The final 0,0,0 gap leaves no space below the drawer, and there
		// is no top container gap either.
		layout.setVerticalGroup(
						layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(layout.createSequentialGroup()
														.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																		.add(chequeBankField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																		.add(chequeBranchField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(chequeDrawerField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(0, 0, 0))
		);
	}

}

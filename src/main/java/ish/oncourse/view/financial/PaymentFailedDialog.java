/*
 * Panel that displays a caller-supplied message above Cancel, Edit and Save buttons, and closes as
 * a sheet on the edit controller's frame. Every button first calls
 * controller.getFrame().removeSheet(). Cancel then calls cancelEditRecord(false), and Edit does
 * nothing more. Save calls savePaymentQueued() when the controller is a QEController and otherwise
 * only closes the sheet.
 */
package ish.oncourse.view.financial;

import ish.oncourse.cayenne.Invoice;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.QEController;
import ish.view.StyleManager;

import javax.swing.JPanel;

public class PaymentFailedDialog extends JPanel {
	private static final long serialVersionUID = 1L;

	private javax.swing.JButton bCancel;
	private javax.swing.JButton bEdit;
	private javax.swing.JButton bSave;
	private javax.swing.JPanel jPanel1;
	private ish.view.components.Label message;

	/**
	 * All button handlers reach the frame and the edit state through this controller.
	 */
	private EditController<Invoice> controller;

	public PaymentFailedDialog(EditController<Invoice> controller, String message) {
		this.controller = controller;
		
		initComponents();

		// Must follow initComponents, which creates the label; before that call this.message is
		// still null. The caller's text is placed between HTML tags without change.
		this.message.setText("<HTML>" + message + "</HTML>");
	}
	private void initComponents() {

		jPanel1 = new javax.swing.JPanel();
		message = new ish.view.components.Label();
		bSave = new javax.swing.JButton();
		bEdit = new javax.swing.JButton();
		bCancel = new javax.swing.JButton();

		message.setFont(StyleManager.EntryFieldFont);
		bSave.setText("Save");
		bSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				bSaveActionPerformed(evt);
			}
		});

		bEdit.setText("Edit");
		bEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				bEditActionPerformed(evt);
			}
		});

		bCancel.setText("Cancel");
		bCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				bCancelActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally, the message is indented 15 pixels and starts at 368 pixels wide, growing
		// with the panel. In the button row, Cancel sits at the left, and a stretchable gap with a
		// preferred size of 135 pixels separates it from Edit and Save at the right.
		jPanel1Layout.setHorizontalGroup(
						jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
														.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
																		.add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
																						.add(15, 15, 15)
																						.add(message, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE))
																		.add(jPanel1Layout.createSequentialGroup()
																						.addContainerGap()
																						.add(bCancel)
																						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 135, Short.MAX_VALUE)
																						.add(bEdit)
																						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																						.add(bSave)))
														.addContainerGap())
		);
		// Vertically, the message starts at 239 pixels and takes any extra height, while the three
		// buttons share one baseline-aligned row beneath it.
		jPanel1Layout.setVerticalGroup(
						jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
														.addContainerGap()
														.add(message, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
																		.add(bSave)
																		.add(bEdit)
																		.add(bCancel))
														.addContainerGap())
		);

		// A 400 by 300 pixel minimum keeps room for the message and the button row.
		setMinimumSize(new java.awt.Dimension(400, 300));
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		setLayout(layout);
		// The inner panel fills the outer one in both directions, so all resizing passes to the
		// inner layout.
		layout.setHorizontalGroup(
						layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
						layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
	}

	/**
	 * The sheet is removed before the edit is cancelled, so the frame no longer shows this panel
	 * when cancelEditRecord(false) runs.
	 */
	private void bCancelActionPerformed(java.awt.event.ActionEvent evt) {
		(controller.getFrame()).removeSheet();
		controller.cancelEditRecord(false);
	}

	/**
	 * Only closes the sheet, leaving the record open in the controller for further changes.
	 */
	private void bEditActionPerformed(java.awt.event.ActionEvent evt) {
		(controller.getFrame()).removeSheet();
	}

	private void bSaveActionPerformed(java.awt.event.ActionEvent evt) {
		(controller.getFrame()).removeSheet();
		// For any controller that is not a QEController, Save only closes the sheet and nothing is
		// queued.
		if (controller instanceof QEController) {
			((QEController) controller).savePaymentQueued();
		}
	}

}

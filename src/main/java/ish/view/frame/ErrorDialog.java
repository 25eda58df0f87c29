/*
 * Builds a modal, undecorated, always-on-top dialog that asks the user for an email address and a
 * problem description after an error, then hands the outcome to the Log4jErrorAppenderClient given
 * to the constructor. Both text fields report every edit to this dialog as their DocumentListener,
 * and each edit goes through handleDataChange, which enables Send only while both fields hold
 * text. Send and Cancel each dispose the dialog first and then call back into the appender, with
 * dialogReturnOK receiving the two texts and dialogReturnCancel receiving nothing. Showing or
 * hiding is ignored entirely while the application reports that it is quitting.
 */
package ish.view.frame;

import ish.oncourse.AngelApp;
import ish.oncourse.controller.LoginController;
import ish.util.Log4jErrorAppenderClient;
import ish.view.StyleManager;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Registers itself on the email and description documents, so inserts, removals and attribute
 * changes in either field all end in the same enable check for Send.
 */
public class ErrorDialog extends JDialog implements DocumentListener {

	private static final long serialVersionUID = 1L;

	private JButton bCancel;

	private JButton bOk;

	private JTextArea descriptionText;

	private JTextField emailField;

	private JLabel emailInstructionsLabel;

	private JLabel emailLabel;

	private JLabel instructionsLabel;

	private JPanel mainPanel;

	private JLabel notesLabel;

	private JScrollPane scrollPane;

	private JLabel title;

	// appender call-back
	Log4jErrorAppenderClient appender;

	/** Creates new form ErrorDialog */
	public ErrorDialog(Log4jErrorAppenderClient appender) {
		super();

		// Kept so the Send and Cancel handlers can report the result back; nothing in construction
		// or layout uses it.
		this.appender = appender;

		initComponents();

		// Together with setModal and setUndecorated in initComponents, this keeps the borderless
		// dialog above other windows while it blocks input to them.
		setAlwaysOnTop(true);

		// the Send button is triggered by Enter
		getRootPane().setDefaultButton(bOk);

		// Gives the dialog a fixed component name, so it can be found by name rather than by
		// reference.
		setName("errorDialog");
	}

	@Override
	public void setVisible(final boolean b) {
		// Both setVisible(true) and setVisible(false) are skipped while quitting, so a caller
		// hiding the dialog during shutdown has no effect either.
		if (!AngelApp.application().isQuitting()) {
			super.setVisible(b);
			if (b) {
				toFront();
			}
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		bOk = new javax.swing.JButton();
		bOk.setSelected(true);
		title = new javax.swing.JLabel();
		title.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 12));
		title.setText("An error has occured in onCourse.");
		bCancel = new javax.swing.JButton();
		instructionsLabel = new javax.swing.JLabel();
		instructionsLabel.setVerticalAlignment(SwingConstants.TOP);
		emailField = new javax.swing.JTextField();
		emailLabel = new javax.swing.JLabel();
		notesLabel = new javax.swing.JLabel();

		// Closing the window disposes it instead of hiding it, which matches what both button
		// handlers do before they call back.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		// With no title bar there is no window close control, so the two buttons are the intended
		// way out; the red line border on mainPanel marks the dialog's edge instead.
		setUndecorated(true);

		mainPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 0, 0), 1));

		bOk.setText("Send");
		bOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				bOkActionPerformed(evt);
			}
		});
		// Send starts disabled, and only handleDataChange can turn it on.
		bOk.setEnabled(false);

		bCancel.setText("Cancel");
		bCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				bCancelActionPerformed(evt);
			}
		});

		instructionsLabel.setFont(StyleManager.LabelFont);
		instructionsLabel
				.setText("<html>To help ish engineers locate the source of the problem, please provide details of what you were doing when this error occurred.</html>");

		emailField.setFont(StyleManager.EntryFieldFont);
		// The listener is registered before the email is prefilled, so the setText below fires
		// insertUpdate; at that moment descriptionText is still null, and the null guard in
		// handleDataChange keeps Send disabled.
		emailField.getDocument().addDocumentListener(this);
		// Prefills the address only when a user is logged in and has a non-empty email, so the
		// user then only has to type a description to enable Send.
		if (LoginController.getCurrentUser() != null) {
			String email = LoginController.getCurrentUser().getEmail();
			if (email != null && email.length() > 0) {
				emailField.setText(email);
			}
		}

		emailLabel.setFont(StyleManager.LabelFont);
		emailLabel.setText("Your email address");

		notesLabel.setFont(StyleManager.LabelFont);
		notesLabel.setText("Problem description");

		emailInstructionsLabel = new javax.swing.JLabel();
		emailInstructionsLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		emailInstructionsLabel.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 12));
		emailInstructionsLabel
				.setText("<html>In some cases we would like to contact you to obtain further information or to notify you of workarounds or fixes.</html>");

		descriptionText = new JTextArea();
		scrollPane = new JScrollPane(descriptionText);
		descriptionText.getDocument().addDocumentListener(this);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		// The outer layout just fills the content pane with mainPanel, starting at 500 by 375 and
		// free to grow.
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(mainPanel,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(mainPanel,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE));

		org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(
						mainPanelLayout
								.createSequentialGroup()
								.add(20, 20, 20)
								.add(
										mainPanelLayout
												.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
												.add(
														mainPanelLayout.createSequentialGroup().add(bCancel).addPreferredGap(
																org.jdesktop.layout.LayoutStyle.RELATED).add(bOk))
												.add(
														mainPanelLayout
																.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
																.add(org.jdesktop.layout.GroupLayout.LEADING, emailInstructionsLabel,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, emailLabel,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, scrollPane,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, notesLabel,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, title,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, emailField,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 248,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, instructionsLabel,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)))
								.addContainerGap()));
		// Stacks, from top to bottom: the title, the instructions, the description area, its
		// label, a 16 px gap, the email instructions, the email field, its label, then Cancel and
		// Send on one baseline; each label sits below the field it names.
		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				mainPanelLayout.createSequentialGroup().add(20, 20, 20).add(title).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(instructionsLabel,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(scrollPane,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE).add(notesLabel).add(16, 16, 16)
						.add(emailInstructionsLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 48,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED).add(emailField,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(emailLabel).add(10, 10, 10).add(
								mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(bCancel).add(bOk))
						.addContainerGap()));
		mainPanel.setLayout(mainPanelLayout);

		getContentPane().setLayout(layout);

		// Sizes the dialog to the preferred sizes from both layouts before it is first shown.
		pack();
	}

	/**
	 * Shut down the dialog and notify the calling code that sending was cancelled.
	 */
	private void bCancelActionPerformed(final java.awt.event.ActionEvent evt) {
		// Disposes before the callback, so the appender always runs with the dialog already gone.
		dispose();

		appender.dialogReturnCancel();
	}

	/**
	 * Shut down the dialog and return the email address and description entered to the calling code.
	 */
	private void bOkActionPerformed(final java.awt.event.ActionEvent evt) {
		dispose();

		// The texts are passed exactly as typed, without trimming, so a field holding only spaces
		// still counts as filled in.
		appender.dialogReturnOK(emailField.getText(), descriptionText.getText());
	}

	/**
	 * DocumentListener callback.
	 */
	public void changedUpdate(final DocumentEvent e) {
		handleDataChange();
	}

	/**
	 * DocumentListener callback.
	 */
	public void insertUpdate(final DocumentEvent e) {
		handleDataChange();
	}

	/**
	 * DocumentListener callback.
	 */
	public void removeUpdate(final DocumentEvent e) {
		handleDataChange();
	}

	private void handleDataChange() {
		// Guards against events fired while initComponents is still building the fields, as with
		// the email prefill above.
		if (bOk != null && emailField != null && descriptionText != null) {
			bOk.setEnabled(emailField.getText() != null && emailField.getText().length() > 0
					&& descriptionText.getText() != null && descriptionText.getText().length() > 0);
		}
	}
}

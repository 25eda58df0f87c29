/*
 * Builds an undecorated, fixed-size login window and forwards user actions to the controller.
 * initComponents lays out the logo, login and password fields, error label, throbber and buttons,
 * plus an advanced panel with host, port, SSL and find-server controls. The constructor then hides
 * the advanced panel and throbber and clears the error text. Login, find-server and port typing
 * call attemptLogin, findServer and canLogin on the LoginController. Quit and Escape both call the
 * application's handleQuit.
 */
package ish.view.frame;

import ish.oncourse.AngelApp;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.frame.CommonFrame;
import ish.view.StyleManager;
import ish.view.ViewUtils;
import ish.view.components.CheckBox;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.TextFieldWithLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class Login extends CommonFrame {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(Login.class);

	/**
	 * Held weakly, so this frame does not keep the controller alive; get() returns null once
	 * nothing else holds it.
	 */
	private WeakReference<ViewController> parentController;

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JToggleButton advancedButton;
	/**
	 * initComponents gives it placeholder text, which the constructor clears through
	 * setErrorMessage("").
	 */
	private JLabel errorMessage;
	private JPanel expertViewPanel;
	private JButton findServerButton;
	private TextFieldWithLabel hostEntry;
	private JLabel lLogo;
	private JButton loginButton;
	private TextFieldWithLabel loginEntry;
	private JPanel loginPanel;
	private JLabel loginThrobber;
	private PasswordFieldWithLabel passwordFieldWithLabel1;
	private TextFieldWithLabel portEntry;
	private CheckBox sslCBox;
	private JButton quitButton;

	// End of variables declaration//GEN-END:variables

	public Login(LoginController controller) {
		logger.debug("Login <init>");

		// The controller is stored before the widgets are built, so any listener that fires
		// afterwards can reach it.
		setParentController(controller);
		initComponents();
		// The content panel uses hidemode 3, so this hidden panel takes no layout space until
		// showExpertPanel(true).
		expertViewPanel.setVisible(false);
		this.showLoginThrobber(false);
		this.setErrorMessage("");

		// WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus sits in this window, not only on
		// the Quit button; it runs the same quit as the button.
		this.quitButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "quit");
		this.quitButton.getActionMap().put("quit", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent action) {
				AngelApp.application().handleQuit();
			}
		});

		// Enter in any field presses Login through the root pane's default button.
		this.getRootPane().setDefaultButton(loginButton);

		if (this.getJMenuBar() != null) {
			this.getJMenuBar().setEnabled(false);
		}

		// The password field gets first focus, since the login field is the one more likely to be
		// filled in already.
		this.passwordFieldWithLabel1.requestFocusInWindow();
	}

	/**
	 * Left empty on purpose, so this window never gets a menu bar through this method.
	 */
	@Override
	public void setJMenuBar(final JMenuBar menuBar) {

	}

	/**
	 * Registers the custom listeners of this frame with the parent controller.
	 */
	public final synchronized void intializeCustomComponents() {
		// Needs the controller to still be reachable through the weak reference.
		ViewUtils.registerCustomListeners(this, this.getParentController());
	}

	public ViewController getParentController() {
		return this.parentController.get();
	}

	private void setParentController(ViewController contoller) {
		// A null controller is rejected here, so the weak reference always starts out pointing at
		// a live object.
		if (contoller == null) {
			throw new RuntimeException("Controller cannot be null");
		}

		this.parentController = new WeakReference<ViewController>(contoller);
	}

	/**
	 * Also sets the toggle, so callers outside the button keep it in step. The frame is repacked
	 * only once it reports itself packed, which resizes the window to fit the shown or hidden
	 * panel.
	 */
	public void showExpertPanel(boolean show) {
		this.expertViewPanel.setVisible(show);
		this.advancedButton.setSelected(show);

		if (this.isPacked()) {
			this.pack();
		}
	}

	public void setErrorMessage(String errorMessage) {
		// Null or empty clears the label. Any other text is wrapped as HTML, for example "Bad
		// password" becomes "<HTML>Bad password</HTML>", so the label can wrap it within its
		// column.
		if (errorMessage == null || errorMessage.length() == 0) {
			this.errorMessage.setText("");
		} else {
			// sort of a hack - giving priority to error message
			this.showLoginThrobber(false);

			this.errorMessage.setText("<HTML>" + errorMessage + "</HTML>");
		}
	}

	public void showLoginThrobber(boolean show) {
		this.loginThrobber.setVisible(show);
	}

	/**
	 * Initialize frame's form components.
	 * 
	 */
	private void initComponents() {
		this.loginPanel = new JPanel();
		this.quitButton = new JButton();
		this.loginButton = new JButton();
		this.advancedButton = new JToggleButton();
		this.lLogo = new JLabel();
		this.loginEntry = new TextFieldWithLabel();
		this.passwordFieldWithLabel1 = new PasswordFieldWithLabel();
		this.errorMessage = new JLabel();
		this.loginThrobber = new JLabel();
		this.expertViewPanel = new JPanel();
		this.hostEntry = new TextFieldWithLabel();
		this.portEntry = new TextFieldWithLabel();
		this.sslCBox = new CheckBox();
		this.findServerButton = new JButton();

		setTitle("onCourse login");
		setName("loginFrame");
		setResizable(false);
		// setUndecorated must come before the frame becomes displayable. The pack() at the end of
		// this method makes it displayable, so this call has to stay before that.
		setUndecorated(true);

		this.quitButton.setText("Quit");
		this.quitButton.setOpaque(false);

		this.quitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				quitButtonActionPerformed(evt);
			}
		});

		this.loginButton.setMnemonic(KeyEvent.VK_ENTER);
		this.loginButton.setText("Login");
		this.loginButton.setOpaque(false);

		this.loginButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				loginButtonActionPerformed(evt);
			}
		});

		this.advancedButton.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_right.png"));
		this.advancedButton.setText("Advanced");
		this.advancedButton.setBorderPainted(false);
		this.advancedButton.setContentAreaFilled(false);
		this.advancedButton.setFocusable(false);
		this.advancedButton.setIconTextGap(8);
		this.advancedButton.setOpaque(false);
		this.advancedButton.setSelectedIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));

		this.advancedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				advancedButtonActionPerformed(evt);
			}
		});

		this.lLogo.setIcon(ResourcesUtil.imageIcon("/resources/images/onCourse.png"));

		this.loginEntry.setLabelText("Login");
		this.loginEntry.setPropertyKey("user");
		this.loginEntry.setSelectAllOnFocus(true);

		this.passwordFieldWithLabel1.setLabelText("Password");
		this.passwordFieldWithLabel1.setPropertyKey("password");

		this.errorMessage.setFont(StyleManager.SubHeadFont);
		this.errorMessage.setForeground(new java.awt.Color(204, 0, 51));
		this.errorMessage.setText("Error message");
		this.errorMessage.setVerticalAlignment(SwingConstants.TOP);

		this.loginThrobber.setFont(StyleManager.LabelFont);
		this.loginThrobber.setIcon(ResourcesUtil.imageIcon("/resources/images/throbber.gif"));
		this.loginThrobber.setText("Contacting server...");

		this.expertViewPanel.setAlignmentY(1.0F);

		this.hostEntry.setLabelText("Host");
		this.hostEntry.setPropertyKey("host");

		this.portEntry.setLabelText("Port");
		this.portEntry.setPropertyKey("port");

		// Every key typed in the port field asks the controller whether login is possible.
		this.portEntry.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(final java.awt.event.KeyEvent evt) {
				loginButtonHandler(evt);
			}
		});

		this.sslCBox.setLabelText("Secure connection (SSL)");
		this.sslCBox.setPropertyKey("ssl");

		this.findServerButton.setMnemonic(KeyEvent.VK_ENTER);
		this.findServerButton.setText("Find server");
		this.findServerButton.setOpaque(false);
		this.findServerButton.setFocusable(false);
		this.findServerButton.setIconTextGap(8);

		this.findServerButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				findServerButtonActionPerformed(evt);
			}
		});

		// Two columns, the second fixed at 200 pixels. The logo spans the first four rows: login,
		// password, error and throbber. A push gap then sends the Advanced, Quit and Login row to
		// the bottom.
		this.loginPanel.setLayout(new MigLayout("wrap 2", "[fill]15[fill, 200:200:200]", "[][][][]push[]"));

		this.loginPanel.add(this.lLogo, "spany 4");
		this.loginPanel.add(this.loginEntry);
		this.loginPanel.add(this.passwordFieldWithLabel1);
		this.loginPanel.add(this.errorMessage);
		this.loginPanel.add(this.loginThrobber);
		this.loginPanel.add(this.advancedButton, "align left");
		// split 2 places Quit and Login side by side in the second column.
		this.loginPanel.add(this.quitButton, "split 2");
		this.loginPanel.add(this.loginButton);

		final JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel);

		// hidemode 3 lets the advanced panel collapse fully when it is hidden.
		contentPanel.setLayout(new MigLayout("wrap 1, hidemode 3", "[fill]"));

		contentPanel.add(this.loginPanel, BorderLayout.NORTH);

		this.expertViewPanel.setLayout(new MigLayout("wrap 2", "[fill, grow][fill]", "push[][]"));
		this.expertViewPanel.add(this.hostEntry);
		this.expertViewPanel.add(this.portEntry);
		this.expertViewPanel.add(this.sslCBox);
		this.expertViewPanel.add(this.findServerButton);

		contentPanel.add(this.expertViewPanel, BorderLayout.CENTER);

		// Packs while the advanced panel is still visible, because the constructor hides it only
		// after this method returns.
		pack();
	}

	private void findServerButtonActionPerformed(final java.awt.event.ActionEvent evt) {
		((LoginController) getParentController()).findServer();
	}

	/**
	 * Runs on each typed key and ignores the event itself.
	 */
	private void loginButtonHandler(final java.awt.event.KeyEvent evt) {
		((LoginController) getParentController()).canLogin();
	}

	private void advancedButtonActionPerformed(final java.awt.event.ActionEvent evt) {
		// The toggle's new selected state decides whether the advanced panel is shown or hidden.
		this.showExpertPanel(this.advancedButton.isSelected());
	}

	private void loginButtonActionPerformed(final java.awt.event.ActionEvent evt) {
		((LoginController) getParentController()).attemptLogin();
	}

	private void quitButtonActionPerformed(final java.awt.event.ActionEvent evt) {
		AngelApp.application().handleQuit();
	}
}

/*
 * Builds a Swing panel for accepting license terms: a scrolling column holds the license text
 * label and a confirmation checkbox, and a four-column row below holds the save button, validation
 * label, decline button and agree button. Each control gets a property key, and the EULAController
 * passed in goes to the ViewPanel superclass.
 */
package ish.oncourse.view.frame;

import ish.oncourse.controller.EULAController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class EULAView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(EULAView.class);

	private JButton quitButton;
	private JButton proceedButton;

	public EULAView(EULAController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		setMinimumSize(new Dimension(600, 500));

		JPanel panel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(panel);
		
		// One fixed 500-pixel-wide column: the first row, holding the text, grows from at least
		// 400 pixels, and the second row, holding the checkbox, keeps its natural height.
		panel.setLayout(new MigLayout("wrap 1", "[grow, fill, 500!]",
				"[grow, fill,400:][]"));

		LabelComponent eula = new LabelComponent();
		eula.setPropertyKey("eula_text");

		LabelComponent validation = new LabelComponent();
		validation.setPropertyKey("validation");
		validation.setForeground(StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX);

		CheckBox checkbox = new CheckBox();
		checkbox.setPropertyKey("confirmation");
		checkbox.setLabelText("I agree to the above terms and conditions");

		panel.add(eula);
		panel.add(checkbox);

		// The push gap between the second and third columns moves decline and agree to the right
		// edge and leaves save and the validation label at the left.
		setLayout(new MigLayout("wrap 4", "[fill][fill]push[fill][fill]",
				"[grow, fill]"));

		add(scrollPane, "span 4, growx");

		Button saveButton = new Button();
		saveButton.setLabelText("Save...");
		saveButton.setPropertyKey("save_button");

		Button declineButton = new Button();
		declineButton.setLabelText("Decline");
		declineButton.setPropertyKey("decline_button");

		Button agreeButton = new Button();
		agreeButton.setLabelText("Agree");
		agreeButton.setPropertyKey("agree_button");
		// The agree button starts out not editable.
		agreeButton.setEditable(false);

		add(saveButton);
		add(validation, "w 250!");
		add(declineButton);
		add(agreeButton);
	}
}

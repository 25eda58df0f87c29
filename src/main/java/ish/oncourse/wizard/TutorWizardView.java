/*
 * Builds the tutor step of the setup wizard: title and logo, a tutor explanation, instructions in
 * a scroll pane, a note, a red validation line and a Done button. The controller supplies the
 * instructions and message through keys and takes Done back to the overview only after at least
 * one tutor is saved.
 */
package ish.oncourse.wizard;

import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.Color;

import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * This view represents the panel for the wizard that allows the user to set up
 * their first tutor.
 * 
 * 
 */
public class TutorWizardView extends ViewPanel {
	public TutorWizardView(WizardController controller) {
		super(controller);

		Label titleLabel = new Label();
		Label logoLabel = new Label();
		Label descriptionLabel = new Label();
		Label placeholderLabel = new Label();
		// Red text bound to VALIDATION_KEY; the controller sets it when Done is pressed with no
		// tutor saved and empties it once the step passes.
		LabelComponent validationComponent = new LabelComponent();

		Button okButton = new Button();

		titleLabel.setText("Tutor");
		titleLabel.setFont(StyleManager.SplashVersionFont);
		logoLabel.setIcon(WizardController.iconLogo);
		logoLabel.setText(null);

		descriptionLabel
				.setText("Tutors are a type of contact. They deliver the training to your students and are assigned to classes. ");
		descriptionLabel.setWrap(true);
		descriptionLabel.setFont(StyleManager.EntryFieldFont);

		placeholderLabel.setText("[TODO]No text provided...");
		placeholderLabel.setWrap(true);
		placeholderLabel.setFont(StyleManager.EntryFieldFont);

		validationComponent.setPropertyKey(WizardController.VALIDATION_KEY);
		validationComponent.setFont(StyleManager.EntryFieldFont);
		validationComponent.setForeground(Color.RED);

		LabelComponent instructionsComponent = new LabelComponent();
		// The controller stores the tutor HTML resource under this key during its GUI setup.
		instructionsComponent
				.setPropertyKey(WizardController.TUTOR_INSTRUCTIONS_KEY);
		instructionsComponent.setFont(StyleManager.EntryFieldFont);
		JScrollPane instructionsPane = new JScrollPane(instructionsComponent);

		okButton.setPropertyKey(WizardController.OK_BUTTON_KEY);
		okButton.setLabelText("Done");

		// The first column fills and grows; push places the second column at the right edge. Rows
		// run heading, a 50 pixel gap, description, growing instructions, note, validation and
		// button.
		setLayout(new MigLayout("wrap 2", "[fill, grow]push[]",
				"[]50[][grow,fill][][]"));
		add(titleLabel);
		add(logoLabel);
		add(descriptionLabel, "span 2, w 200:400");
		add(instructionsPane, "span 2");
		add(placeholderLabel, "span 2, w 200:400");
		add(validationComponent);
		add(okButton);

	}

}

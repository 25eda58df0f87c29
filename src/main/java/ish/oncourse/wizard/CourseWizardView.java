/*
 * Builds the course step of the setup wizard as a panel with the same layout as the other step
 * views: title and logo, a course explanation, instructions in a scroll pane, a note, a red
 * validation line and a Done button. Its instructions, message and button action come through
 * WizardController keys, and Done is refused until at least one course is saved.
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
 * This view represents that panel for the wizard that allows the user to set the details for a Course.
 *
 */
public class CourseWizardView extends ViewPanel
{
	public CourseWizardView(WizardController controller)
	{
		super(controller);
		
		Label titleLabel = new Label();
		Label logoLabel = new Label();
		Label descriptionLabel = new Label();
		Label placeholderLabel = new Label();
		LabelComponent validationComponent = new LabelComponent();
		
		Button okButton = new Button();
		
		titleLabel.setText("Course");
		titleLabel.setFont(StyleManager.SplashVersionFont);
		logoLabel.setIcon(WizardController.iconLogo);
		logoLabel.setText(null);
		
		descriptionLabel.setText("Courses are the description of the products, or training programs, you offer. Courses can have many instances of classes.");
		descriptionLabel.setWrap(true);
		descriptionLabel.setFont(StyleManager.EntryFieldFont);
		
		placeholderLabel.setText("[TODO]No text provided...");
		placeholderLabel.setWrap(true);
		placeholderLabel.setFont(StyleManager.EntryFieldFont);

		// The controller writes this key and fires a change event, so the message appears or
		// clears without the panel being rebuilt.
		validationComponent.setPropertyKey(WizardController.VALIDATION_KEY);
		validationComponent.setFont(StyleManager.EntryFieldFont);
		validationComponent.setForeground(Color.RED);

		LabelComponent instructionsComponent = new LabelComponent();
		instructionsComponent.setPropertyKey(WizardController.COURSE_INSTRUCTIONS_KEY);
		instructionsComponent.setFont(StyleManager.EntryFieldFont);
		// The instructions hold the HTML read from the course resource, which can be longer than
		// the panel, hence the scroll pane.
		JScrollPane instructionsPane = new JScrollPane(instructionsComponent);
		
		okButton.setPropertyKey(WizardController.OK_BUTTON_KEY);
		okButton.setLabelText("Done");
		
		// Columns: the first fills and grows, and push moves the second (logo, Done) to the right
		// edge; rows: heading, 50 pixel gap, description, growing instructions, note, validation
		// row.
		setLayout(new MigLayout("wrap 2", "[fill, grow]push[]", "[]50[][grow,fill][][]"));
		add(titleLabel);
		add(logoLabel);
		add(descriptionLabel,"span 2, w 200:400");
		add(instructionsPane,"span 2");
		add(placeholderLabel,"span 2, w 200:400");
		add(validationComponent);
		add(okButton);

	}

}

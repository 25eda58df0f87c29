/*
 * Builds the class step of the setup wizard: a heading with the logo, a fixed explanation,
 * scrollable instructions, a wrapping note, a red validation line and a Done button. Every
 * changing part is tied to a key defined on WizardController, so the panel keeps no state of its
 * own, and the controller returns to the overview on Done only once a class exists.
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
 * This view represents the panel of the wizard that allows the user to set up 
 * their first CourseClass.
 * 
 *
 */
public class CourseClassWizardView extends ViewPanel
{
	public CourseClassWizardView(WizardController controller)
	{
		super(controller);
		
		Label titleLabel = new Label();
		Label logoLabel = new Label();
		Label descriptionLabel = new Label();
		Label placeholderLabel = new Label();
		// Bound to the shared VALIDATION_KEY, which the controller fills when Done is pressed here
		// with no class saved and clears when the step is passed.
		LabelComponent validationComponent = new LabelComponent();
		
		Button okButton = new Button();
		
		titleLabel.setText("Class");
		titleLabel.setFont(StyleManager.SplashVersionFont);
		logoLabel.setIcon(WizardController.iconLogo);
		logoLabel.setText(null);
		
		descriptionLabel.setText("A class is what a student enrols in. A class is an instance of a course, with session times and dates to attend, costs and a tutor.");
		descriptionLabel.setWrap(true);
		descriptionLabel.setFont(StyleManager.EntryFieldFont);
		
		placeholderLabel.setText("[TODO]No text provided...");
		placeholderLabel.setWrap(true);
		placeholderLabel.setFont(StyleManager.EntryFieldFont);

		validationComponent.setPropertyKey(WizardController.VALIDATION_KEY);
		validationComponent.setFont(StyleManager.EntryFieldFont);
		validationComponent.setForeground(Color.RED);

		LabelComponent instructionsComponent = new LabelComponent();
		instructionsComponent.setPropertyKey(WizardController.COURSECLASS_INSTRUCTIONS_KEY);
		instructionsComponent.setFont(StyleManager.EntryFieldFont);
		JScrollPane instructionsPane = new JScrollPane(instructionsComponent);
		
		okButton.setPropertyKey(WizardController.OK_BUTTON_KEY);
		okButton.setLabelText("Done");
		
		// With wrap 2, components fill two columns in the order added: title and logo, then
		// description, instructions and note each spanning both, then validation beside Done; only
		// the instructions row grows.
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

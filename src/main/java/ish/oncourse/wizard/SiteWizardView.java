/*
 * Builds the sites and rooms step of the setup wizard: title and logo, an explanation,
 * instructions loaded by the controller, a note, a red validation line and a Done button. Done is
 * accepted once a site or a room exists; the controller checks both and blocks only when neither
 * is stored.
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

public class SiteWizardView extends ViewPanel
{
	public SiteWizardView(WizardController controller)
	{
		super(controller);
		
		Label titleLabel = new Label();
		Label logoLabel = new Label();
		Label descriptionLabel = new Label();
		Label placeholderLabel = new Label();
		// Shares VALIDATION_KEY with every step view, so a message set while this step is current
		// shows here.
		LabelComponent validationComponent = new LabelComponent();
		
		Button okButton = new Button();
		
		titleLabel.setText("Site");
		titleLabel.setFont(StyleManager.SplashVersionFont);
		logoLabel.setIcon(WizardController.iconLogo);
		logoLabel.setText(null);
		
		descriptionLabel.setText("Sites and rooms contain the address details of the locations where you hold your classes");
		descriptionLabel.setWrap(true);
		descriptionLabel.setFont(StyleManager.EntryFieldFont);
		
		placeholderLabel.setText("[TODO]No text provided...");
		placeholderLabel.setWrap(true);
		placeholderLabel.setFont(StyleManager.EntryFieldFont);

		validationComponent.setPropertyKey(WizardController.VALIDATION_KEY);
		validationComponent.setFont(StyleManager.EntryFieldFont);
		validationComponent.setForeground(Color.RED);

		LabelComponent instructionsComponent = new LabelComponent();
		instructionsComponent.setPropertyKey(WizardController.SITE_INSTRUCTIONS_KEY);
		instructionsComponent.setFont(StyleManager.EntryFieldFont);
		// Holds the text the controller reads from its site HTML resource and stores under
		// SITE_INSTRUCTIONS_KEY.
		JScrollPane instructionsPane = new JScrollPane(instructionsComponent);
		
		okButton.setPropertyKey(WizardController.OK_BUTTON_KEY);
		okButton.setLabelText("Done");
		
		// Five rows for five add groups: title/logo, description, instructions (the only growing
		// row), note, then validation with Done.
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

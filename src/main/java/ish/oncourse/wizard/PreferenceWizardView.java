/*
 * Builds the preferences step of the setup wizard: title and logo, text on where the preference
 * window is found, scrollable instructions, a note about advanced setup, a red validation line and
 * a Done button. It is the one step the controller lets the user open before preferences exist,
 * and its Done is refused until a non-empty college name is stored. All changing content comes
 * through WizardController keys.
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
 * This view represents the panel of the wizard that allows the user to set their
 * preferences for the first time. 
 * 
 * 
 */
public class PreferenceWizardView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public PreferenceWizardView(WizardController controller) {
		super(controller);

		Label titleLabel = new Label();
		Label logoLabel = new Label();
		Label descriptionLabel = new Label();
		Label placeholderLabel = new Label();
		// Shows the VALIDATION_KEY message the controller sets when Done is pressed here and the
		// college name is null or empty.
		LabelComponent validationComponent = new LabelComponent();

		Button okButton = new Button();

		titleLabel.setText("Preferences");
		titleLabel.setFont(StyleManager.SplashVersionFont);
		logoLabel.setIcon(WizardController.iconLogo);
		logoLabel.setText(null);

		descriptionLabel
				.setText("This preference window is found at File > Preferences > General. The window is divided by tabs to group information. ");
		descriptionLabel.setWrap(true);
		descriptionLabel.setFont(StyleManager.EntryFieldFont);

		placeholderLabel
				.setText("For advanced preference set up including LDAP and enabling additional features, select General Preferences from the Help Menu");
		placeholderLabel.setWrap(true);
		placeholderLabel.setFont(StyleManager.EntryFieldFont);

		validationComponent.setPropertyKey(WizardController.VALIDATION_KEY);
		validationComponent.setFont(StyleManager.EntryFieldFont);
		validationComponent.setForeground(Color.RED);

		LabelComponent instructionsComponent = new LabelComponent();
		instructionsComponent
				.setPropertyKey(WizardController.PREF_INSTRUCTIONS_KEY);
		instructionsComponent.setFont(StyleManager.EntryFieldFont);
		JScrollPane instructionsPane = new JScrollPane(instructionsComponent);

		// The controller's actionPerformed matches OK_BUTTON_KEY as the action command and checks
		// which step view is current before deciding.
		okButton.setPropertyKey(WizardController.OK_BUTTON_KEY);
		okButton.setLabelText("Done");

		setLayout(new MigLayout("wrap 2", "[fill, grow]push[]",
				"[]50[][grow,fill][][]"));
		add(titleLabel);
		add(logoLabel);
		add(descriptionLabel, "span 2, w 200:400");
		add(instructionsPane, "span 2");
		// The w 200:400 constraint gives a minimum width of 200 and a preferred width of 400
		// pixels, keeping the wrapping text from widening the panel.
		add(placeholderLabel, "span 2, w 200:400");
		add(validationComponent);
		add(okButton);

	}

}

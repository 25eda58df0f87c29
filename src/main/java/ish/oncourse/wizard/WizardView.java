/*
 * Builds the overview panel of the setup wizard: a heading with the logo, an introduction, then
 * one row per setup step. Each row pairs a status icon with a clickable title and a description;
 * the icon and title are tied to WizardController keys, so the controller computes tick or cross
 * from saved data and opens the matching step when a title is clicked. The five rows follow the
 * order preferences, sites, tutors, courses, classes.
 */
package ish.oncourse.wizard;

import ish.oncourse.common.ResourcesUtil;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class WizardView extends ViewPanel {
	private static Icon tick = ResourcesUtil
			.imageIcon("/resources/images/green-tick.png");
	private static Icon cross = ResourcesUtil
			.imageIcon("/resources/images/cross_hover.png");

	public WizardView(WizardController controller) {
		super(controller);

		Label titleLabel = new Label();
		Label logoLabel = new Label();
		Label descriptionLabel = new Label();

		titleLabel.setText("onCourse Setup");
		titleLabel.setFont(StyleManager.SplashVersionFont);
		logoLabel.setIcon(WizardController.iconLogo);
		logoLabel.setText(null);

		// Title and logo sit in their own transparent panel so the logo can sit on the right
		// without affecting the two step columns below.
		JPanel headingPanel = new JPanel();
		headingPanel.setOpaque(false);
		headingPanel.setLayout(new MigLayout("wrap 2", "[fill,grow][]"));

		headingPanel.add(titleLabel, "w 250:300");
		headingPanel.add(logoLabel);

		descriptionLabel
				.setText("You have just created a new file for your business.\n\n This introduction will step you through some of the basic onCourse functions to get you up and running. More detailed product documentation is also available from the Help Menu.");
		descriptionLabel.setWrap(true);
		descriptionLabel.setFont(StyleManager.EntryFieldFont);

		// Columns: icons at natural width, then a column that grows and fills. Rows: heading, 50
		// pixel gap, introduction, 10 pixel gap, five 30 pixel step rows with no gaps, then a
		// trailing gap of at least 30 that pushes content up.
		setLayout(new MigLayout("wrap 2", "[][grow,fill]",
				"[]50[]10[30]0[30]0[30]0[30]0[30]30:push"));

		add(headingPanel, "span 2, growx, w 250:600");
		add(descriptionLabel, "span 2, w 250:600");

		// Each addItem adds two components, icon then text panel, so with wrap 2 each call fills
		// one of the five 30 pixel rows.
		addItem(
				WizardController.PREF_ICON_KEY,
				WizardController.PREF_TITLE_KEY,
				"This is where you set up the contact details of your business, report headers and email templates.");
		addItem(
				WizardController.SITE_ICON_KEY,
				WizardController.SITE_TITLE_KEY,
				"Sites and rooms contain the address details of the locations where you hold your classes.");
		addItem(
				WizardController.TUTOR_ICON_KEY,
				WizardController.TUTOR_TITLE_KEY,
				"Tutors are a type of contact. They deliver the training to your students and are assigned to classes.");
		addItem(
				WizardController.COURSE_ICON_KEY,
				WizardController.COURSE_TITLE_KEY,
				"Courses are the description of the products, or training programs, you offer. Courses can have many instances of classes.");
		addItem(
				WizardController.COURSECLASS_ICON_KEY,
				WizardController.COURSECLASS_TITLE_KEY,
				"A class is what a student enrols in. A class is an instance of a course, with session times and dates to attend, costs and a tutor.");

	}

	/**
	 * The icon key lets the controller supply tick or cross at read time. The action key serves
	 * both as the label's property key, which shows the step title stored by the controller, and
	 * as its click key, which the controller's propertyChange maps to a step view. The title and
	 * wrapping description are stacked in a one-column panel so the description can span several
	 * lines beside a single icon.
	 */
	private void addItem(String iconKey, String actionKey,String description) {
		LabelComponent iconLabel = new LabelComponent();
		iconLabel.setPropertyKey(iconKey);

		LabelComponent actionLabel = new LabelComponent();
		actionLabel.setFont(StyleManager.EntryFieldFont);
		actionLabel.setPropertyKey(actionKey);
		actionLabel.setClickActionKey(actionKey);
		actionLabel.setUnderlineWhenMouseOver(true);

		Label descriptionLabel = new Label();
		descriptionLabel.setText(description);
		descriptionLabel.setFont(StyleManager.EntryFieldFont);
		descriptionLabel.setWrap(true);
		
		// Icon goes first into the narrow left column; the text panel follows in the growing
		// column and growx lets its wrapped description use the full width.
		add(iconLabel);
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new MigLayout("wrap 1", "0[fill,grow]0"));
		panel.add(actionLabel);
		panel.add(descriptionLabel, "growx");
		add(panel,"growx");

	}

}

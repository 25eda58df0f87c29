/*
 * Builds the edit form for a mailing list: a name field, a description area, two check boxes and a
 * subscriber-count label, stacked in one MigLayout column. The components live only in locals
 * inside initComponents, so this class never touches them again once the form is built.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.MailingListEditController;
import ish.view.CustomComponentLoadingType;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class MailingListEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public MailingListEditView(MailingListEditController viewController) {
		super(viewController);
		initComponents();
	}

	private void initComponents() {

		TextFieldWithLabel name = new TextFieldWithLabel();
		TextAreaWithLabel contents = new TextAreaWithLabel();
		CheckBox isWebVisible = new CheckBox();
		CheckBox tutorsOnly = new CheckBox();
		LabelComponent numbercount = new LabelComponent();

		numbercount.setPropertyKey("user_count"); //$NON-NLS-1$
		// Unlike the other components, the count label is given the WHEN_EVENT_FIRED loading type.
		numbercount.setLoadEventType(CustomComponentLoadingType.WHEN_EVENT_FIRED);

		name.setPropertyKey("name"); //$NON-NLS-1$
		name.setLabelText("Name");
		contents.setPropertyKey("contents");
		contents.setLabelText("Description");

		isWebVisible.setPropertyKey("isWebVisible");
		isWebVisible.setLabelText("Allow online subscriptions");
		tutorsOnly.setPropertyKey("tutors_only");
		tutorsOnly.setLabelText("Tutors only");

		// Single column with wrap 1, so each add starts a new row; the second row, the
		// description, grows and fills, and it is given a minimum height of 150.
		this.setLayout(new MigLayout("wrap 1, hidemode 3","[grow, fill]","[][grow, fill][][]"));
		this.add(name);
		this.add(contents, "grow, h 150::");
		this.add(isWebVisible);
		this.add(tutorsOnly);
		this.add(numbercount);
	}

}

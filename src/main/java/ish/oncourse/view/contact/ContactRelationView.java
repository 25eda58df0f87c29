/*
 * Stacks three fields in one column, each tied to the controller by a property key: a read-only
 * label for the first contact, a combo box for the relation type and a search field for the second
 * contact. The first two keys are constants of ContactRelationController, so the controller
 * decides what they show.
 */
package ish.oncourse.view.contact;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ContactRelationController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form for a relation between the contact being edited and another contact: the contact's
 * name, the relation type seen from it, and the other contact.
 */
public class ContactRelationView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public ContactRelationView(ViewController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// One column at least 300 pixels wide that grows with the panel, with 20-pixel margins
		// round it and one row for each of the three fields.
		setLayout(new MigLayout("wrap 1", "20[300:300:, grow, fill]20", "20[][][]20"));

		LabelComponent contact1 = new LabelComponent();
		contact1.setFont(StyleManager.EntryFieldFont);
		contact1.setPropertyKey(ContactRelationController.CONTACT1_LABEL);
		add(contact1);

		ComboBox relationType = new ComboBox();
		relationType.setLabelText("Relation");
		relationType.setPropertyKey(ContactRelationController.RELATION_TYPE_PROXY);
		add(relationType);

		ClairvoyanceField<Contact> contact2 = new ClairvoyanceField<Contact>(Contact.class);
		contact2.setLabelText("Related contact");
		// The contact search field lists its matches by their lastName property.
		contact2.setDisplayFieldPropertyKey("lastName");
		contact2.setPropertyKey(ContactRelationController.CONTACT2);
		add(contact2);
	}
}

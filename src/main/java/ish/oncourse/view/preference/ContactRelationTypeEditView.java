/*
 * Edit form for a contact relation type: two text fields, keyed fromContactName and toContactName,
 * placed side by side on one row.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.preference.ContactRelationTypeEditController;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ContactRelationTypeEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ContactRelationTypeEditView.class);

	public ContactRelationTypeEditView(ContactRelationTypeEditController aController) {
		super(aController);
		
		logger.debug("AccountEditView init");
		initComponents();
	}

	private void initComponents() {
		// With wrap 2, both fields fall on the same row. A third component added later would start
		// a new row.
		setLayout(new MigLayout("wrap 2"));
		
	     TextFieldWithLabel fromContactNameField =  new TextFieldWithLabel();
	     fromContactNameField.setPropertyKey("fromContactName");
	     fromContactNameField.setLabelText("Name");
		
	     TextFieldWithLabel toContactNameField =  new TextFieldWithLabel();
	     toContactNameField.setPropertyKey("toContactName");
	     toContactNameField.setLabelText("Name 2");
		
		
		// w 150! fixes each field at exactly 150 px, so the pair neither grows nor shrinks with
		// the panel.
		add(fromContactNameField, "w 150!");
		add(toContactNameField, "w 150!");
	
	}
}

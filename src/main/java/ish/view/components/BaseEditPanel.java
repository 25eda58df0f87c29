/*
 * Lays out a fixed strip of four control-panel buttons, Previous, Next, Cancel and Save, each with
 * a label and a property key that Button matches against incoming property-change events.
 */
package ish.view.components;

import ish.oncourse.controller.ViewController;

import java.awt.event.KeyEvent;

import net.miginfocom.swing.MigLayout;

public class BaseEditPanel extends CustomComponent {
	private static final long serialVersionUID = 1L;
	private Button bCancel;
	private Button bNext;
	private Button bPrevious;
	private Button bSave;

	public BaseEditPanel(final ViewController controller) {
		setIsContainer(true);
		initComponents();
		setOpaque(true);
	}

	private void initComponents() {
		bSave = new Button();
		bCancel = new Button();
		bNext = new Button();
		bPrevious = new Button();
		setFocusable(false);

		bSave.setLabelText("Save");
		bSave.setPropertyKey("CONTROL_PANEL_SAVE_PROPERTY");

		// Escape is bound to Cancel and the left/right arrows to Previous/Next; Save gets no
		// action key.
		bCancel.setActionKey(KeyEvent.VK_ESCAPE);
		bCancel.setLabelText("Cancel");
		bCancel.setPropertyKey("CONTROL_PANEL_CANCEL_PROPERTY");


		bNext.setActionKey(KeyEvent.VK_RIGHT);
		bNext.setLabelText("Next");
		bNext.setPropertyKey("CONTROL_PANEL_NEXT_PROPERTY");

		bPrevious.setActionKey(KeyEvent.VK_LEFT);
		bPrevious.setLabelText("Previous");
		bPrevious.setPropertyKey("CONTROL_PANEL_PREV_PROPERTY");
		
        // Four columns with a push gap after the second, so Previous and Next sit left and Cancel
        // and Save sit right, in one 20-pixel row.
        setLayout(new MigLayout("wrap 4", "[][]push[][]", "[20:20]"));
		add(bPrevious);
		add(bNext);
		add(bCancel);
		add(bSave);
	}
}

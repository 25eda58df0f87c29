/*
 * Lays out one confirmation row in two columns. The left column is a growing label bound to the
 * controller's NAME_PROP key. The right column is a combo box bound to CONFIRMATION_PROP, and it
 * shows no label text of its own.
 */
package ish.oncourse.view.qe;

import ish.oncourse.controller.qe.QEConfirmationLineController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class QEConfirmationLine extends ViewPanel
{
	public QEConfirmationLine(QEConfirmationLineController controller)
	{
		super(controller);
		
		this.setLayout(new MigLayout("wrap 2", "[grow, fill][]"));
		
        LabelComponent message = new LabelComponent();
        message.setFont(StyleManager.EntryFieldFont);
        message.setPropertyKey(QEConfirmationLineController.NAME_PROP);

        ComboBox combo = new ComboBox();
        combo.setPropertyKey(QEConfirmationLineController.CONFIRMATION_PROP);
        combo.setLabelText(null);

		add(message);
		add(combo);
	}
}

/*
 * Link cell for ContactRelation rows. It keeps the base link icon and drawing but replaces the
 * click handler, so a click opens the contact on the far side of the relation instead of the row
 * itself.
 */
package ish.oncourse.view.cell;

import foxtrot.Job;
import foxtrot.Worker;

import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Table;

import java.awt.event.MouseEvent;

public class TableCellRendererContactRelationLink extends TableCellRendererLink {

	private static final long serialVersionUID = 1L;

	public TableCellRendererContactRelationLink() {
		// No traverse key is passed because the click handler here picks the target contact
		// itself.
		super(null) ;
		
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		Table source = (Table)event.getSource() ;
		PersistentObjectI row = ((PersistentObjectTableModel)source.getModel()).getRow(source.rowAtPoint(event.getPoint())) ;

		if (row != null) {
			// The row is cast without a check, so the table's model must hold ContactRelation
			// rows.
			final ContactRelation cr = (ContactRelation)row;
			if (cr.orginatingContactTo) {
				if (cr.getToContact() != null) {
					// The controller is created inside a foxtrot Job posted through Worker.post.
					// If the contact on the chosen side is missing, nothing opens.
					Worker.post (new Job() {
						public Object run() {
							EditController controller = ControllerFactory.createEditController(cr.getToContact(), null, false);
							AngelApp.application().controllerManager().addController(controller);
							
							return null;
						}
					});
				}
			}
			else {
				if (cr.getFromContact() != null) {
					Worker.post (new Job() {
						public Object run() {
							EditController controller = ControllerFactory.createEditController(cr.getFromContact(), null, false);
							AngelApp.application().controllerManager().addController(controller);
							
							return null;
						}
					});
				}
			}
		}
	}

}

/*
 * Renders a right-aligned link icon that ignores the cell value. A click opens an edit controller
 * for the clicked row's object, or for the object reached from it through traverseLink. The icon
 * and border are set once in the constructor, so getTableCellRendererComponent only makes the
 * label opaque. The controller is opened inside a foxtrot Job posted with Worker.post.
 */
package ish.oncourse.view.cell;

import foxtrot.Job;
import foxtrot.Worker;

import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Table;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererLink extends TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableCellRendererLink.class);

	private static final ImageIcon ICON_LINK_ROLLOVER = ResourcesUtil.imageIcon("/resources/images/link-rollover.png") ;
	private static final ImageIcon ICON_LINK = ResourcesUtil.imageIcon("/resources/images/link.png") ;

	/**
	 * Key followed from the row to the object to open; null or empty means the row itself is
	 * opened.
	 */
	private String traverseLink ; 
	
	public TableCellRendererLink(String traverseLink) {
		super() ;
		
		this.traverseLink = traverseLink ;
		setIcon(ICON_LINK) ;
		setBorder(new EmptyBorder(0,0,0,0)) ;
		setHorizontalAlignment(SwingConstants.RIGHT) ;
		
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		setOpaque(true) ;
		return this ;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		Table source = (Table)event.getSource() ;
		PersistentObjectI row = ((PersistentObjectTableModel)source.getModel()).getRow(source.rowAtPoint(event.getPoint())) ;

		if( traverseLink != null && traverseLink.length() > 0 ) {
			// The traversed value is cast to PersistentObject, so the key must lead to one or to
			// null. A null result opens nothing.
			row = (PersistentObject)row.getValueForKey(traverseLink) ;
		}
		
		// New, unsaved records are not opened.
		if ( row != null && !row.isNewRecord() ) {
			final PersistentObjectI finalRow = row;
			
			Worker.post (new Job() {
				public Object run() {
					EditController controller = ControllerFactory.createEditController(finalRow, null, false);
					AngelApp.application().controllerManager().addController(controller);
					return null;
				}
			}); 
		}

	}

}

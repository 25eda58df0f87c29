/*
 * Renders a cell as left-aligned text and, when the table is a Table with links displayed, paints
 * a link icon at the label's right edge. Painting records the icon's rectangle in shared fields
 * that the mouse handlers read. mouseMoved flips the rollover flag when the pointer crosses that
 * rectangle, then repaints. mouseClicked opens an edit controller for the clicked row's object, or
 * for the object at keyPathPrefix. Until some label has painted with links on, the rectangle is
 * null and both handlers do nothing.
 */
package ish.oncourse.view.cell;

import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * This TableCellRender will display a link to the edit view of the row (or of the
 * object at keyPathPrefix) if the containing Table's displayLinks parameter is true.
 */
public class TableCellRendererContactName extends TableCellRenderer {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TableCellRendererContactName.class);

	private static final ImageIcon ICON_LINK_ROLLOVER = ResourcesUtil.imageIcon("/resources/images/link-rollover.png") ;
	private static final ImageIcon ICON_LINK = ResourcesUtil.imageIcon("/resources/images/link.png") ;
	
	/**
	 * Icon bounds in table coordinates. Each label overwrites them as it paints, so they hold the
	 * last painted row's icon.
	 */
	private Rectangle linkIconCoords ;
	/**
	 * One flag for the whole renderer, so every row's label draws the same icon variant.
	 */
	private boolean rollover = false ;
	
	
	@Override
	public Component getTableCellRendererComponent(
			final JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, int column) {

		// A fresh label is built on each call because its paint override captures table and row
		// for the coordinate calculation.
		JLabel label = new JLabel() {
			@Override
			protected void paintComponent(Graphics g) {
				
				super.paintComponent(g) ;
				
				// Draw the link
				if( table instanceof Table && ((Table) table).getDisplayLinks() ) {
					
					linkIconCoords = null ;
					
					int w = getWidth() ;
					int h = getHeight() ;
				
					ImageIcon icon = null ;
					ImageIcon ICON_DUMMY = null ;
					if( rollover ) icon = ICON_LINK_ROLLOVER ;
					else icon = ICON_LINK ;

					// Draw the image
					int iconWidth = icon.getIconWidth() ;
					int iconHeight = icon.getIconHeight() ;
					// The icon sits 5 px in from the right and is centred vertically. The stored
					// rectangle adds row*h to move it into table coordinates. For example, width
					// 100, height 20, a 16x16 icon and row 3 give x 79, a drawn y of 2 and a
					// stored y of 62.
					g.drawImage(icon.getImage(), w-5-iconWidth, (h/2)-(iconHeight/2), iconWidth, iconHeight, null);

					// Set the rollover boundary
					linkIconCoords = 
						new Rectangle(w-5-iconWidth, (h/2)-(iconHeight/2)+(row*h), iconWidth, iconHeight ) ;
	
				}
					
			}


		};
		
		label.setOpaque(true);
		label.setText((value == null) ? "":value.toString());
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBorder(new EmptyBorder(0,2,0,0));
				
		return label;
	}
	
	@Override
	public void mouseMoved(MouseEvent event) {
		
		boolean changed = false ;
		if( linkIconCoords != null ) {
			// The flag changes only on a crossing: leaving the icon while lit, or entering it
			// while unlit.
			if( rollover && !linkIconCoords.contains(event.getPoint()) ) changed = true ;
			else if( !rollover && linkIconCoords.contains(event.getPoint()) ) changed = true ;
			if( changed ) {
				rollover = !rollover ;
				repaint() ;
			}
		}
	}
	

	@Override
	public void mouseClicked(MouseEvent event) {

		// Only the horizontal span is tested, strictly between the icon's left and right edges. A
		// click in that column opens the object of whichever row lies under the pointer.
		if( linkIconCoords != null && linkIconCoords.getX() < event.getPoint().getX() 
				&& (linkIconCoords.getX()+linkIconCoords.getWidth()) > event.getPoint().getX() ) {
			Table source = (Table)event.getSource() ;
			PersistentObjectI row = ((PersistentObjectTableModel)source.getModel()).getRow(source.rowAtPoint(event.getPoint())) ;
			if( row == null ) return ;

			// With no key path the row itself is edited. Otherwise only a PersistentObject found
			// at that path is edited, and any other value is ignored.
			if( keyPathPrefix == null ) {
				EditController controller = 
					ControllerFactory.createEditController(row, null, false) ;
				AngelApp.application().controllerManager().addController(controller) ;
			}
			else {
				Object valueForKey = row.getValueForKey(keyPathPrefix) ;
				if( valueForKey != null && valueForKey instanceof PersistentObject ) {
					EditController controller = 
						ControllerFactory.createEditController((PersistentObject)valueForKey, null, false) ;
					AngelApp.application().controllerManager().addController(controller) ;
				}
			}
		}
	}
}

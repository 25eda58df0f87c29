/*
 * Picks a file-type icon from a MIME type string. Any image/ type, PDF, Word, Excel, zip and plain
 * text each get their own icon, and any other string gets a generic file icon. A non-string or
 * null cell shows neither icon nor text.
 */
package ish.oncourse.view.cell;

import ish.oncourse.common.ResourcesUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Builds on TableCellRendererIcon, but maps the cell value to an icon here instead of using the
 * value as the icon.
 */
public class TableCellRendererMimeType extends TableCellRendererIcon {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TableCellRendererMimeType.class);

	private static final Icon ICON_IMAGE = ResourcesUtil.imageIcon("/resources/images/file-image.png") ;
	private static final Icon ICON_PDF = ResourcesUtil.imageIcon("/resources/images/file-pdf.png") ;
	private static final Icon ICON_DOC = ResourcesUtil.imageIcon("/resources/images/file-doc.png") ;
	private static final Icon ICON_XLS = ResourcesUtil.imageIcon("/resources/images/file-xls.png") ;
	private static final Icon ICON_TXT = ResourcesUtil.imageIcon("/resources/images/file-txt.png") ;
	private static final Icon ICON_ZIP = ResourcesUtil.imageIcon("/resources/images/file-zip.png") ;
	
	private static final Icon ICON_FILE = ResourcesUtil.imageIcon("/resources/images/file.png") ;
	
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		if( value != null && value instanceof String ) {
			String mimeType = (String)value ;
			
			// Matching is case-sensitive and exact apart from the image prefix. So "image/png"
			// gets the image icon, but "Application/PDF" falls through to the generic icon.
			if( mimeType.startsWith("image/") ) setIcon(ICON_IMAGE) ;
			else if( mimeType.equals("application/pdf") ) setIcon(ICON_PDF) ;
			else if( mimeType.equals("application/msword") ) setIcon(ICON_DOC) ;
			else if( mimeType.equals("application/vnd.ms-excel") ) setIcon(ICON_XLS) ;
			else if( mimeType.equals("application/zip") ) setIcon(ICON_ZIP) ;
			else if( mimeType.equals("application/txt") || mimeType.equals("text/plain") ) setIcon(ICON_TXT) ;
			else setIcon(ICON_FILE) ;
		}
		else {
			// The text and the icon are both cleared here.
			setText("") ;
			setIcon(null) ;
		}
		
		setOpaque(true) ;
		setHorizontalAlignment(SwingConstants.LEFT) ;
		return this ;
				
	}
}

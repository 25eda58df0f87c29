package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.util.RuntimeUtil;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Textfield which can render an optional "Link" icon on the right.
 * 
 */
public class ClairvoyanceTextField extends JTextField implements MouseListener, MouseMotionListener {

   private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ClairvoyanceTextField.class);
	
	/**
	 * Any state other than VALIDATION_WARN or VALIDATION_ERROR paints the plain white background.
	 */
	public static final int VALIDATION_VALID = 0;
	public static final int VALIDATION_WARN = 1;
	public static final int VALIDATION_ERROR = 2;
	
	private static final ImageIcon ICON_LINK_ROLLOVER = ResourcesUtil.imageIcon("/resources/images/link-rollover.png");
	private static final ImageIcon ICON_LINK = ResourcesUtil.imageIcon("/resources/images/link.png");
	private static final ImageIcon ICON_PROGRESS = ResourcesUtil.imageIcon("/resources/images/throbber.gif");
	
	private int validationState = VALIDATION_VALID;
	
	private Rectangle linkIconCoords;
	private boolean rollover = false;
	private boolean showLink = false;
	private boolean showAnimatedProgress = false;
	
	ClairvoyanceField<? extends PersistentObject> parent;
	
	public ClairvoyanceTextField(ClairvoyanceField<? extends PersistentObject> parent) {		
		this.parent = parent;
		logger.debug("init");
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}
	
	/**
	 * The textfield is only enabled if the underlying application field itself is enabled.
	 */
	@Override
	public boolean isEnabled() {
		// A field without a parent counts as disabled, so mouseMoved ignores the mouse and no
		// cursor or rollover changes happen.
		return parent != null && parent.isEnabled();
	}
	
	/**
	 * Returns the whole text if nothing is selected. In case there is a selection,
	 * only the first, unselected part before it is returned as the search term.
	 * 
	 * @return the text to search for
	 */
	public String getSearchableText() {
		// An end at or before the start means there is only a caret. For "Smithson" with
		// characters 5 to 8 selected, this returns "Smith".
		if(getSelectionEnd() <= getSelectionStart()) {
			return getText();
		}
		return getText().substring(0, getSelectionStart());
	}

	/**
	 * Render the field and, if required, a link icon.
	 */
	@Override
	public void paintComponent(Graphics g) {
		//have to set it here, because it doesn't have to be a static value.
		linkIconCoords = null;
		
		int w = getWidth();
		int h = getHeight();
		
		switch(this.validationState) {
		case VALIDATION_WARN:
			g.setColor(StyleManager.VALIDATION_WARNING_COLOR); break;
		case VALIDATION_ERROR:
			g.setColor(StyleManager.VALIDATION_ERROR_COLOR); break;
		default:
			g.setColor(Color.WHITE); 
		}
		if (RuntimeUtil.isRunningOnMac()) {
			// leave a margin on Mac
			g.fillRect(3, 3, w-6, h-6);
		} else {
			g.fillRect(0, 0, w-0, h-0);
		}
		
		super.paintComponent(g);
	
		// This returns before the link icon is drawn, so linkIconCoords stays null and clicks or
		// rollover on the icon area do nothing while progress shows.
		if(this.showAnimatedProgress) {
			int widthProgress = ICON_PROGRESS.getIconWidth();
			int heightProgress = ICON_PROGRESS.getIconHeight();
			// Drawn 5 px from the right edge and centred vertically. With a width of 200 and a 16
			// px wide icon, it starts at x = 179.
			g.drawImage(ICON_PROGRESS.getImage(), w-5-widthProgress, h/2-heightProgress/2, widthProgress, heightProgress, this);
			return;
		}
		// The icon is only drawn for non-empty text. Its rectangle is kept so the mouse handlers
		// test against exactly what was painted.
		if(isShowLink() && getText().length() > 0) {
			Object unused = null;
			ImageIcon i;
			if(rollover) {
				i = ICON_LINK_ROLLOVER;
			} else {
				i = ICON_LINK;
			}
			int w2 = i.getIconWidth();
			int h2 = i.getIconHeight();
			g.drawImage(i.getImage(), w-5-w2, h/2-h2/2, w2, h2, null);
			linkIconCoords = new Rectangle(w-5-w2, h/2-h2/2, w2, h2);
		}
	}
	
	/**
	 * Returning false asks for no further image updates. While progress shows, each update
	 * repaints the field.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
		if(!showAnimatedProgress) {
			return false;
		}
		this.repaint();
		return true;
	}
	
	public boolean isHasValidationError() {
		return this.validationState == VALIDATION_ERROR;
	}
	
	public int getValidationState() {
		return validationState;
	}
	public void setValidationState(int validationState) {
		this.validationState = validationState;
	}

	public boolean isShowLink() {
		return showLink;
	}
	public void setShowLink(boolean showLink) {
		this.showLink = showLink;
	}

	/**
	 * Ask our parent to follow the link when the link icon has been clicked.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// linkIconCoords is null unless the last paint drew the link icon.
		if(linkIconCoords != null && linkIconCoords.contains(e.getPoint())) {
			parent.followLink();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {	}
	
	@Override
	public void mouseExited(MouseEvent e) {	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseDragged(MouseEvent e) {}

	/**
	 * Switches the cursor and the rollover state when the mouse enters or leaves
	 * the link icon.
	 */
	@Override
	public synchronized void mouseMoved(MouseEvent e) {
		if (!isEnabled())
			return;
		boolean needsRepaint = false;
		// The rollover flag only flips when the pointer crosses the icon edge, so the field
		// repaints on entering and leaving, not on every move.
		if(linkIconCoords != null) {
			if(rollover && !linkIconCoords.contains(e.getPoint())) {
				needsRepaint = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			} else if (!rollover && linkIconCoords.contains(e.getPoint())) {
				needsRepaint = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			if(needsRepaint) {
				rollover = !rollover;
				this.repaint();
			}
		}
	}
	
	/**
	 * whether to show the throbber
	 * 
	 * @param show true to show the throbber
	 */
	public void setShowAnimatedProgress(boolean show) {
		this.showAnimatedProgress = show;
	}
	
	@Override
	public ClairvoyanceField<?> getParent() {
		return parent;
	}
}

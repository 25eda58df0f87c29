package ish.view.components;

import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.util.RuntimeUtil;
import ish.util.Textile;
import ish.validation.ValidationFailure;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * Generic label component with support for html, textile and dynamic links and 
 * data processing.
 */
public class LabelComponent extends CustomComponent {

	private static final long serialVersionUID = 1L;

	private static final Logger		logger	     = Logger.getLogger(LabelComponent.class);

	public static final String FOREGROUND_PROPERTY_CHANGE = "foregroundPropertyChange";
	
	
	private Label label;
	
	// XXX: getWrap() is not yet in use	
	private boolean wrap;

	private boolean textile;
	
	// if set, the component is hidden while its label text is empty
	private boolean hideWhenNull = false;

	private DefaultFormatter formatter;

	/**
	 * to indicate if generic hyperlinking should be attempted
	 */
	private boolean showLink;
	/**
	 * True while the pointer is over the painted link icon.
	 */
	private boolean rollover = false;
	private String linkActionKey;
	private String clickActionKey;
	private String suppressActionLinkKey;
	private boolean showArrowIconWhenMouseOver;
	
	/** 
	 * the last painted bounds of the link icon
	 */
	private Rectangle linkIconCoords;
	
	private static final ImageIcon ICON_LINK_ROLLOVER =
		ResourcesUtil.imageIcon("/resources/images/link-rollover.png");

	private static final ImageIcon ICON_LINK =
		ResourcesUtil.imageIcon("/resources/images/link.png");

	private static final ImageIcon ICON_ARROW =
		ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	
	public static final String LINK_ACTION = "link_action";

	public static final String CLICK_ACTION = "click_action";

	
	private Icon customIcon;
    private int customIconX;
    private int customIconY;
    
	public LabelComponent() {
		super();
		initComponents();

		// attach mouse motion listener
		label.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public synchronized void mouseMoved(MouseEvent evt) {

				boolean repaintNeeded = false;

				// Rollover flips only when the pointer crosses the icon boundary, so a repaint
				// happens on entry and exit, not on every move.
				if (linkIconCoords != null) {

					if(rollover && !linkIconCoords.contains(evt.getPoint())) {
						repaintNeeded = true;
					} else if(!rollover && linkIconCoords.contains(evt.getPoint())) {
						repaintNeeded = true;
					}
				}

				if(repaintNeeded) {
					rollover = !rollover;
					repaint();
				}
	        }});

		// mouse listener
		addMouseListener(new MouseAdapter() {
			@Override
	        public void mouseReleased(MouseEvent evt) {
				
				// testing for real way to detect if inside or outside component
				double	insideX, insideY, outsideX, outsideY;
				
				insideX = evt.getPoint().getX();  insideY = evt.getPoint().getY();
				outsideX = getWidth(); outsideY = getHeight();
				
				
				if ((insideX < 0) || (insideY < 0) || (insideX > outsideX) || (insideY > outsideY))
				{
					// ignore event if outside rectangle
					return;
				}

				// CTRL+click handler is just an extra handler to accomodate one button mice on macs. 
				logger.debug("notifying...clickActionKey:" + (getClickActionKey() != null) + 
					" linkActionKey:" + (getLinkActionKey() != null));

				// A click action key takes precedence. The link action fires only when no click
				// key is set and the release lands inside the last painted link icon.
				if (getClickActionKey() != null) {
					
					logger.debug("click action key = " + clickActionKey);

					// Buttons above BUTTON1, or Ctrl-click on a Mac, send "newValue-rightclick"
					// instead of "newValue". Listeners tell the two kinds of click apart by the
					// new value.
					if ((evt.getButton() > MouseEvent.BUTTON1) ||
						(evt.isControlDown() && RuntimeUtil.isRunningOnMac())) {
						firePropertyChange(getClickActionKey(), "oldValue", "newValue-rightclick");// notifying

					} else {
						firePropertyChange(getClickActionKey(), "oldValue", "newValue");// notifying
					}
					
				} else if ((getLinkActionKey() != null) && (linkIconCoords != null)
						&& linkIconCoords.contains(evt.getPoint())) {
					
					firePropertyChange(getLinkActionKey(), "oldValue", "newValue");// notifying
				}
			}
		});

	} // end constructor

	/**
	 * 
	 * @return true if the hyperlink icon should be suppressed
	 */
	private boolean suppressLinkAction() {
		
		// Suppressed only when the listener returns exactly Boolean.TRUE for the key. Null, false
		// or any other value leaves the link shown.
		if ((getSuppressActionLinkKey() != null) && (getCustomComponentListener() != null)) {
			return Boolean.TRUE.equals(getCustomComponentListener().getValueForKey(getSuppressActionLinkKey()));
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * @param hideWhenNull -- whether the component is hidden while its text is empty
	 */
	public void setHideWhenNull(boolean hideWhenNull){
		this.hideWhenNull = hideWhenNull;
	}
	
	/**
	 * 
	 * @return boolean -- whether the component is hidden while its text is empty
	 */
	public boolean getHideWhenNull(){
		return this.hideWhenNull;
	}
	
	/**
	 * Configuration method that allows the textlabel to appear with an underline when the mouse runs over the component
	 * @param  true/false
	 */
	public void setUnderlineWhenMouseOver(boolean but) {
		label.setUnderlineWhenMouseOver(but);
		// Each call with true adds another click listener. Passing false does not remove earlier
		// ones.
		if (but) {
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					getCustomComponentListener().actionPerformed(
						new ActionEvent(thisComponent(), 234,
						getPropertyKey()));
				}
			});
		}

	}

	public void setShowArrowIconWhenMouseOver(boolean but) {

		showArrowIconWhenMouseOver = but;

		if (but) {
			
			label.setIcon(ICON_ARROW, true, SwingConstants.RIGHT);
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					
					// click is captured in 0,0..12,12
					Rectangle clickZone = new Rectangle(0, 0, 12, 12);

					if (clickZone.contains(e.getPoint())) {
						getCustomComponentListener().actionPerformed(
							new ActionEvent(thisComponent(), 234,
							getPropertyKey()));
					}
				}
			});
		}
	}

	/**
	 * Configuration method that checks if an underline effect should be present when the mouse is running over the textlabel
	 * @return true/false 
	 */
	public boolean isUnderlineWhenMouseOver() {
		return label.isUnderlineWhenMouseOver();
	}

	/**
	 * Configuration method to show a small link-icon
	 * @param  true/false 
	 */
	public void setShowLink(boolean showLink) {
		this.showLink = showLink;
	}

	/**
	 * Configuration method to check if the small link-icon is viewable
	 * @return true/false
	 */
	public boolean getShowLink() {
		return showLink;
	}

	/**
	 * the listener is added to the label rather than the panel
	 * @param l the MouseListener to add
	 */
	@Override
	public void addMouseListener(MouseListener l) {
		label.addMouseListener(l);
	}

	/**
	 * 
	 * @param listener - CustomComponentListener
	 */
	@Override
	public synchronized void setCustomComponentListener(CustomComponentListener listener) {
		
		// Only the first listener is accepted; later calls are ignored. A formatter found for the
		// property key replaces the current one. Otherwise the current one is kept.
		if (getCustomComponentListener()==null) {
			
			DefaultFormatter formatter = null;
			
			if (listener instanceof EditController) {
				
				formatter = ((EditController)listener).getFormatterForKey(getPropertyKey());
				
			} else if (listener instanceof ViewController) {
				
				formatter = ((ViewController)listener).getFormatterForKey(getPropertyKey());
				
			}
			
			if (formatter != null) {
				setFormatter(formatter);
			}
			
			super.setCustomComponentListener(listener);
		}
	}

    /**
     * Method to process CustomPropertyChange textevents from the viewController
     * @param pce
     **/
    @Override
    public void dispatchEvent(CustomPropertyChangeEvent pce) {
    	
    	super.dispatchEvent(pce);

		if ( (getPropertyKey() != null) && 
			 (getPropertyKey().equals(pce.getPropertyKey())) ) {

			if (FOREGROUND_PROPERTY_CHANGE.equals(pce.getId())) {
				
				// The value must be a Color for this event id, or the cast throws.
				final Color color = (Color)pce.getValue();
				
				// swing component has to be updated in the EDT
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setForeground(color);
					}});
			}
    	}
    }
	/* (non-Javadoc)
	 * @see ish.view.components.CustomComponent#loadData()
	 */
	@Override
	protected boolean loadData() {
		logger.debug("(" + getPropertyKey() + ") loadData:  old value : " + getCurrentValue());

		if (!super.loadData())
			return false;
		else {
			// An ImageIcon value clears the text and is shown as the icon instead.
			if (getCurrentValue() instanceof ImageIcon) {
				
				setLabelText(null);
				setIcon((ImageIcon) getCurrentValue());
				
			} else {
				
				// Null becomes "". A formatter result replaces toString(), but if it throws
				// ParseException the toString() text stays.
				String val = (getCurrentValue() == null) ? "" : getCurrentValue().toString();

				if (getFormatter() != null)
					try {
						val = getFormatter().valueToString(getCurrentValue());
					} catch (ParseException e) {
					}
				if (val == null)
					val = "";

				// Textile output is used as is. Other text is wrapped in html unless it already
				// contains both <html> and </html>, in any case.
				if (textile == true) {
					val = Textile.process(val);
				} else if (!val.toLowerCase().contains("<html>") || !val.toLowerCase().contains("</html>")) {
					// Only the platform line separator is converted. E.g. "a\nb" on Unix gives
					// "<html><p>a<BR>b</p></html>". An empty value gives "<html><p></p></html>",
					// which setLabelText treats as empty.
					val = val.replace(RuntimeUtil.LINE_SEPARATOR, "<BR>"); // do \r\n conversion before adding html
					val = "<html><p>" + val + "</p></html>";
				}

				// set text of label
				setLabelText(val);
			}
			return true;
		}
	}

	/**
	 * Sets the wrap attribute of the LabelComponent object
	 * @param wrap whether the label wraps the value display
	 */
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public boolean getWrap() {
		return this.wrap;
	}

	/**
	 * Sets the textile attribute of the LabelComponent object
	 * @param textile If true, use textile syntax
	 */
	public void setTextile(boolean textile) {
		this.textile = textile;
	}

	public boolean getTextile() {
		return this.textile;
	}

	/**
	 * Sets the verticalAlignment attribute of the LabelComponent object
	 * @param verticalAlignment
	 *            The new verticalAlignment value
	 */
	public void setVerticalAlignment(int verticalAlignment) {
		label.setVerticalAlignment(verticalAlignment);
	}

	public int getVerticalAlignment() {
		return label.getVerticalAlignment();
	}

	/**
	 * Sets the horizontalAlignment attribute of the LabelComponent object
	 * @param horizontalAlignment
	 *            The new horizontalAlignment value
	 */
	public void setHorizontalAlignment(int horizontalAlignment) {
		label.setHorizontalAlignment(horizontalAlignment);
	}

	public int getHorizontalAlignment() {
		return label.getHorizontalAlignment();
	}

	public void setHorizontalTextPosition(int horizontalTextPosition) {
		label.setHorizontalTextPosition(horizontalTextPosition);
	}

	public int getHorizontalTextPosition() {
		return label.getHorizontalTextPosition();
	}

	/**
	 * @see javax.swing.JComponent#setFont(Font)
	 */
	@Override
	public void setFont(Font font) {
		// label is null until initComponents runs, so calls made during superclass construction
		// must skip it.
		if (label != null) {
			label.setFont(font);
		}
		super.setFont(font);
	}

	@Override
	public Font getFont() {
		return super.getFont();
	}

	/**
	 * @see Component#setForeground(Color)
	 */
	@Override
	public void setForeground(Color fg) {
		if (label != null) {
			label.setForeground(fg);
		}
		super.setForeground(fg);
	}

	@Override
	public Color getForeground() {
		return super.getForeground();
	}

	/**
	 * @param icon
	 *            The icon to set
	 */
	public void setIcon(ImageIcon icon) {
		label.setIcon(icon, false);
	}

	public Icon getIcon() {
		return label.getIcon();
	}

	/**
	 * Sets the labelText attribute of the LabelComponent object
	 * @param labelText
	 *            The new labelText value
	 */
	@Override
	public void setLabelText(String labelText) {
		
		label.setText(labelText);

		// These four forms count as empty. Hiding happens only in a deployed application, while
		// showing again happens in any mode.
		if ( (labelText == null) || (labelText.length() == 0) ||
			 labelText.equalsIgnoreCase("<html></html>")  ||
			 labelText.equalsIgnoreCase("<html><p></p></html>") ) {

			if (hideWhenNull == true && isVisible() && AngelApp.APPLICATION_DEPLOYED ) {
				setVisible(false);		
			}
		} else {

			if (hideWhenNull == true && !isVisible() ) {
				setVisible(true);				
			}			
		}
	}

	public void setFormatter(DefaultFormatter formatter) {
		this.formatter = formatter;
	}

	public DefaultFormatter getFormatter() {
		return formatter;
	}

	public String getLabelText() {
		return label.getText();
	}

	@Override
	public void setValidation(ValidationFailure f) {
		label.setValidation(f);
	}

	/**
	 * Initializes the GUI elements.
	 */
	private void initComponents() {
		label = new Label();

		setLayout(new java.awt.BorderLayout());

		// Outside deployment a placeholder text is shown. In deployment the label starts with no
		// text.
		if (!AngelApp.APPLICATION_DEPLOYED)
			setLabelText("** Edit text **");
		else
			label.setText(null);

		label.setFont(StyleManager.LabelFont);
		add(label, java.awt.BorderLayout.CENTER);
	}

	/**
	 * Adds some additional stuff to the paint method of the JLabel
	 */
	@Override
	public void paint(Graphics g) {

		// Reset before painting, so that when the icon is not drawn (link off or suppressed),
		// stale bounds cannot trigger rollover or a link click.
		linkIconCoords = null;

		int w = getWidth();
		int h = getHeight();

		super.paint(g);

		if (getShowLink() && !suppressLinkAction()) {
			int iW = 0, iH = 0;

			ImageIcon icon = null;

			if (rollover) {
				icon = ICON_LINK_ROLLOVER;
			} else {
				icon = ICON_LINK;
			}

			iW = icon.getIconWidth();
			iH = icon.getIconHeight();

			// The icon ends 2px in from the right edge and is centred
			// vertically. E.g. w=100, h=20 and a 16x16 icon gives x=82, y=2.
			g.drawImage(icon.getImage(), w - 2 - iW, h / 2 - iH / 2, iW, iH, null);

			// the coods should be in component coordinates
			linkIconCoords = new Rectangle(w - 2 - iW, h / 2 - iH / 2, iW, iH);
		}
	}

	public void setClickActionKey(String key) {
		clickActionKey = key;
	}

	public String getClickActionKey() {
		return clickActionKey;
	}
	

	public String getLinkActionKey() {
		return linkActionKey;
	}

	public void setLinkActionKey(String newlinkActionKey) {
		linkActionKey = newlinkActionKey;
	}

	public String getSuppressActionLinkKey() {
		return suppressActionLinkKey;
	}

	public void setSuppressActionLinkKey(String suppressActionLinkKey) {
		this.suppressActionLinkKey = suppressActionLinkKey;
	}

    public void setCustomIcon(Icon customIcon, int x, int y) {
        this.customIcon = customIcon;
        this.customIconX=x;
        this.customIconY=y;
    }

	/**
	 * Draws only the custom icon, if any, at its stored position. This runs before the children
	 * are painted, so the label is drawn over it.
	 */
	@Override
	public void paintComponent(Graphics g){
		if (customIcon!=null){			
			customIcon.paintIcon(this, g, customIconX, customIconY);
		}
	}
}

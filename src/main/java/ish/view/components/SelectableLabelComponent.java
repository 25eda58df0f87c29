package ish.view.components;

import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.util.RuntimeUtil;
import ish.util.Textile;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class SelectableLabelComponent extends CustomComponent {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger
			.getLogger(SelectableLabelComponent.class);

	public static final String FOREGROUND_PROPERTY_CHANGE = "foregroundPropertyChange";

	private boolean textile;
	private boolean hideWhenNull = false;
	// the DefaultFormatter used to format the current value for display
	private DefaultFormatter formatter;
	private boolean showLink;
	private String linkActionKey;
	private String clickActionKey;

	private String suppressActionLinkKey;
	private boolean showArrowIconWhenMouseOver;
	private boolean rollover = false;
	private Rectangle linkIconCoords;

	private static final ImageIcon ICON_LINK_ROLLOVER = ResourcesUtil
			.imageIcon("/resources/images/link-rollover.png");
	private static final ImageIcon ICON_LINK = ResourcesUtil
			.imageIcon("/resources/images/link.png");
	private static final ImageIcon ICON_ARROW = ResourcesUtil
			    .imageIcon("/resources/images/arrow_down.png");

	public static final String LINK_ACTION = "link_action";
	public static final String CLICK_ACTION = "click_action";
	private TextFieldAsLabel label;
	private Icon customIcon;
	private int customIconX;
	private int customIconY;

	/**
	 * Suppression needs both a key and a listener. Only Boolean.TRUE suppresses, so null or any
	 * other value leaves the link active.
	 */
	private boolean suppressLinkAction() {
		if (getSuppressActionLinkKey() == null
				|| getCustomComponentListener() == null) {
			return false;
		}

		return Boolean.TRUE.equals(getCustomComponentListener()
				.getValueForKey(getSuppressActionLinkKey()));
	}

	/** Creates new SelectableLabelComponent */
	public SelectableLabelComponent() {

		initComponents();

		label.addMouseMotionListener(new MouseMotionAdapter() {
			public synchronized void mouseMoved(MouseEvent evt) {

				boolean redraw = false;

				// linkIconCoords is null whenever no link icon was painted, so rollover only
				// changes while the icon is shown.
				if (linkIconCoords != null) {

					// Repaint only when the pointer crosses the icon boundary, not on every move.
					if (rollover && !linkIconCoords.contains(evt.getPoint())) {
						redraw = true;
					} else {
						if (!rollover && linkIconCoords.contains(evt.getPoint())) {
							redraw = true;
						}
					}

					if (redraw) {
						// repaint the component to show roll-over icon
						rollover = !rollover;
						repaint();
					}
				}
			}

		});

		addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent evt) {

				// Don't respond if mouse is outside the bounds of this component
				double x = evt.getPoint().getX();
				double y = evt.getPoint().getY();
				// A release still arrives after pressing here and dragging away, so releases
				// outside the bounds are ignored.
				if (x < 0 || y < 0 || x > getWidth() || y > getHeight())
					return;

				logger.debug("notifying...clickActionKey:"
					+ (getClickActionKey() != null) + " linkActionKey:"
					+ (getLinkActionKey() != null));

				// A click action key takes precedence. The link action fires only without one, and
				// only on a release over the icon.
				if (getClickActionKey() != null) {
					
					logger.debug("click action key = " + clickActionKey);

					// Buttons above 1, or control-click on Mac, count as a right click. The old
					// and new values differ so the property change is actually delivered.
					if (evt.getButton() > 1 || evt.isControlDown() && RuntimeUtil.isRunningOnMac()) 
					  firePropertyChange(getClickActionKey(), "oldValue", "newValue-rightclick");
					else
						firePropertyChange(getClickActionKey(), "oldValue", "newValue");
				
				} else if (getLinkActionKey() != null && linkIconCoords != null
						&& linkIconCoords.contains(evt.getPoint())) {
					firePropertyChange(getLinkActionKey(), "oldValue", "newValue");
				}
			}

		});

	}

	/**
	 * Set the hide when null flag.
	 * 
	 * @param value
	 *            - indicate if this component is to hide when the value is
	 *            null.
	 */
	public void setHideWhenNull(boolean value) {
		this.hideWhenNull = value;
	}

	/**
	 * Indicates if the component is to set itself invisible when value is null.
	 * 
	 * @return - True or False
	 */
	public boolean getHideWhenNull() {
		return this.hideWhenNull;
	}

	/**
	 * Set the value flag to see if this component is to show link icon.
	 * 
	 * @param value
	 *            - indicate if the link icon is to show
	 */
	public void setShowLink(boolean value) {
		this.showLink = value;
	}

	/**
	 * Indicates if the link icon is to show.
	 * 
	 * @return - the show link value
	 */
	public boolean getShowLink() {
		return this.showLink;
	}

	/**
	 * Adds a specified mouse listener to receive mouse events from this
	 * component. If l is null, no exception is thrown and no action is
	 * performed.
	 * 
	 * @param l
	 *            - the mouse listener
	 */
	public void addMouseListener(MouseListener l) {
		// Listeners go to the inner label, including the constructor's own, which is why those are
		// added after initComponents.
		label.addMouseListener(l);
	}

	/**
	 * Sets the listener for a property value change.
	 * 
	 * @param el
	 *            - the property change listener
	 */
	public synchronized void setCustomComponentListener(
			CustomComponentListener el) {

		// Only the first listener is accepted and later calls are ignored. The current formatter
		// is kept if the controller offers none.
		if (this.getCustomComponentListener() == null) {

			// get the formatter from the controller
			DefaultFormatter df = null;

			if (el instanceof EditController) {
				df = ((EditController) el)
						.getFormatterForKey(getPropertyKey());
			} else if (el instanceof ViewController) {
				df = ((ViewController) el).getFormatterForKey((getPropertyKey()));
			}

			if (df != null) {
				setFormatter(df);
			}
			super.setCustomComponentListener(el);
		}
	}

	public void dispatchEvent(CustomPropertyChangeEvent evt) {

		super.dispatchEvent(evt);

		// the addition functionality of changing property events
		if (getPropertyKey() != null
				&& getPropertyKey().equals(evt.getPropertyKey())
				&& FOREGROUND_PROPERTY_CHANGE.equals(evt.getId())) {
			// The event value must be a Color, and it is applied on the event-dispatch thread.
			final Color color = (Color) evt.getValue();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setForeground(color);
				}
			});
		}
	}

	protected boolean loadData() {
		logger.debug("(" + getPropertyKey() + ") loadData:  old value : "
				+ getCurrentValue());
		// Nothing changes when the superclass reports no refresh. A ParseException keeps the
		// toString() text, and Textile runs after formatting.
		if (super.loadData()) {
			String string = getCurrentValue() == null ? "" : this
					.getCurrentValue().toString();
			if (getFormatter() != null) {
				try {
					string = getFormatter().valueToString(getCurrentValue());
				} catch (ParseException ex) {
					// ignore the exception and pass back the unformatted
					// string
				}
			}
			if (string == null) {
				// just in case the formatter isn't what we expect and it
				// returns null
				string = "";
			}
			if (textile) {
				string = Textile.process(string);
			}
			this.setLabelText(string);
			return true;
		} else {
			return false;
		}
	}

	public void setTextile(boolean bool) {
		textile = bool;
	}

	public boolean getTextile() {
		return textile;
	}

	public void setHorizontalAlignment(int value) {
		label.setHorizontalAlignment(value);
	}

	public int getHorizontalAlignment() {
		return label.getHorizontalAlignment();
	}

	public void setFont(Font f) {
		// label is null until initComponents has run, and font and colour setters can be called
		// before that.
		if (label != null) {
			label.setFont(f);
		}
		super.setFont(f);
	}

	public Font getFont() {
		return super.getFont();
	}

	public void setForeground(Color fg) {
		// This is the same null guard as in setFont.
		if (label != null) {
			label.setForeground(fg);
		}
		super.setForeground(fg);
	}

	public Color getForeground() {
		return super.getForeground();
	}

	/**
	 * Set the label text.
	 * 
	 * @param labelText
	 *            - the label text to be set
	 */
	public void setLabelText(String labelText) {

		label.setText(labelText);

		// With hideWhenNull, non-empty text shows the component. Empty or null text hides it only
		// when AngelApp.APPLICATION_DEPLOYED is set.
		if (labelText != null && labelText.length() != 0) {
			if (this.hideWhenNull && !this.isVisible()) {
				this.setVisible(true);
			}
		} else {
			if (this.hideWhenNull && this.isVisible()
					&& AngelApp.APPLICATION_DEPLOYED) {
				this.setVisible(false);
			}
		}
	}

	public void setFormatter(DefaultFormatter formatter) {
		this.formatter = formatter;
	}

	public DefaultFormatter getFormatter() {
		return this.formatter;
	}

	/**
	 * Gets the label text.
	 */
	public String getLabelText() {
		return label.getText();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		label = new TextFieldAsLabel();

		setLayout(new java.awt.BorderLayout());

		label.setFont(StyleManager.LabelFont);
		add(label, java.awt.BorderLayout.CENTER);

	}

	/**
	 * Method to paint this component
	 * 
	 * @param g
	 *            - Graphics object
	 */
	public void paint(Graphics g) {

		// This is cleared on every paint, so the hit area exists only while the icon is drawn.
		linkIconCoords = null;
		int width = getWidth();
		int height = getHeight();
		super.paint(g);

		// The icon is drawn after super.paint, so it sits above the child label.
		if (getShowLink() && !suppressLinkAction()) {

			ImageIcon icon = null;

			if (rollover) {
			  icon = ICON_LINK_ROLLOVER;
			} else {
			  icon = ICON_LINK;
			}

			int width1 = icon.getIconWidth();
			int height1 = icon.getIconHeight();
			// The icon is right-aligned 2 px past the right edge and vertically centred. Width
			// 200, height 30 and a 16x16 icon give x 186 and y 7.
			g.drawImage(icon.getImage(), width + 2 - width1, height / 2 - height1
					/ 2, width1, height1, null);
			linkIconCoords = new Rectangle(width + 2 - width1, height / 2
					- height1 / 2, width1, height1);
		}

	}

	public void setClickActionKey(String clickActionKey) {
		this.clickActionKey = clickActionKey;
	}

	public String getClickActionKey() {
		return this.clickActionKey;
	}

	public String getLinkActionKey() {
		return this.linkActionKey;
	}

	public void setLinkActionKey(String actionKey) {
		this.linkActionKey = actionKey;
	}

	public String getSuppressActionLinkKey() {
		return suppressActionLinkKey;
	}

	public void setSuppressActionLinkKey(String suppressActionLinkKey) {
		this.suppressActionLinkKey = suppressActionLinkKey;
	}
	
	public void setCustomIcon(Icon icon, int xPos, int yPos) {
		this.customIcon = icon;
		this.customIconX = xPos;
		this.customIconY = yPos;
	}
	
	public void paintComponent(Graphics g) {
		// super.paintComponent is not called, so the UI delegate paints nothing here and only the
		// custom icon, if set, is drawn.
		if (customIcon != null) {
			customIcon.paintIcon(this, g, customIconX, customIconY);
		}

	}
}

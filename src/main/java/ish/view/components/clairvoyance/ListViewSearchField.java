/*
 * A quick-search text field for a list view that hands its text to a ListController and draws its
 * own frame through SearchBorder, with a magnifier on the left and a clear cross on the right.
 * Typing pushes the searchable text to the controller and refreshes the list. A click on the cross
 * clears the text and the filter, and a click on the magnifier starts a find. The controller
 * arrives through setCustomComponentListener, and the hit rectangles only exist after the first
 * resize, so both must be in place before the mouse handlers run.
 */
package ish.view.components.clairvoyance;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ListController;
import ish.view.StyleManager;
import ish.view.components.CustomComponentInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * <p> A Custom textField. Resembles a "Quick search" textfield that one can
 * find along a toolbar in a MacOS application </p>
 * 
 */
public class ListViewSearchField<T extends PersistentObjectI> extends JTextField implements KeyListener,
		CustomComponentInterface {

	private static final Logger logger = Logger.getLogger(ListViewSearchField.class);

	public static final String SEARCH_FIELD_PROP = "search_field";
	/**
	 * Property id that dispatchEvent(CustomPropertyChangeEvent) matches to switch the
	 * advanced-find label on or off.
	 */
	public static final String SEARCH_FIELD_ADVANCED_FIND_ABOUT_PROP = "search_field_advanced_find";
	
	/**
	 * artwork used for new border
	 */
	protected static final Image LEFT_BORDER = ResourcesUtil.imageIcon(
			"/resources/images/searchBorderLeft.png").getImage();
	/**
	 * SearchBorder draws this in place of LEFT_BORDER while showLeftOver is set.
	 */
	protected static final Image LEFT_BORDER_OVER = ResourcesUtil.imageIcon(
			"/resources/images/searchBorderLeftOver.png").getImage();
	protected static final Image RIGHT_BORDER = ResourcesUtil.imageIcon(
			"/resources/images/searchBorderRight.png").getImage();
	/**
	 * Cross artwork that SearchBorder draws once there is text or advanced find is shown, so the
	 * cross only appears when there is something to clear.
	 */
	protected static final Image RIGHT_BORDER_CROSS = ResourcesUtil.imageIcon(
			"/resources/images/searchBorderRightCross.png").getImage();
	protected static final Image RIGHT_BORDER_CROSS_OVER = ResourcesUtil
			.imageIcon("/resources/images/searchBorderRightCrossOver.png")
			.getImage();
	protected static final Image TOP_BORDER = ResourcesUtil.imageIcon(
			"/resources/images/searchBorderTop.png").getImage();
	protected static final Image BOTTOM_BORDER = ResourcesUtil.imageIcon(
			"/resources/images/searchBorderBottom.png").getImage();

	private static final long serialVersionUID = 1L;

	/**
	 * keyTyped compares getKeyChar against this value (line feed) and consumes the key.
	 */
	private static final int CHAR_RETURN = 10;
	private static final int CHAR_BACKSPACE = 8;
	private static final int CHAR_DELETE = 127;

	private Border border;

	protected Color bgcolor;

	/**
	 * Clear-cross hit area, 12x12 at (width-20, 4); with width 200 it spans x 180 to 192.
	 */
	private Rectangle crossCoords;

	private Rectangle magnifierCoords;
	
	/**
	 * Text area between the two icons; with width 200 and height 24 it is (20, 4, 160, 16), and
	 * the mouse-move handler shows a text cursor inside it.
	 */
	private Rectangle realField;

	/**
	 * for changing image in {@link #RIGHT_BORDER} when rolling over it 
	 */
	protected volatile boolean showRightOver = false;

	/**
	 * for changing image in {@link #LEFT_BORDER} when rolling over it 
	 */
	protected volatile boolean showLeftOver = false;
	
	/**
	 * Draw "advanced search" text in corner 
	 */
	protected volatile boolean showAdvancedSearch = false;

	/**
	 * Null until setCustomComponentListener runs; isRegistered checks it before any controller
	 * call.
	 */
	private ListController<T> controller;

	public ListViewSearchField() {
		// Taken before setBorder replaces the look-and-feel border with SearchBorder.
		border = getBorder();
		bgcolor = getBackground();

		// keep old size but make field a bit higher for more fancy border
		setSize(new Dimension((int) getSize().getWidth(), (int) getSize()
				.getHeight() + 5));

		// SearchBorder reads showAdvancedSearch, showLeftOver, showRightOver and the text from
		// this field while painting, so changes to them need a repaint.
		setBorder(new SearchBorder(this));

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!ListViewSearchField.this.isEnabled())
					return;

				// check where mouse click happened
				if (ListViewSearchField.this.crossCoords.contains(e.getPoint())) {

					// reset search to empty
					if (getAdvancedSearchAbout() || getText() != null
							&& getText().length() > 0) {
						// Empties the text, which turns the right border back to its plain image.
						setText(null);
						if (isRegistered()) {
							// The filter reset and list reload are queued to run after the current
							// mouse event.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									getController().setFindFilter(null);
									getController().updateList(0);
								}
							});
						}
						// Leaves advanced-find mode, which also makes the field editable again.
						setAdvancedSearchAbout(false);
						repaint();
					}

				} else if (ListViewSearchField.this.magnifierCoords
						.contains(e.getPoint())) {

					// start a find through the controller
					setText(null);
					// The text is cleared either way, but a find starts only with a controller and
					// an enabled PermissibleAction.
					if (isRegistered()
							&& ((PermissibleAction) getAction()).isEnabled()) {

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								getController().findRecord(true);
							}
						});
					}
				}
			}
		});

		addMouseMotionListener(new MouseMotionListener() {

			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				if (!ListViewSearchField.this.isEnabled())
					return;
				if (ListViewSearchField.this.realField.contains(e.getPoint())) {
					ListViewSearchField.this.setCursor(new Cursor(
							Cursor.TEXT_CURSOR));
				} else {
					ListViewSearchField.this.setCursor(new Cursor(
							Cursor.DEFAULT_CURSOR));
				}
				// Both rollover flags are recomputed on every move so that only the icon under the
				// pointer is highlighted.
				ListViewSearchField.this.showRightOver = ListViewSearchField.this.crossCoords
						.contains(e.getPoint());
				ListViewSearchField.this.showLeftOver = ListViewSearchField.this.magnifierCoords
						.contains(e.getPoint());
				repaint();
			}

		});

		addKeyListener(this);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Built only on the first resize; later resizes keep that first geometry.
				if (ListViewSearchField.this.crossCoords == null) {
					ListViewSearchField.this.crossCoords = new Rectangle(
							getWidth() - 20, 4, 12, 12);
					ListViewSearchField.this.magnifierCoords = new Rectangle(8,
							4, 12, 12);
					ListViewSearchField.this.realField = new Rectangle(20, 4, getWidth() - 40,
							getHeight() - 8);
				}
			}
		});

	}

	private ListController<T> getController() {
		return controller;
	}

	/**
	 * Return all text if nothing is selected, otherwise the text from the
	 * beginning up to the selection
	 * 
	 * @return the text to search for
	 */
	public String getSearchableText() {
		// Covers both no selection and a bare caret. For "history" with "tory" selected (start 3),
		// the result is "his".
		if (getSelectionEnd() <= getSelectionStart()) {
			return getText();
		}

		return getText().substring(0, getSelectionStart());
	}

	@Override
	public void paintComponent(Graphics g) {

		// Fills the whole area with the current colour before the text is painted on top.
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);

		// show Advanced Search title
		if(showAdvancedSearch) { 
			g.setColor(new Color(169,68,15));
			g.setFont(StyleManager.LabelFont);
			// Drawn at (25, 16), just right of the magnifier area.
			g.drawString("Advanced find", 25, 16);
		}
	}

	public void keyPressed(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

		// The meta test is an exact mask match, so Meta+Shift is not rejected.
		if (e.getKeyChar() == CHAR_RETURN
				|| (e.getModifiersEx() == KeyEvent.META_DOWN_MASK)) {
			// Reject
			e.consume();
		} else {
			// Key listeners run before the typed character reaches the document, so the search is
			// queued to read the text only after the edit has happened. Backspace also arrives
			// here and refreshes the list.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ListViewSearchField.this.controller
							.setQuickSearchText(getSearchableText());
					getController().updateList();
				}
			});

		}
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public boolean getAdvancedSearchAbout() {
		return showAdvancedSearch;
	}

	/**
	 * While advanced find is shown the field is read-only, so typing cannot trigger a search.
	 */
	public void setAdvancedSearchAbout(boolean b) {
		this.showAdvancedSearch = b;
		// disable typing text when showing advanced search
		setEditable(!showAdvancedSearch);
	}

	// ################ Custom Component Interface Methods

	public String getPropertyKey() {
		return SEARCH_FIELD_PROP;
	}

	public boolean isIsContainer() {
		return false;
	}

	public boolean isRegistered() {
		return controller != null;
	}

	public void registerNestedCustomComponents(Collection<CustomComponentInterface> register) {
	}

	public void setCustomComponentListener(CustomComponentListener listener) {

		// Any listener that is not a ListController is rejected with IllegalArgumentException.
		if (listener instanceof ListController<?>) {
			this.controller = (ListController<T>) listener;
		} else {
			throw new IllegalArgumentException("must use ListController");
		}

	}

	public void dispatchEvent(AccessRightsChangeEvent e) {

	}

	public void dispatchEvent(CustomValueChangeEvent e) {

	}

	public void dispatchEvent(CustomPropertyChangeEvent e) {
		// Only the advanced-find property is handled; other ids are ignored.
		if (e.getId().equals(SEARCH_FIELD_ADVANCED_FIND_ABOUT_PROP)) {
			setAdvancedSearchAbout((Boolean) e.getValue());
		}
	}

	public void dispatchEvent(ValidationChangeEvent e) {

	}
}

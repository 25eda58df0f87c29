package ish.view.components;

import ish.event.CustomComponentListener;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.common.ResourcesUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class CheckBox extends CustomComponent implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CheckBox.class);

	private Boolean negate = false;

	private KeyCode keycode;
	private JCheckBox checkBox;

	/**
	 * Creates a new instance of CheckBox without a label
	 */
	public CheckBox() {
		this(null);
	}

	/**
	 * Creates a new instance of CheckBox for the given keycode.
	 * 
	 * @param keycode
	 *            the keycode for the label
	 */
	public CheckBox(KeyCode keycode) {
		super();
		this.keycode = keycode;

		logger.debug("init");
		initComponents();
		checkBox.addActionListener(this);
		setComponent(checkBox);
	}

	/**
	 * Just like the JCheckBox method.
	 * 
	 * @see javax.swing.JCheckBox
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The raw selection is stored here, while saveData reports it inverted when negate is set.
		setCurrentValue(checkBox.isSelected());
		saveData();
	}

	/**
	 * Just like the JCheckBox method.
	 * 
	 * @return true if the CheckBox is in a selected state
	 * @see javax.swing.JCheckBox
	 */
	public boolean isSelected() {
		return checkBox.isSelected();
	}

	/**
	 * Just like the JCheckBox method.
	 * 
	 * @param selected
	 *            set true to enable, else false
	 * @see javax.swing.JCheckBox
	 */
	public void setSelected(boolean selected) {
		// The event is raised only on a real change, and the null event argument is never read. It
		// makes a programmatic change store and report the new state just as a click does.
		if (isSelected() != selected) {
			checkBox.setSelected(selected);
			actionPerformed(null);
		}

	}

	/**
	 * Implements loadData()
	 * 
	 * @see ish.view.components.CustomComponent#loadData()
	 */
	@Override
	protected boolean loadData() {
		logger.debug("loadData");
		if (super.loadData()) {
			logger.debug("getCurrentValue() " + getCurrentValue());
			// a missing value is treated as unchecked
			if (getCurrentValue() == null) {
				setCurrentValue(Boolean.FALSE);
			}

			// If negate is set

			if (negate) {
				// With negate set, a stored true shows as unchecked and a stored false as checked.
				checkBox.setSelected(!(Boolean) getCurrentValue());
			} else {
				checkBox.setSelected((Boolean) getCurrentValue());
			}
			return true;
		}
		return false;
	}

	/**
	 * Just like the superclass method.
	 */
	@Override
	protected void saveData() {
		if (getCustomComponentListener() != null) {
			// With negate set, a checked box reports false and an unchecked box reports true.
			if (negate) {
				getCustomComponentListener().valueChanged(this,
						!isSelected());
			} else {
				getCustomComponentListener().valueChanged(this,
						isSelected());
			}

		}
	}

	@Override
	public void setValidation(ValidationFailure failure) {
		// Styling is cleared, and the box's own hint put back, when there is no failure, the description is
		// blank, or the box is not editable. A warning uses the base colour and an error uses a darker one.
		if (failure == null || failure.getDescription() == null
				|| failure.getDescription().trim().equals("")
				|| !getEditable()) {
			checkBox.setForeground(Color.black);
			checkBox.setToolTipText(getToolTipText());
		} else {
			checkBox.setToolTipText(failure.getDescription().trim());
			checkBox.setForeground(failure instanceof ValidationWarning ? StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX
					: StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX.darker());
		}
	}

	/**
	 * Override as public so we can still get the listener.
	 */
	@Override
	public void setCustomComponentListener(CustomComponentListener customListener) {
		super.setCustomComponentListener(customListener);
	}

	private void initComponents() {
		checkBox = new JCheckBox() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				// This compares font instances, not font values. Only the exact
				// StyleManager.LabelFont object gets the small icon drawing; any other font uses
				// the standard look.
				if (getFont() != StyleManager.LabelFont) {
					super.paintComponent(g);
				} else {
					Object img = null;
					ImageIcon iconImage = null;
					if (isSelected()) {
						iconImage = ResourcesUtil.imageIcon("/resources/images/checkSmallTicked"
								+ (isEnabled() ? "" : "Disabled") + ".png");
					} else {
						iconImage = ResourcesUtil.imageIcon("/resources/images/checkSmall"
								+ (isEnabled() ? "" : "Disabled") + ".png");
					}
					// The icon is drawn 3 px down. The text then starts 2 px right of the icon,
					// with its baseline at y 13.
					g.drawImage(iconImage.getImage(), 0, 3, iconImage.getIconWidth(),
							iconImage.getIconHeight(), null);

					if (!isEnabled()) {
						g.setColor(Color.GRAY);
					}
					g.drawString(getText(), iconImage.getIconWidth() + 2, 13);
				}
			}

			@Override
			public boolean isEnabled() {
				// The inner box takes its enabled state from the outer component, so disabling the
				// wrapper also greys out the icon and text.
				return thisComponent().isEnabled();
			}

		};
		checkBox.setOpaque(false);

		setLayout(new MigLayout("", StyleManager.checkboxInsets.left + "[]"
				+ StyleManager.checkboxInsets.right, StyleManager.checkboxInsets.top + "[]"
				+ StyleManager.checkboxInsets.bottom));
		add(checkBox);

	}

	@Override
	public void setOpaque(boolean isOpaque) {
		// checkBox is still null if this runs before initComponents has created it, so the call is
		// skipped.
		if (checkBox != null) {
			checkBox.setOpaque(isOpaque);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (checkBox != null) {
			checkBox.setFont(font);
		}
		// This is also an instance comparison against StyleManager.LabelFont.
		if (font == StyleManager.LabelFont) {
			// the label font draws the checkbox without a border
			setBorder(new EmptyBorder(0, 0, 0, 0));
			invalidate();
		}
	}

	public void setLabelText(String labelKey) {
		checkBox.setText(labelKey);
	}

	public String getLabelText() {
		return checkBox.getText();
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		checkBox.setEnabled(editable);
		// A box that is not editable also drops out of focus traversal.
		checkBox.setFocusable(editable);
	}

	@Override
	public void addFocusListener(FocusListener l) {
		// Listeners are attached to the inner box, not the wrapper. A listener added before the
		// box exists is ignored.
		if (checkBox != null) {
			checkBox.addFocusListener(l);
		}
	}

	/**
	 * GET the negation
	 */
	public Boolean getNegate() {
		return negate;
	}

	/**
	 * SET the negation
	 * 
	 * @param negate
	 */
	public void setNegate(Boolean negate) {
		this.negate = negate;
	}

	public void setIconSet(ImageIcon icon, ImageIcon disabledIcon, ImageIcon selectedIcon,
			ImageIcon disabledSelectedIcon) {
		checkBox.setIcon(icon);
		checkBox.setSelectedIcon(selectedIcon);
		checkBox.setDisabledIcon(disabledIcon);
		checkBox.setDisabledSelectedIcon(disabledSelectedIcon);

	}
}

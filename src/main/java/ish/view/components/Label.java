package ish.view.components;

import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * The plain label of the views and of the labelled widgets. It can wrap its text, underline it
 * while the mouse is over it, show an icon only while the mouse is over it, and turns red while
 * the value it labels fails validation.
 */
public class Label extends JLabel {

	private static final long serialVersionUID = 1L;

	private String propertyKey;
	private boolean wrap = false;
	private boolean underlineWhenMouseOver = false;
	private boolean mouseOver = false;

	private Icon mouseOverIcon;
	private boolean iconOnlyWhenMouseOver = false;

	/**
	 * the foreground to return to when the validation failure is cleared
	 */
	private Color normalForeground;
	private boolean showingFailure = false;

	public Label() {
		this(null);
	}

	public Label(String text) {
		super();
		setFont(StyleManager.LabelFont);
		setText(text);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setMouseOver(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setMouseOver(false);
			}
		});
	}

	private void setMouseOver(boolean over) {
		mouseOver = over;
		if (iconOnlyWhenMouseOver) {
			super.setIcon(over ? mouseOverIcon : null);
		}
		if (underlineWhenMouseOver) {
			repaint();
		}
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	/**
	 * Wrapped text breaks into lines at the width the layout gives the label.
	 */
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		setText(getText());
	}

	public boolean getWrap() {
		return wrap;
	}

	@Override
	public void setText(String text) {
		if (wrap && text != null && text.length() > 0 && !text.toLowerCase().startsWith("<html>")) {
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
		}
		super.setText(text);
	}

	public void setUnderlineWhenMouseOver(boolean underline) {
		this.underlineWhenMouseOver = underline;
	}

	public boolean isUnderlineWhenMouseOver() {
		return underlineWhenMouseOver;
	}

	@Override
	public Font getFont() {
		Font font = super.getFont();
		if (font != null && underlineWhenMouseOver && mouseOver) {
			return font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
		}
		return font;
	}

	/**
	 * @param onlyWhenMouseOver
	 *            the icon shows only while the mouse is over the label
	 */
	public void setIcon(Icon icon, boolean onlyWhenMouseOver) {
		this.iconOnlyWhenMouseOver = onlyWhenMouseOver;
		this.mouseOverIcon = icon;
		super.setIcon(onlyWhenMouseOver && !mouseOver ? null : icon);
	}

	/**
	 * @param horizontalTextPosition
	 *            where the text stands beside the icon, e.g. SwingConstants.RIGHT
	 */
	public void setIcon(Icon icon, boolean onlyWhenMouseOver, int horizontalTextPosition) {
		setIcon(icon, onlyWhenMouseOver);
		setHorizontalTextPosition(horizontalTextPosition);
	}

	/**
	 * Shows the failure of the value this label names: the text turns red (a warning a lighter
	 * red) and the failure becomes the tooltip. Null clears it.
	 */
	public void setValidation(ValidationFailure failure) {
		boolean fails = failure != null && failure.getDescription() != null
				&& failure.getDescription().trim().length() > 0;
		if (fails) {
			if (!showingFailure) {
				normalForeground = getForeground();
				showingFailure = true;
			}
			super.setForeground(failure instanceof ValidationWarning ? StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX
					: StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX.darker());
			setToolTipText(failure.getDescription().trim());
		} else if (showingFailure) {
			showingFailure = false;
			super.setForeground(normalForeground);
			setToolTipText(null);
		}
	}

	@Override
	public void setForeground(Color fg) {
		if (showingFailure) {
			normalForeground = fg;
		} else {
			super.setForeground(fg);
		}
	}
}

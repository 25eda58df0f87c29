package ish.view.components;

import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatter;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * A one-line entry field with its label below it, bound to a property key. Text is saved through
 * the listener as it is typed (an empty field saves null) when the formatter (its own or the
 * listener's for the key) shows the parsed value back unchanged; other text is parsed and saved
 * when the focus leaves the field or Enter is pressed, and text that does not parse is replaced by
 * the current value again. Text typed over a selection is saved once, as one change, not emptied
 * first.
 */
public class TextFieldWithLabel extends CustomComponent implements DocumentListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TextFieldWithLabel.class);

	public static final String FORMATTER_CHANGED = "formatter_changed";

	private JTextField entryTextField;
	private Label label;

	private DefaultFormatter formatter;
	private boolean useChoicesKeyForDisplay = false;
	private boolean selectAllOnFocus = false;

	/**
	 * set while the text is being set from the value, so the change is not saved back
	 */
	private boolean settingText = false;

	/**
	 * set while typed text replaces the selection, so the empty text between is not saved
	 */
	private boolean replacingSelection = false;

	private Border border;

	public TextFieldWithLabel() {
		initComponents();
		border = entryTextField.getBorder();
		setComponent(entryTextField);
		setLabel(label);
	}

	private void initComponents() {
		entryTextField = new JTextField() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				// follows the custom component, which is enabled only while registered and editable
				return TextFieldWithLabel.this.thisComponent().isEnabled();
			}

			@Override
			public void replaceSelection(String content) {
				// removes the selection, then inserts the text: one change to the user
				replacingSelection = true;
				try {
					super.replaceSelection(content);
				} finally {
					replacingSelection = false;
				}
				textChanged();
			}
		};
		entryTextField.setFont(StyleManager.EntryFieldFont);
		entryTextField.getDocument().addDocumentListener(this);
		entryTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && formatter != null) {
					commitFormattedText();
				}
			}
		});

		label = new Label();

		setLayout(new MigLayout("wrap 1", StyleManager.textfieldInsets.left + "[grow, fill]"
				+ StyleManager.textfieldInsets.right, StyleManager.textfieldInsets.top + "[]0[grow]"
				+ StyleManager.textfieldInsets.bottom));
		add(entryTextField);
		add(label);
	}

	public JTextField getEntryTextField() {
		return entryTextField;
	}

	public String getLabelText() {
		return label.getText();
	}

	@Override
	public void setLabelText(String labelText) {
		label.setText(labelText);
	}

	public void setLabelHorizontalAlignment(int alignment) {
		label.setHorizontalAlignment(alignment);
	}

	public void setAlignsTextRight(boolean right) {
		entryTextField.setHorizontalAlignment(right ? SwingConstants.RIGHT : SwingConstants.LEFT);
	}

	public void setFormatter(DefaultFormatter formatter) {
		this.formatter = formatter;
	}

	public DefaultFormatter getFormatter() {
		return formatter;
	}

	/**
	 * Shows the name the listener's choices give the value (e.g. the name of an enumeration) rather
	 * than the value itself.
	 */
	public void setUseChoicesKeyForDisplay(boolean useChoicesKeyForDisplay) {
		this.useChoicesKeyForDisplay = useChoicesKeyForDisplay;
	}

	public void setSelectAllOnFocus(boolean selectAllOnFocus) {
		this.selectAllOnFocus = selectAllOnFocus;
	}

	public boolean isSelectAllOnFocus() {
		return selectAllOnFocus;
	}

	public String getText() {
		return entryTextField.getText();
	}

	public int getCaretPosition() {
		return entryTextField.getCaretPosition();
	}

	public void setCaretPosition(int position) {
		entryTextField.setCaretPosition(Math.max(0, Math.min(position, entryTextField.getDocument().getLength())));
	}

	public void insertTextAtPosition(String text, int position) {
		try {
			entryTextField.getDocument().insertString(
					Math.max(0, Math.min(position, entryTextField.getDocument().getLength())), text, null);
		} catch (BadLocationException e) {
			logger.warn("cannot insert text at " + position, e);
		}
	}

	@Override
	public synchronized void setCustomComponentListener(CustomComponentListener listener) {
		if (formatter == null && listener != null && getPropertyKey() != null) {
			formatter = listener.getFormatterForKey(getPropertyKey());
		}
		super.setCustomComponentListener(listener);
	}

	/**
	 * On a "formatter_changed" event, e.g. when the find line's property changes type or a
	 * discount switches between percent and dollar, fetches the formatter for its key again and
	 * shows the value with it.
	 */
	@Override
	public void dispatchEvent(CustomPropertyChangeEvent event) {
		super.dispatchEvent(event);
		if (FORMATTER_CHANGED.equals(event.getId()) && event.getPropertyKey().equals(getPropertyKey())
				&& getCustomComponentListener() != null) {
			formatter = getCustomComponentListener().getFormatterForKey(getPropertyKey());
			setTextFromValue(valueToText(getCurrentValue()));
		}
	}

	@Override
	public void addFocusListener(FocusListener l) {
		if (entryTextField != null) {
			entryTextField.addFocusListener(l);
		}
	}

	@Override
	public void addKeyListener(KeyListener l) {
		if (entryTextField != null) {
			entryTextField.addKeyListener(l);
		}
	}

	@Override
	public boolean requestFocusInWindow() {
		return entryTextField.requestFocusInWindow();
	}

	@Override
	public void setFont(java.awt.Font font) {
		super.setFont(font);
		if (entryTextField != null) {
			entryTextField.setFont(font);
		}
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		entryTextField.setEditable(editable);
		entryTextField.setOpaque(editable);
		entryTextField.setBorder(editable ? border : new EmptyBorder(border.getBorderInsets(entryTextField)));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		entryTextField.setForeground(enabled ? Color.BLACK : Color.GRAY);
		label.setEnabled(enabled);
	}

	@Override
	protected boolean loadData() {
		boolean changed = super.loadData();
		String text = valueToText(getCurrentValue());
		if (!text.equals(entryTextField.getText())) {
			setTextFromValue(text);
		}
		return changed;
	}

	private void setTextFromValue(String text) {
		settingText = true;
		try {
			entryTextField.setText(text);
		} finally {
			settingText = false;
		}
	}

	private String valueToText(Object value) {
		if (value == null) {
			return "";
		}
		if (useChoicesKeyForDisplay && getCustomComponentListener() != null) {
			Map<String, ?> choices = getCustomComponentListener().getChoicesForKey(getPropertyKey());
			if (choices != null) {
				String choice = PersistentObject.getChoiceForValue(value, choices);
				if (choice != null) {
					return choice;
				}
			}
		}
		if (formatter != null) {
			try {
				String text = formatter.valueToString(value);
				return text == null ? "" : text;
			} catch (ParseException e) {
				logger.debug("(" + getPropertyKey() + ") cannot format " + value);
			}
		}
		return value.toString();
	}

	/**
	 * Parses the text with the formatter and saves the value; text that does not parse is
	 * replaced by the current value.
	 */
	private void commitFormattedText() {
		if (isLoadingData() || !entryTextField.isEditable() || !getIsRegistered()) {
			return;
		}
		String text = entryTextField.getText();
		Object value;
		if (text.trim().length() == 0) {
			value = null;
		} else {
			try {
				value = formatter.stringToValue(text);
			} catch (ParseException e) {
				logger.debug("(" + getPropertyKey() + ") cannot parse '" + text + "'");
				setTextFromValue(valueToText(getCurrentValue()));
				return;
			}
		}
		if (value == null ? getCurrentValue() != null : !value.equals(getCurrentValue())) {
			setCurrentValue(value);
			saveData();
		}
		// shows the value as the formatter writes it
		String formatted = valueToText(getCurrentValue());
		if (!formatted.equals(text)) {
			setTextFromValue(formatted);
		}
	}

	private void textChanged() {
		if (settingText || replacingSelection || isLoadingData() || useChoicesKeyForDisplay) {
			return;
		}
		String text = entryTextField.getText();
		Object value = text.length() == 0 ? null : text;
		if (formatter != null) {
			// text the formatter shows back unchanged is saved as typed, other text when committed
			try {
				value = formatter.stringToValue(text);
			} catch (ParseException e) {
				return;
			}
			if (!text.equals(valueToText(value))) {
				return;
			}
		}
		if (value == null ? getCurrentValue() != null : !value.equals(getCurrentValue())) {
			setCurrentValue(value);
			saveData();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		textChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		textChanged();
	}

	public void changedUpdate(DocumentEvent e) {
		textChanged();
	}

	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		if (selectAllOnFocus) {
			entryTextField.selectAll();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		super.focusLost(e);
		if (formatter != null && !e.isTemporary()) {
			commitFormattedText();
		}
	}
}

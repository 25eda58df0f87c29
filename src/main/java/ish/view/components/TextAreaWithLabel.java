/*
 * A multi-line text area in a scroll pane, with a label and an optional character count below it,
 * bound to a property through the CustomComponent base. Every document event goes to textChanged,
 * which refreshes the count. Unless loadData is setting the text or the base is loading, it then
 * stores the text as the current value and saves it. loadData works the other way: it copies the
 * current value into the area only when the text differs, and raises settingText so the document
 * events this causes are not saved back.
 */
package ish.view.components;

import ish.view.StyleManager;

import java.awt.Color;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * A multi-line entry area with its label below it, bound to a text property key. The text is
 * saved through the listener as it is typed (an empty area saves null).
 */
public class TextAreaWithLabel extends CustomComponent implements DocumentListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TextAreaWithLabel.class);

	private JTextArea entryTextField;
	private JScrollPane scrollPane;
	private Label label;
	private Label characterCount;

	private boolean textileEnabled = false;

	/**
	 * set while the text is being set from the value, so the change is not saved back
	 */
	private boolean settingText = false;

	public TextAreaWithLabel() {
		initComponents();
		setComponent(entryTextField);
		setLabel(label);
	}

	private void initComponents() {
		// The area reports the enabled state of thisComponent() rather than its own, so enabling
		// or disabling the wrapper governs it.
		entryTextField = new JTextArea() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				return TextAreaWithLabel.this.thisComponent().isEnabled();
			}
		};
		entryTextField.setFont(StyleManager.EntryFieldFont);
		entryTextField.setLineWrap(true);
		entryTextField.setWrapStyleWord(true);
		entryTextField.setRows(3);
		entryTextField.getDocument().addDocumentListener(this);
		scrollPane = new JScrollPane(entryTextField);

		label = new Label();
		characterCount = new Label();
		characterCount.setVisible(false);

		// There are two columns. The scroll pane spans both in the growing first row, and the
		// label and count share the second row with no gap above it. The StyleManager insets
		// become the outer gaps, and hidemode 3 lets the hidden count take no space.
		setLayout(new MigLayout("wrap 2, hidemode 3", StyleManager.textfieldInsets.left + "[grow, fill][]"
				+ StyleManager.textfieldInsets.right, StyleManager.textfieldInsets.top + "[grow, fill]0[]"
				+ StyleManager.textfieldInsets.bottom));
		add(scrollPane, "span 2");
		add(label);
		add(characterCount);
	}

	public JTextArea getEntryTextField() {
		return entryTextField;
	}

	public String getLabelText() {
		return label.getText();
	}

	@Override
	public void setLabelText(String labelText) {
		label.setText(labelText);
	}

	/**
	 * The text is textile markup, rendered where it is shown; the label's tooltip says so.
	 */
	public void setTextileEnabled(boolean textileEnabled) {
		this.textileEnabled = textileEnabled;
		label.setToolTipText(textileEnabled ? "Textile markup can be used in this text" : null);
	}

	public boolean isTextileEnabled() {
		return textileEnabled;
	}

	/**
	 * Shows the number of characters typed beside the label.
	 */
	public void setCharacterCountEnabled(boolean enabled) {
		characterCount.setVisible(enabled);
		updateCharacterCount();
	}

	private void updateCharacterCount() {
		characterCount.setText(String.valueOf(entryTextField.getDocument().getLength()));
	}

	public int getCaretPosition() {
		return entryTextField.getCaretPosition();
	}

	public void setCaretPosition(int position) {
		// The position is clamped to the document, so on 20 characters 50 becomes 20 and -3
		// becomes 0.
		entryTextField.setCaretPosition(Math.max(0, Math.min(position, entryTextField.getDocument().getLength())));
	}

	public void insertTextAtPosition(String text, int position) {
		try {
			// The position is clamped like the caret. The insert fires insertUpdate, so inserted
			// text is saved just like typed text.
			entryTextField.getDocument().insertString(
					Math.max(0, Math.min(position, entryTextField.getDocument().getLength())), text, null);
		} catch (BadLocationException e) {
			logger.warn("cannot insert text at " + position, e);
		}
	}

	@Override
	public void addFocusListener(FocusListener l) {
		// The null check covers calls made before initComponents creates the area. Listeners go to
		// the area because it is what takes the focus.
		if (entryTextField != null) {
			entryTextField.addFocusListener(l);
		}
	}

	@Override
	public boolean requestFocusInWindow() {
		return entryTextField.requestFocusInWindow();
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		entryTextField.setEditable(editable);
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
		// A null value shows as an empty area, which matches textChanged saving an empty area as
		// null.
		String text = getCurrentValue() == null ? "" : getCurrentValue().toString();
		if (!text.equals(entryTextField.getText())) {
			settingText = true;
			// setText fires both a remove event and an insert event, so the flag must stay raised
			// across it. The finally block clears the flag even if setText throws.
			try {
				entryTextField.setText(text);
				entryTextField.setCaretPosition(0);
			} finally {
				settingText = false;
			}
		}
		return changed;
	}

	private void textChanged() {
		// The count is refreshed before the guard, so it also follows text set by loadData.
		updateCharacterCount();
		if (settingText || isLoadingData()) {
			return;
		}
		String text = entryTextField.getText();
		Object value = text.length() == 0 ? null : text;
		// For example, clearing the area gives null, which is saved only if the current value was
		// not null. Events that leave the value equal save nothing.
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
}

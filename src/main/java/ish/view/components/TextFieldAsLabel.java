package ish.view.components;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A text field that looks like a label: no border, no background and not editable, but its text
 * can be selected and copied.
 */
public class TextFieldAsLabel extends JTextField {

	private static final long serialVersionUID = 1L;

	public TextFieldAsLabel() {
		super();
		setEditable(false);
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
	}
}

/*
 * A drop-down that maps display keys to values pushed to a binding through the
 * CustomComponentListener. loadData asks the listener for the choices for this property key and
 * replaces the list only when it really differs. It then selects the key whose value matches the
 * current value, inserting a placeholder key when none matches. actionPerformed maps the chosen
 * key back to its value, stores it, then saves and reloads. In snap mode the selection returns to
 * the first entry after each save. The renderer draws separator keys as lines.
 */
package ish.view.components;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.Maps;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * subclass this if you wish to use a combo box that neatly lays out a label.
 * Combo boxes need a map of their choices: a keyed list where the keys will
 * be shown as the combo box choice name, and their object values are the value
 * pushed to the binding.
 * 
 */
public class ComboBox extends CustomComponent implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ComboBox.class);
	/**
	 * Display key for a separator row; both actionPerformed and the renderer match it
	 * case-insensitively, so it is drawn as a line and can never become the stored value.
	 */
	public static final String SEPARATOR = "separator_prop";

	private String unselectedKey = "Select...";
	/**
	 * True while loadData has added the placeholder key to choices; it is used to ignore that key
	 * when comparing with the listener's choices, and to drop it once a real value is chosen.
	 */
	private boolean hasUnselectedKey = false;
	private boolean snapsToUnselectedKey;

	// List of keys for combo box display
	private Map<String, ?> choices;
	private JComboBox comboBox;

	private Label label;

	public ComboBox() {
		super();
		setSnapsToUnselectedKey(false);
		choices = null;
		// initComponents must run first because it creates comboBox and label, which the following
		// lines use.
		initComponents();
		comboBox.setRenderer(new ComboBoxRenderer());
		comboBox.addActionListener(this);

		setComponent(comboBox);
		setLabel(label);

	}

	public void actionPerformed(ActionEvent e) {
		logger.debug("(" + getPropertyKey() + ") actionPerformed, event:"
				+ e.getActionCommand());

		String selectedItem = (String) comboBox.getSelectedItem();
		logger.debug("(" + getPropertyKey() + ") actionPerformed, previous value = "
				+ getCurrentValue());

		// Choosing a separator puts back the key of the value already stored, so nothing is saved.
		if (SEPARATOR.equalsIgnoreCase(selectedItem)) {
			comboBox.setSelectedItem(keyForValue(getCurrentValue(), choices));
		} else if (getCustomComponentListener() != null && choices != null) {

			logger.debug("(" + getPropertyKey()
					+ ") actionPerformed, saving...selected index");
			logger.debug("The selected index is " + comboBox.getSelectedIndex());
			// The stored value and the chosen one are compared by reference, so an equal but
			// distinct object still counts as a change and is saved.
			if ((comboBox.getSelectedIndex() >= 0)
					&& getCurrentValue() != choices.get(getSelectedKey())) {
				Object selectedValue = choices.get(getSelectedKey());
				logger.debug("(" + getPropertyKey()
						+ ") actionPerformed, saving...selected value:"
						+ selectedValue);
				// In snap mode a key mapped to null, such as the placeholder, is not stored, so
				// choosing it changes nothing.
				if (!getSnapsToUnselectedKey() || (selectedValue != null)) {

					// NOTE THAT THIS IS GETTING THE SELECTEDVALUE FULL OBJECT
					// FROM THE HASHMAP
					setCurrentValue(choices.get(getSelectedKey()));

					// once a real value is chosen, the unselected key is
					// dropped from the choices
					if (!getSnapsToUnselectedKey() && hasUnselectedKey && getCurrentValue() != null) {
						// The model is rebuilt from the trimmed map so the placeholder disappears
						// from the list as well.
						choices.remove(getUnselectedKey());
						comboBox.setModel(new DefaultComboBoxModel(choices
								.keySet().toArray()));
						hasUnselectedKey = false;
					}

					logger.debug("(" + getPropertyKey()
							+ ") actionPerformed, saveData...");
					// saveData pushes the value to the listener and loadData reads it back, so the
					// display shows what the binding actually holds.
					saveData();
					loadData();
				}

			}
		}
	}

	public void addActionListener(ActionListener l) {
		comboBox.addActionListener(l);
	}

	/**
	 * Forwards focus listeners to the inner combo box.
	 */
	@Override
	public void addFocusListener(FocusListener listener) {
		if (comboBox != null) {
			comboBox.addFocusListener(listener);
		}
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		super.focusGained(arg0);
		logger.debug("focus (" + getPropertyKey() + ") combo");
	}

	public Component getComboComponent() {
		return comboBox;
	}

	public Component getLabelComponent() {
		return label;
	}

	public String getSelectedKey() {
		Object selected = comboBox.getSelectedItem();
		if (selected != null) {
			return selected.toString();
		} else {
			return null;
		}
	}

	/**
	 * Scans the map in iteration order and returns the first matching key: null matches only null,
	 * persistent objects match by object id so two instances of the same record match, and
	 * anything else matches by equals. For example, value 2 in {A=1, B=2} gives B; no match or a
	 * null map gives null.
	 */
	private Object keyForValue(Object value, Map map) {
		Object key;
		if (map != null) {
			for (Iterator i = map.keySet().iterator(); i.hasNext();) {
				key = i.next();
				Object potentialValue = map.get(key);
				if (value == null) {
					if (potentialValue == null) {
						return key;
					}
				} else if (value instanceof PersistentObject) {
					if (potentialValue != null
							&& potentialValue instanceof PersistentObject
							&& ((PersistentObject) value).getObjectId().equals(
									((PersistentObject) potentialValue)
											.getObjectId())) {
						return key;
					}
				} else {
					if (value.equals(potentialValue)) {
						return key;
					}
				}
			}
		}

		return null;
	}

	@Override
	protected boolean loadData() {

		boolean result = super.loadData();
		logger.debug("[" + getPropertyKey() + "] load data :" + result + " "
				+ getSize());

		boolean newComboBoxList = false;
		// The listener is used without a null check here, so it must be set before loadData runs.
		Map newChoices = getCustomComponentListener().getChoicesForKey(
				getPropertyKey());

		// The placeholder is left out of the comparison: old {Select...=null, A=x} against new
		// {A=x} is equal once Select... is removed, so the list and its placeholder are kept.
		if (choices == null
				|| (newChoices == null && choices.size() != 0)
				|| (newChoices != null && !newChoices
						.equals(choices))) {
			// Eliminate difference between list of items with "Select..."
			// when comparing lists
			if (hasUnselectedKey) {
				Map localChoices = new LinkedHashMap(choices);
				localChoices.remove(getUnselectedKey());

				if (!localChoices.equals(newChoices)) {
					newComboBoxList = true;
				}
			} else {
				newComboBoxList = true;
			}

			if (newComboBoxList) {
				// A null answer from the listener becomes an empty list.
				choices = (newChoices == null ? new LinkedHashMap() : newChoices);

			}
		}

		Object keyForSelection = keyForValue(getCurrentValue(), choices);

		// When the current value has no key, a key already mapped to null is preferred. Otherwise
		// the placeholder is added, mapped to null, ahead of the previous choices. Either way the
		// current value becomes null and the load reports a change.
		if (keyForSelection == null && choices.size() > 0) {
			keyForSelection = keyForValue(null, choices);
			if (keyForSelection != null) {
			} else {
				final Map previousChoices = choices;
				choices = Maps.asLinkedMap(getUnselectedKey(), null);
				choices.putAll(previousChoices);

				keyForSelection = getUnselectedKey();
				newComboBoxList = true;
				hasUnselectedKey = true;
			}
			setCurrentValue(null);
			result = true;
		}

		if (newComboBoxList) {
			// The model is replaced only when the list changed. An empty list disables an editable
			// combo, and a non-empty one enables it again.
			comboBox.setModel(new DefaultComboBoxModel(choices.keySet().toArray()));

			if (choices.size() == 0) {
				if (getEditable()) {
					enableCombobox(false);
				}
			} else {
				if (getEditable() && !comboBox.isEnabled()) {
					enableCombobox(true);
				}
			}
		}

		if (choices.size() != 0) {
			// Snap mode always shows the first entry, whatever value is stored.
			if (getSnapsToUnselectedKey()) {
				comboBox.setSelectedIndex(0);
			} else {
				comboBox.setSelectedItem(keyForSelection);
			}
		}

		return result;
	}

	@Override
	protected void saveData() {
		// skipped while loading, so that selection changes made by loadData
		// are not saved again
		if (!isLoadingData() && (getCustomComponentListener() != null)) {
			super.saveData();

			// After a real key is saved in snap mode, index 0 is selected later on the event
			// thread, once the current event has been handled.
			if ((getSnapsToUnselectedKey() && getUnselectedKey() != null)
					&& (!getUnselectedKey().equals(getSelectedKey()))
					&& (choices != null) && (choices.size() > 0)) {

				logger.debug("(" + getPropertyKey()
						+ ") actionPerformed, snapping index");
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						comboBox.setSelectedIndex(0);
					}
				});

			}
		}

	}

	@Override
	public void setValidation(ValidationFailure failure) {
		// Styling is cleared when there is no failure, the description is blank, or the combo is
		// not editable. Otherwise the label shows the failure and the combo is painted opaque in
		// the warning or error colour.
		if (failure == null || failure.getDescription() == null
				|| failure.getDescription().trim().equals("")
				|| !getEditable()) {
			label.setValidation(null);
			comboBox.setBackground(Color.WHITE);
			comboBox.setToolTipText(null);
			comboBox.setOpaque(false);
		} else {
			label.setValidation(failure);

			comboBox.setOpaque(true);
			comboBox
					.setBackground(failure instanceof ValidationWarning ? StyleManager.VALIDATION_WARNING_COLOR
							: StyleManager.VALIDATION_ERROR_COLOR);
			comboBox.setToolTipText(failure.getDescription().trim());
		}
	}

	/* COMPONENT BUILDER */
	private void initComponents() {
		// we need to override getSize in the comboBox to ensure it grows;
		comboBox = new JComboBox() {
			// While doLayout runs, getSize reports the real width, so the combo's own layout uses
			// the space it was given.
			private boolean laying_out = false;

			/**
			 * Just like the superclass method
			 */
			@Override
			public void doLayout() {
				try {
					laying_out = true;
					super.doLayout();
				} finally {
					laying_out = false;
				}
			}

			/**
			 * Returns the size of the combo Box, widened to at least its
			 * preferred width when not laying out.
			 * 
			 * @return comboBoxSize
			 */
			@Override
			public Dimension getSize() {
				Dimension dim = super.getSize();
				if (!laying_out) {
					// Outside layout the reported width is at least the preferred width.
					dim.width = Math.max(dim.width, getPreferredSize().width);
				}
				return dim;
			}

			@Override
			public boolean isEnabled() {
				return thisComponent().isEnabled();
			}

		};
		label = new Label();
		// The wrapper takes no focus itself; focus goes to the inner combo, whose focusability
		// follows setEditable.
		setFocusable(false);
		comboBox.setFont(StyleManager.EntryFieldFont);
		// The combo starts disabled; loadData enables it once it finds choices and the component
		// is editable.
		enableCombobox(false);
		comboBox.setOpaque(false);

		// One column that grows to fill the width, with the combo in the first row and the label
		// below it.
		setLayout(new MigLayout("wrap 1",
				StyleManager.comboboxInsets.left + "[grow, fill]"
						+ StyleManager.comboboxInsets.right, StyleManager.comboboxInsets.top
						+ "[]0[grow]" + StyleManager.comboboxInsets.bottom));

		add(comboBox);
		if (RuntimeUtil.isRunningOnMac()) {
			// On macOS the label is indented by 5.
			add(label, "gap left 5");
		} else {
			add(label);
		}
	}

	public String getLabelText() {
		return label.getText();
	}

	@Override
	public void setLabelText(String labelKey) {
		label.setText(labelKey);
		// A null or empty label is removed from the layout, so it takes no space under the combo.
		if (labelKey == null || labelKey.length() == 0) {
			label.setVisible(false);
			remove(label);
		}
	}	
	
	private void enableCombobox(boolean enable) {
		comboBox.setEnabled(enable);
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);

		logger.debug("(" + getPropertyKey() + ") setEditable:" + editable);
		comboBox.setEnabled(editable);
		comboBox.setFocusable(editable);

		label.setEnabled(editable);
	}

	public String getUnselectedKey() {
		return unselectedKey;
	}

	public void setUnselectedKey(String unselectedKey) {
		this.unselectedKey = unselectedKey;
	}

	public boolean getSnapsToUnselectedKey() {
		return snapsToUnselectedKey;
	}

	public void setSnapsToUnselectedKey(boolean snapsToUnselectedKey) {
		this.snapsToUnselectedKey = snapsToUnselectedKey;
	}

	class ComboBoxRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		JSeparator separator;

		public ComboBoxRenderer() {
			setOpaque(true);
			setBorder(new EmptyBorder(1, 1, 1, 1));
			separator = new JSeparator(JSeparator.HORIZONTAL);
			separator.setEnabled(false);
		}

		/**
		 * A null value is shown as empty text, and a separator key returns the shared disabled
		 * JSeparator in place of this label.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			String str = (value == null) ? "" : value.toString();

			if (SEPARATOR.equalsIgnoreCase(str)) {
				return separator;
			}
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont(list.getFont());
			setText(str);

			return this;
		}
	}
}

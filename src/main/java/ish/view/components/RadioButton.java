/*
 * Wraps one Swing radio button in a CustomComponent so that it stands for a single choice of a
 * bound property. loadData selects the button only when the property's current value equals this
 * button's selectedValue, and a click sends that value to the component listener when saving is
 * allowed. Access-rights events keyed by the property key plus "-" plus the additional key set
 * editability and visibility for this option alone; the superclass handles all others. A
 * "label_changed" event whose key equals selectedValue replaces the button text.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.view.StyleManager;

import java.awt.GridBagConstraints;

import org.apache.log4j.Logger;

public class RadioButton extends CustomComponent {

	private static final long serialVersionUID = 1L;
	private Object selectedValue;
	private String additionalKey;
	private static final Logger logger = Logger.getLogger(RadioButton.class);

	private javax.swing.JRadioButton jRadioButton1;

	public RadioButton() {
		initComponents();
	}

	public void setLabelText(String s) {
		jRadioButton1.setText(s);
	}

	public String getLabelText() {
		return jRadioButton1.getText();
	}

	public Object getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(Object selectedValue) {
		this.selectedValue = selectedValue;
	}

	/**
	 * Selection is recomputed on every load; a null selectedValue leaves the button unselected
	 * even when the current value is also null. The superclass result is returned unchanged.
	 */
	protected boolean loadData() {
		boolean refresh = super.loadData();
		jRadioButton1.setSelected(this.selectedValue != null
				&& this.selectedValue.equals(this.getCurrentValue()));
		return refresh;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		jRadioButton1 = new javax.swing.JRadioButton() {
			private static final long serialVersionUID = 1L;

			// Enabled state is read from thisComponent() rather than from the button's own flag.
			public boolean isEnabled() {
				return RadioButton.this.thisComponent().isEnabled();
			}
		};

		jRadioButton1.setFont(StyleManager.EntryFieldFont);
		jRadioButton1.setText("**edit**");
		jRadioButton1.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(0, 0, 0, 0));
		jRadioButton1.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton1ActionPerformed(evt);
			}
		});

		this.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(6, 0, 6, 0);
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.add(jRadioButton1, gridBagConstraints);
	}

	private void jRadioButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		// The button is selected before the save check, so it shows as chosen even when
		// canSaveData refuses and no listener is told.
		jRadioButton1.setSelected(true);
		if (canSaveData()) {
			if (getCustomComponentListener() != null) {
				this.getCustomComponentListener().valueChanged(this,
						this.getSelectedValue());
			}
		}
	}

	@Override
	public void dispatchEvent(AccessRightsChangeEvent evt) {
		// Example: with property key "status" and additional key "open", only events keyed
		// "status-open" are handled here.
		if (this.getAdditionalKey() != null) {
			logger.debug(": " + evt.getPropertyKey() + "   "
					+ getPropertyKey() + "-" + getAdditionalKey());
			if (evt.getPropertyKey().equals(
					this.getPropertyKey() + "-" + getAdditionalKey())) {
				logger.debug(": " + evt);
				this.setEditable(evt.allowEdit());
				// Hidden only when view, edit, new and remove rights are all denied.
				this.setVisible(evt.allowView() || evt.allowEdit()
						|| evt.allowNew() || evt.allowRemove());
			} else {
				super.dispatchEvent(evt);
			}
		} else {
			super.dispatchEvent(evt);
		}
	}

	public String getAdditionalKey() {
		return additionalKey;
	}

	public void setAdditionalKey(String additionalKey) {
		this.additionalKey = additionalKey;
	}

	@Override
	public void setEditable(boolean editable) {
		jRadioButton1.setEnabled(editable);
	}

	@Override
	public void dispatchEvent(CustomPropertyChangeEvent evt) {
		// Events with any other id are ignored and not passed to the superclass.
		if (evt.getId().equals("label_changed")) {
			if (evt.getPropertyKey().equals(this.getSelectedValue())) {
				this.setLabelText((String) evt.getValue());
			}
		}
	}
}

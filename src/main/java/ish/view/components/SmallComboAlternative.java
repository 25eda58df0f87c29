/*
 * Shows a small cog button followed by a label holding the component's current value. Clicking the
 * cog builds a fresh popup of check-box items, one per entry of propertyKeys, and ticks each one
 * from the value the component listener returns for its key. Ticking or unticking an item reports
 * the new state to that listener and then reloads this component, so the label reflects the
 * change. setPropertyKeys has to run before the first click, because the popup reads both arrays.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.common.ResourcesUtil;
import ish.view.StyleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

public class SmallComboAlternative extends CustomComponent {
	
	private static final Logger logger = Logger.getLogger(ish.view.components.SmallComboAlternative.class);

	private static final long serialVersionUID = 1L;

	/**
	 * These icons are shared by every instance, and COG_OVER replaces COG while the button is
	 * pressed or hovered.
	 */
	private static ImageIcon COG = ResourcesUtil.imageIcon("/resources/images/cog_very_small.png");
	private static ImageIcon COG_OVER = ResourcesUtil.imageIcon("/resources/images/cog_very_small_over.png");

	private String[] propertyKeys;
	private String[] labels;

	private Label label;
	private JButton bCog = new JButton();

	public SmallComboAlternative() {
		bCog.setIcon(COG);
		bCog.setBorder(new EmptyBorder(0, 0, 0, 0));
		bCog.setPressedIcon(COG_OVER);
		bCog.setRolloverIcon(COG_OVER);
		bCog.setBorderPainted(false);
		bCog.setContentAreaFilled(false);

		bCog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPopupMenu menu = new JPopupMenu();
				for (int i = 0; i < propertyKeys.length; i++) {
					CheckBoxMenuItem mi = new CheckBoxMenuItem(propertyKeys[i], labels[i]);
					Object value = SmallComboAlternative.this.getCustomComponentListener().getValueForKey(propertyKeys[i]);
					// A Boolean value is used as it is. An Integer counts as ticked when it is
					// non-zero, so 0 is unticked and 5 is ticked. Any other value, null included,
					// leaves the item unticked.
					Boolean checked = false;
					if (value instanceof Boolean) {
						checked = (Boolean) value;
					} else if (value instanceof Integer) {
						checked = ((Integer) value) != 0;
					}
					mi.setSelected(checked);
					menu.add(mi);
				}

				// Anchors the popup's top-left corner at the cog's top-left corner.
				menu.show(bCog, 0, 0);
			}
		});

		label = new Label();
		label.setFont(StyleManager.LabelFont);
		label.setText("");

		GroupLayout gl = new GroupLayout(this);
		setLayout(gl);
		// The row is the cog, a fixed 3-pixel gap, the label, then a gap that can grow to
		// Short.MAX_VALUE and takes up any extra width, so both stay at the left.
		gl.setHorizontalGroup(gl.createSequentialGroup().add(bCog).add(3, 3, 3).add(label).add(0, 0, Short.MAX_VALUE));
		gl.setVerticalGroup(gl.createParallelGroup().add(bCog).add(label));
	}

	public void setPropertyKeys(String[] propertyKeys, String[] labels) {
		// The arrays are paired by index, so item i gets key propertyKeys[i] and text labels[i].
		if (propertyKeys.length != labels.length) {
			throw new IllegalArgumentException("the lenghts of the vectors must be the same");
		}
		this.propertyKeys = propertyKeys;
		this.labels = labels;
	}

	@Override
	public void setPropertyKey(String propertyKey) {
		super.setPropertyKey(propertyKey);
		// set only the label
		label.setPropertyKey(propertyKey);
	}

	/**
	 * Lets the inner menu item reach the enclosing component so it can reload it.
	 */
	protected SmallComboAlternative comp() {
		return this;
	}

	@Override
	protected boolean loadData() {
		// The label changes only when the base load succeeds, and a null value shows as an empty
		// string, yet the method reports true either way.
		if (super.loadData()) {
			// set only the label
			label.setText(getCurrentValue() == null ? "" :getCurrentValue().toString());
		}
		return true;
	}

	private class CheckBoxMenuItem extends JCheckBoxMenuItem implements ActionListener, CustomComponentInterface {
		private static final long serialVersionUID = 1L;
		private String propertyKey;

		public CheckBoxMenuItem(String propertyKey, String text) {
			super(text);
			this.propertyKey = propertyKey;
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			// This call resolves to the enclosing component's listener, because this item's own
			// setter stores nothing. The item is passed as the source along with its new ticked
			// state.
			getCustomComponentListener().valueChanged(this, isSelected());
			comp().loadData(); // reload the data after the state change
		}
		
		public String getPropertyKey() {
			return propertyKey;
		}
		
		public boolean isIsContainer() {
			return false;
		}
		
		public boolean isRegistered() {
			return true;
		}
		
		public void registerNestedCustomComponents(Collection<CustomComponentInterface> contained) {
		}
		
		public void setCustomComponentListener(CustomComponentListener controller) {
		}

		public void dispatchEvent(AccessRightsChangeEvent event) {
		}

		public void dispatchEvent(CustomValueChangeEvent event) {
		}

		public void dispatchEvent(CustomPropertyChangeEvent event) {
		}

		public void dispatchEvent(ValidationChangeEvent event) {
		}

		public void setEditable(boolean editable) {
			this.setEnabled(editable);
		}
	}
}

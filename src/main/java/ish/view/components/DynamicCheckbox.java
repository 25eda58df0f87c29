/*
 * Binds a check box to one property reached through a CustomComponentListener. Once a listener and
 * a non-blank property key are set, loadData pulls the stored value and user clicks push the new
 * Boolean back through valueChanged; until then, loading and saving do nothing. The custom event
 * types are handed to CustomComponentInterfaceImpl, and the optional small icons replace the
 * look-and-feel box.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.common.ResourcesUtil;
import ish.view.CustomComponentLoadingType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Special CustomJavaxComponent version of JCheckBox, that loads and saves data, based on the underneath propertyKey.
 */
public class DynamicCheckbox extends JCheckBox implements CustomJavaxComponent {

	private static  final Logger logger = Logger.getLogger(DynamicCheckbox.class);
	private String propertyKey;
	private CustomComponentListener listener;
	/**
	 * Loaded once when the class initialises and shared by every iconified instance.
	 */
	private static final ImageIcon ICON;
	private static final ImageIcon SELECTED_ICON = ResourcesUtil.imageIcon("/resources/images/checkSmallTicked.png");
	private static final ImageIcon DISABLED_ICON;
	private static final ImageIcon DISABLED_SELECTED_ICON;
	
	static {
		ICON = ResourcesUtil.imageIcon("/resources/images/checkSmall.png");
		DISABLED_ICON = ResourcesUtil.imageIcon("/resources/images/checkSmallDisabled.png");
		DISABLED_SELECTED_ICON = ResourcesUtil.imageIcon("/resources/images/checkSmallTickedDisabled.png");
		
	}
	
	
	public DynamicCheckbox() {
		this(false);
	}

	/**
	 * Clicks reach saveData through the action listener. setSelected called from code, as in
	 * loadData or the two-argument constructor, fires no action event, so loading never writes
	 * back.
	 */
	public DynamicCheckbox(boolean iconyfied) {
		super();
		if (iconyfied) {
			setIcon(ICON);
			setDisabledIcon(DISABLED_ICON);
			setDisabledSelectedIcon(DISABLED_SELECTED_ICON);
			setSelectedIcon(SELECTED_ICON);
		}
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveData();
			}
		});
	}
	
	public DynamicCheckbox(String text) {
		this();
		setText(text);
	}
	
	public DynamicCheckbox(String text, boolean isSelected) {
		this(text);
		setSelected(isSelected);
	}
	
	/**
	 * Each custom event goes to the shared CustomComponentInterfaceImpl handler, with this box as
	 * the target.
	 */
	@Override
	public void dispatchEvent(AccessRightsChangeEvent accessRightsChangeEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(accessRightsChangeEvent, this);
	}

	@Override
	public void dispatchEvent(CustomPropertyChangeEvent customPropertyChangeEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(customPropertyChangeEvent, this);
	}

	@Override
	public void dispatchEvent(CustomValueChangeEvent customValueChangeEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(customValueChangeEvent, this);
	}

	@Override
	public void dispatchEvent(ValidationChangeEvent validationInfoChangedEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(validationInfoChangedEvent, this);
	}

	@Override
	public void forceLoadData() {
		loadData();
	}

	private CustomComponentListener getCustomComponentListener() {
		return listener;
	}

	@Override
	public CustomComponentLoadingType getLoadEventType() {
		return CustomComponentLoadingType.ALWAYS;
	}

	@Override
	public String getPropertyKey() {
		return this.propertyKey;
	}

	@Override
	public boolean isIsContainer() {
		return false;
	}

	@Override
	public boolean isRegistered() {
		// Registered means both a listener and a non-blank key are present; a key made only of
		// spaces counts as missing.
		return getCustomComponentListener() != null && StringUtils.isNotBlank(getPropertyKey()) ;
	}

	private void loadData() {
		if (isRegistered()) {
			Object value = getCustomComponentListener().getValueForKey(getPropertyKey());
			// Only Boolean.TRUE checks the box; null or any other value clears it.
			setSelected(Boolean.TRUE.equals(value));
		}
	}

	@Override
	public void registerNestedCustomComponents(Collection<CustomComponentInterface> components) {
		//no nested for this.
	}

	private void saveData() {
		if (isRegistered())
			getCustomComponentListener().valueChanged(this, Boolean.valueOf(isSelected()));
	}

	/**
	 * Instead of using setEnabled.
	 */
	@Override
	public void setEditable(boolean editable) {
		// Turning off focusability along with enabling keeps a read-only box out of keyboard focus
		// traversal.
		setEnabled(editable);
		setFocusable(editable);
	}
	
	@Override
	public void setCustomComponentListener(CustomComponentListener l) {
		listener = l;
	}

	@Override
	public void setPropertyKey(String propertyName) {
		this.propertyKey = propertyName;
	}

}

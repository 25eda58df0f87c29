/*
 * Static helpers that apply access-rights, property, value and validation events to a bean passed
 * in. Each helper acts only when the event's key matches the bean's key. The tooltip and
 * validation handlers share a client property that holds the bean's plain tooltip, so a failure
 * message can be shown above it and later removed.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.CustomComponentLoadingType;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CustomComponentInterfaceImpl {
	
	private static final Logger logger = Logger.getLogger(CustomComponentInterfaceImpl.class);
	
	private static final String BASE_TOOLTIP = "CustomComponentInterfaceImpl.baseToolTip";
	
	public static void dispatchEvent(AccessRightsChangeEvent event, CustomComponentInterface bean) {
		// A null event, a missing key or the key of another property ends here.
		if (event == null || event.getPropertyKey() == null || !event.getPropertyKey().equals(bean.getPropertyKey())) {
			return;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("event: setting property: key: " + event.getPropertyKey() + ", mask: " + event.maskValue());
		}
	
		bean.setEditable( event.allowEdit() );
		// The bean stays visible if any of view, edit, new or remove is allowed, even when edit is
		// denied.
		if(bean instanceof Component) {
			((Component)bean).setVisible(event.allowView() || event.allowEdit() || event.allowNew() || event.allowRemove());
		}
	}

	/**
	 * dispatch Event action
	 * 
	 * @param event
	 *            custom property changed event
	 */
	public static void dispatchEvent(CustomPropertyChangeEvent event, CustomComponentInterface bean) {
		if(!(bean instanceof JComponent))
			return;
		
		Object value = event.getValue();
		
		if (event.getId().equals(CustomComponent.LABEL_CHANGED) 
				&& event.getPropertyKey().equals(bean.getPropertyKey())) {
			; // label changes are not handled here
		} else if (CustomComponent.TOOLTIP_CHANGED.equals(event.getId()) 
				&& event.getPropertyKey().equals(bean.getPropertyKey())) { // tooltipChanged
			((JComponent)bean).setToolTipText(value.toString());
			// While a failure is shown, the saved plain tooltip is updated too, so clearing the
			// failure restores the new text.
			if (((JComponent)bean).getClientProperty(BASE_TOOLTIP) != null) {
				((JComponent)bean).putClientProperty(BASE_TOOLTIP, value.toString());
			}
		}
	}
	
	/**
	 * reaction on an event on an ValueChangeEvent
	 * 
	 * @param event
	 *            dispatched event
	 */
	public static void dispatchEvent(CustomValueChangeEvent event, CustomJavaxComponent bean) {
		if (event != null && event.getPropertyKey() != null && event.getSource() != null) {
			// Events fired by the bean itself are skipped. Other events reload data only if the
			// bean loads on every event or the event forces a load.
			if (event.getSource() != bean && event.getPropertyKey().equals(bean.getPropertyKey())) {
				if (CustomComponentLoadingType.ALWAYS.equals(bean.getLoadEventType()) || event.isForceLoadEvent()) {
					bean.forceLoadData();
				}
			}
		}
	}

	
	public static void dispatchEvent(ValidationChangeEvent event, CustomComponentInterface bean) {
		if (event == null || event.getSource() == null || event.getValue() == null || !(bean instanceof JComponent) || bean.getPropertyKey() == null)
			return;
		
		ValidationResult result = (ValidationResult) event.getValue();
		ValidationFailure f = result.getIshFailureForKey(bean.getPropertyKey());
		
		JComponent javaxBean = (JComponent)bean;
		
		
		// Failure styling applies for a non-blank description, or for a warning on a disabled
		// bean; otherwise the background turns white.
		boolean noError = !((!javaxBean.isEnabled() && (f instanceof ValidationWarning))
				|| (f != null && StringUtils.isNotBlank(f.getDescription())));

		if (noError) {
			javaxBean.setBackground(Color.WHITE);
			Object base = javaxBean.getClientProperty(BASE_TOOLTIP);
			if (base != null) {
				// An empty saved value means there was no tooltip, so null is restored; clearing
				// the property marks that nothing is saved.
				javaxBean.setToolTipText(StringUtils.isEmpty((String) base) ? null : (String) base);
				javaxBean.putClientProperty(BASE_TOOLTIP, null);
			}
		} else if (f != null) {
			if (javaxBean.getClientProperty(BASE_TOOLTIP) == null) {
				// The plain tooltip is saved only once, as an empty string if there was none, so a
				// second failure does not save the composed HTML as the base.
				javaxBean.putClientProperty(BASE_TOOLTIP, StringUtils.defaultString(javaxBean.getToolTipText()));
			}
			String baseToolTip = (String) javaxBean.getClientProperty(BASE_TOOLTIP);
			if ( StringUtils.isNotBlank(baseToolTip) ) {

				javaxBean.setToolTipText("<html>" + StringUtils.trimToEmpty(f.getDescription()) + "<br>"
						+ baseToolTip + "</html>");
			} else {
				javaxBean.setToolTipText(StringUtils.trimToEmpty(f.getDescription()));
			}

			javaxBean.setBackground((f instanceof ValidationWarning) ? StyleManager.VALIDATION_WARNING_COLOR
							: StyleManager.VALIDATION_ERROR_COLOR);
		}
	}

}

package ish.view;

import ish.event.CustomComponentListener;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ViewPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Binds the custom components of a view to the listener (usually its controller) that reads and
 * writes their values and sends them its events.
 */
public class ViewUtils {

	private static final Logger logger = Logger.getLogger(ViewUtils.class);

	/**
	 * Registers the container itself, when it is a custom component, and every custom component
	 * within it with the listener: each gets the listener and is added to the listener's event
	 * dispatcher.
	 */
	public static void registerCustomListeners(Container container, CustomComponentListener listener) {
		if (container == null) {
			return;
		}
		List<CustomComponentInterface> components = new ArrayList<CustomComponentInterface>();
		if (container instanceof CustomComponentInterface) {
			components.add((CustomComponentInterface) container);
		}
		collect(container, listener, components);

		for (CustomComponentInterface cci : components) {
			if (logger.isDebugEnabled()) {
				logger.debug("registering " + cci.getPropertyKey() + " with " + listener);
			}
			cci.setCustomComponentListener(listener);
			if (listener != null && listener.getCustomEventDispatcher() != null) {
				listener.getCustomEventDispatcher().addListener(cci);
			}
		}
	}

	/**
	 * The custom components within the container (not the container itself). The search goes
	 * into plain Swing containers and into custom components that are containers, whose nested
	 * components are added as well; it stops at the view panel of another controller.
	 */
	public static List<CustomComponentInterface> getCustomComponentsInContainer(Container container) {
		List<CustomComponentInterface> result = new ArrayList<CustomComponentInterface>();
		Object owner = container instanceof ViewPanel ? ((ViewPanel) container).getViewController() : null;
		collect(container, owner, result);
		return result;
	}

	private static void collect(Container container, Object owner, List<CustomComponentInterface> result) {
		for (Component c : container.getComponents()) {
			if (c instanceof CustomComponentInterface) {
				CustomComponentInterface cci = (CustomComponentInterface) c;
				if (!result.contains(cci)) {
					result.add(cci);
				}
				if (!cci.isIsContainer()) {
					continue;
				}
				List<CustomComponentInterface> nested = new ArrayList<CustomComponentInterface>();
				cci.registerNestedCustomComponents(nested);
				for (CustomComponentInterface n : nested) {
					if (!result.contains(n)) {
						result.add(n);
					}
				}
			} else if (c instanceof ViewPanel && owner != null && ((ViewPanel) c).getViewController() != null
					&& ((ViewPanel) c).getViewController() != owner) {
				// the view of an embedded controller is bound by that controller
				continue;
			}
			if (c instanceof Container) {
				collect((Container) c, owner, result);
			}
		}
	}
}

/*
 * Routes custom events to listeners kept in a Swing EventListenerList, where each listener is
 * stored once under every listener interface it implements. fireEvent chooses a handler by event
 * type. Each handler walks the flat class and listener array backward and calls dispatchEvent on
 * the listeners registered under the matching interface. Events of other types are dropped.
 * getListenerKeys collects the distinct property keys of registered CustomComponent instances.
 */
package ish.event;

import ish.view.components.CustomComponent;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class CustomEventDispatcher extends EventListenerList {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(CustomEventDispatcher.class);
	Set<String> registered = new HashSet<>();
	public CustomEventDispatcher() {
		super();
	}

	public void addListener(EventListener listener) {
		// Removing first means that adding the same listener twice still leaves one entry per
		// interface, so the listener is notified once per event.
		this.removeListener(listener);		
		
		if (listener instanceof ValidationChangeListener)
			this.add(ValidationChangeListener.class, (ValidationChangeListener) listener);
		if (listener instanceof CustomValueChangeListener)
			this.add(CustomValueChangeListener.class, (CustomValueChangeListener) listener);
		if (listener instanceof CustomPropertyChangeListener)
			this.add(CustomPropertyChangeListener.class, (CustomPropertyChangeListener) listener);
		if (listener instanceof AccessRightsChangeListener)
			this.add(AccessRightsChangeListener.class, (AccessRightsChangeListener) listener);
	}

	public void removeListener(EventListener listener) {
		if (listener instanceof ValidationChangeListener)
			this.remove(ValidationChangeListener.class, (ValidationChangeListener) listener);
		if (listener instanceof CustomValueChangeListener)
			this.remove(CustomValueChangeListener.class, (CustomValueChangeListener) listener);
		if (listener instanceof CustomPropertyChangeListener)
			this.remove(CustomPropertyChangeListener.class, (CustomPropertyChangeListener) listener);
		if (listener instanceof AccessRightsChangeListener)
			this.remove(AccessRightsChangeListener.class, (AccessRightsChangeListener) listener);
	}

	public void fireEvent(CustomEvent event) {
		// AccessRightsChangeEvent is tested first, so an event matching several branches goes to
		// that handler only. CustomEvent instances of any other type fall through every branch and
		// reach no one.
		if (event instanceof AccessRightsChangeEvent)
			this.fireAccessRightsChangeEvent((AccessRightsChangeEvent) event);
		else if (event instanceof CustomValueChangeEvent)
			this.fireCustomValueChangeEvent((CustomValueChangeEvent) event);
		else if (event instanceof CustomPropertyChangeEvent)
			this.firePropertyChangeEvent((CustomPropertyChangeEvent) event);
		else if (event instanceof ValidationChangeEvent)
			this.fireValidationChangeEvent((ValidationChangeEvent) event);
	}

	protected void fireValidationChangeEvent(ValidationChangeEvent event) {
		Object[] listeners = this.getListenerList();
		// getListenerList holds pairs of class and listener. Stepping by two from the last pair
		// visits listeners in reverse order of addition; for example, a length of 6 gives indexes
		// 4, 2 and then 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ValidationChangeListener.class) {
				((ValidationChangeListener) listeners[i + 1]).dispatchEvent(event);
			}
		}	
	}

	protected void firePropertyChangeEvent(CustomPropertyChangeEvent event) {
		Object[] listeners = this.getListenerList();
		
		logger.debug("listeners size:"+listeners.length);
		// This loop only logs and does not affect which listeners receive the event.
		for (Object object : listeners) {
			if (object.getClass().getSimpleName().equals("Calendar")) {
			logger.debug("Listener is Calendar");
			}
		}
		
			
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CustomPropertyChangeListener.class) {
								
				 ((CustomPropertyChangeListener) listeners[i + 1]).dispatchEvent(event);
			}
		}		
	}

	protected void fireCustomValueChangeEvent(CustomValueChangeEvent event) {
		Object[] listeners = this.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CustomValueChangeListener.class) {
				((CustomValueChangeListener) listeners[i + 1]).dispatchEvent(event);
			}
		}
	}

	protected void fireAccessRightsChangeEvent(AccessRightsChangeEvent event) {
		Object[] listeners = this.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AccessRightsChangeListener.class) {
				((AccessRightsChangeListener) listeners[i + 1]).dispatchEvent(event);
			}
		}
	}

	
	public List<String> getListenerKeys(){
		List<String> result = new ArrayList<>();		
		Object[] listeners = this.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// A listener registered under several interfaces appears in several pairs, so the
			// contains check keeps each key once. Keys come out in reverse registration order.
			if (listeners[i + 1] instanceof CustomComponent) {
				String propertyKey = ((CustomComponent) listeners[i + 1]).getPropertyKey();
				if (!result.contains(propertyKey)) {
					result.add(propertyKey);
				}				
			}
		}		
		return result;
	}
}

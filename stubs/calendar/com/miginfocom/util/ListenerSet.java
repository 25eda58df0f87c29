// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of listeners of one listener interface. Events are delivered to the interface method whose
 * single parameter accepts the event. Listeners may be held weakly.
 */
public class ListenerSet {

	private final Class<?> listenerClass;
	private final List<Object> listeners = new ArrayList<Object>();
	private boolean ignoreEvents = false;

	public ListenerSet(Class<?> listenerClass) {
		this.listenerClass = listenerClass;
	}

	public synchronized void add(Object listener, boolean asWeakRef) {
		if (listener == null || !listenerClass.isInstance(listener)) {
			throw new IllegalArgumentException("Not a " + listenerClass.getName() + ": " + listener);
		}
		remove(listener);
		listeners.add(asWeakRef ? new WeakReference<Object>(listener) : listener);
	}

	public synchronized void remove(Object listener) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			Object l = listeners.get(i);
			Object target = l instanceof WeakReference ? ((WeakReference<?>) l).get() : l;
			if (target == null || target == listener) {
				listeners.remove(i);
			}
		}
	}

	public boolean isIgnoreEvents() {
		return ignoreEvents;
	}

	/**
	 * @return the old value
	 */
	public boolean setIgnoreEvents(boolean ignore) {
		boolean old = ignoreEvents;
		ignoreEvents = ignore;
		return old;
	}

	public void fireEvent(Object event) {
		if (ignoreEvents || event == null) {
			return;
		}
		Object[] targets;
		synchronized (this) {
			targets = listeners.toArray();
		}
		for (Object l : targets) {
			Object target = l instanceof WeakReference ? ((WeakReference<?>) l).get() : l;
			if (target == null) {
				remove(null);
				continue;
			}
			for (Method m : listenerClass.getMethods()) {
				if (m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
					try {
						m.invoke(target, event);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						if (cause instanceof RuntimeException) {
							throw (RuntimeException) cause;
						}
						throw new IllegalStateException(cause);
					}
				}
			}
		}
	}
}

package ish.view.frame;

import java.awt.Component;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Pumps AWT events on the current event dispatch thread while the given component
 * is visible (or, for a SheetDialog, until a button has been pressed).
 */
public class EventPump implements InvocationHandler {
	Component component;
	
	private static final Logger logger = Logger.getLogger(EventPump.class);
	
	public EventPump(Component pComponent) {
		component = pComponent;
	}
	
	/**
	 * Implement the invocationHandler interface method. 
	 * @see java.lang.reflect.InvocationHandler#invoke(Object, java.lang.reflect.Method, Object[])
	 */
	public Object invoke(Object pProxy, Method pMethod, Object[] pArguments) throws Throwable {
		// For a SheetDialog, pumping continues while buttonPressed() is zero or negative. For any
		// other component, it continues while the component is visible. Every call to the
		// Conditional proxy gets this Boolean, whatever method is invoked.
		if (component instanceof SheetDialog) {
			return ((SheetDialog)component).buttonPressed() <= 0;
		}
		return component.isVisible();
	}

	public void start() throws Exception {
		// java.awt.Conditional and EventDispatchThread.pumpEvents are package-private, so reach them by reflection
		Class conditionalClass = Class.forName("java.awt.Conditional");
        Object conditionalProxy = Proxy.newProxyInstance(
        		conditionalClass.getClassLoader(), new Class[]{ conditionalClass }, this);
        
		Class eventDispatchThreadClass = Class.forName("java.awt.EventDispatchThread");
		Method pumpMethod = eventDispatchThreadClass.getDeclaredMethod("pumpEvents", new Class[]{ conditionalClass });
		pumpMethod.setAccessible(true);
		// Pumping only happens on the event dispatch thread, where start returns once the
		// condition turns false. From any other thread it logs with a stack trace and returns
		// without pumping.
		if (SwingUtilities.isEventDispatchThread()) {
			pumpMethod.invoke(Thread.currentThread(), conditionalProxy);
		} else {
			logger.error("Event pump may only be called from an event dispatch thread.", new Exception());
		}
	}
}

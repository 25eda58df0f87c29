/*
 * Value change event with an optional force-load flag that defaults to false. Only the
 * four-argument constructor sets the flag, after it delegates so that CustomEvent stores the value
 * and the valueSet flag.
 */
package ish.event;

public class CustomValueChangeEvent extends CustomEvent {
	private static final long serialVersionUID = 1L;
	private boolean forceLoadEvent;
	
	public CustomValueChangeEvent(Object source, String propertyKey, Object value, boolean force) {
		this(source, propertyKey, value);
		this.forceLoadEvent = force;
	}

	public CustomValueChangeEvent(Object source, String propertyKey, Object value) {
		super(source, propertyKey, value); 
	}

	public CustomValueChangeEvent(Object source, String propertyKey) {
		super(source, propertyKey);
	}
	
	public boolean isForceLoadEvent() {
		return this.forceLoadEvent;
	}
}

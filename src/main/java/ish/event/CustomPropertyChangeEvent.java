/*
 * Property change event with an extra id. It keeps its value in its own field and overrides
 * getValue, so the inherited value stays unset and isValueSet reports false even though getValue
 * returns the given value.
 */
package ish.event;

import org.apache.log4j.Logger;

public class CustomPropertyChangeEvent extends CustomEvent {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(CustomPropertyChangeEvent.class);
	private String id;
	private Object value;

	public CustomPropertyChangeEvent(Object source, String propertyKey, String id, Object value) {
		super(source, propertyKey);
		logger.debug("init");
		this.id = id;
		this.value = value;
	}
	
	public String getId() {
		return id;
	}
	
	@Override
	public Object getValue() {
		return this.value;
	}
	@Override
	public String toString() {
		return "property=" + getPropertyKey() + ":" + "id=" + getId() + ":" + "value=" + getValue() + ":" + "source=" + getSource();
	}
}

/*
 * Carries an access-rights mask for one property key as the inherited event value and decodes it
 * into view, new, edit and remove permissions by testing single bits. Each allow method reads the
 * mask back through maskValue.
 */
package ish.event;

import ish.oncourse.cayenne.Mask;

import org.apache.log4j.Logger;

public class AccessRightsChangeEvent extends CustomEvent {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(AccessRightsChangeEvent.class);
	public AccessRightsChangeEvent(Object source, String propertyKey, int mask) {
		super(source, propertyKey, new Integer(mask));
		logger.debug("init AccessRightsChangeEvent:"+ propertyKey );
	}

	public int maskValue() {
		return (Integer) getValue();
	}

	public boolean allowNew() {
		// Each permission is one bit (view 1, new 2, edit 4, remove 8); for example, mask 6 is
		// 2|4, so it allows new and edit but not view or remove.
		return (maskValue()&2)==2;
	}

	public boolean allowEdit() {
		return (maskValue()&4)==4;
	}

	public boolean allowView() {
		return (maskValue()&1)==1;
	}

	public boolean allowRemove() {
		return (maskValue()&8)==8;		
	}
	public String toString() {
		String logString = "";
		logString += "AccessRightsChangeEvent [";
		logString += "property key = " + getPropertyKey();
		logString += " source = " + getSource();
		logString += " value = " + ((getValue()==null)?"null":Mask.maskForIntCode((Integer)getValue()));
		logString += "]";
		return logString;
	}
	
}

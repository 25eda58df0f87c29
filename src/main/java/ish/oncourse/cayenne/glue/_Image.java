/*
 * Holds an image as a byte array plus a key code, reachable through typed accessors and through
 * string-keyed get and set methods. Accessors call prepareForAccess on the object context before
 * touching a field, and setters report old and new values through propertyChanged so the context
 * tracks the change. The keyed methods dispatch on the two property constants and hand any other
 * key to PersistentObject. validateForSave limits the key code to 80 characters before the
 * superclass runs.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _Image extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String IMAGE_PROPERTY = "image";
    public static final String KEY_CODE_PROPERTY = "keyCode";

    public static final Set<String> _PropertyKeys;

    static {
        // The image key comes before keyCode in the unmodifiable, insertion-ordered set returned
        // by getEntityPropertyKeys.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(IMAGE_PROPERTY);
        keys.add(KEY_CODE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private byte[] image;

    private java.lang.String keyCode;

    public byte[] getImage() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IMAGE_PROPERTY, false);
        }
        return image;
    }

    public void setImage(byte[] image) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IMAGE_PROPERTY, false);
        }
        // The old reference is kept so propertyChanged can report the replaced image; without a
        // context the field is assigned and nothing is notified.
        Object oldValue = this.image;
        this.image = image;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IMAGE_PROPERTY, oldValue, image);
        }
    }

    public java.lang.String getKeyCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        }
        return keyCode;
    }

    public void setKeyCode(java.lang.String keyCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        }
        Object oldValue = this.keyCode;
        this.keyCode = keyCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, KEY_CODE_PROPERTY, oldValue, keyCode);
        }
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Answers byte[] for image and String for keyCode; other keys are resolved by
     * PersistentObject's static lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (IMAGE_PROPERTY.equals(key)) {
            return byte[].class;
        } else if (KEY_CODE_PROPERTY.equals(key)) {
            return java.lang.String.class;
        } else {
            return PersistentObject.getDataTypeForKey(key);
        }
    }

    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The early return avoids a write and its change event when the value is equal: key codes
        // compare with String.equals, so setting the same text twice writes once. Image arrays are
        // never compared, so any non-null byte array is written even when its content is
        // identical.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof java.util.Date) {
                if (((java.util.Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        // Routes to setImage or setKeyCode so keyed writes pass through the same context
        // notification; other keys go to PersistentObject.
        if (IMAGE_PROPERTY.equals(key)) {
            setImage((byte[]) value);
        } else if (KEY_CODE_PROPERTY.equals(key)) {
            setKeyCode((java.lang.String) value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    public Object getValueForKey(String key) {
        if (IMAGE_PROPERTY.equals(key)) {
            return getImage();
        } else if (KEY_CODE_PROPERTY.equals(key)) {
            return getKeyCode();
        } else {
            return super.getValueForKey(key);
        }
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Adds only when no element of the current list for key equals value.
        List values = (List) getValueForKey(key);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(value)) {
                    return;
                }
            }
        }
        super.addValueForKey(key, value);
    }

    public void removeValueForKey(String key, Object value) {
        // A null key returns before reaching the superclass.
        if (key == null) {
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
        // An 81-character key code adds one failure here; a null key code passes.
        if (getKeyCode() != null && getKeyCode().length() > 80) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, KEY_CODE_PROPERTY, "The maximum width for this field is 80."));
		}
		super.validateForSave(validationResult);
	}
}

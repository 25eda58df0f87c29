/*
 * Extends the generic attachment relation with a to-one link to the certificate it is attached to.
 * The link is read and written through a ValueHolder after prepareForAccess on the bound context,
 * and a non-null certificate is swapped for its instance in this object's context before it is
 * stored. The key-coding overrides handle only the attachedCertificate key and pass every other
 * key to AttachmentRelation. The property key set is the parent's keys followed by this one.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Certificate;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CertificateAttachmentRelation extends AttachmentRelation implements
        KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ATTACHED_CERTIFICATE_PROPERTY = "attachedCertificate";

    public static final Set<String> _PropertyKeys;

    static {
        Set<String> keys = new LinkedHashSet<String>();
        // Parent keys are copied first so iteration lists inherited properties before
        // attachedCertificate.
        keys.addAll(AttachmentRelation._PropertyKeys);
        keys.add(ATTACHED_CERTIFICATE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private ValueHolder attachedCertificate;

    public Certificate getAttachedCertificate() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_CERTIFICATE_PROPERTY, true);
        }
        return (Certificate) attachedCertificate.getValue();
    }

    /**
     * A non-null certificate is localized through getObjectContext() before the context null
     * check; null clears the link.
     */
    public void setAttachedCertificate(Certificate attachedCertificate) {
        if (attachedCertificate != null) {
            attachedCertificate = (Certificate) getObjectContext().localObject(
                    attachedCertificate.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_CERTIFICATE_PROPERTY, true);
        }
        this.attachedCertificate.setValue(attachedCertificate);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Only attachedCertificate is resolved here (to Certificate.class); every other key uses
     * AttachmentRelation's lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_CERTIFICATE_PROPERTY.equals(key)) {
            return Certificate.class;
        }
        return AttachmentRelation.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        // A Certificate value matches none of the compared types, so a non-null certificate always
        // reaches the setter; only a null value over a null current value returns early.
        if ((value != null) && (getValueForKey(key) != null)) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if ((value == null) && (getValueForKey(key) == null)) {
            return;
        }

        if (ATTACHED_CERTIFICATE_PROPERTY.equals(key)) {
            this.setAttachedCertificate((Certificate) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        if (ATTACHED_CERTIFICATE_PROPERTY.equals(key)) {
            return this.getAttachedCertificate();
        }
        return super.getValueForKey(key);
    }

    /**
     * This class has no to-many property of its own. After the equals scan rejects a duplicate,
     * every add goes to AttachmentRelation.
     */
    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        List array = (List) getValueForKey(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).equals(value)) {
                    return;
                }
            }
        }

        super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        super.removeValueForKey(key, value);
    }

    /**
     * Adds no checks of its own; validation comes only from AttachmentRelation.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}

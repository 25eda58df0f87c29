/*
 * Maps the general attached-relation accessors of _CertificateAttachmentRelation onto its
 * certificate, and gives Certificate's simple class name as the entity identifier.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CertificateAttachmentRelation;

import java.util.Set;

public class CertificateAttachmentRelation extends _CertificateAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CertificateAttachmentRelation._PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedCertificate();
	}

	@Override
	public void setAttachedRelation(Attachable attached) {
		// Any non-null Attachable other than a Certificate fails the cast with a
		// ClassCastException; null passes through.
		setAttachedCertificate((Certificate) attached);
	}

	@Override
	public String getEntityIdentifier() {
		return Certificate.class.getSimpleName();
	}
}

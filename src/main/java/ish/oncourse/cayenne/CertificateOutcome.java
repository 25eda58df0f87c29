/*
 * Adds to _CertificateOutcome only allPropertyKeys, which refers to the same set as
 * _CertificateOutcome._PropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CertificateOutcome;

import java.util.Set;

public class CertificateOutcome extends _CertificateOutcome {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CertificateOutcome._PropertyKeys;

}

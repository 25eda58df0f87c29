/*
 * Persistent training package; its attributes and property keys come entirely from the superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TrainingPackage;

import java.util.Set;

public class TrainingPackage extends _TrainingPackage {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TrainingPackage._PropertyKeys;

}
